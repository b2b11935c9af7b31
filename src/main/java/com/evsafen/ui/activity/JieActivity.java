/*
 * A base activity that keeps the foreground instance in a static field and passes objects between
 * screens through two static JiePassObject holders instead of Intent extras. openActivity fills
 * the open holder, and the new activity's onCreate reads and clears it before calling createView.
 * returnActivity fills the back holder and finishes, and the earlier activity's onResume then
 * gives that data to returnView while isReturnActivity is set. The class also supplies press
 * feedback for clicks, forwards permission and activity results to EvsaFenTools, and keeps the
 * font scale at its default.
 */
package com.evsafen.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

public class JieActivity extends AppCompatActivity {

    /**
     * Static so other classes, such as the ad view holder, can reach the activity. Each create and
     * resume overwrites it.
     */
    public static JieActivity currentActivity = null;
    public static JiePassObject openActivityPassObject = new JiePassObject();
    public static JiePassObject backActivityPassObject = new JiePassObject();
    public boolean isReturnActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;
        // The shared holder is cleared after its map is handed on, so a later open does not
        // receive stale objects.
        JiePassObject object = new JiePassObject(openActivityPassObject.getObjectMap());
        openActivityPassObject.clear();
        createView(object);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;

        // The flag is set by openActivity/backActivity and onNewIntent. The objects come from
        // returnActivity in the activity that finished, or from backActivity through onNewIntent.
        if (isReturnActivity) { //回復資料狀態
            JiePassObject object = new JiePassObject(backActivityPassObject.getObjectMap());
            backActivityPassObject.clear();
            // Subclasses that override returnView must call super, because only the base method
            // resets the flag. Without it, every later resume runs returnView again.
            returnView(object);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // backActivity reuses an existing instance, which runs no onCreate: the objects it was
        // given are handed to returnView on the resume that follows.
        backActivityPassObject = new JiePassObject(openActivityPassObject.getObjectMap());
        openActivityPassObject.clear();
        isReturnActivity = true;
    }

    /**
     * An empty hook that subclasses override to build their views from the objects they were
     * passed.
     */
    protected void createView(JiePassObject data) { }

    protected void returnView(JiePassObject data) {
        isReturnActivity = false;
    }

    //取得 LayoutInflater
    public View getLayoutInflater(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) JieActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout is inflated without a parent.
        return inflater.inflate(layoutId, null);
    }

    public void openActivity(Class<?> activity, Object ... object) {
        // Set before leaving so that this activity's next onResume calls returnView.
        isReturnActivity = true;
        Intent intent = new Intent(getApplicationContext(), activity);
        openActivityPassObject.setPassObjects(object);
        startActivity(intent);
    }

    public void backActivity(Class<?> activity, Object ... object) {
        isReturnActivity = true;
        Intent intent = new Intent(getApplicationContext(), activity);
        // CLEAR_TOP finishes activities above an existing instance. SINGLE_TOP reuses that
        // instance instead of recreating it, and onNewIntent passes it the objects.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openActivityPassObject.setPassObjects(object);
        startActivity(intent);
    }

    public void backToMainActivity() {
        Class<?> mainActivity = null;
        try {
            // MainActivity is looked up by name under the package reported by EvsaFenTools. A
            // missing class is only logged.
            mainActivity = Class.forName(EvsaFenTools.getPackageName() + ".activity.MainActivity");
        }
        catch (ClassNotFoundException e) {
            JiePrint.print(e);
        }
        backActivity(mainActivity);
    }

    public void returnActivity(Object ... object) {
        // The objects are stored before finish so the resumed activity below can collect them in
        // onResume.
        backActivityPassObject.setPassObjects(object);
        finish();
    }

    public void addClickListener(final View responseView, JieCallback callback) {
        responseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onComplete(responseView);
            }
        });

        responseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view is dimmed to half opacity while pressed and restored on release or
                // cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    responseView.setAlpha(0.5F);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    responseView.setAlpha(1.0F);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    responseView.setAlpha(1.0F);
                }
                // Returning false leaves the touch unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    public void removeClickListener(View responseView) {
        responseView.setOnClickListener(null);
        responseView.setOnTouchListener(null);
    }

    //權限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. An empty array, as from a cancelled request, reports
        // nothing.
        if (grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EvsaFenTools.requestPermissionsResult(requestCode, true);
            }
            else {
                EvsaFenTools.requestPermissionsResult(requestCode, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded whatever its resultCode.
        EvsaFenTools.settingPermissionsResult(requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //限制字體大小
        if (newConfig.fontScale != 1.0F) {
            // getResources is called for its side effect of resetting the configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resource = super.getResources();
        //限制字體大小
        if (resource.getConfiguration().fontScale != 1.0F) {
            // The whole configuration is replaced with defaults, whose fontScale is 1.0. This
            // keeps the system font-size setting from scaling text.
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        }
        return resource;
    }

    public String getString(Object obj) {
        return obj.toString();
    }
    public int getInt(Object obj) {
        // The value is parsed from toString, so "3.0" or any other non-integer text throws
        // NumberFormatException.
        return Integer.parseInt(obj.toString());
    }
    public double getDouble(Object obj) {
        return Double.parseDouble(obj.toString());
    }
}
