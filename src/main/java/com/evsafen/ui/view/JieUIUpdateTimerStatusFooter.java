package com.evsafen.ui.view;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTimer;

/**
 * 定時更新狀態列
 * The timer ticks each second until the next update is due, then calls loading() and
 * update(response). The caller starts it again after each result.
 */
public abstract class JieUIUpdateTimerStatusFooter extends JieUIStatusFooter {

    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * Time of the last successful update, or of construction or reset before the first one.
     */
    public String lastUpdateTime = JieDateTools.getTodayString(DATE_FORMAT);
    /**
     * Set by stop(), so the next start after a return knows the screen was left. Subclasses clear
     * it in loading().
     */
    public boolean isOnResume = false;

    private int updateTime = 0;     // 更新間隔（秒）
    private int timeoutTime = 0;    // 更新失敗後自動重試的期限（秒，從最後更新時間起算）
    private long nextUpdateTime = 0;    // 下次更新的時間戳，0為立即更新
    private JieTimer timer = null;

    public JieUIUpdateTimerStatusFooter(JieUIActivity activity, int updateTime, int timeoutTime) {
        super(activity);
        this.updateTime = updateTime;
        this.timeoutTime = timeoutTime;
        timer = new JieTimer(activity);
    }

    //抽象方法
    public abstract void counting();    // 計時中（每秒）
    public abstract void loading();     // 開始更新前
    public abstract void update(JieResponse response);  // 更新資料

    /**
     * Cancels any running timer. Updates at once if the update is due, for example on the first
     * start or after resetLastUpdateTime; otherwise ticks each second until it is.
     */
    public void startTimer(final JieResponse response) {
        timer.stop();
        disableValueButton();
        if (isUpdateDue()) {
            loading();
            update(response);
            return;
        }
        showCounting();
        timer.start(1, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                if (isUpdateDue()) {
                    // Stopped before updating, since a failing update may start a new timer.
                    timer.stop();
                    loading();
                    update(response);
                } else {
                    showCounting();
                }
            }
        });
    }

    private boolean isUpdateDue() {
        return System.currentTimeMillis() >= nextUpdateTime;
    }

    private void showCounting() {
        counting();
        valueTextView.setText((int) Math.ceil((nextUpdateTime - System.currentTimeMillis()) / 1000.0) + "秒後更新");
    }

    public void stop() {
        timer.stop();
        isOnResume = true;
    }

    // 更新成功時呼叫
    protected void updateLastUpdateTime() {
        lastUpdateTime = JieDateTools.getTodayString(DATE_FORMAT);
        nextUpdateTime = System.currentTimeMillis() + updateTime * 1000L;
    }

    // 重設最後更新時間，下次開始計時立即更新
    public void resetLastUpdateTime() {
        lastUpdateTime = JieDateTools.getTodayString(DATE_FORMAT);
        nextUpdateTime = 0;
    }

    /**
     * Called by subclasses when an update fails. Until timeoutTime seconds have passed since the
     * last update time, the timer retries after one interval; after that the value becomes a
     * reconnect button that updates at once.
     */
    protected void updateFail(String reason, final JieResponse response) {
        int passedSeconds = -JieDateTools.timeIntervalSinceNowSecond(JieDateTools.getDateFromString(lastUpdateTime, DATE_FORMAT));
        if (passedSeconds < timeoutTime) {
            nextUpdateTime = System.currentTimeMillis() + updateTime * 1000L;
            startTimer(response);
        } else {
            descTextView.setText(reason);
            valueTextView.setText("   重新連線   ");
            enableValueButton(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    nextUpdateTime = 0;
                    startTimer(response);
                }
            });
        }
    }
}
