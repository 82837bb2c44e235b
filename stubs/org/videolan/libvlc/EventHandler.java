/*
 * Stand-in for LibVLC's EventHandler (see LibVLC.java here): it hands each player event to the
 * registered handlers as a Message whose data holds "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaPlayerPlaying = 260;

    public static final int MediaPlayerEncounteredError = 266;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> mHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    synchronized void callback(int event) {
        for (Handler handler : mHandlers) {
            Message msg = Message.obtain(handler);
            Bundle data = new Bundle();
            data.putInt("event", event);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
