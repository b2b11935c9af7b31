/*
 * Base for screens with a search bar. After the base initView it reveals the search layout and
 * styles the SearchView with a 17 dp rounded white background and an expanded field. It forwards
 * submit and text-change events to the two abstract methods that subclasses implement. The
 * keyboard is kept hidden on entry, and the toolbar margin and header height both grow by the
 * search layout's height. Focus is cleared before another activity opens.
 */
package com.evsafen.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;

public abstract class JieUISearchActivity extends JieUIActivity {
    private RelativeLayout searchLayout = null;
    protected SearchView searchView = null;

    @Override
    protected void initView(JiePassObject jiePassObject){
        super.initView(jiePassObject);

        setUpSearchLayout();
    }

    protected void setUpSearchLayout(){
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);

        searchView = searchLayout.findViewById(R.id.searchView);
        searchView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(17), JieColor.white));
        // false keeps the text field expanded instead of collapsing it to a search icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("請輸入搜尋關鍵字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                JieUISearchActivity.this.onQueryTextSubmit(text);
                // Returning false lets SearchView carry out its default submit action after the
                // subclass has handled the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                JieUISearchActivity.this.onQueryTextChange(text);
                // Returning true marks each text change as handled by this listener.
                return true;
            }
        });

        // ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, even though the
        // field is expanded.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        updateToobarMarginBottom(getSearchLayoutHeight());

        updateHeaderContentHeight(getHeaderContentHeight() + getSearchLayoutHeight());
    }

    protected abstract void onQueryTextSubmit(String text);

    protected abstract void onQueryTextChange(String text);

    public void closeKeyboard(){
        searchView.clearFocus();
    }

    @Override
    public void openActivity(Class<?> source, Object... objects) {
        // searchView is still null if openActivity is called before setUpSearchLayout has run.
        if(searchView != null){
            searchView.clearFocus();
        }
        super.openActivity(source, objects);
    }

    protected int getSearchLayoutHeight(){
        // Returns the declared layout height, so it needs a fixed size; wrap_content or
        // match_parent would return -2 or -1 and shrink the margins.
        return searchLayout.getLayoutParams().height;
    }
}
