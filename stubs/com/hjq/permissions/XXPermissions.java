// Stand-in for hjq XXPermissions: asks the Activity for the permissions not yet granted and reports their real state.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private static final int REQUEST_CODE = 1025;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        Collections.addAll(permissions, names);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = check(false);
        if (!missing.isEmpty() && context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Unlike XXPermissions, which calls back after the user answers the dialog, this stub
        // rechecks at once, so just-requested permissions still come back denied.
        List<String> granted = check(true);
        List<String> denied = check(false);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, false);
        }
    }

    private List<String> check(boolean granted) {
        List<String> result = new ArrayList<>();
        for (String p : permissions) {
            if ((context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) == granted) {
                result.add(p);
            }
        }
        return result;
    }
}
