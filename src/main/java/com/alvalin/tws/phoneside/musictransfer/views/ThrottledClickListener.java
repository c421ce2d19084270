/*
 * Passes a click on to onItemClick only when at least 500 ms have passed since the last click this
 * same instance passed on.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.view.View;

import tws.component.log.TwsLog;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onItemClick(View view);

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        if (interval < 500L) {
            TwsLog.d("NoContinuousClickListener", " timeInterval :" + interval + " less than :500, ignore !!");
        } else {
            // Only accepted clicks reset the timer. For example, if a click is accepted at 1000,
            // one at 1300 is dropped and one at 1500 passes.
            lastClickTime = now;
            onItemClick(view);
        }
    }
}
