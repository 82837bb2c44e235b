/*
 * Wraps a MediaPlayer so its metadata can be fetched through the base class's reflective call,
 * returning a MetaDataReflector, or null when that call yields null.
 */
package com.selnovel.android.pctv.reflect;

import android.media.MediaPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaPlayerReflector extends Reflector<MediaPlayer> {

    public MediaPlayerReflector(@NotNull MediaPlayer real) {
        super(real);
    }

    @Nullable
    public MetaDataReflector getMetadata(boolean update_only, boolean apply_filter) {
        Object o = callByReflection(update_only, apply_filter);
        return o == null ? null : new MetaDataReflector(o);
    }
}
