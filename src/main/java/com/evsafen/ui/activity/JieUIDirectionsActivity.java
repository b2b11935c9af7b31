/*
 * Shows route planning in a web page. initView takes an optional JieDirections from slot 0 of the
 * passed object, styles the action bar, hides the footer and adds a web content that holds those
 * directions. Once the body content reports completion, it asks for the device location. A
 * "lastLocation" result loads a Google Maps directions page that starts from the user's
 * coordinates, and a "changedLocation" result stops location updates. A failure swaps in an error
 * layout and shows a red tip, and the close toolbar item finishes the activity.
 */
package com.evsafen.ui.activity;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIDirectionsWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieDirections;

public class JieUIDirectionsActivity extends JieUIActivity {
    /**
     * Starts as an empty JieDirections, so the web content still receives a non-null value when
     * slot 0 is missing or holds another type.
     */
    private JieDirections directions = new JieDirections();
    private JieUIDirectionsWebContent directionWebContent = null;

    public JieUIStatusFooter statusFooter = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        // The instanceof check keeps a wrong type in slot 0 from causing a ClassCastException; the
        // default instance is kept instead.
        if(jiePassObject.contains(0) && jiePassObject.getObject(0) instanceof JieDirections){
            directions = (JieDirections) jiePassObject.getObject(0);
        }

        getSupportActionBar().setTitle("   路線規劃");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_directions);
        appBarLayout.setBackgroundColor(JieColor.getColor("#4285F4"));

        statusFooter = new JieUIStatusFooter(this);
        statusFooter.descTextView.setText("正在查詢路線規劃中，請稍候...");

        footerLayout.setVisibility(View.GONE);

        directionWebContent = new JieUIDirectionsWebContent();
        directionWebContent.directions = directions;
        addBodyContent(directionWebContent);
        // The location request waits for the body content's completion callback, so
        // directionWebContent has already been added when loadUrl or updateDefaultLayout runs.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object o, JiePassObject jiePassObject) {
                JieLocationTools.getLocation(new JieResponse() {
                    @Override
                    public void onSuccess(Object o, JiePassObject jiePassObject) {
                        // The result string picks the action, and any other value does nothing.
                        if(o.equals("lastLocation")) {
                            // The origin is read from the shared JieLocationTools.userLocation
                            // rather than from o, so that field must already hold the position
                            // when "lastLocation" arrives.
                            directionWebContent.loadUrl("https://www.google.com/maps/dir/?api=1&origin=" + JieLocationTools.userLocation.lat + "," + JieLocationTools.userLocation.lng + "&dir_action=navigate");
                        }else if(o.equals("changedLocation")){
                            JieLocationTools.stopUpdate();
                        }
                    }

                    @Override
                    public void onFailure(String s, JiePassObject jiePassObject) {
                        directionWebContent.updateDefaultLayout(R.drawable.ic_error,"定位失敗","無法取得目前所在位置");
                        directionWebContent.showDefaultLayout();

                        JieTips.show("定位失敗，無法取得目前所在位置。", JieColor.red);
                    }
                });
            }
        });
    }

    @Override
    protected void addToolbarMenu(){
        super.addToolbarMenu();
        addToolbarMenu("關閉路線規劃",R.drawable.ic_close);
    }

    @Override
    protected void clickToolbarMenu(int index) {
        super.clickToolbarMenu(index);
        String title = getMenuTitle(index);
        // Items are matched by title, so this literal must stay identical to the one passed to
        // addToolbarMenu above.
        if(title.equals("關閉路線規劃")){
            finish();
        }
    }
}
