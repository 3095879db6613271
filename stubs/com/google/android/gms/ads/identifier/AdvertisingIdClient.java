// Stand-in for Google Play services' AdvertisingIdClient: an id made once and kept in the app's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * The id is per app, unlike Play services' device-wide one, and Info lacks
 * isLimitAdTrackingEnabled.
 */
public class AdvertisingIdClient {
    private static final String PREFS = "gms_advertising_id";
    private static final String KEY_ID = "id";

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
