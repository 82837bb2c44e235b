package com.selnovel.android.pctv.event;

import com.selnovel.android.pctv.view.WindowManagerLayoutParams;

/**
 * A new popup position, one of {@link WindowManagerLayoutParams.WindowPosition}.
 */
public class PopupPositionEvent {

    private final int mPosition;

    public PopupPositionEvent(@WindowManagerLayoutParams.WindowPosition int position) {
        mPosition = position;
    }
}
