/*
 * Entry screen. initView initialises the ad SDK, then runs the base setup, enables the navigation
 * button and preloads an interstitial and a separate exit ad. Below Lollipop it asks Google Play
 * services to install an updated security provider. Each openActivity call shows the interstitial
 * after launching the target. Back with the navigation drawer open uses the base handling;
 * otherwise a three-item dialog offers a bug report, rating on Google Play, or quitting, and
 * quitting shows the exit ad.
 */
package com.evsafen.ui.activity;

import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;

public class JieUIMainActivity extends JieUIActivity {
    private JieAdTools exitAdTools = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        // The ad SDK is initialised before super.initView and before the ad loads that follow.
        new JieAdTools().initAd(this);

        super.initView(jiePassObject);

        enableNavigationButton();

        loadInterstitialAd();

        loadExitAd();

        fixSSL();

        // Equality, not a range: the loading tip appears only on API 19 exactly.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            JieTips.show(JieResource.getString(R.string.loading));
        }
    }

    private void fixSSL(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            JiePrint.print("載入SSL修正(API"+ Build.VERSION.SDK_INT+" < API20)");
            try {
                // installIfNeeded updates the security provider through Google Play services. Both
                // exceptions are swallowed, so if it fails the app goes on with the platform's own
                // provider.
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
    }

    @Override
    public void openActivity(Class<?> source, Object... objects) {
        super.openActivity(source, objects);
        showInterstitialAd();
    }

    protected void loadExitAd(){
        exitAdTools = new JieAdTools();
        exitAdTools.loadExitAd();
    }

    @Override
    public void onBackPressed(){
        // With the drawer open, the base back handling runs instead of the quit dialog.
        if(isNavigetionOpen()){
            super.onBackPressed();
        }else {
            String title = JieResource.getString(R.string.quit) + " " + EvsaFenTools.getAppName() + "?";

            JieAlert.showItems(title, new String[]{JieResource.getString(R.string.quit_bug_report), JieResource.getString(R.string.quit_rate_us), JieResource.getString(R.string.quit)}, new JieCallback() {
                @Override
                public void onComplete(Object o, JiePassObject jiePassObject) {
                    // getInt converts the chosen position. Items 0 and 1 map to the report and
                    // rating cases, and any other index, including the quit item at 2, shows the
                    // exit ad.
                    int index = getInt(o);
                    switch (index) {
                        case 0:
                            EvsaFenTools.openReport();
                            break;
                        case 1:
                            EvsaFenTools.openGooglePlay(EvsaFenTools.getPackageName());
                            break;
                        default:
                            // exitAdTools is assigned by loadExitAd during initView, so it is set
                            // before this dialog can appear.
                            exitAdTools.showExitAd(JieUIMainActivity.this);
                            break;
                    }
                }
            });
        }
    }
}
