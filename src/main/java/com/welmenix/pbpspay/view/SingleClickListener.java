/*
 * Click guard that runs onSingleClick at most once per second for each listener instance.
 */
package com.welmenix.pbpspay.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：间隔内的第二次点击被忽略
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starting at minus the interval lets the first click pass even when elapsedRealtime is below
     * 1000; clicks at 5000, 5400 and 6000 ms run, are skipped, and run, since skipped clicks leave
     * the time unchanged.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
