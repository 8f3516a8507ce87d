// Stand-in for Firebase Messaging's push service base: a push is delivered by starting the service with an Intent whose extras are the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onCreate() {
        super.onCreate();
        // onNewToken runs once per process here, whereas Firebase calls it for each new token.
        String token = FirebaseMessaging.getInstance().takeNewToken();
        if (token != null) {
            onNewToken(token);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Subclasses handle the message; this base only logs it. */
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Message received: " + message.getData());
    }

    /** Subclasses get the install's token here once; this base only logs it. */
    public void onNewToken(String token) {
        Log.d(TAG, "New token: " + token);
    }
}
