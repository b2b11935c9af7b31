/*
 * Shows the routes that pass one stop and refreshes their arrival data on a repeating timer. The
 * stop comes in as parameter 0 and is shared by the header, the timer footer and the toolbar
 * actions. Polling starts only after the body content is ready, and each successful fetch updates
 * the list and rearms the timer. A failed fetch does not rearm it, so polling resumes only through
 * onResume. The timer is stopped on onStop and on back press.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusPassHeaderContent;
import com.evsafen.bus.content.JieBusPassListContent;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.view.JieBusPassUpdateTimerStatusFooter;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusPassActivity extends JieUIActivity {
    private JieBusStop stop = null;
    /**
     * Kept in step with passListContent.passList on every successful fetch.
     */
    ArrayList<JieBusPass> passList = new ArrayList<>();
    private JieBusPassHeaderContent passHeaderContent = null;
    private JieBusPassListContent passListContent = null;
    private JieBusPassUpdateTimerStatusFooter passUpdateTimerStatusFooter = null;
    private JieBusReportStatusFooter reportStatusFooter = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);

        stop = (JieBusStop) parameter.getObject(0);

        getSupportActionBar().setTitle("站牌行經路線");
        // The header grows by 120dp beyond its current height to fit the stop header content.
        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

        passHeaderContent = new JieBusPassHeaderContent();
        passHeaderContent.stop = stop;
        addHeaderContent(passHeaderContent);

        passListContent = new JieBusPassListContent();
        addBodyContent(passListContent);
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object callback, JiePassObject passObject) {
                // The footer needs the activity and the stop to fetch passes. Its loading override
                // uses isOnResume as a one-shot flag, so only the first load after a resume calls
                // reseumUpdating on the list.
                passUpdateTimerStatusFooter = new JieBusPassUpdateTimerStatusFooter(JieBusPassActivity.this, stop) {
                    @Override
                    public void loading() {
                        if (isOnResume) {
                            isOnResume = false;
                            passListContent.reseumUpdating();
                        }
                    }
                };
                setUpReportStatusFooter();
                startUpdate();
            }
        });
        enableBodyBannerAd();
    }

    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    /**
     * A new start runs after every success via updatePass, which forms the polling loop. A failure
     * ends the loop.
     */
    private void startUpdate() {
        passUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject parameter) {
                updatePass((ArrayList<JieBusPass>) data);
            }

            @Override
            public void onFailure(String result, JiePassObject parameter) {
                // With data already shown, the stale list stays and is marked timed out. With
                // nothing shown, the error layout asks the user to reconnect.
                if (passListContent.passList.size() > 0) {
                    passListContent.timeOutUpdating();
                } else {
                    passListContent.showErrorDefaultLayout(result, "請按下方按鈕重新連線");
                }
            }
        });
    }

    private void updatePass(ArrayList<JieBusPass> passList) {
        this.passList = passList;
        passListContent.passList = passList;
        passListContent.update();
        startUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The footer is null until the body content completes, so an early resume does nothing.
        // Polling restarts only when the footer's isOnResume flag is set.
        if (passUpdateTimerStatusFooter != null && passUpdateTimerStatusFooter.isOnResume) {
            startUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (passUpdateTimerStatusFooter != null) {
            passUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (passUpdateTimerStatusFooter != null) {
            passUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation targetLocation) {
        // The argument is ignored, and the header's stop location is used instead.
        super.openHotelSiteActivity(JieBusStopDAO.getStopLocation(passHeaderContent.stop));
    }

    @Override
    protected void addToolbarHotelMenu() {
        super.addToolbarHotelMenu();
        addToolbarMenu("導航/街景與週邊服務", R.drawable.ic_directions);
        addToolbarMenu("站牌地圖", R.drawable.ic_map);
        addToolbarMenuComplete(new JieCallback() {
            @Override
            public void onComplete(Object callback, JiePassObject passObject) {
                // A stop with both lat and lng equal to 0 has no usable position. For it, menu
                // entries 2 and 1 are removed after the toolbar is built.
                if (stop != null) {
                    if (stop.lat == 0 && stop.lng == 0) {
                        removeToolbarMenu(2);
                        removeToolbarMenu(1);
                    }
                }
            }
        });
    }

    @Override
    protected void clickToolbarMenu(int id) {
        super.clickToolbarMenu(id);
        // Entries are matched by title rather than id, so the titles here must match those added
        // in addToolbarHotelMenu.
        JieLocation targetLocation = JieBusStopDAO.getStopLocation(stop);
        String menuTitle = getMenuTitle(id);
        if (menuTitle.equals("導航/街景與週邊服務")) {
            openActivity(JieUINearbyActivity.class, targetLocation);
        } else if (menuTitle.equals("站牌地圖")) {
            openActivity(JieUILocationMapActivity.class, targetLocation, "站牌地圖");
        }
    }

    public void openTableActivity(JieBusPass pass) {
        // The timetable screen receives the pass's route and direction plus this stop's name, in
        // that order.
        openActivity(JieBusTableActivity.class, pass.route, pass.stopDirection, stop.name);
    }
}
