/*
 * Hands out one lazily created Gson with default settings.
 */
package com.selnovel.android.pctv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {

    private static Gson sGson;

    public static Gson obtainGson() {
        if (sGson == null) {
            sGson = buildGson();
        }
        return sGson;
    }

    /**
     * Builds a new instance on every call; obtainGson caches the first one.
     */
    public static Gson buildGson() {
        return new GsonBuilder()
                .create();
    }
}
