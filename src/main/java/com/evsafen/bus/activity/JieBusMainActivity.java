/*
 * Entry screen of the bus app, built on the weather main activity. createView sets the default
 * location and then either builds the normal screen or skips it. It skips it when the launching
 * intent carries a full route query: checkDefaultQuery then looks the route up after a delay,
 * opens the matching screen and finishes. initView adds the main list and a floating button whose
 * target depends on defaultCity. onResume resets the inter-city table DAO's static domain, retry
 * count and backup flag each time the screen becomes active.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusMainListContent;
import com.evsafen.bus.data.InterCity.JieBusInterCityTableDAO;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.weather.activity.JieWeatherMainActivity;

public class JieBusMainActivity extends JieWeatherMainActivity {

    private JieBusMainListContent mainListContent = null;

    @Override
    protected void createView(JiePassObject passObject) {
        //set default location
        JieBusCityDAO.setDefaultLocation();

        //check default query or not
        if (checkDefaultQuery() == false) {
            // super.createView runs only when there is no default query, so the normal UI is not
            // built when this activity only forwards a query and then finishes.
            super.createView(passObject);
        }
    }

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        addBodyContent(mainListContent = new JieBusMainListContent());
        // The boolean returned by the ad setup is passed as the first argument to
        // enableFloatingActionButton.
        boolean disableFloatingActionButton = enableHeaderOrBodyBannerAd();
        enableFloatingActionButton(disableFloatingActionButton, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // InterCity mode opens the inter-city route query; every other default city opens
                // the route search.
                if (JieBusCityDAO.defaultCity.equals("InterCity")) {
                    openActivity(JieBusQueryInterCityRouteActivity.class);
                } else {
                    openActivity(JieBusSearchRouteActivity.class);
                }
            }
        });
    }

    private boolean checkDefaultQuery() {
        boolean isDefaultQuery = false;

        try {
            // All five extras, keyed "0" through "4" for line, description, from, to and city,
            // must be non-null. If any is missing, nothing is queried and false is returned.
            if (getIntent().getStringExtra("0") != null &&
                    getIntent().getStringExtra("1") != null &&
                    getIntent().getStringExtra("2") != null &&
                    getIntent().getStringExtra("3") != null &&
                    getIntent().getStringExtra("4") != null) {
                isDefaultQuery = true;

                final String line = getIntent().getStringExtra("0");
                final String desc = getIntent().getStringExtra("1");
                final String from = getIntent().getStringExtra("2");
                final String to = getIntent().getStringExtra("3");
                // The city extra becomes the current city before the delayed lookup runs.
                JieBusCityDAO.currentCity = getIntent().getStringExtra("4");

                JiePrint.print("line = " + line + ", desc = " + desc + ", from = " + from + ", to = " + to + ", city = " + JieBusCityDAO.currentCity);

                // After a delay of 1.0, the line is looked up by name through
                // JieBusRouteDAO.getRouteByName.
                JieDelayCall.delay(1.0, new JieCallback() {
                    @Override
                    public void onComplete(Object o, JiePassObject passObject) {
                        JieBusRouteDAO.getRouteByName(line, new JieResponse() {
                            @Override
                            public void onSuccess(Object object, JiePassObject passObject) {
                                // A JieBusRoute result opens the timetable and a String result
                                // opens the route search with that string. Both get -1 and the
                                // from, to and description extras. Any other result opens nothing,
                                // but the activity still finishes.
                                if (object instanceof JieBusRoute) {
                                    openActivity(JieBusTableActivity.class, object, -1, from, to, desc);
                                } else if(object instanceof String) {
                                    openActivity(JieBusSearchRouteActivity.class, object, -1, from, to, desc);
                                }

                                finish();
                            }

                            @Override
                            public void onFailure(String msg, JiePassObject passObject) {
                                // On failure, an alert names the line and finishes the activity
                                // when its return button is pressed.
                                JieAlert.show("很抱歉", "查無此路線資料：" + line, null, "返回", new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject) {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // An exception is only printed. If it happens after isDefaultQuery is set, true is
            // still returned and the normal UI is skipped.
            JiePrint.print(e);
        }

        return isDefaultQuery;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These are static fields of JieBusInterCityTableDAO. Every resume sets the domain back to
        // "taiwanbus", clears the retry count and turns backup mode off.
        JieBusInterCityTableDAO.currentDomain = "taiwanbus";
        JieBusInterCityTableDAO.retryCount = 0;
        JieBusInterCityTableDAO.isBackupMode = false;
    }
}
