/*
 * Shows the saved favorite stops and keeps them refreshed on a timer. initView picks the status
 * footers from the pass object's type and JieBusCityDAO.defaultCity, then loads the route list.
 * Once the body content completes, favorites are read from JieBusFavoriteDAO and startUpdate runs
 * the timer, which re-arms itself after each successful tick. The timer is stopped on stop or back
 * and restarted on resume or return, and returnView also applies a city chosen in another screen.
 * Delete mode, toggled from the toolbar, stops the timer until it is turned off again.
 */
package com.evsafen.bus.activity;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusFavoriteListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusCitySelectorStatusFooter;
import com.evsafen.bus.view.JieBusFavoriteUpdateTimerStatusFooter;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusFavoriteActivity extends JieUIActivity {
    private JieBusFavoriteListContent favoriteListContent = null;

    private JieBusFavoriteUpdateTimerStatusFooter favoriteUpdateTimerStatusFooter = null;
    private JieBusReportStatusFooter reportStatusFooter = null;
    private JieBusCitySelectorStatusFooter citySelectorStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // Type stays 0 when the pass object has no first entry; only type 1 together with
        // defaultCity "Taiwan" takes the city-selector branch.
        int type = 0;
        if (passObject.getObject(0) != null) type = passObject.getInt(0);

        getSupportActionBar().setTitle("最愛站牌");

        if (JieBusCityDAO.defaultCity.equals("Taiwan") && type == 1) { //是市區公車要開城市選擇
            // Restores the last queried city as the current one. reportStatusFooter stays null in
            // this branch, which is why startUpdate checks it for null.
            JieBusCityDAO.currentCity = JieBusCityDAO.getLastQueryCity();
            //status footer
            favoriteUpdateTimerStatusFooter = new JieBusFavoriteUpdateTimerStatusFooter(this);
            setUpCitySelectorStatusFooter();
        } else { //非市區公車顯示時間footer與回報footer
            favoriteUpdateTimerStatusFooter = new JieBusFavoriteUpdateTimerStatusFooter(this);
            setUpReportStatusFooter();
        }

        addBodyContent(favoriteListContent = new JieBusFavoriteListContent());
        // Routes are fetched only through the body-completion callback, so favoriteListContent has
        // already been added when getRouteList runs.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                getRouteList();
            }
        });
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // A non-null first entry is taken as the new city name. This path uses
        // citySelectorStatusFooter, which only the city-selector branch of initView creates. The
        // city is stored, the footer updated, the last update time reset and the routes reloaded.
        if (passObject.getObject(0) != null) { //change city
            JieBusCityDAO.currentCity = passObject.getString(0);
            JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.currentCity);
            citySelectorStatusFooter.update();
            favoriteUpdateTimerStatusFooter.resetLastUpdateTime();

            getRouteList();
        } else if (favoriteUpdateTimerStatusFooter.isOnResume) {
            favoriteListContent.favoriteList = JieBusFavoriteDAO.getList();
            favoriteListContent.update();

            favoriteUpdateTimerStatusFooter.resetLastUpdateTime();
            startUpdate();
        }
    }

    //region 狀態列
    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }
    private void setUpCitySelectorStatusFooter() {
        // Reserves a header of height 30 and places the city selector in headerLayout, tinted with
        // the primary dark color.
        enableHeaderLayout(30);
        citySelectorStatusFooter = new JieBusCitySelectorStatusFooter(this, headerLayout);
        citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
    }
    //endregion

    private void getRouteList() {
        // On failure the error replaces the loading layout and no timer starts.
        JieBusRouteDAO.getRouteList(new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                // The reload goes through addBodyContentCompleteCallback, the same hook initView
                // uses, so it is tied to the body content's completion.
                addBodyContentCompleteCallback(new JieCallback() {
                    @Override
                    public void onComplete(Object o, JiePassObject passObject) {
                        favoriteListContent.favoriteList = JieBusFavoriteDAO.getList();
                        favoriteListContent.update();

                        startUpdate();
                    }
                });
            }
            @Override
            public void onFailure(String msg, JiePassObject passObject) {
                favoriteListContent.showErrorDefaultLayout("查詢失敗", msg);
            }
        });
    }

    /**
     * Starts one timer cycle only when favorites exist, showing the footers; with an empty list
     * both footers are hidden and no timer is started. The success callback replaces favoriteList
     * with the ArrayList it receives and calls startUpdate again, so each tick arms the next one,
     * and polling ends once the list comes back empty.
     */
    private void startUpdate() {
        if (favoriteListContent.favoriteList.size() > 0) {
            favoriteUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
            if (reportStatusFooter != null) reportStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);

            favoriteUpdateTimerStatusFooter.startTimer(new JieResponse() {
                @Override
                public void onSuccess(Object object, JiePassObject passObject) {
                    favoriteListContent.favoriteList = (ArrayList)object;
                    favoriteListContent.update();

                    startUpdate();
                }

                @Override
                public void onFailure(String msg, JiePassObject passObject) {
                    if (favoriteListContent.favoriteList.size() >= 0) {
                        favoriteListContent.timeOutUpdating();
                    } else {
                        favoriteListContent.showErrorDefaultLayout(msg,"請按下方按鈕重新連線");
                    }
                }
            });
        } else {
            favoriteUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.GONE);
            if (reportStatusFooter != null) reportStatusFooter.statusFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts polling when the activity comes back to the foreground, but only if the footer
        // exists and its isOnResume flag is set. The last update time is reset before startUpdate.
        if (favoriteUpdateTimerStatusFooter != null && favoriteUpdateTimerStatusFooter.isOnResume == true) {
            favoriteUpdateTimerStatusFooter.resetLastUpdateTime();
            startUpdate();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        if (favoriteUpdateTimerStatusFooter != null) {
            // The timer is stopped whenever the activity stops; onResume or returnView start it
            // again.
            favoriteUpdateTimerStatusFooter.stop();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (favoriteUpdateTimerStatusFooter != null) {
            favoriteUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("排序最愛站點", R.drawable.ic_up_down_arrows); //1
        addToolbarMenu("取消最愛站牌", R.drawable.ic_delete); //2
    }
    @Override
    protected void clickToolbarMenu(int index) {
        super.clickToolbarMenu(index);

        switch (index) {
            case 1:
                //排序最愛站牌
                JieTips.show("排序最愛站牌\n長按上下拖拉即可排序站牌");
                break;
            case 2:
                //取消最愛站牌
                if (favoriteListContent != null) {
                    // Delete mode is entered only with at least one favorite; an empty list shows
                    // an orange tip instead.
                    if (favoriteListContent.favoriteList.size() > 0) changeDeleteMode();
                    else JieTips.show("目前沒有最愛站牌", JieColor.orange);
                }
                break;
        }
    }

    /**
     * Toggles delete mode by the content's isDeleteMode flag. Entering it hides the footer, tints
     * menu item 2 and stops the timer, so no tick replaces favoriteList while entries are being
     * removed. Leaving it reverses each step and calls startUpdate, which restarts the timer only
     * if favorites remain.
     */
    public void changeDeleteMode() {
        if (favoriteListContent.isDeleteMode == true) {
            //Finish delete mode
            footerLayout.setVisibility(View.VISIBLE);
            favoriteListContent.enableDeleteMode(false);
            updateToolbarMenuColor(2, JieColor.white);
            startUpdate();
        } else {
            //Set delete mode
            footerLayout.setVisibility(View.GONE);
            favoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(2, JieColor.primaryDark);
            favoriteUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder viewHolder) {
        super.setBodyBannerAdViewHolder(viewHolder);

        // With no favorites, the banner ad holder also enables its top media.
        if (favoriteListContent.favoriteList.size() == 0) viewHolder.enableTopMedia();
    }
}
