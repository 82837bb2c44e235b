/*
 * Immutable width and height pair carried as an event.
 */
package com.selnovel.android.pctv.event;

public class SetSurfaceHolderSizeEvent {

    public final int width;
    public final int height;

    public SetSurfaceHolderSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
