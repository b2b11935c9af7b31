/*
 * Shows one stop of one bus route in one direction, with a header and a list that start from the
 * same table, direction and stop. Once the body content is ready, the code sets the favorite
 * toolbar item from JieBusFavoriteDAO, builds the timer and report footers, and starts a refresh
 * chain. Each successful fetch replaces the table, finds the stop again by id, redraws the list
 * and starts the next round. The timer stops on onStop and on back press, and onResume restarts it
 * when the footer's isOnResume flag is set.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusRouteStopHeaderContent;
import com.evsafen.bus.content.JieBusRouteStopListContent;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.view.JieBusTableUpdateTimerStatusFooter;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;

public class JieBusRouteStopActivity extends JieUIActivity {

    private JieBusTable table = null;
    /**
     * 0 makes updateTable look the stop up in goStopList; any other value uses backStopList.
     */
    private int direction = 0;
    /**
     * updateTable swaps this for the entry with the same id in each new table, but it passes the
     * new stop only to the list content, not to the header.
     */
    private JieBusStop stop = null;

    private JieBusRouteStopHeaderContent routeStopHeaderContent = null;
    private JieBusRouteStopListContent routeStopListContent = null;

    /**
     * Stays null until the body-complete callback in initView runs, which is why onResume, onStop
     * and onBackPressed check it first.
     */
    private JieBusTableUpdateTimerStatusFooter tableUpdateTimerStatusFooter = null;
    private JieBusReportStatusFooter reportStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject){
        super.initView(passObject);
        loadInterstitialAd();

        // Arguments are read by position: table, direction, stop. clickToolbarMenu passes them on
        // to the map screen in the same order.
        table = (JieBusTable) passObject.getObject(0);
        direction = passObject.getInt(1);
        stop = (JieBusStop) passObject.getObject(2);

        getSupportActionBar().setTitle("路線站牌資訊");
        setHeaderContentHeight(120);

        this.routeStopHeaderContent = new JieBusRouteStopHeaderContent();
        this.routeStopHeaderContent.table = this.table;
        this.routeStopHeaderContent.direction = this.direction;
        this.routeStopHeaderContent.stop = this.stop;
        addHeaderContent(this.routeStopHeaderContent);

        this.routeStopListContent = new JieBusRouteStopListContent();
        this.routeStopListContent.table = this.table;
        this.routeStopListContent.direction = this.direction;
        this.routeStopListContent.stop = this.stop;
        addBodyContent(this.routeStopListContent);

        // Runs after the body content has been added, so checkFavorite and the footers can use
        // routeStopListContent and the toolbar.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, final JiePassObject passObject) {
                checkFavorite();

                tableUpdateTimerStatusFooter = new JieBusTableUpdateTimerStatusFooter(JieBusRouteStopActivity.this, table.route){
                    @Override
                    public void loading() {
                        // Only the first loading round after the flag is set shows the loading
                        // status; clearing the flag keeps later timer rounds from doing it again.
                        if(isOnResume == true){
                            isOnResume = false;

                            // At this point routeStopListContent.stop is the same object as
                            // this.stop, so the status text is written onto the current stop
                            // itself.
                            routeStopListContent.stop.status = "載入中";
                            routeStopListContent.update();
                        }
                    }
                };

                setUpReportStatusFooter();
                startUpdate();
            }
        });
    }

    private void setUpReportStatusFooter(){
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    private void startUpdate(){
        // Each call starts one timer round. On success, updateTable calls startUpdate again, so
        // rounds chain. On failure the stop shows the timeout status and no new round starts until
        // onResume restarts one.
        tableUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                updateTable((JieBusTable) object);
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                routeStopListContent.stop.status = "連線逾時";
                routeStopListContent.update();
            }
        });
    }

    private void updateTable(JieBusTable table){
        this.table = table;

        if(direction == 0){
            // Lookup is by id, so stop becomes the entry inside the freshly fetched table and not
            // the object from the previous one.
            stop = (JieBusStop) JieArrayListTools.getObjectByKey("id", stop.id, this.table.goStopList);
        }else{
            stop = (JieBusStop) JieArrayListTools.getObjectByKey("id", stop.id, this.table.backStopList);
        }

        this.routeStopListContent.table = this.table;
        this.routeStopListContent.stop = stop;
        this.routeStopListContent.update();

        // Restarting here keeps the chain going; without it the screen would update only once.
        startUpdate();
    }

    @Override
    protected void addToolbarMenu(){
        // Order sets the indexes in clickToolbarMenu (0 map, 1 timetable, 2 favorite), and every
        // updateToolbarMenu(2, ...) call depends on the favorite item being third.
        this.addToolbarMenu("路線站牌地圖", R.drawable.ic_map);
        this.addToolbarMenu("路線時刻表資訊", R.drawable.ic_info);
        this.addToolbarMenu("加入最愛站牌", R.drawable.ic_favorite_border);
    }

    @Override
    protected void clickToolbarMenu(int index){
        super.clickToolbarMenu(index);
        switch(index){
            case 0:{
                this.openActivity(JieBusRouteStopMapActivity.class, this.table, this.direction, this.stop);
                break;
            }
            case 1:{
                JieBusRouteDAO.openInfo(JieBusRouteStopActivity.this, table.route);
                break;
            }
            case 2:{
                clickFavorite();
                break;
            }
        }
    }


    public void clickFavorite(){
        // A stop already in favorites goes through a confirm dialog before removal; a new stop is
        // added at once.
        if(JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop))){
            String titleString = "『" + stop.name + "』\n確定要取消最愛站牌嗎？";
            JieTips.show(titleString, "取消最愛", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    // showInterstitialAd reports whether an ad is shown. If it is, cancelFavorite
                    // runs in the ad's callback; if not, it runs directly below.
                    boolean showAd = showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            cancelFavorite();
                        }
                    });

                    if(showAd == false){
                        cancelFavorite();
                    }
                }
            });
        }else{
            JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, stop));

            // After each favorite change the list is redrawn and toolbar item 2 switches its label
            // and icon to the opposite action.
            this.routeStopListContent.update();
            this.updateToolbarMenu(2, "取消最愛站牌", R.drawable.ic_favorite);

            String titleString = "『" + stop.name + "』\n已加入最愛站牌";
            JieTips.show(titleString, "查看最愛站牌", JieColor.green, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    // The button on the confirmation tip opens the favorites screen, then shows an
                    // interstitial.
                    openActivity(JieBusFavoriteActivity.class);
                    showInterstitialAd();
                }
            });
        }
    }

    private void cancelFavorite(){
        JieBusFavoriteDAO.remove(new JieBusFavorite(table.route, stop));

        this.routeStopListContent.update();
        this.updateToolbarMenu(2, "加入最愛站牌", R.drawable.ic_favorite_border);

        String titleString = "已取消最愛站牌『" + stop.name + "』";
        JieTips.show(titleString, JieColor.orange);
    }

    private void checkFavorite(){
        // Keeps toolbar item 2 in step with the stored favorites; it runs after the body first
        // completes and again on each resume.
        if(JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop))){
            this.updateToolbarMenu(2, "取消最愛站牌", R.drawable.ic_favorite);
        }else{
            this.updateToolbarMenu(2, "加入最愛站牌", R.drawable.ic_favorite_border);
        }

        this.routeStopListContent.update();
    }


    @Override
    protected void onResume(){
        super.onResume();

        // routeStopListContent is null until initView has built it, so no callback is queued
        // before then.
        if(this.routeStopListContent != null){
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    checkFavorite();
                }
            });
        }

        if(this.tableUpdateTimerStatusFooter != null){
            // A restart happens only while the footer's isOnResume flag is true; the overridden
            // loading() clears it on the next round.
            if(this.tableUpdateTimerStatusFooter.isOnResume == true){
                startUpdate();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.tableUpdateTimerStatusFooter != null){
            // Stops the refresh timer so rounds do not keep running while the screen is not
            // visible.
            this.tableUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(this.tableUpdateTimerStatusFooter != null){
            this.tableUpdateTimerStatusFooter.stop();
        }
    }
}
