package com.evsafen.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JiePassObject;

/**
 * Ad row shown at once as a placeholder. A loaded ad goes into adLayout and the placeholder item
 * is hidden, so the ad takes its place.
 */
public class JieUIDefaultAdViewHolder extends JieUIListItemViewHolder {

    public RelativeLayout adLayout = null;      //預設隱藏，廣告載入後顯示
    public JieUINativeAdViewHolder nativeAdViewHolder = null;
    public int position = 0;

    private View itemLayout = null;

    public JieUIDefaultAdViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        adLayout = itemView.findViewById(R.id.adLayout);

        //預設廣告內容
        iconImageView.setImageResource(R.drawable.ic_info);
        titleTextView.setText("贊助廣告");
        descTextView.setText("");
        valueTextView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);
        tagTextView.setVisibility(View.GONE);
    }

    /**
     * 0 loads a banner, 1 a native ad, anything else either one; the response gets the loaded
     * banner or native ad view holder.
     */
    public void loadAd(int adType, final JieResponse response) {
        new JieAdTools().loadAd(adLayout, adType, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                if (object instanceof JieUINativeAdViewHolder) {
                    nativeAdViewHolder = (JieUINativeAdViewHolder) object;
                }
                showAdLayout();
                response.onSuccess(object, passObject);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message, passObject);
            }
        });
    }

    /**
     * Loads a native ad from nativeLayoutRes. The response's pass object holds the holder's
     * position at index 0, read when the ad arrives, so a holder rebound meanwhile reports its
     * new position.
     */
    public void loadAd(int position, int nativeLayoutRes, final JieResponse response) {
        this.position = position;
        new JieAdTools().loadNativeAd(adLayout, nativeLayoutRes, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                nativeAdViewHolder = (JieUINativeAdViewHolder) object;
                showAdLayout();
                JiePassObject positionPassObject = new JiePassObject();
                positionPassObject.setPassObjects(JieUIDefaultAdViewHolder.this.position);
                response.onSuccess(nativeAdViewHolder, positionPassObject);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message, passObject);
            }
        });
    }

    private void showAdLayout() {
        itemLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
    }
}
