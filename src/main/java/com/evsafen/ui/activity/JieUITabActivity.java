/*
 * Base for tabbed screens. After the base setup it shows the TabLayout and links it to the body
 * ViewPager, so tabs and pages select together. The toolbar margin and header height are both
 * shifted by the tab layout's height. Subclasses can register callbacks that receive the index of
 * each newly selected page.
 */
package com.evsafen.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieUITabActivity extends JieUIActivity {
    protected TabLayout tabLayout;

    @Override
    protected void initView(JiePassObject jiePassObject){
        super.initView(jiePassObject);

        setUpTabLayout();
    }

    protected void setUpTabLayout(){
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        // setupWithViewPager builds the tabs from the pager adapter's page titles and keeps tab
        // and page selection in sync.
        tabLayout.setupWithViewPager(bodyContentViewPager);

        updateToobarMarginBottom(getTabLayoutHeight());

        updateHeaderContentHeight(getHeaderContentHeight() + getTabLayoutHeight());
    }

    protected int getTabLayoutHeight(){
        // Returns the declared layout height, so a wrap_content or match_parent height would give
        // -2 or -1 to the margin and header math.
        return tabLayout.getLayoutParams().height;
    }

    protected void addBodyContentChangePageCallback(JieCallback callback){
        // Each call adds a new listener, so registering twice makes both callbacks fire.
        bodyContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page selection is forwarded; scroll events are ignored below.
                callback.onComplete(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }
}
