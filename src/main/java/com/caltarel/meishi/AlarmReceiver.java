/*
 * Handles a scheduled sale-reminder broadcast for a watched item. It reads the title, id and time
 * extras, asks AlarmService to clear the stored alarm for that item, shows a toast, and then posts
 * a notification that opens GoodsDetailActivity for the same id. A process-wide counter supplies
 * each notification id, and the same number is the PendingIntent request code, so every reminder
 * keeps its own tap target and extras.
 */
package com.caltarel.meishi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.caltarel.meishi.service.AlarmService;
import com.caltarel.meishi.ui.GoodsDetailActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * Shared by every receiver instance in the process and starting at 0, so the first
     * notification gets id 1. It restarts from 1 whenever the process is recreated.
     */
    private static AtomicInteger notificationIdCounter = new AtomicInteger();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String title = intent.getStringExtra("notify_title");
        String id = intent.getStringExtra("id");
        // Defaults to 0 when the extra is absent. The value is passed on to the service under the
        // "notify_time" key so it can pick which alarm to clear.
        long notify_time = intent.getLongExtra("notity_time", 0L);
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtra("action", "clearAlarmById");
        serviceIntent.putExtra("goods_id", id);
        serviceIntent.putExtra("notify_time", notify_time);
        // The service clears the alarm on its own side, and the toast and notification below do
        // not wait for it to finish.
        context.startService(serviceIntent);

        Toast.makeText(context, "您关注的商品" + title +"马上开始抢购了", Toast.LENGTH_LONG).show();

        showGoodsNotification(context, id, title);
    }

    private void showGoodsNotification(Context context, String id, String notifyTitle)
    {
        // A null title falls back to a generic "tap to view details" text instead of concatenating
        // "null".
        String message = notifyTitle == null? "点击查看商品详情" : notifyTitle + "要抢购啦";
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("notify", true);
        intent.putExtra("sourceContent", "goods_location_notification");
        intent.putExtra("goodsSource", "");
        // addAndGet keeps ids unique across concurrent receives. For example, the third reminder
        // in a process gets 3.
        int num = notificationIdCounter.addAndGet(1);
        // Each notification gets its own request code, so FLAG_CANCEL_CURRENT only replaces a
        // PendingIntent with the same code, and earlier notifications still open their own item.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, num, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;
        // Three builds by API level: 16 and up use build(), 11 to 15 use getNotification(), and
        // older versions fill the fields by hand with setLatestEventInfo.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您关注的商品马上要开始抢购啦")
                    .setContentTitle("马上要开始抢购啦")
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .build();
            // Flags and defaults are set after building, so a tap dismisses the notification and
            // it plays the default sound.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_SOUND;
        } else if (Build.VERSION.SDK_INT >= 11) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有一个关注的商品马上要开始抢购啦")
                    .setContentTitle("马上要开始抢购啦")
                    .setContentText(message)
                    .setContentIntent(pendingIntent);
            notification = builder.getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_SOUND;
        } else {
            notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = "您有一个关注的商品马上要开始抢购啦";
            notification.when = System.currentTimeMillis();
            notification.setLatestEventInfo(context, "马上要开始抢购啦", message, pendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the counter value makes each reminder a separate entry instead of replacing
        // the previous one.
        notificationManager.notify(num, notification);
    }
}
