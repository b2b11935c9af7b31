package com.evsafen.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evsafen.ui.R;

//原生廣告cell

public class JieUINativeAdViewHolder extends JieUIListItemViewHolder {

    /**
     * The view with id itemLayout. For a holder built on that view itself, it is the holder's own
     * root, since findViewById also matches the view it is called on.
     */
    public ViewGroup itemLayout = null;
    /**
     * The media container shown last; null until a media container is enabled.
     */
    protected LinearLayout mediaLayout = null;

    public JieUINativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
    }

    /**
     * Shows the media container. A subclass that binds the media view sets mediaLayout before
     * calling this; otherwise the container is looked up in itemView.
     */
    protected void enableMedia(int mediaLayoutId, int mediaViewId) {
        if (mediaLayout == null || mediaLayout.getId() != mediaLayoutId) {
            mediaLayout = itemView.findViewById(mediaLayoutId);
        }
        if (mediaLayout != null) {
            mediaLayout.setVisibility(View.VISIBLE);
        }
    }

    public void enableTopMedia() {
        enableMedia(R.id.topMediaLayout, R.id.topMediaView);
    }

    public void enableBottimMedia() {
        enableMedia(R.id.bottomMediaLayout, R.id.bottomMediaView);
    }

    public void disableMedia() {
        if (mediaLayout != null) {
            mediaLayout.setVisibility(View.GONE);
        }
    }
}
