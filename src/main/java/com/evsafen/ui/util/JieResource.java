/*
 * Loads resources and builds drawables and bitmaps through the static JieActivity.currentActivity,
 * so every method needs that field to hold a live activity. Rounded GradientDrawables come with an
 * optional fill and stroke. Icon bitmaps are made in four steps: inflate a small image layout,
 * size its ImageView in dp, attach it briefly to the current JieUIActivity's bodyBannerAdLayout,
 * and render it with getBitmapFromView.
 */
package com.evsafen.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;

public class JieResource {

    public static Drawable getDeawable(int id) {
        // Sets AppCompat's vector-from-resources flag, a process-wide setting, before each load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(JieActivity.currentActivity, id);
        return drawable;
    }

    /**
     * getIdentifier returns 0 when no drawable has this name. The package name comes from
     * EvsaFenTools, while getIdByName uses the activity's package name.
     */
    public static int getDrawableByName(String name) {
        int imgResource = JieActivity.currentActivity.getResources().getIdentifier(name, "drawable", EvsaFenTools.getPackageName());
        return imgResource;
    }

    public static String getString(int id) {
        return JieActivity.currentActivity.getResources().getString(id).toString();
    }

    public static int getIdByName(String name) {
        int idResource = JieActivity.currentActivity.getResources().getIdentifier(name, "id", JieActivity.currentActivity.getPackageName());
        return idResource;
    }

    public static GradientDrawable getRadiusDrawable(int radius, int color) {
        return getRadiusDrawable(radius, color, 0, 0);
    }

    /**
     * A color of 0 leaves the shape unfilled, and a strokeColor of 0 draws no border whatever
     * strokeWidth is. Fully transparent black therefore can't be chosen for either.
     */
    public static GradientDrawable getRadiusDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        if (color != 0) {
            gradientDrawable.setColor(color);
        }
        if (strokeColor != 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }
        return gradientDrawable;
    }

    public static GradientDrawable getRadiusDrawable(float[] radius, int color) {
        return getRadiusDrawable(radius, color, 0, 0);
    }

    /**
     * Works like the int version but takes a radius per corner. setCornerRadii expects eight
     * values, an x and a y radius for each corner.
     */
    public static GradientDrawable getRadiusDrawable(float[] radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(radius);
        if (color != 0) {
            gradientDrawable.setColor(color);
        }
        if (strokeColor != 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Renders imgId at 30 dp on a background in backgroundColor with a 20 dp corner radius. The
     * current activity must be a JieUIActivity, because its bodyBannerAdLayout holds the view
     * while it is drawn.
     */
    public static Bitmap getCircleMapMarkerBitmap(int imgId, int backgroundColor) {
        RelativeLayout layout = (RelativeLayout) JieActivity.currentActivity.getLayoutInflater(R.layout.jie_ui_layout_image);
        layout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(20), backgroundColor));
        ImageView imageView = layout.findViewById(R.id.imageView);
        imageView.setImageResource(imgId);
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imgLayoutParams.width = EvsaFenTools.dpToPx(30);
        imgLayoutParams.height = EvsaFenTools.dpToPx(30);
        imageView.setLayoutParams(imgLayoutParams);
        ((JieUIActivity) JieActivity.currentActivity).bodyBannerAdLayout.addView(layout);
        Bitmap bitmap = getBitmapFromView(layout);
        ((JieUIActivity) JieActivity.currentActivity).bodyBannerAdLayout.removeView(layout);
        return bitmap;
    }

    /**
     * Uses a default size of 40 by 40 dp.
     */
    public static Bitmap getBitmapFromResource(int imgId, int tintColor) {
        return getBitmapFromResource(imgId, tintColor, 40, 40);
    }

    /**
     * A tint of -1 means no tint.
     */
    public static Bitmap getBitmapFromResource(int imgId, int imgWidthDp, int imgHeightDp) {
        return getBitmapFromResource(imgId, -1, imgWidthDp, imgHeightDp);
    }

    public static Bitmap getBitmapFromResource(int imgId, int tintColor, int imgWidthDp, int imgHeightDp) {
        RelativeLayout layout = (RelativeLayout) JieActivity.currentActivity.getLayoutInflater(R.layout.jie_ui_layout_image);
        ImageView imageView = layout.findViewById(R.id.imageView);
        imageView.setImageResource(imgId);
        // -1 is the no-tint marker. As a color int it equals opaque white, so that color can't be
        // applied as a tint here.
        if (tintColor != -1) {
            imageView.setColorFilter(tintColor);
        }
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imgLayoutParams.width = EvsaFenTools.dpToPx(imgWidthDp);
        imgLayoutParams.height = EvsaFenTools.dpToPx(imgHeightDp);
        imageView.setLayoutParams(imgLayoutParams);
        ((JieUIActivity) JieActivity.currentActivity).bodyBannerAdLayout.addView(layout);
        Bitmap bitmap = getBitmapFromView(layout);
        ((JieUIActivity) JieActivity.currentActivity).bodyBannerAdLayout.removeView(layout);
        return bitmap;
    }

    public static Bitmap getBitmapFromView(View view) {
        // Passing UNSPECIFIED as the spec lets the view take the size it wants. A measured width
        // or height of zero makes createBitmap throw.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Layout must run before draw so the children have positions. The view is placed at the
        // bitmap's origin at its measured size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

}
