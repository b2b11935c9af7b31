package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.vo.JieLocation;

/**
 * Header of the nearby services. location is null when the screen is opened from the main menu.
 */
public class JieUINearbyHeaderContent extends JieUIHeaderContent {

    public JieLocation location = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        headerIconImageView.setImageResource(R.drawable.ic_directions);
        headerIconImageView.setColorFilter(JieColor.white);
        if (location != null) {
            headerTitleTextView.setText(location.name);
            headerDescTextView.setText("▼ 此地點的導航、街景與周邊服務");
        } else {
            headerTitleTextView.setText("路線規劃");
            headerDescTextView.setText("▼ 目前位置的導航、街景與周邊服務");
        }
    }
}
