// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService), which needs
// Google Play services and Google's push server: this service is the device's push host. When created it
// issues a token once (kept in its SharedPreferences) and passes it to onNewToken; an intent with extras
// that starts it is delivered as a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseMessagingService extends Service {
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    public FirebaseMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            String token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
            onNewToken(token);
        }
    }

    /** An intent without extras only starts the host; one with extras is a push message. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            onMessageReceived(new RemoteMessage(extras));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
