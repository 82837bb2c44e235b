package com.selnovel.android.pctv.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin receiver that lets the sleep timer lock the screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
