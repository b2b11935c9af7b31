/*
 * Shows the stops of one bus route as a list, each row carrying the stop's live status, an
 * optional plate tag and a favorite marker. The public stopList and route fields are read here but
 * never reassigned; the status methods rewrite each stop's fields and redraw, while initView and
 * retryUpdate show a loading placeholder until rows exist. Each row bind asks JieBusFavoriteDAO
 * whether the stop is a favorite, so favorite changes made through clickFavorite become visible
 * once update() redraws. focusIndex and targetIndex decide which rows get bold titles, and
 * scrollToStop finds a stop by id, then by name, and scrolls it toward the middle. Tapping a row
 * opens a three-choice dialog for favorites, the route-stop screen or nearby public bikes.
 */
package com.evsafen.bus.content;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusFavoriteActivity;
import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusTableListContent extends JieUIListContent {

    /**
     * Set only by scrollToPosition; -1 matches no row because positions start at 0, so no title is
     * bolded as focus.
     */
    private int focusIndex = -1; // 記錄目前選取的focus位置
    /**
     * Public so callers can mark a row; it gets the same bold, dark styling as the focus row, and
     * -1 marks none.
     */
    public int targetIndex = -1; // 記錄收藏站牌的指定位置
    public JieBusRoute route = null; // 儲存路線群組目前路線資訊
    public ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();  // 儲存站牌資料表

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_bus_layout_table_list_item;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // An empty list shows the placeholder instead of rows; rows are only added when stops were
        // already loaded before the view was built.
        if (stopList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_bus, "正在載入動態中", "請稍候");
            showDefaultLayout();
        } else {
            // 更新清單
            addAllItems(stopList);
        }
    }

    // 恢復更新動態資料
    public void reseumUpdating() {
        // Every stop gets the loading text and an empty plate, and the empty plate makes
        // setItemViewHolder hide the plate tag.
        for (JieBusStop item : stopList) {
            item.status = "載入中";
            item.plateNumber = "";
        }
        // The same list objects were changed in place, so passing stopList again redraws them with
        // the new text.
        updateAllItems(stopList);
    }

    // 更新逾時動態資料
    public void timeOutUpdating() {
        // Same pattern as reseumUpdating but with the timeout text, so every row shows the timeout
        // and no plate.
        for (JieBusStop item : stopList) {
            item.status = "連線逾時";
            item.plateNumber = "";
        }
        updateAllItems(stopList);
    }

    // 更新所有清單項目，若取消收藏時需要更新
    public void update() {
        // Hides any placeholder left by initView or retryUpdate before redrawing, so rows become
        // visible after the first data arrives.
        hideDefaultLayout();
        updateAllItems(stopList);
    }

    // 設定動作回復初始狀態
    public void retryUpdate() {
        // Only the placeholder is touched; stopList and the rows stay as they are underneath it.
        updateDefaultLayout(R.drawable.ic_bus, "正在載入動態中", "請稍候");
        showDefaultLayout();
    }

    // 尋找指定站牌
    public void scrollToStop(String stopIdOrName) {
        // 依照站牌編號查詢
        int index = JieArrayListTools.getObjectIndexByKey("id" , stopIdOrName, stopList);
        // An id lookup that finds nothing (-1) falls back to a name match; if both fail, index
        // stays -1, the scroll clamps to the top and no row is focused.
        if (index == -1) {
            // 若查詢不到依照站牌名稱查詢
            index = JieArrayListTools.getObjectIndexByKey("name" , stopIdOrName, stopList);
        }
        scrollToPosition(index);
    }

    public void scrollToPosition(int index) {
        focusIndex = index;
        // 設定焦點位置
        int position = index - (activity.getVisibleItemCount(80) / 2 - 1);
        // Positions near the top come out zero or negative and are clamped to 0.
        scrollTo(position <= 0 ? 0 : position, false);
        // A full refresh moves the bold styling from the old focus row to the new one.
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieBusStop stop = (JieBusStop) getItem(position);
        // setElevation exists only from API 21 (Lollipop), so older devices skip the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.iconImageView.setElevation(10);
        }
        // 若為收藏站牌變更文字呈現
        if (JieBusFavoriteDAO.contains(new JieBusFavorite(route, stop))) {
            holder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.primaryDark, EvsaFenTools.dpToPx(6), JieColor.primary));
            holder.titleTextView.setText("♥ " + stop.name);
        } else {
            holder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.white, EvsaFenTools.dpToPx(6), JieColor.primary));
            holder.titleTextView.setText(stop.name);
        }
        // 焦點或指定位置的項目以粗體強調
        if (position == focusIndex) {
            JieTextViewTools.setBlod(holder.titleTextView);
            holder.titleTextView.setTextColor(JieColor.primaryDark);
        } else if (position == targetIndex) {
            JieTextViewTools.setBlod(holder.titleTextView);
            holder.titleTextView.setTextColor(JieColor.primaryDark);
        } else {
            // Every branch sets both weight and color, so each bind fully decides the title style.
            JieTextViewTools.setBlod(holder.titleTextView, false);
            holder.titleTextView.setTextColor(JieColor.grayDark);
        }
        holder.descTextView.setVisibility(View.GONE);
        holder.valueTextView.setVisibility(View.VISIBLE);
        holder.valueTextView.setText(stop.status);
        holder.setValueTextViewBackgroundColor(JieBusTableDAO.getStopStatusColor(stop.status));
        // 有車牌且車輛進站中時顯示車牌
        if (!stop.plateNumber.equals("") && stop.status.contains("進")){
            holder.tagTextView.setText("  " + stop.plateNumber + "  ");
            holder.tagTextView.setVisibility(View.VISIBLE);
        } else {
            holder.tagTextView.setVisibility(View.GONE);
        }
        checkLineLayout(holder, position);
    }

    /**
     * 檢查列表項目上下動態線的顯示
     * @param holder 清單項目
     * @param position 清單位置
     */
    private void checkLineLayout(JieUIListItemViewHolder holder, int position) {
        RelativeLayout topLineLayout = (RelativeLayout) holder.itemView.findViewById(R.id.topLineLayout);
        RelativeLayout bottomLineLayout = (RelativeLayout) holder.itemView.findViewById(R.id.bottomLineLayout);
        // Both lines are made visible first so each bind starts from the same state before hiding
        // one.
        topLineLayout.setVisibility(View.VISIBLE);
        bottomLineLayout.setVisibility(View.VISIBLE);
        // With the else-if, a single-row list is caught by the first branch and hides only the top
        // line, keeping its bottom line.
        if (position == 0) {    // 第一個清單項目不顯示上方動態線
            topLineLayout.setVisibility(View.INVISIBLE);
        } else if (position == getItemListSize() - 1) { // 最後一個清單項目不顯示下方動態線
            bottomLineLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // Final so the dialog callback can read the tapped stop after this method returns.
        final JieBusStop stop = (JieBusStop) getItem(position);
        // 使用對話框
        JieAlert.showItems("請選擇", new String[] {
                JieBusFavoriteDAO.contains(new JieBusFavorite(route, stop)) ? "取消最愛站牌" : "加入最愛站牌",
                "路線站牌資訊",
                "附近公共單車"
        },  new JieCallback(){
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // The choice index follows the array order above: 0 toggles the favorite, 1 opens
                // the route-stop screen, 2 opens bikes near the stop, and any other value only
                // shows an interstitial ad.
                int which = activity.getInt(result);
                // 加入收藏站牌
                if (which == 0) {
                    clickFavorite(stop);
                } else {
                    // The cast requires the hosting activity to be a JieBusTableActivity for
                    // choice 1.
                    if (which == 1) {
                        // 開啟路線站牌資訊畫面
                        ((JieBusTableActivity) activity).openRouteStopActivity(stop);
                    } else if (which == 2) {
                        // 開啟公共單車查看站牌附近
                        EvsaFenTools.openUbikeApp(new JieLocation(stop.name, stop.lat, stop.lng));
                    } else {
                        activity.showInterstitialAd();
                    }
                }
            }
        });
    }

    /**
     * Removing a favorite asks for confirmation first, while adding happens at once and then
     * offers a jump to the favorites screen.
     */
    public void clickFavorite(final JieBusStop stop) {
        // 判斷站牌是否為收藏清單
        if (JieBusFavoriteDAO.contains(new JieBusFavorite(route, stop))) {
            // On confirm, showInterstitialAd with a callback returning false means no ad was
            // shown, so cancelFavorite runs right away; otherwise it runs from the ad's callback.
            JieTips.show("『" + stop.name + "』\n確定要取消最愛站牌嗎？", "取消最愛", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    // 若插頁廣告已準備好則先展示，結束後再取消收藏
                    if (!activity.showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object result, JiePassObject passObject) {
                            // 取消收藏站牌
                            cancelFavorite(stop);
                        }
                    })) {
                        // 取消收藏站牌
                        cancelFavorite(stop);
                    }
                }
            });
        } else {
            // 新增收藏站牌
            JieBusFavoriteDAO.insert(new JieBusFavorite(route, stop));
            // Redraws so the heart prefix and colored icon appear on the newly saved stop.
            update();
            JieTips.show("『" + stop.name + "』\n已加入最愛站牌", "查看最愛站牌", JieColor.green, new JieCallback(){
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    // 切換活動視窗至JieBusFavoriteActivity
                    openActivity(JieBusFavoriteActivity.class);
                    // The ad request comes after the favorites screen is opened.
                    activity.showInterstitialAd();
                }
            });
        }
    }

    /**
     * Removes, redraws so the heart disappears, then shows an orange notice with the stop name.
     */
    private void cancelFavorite(JieBusStop stop) {
        JieBusFavoriteDAO.remove(new JieBusFavorite(route, stop));
        update();
        JieTips.show("已取消最愛站牌『" + stop.name + "』", JieColor.orange);
    }
}
