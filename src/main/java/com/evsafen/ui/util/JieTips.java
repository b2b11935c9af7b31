/*
 * Shows a long Snackbar on the current JieUIActivity's coordinatorLayout, with a background color
 * and an optional action button that runs a callback. A null or empty message shows nothing.
 */
package com.evsafen.ui.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;

public class JieTips {

    public static void show(String message) {
        show(message, JieColor.accent);
    }

    public static void show(String message, int bgColor) {
        show(message, null, bgColor, null);
    }

    public static void show(String message, String buttonLabel, final int bgColor, final JieCallback callback) {
        if (!JieStringTools.isEmpty(message)) {
            ((JieUIActivity) JieActivity.currentActivity).coordinatorLayout.post(new Runnable() {
                @Override
                public void run() {
                    Snackbar snackBar = Snackbar.make(((JieUIActivity) JieActivity.currentActivity).coordinatorLayout, message, Snackbar.LENGTH_LONG);
                    // The button appears only for a non-empty label, padded with three spaces on
                    // each side. callback must then be non-null, since onClick calls it directly.
                    if (!JieStringTools.isEmpty(buttonLabel)) {
                        snackBar.setAction("   " + buttonLabel + "   ", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onComplete();
                            }
                        });
                        snackBar.setActionTextColor(JieColor.white);
                    }
                    View view = snackBar.getView();
                    view.setBackgroundColor(bgColor);
                    snackBar.show();
                }
            });
        }
    }

}
