package com.selnovel.android.pctv.view;

import android.view.SurfaceHolder;

/**
 * SurfaceHolder callback with empty bodies, so a subclass overrides only what it needs.
 */
public class SurfaceHolderCallback implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
