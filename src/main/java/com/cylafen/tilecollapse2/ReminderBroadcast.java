/*
 * When its broadcast arrives, posts a low-priority notification whose tap opens IntroActivity,
 * then reports the event through Singleton.logToServer. Any Exception or Error is discarded, and a
 * failure before notify also skips the log call.
 */
package com.cylafen.tilecollapse2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ReminderBroadcast extends BroadcastReceiver {
    /**
     * On platforms with notification channels, the notification shows only if a channel with this
     * id has been registered.
     */
    private static final String CHANNEL_ID = "#123";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Singleton singleton = Singleton.getInstance();

            Intent destIntent = new Intent(context,IntroActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
            // updates it instead of creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(context,0,destIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher_old);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                                                    .setSmallIcon(R.drawable.ic_launcher_old)
                                                    .setLargeIcon(icon)
                                                    .setContentTitle("It's been a while!")
                                                    .setContentText("There are 300 Collapse levels waiting for you!")
                                                    .setContentIntent(contentIntent)
                                                    .setPriority(NotificationCompat.PRIORITY_LOW);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The fixed id 2 makes a repeated broadcast replace the earlier notification rather
            // than add a second one.
            notificationManager.notify(2,builder.build());

            singleton.logToServer("NotificationManager.notify");

            Log.i("notification","dol it");
        } catch (Exception e) {
        } catch (Error e) {
        }


    }
}
