package com.selnovel.android.pctv.reflect;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the media player's hidden Metadata object: has, getBoolean and getInt by key.
 */
public class MetaDataReflector extends Reflector<Object> {

    public MetaDataReflector(@NotNull Object real) {
        super(real);
    }

    public boolean has(int key) {
        return Boolean.TRUE.equals(callByReflection(key));
    }

    public boolean getBoolean(int key) {
        return Boolean.TRUE.equals(callByReflection(key));
    }

    public int getInt(int key) {
        Object o = callByReflection(key);
        return o instanceof Integer ? (Integer) o : 0;
    }
}
