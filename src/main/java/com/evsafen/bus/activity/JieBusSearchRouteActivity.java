/*
 * Route search screen, where a custom keyboard writes into searchView and each text change runs
 * JieBusRouteDAO.queryRouteList. On start, and again when another screen returns a city,
 * getRouteList loads the full route list. The search view and keyboard stay hidden until that load
 * completes, and then any initial search text is applied. Outside the com.evsafen.taiwanbus
 * package, a four-digit numeric query with no results can offer an intercity search in another
 * app.
 */
package com.evsafen.bus.activity;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusSearchRouteListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusKeyboardDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusCitySelectorStatusFooter;
import com.evsafen.bus.view.JieBusSearchRouteKeyboard;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusSearchRouteActivity extends JieUISearchActivity {

    /**
     * Replaced by each query result and passed on to searchRouteListContent.
     */
    private ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();

    private JieBusSearchRouteListContent searchRouteListContent = null;

    private JieBusCitySelectorStatusFooter citySelectorStatusFooter = null;
    private JieBusSearchRouteKeyboard searchRouteKeyboard = null;

    /**
     * Set from argument 0 and applied only after the full route list has loaded.
     */
    private String initSearchText = null;

    @Override
    protected void initView(JiePassObject passObject){
        super.initView(passObject);
        loadInterstitialAd();

        if(passObject.getObject(0) != null){
            // The string "0" counts as having no initial search text.
            if(passObject.getString(0).equals("0") == false){
                this.initSearchText = passObject.getString(0);
            }
        }

        getSupportActionBar().setTitle("路線搜尋");

        // Only when the default city is "Taiwan" is the current city restored from the last query
        // and the city selector footer created; citySelectorStatusFooter is set only on this path.
        if(JieBusCityDAO.defaultCity.equals("Taiwan") == true){
            JieBusCityDAO.currentCity = JieBusCityDAO.getLastQueryCity();

            setUpCitySelectorStatusFooter();
        }

        setUpSearchRouteKeyboard();
        searchView.setQueryHint("請輸入搜尋路線編號");

        searchRouteListContent = new JieBusSearchRouteListContent();
        searchRouteListContent.routeList = this.routeList;

        // Arguments 1 and 2 give a scroll direction and a stop id or name for the list. Arguments
        // 3 and 4 are read only when that direction is -1.
        if(passObject.getObject(1) != null && passObject.getObject(2) != null){

            searchRouteListContent.scrollDircetion = getInt(passObject.getObject(1));
            searchRouteListContent.scrollStopIdOrName = passObject.getObject(2).toString();

            if(searchRouteListContent.scrollDircetion == -1){
                if(passObject.getObject(3) != null && passObject.getObject(4) != null){
                    searchRouteListContent.targetStopName = passObject.getString(3);
                    searchRouteListContent.directionDesc = passObject.getString(4);
                }
            }
        }

        addBodyContent(searchRouteListContent);

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                getRouteList();
            }
        });

        // Both stay hidden until getRouteList succeeds and shows them again.
        searchView.setVisibility(View.GONE);
        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.GONE);
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // A non-null argument 0 is a city chosen on another screen. The query is cleared, the city
        // is saved as the last query, the footer is redrawn and the route list reloads.
        if(passObject.getObject(0) != null){
            searchView.setQuery("", true);
            searchView.clearFocus();

            JieBusCityDAO.currentCity = passObject.getString(0);
            JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.currentCity);

            citySelectorStatusFooter.update();

            getRouteList();
        }
    }

    private void setUpCitySelectorStatusFooter(){
        citySelectorStatusFooter = new JieBusCitySelectorStatusFooter(this);
    }

    private void getRouteList(){
        // Hides the footer and search UI and puts the list in its updating state while the full
        // list loads.
        showLoading();
        footerLayout.setVisibility(View.GONE);

        searchView.setVisibility(View.GONE);
        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.GONE);

        searchRouteListContent.updating();

        JieBusRouteDAO.getRouteList(new JieResponse() {
            @Override
            public void onSuccess(final Object object, JiePassObject passObject) {
                // The loaded list goes to the callback's constructor, and onComplete reads it back
                // from passObject position 0 once the body content is ready.
                addBodyContentCompleteCallback(new JieCallback(object) {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        footerLayout.setVisibility(View.VISIBLE);

                        searchView.setVisibility(View.VISIBLE);
                        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.VISIBLE);

                        JieAnimation.fadeIn(searchView);
                        JieAnimation.fadeIn(searchRouteKeyboard.searchKeyBoardLayout);

                        ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) passObject.getObject(0);

                        update(routeList);
                        searchRouteKeyboard.update();

                        // The initial text is set only after the list and keyboard are showing, so
                        // the query it starts lands on a ready screen.
                        if(initSearchText != null){
                            searchView.setQuery(initSearchText, true);
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                footerLayout.setVisibility(View.VISIBLE);

                // The error layout's button calls getRouteList again, so the user can retry any
                // number of times.
                searchRouteListContent.updateDefaultLayout(R.drawable.ic_error, errorMessage, "按此重試");
                searchRouteListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        getRouteList();
                    }
                });
            }
        });
    }

    private void setUpSearchRouteKeyboard(){
        searchRouteKeyboard = new JieBusSearchRouteKeyboard(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // Reset clears the query, delete drops the last character, more opens a list of
                // extra labels, a numeric key appends its digit and any other label replaces the
                // whole query. Example: "30" plus key "7" gives "307", and delete then gives "30".
                String labelString = getString(object);

                if(labelString.equals("重設") == true){
                    searchView.setQuery("", true);

                }else if(labelString.equals("刪除") == true){
                    String preQueryString = searchView.getQuery().toString();

                    // The length check keeps substring(0, -1) from being reached on an empty
                    // query.
                    if(preQueryString.length() > 0){
                        String queryString = preQueryString.substring(0, preQueryString.length() - 1);
                        searchView.setQuery(queryString, true);
                    }

                }else if(labelString.equals("更多") == true){
                    final String[] moreKeyBaradLabelArray = JieBusKeyboardDAO.getMoreKeyBaradLabelArray();

                    // With an empty label array no dialog opens and the key does nothing.
                    if(moreKeyBaradLabelArray.length > 0){
                        JieAlert.showItems("請選擇", moreKeyBaradLabelArray, new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                int moreIndex = getInt(object);

                                // A negative index shows an interstitial instead of setting a
                                // query.
                                if(moreIndex >= 0){
                                    String moreLabelString = moreKeyBaradLabelArray[moreIndex];

                                    searchView.setQuery(moreLabelString, true);

                                }else{
                                    showInterstitialAd();
                                }
                            }
                        });
                    }

                }else{
                    if(JieObjectTools.isNumeric(labelString) == true){
                        String preQueryString = searchView.getQuery().toString();
                        String queryString = preQueryString + labelString;

                        searchView.setQuery(queryString, true);

                    }else{
                        searchView.setQuery(labelString, true);
                    }
                }
            }
        });

        // Puts the keyboard in the footer, so hiding footerLayout during loads also hides the
        // keyboard.
        footerLayout.addView(searchRouteKeyboard.searchKeyBoardLayout);
        footerLayout.setVisibility(View.VISIBLE);
    }

    private void update(Object object){
        closeLoading();

        // Replaces the list with the full result and draws it with an empty filter.
        routeList = (ArrayList<JieBusRoute>) object;

        searchRouteListContent.routeList = routeList;
        searchRouteListContent.update("");
    }

    @Override
    protected void onQueryTextSubmit(String query){

    }

    @Override
    protected void onQueryTextChange(final String newText){
        // Each change starts its own query. Typing "3" and then "0" sends one query for "3" and
        // another for "30".
        showLoading();
        footerLayout.setVisibility(View.GONE);

        JieBusRouteDAO.queryRouteList(newText, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                closeLoading();
                footerLayout.setVisibility(View.VISIBLE);

                routeList = (ArrayList<JieBusRoute>) object;
                searchRouteListContent.routeList = routeList;
                searchRouteListContent.update(newText);

                // The intercity prompt is checked only after a successful query, using that
                // query's result and text.
                checkOpenInterBus(routeList, newText);
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                footerLayout.setVisibility(View.VISIBLE);

                searchRouteListContent.showErrorDefaultLayout("查詢失敗", errorMessage);
            }
        });
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder uiNativeAdViewHolder) {
        super.setBodyBannerAdViewHolder(uiNativeAdViewHolder);
        // Turns on top media in the body banner ad's holder for this screen.
        uiNativeAdViewHolder.enableTopMedia();
    }

    // A four-digit number with no matching route may be an intercity route; offer to search there.
    private void checkOpenInterBus(ArrayList<JieBusRoute> routeList, final String newText){
        // The prompt appears only outside com.evsafen.taiwanbus, with no results, for exactly four
        // digits. Example: "1815" with no match triggers it; "181" does not.
        if(EvsaFenTools.getPackageName().equals("com.evsafen.taiwanbus") == false
                && routeList.size() == 0 && newText.length() == 4 && JieObjectTools.isNumeric(newText) == true){

            // Within com.evsafen.ebustaiwan, the prompt is skipped when the current city is already
            // InterCity.
            if(EvsaFenTools.getPackageName().equals("com.evsafen.ebustaiwan") == false
                    || JieBusCityDAO.currentCity.equals("InterCity") == false){

                JieAlert.show("查無路線" + newText, "是否是要搜尋公路客運？", "取消", "搜尋", new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        // Index 1 matches the second button label passed to JieAlert.show.
                        if(getInt(object) == 1){
                            // Inside com.evsafen.ebustaiwan the same package is opened again with
                            // the InterCity city; everywhere else com.evsafen.taiwanbus is opened.
                            // Either way the query text goes along, and this screen then closes.
                            if(EvsaFenTools.getPackageName().equals("com.evsafen.ebustaiwan") == true){
                                EvsaFenTools.openApp("com.evsafen.ebustaiwan", newText, "", "", "", "InterCity");
                            }else{
                                EvsaFenTools.openApp("com.evsafen.taiwanbus", newText, "", "", "", "InterCity");
                            }

                            finish();
                        }else{
                            // Choosing the first button shows an interstitial and keeps this
                            // screen open.
                            showInterstitialAd();
                        }
                    }
                });
            }
        }
    }
}
