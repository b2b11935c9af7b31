/*
 * Base activity for a screen built around a collapsing toolbar, a left navigation drawer, a header
 * pager and a body pager of content, a loading overlay, an optional floating action button,
 * toolbar menu items, and banner and interstitial ad slots. createView inflates the layout and
 * sets up the toolbar. The toolbar setup then calls initView, which finds and wires every other
 * view. Where the transparent status bar applies, initView waits until the toolbar height changes
 * from its first value. Subclasses fill the pagers, add menu items and override the empty hooks.
 * The menu helpers need the menu stored by onCreateOptionsMenu, and the other helpers need the
 * views found by initView.
 */
package com.evsafen.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evsafen.ui.R;
import com.evsafen.ui.adapter.JieUIContentAdapter;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTransparentStatusbar;
import com.evsafen.ui.view.JieUIDefaultAdViewHolder;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIViewPager;
import com.evsafen.ui.vo.JieLocation;

/**
 * Registers itself as the drawer's item listener in setUpNavigation, so drawer picks arrive in
 * onNavigationItemSelected.
 */
public class JieUIActivity extends JieActivity implements NavigationView.OnNavigationItemSelectedListener
{
  public CoordinatorLayout coordinatorLayout = null;

  public AppBarLayout appBarLayout = null;

  // AppBarLayout的狀態
  public static int APPBAR_STATUS_EXPANDED = 0;
  public static int APPBAR_STATUS_COLLAPSED = 1;
  public static int APPBAR_STATUS_IDLE = 2;
  /**
   * Holds one of the three status constants above. It starts as expanded and is rewritten on every
   * offset change by the listener in setUpToobar.
   */
  public int appBarStatus = APPBAR_STATUS_EXPANDED;

  protected Toolbar toolbar = null;

  protected DrawerLayout drawer = null;

  // Fragment加載器
  public ViewPager headerContentViewPager = null;

  protected JieUIContentAdapter headerContentAdapter = null;

  // MainBody的列表
  public JieUIViewPager bodyContentViewPager = null;

  protected JieUIContentAdapter bodyContentAdapter = null;

  // 浮動按鈕
  protected FloatingActionButton floatingActionButton = null;

  // 工具列Menu
  protected Menu menu = null;

  /**
   * Group id given to every item added by addToolbarMenu. onOptionsItemSelected passes only items
   * in this group to the clickToolbarMenu hooks.
   */
  private static int TOOL_BAR_MENU_GROUP = 7432;

  /**
   * Stays null until setUpLoadingLayout runs inside initView, which is why showLoading and
   * closeLoading check for null.
   */
  private RelativeLayout loadingLayout = null;

  public LinearLayout headerLayout = null;

  public LinearLayout footerLayout = null;

  protected RelativeLayout headerBannerAdLayout = null;

  public RelativeLayout bodyBannerAdLayout = null;

  /**
   * Null until loadInterstitialAd runs with ads enabled. isInterstitialAdLoaded and
   * showInterstitialAd treat null as "nothing loaded".
   */
  private JieAdTools interstitialAdLoader = null;

  @Override
  protected void createView(JiePassObject passObject)
  {
    super.createView(passObject);

    // The layout must be inflated before any findViewById call, and setUpToobar ends by starting
    // initView.
    setContentView(R.layout.jie_ui_layout);

    // 設置初始化結構
    coordinatorLayout = findViewById(R.id.coordinatorLayout);

    setUpToobar(passObject);
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation)
  {
    // An IllegalStateException from the platform is caught and logged, so the activity keeps
    // running with its previous orientation.
    try
    {
      super.setRequestedOrientation(requestedOrientation);
    }
    catch (IllegalStateException e)
    {
      JiePrint.print("發生旋轉螢幕錯誤 ");
    }
  }

  /**
   * setUpHeaderContentViewPager sizes the header pager from the toolbar height. That is why this
   * method runs only after setUpToobar has settled the toolbar.
   */
  protected void initView(JiePassObject passObject)
  {
    setUpNavigation();

    setUpHeaderContentViewPager();

    setUpBodyContentViewPager();

    setUpLoadingLayout();

    setUpFooterLayout();

    setUpHeaderBannerAd();
    setUpBodyBannerAd();
  }

  // 取得/變更 Toolbar
  private void setUpToobar(JiePassObject passObject)
  {
    appBarLayout = findViewById(R.id.appBarLayout);
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
    {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
      {
        // Offset 0 means fully expanded, and an offset as large as the scroll range means
        // collapsed. For example, with a range of 300, an offset of -150 gives idle and -300 gives
        // collapsed.
        if (verticalOffset == 0)
        {
          appBarStatus = APPBAR_STATUS_EXPANDED;
        }
        else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
        {
          appBarStatus = APPBAR_STATUS_COLLAPSED;
        }
        else
        {
          appBarStatus = APPBAR_STATUS_IDLE;
        }
      }
    });

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // setSupportActionBar has just installed the toolbar, so this action bar belongs to it.
    ActionBar actionBar = getSupportActionBar();

    actionBar.setDisplayHomeAsUpEnabled(true);

    if (!JieTransparentStatusbar.isLessKitkat())
    {
      // The height is taken before the status bar processing, so the listener below can tell when
      // the toolbar has been resized.
      final int initToolbarheight = getToolbarHeight();

      JieTransparentStatusbar.from(this)
        .setTransparentStatusbar(true)
        .setLightStatusBar(false)
        .setActionbarView(toolbar)
        .process();

      // Waits for the first layout whose toolbar height differs from the recorded one. The
      // listener removes itself before calling initView, so later layout passes cannot run
      // initView again.
      toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
      {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
          if (initToolbarheight != getToolbarHeight())
          {
            toolbar.removeOnLayoutChangeListener(this);

            initView(passObject);
          }
        }
      });
    }
    else
    {
      initView(passObject);
    }
  }

  /**
   * Reads the height from the layout params, not the measured height. The listener in setUpToobar
   * compares this value to decide when to run initView.
   */
  public int getToolbarHeight()
  {
    return toolbar.getLayoutParams().height;
  }

  // 取得Toolbar下方間隔大小
  protected int getToolbarBottomMargin()
  {
    // The cast requires the toolbar to sit directly in a CollapsingToolbarLayout. Otherwise it
    // throws ClassCastException.
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
    return layoutParams.bottomMargin;
  }

  // 更新Toolbar下方間隔大小
  protected void updateToobarMarginBottom(int marginBottom)
  {
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
    // Zeroes the left, top and right margins. Setting the params again makes the toolbar lay out
    // anew.
    layoutParams.setMargins(0, 0, 0, marginBottom);
    toolbar.setLayoutParams(layoutParams);
  }

  // 設置左側選單
  private void setUpNavigation()
  {
    drawer = findViewById(R.id.drawer_layout);
    // The drawer contents are wired in a posted task, on a later pass of the UI loop, rather than
    // inline.
    drawer.post(new Runnable()
    {
      @Override
      public void run()
      {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(JieUIActivity.this);

        TextView versionTextView = navigationView.findViewById(R.id.versionTextView);
        versionTextView.setText(EvsaFenTools.getAppName() + " v" + EvsaFenTools.getAppVersionName());

        // Assumes the navigation view has at least one header view, since index 0 is read.
        Button logoButton = navigationView.getHeaderView(0).findViewById(R.id.logoButton);
        logoButton.setOnClickListener(new Button.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            EvsaFenTools.openReport();
            closeNavigation();
          }
        });

        // Android 5.0 修復問題
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
          // Below Lollipop, a negative top margin equal to the status bar height pulls the
          // navigation view up under the status bar.
          DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
          layoutParams.setMargins(0, -1 * EvsaFenTools.getStatusbarHeight(), 0, 0);
          navigationView.setLayoutParams(layoutParams);
        }
      }
    });
  }

  // 允許觸發左側的選單
  protected void enableNavigationButton()
  {
    // Not called by initView. A subclass calls it to put the drawer toggle icon on the toolbar,
    // and syncState makes the icon match the drawer's current open or closed state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
      this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    // Each known id maps to one action. An unknown id does nothing, yet the drawer still closes
    // and true is returned, marking the pick as handled.
    int id = item.getItemId();

    if (id == R.id.nav_report)
    {
      EvsaFenTools.openReport();
    }
    else if (id == R.id.nav_star)
    {
      EvsaFenTools.openGooglePlay(EvsaFenTools.getPackageName());
    }
    else if (id == R.id.nav_like)
    {
      EvsaFenTools.openFanPage();
    }
    else if (id == R.id.nav_share)
    {
      String url = JieResource.getString(R.string.reportURL);
      // Builds the share text from the share resource, the app name in quotes and the to_friends
      // resource. The link comes from the reportURL resource.
      String text = JieResource.getString(R.string.share) + " \"" + EvsaFenTools.getAppName() + "\" " + JieResource.getString(R.string.to_friends);
      EvsaFenTools.shareText(url, text);
    }
    else if (id == R.id.nav_app)
    {
      EvsaFenTools.openMoreApp();
    }
    else if (id == R.id.nav_reference)
    {
      openActivity(JieUIReferenceActivity.class);
    }

    closeNavigation();
    return true;
  }

  public void openNavigation()
  {
    drawer.openDrawer(GravityCompat.START);
  }

  public void closeNavigation()
  {
    drawer.closeDrawer(GravityCompat.START);
  }

  public boolean isNavigetionOpen()
  {
    // Any exception, including a null drawer before setUpNavigation has run, yields false, so the
    // back press falls through to the default behaviour.
    try
    {
      return drawer.isDrawerOpen(GravityCompat.START);
    }
    catch (Exception e)
    {
      JiePrint.print(e);

      return false;
    }
  }

  @Override
  public void onBackPressed()
  {
    // While the drawer is open, a back press only closes it. Otherwise the normal back handling
    // runs.
    if (isNavigetionOpen())
    {
      closeNavigation();
    }
    else
    {
      super.onBackPressed();
    }
  }

  private void setUpHeaderContentViewPager()
  {
    headerContentViewPager = findViewById(R.id.headerContentViewPager);

    headerContentAdapter = new JieUIContentAdapter(getSupportFragmentManager());

    headerContentViewPager.setAdapter(headerContentAdapter);

    // The header pager starts exactly as tall as the toolbar. enableHeaderLayout and
    // setHeaderContentHeight grow it from there.
    updateHeaderContentHeight(getToolbarHeight());
  }

  // 取得HeaderContentViewPager的高
  protected int getHeaderContentHeight()
  {
    return headerContentViewPager.getLayoutParams().height;
  }

  // 加大HeaderContentViewPager的高
  protected void setHeaderContentHeight(int height)
  {
    // Adds to the current height rather than replacing it. If dpToPx turns 20 dp into 40 px, a
    // height of 168 px becomes 208 px.
    updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(height));
  }

  // 變更HeaderContentViewPager的高
  protected void updateHeaderContentHeight(int height)
  {
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) headerContentViewPager.getLayoutParams();
    layoutParams.height = height;
    headerContentViewPager.setLayoutParams(layoutParams);
  }

  // 增加內容
  protected void addHeaderContent(JieUIContent... items)
  {
    // Items are appended in order, and the adapter is notified once after the loop. An empty
    // argument list still triggers a notify.
    for (JieUIContent item : items)
    {
      headerContentAdapter.addContent(item);
    }

    headerContentAdapter.notifyDataSetChanged();
  }

  // 加載內容完成
  protected void addHeaderContentCompleteCallback(final JieCallback callback)
  {
    // The callback runs only after pending UI work on the pager, followed by a further 0.25 second
    // delay.
    headerContentViewPager.post(new Runnable()
    {
      @Override
      public void run()
      {
        // 延遲0.25秒後回呼
        JieDelayCall.delay(0.25, new JieCallback()
        {
          @Override
          public void onComplete(Object result, JiePassObject passObject)
          {
            callback.onComplete();
          }
        });
      }
    });
  }

  protected void updateHeaderContentMarginBottom(int marginBottom)
  {
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) headerContentViewPager.getLayoutParams();
    layoutParams.setMargins(0, 0, 0, marginBottom);
    headerContentViewPager.setLayoutParams(layoutParams);
  }

  protected int getHeaderContentBottomMargin()
  {
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) headerContentViewPager.getLayoutParams();
    return layoutParams.bottomMargin;
  }

  private void setUpBodyContentViewPager()
  {
    bodyContentViewPager = findViewById(R.id.bodyContentViewPager);

    bodyContentAdapter = new JieUIContentAdapter(getSupportFragmentManager());

    bodyContentViewPager.setAdapter(bodyContentAdapter);
  }

  // 增加內容
  protected void addBodyContent(JieUIContent... items)
  {
    for (JieUIContent item : items)
    {
      bodyContentAdapter.addContent(item);
    }

    bodyContentAdapter.notifyDataSetChanged();
  }

  protected void addBodyContentCompleteCallback(final JieCallback callback)
  {
    bodyContentViewPager.post(new Runnable()
    {
      @Override
      public void run()
      {
        // 延遲0.25秒後回呼
        JieDelayCall.delay(0.25, new JieCallback()
        {
          @Override
          public void onComplete(Object result, JiePassObject passObject)
          {
            callback.onComplete();
          }
        });
      }
    });
  }

  public int getBodyContentHeight()
  {
    // The space left under the toolbar and its bottom margin. For example, 1920 - (168 + 160) =
    // 1592 px.
    return EvsaFenTools.getScreenHeight() - (getToolbarHeight() + getToolbarBottomMargin());
  }

  public int getVisibleItemCount(int itemHeight)
  {
    // itemHeight is given in dp and converted before dividing, and the result rounds up so a
    // partly visible item counts. For example, 1592 / 144 px ≈ 11.06 gives 12.
    return (int) Math.ceil(getBodyContentHeight() / (double) EvsaFenTools.dpToPx(itemHeight));
  }

  protected void enableFloatingActionButton(final boolean isAlignBottom, final JieCallback callback)
  {
    floatingActionButton = findViewById(R.id.fab);
    // The button is shown and anchored in a posted task. It sits at the bottom-right of the body
    // pager when isAlignBottom is true, otherwise at the bottom-right of the app bar.
    floatingActionButton.post(new Runnable()
    {
      @Override
      public void run()
      {
        floatingActionButton.setVisibility(View.VISIBLE);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) floatingActionButton.getLayoutParams();
        if (isAlignBottom)
        {
          lp.setAnchorId(R.id.bodyContentViewPager);
        }
        else
        {
          lp.setAnchorId(R.id.appBarLayout);
        }

        lp.anchorGravity = Gravity.BOTTOM | Gravity.RIGHT;
        floatingActionButton.setLayoutParams(lp);
      }
    });

    // The click listener is set at once, not posted. It hands the clicked view to the callback.
    floatingActionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        callback.onComplete(v);
      }
    });
  }

  protected void updateFloatingActionButtonColor(int color)
  {
    // floatingActionButton stays null until enableFloatingActionButton runs. Until then the call
    // only logs.
    if (floatingActionButton != null)
    {
      floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }
    else
    {
      JiePrint.print("FloatingActionButton 尚未初始化！");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Every toolbar menu helper below reads this field, so it must not be used before the platform
    // calls this method.
    this.menu = menu;

    addToolbarMenu();

    return true;
  }

  /**
   * By default only the hotel item is added. Subclasses override this to choose their own items.
   */
  protected void addToolbarMenu()
  {
    addToolbarHotelMenu();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    int id = item.getItemId();

    // The up arrow behaves like back, so with the drawer open it closes the drawer instead of
    // leaving.
    if (id == android.R.id.home)
    {
      onBackPressed();

      return true;
    }

    if (item.getGroupId() == TOOL_BAR_MENU_GROUP)
    {
      // Built-in items are told apart by title text. The more-features title opens the drawer, and
      // the hotel title opens the hotel screen with no location.
      if (item.getTitle().equals(JieResource.getString(R.string.more_features)))
      {
        openNavigation();
      }
      else if (item.getTitle().equals("預訂飯店住宿"))
      {
        openHotelSiteActivity(null);
      }

      // Both hooks run for every item in the group, built-in items included: first with the id
      // alone, then with the id and its title.
      clickToolbarMenu(id);

      clickToolbarMenu(id, getMenuTitle(id));
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Expands the toolbar, hides the loading overlay and resets the ad show time, then tries to show
   * any interstitial already loaded.
   */
  public void loadMenuInterstitialAdResult()
  {
    // 展開Toolbar
    appBarLayout.setExpanded(true, true);

    // 隱藏載入動畫
    closeLoading();

    EvsaFenTools.resetAdShowTime();

    showInterstitialAd();
  }

  protected void addToolbarMenu(String title, int icon)
  {
    // Only the first three menu items may appear as toolbar icons. From the fourth item on, they
    // go to the overflow menu.
    if (menu.size() < 3)
    {
      // The item id is the menu size at the moment of adding, so it equals the item's index
      // until an item is removed. clickToolbarMenu, getMenuTitle and removeToolbarMenu take the
      // id; updateToolbarMenu and updateToolbarMenuColor take the position.
      menu.add(TOOL_BAR_MENU_GROUP, menu.size(), Menu.NONE, title).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    else
    {
      menu.add(TOOL_BAR_MENU_GROUP, menu.size(), Menu.NONE, title).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    // The new item is the last one, so menu.size() - 1 is its position, and its icon is tinted
    // white.
    updateToolbarMenuColor(menu.size() - 1, JieColor.white);
  }

  protected void addToolbarMenuComplete(JieCallback callback)
  {
    // Posting to the app bar runs the callback after the menu changes queued so far have been
    // processed.
    appBarLayout.post(new Runnable()
    {
      @Override
      public void run()
      {
        callback.onComplete();
      }
    });
  }

  protected void updateToolbarMenu(final int position, final String title, final int icon)
  {
    toolbar.post(new Runnable()
    {
      @Override
      public void run()
      {
        // position is an index into the menu, not an item id. The icon is tinted again because a
        // new drawable replaced the old one.
        menu.getItem(position).setTitle(title).setIcon(icon);
        updateToolbarMenuColor(position, JieColor.white);
      }
    });
  }

  public void updateToolbarMenuColor(final int position, final int value)
  {
    toolbar.post(new Runnable()
    {
      @Override
      public void run()
      {
        Drawable icon = menu.getItem(position).getIcon();
        // mutate gives this icon its own state, so the color filter does not spread to other users
        // of the same drawable resource. SRC_ATOP paints the color over the icon's opaque pixels
        // only.
        icon.mutate();
        icon.setColorFilter(value, PorterDuff.Mode.SRC_ATOP);
      }
    });
  }

  protected void removeToolbarMenu(int position)
  {
    // Takes an item id. After a removal, ids of later items no longer match their positions, so
    // updateToolbarMenu may address a different item.
    menu.removeItem(position);
  }

  protected void clearToolbarMenu()
  {
    menu.clear();
  }

  protected String getMenuTitle(int id)
  {
    return menu.findItem(id).getTitle().toString();
  }

  protected void addToolbarMoreMenu()
  {
    addToolbarMenu(JieResource.getString(R.string.more_features), R.drawable.ic_more_vert);
  }

  protected void addToolbarHotelMenu()
  {
    addToolbarMenu("預訂飯店住宿", R.drawable.ic_hotel);
  }

  // 選取飯店
  public void openHotelSiteActivity(JieLocation location)
  {
    openActivity(JieUIHotelSiteActivity.class, location);
  }

  /**
   * Empty hook that subclasses override to react to their toolbar items by id.
   */
  protected void clickToolbarMenu(int id)
  {
  }

  /**
   * Empty hook called right after the id-only hook, with the item's current title.
   */
  protected void clickToolbarMenu(int id, String title)
  {
  }

  private void setUpLoadingLayout()
  {
    loadingLayout = findViewById(R.id.loadingLayout);
  }

  public void showLoading()
  {
    if (loadingLayout != null)
    {
      loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  public void closeLoading()
  {
    if (loadingLayout != null)
    {
      // Hiding is posted while showing is not, so a close called right after a show still ends
      // with the overlay hidden.
      loadingLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          loadingLayout.setVisibility(View.GONE);
        }
      });
    }
  }

  protected void enableHeaderLayout(int height)
  {
    headerLayout = findViewById(R.id.headerLayout);

    // Sets the toolbar bottom margin to the given dp and grows the header pager height by the same
    // amount. With a 100 dp header, both become 100 dp worth of pixels larger than the toolbar
    // alone.
    updateToobarMarginBottom(EvsaFenTools.dpToPx(height));

    updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(height));
  }

  /**
   * Shared hook that receives both the default holder and the loaded native holder. Empty here.
   */
  protected void setBannerAdViewHolder(JieUIListItemViewHolder viewHolder)
  {
    //For overrride
  }

  private void setUpFooterLayout()
  {
    footerLayout = findViewById(R.id.footerLayout);
  }

  private void setUpHeaderBannerAd()
  {
    headerBannerAdLayout = findViewById(R.id.headerBannerAdLayout);
  }

  public void enableHeaderBannerAd()
  {
    if (EvsaFenTools.checkEnableAd())
    {
      // The ad takes 80 dp: the toolbar's bottom margin grows by 80 dp and the header pager's
      // bottom margin is set to 80 dp. disableHeaderBannerAd subtracts the same 80 dp from both.
      // While the ad already shows, the margins are left as they are.
      if (headerBannerAdLayout.getVisibility() != View.VISIBLE)
      {
        updateToobarMarginBottom(getToolbarBottomMargin() + EvsaFenTools.dpToPx(80));

        updateHeaderContentMarginBottom(EvsaFenTools.dpToPx(80));
      }

      // The placeholder holder goes into the layout at once, while the native banner loads in the
      // background. A loaded native holder goes to the header hook, and a failure is ignored,
      // leaving the placeholder shown.
      headerBannerAdLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          final JieUIDefaultAdViewHolder defaultAdViewHolder = new JieUIDefaultAdViewHolder(getLayoutInflater(R.layout.jie_ui_layout_list_item));
          setDefaultBannerAdViewHolder(defaultAdViewHolder);
          defaultAdViewHolder.loadAd(JieAdTools.TYPE_BANNER_NATIVE, new JieResponse()
          {
            @Override
            public void onSuccess(Object response, JiePassObject passObject)
            {
              JieUINativeAdViewHolder adViewHolder = (JieUINativeAdViewHolder) response;
              setHeaderBannerAdViewHolder(adViewHolder);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject)
            {
            }
          });

          headerBannerAdLayout.removeAllViews();
          headerBannerAdLayout.addView(defaultAdViewHolder.itemView);
          headerBannerAdLayout.setVisibility(View.VISIBLE);
        }
      });
    }
    else
    {
      disableHeaderBannerAd();
    }
  }

  public void disableHeaderBannerAd()
  {
    // Works only while the ad is visible, so a second call does not subtract the 80 dp again. The
    // app bar is collapsed afterwards.
    if (headerBannerAdLayout.getVisibility() == View.VISIBLE)
    {
      headerBannerAdLayout.setVisibility(View.GONE);
      updateToobarMarginBottom(getToolbarBottomMargin() - EvsaFenTools.dpToPx(80));
      updateHeaderContentMarginBottom(getHeaderContentBottomMargin() - EvsaFenTools.dpToPx(80));

      // 收縮起Toolbar
      appBarLayout.setExpanded(false);
    }
  }

  /**
   * Passes the holder on to setBannerAdViewHolder unless a subclass overrides this hook.
   */
  protected void setHeaderBannerAdViewHolder(JieUINativeAdViewHolder viewHolder)
  {
    // For overrride
    setBannerAdViewHolder(viewHolder);
  }

  protected void setDefaultBannerAdViewHolder(JieUIDefaultAdViewHolder viewHolder)
  {
    // For overrride
    setBannerAdViewHolder(viewHolder);
  }

  private void setUpBodyBannerAd()
  {
    bodyBannerAdLayout = findViewById(R.id.bodyBannerAdLayout);
  }

  public void enableBodyBannerAd()
  {
    // Passes -1 as the ad type to loadAd.
    enableBodyBannerAd(-1);
  }

  public void enableBodyBannerAd(final int adType)
  {
    if (EvsaFenTools.checkEnableAd())
    {
      // The load starts before the layout is filled. The placeholder view is inserted by the
      // posted task below, no matter how the load ends.
      final JieUIDefaultAdViewHolder defaultAdViewHolder = new JieUIDefaultAdViewHolder(getLayoutInflater(R.layout.jie_ui_layout_list_item));
      setDefaultBannerAdViewHolder(defaultAdViewHolder);
      defaultAdViewHolder.loadAd(adType, new JieResponse()
      {
        @Override
        public void onSuccess(Object response, JiePassObject passObject)
        {
          // Only a native holder is passed on, first to the body hook and then to the shared hook.
          // Any other response is ignored.
          if (response instanceof JieUINativeAdViewHolder)
          {
            JieUINativeAdViewHolder adViewHolder = (JieUINativeAdViewHolder) response;

            setBodyBannerAdViewHolder(adViewHolder);

            setBannerAdViewHolder(adViewHolder);
          }
        }

        @Override
        public void onFailure(String message, JiePassObject passObject)
        {
          JiePrint.print(message);
        }
      });

      bodyBannerAdLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          bodyBannerAdLayout.setVisibility(View.VISIBLE);
          bodyBannerAdLayout.removeAllViews();
          bodyBannerAdLayout.addView(defaultAdViewHolder.itemView);
        }
      });
    }
    else
    {
      disableBodyBannerAd();
    }
  }

  public void disableBodyBannerAd()
  {
    // The null check covers calls made before setUpBodyBannerAd has run in initView.
    if (bodyBannerAdLayout != null)
    {
      if (bodyBannerAdLayout.getVisibility() == View.VISIBLE)
      {
        bodyBannerAdLayout.setVisibility(View.GONE);
      }
    }
  }

  protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder viewHolder)
  {
    // For overrride
  }

  public boolean enableHeaderOrBodyBannerAd()
  {
    boolean isShowHeaderBannerAd = false;

    // Header and body ads are chosen with even odds. onlyShowBodyBannerAd overrides the choice,
    // and then no header ad is reported.
    if (JieRandomTools.getHalFProbability() && !JieAdTools.onlyShowBodyBannerAd)
    {
      isShowHeaderBannerAd = true;
    }

    // In the body-only mode the banner-only type is requested. The random path requests the
    // default type through the no-argument overload.
    if (JieAdTools.onlyShowBodyBannerAd)
    {
      enableBodyBannerAd(JieAdTools.TYPE_BANNER_ONLY);
    }
    else if (isShowHeaderBannerAd)
    {
      enableHeaderBannerAd();
    }
    else
    {
      enableBodyBannerAd();
    }

    // True only when the header ad was chosen, so callers can tell which slot was used.
    return isShowHeaderBannerAd;
  }

  public void loadInterstitialAd()
  {
    loadInterstitialAd(null);
  }

  public void loadInterstitialAd(JieResponse response)
  {
    if (EvsaFenTools.checkEnableAd())
    {
      // Each call creates a new loader, and any earlier loader is dropped. With ads disabled, the
      // old loader stays and the response is never called.
      interstitialAdLoader = new JieAdTools();

      interstitialAdLoader.loadInterstitialAd(response);
    }
  }

  public boolean isInterstitialAdLoaded()
  {
    if (interstitialAdLoader != null)
    {
      return interstitialAdLoader.isInterstitialAdLoaded();
    }

    return false;
  }

  public boolean showInterstitialAd()
  {
    return showInterstitialAd(null);
  }

  public boolean showInterstitialAd(JieCallback callback)
  {
    // Returns false when ads are disabled or no loader exists. Otherwise it returns whatever the
    // loader reports.
    boolean isShow = false;

    if (EvsaFenTools.checkEnableAd())
    {
      if (interstitialAdLoader != null)
      {
        isShow = interstitialAdLoader.showInterstitialAd(callback);
      }
    }

    return isShow;
  }
}
