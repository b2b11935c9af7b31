/*
 * Shows a bus route's stops in a paged list, one page per direction, refreshed by a repeating
 * timer. initView reads the route and an optional scroll target from the pass object and adds the
 * outbound page. Once the body content is complete, the timer footer is created and started. Each
 * successful timer result goes through updateTable, which fills the outbound page, adds the return
 * page the first time the table has return stops, scrolls once to the requested stop and then
 * re-arms the timer. The timer is stopped on stop or back press and restarted on resume when the
 * footer's flag is set.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusTableListContent;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.view.JieBusTableUpdateTimerStatusFooter;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;

public class JieBusTableActivity extends JieUITabActivity {
    /**
     * Route passed in at index 0; its name becomes the toolbar title and it is handed to both list
     * pages.
     */
    private JieBusRoute route = null;
    /**
     * Latest table from the timer; it stays null until the first successful update, and the
     * toolbar menu refuses to act while it is null.
     */
    private JieBusTable table = null;

    private JieBusTableListContent goTableListContent = null;
    /**
     * Return-direction page, created lazily in updateTable only when a table has return stops, so
     * every use checks it for null first.
     */
    private JieBusTableListContent backTableListContent = null;
    private JieBusTableUpdateTimerStatusFooter tableUpdateTimerStatusFooter = null;
    private JieBusReportStatusFooter reportStatusFooter = null;

    /**
     * Direction to open: -1 means not yet known, 0 selects the outbound page and any other value
     * selects the return page (pager item 1).
     */
    private int scrollDircetion = -1;
    private String scrollStopIdOrName = null;
    private String targetStopName = null;
    private String directionDesc = null;
    /**
     * Set once the requested scroll has been applied, so later timer updates do not move the list
     * again.
     */
    private boolean isScrolled = false;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd();

        route = (JieBusRoute) passObject.getObject(0);
        getSupportActionBar().setTitle(route.name);
        setUpScrollPassObject(passObject);

        goTableListContent = new JieBusTableListContent();
        goTableListContent.route = this.route;
        goTableListContent.label = this.route.desc;
        addBodyContent(goTableListContent);
        // The footers are built in this completion callback, after the body content is complete;
        // creating the timer footer also starts the first update.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                setUpTableUpdateTimerStatusFooter();
                setUpReportStatusFooter();
            }
        });
        enableBodyBannerAd();
    }

    /**
     * Reads optional indexes 1 to 4 in a nested way: index 2 is read only when index 1 is present,
     * and indexes 3 and 4 only when the direction is -1 and both are present. For example, a
     * favorite opened with direction 0 and a stop id fills only scrollDircetion and
     * scrollStopIdOrName.
     */
    private void setUpScrollPassObject(JiePassObject passObject) {
        if (passObject.contains(1)) {
            scrollDircetion = passObject.getInt(1);
            if (passObject.contains(2)) {
                scrollStopIdOrName = passObject.getString(2);
                if (scrollDircetion == -1) {
                    if (passObject.contains(3) && passObject.contains(4)) {
                        targetStopName = passObject.getString(3);
                        directionDesc = passObject.getString(4);
                    }
                }
            }
        }
    }

    private void setUpTableUpdateTimerStatusFooter() {
        // loading() runs on the footer's refresh; when the footer's isOnResume flag is set, the
        // flag is cleared and both pages resume updating, so the resume work runs once per set
        // flag.
        tableUpdateTimerStatusFooter = new JieBusTableUpdateTimerStatusFooter(this, route) {
            @Override
            public void loading() {
                if (isOnResume) {
                    isOnResume = false;
                    goTableListContent.reseumUpdating();
                    if (backTableListContent != null) {
                        backTableListContent.reseumUpdating();
                    }
                }
            }
        };
        startUpdate();
    }

    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    /**
     * Arms one timer cycle; only the success path calls startUpdate again (through updateTable),
     * so after a failure the only other call in this class is in onResume.
     */
    private void startUpdate() {
        tableUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                updateTable((JieBusTable) object);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                // A page that already shows stops keeps them and is marked as timed out; an empty
                // page switches to the error layout, which asks the user to reconnect with the
                // button below.
                if (goTableListContent.stopList.size() > 0) {
                    goTableListContent.timeOutUpdating();
                } else {
                    goTableListContent.showErrorDefaultLayout(message, "請按下方按鈕重新連線");
                }
                if (backTableListContent != null) {
                    if (backTableListContent.stopList.size() > 0) {
                        backTableListContent.timeOutUpdating();
                    } else {
                        backTableListContent.showErrorDefaultLayout(message, "請按下方按鈕重新連線");
                    }
                }
            }
        });
    }

    private void updateTable(JieBusTable table) {
        this.table = table;
        // Labels name the far terminal: the outbound page points toward the destination stop and
        // the return page toward the departure stop.
        goTableListContent.label = "往" + table.route.destinationStopName;
        goTableListContent.stopList = this.table.goStopList;
        goTableListContent.update();

        if (this.table.backStopList.size() > 0) {
            // The return page is added only the first time, and the scroll check runs right after
            // it is added, so checkScrollToStop can switch to pager item 1 and use
            // backTableListContent.
            if (backTableListContent == null) {
                backTableListContent = new JieBusTableListContent();
                backTableListContent.route = this.route;
                backTableListContent.label = "往" + table.route.departureStopName;
                backTableListContent.stopList = this.table.backStopList;
                addBodyContent(backTableListContent);
                checkScrollToStop(table);
            } else {
                backTableListContent.stopList = table.backStopList;
                backTableListContent.update();
            }
        } else {
            // With no return stops, the scroll check runs on every update, and isScrolled limits
            // it to one completed scroll.
            checkScrollToStop(table);
        }
        // Re-arms the timer for the next refresh after every successful update.
        startUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes both pages once the body content is complete; this is skipped when the
        // outbound page has not been created yet.
        if (goTableListContent != null) {
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    goTableListContent.update();
                    if (backTableListContent != null) {
                        backTableListContent.update();
                    }
                }
            });
        }

        // Restarts the update cycle only when the footer exists and its isOnResume flag is set;
        // the footer's loading() clears that flag.
        if (tableUpdateTimerStatusFooter != null && tableUpdateTimerStatusFooter.isOnResume) {
            startUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer so no refresh runs after the activity stops; onResume can restart it.
        if (tableUpdateTimerStatusFooter != null) {
            tableUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (tableUpdateTimerStatusFooter != null) {
            tableUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void addToolbarMenu() {
        addToolbarMenu("路線站牌地圖", R.drawable.ic_map);
        addToolbarMenu("路線時刻表資訊", R.drawable.ic_info);
        addToolbarMenu("如何加入最愛站牌？", R.drawable.ic_favorite_border);
    }

    @Override
    protected void clickToolbarMenu(int position) {
        super.clickToolbarMenu(position);

        // Menu items are matched by their title text, and none of them acts until the first table
        // has arrived; until then an orange tip asks the user to wait.
        if (table != null) {
            String title = getMenuTitle(position);
            if (title.equals("路線站牌地圖")) {
                openStopMapActivity(null);
            } else if (title.equals("路線時刻表資訊")) {
                JieBusRouteDAO.openInfo(this, table.route);
            } else if (title.equals("如何加入最愛站牌？")) {
                JieAlert.show(
                        "如何加入最愛站牌？",
                        "點選站牌名稱即可加入最愛站牌",
                        "查看教學", "我暸解了",
                        new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                // Button index 0 of the alert opens the tutorial link through
                                // openURL; the other button shows an interstitial ad.
                                if (JieBusTableActivity.this.getInt(object) == 0) {
                                    EvsaFenTools.openURL("https://tutorial-site.example/2020/07/blog-post_56.html");
                                } else {
                                    JieBusTableActivity.this.showInterstitialAd();
                                }
                            }
                        });
            }
        } else {
            JieTips.show("尚未載入完成，請稍候...", JieColor.orange);
        }
    }

    public void openStopMapActivity(JieBusStop stop) {
        // Passes the table, the current pager page (0 outbound, 1 return) and the tapped stop; the
        // map menu item passes a null stop.
        openActivity(JieBusRouteStopMapActivity.class, table, bodyContentViewPager.getCurrentItem(), stop);
    }

    public void openRouteStopActivity(JieBusStop stop) {
        openActivity(JieBusRouteStopActivity.class, table, bodyContentViewPager.getCurrentItem(), stop);
    }

    /**
     * Handles two forms of request. With direction -1 plus both stop names and a direction
     * description, the table works out the direction, and the index lookups set the target row and
     * scroll position on that direction's page. With a known direction and a stop id or name, that
     * page scrolls to the stop itself. Any exception skips setting isScrolled.
     */
    private void checkScrollToStop(JieBusTable table) {
        try {
            if (!isScrolled) {
                if (scrollDircetion == -1 && scrollStopIdOrName != null && targetStopName != null && directionDesc != null) {
                    scrollDircetion = table.getDirection(directionDesc, scrollStopIdOrName, targetStopName);
                    if (scrollDircetion == 0) {
                        goTableListContent.targetIndex = table.getIndexByStopName(targetStopName, 0);
                        goTableListContent.scrollToPosition(table.getIndexByStopName(scrollStopIdOrName, 0));
                    } else {
                        bodyContentViewPager.setCurrentItem(1);
                        backTableListContent.targetIndex = table.getIndexByStopName(targetStopName, 1);
                        backTableListContent.scrollToPosition(table.getIndexByStopName(scrollStopIdOrName, 1));
                    }
                } else if (scrollDircetion != -1 && scrollStopIdOrName != null) {
                    if (scrollDircetion == 0) {
                        goTableListContent.scrollToStop(scrollStopIdOrName);
                    } else {
                        bodyContentViewPager.setCurrentItem(1);
                        backTableListContent.scrollToStop(scrollStopIdOrName);
                    }
                }
                // Set even when neither form matched, so a request without scroll data is not
                // checked again.
                isScrolled = true;
            }
        } catch (Exception e) {
        }
    }
}
