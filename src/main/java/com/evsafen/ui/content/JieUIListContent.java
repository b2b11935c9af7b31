/*
 * Base for list pages: a RecyclerView backed by dataList, where each entry is either a plain item
 * or a JieAdItem shown as an ad row. The adapter built in initView picks each row's type from the
 * entry's class and creates holders through getItemViewHolder. Item rows go to the abstract
 * setItemViewHolder and clickItemViewHolder; ad rows go to the native-ad path. Each item operation
 * edits dataList and then sends the matching adapter notification, so the two stay in step. An
 * empty-state layout can replace the list, and drag reordering, the app-bar shadow and ad
 * insertion are set up here too.
 */
package com.evsafen.ui.content;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.evsafen.ui.R;
import com.evsafen.ui.adapter.JieUIRecyclerViewAdapter;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUIDefaultAdViewHolder;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieAdItem;

import java.util.ArrayList;

//App頁面為清單（實作清單項目）

public abstract class JieUIListContent extends JieUIContent {

    //Item型態：項目內容、廣告
    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_AD = 1;

    /**
     * Created in initView. Every item operation below notifies it, so they work only after
     * initView has run.
     */
    private JieUIRecyclerViewAdapter recyclerViewAdapter = null;
    private RecyclerView recyclerView = null;
    /**
     * Holds item objects and JieAdItem entries side by side, so every index here is an adapter
     * position with ads counted.
     */
    private ArrayList<Object> dataList = new ArrayList<>();     //儲存cell資料

    /**
     * Read by the touch helper whenever drag is checked. It is off by default and changed only
     * through enableLongPressDrag.
     */
    private boolean isLongPressDragEnabled = false;
    protected RelativeLayout defaultLayout = null;
    protected RelativeLayout defaultIconImageLayout = null;
    protected ImageView defaultIconImageView = null;
    protected TextView defaultTitleTextView = null;
    protected TextView defaultDescTextView = null;

    //抽象方法
    protected abstract void setItemViewHolder(@NonNull JieUIListItemViewHolder holder, int position);
    /**
     * Called only for item rows; clicks on ad rows are ignored.
     */
    protected abstract void clickItemViewHolder(@NonNull JieUIListItemViewHolder holder, int position);

    @Override
    protected void initView(@NonNull View view) {
        //初始預設圖示
        setUpDefaultLayout(view);

        //初始container
        recyclerView = view.findViewById(R.id.recyclerView);

        //初始adapter
        recyclerViewAdapter = new JieUIRecyclerViewAdapter(recyclerView.getContext()) {
            @NonNull
            @Override   //決定item型態（決定cell的預設圖示，可設定不同的cell型態）
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return getItemViewHolder(viewType);
            }

            @Override   //設定cell
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // super attaches the row click listener, which calls the clickItemViewHolder
                // override below; that override forwards item rows to this class's abstract
                // method.
                super.onBindViewHolder(holder, position);

                //設定item view
                if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                    setItemViewHolder((JieUIListItemViewHolder) holder, position);
                }

                //設定AD view
                else if (holder.getItemViewType() == VIEW_TYPE_AD) {
                    // Ad rows first load or rebind their native ad, then pass the same holder to
                    // the setAdViewHolder hook.
                    setDefaultAdViewHolder((JieUIDefaultAdViewHolder) holder , position);
                    setAdViewHolder((JieUIListItemViewHolder) holder, position);
                }
            }

            @Override
            public void clickItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                super.clickItemViewHolder(holder, position);
                if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                    JieUIListContent.this.clickItemViewHolder((JieUIListItemViewHolder) holder, position);
                }
            }

            @Override   //取得cell型態
            public int getItemViewType(int position) {
                // The entry's class decides the row type: a JieAdItem gives VIEW_TYPE_AD and
                // anything else gives VIEW_TYPE_ITEM. For example, [a, ad, b] yields types 0, 1,
                // 0.
                if (dataList.get(position) instanceof JieAdItem) {
                    return VIEW_TYPE_AD;
                }
                return VIEW_TYPE_ITEM;
            }

            @Override   //回傳清單的長度
            public int getItemCount() {
                return dataList.size();
            }
        };
        recyclerView.setAdapter(recyclerViewAdapter);

        //清單尺寸固定
        recyclerView.setHasFixedSize(true);

        //設定清單為線性
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //設定上方陰影
        setUpElevation();

        //設定觸控事件
        setUpTouchHelper();

        //設定初始cell
        setUpInitItemView();
    }

    //依型態回傳ViewHolder
    protected RecyclerView.ViewHolder getItemViewHolder(int viewType) {
        // Both row types are built from getItemViewSource, so an ad row starts from the item
        // layout. Any other view type yields null.
        if (viewType == VIEW_TYPE_ITEM) {
            return new JieUIListItemViewHolder(activity.getLayoutInflater(getItemViewSource()));
        } else if (viewType == VIEW_TYPE_AD) {
            return new JieUIDefaultAdViewHolder(activity.getLayoutInflater(getItemViewSource()));
        }
        return null;
    }

    //設定初始view
    protected void initItemView() { }
    //設定可插入廣告的view
    protected void setAdViewHolder(JieUIListItemViewHolder holder, int position) { }

    //設定初始cell（rv的尺寸完成時呼叫）
    private void setUpInitItemView() {
        // initItemView runs on the first layout change, once the RecyclerView has a size. The
        // listener then removes itself so the hook runs only once.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                initItemView();
                recyclerView.removeOnLayoutChangeListener(this);
            }
        });
    }

    //設定預設圖示
    private void setUpDefaultLayout(@NonNull View view) {
        defaultLayout = view.findViewById(R.id.defaultLayout);
        defaultIconImageLayout = defaultLayout.findViewById(R.id.iconImageLayout);
        defaultIconImageView = defaultLayout.findViewById(R.id.imageView);
        // The gray tint is set once here. updateDefaultLayout only swaps the image resource, so
        // every later icon keeps the tint.
        defaultIconImageView.setColorFilter(JieColor.gray);
        defaultTitleTextView = defaultLayout.findViewById(R.id.titleTextView);
        defaultDescTextView = defaultLayout.findViewById(R.id.descTextView);
    }

    //設定顯示預設圖示
    public void updateDefaultLayout(int icon, String title, String desc) {
        defaultIconImageView.setImageResource(icon);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }
    public void showDefaultLayout() {
        showDefaultLayout(true);
    }
    public void showDefaultLayout(boolean animation) {
        // The list and the empty-state layout are shown as alternatives; hideDefaultLayout flips
        // both visibilities back.
        recyclerView.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
        if (animation) {
            JieAnimation.fadeIn(defaultLayout, 300L, 300L);
        }
    }
    public void hideDefaultLayout() {
        recyclerView.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.GONE);
    }
    
    //設定顯示錯誤的預設圖示
    public void showErrorDefaultLayout(@NonNull String title, @NonNull String desc) {
        //預設設定
        disableDefaultLayoutDescButton();

        // The desc button is reset first, so an error screen shows plain description text. When
        // the device is online, the caller's title and desc are shown; when it is offline, they
        // are replaced by a fixed no-connection message. Both cases use the error icon.
        if(EvsaFenTools.isConnectedNetwork()) {
            updateDefaultLayout(R.drawable.ic_error, title, desc);
        } else {
            updateDefaultLayout(R.drawable.ic_error, "沒有網路連線", "請連線網路後再試");
        }

        showDefaultLayout();
    }
    public void enableDefaultLayoutDescButton(@NonNull JieCallback callback) {
        // Default button size is 92 by 42 dp.
        enableDefaultLayoutDescButton(92, 42, callback);
    }
    public void enableDefaultLayoutDescButton(int widthDp, int heightDp, @NonNull final JieCallback callback) {
        //設定按鈕尺寸、位置
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) defaultDescTextView.getLayoutParams();
        // Turns the description text into a button: dp sizes are converted to pixels, with a 20 dp
        // top margin, an accent background with a 21 dp corner radius and white text. At the
        // default 42 dp height, the 21 dp radius gives fully round ends.
        layoutParams.width = EvsaFenTools.dpToPx(widthDp);
        layoutParams.height = EvsaFenTools.dpToPx(heightDp);
        layoutParams.setMargins(0, EvsaFenTools.dpToPx(20), 0, 0);
        defaultDescTextView.setLayoutParams(layoutParams);
        defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.accent));
        defaultDescTextView.setTextColor(JieColor.white);

        // View elevation exists only from Lollipop on, so older devices get the button without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultDescTextView.setElevation(10.0F);
        }

        //設定觸控
        addClickListener(defaultDescTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The caller's callback is invoked with no result; disableDefaultLayoutDescButton
                // removes this listener again.
                callback.onComplete();
            }
        });
    }
    public void disableDefaultLayoutDescButton() {
        //還原按鈕尺寸、位置
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) defaultDescTextView.getLayoutParams();
        // Reverses what enableDefaultLayoutDescButton sets: wrap-content size, zero margins, no
        // background, gray text and no click listener.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(0, 0, 0, 0);
        defaultDescTextView.setLayoutParams(layoutParams);
        defaultDescTextView.setBackground(null);
        defaultDescTextView.setTextColor(JieColor.gray);

        //取消觸控
        removeClickListener(defaultDescTextView);
    }

    //設定cell的Layout路徑ID
    protected int getItemViewSource() {
        return R.layout.jie_ui_layout_list_item;
    }

    //設定rv路徑ID
    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_layout_recycler;
    }

    //捲動時設定上方列陰影高度
    private void setUpElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The app-bar shadow starts at 0 and is then driven by scrolling. Below Lollipop this
            // whole setup is skipped, because elevation is not available there.
            final AppBarLayout appBarLayout = activity.findViewById(R.id.appBarLayout);
            appBarLayout.setElevation(0);

            // Read once at setup and kept as the fixed baseline for the scroll check below.
            final int initialTopPosition = recyclerView.getTop();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    float elevation = 0;
                    // The app bar shadow is 25 when the first visible row has moved above the
                    // baseline, and 0 otherwise, as with no rows at all.
                    if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0).getTop() < initialTopPosition) {
                        elevation = 25;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appBarLayout.setElevation(elevation);
                    }
                }
            });
        }
    }

    //設定拖曳cell
    private void setUpTouchHelper() {
        // Up and down are the drag directions. START and END are declared for swipe, but
        // isItemViewSwipeEnabled returns false, so swiping never starts on its own.
        ItemTouchHelper.SimpleCallback touchCallback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,ItemTouchHelper.START | ItemTouchHelper.END) {

            @Override   //拖曳時交換cell位置
            public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Rows of different types never trade places, so an item cannot be dropped onto an
                // ad row.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }

                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();

                // dataList is reordered before notifyItemMoved, so the adapter's next read of each
                // position matches the moved rows.
                JieArrayListTools.swap(dataList, fromPosition, toPosition);
                recyclerViewAdapter.notifyItemMoved(fromPosition, toPosition);

                // The casts hold because this line is reached only when both rows share a type,
                // and only item rows can be dragged.
                swapItemViewHolder((JieUIListItemViewHolder) viewHolder, (JieUIListItemViewHolder) target, fromPosition, toPosition);

                return true;
            }

            // Ad rows get flags 0, so they can never be picked up.
            @Override   //設定觸控方向
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                //只有項目cell可拖曳
                return viewHolder.getItemViewType() == VIEW_TYPE_ITEM ? makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder)) : 0;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return isLongPressDragEnabled;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override   //拖曳完成時呼叫
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // The whole list is rebound after a drag, which also refreshes the positions that
                // click listeners captured at bind time. The swapItemFinish hook runs after that.
                recyclerViewAdapter.notifyDataSetChanged();
                swapItemFinish();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

            @Override   //設定滑動方向
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /* 清單項目操作 */
    //清單項目總數
    public int getItemListSize() {
        return dataList.size();
    }
    //取得指定cell的資料
    protected Object getItem(int index) {
        // An out-of-range index is logged and returns null instead of throwing.
        Object object = null;
        try {
            object = dataList.get(index);
        } catch(Exception error) {
            JiePrint.print(error);
        }
        return object;
    }
    //添加cell
    protected void addItem(Object object) {
        // null is ignored. A non-null object is appended, and only its new last position is
        // announced.
        if (object != null) {
            dataList.add(object);
            recyclerViewAdapter.notifyItemInserted(dataList.size() - 1);
        }
    }
    protected void addAllItems(ArrayList<?> itemList) {
        if (itemList != null) {
            // Each element goes through addItem, so nulls are skipped and each insert is notified
            // separately.
            for (Object object : itemList) {
                addItem(object);
            }
        }
    }
    //插入cell
    protected void insertItem(int index, Object object) {
        if (object != null) {
            // Valid indexes run from 0 to size. Outside that range, ArrayList.add throws before
            // any notification, so the error is logged and the list is unchanged.
            try {
                dataList.add(index, object);
                recyclerViewAdapter.notifyItemInserted(index);
            } catch(Exception error) {
                JiePrint.print(error);
            }
        }
    }
    //更新cell
    protected void updateItem(int index, Object object) {
        if (object != null) {
            try {
                // Only an existing index can be replaced; index == size throws and is logged, not
                // appended.
                dataList.set(index, object);
                recyclerViewAdapter.notifyItemChanged(index);
            } catch(Exception error) {
                JiePrint.print(error);
            }
        }
    }
    protected void updateAllItems(ArrayList<?> itemList) {
        if (itemList != null) {
            try {
                //比較儲存與新清單，直接更新
                if (itemList.size() == dataList.size()) {
                    for (int x = 0; x < itemList.size(); x++) {
                        updateItem(x, itemList.get(x));
                    }
                } else {
                    //刪除至清單為空
                    removeAllItems();
                    //新增至清單滿格
                    addAllItems(itemList);
                }
            } catch(Exception error) {
                JiePrint.print(error);
            }
        }
    }
    //移除cell
    protected void removeItem(int index) {
        try {
            // remove(int) is the index overload, so this removes by position, not by object.
            dataList.remove(index);
            recyclerViewAdapter.notifyItemRemoved(index);
        } catch(Exception error) {
            JiePrint.print(error);
        }
    }
    protected void removeLastItem() {
        if (getItemListSize() > 0) {
            removeItem(getItemListSize() - 1);
        }
    }
    protected void removeAllItems() {
        // Removes from the front one entry at a time, each with its own removal notification.
        while (getItemListSize() > 0) {
            removeItem(0);
        }
    }
    //重新整理所有cell資料
    protected void refreshAllItems() {
        // Passes dataList itself, so the sizes always match and each entry is set back onto itself
        // and rebound.
        updateAllItems(dataList);
    }
    protected void addAdItem() {
        // Nothing happens unless ads are enabled. In banner-only mode no row is added and the
        // activity shows a body banner instead; otherwise a JieAdItem row is appended and the
        // whole list is rebound.
        if (EvsaFenTools.checkEnableAd()) {
            if (JieAdTools.onlyShowBodyBannerAd) {
                activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_ONLY);
            } else {
                addItem(new JieAdItem());
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }
    protected void insertAdItem(int index) {
        if (EvsaFenTools.checkEnableAd()) {
            if (JieAdTools.onlyShowBodyBannerAd) {
                activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_ONLY);
            } else {
                // An index past the end is clamped to the size, so the ad is appended; for
                // example, 7 on a 5-item list inserts at 5. Negative indexes are not clamped and
                // fail inside insertItem, where the error is logged.
                if (index > getItemListSize()) {
                    JiePrint.print("Index(" + index + ")插入廣告超出範圍！改設為最大值Index(" + getItemListSize() + ")");
                    index = getItemListSize();
                }
                insertItem(index, new JieAdItem());
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }
    protected void insertRepeatAdItem() {
        insertRepeatAdItem(0);
    }
    protected void insertRepeatAdItem(int startIndex) {
        if (EvsaFenTools.checkEnableAd()) {
            if (JieAdTools.onlyShowBodyBannerAd) {
                activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_ONLY);
            } else {
                try {
                    int endIndex = getItemListSize();
                    // The ad interval is the activity's visible-item count plus 2. An ad goes at
                    // every index divisible by the interval, from startIndex up to the growing
                    // end. For example, with an interval of 5, startIndex 0 and 8 items, ads land
                    // at 0 and 5 and the list becomes ad, 4 items, ad, 4 items.
                    int adInterval = activity.getVisibleItemCount(80) + 2;
                    int index = startIndex;
                    while (index < endIndex) {
                        if (index % adInterval == 0) {
                            insertAdItem(index);
                            // Each insert shifts later items by one, so the end is moved too;
                            // otherwise the last original items would never be checked.
                            endIndex += 1;
                        }
                        index += 1;
                    }
                } catch (Exception error) {
                    JiePrint.print(error);
                }
            }
        }
    }

    //設定預設的Native廣告cell
    protected void setDefaultAdViewHolder(JieUIDefaultAdViewHolder holder, int position) {
        // A holder whose ad layout is not yet visible loads a native ad, and onSuccess reads the
        // row position back from passObject slot 0 before binding. A holder that already shows an
        // ad is rebound at its new position without reloading.
        if (holder.adLayout.getVisibility() != View.VISIBLE) {
            holder.loadAd(position, getNativeAdViewResource(), new JieResponse() {
                @Override
                public void onSuccess(Object object, JiePassObject passObject) {
                    int position = (int) passObject.getObject(0);
                    JieUINativeAdViewHolder adViewHolder = (JieUINativeAdViewHolder) object;
                    setNativeAdViewHolder(adViewHolder, position);
                    setAdViewHolder(adViewHolder, position);
                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    JiePrint.print(error);
                }
            });
        } else if (holder.nativeAdViewHolder != null) {
            // The stored position is updated on reuse so it matches the row now shown.
            holder.position = position;
            setNativeAdViewHolder(holder.nativeAdViewHolder, position);
            setAdViewHolder(holder.nativeAdViewHolder, position);
        }
    }
    protected int getNativeAdViewResource() {
        return R.layout.jie_ui_layout_native_ad;
    }
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) { }

    /* 設定互動 */
    //是否允許長按觸發拖曳
    protected void enableLongPressDrag(boolean enable) {
        isLongPressDragEnabled = enable;
    }
    //移動cell完成
    protected void swapItemFinish() { }
    //移動cell時觸發
    protected void swapItemViewHolder(JieUIListItemViewHolder viewHolder, JieUIListItemViewHolder target, int fromPosition, int toPosition) { }

    //移動清單置特定cell
    public void scrollTo(int position, boolean animation) {
        if (animation) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
    public void scrollToCenter(int position, boolean animation) {
        // Offsets the target by half the visible-item count, then clamps it to the last index. For
        // example, position 10 with 6 visible and 12 items gives 13, which is clamped to 11. On an
        // empty list the index becomes -1.
        int index = position + (activity.getVisibleItemCount(80) / 2);
        if (index > getItemListSize()) {
            index = getItemListSize() - 1;
        }
        if (index > getItemListSize() - 1) {
            index = getItemListSize() - 1;
        }
        scrollTo(index, animation);
    }
    public void scrollToBottomCallback(@NonNull final JieCallback callback) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once no further downward scroll is possible. The
                // check runs on every scroll-state change, so the callback can fire more than
                // once, and each call to this method adds another listener.
                if (!recyclerView.canScrollVertically(1)) {
                    //已經到了底部
                    callback.onComplete();
                }
            }
        });
    }
}
