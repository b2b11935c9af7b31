package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieCallback;

/**
 * Calls a callback once, on the main thread, after a delay.
 */
public class JieDelayCall {

    /**
     * @param seconds 延遲秒數
     * @param callback 延遲後呼叫 onComplete()
     */
    public static void delay(double seconds, final JieCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        }, (long) (seconds * 1000));
    }
}
