/*
 * Displays the favorite stops in favoriteList with their live stop status and lets the user open,
 * delete or reorder them. This class only reads, removes from and reorders favoriteList; update
 * and timeOutUpdating redraw it. update also decides between a banner ad and an inline ad row,
 * depending on how many favorites fit on screen. In delete mode each row acts as a cancel button,
 * and a confirmed cancel removes the favorite from the list, the adapter and JieBusFavoriteDAO. A
 * drag swaps the same positions in all three.
 */
package com.evsafen.bus.content;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusFavoriteActivity;
import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieBusFavoriteListContent extends JieUIListContent {
    /**
     * Switches both row rendering and tap handling between opening a route and cancelling a
     * favorite.
     */
    public boolean isDeleteMode = false;
    public ArrayList<JieBusFavorite> favoriteList = new ArrayList<>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        updateDefaultLayout(R.drawable.ic_favorite, "正在載入中", "請稍候");
        showDefaultLayout();
        enableLongPressDrag(true);
    }

    /**
     * Marks every favorite as timed out and redraws, so the last rows stay visible instead of
     * being cleared.
     */
    public void timeOutUpdating() {
        for (JieBusFavorite favorite : favoriteList) {
            favorite.stopStatus = "連線逾時";
        }
        updateAllItems(favoriteList);
    }

    public void update() {
        updateAllItems(favoriteList);
        // When the favorites fill about the visible rows (at least getVisibleItemCount(80) - 1),
        // the banner is shown if it is hidden. Otherwise the banner is turned off and an ad row is
        // added to the list. For example, with 8 visible rows, 7 favorites keep the banner and 6
        // get an ad row. An empty list does neither, and checkDefault handles that case.
        if (favoriteList.size() > 0) {
            if (favoriteList.size() >= activity.getVisibleItemCount(80) - 1) {
                if (activity.bodyBannerAdLayout.getVisibility() == View.GONE) {
                    activity.enableBodyBannerAd();
                }
            } else {
                activity.disableBodyBannerAd();
                addAdItem();
            }
        }
        checkDefault();
    }

    private void checkDefault() {
        if (favoriteList.size() == 0) {
            removeAllItems();
            // Styles the description text of the empty view as a 92x42 dp pill (radius 21 dp, half
            // its height) that closes the activity, which takes the user back to searching.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) defaultDescTextView.getLayoutParams();
            layoutParams.width = EvsaFenTools.dpToPx(92);
            layoutParams.height = EvsaFenTools.dpToPx(42);
            layoutParams.setMargins(0, EvsaFenTools.dpToPx(20), 0, 0);
            defaultDescTextView.setLayoutParams(layoutParams);
            defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.accent));
            defaultDescTextView.setTextColor(JieColor.white);
            // setElevation exists only from Lollipop on, so older devices skip the shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                defaultDescTextView.setElevation(10);
            }
            addClickListener(defaultDescTextView, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    activity.finish();
                }
            });
            updateDefaultLayout(R.drawable.ic_favorite, "目前沒有最愛站牌", "返回查詢");
            showDefaultLayout();
            activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
        } else {
            hideDefaultLayout();
        }
    }

    public void enableDeleteMode(boolean enable) {
        isDeleteMode = enable;
        // Redraws the rows in the new style; leaving delete mode also runs update, so the ad
        // placement and the empty check are applied again.
        refreshAllItems();
        if (!isDeleteMode) {
            update();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieBusFavorite busFavorite = (JieBusFavorite) getItem(position);
        if (isDeleteMode) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            viewHolder.iconImageView.setColorFilter(JieColor.red);
            viewHolder.valueTextView.setText("取消最愛");
            viewHolder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
            viewHolder.iconImageView.setColorFilter(JieColor.primaryDark);
            viewHolder.valueTextView.setText(busFavorite.stopStatus);
            viewHolder.setValueTextViewBackgroundColor(JieBusTableDAO.getStopStatusColor(busFavorite.stopStatus));
        }
        viewHolder.titleTextView.setText(busFavorite.stopName);
        // Direction 0 names the destination terminal and any other direction names the departure
        // terminal, matching the labels of the two pages in JieBusTableActivity.
        String routeDesc = busFavorite.stopDirection == 0 ? "往" + busFavorite.routeDestinationStopName : "往" + busFavorite.routeDepartureStopName;
        // If routeDesc contains '[', the text that substringFrom returns from that bracket is
        // appended to the description; otherwise nothing is added.
        String pathAttribute = busFavorite.routeDesc.contains("[") ? JieStringTools.substringFrom(busFavorite.routeDesc, "[") : "";
        viewHolder.descTextView.setText(busFavorite.routeName + " → " + routeDesc + pathAttribute);
        viewHolder.arrowImageView.setVisibility(View.GONE);
        viewHolder.valueTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieBusFavorite busFavorite = (JieBusFavorite) getItem(position);
        if (isDeleteMode) {
            // The row position travels through the JieCallback constructor and is read back from
            // passObject index 0. If showInterstitialAd returns false, the favorite is cancelled
            // at once; otherwise it is cancelled in the ad's callback.
            JieTips.show("『" + busFavorite.stopName + "』\n確定要取消最愛站牌嗎?", "取消最愛", JieColor.red, new JieCallback(position) {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    final int position = (int) passObject.getObject(0);
                    if (!activity.showInterstitialAd(new JieCallback(position) {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            final int position = (int) passObject.getObject(0);
                            cancelFavorite(position);
                        }
                    })) {
                        cancelFavorite(position);
                    }
                }
            });
        } else {
            // Opens the table with the route, direction and stop id at indexes 0, 1 and 2; with a
            // known direction, JieBusTableActivity scrolls that page to the stop.
            openActivity(JieBusTableActivity.class, JieBusRouteDAO.getRouteByFavorite(busFavorite), busFavorite.stopDirection, busFavorite.stopId);
        }
    }

    private void cancelFavorite(int position) {
        // The favorite is read before removal because the DAO call and the tip still need it after
        // the row is gone.
        JieBusFavorite favorite = (JieBusFavorite) getItem(position);
        favoriteList.remove(position);
        removeItem(position);
        JieBusFavoriteDAO.remove(favorite);
        refreshAllItems();
        JieTips.show("已取消最愛站牌『" + favorite.stopName + "』", JieColor.orange);
        checkDefault();
        // With no rows left, changeDeleteMode is called on the activity; the cast requires the
        // activity to be a JieBusFavoriteActivity.
        if (getItemListSize() == 0) {
            ((JieBusFavoriteActivity) activity).changeDeleteMode();
        }
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder viewHolder1, JieUIListItemViewHolder viewHolder2, int fromPosition, int toPosition) {
        // The adapter, JieBusFavoriteDAO and favoriteList are swapped at the same positions, so
        // the stored order, the shown order and the list indexes keep matching.
        super.swapItemViewHolder(viewHolder1, viewHolder2, fromPosition, toPosition);
        JieBusFavoriteDAO.swap(fromPosition, toPosition);
        JieArrayListTools.swap(favoriteList, fromPosition, toPosition);
    }
}
