/*
 * Animates a number in a TextView, counting up from 0 or down from a start value. A background
 * thread waits one delay per step and writes each value through post on the UI thread. The counter
 * field and isCounting are shared by every call on one instance, and isCounting is true while a
 * worker loop runs. An optional callback fires after the last step, on the worker thread.
 */
package com.evsafen.ui.util;

import android.widget.TextView;

import com.evsafen.ui.handler.JieCallback;

public class JieTextCounter {

    private int counter = 0;
    public boolean isCounting = false;

    public void count(TextView textView, int finalCounter, String st, String ed) {
        // Picks the delay in ms per step, shorter for larger targets. A target of 30 uses 20 ms,
        // about 600 ms in total; a target under 10 uses 80 ms.
        int speed = 80;
        if (finalCounter >= 100) {
            speed = 5;
        } else if (finalCounter >= 50) {
            speed = 10;
        } else if (finalCounter >= 25) {
            speed = 20;
        } else if (finalCounter >= 10) {
            speed = 40;
        }

        count(textView, finalCounter, st, ed, speed, null);
    }

    public void count(TextView textView, int finalCounter, String st, String ed, int speed) {
        count(textView, finalCounter, st, ed, speed, null);
    }

    public void count(TextView textView, int finalCounter, String st, String ed, int speed, JieCallback callback) {
        // This runs on the caller's thread before the worker starts, so the text shows the value 0
        // at once. With finalCounter at 0 or below the loop never runs and the callback fires
        // right away.
        counter = 0;
        textView.setText(st + counter + ed);
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCounting = true;
                while (counter < finalCounter) {
                    try {
                        Thread.sleep(speed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The text changes on the UI thread through post; this thread only sleeps and
                    // counts, and the UI thread gets the value of this step.
                    counter++;
                    final int value = counter;
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(st + value + ed);
                        }
                    });
                }
                isCounting = false;
                if (callback != null) {
                    // Runs on the worker thread and may run before the last posted text update has
                    // been applied.
                    callback.onComplete();
                }
            }
        }).start();
    }

    public void countDown(TextView textView, int counter, int finalCounter, String st, String ed, int speed) {
        countDown(textView, counter, finalCounter, st, ed, speed, null);
    }

    public void countDown(TextView textView, int counter, int finalCounter, String st, String ed, int speed, JieCallback callback) {
        // The parameter shadows the field, so the field is reached as this.counter here and as
        // JieTextCounter.this.counter in the worker.
        this.counter = counter;
        textView.setText(st + this.counter + ed);
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCounting = true;
                while (JieTextCounter.this.counter > finalCounter) {
                    try {
                        Thread.sleep(speed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    JieTextCounter.this.counter--;
                    final int value = JieTextCounter.this.counter;
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(st + value + ed);
                        }
                    });
                }
                isCounting = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).start();
    }

}
