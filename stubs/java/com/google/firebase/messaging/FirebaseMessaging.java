// Stand-in for Firebase Messaging: gives this install's push token, made locally (no server).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance = null;

    /**
     * A new random token in each process, whereas Firebase keeps the token across restarts.
     */
    private final String token = UUID.randomUUID().toString();
    private boolean tokenDelivered = false;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token);
    }

    /** The token if no messaging service has been told of it yet, else null. */
    synchronized String takeNewToken() {
        if (tokenDelivered) {
            return null;
        }
        tokenDelivered = true;
        return token;
    }
}
