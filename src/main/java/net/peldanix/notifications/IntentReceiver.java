package net.peldanix.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import net.peldanix.R;
import net.peldanix.support.dagger.BroadcastReceiver;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the push service's messages (com.google.android.c2dm.intent.RECEIVE): shows the text of
 * the "message" extra as a notification that opens the app, and sends the local new_message_event
 * broadcast, on which the open chat and live lists refresh.
 */
public class IntentReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "messages";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(@NotNull Context context, Intent intent) {
        super.onReceive(context, intent);

        // Send errors and "deleted messages" notices carry a message_type other than "gcm".
        String messageType = intent.getStringExtra("message_type");
        // A missing message_type counts as a regular message.
        if (messageType != null && !"gcm".equals(messageType)) {
            return;
        }

        String message = intent.getStringExtra("message");
        // A push without a "message" extra still notifies, using a generic text.
        showNotification(context, message != null ? message : context.getString(R.string.push_new_message));

        // The local broadcast reaches only receivers in this process registered for the same
        // resource string.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(R.string.new_message_event)));
    }

    private void showNotification(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes the one PendingIntent under request code 0. FLAG_IMMUTABLE
        // exists from API 23 and is required once targeting API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Notification.Builder builder;
        // Channels exist only from API 26 and are required there. Creating an existing channel
        // again leaves the user's settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // One notification for the app: a newer message replaces the older one.
        notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
    }
}
