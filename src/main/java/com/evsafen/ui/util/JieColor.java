/*
 * Resolves color resources into packed ARGB ints through JieActivity.currentActivity, and parses
 * color strings such as "#FF0000". Every static field below is filled once, when the class is
 * first loaded, by calling getColor(int), so JieActivity.currentActivity must already hold a live
 * activity before any code touches this class. The stored ints are snapshots taken at that moment
 * and do not follow later theme or configuration changes. The fields are public and not final, so
 * any caller can overwrite them for the rest of the process.
 */
package com.evsafen.ui.util;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;

public class JieColor {
    /**
     * Field initializers run in declaration order during class initialization, and each one makes
     * its own resource lookup through the current activity.
     */
    public static int primary = getColor(R.color.colorPrimary);
    public static int primaryDark = getColor(R.color.colorPrimaryDark);
    public static int accent = getColor(R.color.colorAccent);
    public static int adBackground = getColor(R.color.colorAdBackground);
    public static int transparent = getColor(R.color.transparent);
    public static int white = getColor(R.color.white);
    public static int black = getColor(R.color.black);
    public static int amber = getColor(R.color.amber);
    public static int amberDark = getColor(R.color.amberDark);
    public static int amberLight = getColor(R.color.amberLight);
    public static int blueGrey = getColor(R.color.blueGrey);
    public static int blueGreyDark = getColor(R.color.blueGreyDark);
    public static int blueGreyLight = getColor(R.color.blueGreyLight);
    public static int blue = getColor(R.color.blue);
    public static int blueDark = getColor(R.color.blueDark);
    public static int blueLight = getColor(R.color.blueLight);
    public static int brown = getColor(R.color.brown);
    public static int brownDark = getColor(R.color.brownDark);
    public static int brownLight = getColor(R.color.brownLight);
    public static int cyan = getColor(R.color.cyan);
    public static int cyanDark = getColor(R.color.cyanDark);
    public static int cyanLight = getColor(R.color.cyanLight);
    public static int deepOrange = getColor(R.color.deepOrange);
    public static int deepOrangeDark = getColor(R.color.deepOrangeDark);
    public static int deepOrangeLight = getColor(R.color.deepOrangeLight);
    public static int deepPurple = getColor(R.color.deepPurple);
    public static int deepPurpleDark = getColor(R.color.deepPurpleDark);
    public static int deepPleLight = getColor(R.color.deepPleLight);
    public static int green = getColor(R.color.green);
    public static int greenDark = getColor(R.color.greenDark);
    public static int greenLight = getColor(R.color.greenLight);
    public static int gray = getColor(R.color.gray);
    public static int grayDark = getColor(R.color.grayDark);
    public static int grayLight = getColor(R.color.grayLight);
    public static int indigo = getColor(R.color.indigo);
    public static int indigoDark = getColor(R.color.indigoDark);
    public static int indigoLlight = getColor(R.color.indigoLlight);
    public static int lightBlue = getColor(R.color.lightBlue);
    public static int lightBlueDark = getColor(R.color.lightBlueDark);
    public static int lightBlueLight = getColor(R.color.lightBlueLight);
    public static int lightGreen = getColor(R.color.lightGreen);
    public static int lightGreenDark = getColor(R.color.lightGreenDark);
    public static int lightGreenLight = getColor(R.color.lightGreenLight);
    public static int lime = getColor(R.color.lime);
    public static int limeDark = getColor(R.color.limeDark);
    public static int limeLight = getColor(R.color.limeLight);
    public static int orange = getColor(R.color.orange);
    public static int orangeDark = getColor(R.color.orangeDark);
    public static int orangeLight = getColor(R.color.orangeLight);
    public static int pink = getColor(R.color.pink);
    public static int pinkDark = getColor(R.color.pinkDark);
    public static int pinkLight = getColor(R.color.pinkLight);
    public static int purple = getColor(R.color.purple);
    public static int purpleDark = getColor(R.color.purpleDark);
    public static int purpleLight = getColor(R.color.purpleLight);
    public static int red = getColor(R.color.red);
    public static int redDark = getColor(R.color.redDark);
    public static int redLight = getColor(R.color.redLight);
    public static int teal = getColor(R.color.teal);
    public static int tealDark = getColor(R.color.tealDark);
    public static int tealLight = getColor(R.color.tealLight);
    public static int yellow = getColor(R.color.yellow);
    public static int yellowDark = getColor(R.color.yellowDark);
    public static int yellowLight = getColor(R.color.yellowLight);

    /**
     * 用id取得色碼
     */
    public static int getColor(int id) {
        // ContextCompat chooses the right Resources.getColor variant for the running API level;
        // the lookup always goes through whichever activity JieActivity.currentActivity points to
        // at the time of the call.
        return ContextCompat.getColor(JieActivity.currentActivity, id);
    }

    /**
     * 將色碼字串轉換成 {@link Color}
     *
     * @param colorString 例如 #FF0000
     */
    public static int getColor(String colorString) {
        // The default of 0 is fully transparent black. It is returned for null, empty or
        // unparseable input, so callers cannot tell these cases apart from a real "#00000000".
        int color = 0;
        if (colorString != null && !colorString.equals("")) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names. For example,
                // "#FF0000" gives 0xFFFF0000, with alpha forced to FF. Unknown formats throw
                // IllegalArgumentException.
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                // The exception is only logged, and color stays 0.
                JiePrint.print(e);
            }
        }
        return color;
    }

}
