/*
 * Binder from onBind that hands bound clients the service instance directly.
 */
package com.selnovel.android.pctv.service;

import android.os.Binder;

public class VideoServiceBinder extends Binder {

    private VideoService mService;

    public VideoServiceBinder(VideoService service) {
        mService = service;
    }

    public VideoService getService() {
        return mService;
    }

}
