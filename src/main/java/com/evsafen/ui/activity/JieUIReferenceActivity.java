/*
 * Lists reference sources. It sets the title from a string resource, adds the list content,
 * inflates an info layout into the footer and makes the footer visible. It also enables a
 * native-type body banner ad, and when the ad's view holder is handed over, top media is switched
 * on after the default setup.
 */
package com.evsafen.ui.activity;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIReferenceListContent;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieUIReferenceActivity extends JieUIActivity {
    private JieUIReferenceListContent referenceListContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        getSupportActionBar().setTitle(R.string.reference_sources);

        referenceListContent = new JieUIReferenceListContent();
        addBodyContent(referenceListContent);

        View infoLayout = getLayoutInflater(R.layout.jie_ui_layout_reference_info);
        footerLayout.addView(infoLayout);
        // The visibility is set explicitly because other screens hide footerLayout; here it must
        // show the inflated info layout.
        footerLayout.setVisibility(View.VISIBLE);

        enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // Runs after the super call, so the base holder setup is done before top media is enabled
        // on the native ad.
        adViewHolder.enableTopMedia();
    }
}
