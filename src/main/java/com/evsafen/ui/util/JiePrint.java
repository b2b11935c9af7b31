/*
 * Logs a value, null, or an exception's message at debug level, tagged with the calling file and
 * method.
 */
package com.evsafen.ui.util;

import android.util.Log;

public class JiePrint {

    public static void print(Object v) {

        // Trace element 1 is the caller of print. "Home.java" loses "java" and becomes "Home.", so
        // a call from onCreate is tagged "[Home.onCreate] ".
        String fileName = new Exception().getStackTrace()[1].getFileName().replace("java", "");
        String methodName = new Exception().getStackTrace()[1].getMethodName();
        fileName = "[" + fileName + methodName + "] ";
        if (v != null) {
            if (v instanceof Exception) {
                Exception e = (Exception) v;
                Log.d("JiePrint", fileName + "Error: " + e.getLocalizedMessage());
            } else {
                Log.d("JiePrint", fileName + v.toString());
            }
        } else {
            Log.d("JiePrint", fileName + "null");
        }
    }

}
