/*
 * Lists hotel booking sites for price comparison, optionally tied to a JieLocation passed in slot
 * 0. initView grows the header by 120 dp and adds a header content and a list content that both
 * receive the location. It orders three JieHotelSite entries, built with ids 0, 1 and 2, according
 * to whether a location is known. The toolbar's first item opens the site at the head of that
 * order: with a location it uses a city-specific URL, otherwise the site's plain url.
 */
package com.evsafen.ui.activity;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIHotelSiteHeaderContent;
import com.evsafen.ui.content.JieUIHotelSiteListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieHotelSite;
import com.evsafen.ui.vo.JieLocation;

public class JieUIHotelSiteActivity extends JieUIActivity {
    private JieLocation location = null;
    private JieHotelSite hotelscombined = new JieHotelSite(0), agoda = new JieHotelSite(1), booking = new JieHotelSite(2);
    private JieUIHotelSiteHeaderContent hotelHeaderContent = null;
    private JieUIHotelSiteListContent hotelListContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        getSupportActionBar().setTitle("飯店訂房比價查詢");

        if(jiePassObject.contains(0)) {
            location = (JieLocation) jiePassObject.getObject(0);
        }

        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

        hotelHeaderContent = new JieUIHotelSiteHeaderContent();
        hotelHeaderContent.location = location;
        addHeaderContent(hotelHeaderContent);

        hotelListContent = new JieUIHotelSiteListContent();
        if(location != null){
            // With a location, the site built with id 2 comes first; without one, the site built
            // with id 0 does. openURL always takes element 0, so this order decides which site the
            // toolbar opens.
            hotelListContent.hotelSiteArray = new JieHotelSite[]{booking, agoda, hotelscombined};
            hotelListContent.location = location;
        }else {
            hotelListContent.hotelSiteArray = new JieHotelSite[]{hotelscombined, agoda, booking};
        }
        addBodyContent(hotelListContent);
    }

    @Override
    protected void addToolbarMenu(){
        addToolbarMenu("飯店訂房比價價詢",R.drawable.ic_search);
    }

    @Override
    protected void clickToolbarMenu(int index) {
        super.clickToolbarMenu(index);

        // Index 0 is expected to be the search item registered in addToolbarMenu.
        if(index == 0){
            openURL();
        }
    }

    public void openURL(){
        if(location != null) {
            // getHotelSiteCityURL needs the location, which is why this branch is guarded by the
            // null check.
            EvsaFenTools.openURL(hotelListContent.hotelSiteArray[0].getHotelSiteCityURL(location));
        }else{
            EvsaFenTools.openURL(hotelListContent.hotelSiteArray[0].url);
        }
    }
}
