/*
 * Tells a tap from a long press on one view. ACTION_DOWN schedules the long-press runnable 400 ms
 * ahead, and moving more than 15 px or lifting the finger cancels it. ACTION_UP reports a click
 * only for a short, still touch.
 */
package com.caltarel.meishi.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * 单击事件和长按同时存在
 */
public abstract class TapTouchListener implements View.OnTouchListener {

   private static final int LONG_PRESS_DELAY_MS = 400;            // 长按事件检测时间(ms)
   private View targetView;

   private long downTime = 0;                                  // 记录按下ACTION_DOWN时间
   private boolean moved = false;                              // 记录是否移动过
   private float downX = 0f;                                   // 记录按下时X坐标
   private float downY = 0f;                                   // 记录按下时Y坐标

   public abstract void onClick(View v);
   public abstract void onLongPress(View v, int y);

   private Runnable longPressRunnable = new Runnable() {

       @Override
       public void run() {
    	   // Reports the Y of the ACTION_DOWN as an int, not the current touch position.
    	   onLongPress(targetView, (int)downY);
       }
       
   };
   
   @Override
   public boolean onTouch(View v, MotionEvent event) {
       switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
        	   targetView = v;
               downTime = System.currentTimeMillis();
               downX = event.getX();
               downY = event.getY();
               moved = false;
               if (targetView != null) {
            	   targetView.postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
               }
               break;

           case MotionEvent.ACTION_MOVE:
               if (!moved) {
                   float dX = Math.abs(event.getX() - downX);
                   float dY = Math.abs(event.getY() - downY);

                   // Once the finger drifts beyond 15 px on either axis, the gesture is neither a
                   // long press nor a click.
                   if (dX > 15f || dY > 15f) {
                       moved = true;
                       targetView.removeCallbacks(longPressRunnable);
                   }
               }
               break;

           case MotionEvent.ACTION_UP:
               if (targetView != null) {
            	   targetView.removeCallbacks(longPressRunnable);
               }

               long deltaTime = System.currentTimeMillis() - downTime;
               // A click needs 20 ms up to 280 ms (400 - 120) between down and up, so a 150 ms
               // touch clicks. A 300 ms release fires neither callback, because the long press was
               // cancelled before its 400 ms.
               if (!moved && deltaTime >= 20L && (deltaTime < LONG_PRESS_DELAY_MS - 120)) {
            	   onClick(v);
            	   // Returning false here reports the up event as unconsumed; all other events
            	   // return true.
            	   return false;
               }
               break;

           case MotionEvent.ACTION_CANCEL:
               if (targetView != null) {
            	   targetView.removeCallbacks(longPressRunnable);
               }
               break;
       }
       
       return true;
   }
}
