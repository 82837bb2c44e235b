/*
 * Callback that receives an integer progress percentage, as published by LoadProfilesExecutor.
 */
package com.selnovel.android.pctv.net.executor;

public interface OnProgressChangedListener {

    void onProgressChanged(int percent);
}
