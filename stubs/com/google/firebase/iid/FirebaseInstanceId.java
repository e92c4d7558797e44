// Stand-in for Firebase's FirebaseInstanceId: the real one registers with Google's servers through the Play services
// app, which this machine lacks. The id is a random UUID made once and kept in the app's shared preferences
// ("firebase_iid", key "id"); the messaging token is that id.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private final SharedPreferences preferences;

    private FirebaseInstanceId(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The real one is set up from the app's context by Firebase's own content provider; this one finds the
     * running application through the framework (ActivityThread.currentApplication, which Robolectric fills too).
     * The id lives in the preferences, so each call may make a new instance.
     */
    public static FirebaseInstanceId getInstance() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId(application.getSharedPreferences("firebase_iid", Application.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(getId()));
    }
}
