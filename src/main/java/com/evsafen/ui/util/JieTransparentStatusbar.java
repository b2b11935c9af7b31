package com.evsafen.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the activity under a transparent status bar and pushes the action bar view down by the
 * status bar height. JieUIActivity waits for the toolbar height to change before it sets up its
 * views, so process() must grow that height.
 */
public class JieTransparentStatusbar {

    // Below KitKat the status bar cannot be made transparent.
    public static boolean isLessKitkat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private Activity activity = null;
        private boolean transparentStatusbar = false;
        private boolean lightStatusBar = false;
        private View actionbarView = null;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTransparentStatusbar(boolean transparentStatusbar) {
            this.transparentStatusbar = transparentStatusbar;
            return this;
        }

        // 淺色狀態列（深色圖示），Android 6.0 以上才有效
        public Builder setLightStatusBar(boolean lightStatusBar) {
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        public Builder setActionbarView(View actionbarView) {
            this.actionbarView = actionbarView;
            return this;
        }

        public void process() {
            if (isLessKitkat()) {
                return;
            }
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();

            if (transparentStatusbar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (lightStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            decorView.setSystemUiVisibility(flags);

            // The content now starts under the status bar, so the action bar grows by its height
            // and keeps its own content below it.
            if (transparentStatusbar && actionbarView != null) {
                int statusbarHeight = getStatusbarHeight();
                ViewGroup.LayoutParams layoutParams = actionbarView.getLayoutParams();
                // A wrap_content or match_parent height has no size yet; measure it first.
                if (layoutParams.height <= 0) {
                    actionbarView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    layoutParams.height = actionbarView.getMeasuredHeight();
                }
                layoutParams.height += statusbarHeight;
                actionbarView.setLayoutParams(layoutParams);
                actionbarView.setPadding(actionbarView.getPaddingLeft(), actionbarView.getPaddingTop() + statusbarHeight,
                        actionbarView.getPaddingRight(), actionbarView.getPaddingBottom());
            }
        }

        private int getStatusbarHeight() {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        }
    }
}
