/*
 * Inflates the status bar layout, keeps its left description and right value text views, and adds
 * the bar to a parent view. The one-argument constructor puts it in the activity's footerLayout
 * and shows that layout. enableValueButton turns the value into a rounded, accent-coloured button
 * whose clicks go through the activity's listener registry, and disableValueButton undoes both the
 * background and the listener.
 */
package com.evsafen.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * 狀態列：左側說明文字、右側數值（可設為按鈕）
 */
public class JieUIStatusFooter {

    protected JieUIActivity activity = null;

    public View statusFooterLayout = null;
    public TextView descTextView = null;
    public TextView valueTextView = null;

    // 加入頁面下方的footerLayout（預設隱藏，加入後顯示）
    public JieUIStatusFooter(JieUIActivity activity) {
        // The bar is added to footerLayout first, so it is already in place when the layout
        // becomes visible.
        this(activity, activity.footerLayout);
        activity.footerLayout.setVisibility(View.VISIBLE);
    }

    // 加入指定的layout
    public JieUIStatusFooter(JieUIActivity activity, ViewGroup parent) {
        this.activity = activity;
        // Inflated against the parent so the layout's own width and height are kept.
        statusFooterLayout = LayoutInflater.from(activity).inflate(R.layout.jie_ui_layout_status_footer, parent, false);
        descTextView = statusFooterLayout.findViewById(R.id.descTextView);
        valueTextView = statusFooterLayout.findViewById(R.id.valueTextView);
        parent.addView(statusFooterLayout);
    }

    // 數值設為按鈕
    public void enableValueButton(JieCallback callback) {
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(15), JieColor.accent));
        activity.addClickListener(valueTextView, callback);
    }

    /**
     * Clearing the background to null removes the rounded button look set by enableValueButton.
     */
    public void disableValueButton() {
        valueTextView.setBackground(null);
        activity.removeClickListener(valueTextView);
    }
}
