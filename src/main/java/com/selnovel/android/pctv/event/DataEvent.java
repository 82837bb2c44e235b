package com.selnovel.android.pctv.event;

import com.selnovel.android.pctv.model.Config;

/**
 * Carries data loaded from the server; each kind of data has its own subclass for the bus.
 */
public class DataEvent<T> {

    private final T mData;

    public DataEvent(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public static class ConfigDataEvent extends DataEvent<Config> {

        public ConfigDataEvent(Config data) {
            super(data);
        }
    }
}
