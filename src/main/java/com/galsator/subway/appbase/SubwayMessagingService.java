/*
 * Turns each push message into either an in-app popup or a system notification. onMessageReceived
 * takes title, message and urlPath from the data payload, lets the notification block's title and
 * body replace the first two, and then branches on whether a process of the app runs in the
 * foreground. The foreground branch passes on only message and urlPath, so the title is dropped
 * there.
 */
package com.galsator.subway.appbase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galsator.subway.AppUtil;
import com.galsator.subway.R;

import java.util.Map;

/**
 * Push messages: in the foreground the message goes to MainActivity's popup through the local
 * broadcast (TYPE "FCM"); in the background it becomes a notification whose tap starts
 * MainActivity with the "urlPath" extra.
 */
public class SubwayMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "subway_push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Keys missing from the data payload read as null and are passed on as null.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        String urlPath = data.get("urlPath");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Each part is replaced only when the notification block carries it, so a message with a
        // body but no title keeps the data title.
        if (notification != null && notification.getTitle() != null) {
            title = notification.getTitle();
        }
        if (notification != null && notification.getBody() != null) {
            message = notification.getBody();
        }

        if (AppUtil.isAppIsInBackground(this) == false) {
            // LocalBroadcastManager delivers only to receivers registered in this process for this
            // exact action string.
            Intent intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
            intent.putExtra("TYPE", "FCM");
            intent.putExtra("message", message);
            intent.putExtra("urlPath", urlPath);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            sendNotification(title, message, urlPath);
        }
    }

    private void sendNotification(String title, String message, String urlPath) {
        // A new task, so MainActivity is created again and reads the extra in checkFCMFromIntent.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("urlPath", urlPath);
        // The millisecond clock cast to int is the request code, so notifications posted at
        // different times get separate PendingIntents and FLAG_UPDATE_CURRENT does not overwrite
        // an earlier one's urlPath. FLAG_IMMUTABLE is one of the mutability flags that Android 12
        // and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on; creating a channel that already exists does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.푸시알림), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // When neither payload gave a title, the app's label is shown.
        if (title == null) {
            title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Using the same clock value as the id gives each notification its own slot instead of
        // replacing the last one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
