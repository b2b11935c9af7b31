/*
 * Sets a TextView's size in sp or its bold style, and can pick a text size from the line count
 * after each text change.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class JieTextViewTools {

    public static void setSize(TextView textView, int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Each text change adds a one-shot layout listener. After the next layout it picks largeSize
     * for zero or one line, middleSize for two lines and smallSize for three or more.
     */
    public static void setAutoSize(TextView textView, int largeSize, int middleSize, int smallSize) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Posting delays the check until the current layout pass has finished, so
                        // getLineCount is read for the new text.
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (textView.getLineCount() <= 1) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeSize);
                                } else if (textView.getLineCount() == 2) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, middleSize);
                                } else {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallSize);
                                }
                            }
                        });
                        // Removing the listener after its first call stops the relayout caused by
                        // the size change from being handled again.
                        textView.removeOnLayoutChangeListener(this);
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    public static void setBlod(TextView textView) {
        setBlod(textView, true);
    }

    public static void setBlod(TextView textView, boolean enabled) {
        if (enabled) {
            // A null typeface with a style makes TextView use the default family in that style,
            // replacing any custom font.
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

}
