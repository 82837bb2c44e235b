/*
 * Static helpers that check whether AdminReceiver is an active device administrator and lock the
 * screen through DevicePolicyManager when it is.
 */
package com.selnovel.android.pctv.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DeviceAdmin {

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName comp = new ComponentName(context, AdminReceiver.class);
        return dpm.isAdminActive(comp);
    }

    /**
     * Locks only when the admin is active; false means nothing happened.
     */
    public static boolean lockNow(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName comp = new ComponentName(context, AdminReceiver.class);
        boolean active = dpm.isAdminActive(comp);
        if (active) {
            dpm.lockNow();
        }

        return active;
    }
}
