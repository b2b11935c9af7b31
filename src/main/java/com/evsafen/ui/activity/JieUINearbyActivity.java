/*
 * Screen for navigation, street view and nearby services around a JieLocation taken from slot 0.
 * An optional second location in slot 1 is used for street view; without it, the same location
 * serves both purposes. The header grows by 120 dp and gets the main location, while the list
 * content receives both locations. Hotel lookups always use the main location.
 */
package com.evsafen.ui.activity;

import com.evsafen.ui.content.JieUINearbyHeaderContent;
import com.evsafen.ui.content.JieUINearbyListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieUINearbyActivity extends JieUIActivity {
    private JieLocation location = null;
    private JieLocation streetViewLocation = null;

    private JieUINearbyHeaderContent nearbyHeaderContent = null;
    private JieUINearbyListContent nearbyListContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        getSupportActionBar().setTitle("導航/街景與周邊服務");

        // Cast without a check: slot 0 must hold a JieLocation.
        location = (JieLocation) jiePassObject.getObject(0);

        // Slot 1 lets the street-view point differ from the main location. When slot 1 is absent,
        // streetViewLocation is never left null because it falls back to location.
        if(jiePassObject.contains(1)) {
            streetViewLocation = (JieLocation) jiePassObject.getObject(1);
        }else {
            streetViewLocation = location;
        }

        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

        nearbyHeaderContent = new JieUINearbyHeaderContent();
        nearbyHeaderContent.location = location;
        addHeaderContent(nearbyHeaderContent);

        nearbyListContent = new JieUINearbyListContent();
        nearbyListContent.location = location;
        nearbyListContent.streetViewLocation = streetViewLocation;
        addBodyContent(nearbyListContent);
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The argument is ignored and this.location is passed, so hotel search follows the
        // location this screen was opened with.
        super.openHotelSiteActivity(this.location);
    }
}
