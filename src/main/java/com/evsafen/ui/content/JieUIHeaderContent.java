/*
 * Page content whose layout has a header (icon, title, description) above a content area. initView
 * looks up those views once and keeps them in protected fields for subclasses to fill.
 * setHeaderBackgroundColor paints the content area and the activity's app bar the same color, so
 * the two read as one block.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evsafen.ui.R;

//App頁面包含Header文字（設定參數）

public class JieUIHeaderContent extends JieUIContent {

    protected RelativeLayout headerLayout = null;
    protected LinearLayout contentLayout = null;
    protected RelativeLayout headerIconImageLayout = null;
    protected ImageView headerIconImageView = null;
    protected TextView headerTitleTextView = null;
    protected TextView headerDescTextView = null;

    @Override
    protected void initView(@NonNull View view) {
        headerLayout = view.findViewById(R.id.headerLayout);
        contentLayout = view.findViewById(R.id.contentLayout);
        headerIconImageLayout = view.findViewById(R.id.iconImageLayout);
        // The icon, title and description are looked up inside headerLayout, so views with the
        // same ids elsewhere in the page are not picked up. headerLayout must be present in the
        // layout.
        headerIconImageView = headerLayout.findViewById(R.id.imageView);
        headerTitleTextView = headerLayout.findViewById(R.id.titleTextView);
        headerDescTextView = headerLayout.findViewById(R.id.descTextView);
    }

    public void setHeaderBackgroundColor(int backgroundColor) {
        contentLayout.setBackgroundColor(backgroundColor);
        activity.appBarLayout.setBackgroundColor(backgroundColor);
    }

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_layout_header;
    }
}
