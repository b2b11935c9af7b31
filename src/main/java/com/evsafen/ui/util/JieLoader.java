package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Background work helper: load() runs on a worker thread, then complete() runs on the main
 * thread. The work starts by itself, but only from a post to the main Looper, so a subclass's
 * field initialisers have run before load() is called.
 */
public abstract class JieLoader {

    public JieLoader() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        load();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                complete();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    // 背景執行
    public abstract void load();

    // 完成後於主執行緒執行
    public abstract void complete();
}
