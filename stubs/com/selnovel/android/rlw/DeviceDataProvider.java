/*
 * Stand-in for the remote log library's DeviceDataProvider (see RemoteLog.java here): the
 * serial number is the device's own Android id.
 */
package com.selnovel.android.rlw;

import android.content.Context;
import android.provider.Settings;

public class DeviceDataProvider {

    public static String getSerialNumber(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
