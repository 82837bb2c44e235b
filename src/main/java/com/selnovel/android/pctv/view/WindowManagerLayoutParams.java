/*
 * Builds window layout parameters for a system overlay placed at one of eight screen positions.
 * The constructor fixes a 0,0 offset, the overlay type, the in-screen layout flag and an opaque
 * pixel format, and getGravity turns the position constant into Gravity flags.
 */
package com.selnovel.android.pctv.view;

import android.graphics.PixelFormat;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowManagerLayoutParams extends WindowManager.LayoutParams
{

    public static final int POSITION_TOP_CENTER = 0;
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_RIGHT_CENTER = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_BOTTOM_CENTER = 5;
    public static final int POSITION_BOTTOM_LEFT= 6;
    public static final int POSITION_LEFT_CENTER= 7;

    @IntDef({POSITION_BOTTOM_CENTER, POSITION_BOTTOM_LEFT, POSITION_BOTTOM_RIGHT, POSITION_TOP_CENTER, POSITION_TOP_LEFT, POSITION_TOP_RIGHT, POSITION_RIGHT_CENTER, POSITION_LEFT_CENTER})
    public @interface WindowPosition {
    }

    /**
     * Width and height pass unchanged to WindowManager.LayoutParams; the position only sets
     * gravity, with x and y offsets from that edge left at zero.
     */
    public WindowManagerLayoutParams(int w, int h, @WindowPosition int position)
    {
        super(w,
                h,
                0, //x
                0, //y
                TYPE_SYSTEM_OVERLAY,
                FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);

        gravity = getGravity(position);
    }

    /**
     * Corners combine two edges and the other four centre along the free axis, so
     * POSITION_RIGHT_CENTER gives CENTER_VERTICAL | RIGHT; any value outside 0..7 throws
     * IllegalArgumentException.
     */
    static int getGravity(@WindowPosition int location) {
        switch (location) {
            case POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case POSITION_TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;

            case POSITION_LEFT_CENTER:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case POSITION_TOP_CENTER:
                return  Gravity.TOP| Gravity.CENTER_HORIZONTAL;
            case POSITION_RIGHT_CENTER:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case POSITION_BOTTOM_CENTER:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            default:
                throw new IllegalArgumentException(String.format("Location:%s is not implemented", location));
        }
    }
}
