/*
 * A ViewPager that adds no behaviour; it has only the constructor taking attributes, which a
 * layout declaration uses.
 */
package com.evsafen.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

//內容頁的ViewPager（宣告於jie_ui_layout）

public class JieUIViewPager extends ViewPager {

    public JieUIViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
