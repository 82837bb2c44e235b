/*
 * Stand-in for VLC's VLCInstance (see org/videolan/libvlc/LibVLC.java here): hands out the one
 * LibVLC.
 */
package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {

    public static LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        return LibVLC.getInstance();
    }
}
