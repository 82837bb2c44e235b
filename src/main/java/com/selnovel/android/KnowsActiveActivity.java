package com.selnovel.android;

import android.app.Activity;

/**
 * Interface to get reference to the currently active activity.
 */
public interface KnowsActiveActivity {

    /**
     * Implementers return the activity they treat as active when called.
     */
    Activity getCurrentActivity();
}
