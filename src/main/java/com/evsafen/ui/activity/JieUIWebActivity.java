/*
 * Generic web page screen driven by a JieWeb in slot 0. The title and subtitle come from the
 * JieWeb. A default web content receives it together with its loadingBlockNetworkImage flag. The
 * page at web.url loads only after the body content reports completion, and a body banner ad is
 * enabled.
 */
package com.evsafen.ui.activity;

import com.evsafen.ui.content.JieUIDefaultWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieWeb;

public class JieUIWebActivity extends JieUIActivity {
    private JieWeb web = null;
    private JieUIDefaultWebContent webContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject){
        super.initView(jiePassObject);

        // Cast without a check: slot 0 must hold a non-null JieWeb, because its fields are read
        // right away.
        web = (JieWeb) jiePassObject.getObject(0);
        getSupportActionBar().setTitle(web.title);
        getSupportActionBar().setSubtitle(web.subTitle);

        webContent = new JieUIDefaultWebContent();
        webContent.web = web;
        webContent.loadingBlockNetworkImage = web.loadingBlockNetworkImage;
        addBodyContent(webContent);

        // loadUrl is deferred to the completion callback instead of being called straight after
        // addBodyContent.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object o, JiePassObject jiePassObject) {
                webContent.loadUrl(web.url);
            }
        });

        enableBodyBannerAd();
    }
}
