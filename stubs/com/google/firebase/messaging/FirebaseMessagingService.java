// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the real one receives messages through the
// Play services app from Google's servers, which this machine lacks. Messages reach it only when something calls
// onMessageReceived / onNewToken (tests build the service with Robolectric and call them).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
