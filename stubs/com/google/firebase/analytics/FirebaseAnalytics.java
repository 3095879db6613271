// Stand-in for Firebase Analytics: each logged event goes to the Android log (tag "FA") with its parameters; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.firebase.analytics", 0);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public synchronized String getFirebaseInstanceId() {
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).commit();
        }
        return id;
    }

    /**
     * Any name and parameters are logged as given; the real logEvent drops invalid or reserved
     * names and over-long values.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FA", "Logging event: " + name + " {" + text + "}");
    }
}
