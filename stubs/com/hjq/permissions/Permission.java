// Stand-in for hjq XXPermissions' Permission: the permission names the callers ask for.
package com.hjq.permissions;

public final class Permission {
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
}
