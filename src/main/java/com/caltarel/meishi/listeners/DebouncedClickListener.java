/*
 * Base click listener that drops repeat taps using one timing window shared by every instance, so
 * a quick tap on a second view is also suppressed.
 */
package com.caltarel.meishi.listeners;

import android.view.View;

/**
 * 防抖点击监听器
 * 使用方式：view.setOnClickListener(new DebouncedClickListener() {
 *     public void onValidClick(View v) {
 *         // 点击事件
 *     }
 * });
 * 注意：这个属于全局防重复点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Both fields are static and only touched inside the synchronized isDoubleClick, so all
     * subclasses share one debounce state.
     */
    private static long lastClickTime;                      // 最后一次点击时间
    private static long burstStartTime;                     // 开始连续快速点击时间

    public abstract void onValidClick(View v);

    @Override
    public void onClick(View v) {
        // 只对有效点击采取动作
        if (!isDoubleClick()) {
            onValidClick(v);
        }
    }

    /**
     * 1、使用全局唯一的时间变量记录上次点击时间，这样确保即使对多个对象进行点击也可以进行防重检查，避免重复触发多个对象的点击事件；
     * 2、长时间不点击则让lastClickTime跟随时间前进，保证只在一个较短的时间窗内比较时间间隔；
     * 3、连续点击间隔时间小于阈值，则当作重复点击；
     * 4、双击动作算一次点击，而不是两次；
     * 5、连续快速点击持续超过2秒时，放行一次点击。
     */
    public static synchronized boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // 点击间隔没有超过防抖阈值
        if (timeD < 800L) {
            // burstStartTime marks the first tap of a rapid run. For example, with taps every 500
            // ms from t=0, the taps at 500 through 2000 are blocked, and the one at 2500 passes
            // and restarts the run.
            long timeDd = time - burstStartTime;

            // 连续快速点击持续超过2秒，则放行本次点击并开始新一轮限制
            if (timeDd > 2000L) {
                lastClickTime = time;
                burstStartTime = time;

                return false;
            }

            lastClickTime = time;

            return true;
        } else {
            // 更新为上次有效点击时间
            lastClickTime = time;
            burstStartTime = time;

            return false;
        }
    }
}
