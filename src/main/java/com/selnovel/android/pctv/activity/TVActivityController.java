/*
 * Turns touch gestures and the volume keys into music volume, window brightness and drawer toggles
 * for a TVActivity, showing the level on one shared ScaleView that hides itself after each change.
 * dispatchTouchEvent offers each event first to a two-finger double-tap detector, then to a
 * one-finger detector for volume and one for brightness. Their callbacks land in onVolumeChanged,
 * onBrightnessChanged and onTwoFingersDoubleTap. onDisplayChanged sets both one-finger detectors'
 * ranges from the screen size, and stopTracking halts them.
 */
package com.selnovel.android.pctv.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.util.ColorHelper;
import com.selnovel.android.pctv.view.ScaleView;
import com.selnovel.android.pctv.view.SimpleOneFingerMotionDetector;
import com.selnovel.android.pctv.view.SimpleTwoFingerDoubleTapDetector;

import org.jetbrains.annotations.NotNull;

class TVActivityController {

    /**
     * Lowest window brightness a gesture sets; at or below it a further decrease hands brightness
     * back to the system.
     */
    private static final float BRIGHTNESS_MIN_VALUE = 0.005f;
    /**
     * Delay passed to hideDelayed after every volume or brightness change.
     */
    private static final int SCALE_TIMEOUT = 1000;

    ScaleView mScaleView;
    DrawerLayout mDrawerLayout;

    private SimpleTwoFingerDoubleTapDetector mDoubleTapTracker;
    private SimpleOneFingerMotionDetector mOneFingerLeftDetector;
    private SimpleOneFingerMotionDetector mOneFingerRightDetector;

    private AudioManager mAudioManager;

    private TVActivity mActivity;

    private Drawable mVolumeIcon;
    private Drawable mBrightIcon;
    /**
     * Fill colours used only by the brightness scale despite the name; the volume path clears the
     * gradient with nulls.
     */
    private int[] mVolGradientStart;
    private int[] mVolGradientEnd;

    private Window mWindow;

    /**
     * Detectors are built first, then the scale view and drawer are read from the activity, so
     * those activity fields must already be set when the controller is created.
     */
    public TVActivityController(@NotNull TVActivity activity) {

        this.mDoubleTapTracker = new SimpleTwoFingerDoubleTapDetector() {

            @Override
            public void onTwoFingerDoubleTap() {
                TVActivityController.this.onTwoFingersDoubleTap();
            }
        };

        this.mOneFingerLeftDetector = new SimpleOneFingerMotionDetector() {
            @Override
            public void onStepChanged(@SimpleOneFingerMotionDetector.Direction int diff) {
                TVActivityController.this.onVolumeChanged(diff);
            }
        };

        mOneFingerRightDetector = new SimpleOneFingerMotionDetector() {
            @Override
            public void onStepChanged(@Direction int direction) {
                TVActivityController.this.onBrightnessChanged(direction);
            }
        };

        this.mActivity = activity;
        mScaleView = mActivity.mScaleView;
        mDrawerLayout = mActivity.mDrawerLayout;

        mWindow = activity.getWindow();

        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        Resources res = activity.getResources();
        mVolumeIcon = getVolumeDrawable(res);
        mBrightIcon = getBrightnessDrawable(res);
        mVolGradientStart = ColorHelper.convert(res.getColor(R.color.volume_gradient_start));
        mVolGradientEnd = ColorHelper.convert(res.getColor(R.color.volume_gradient_end));

        // The scale's maximum is the music stream's maximum volume, so one scale unit equals one
        // volume step; brightness reuses the same scale without changing it.
        mScaleView.setMaxValue(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    Drawable getVolumeDrawable(@NotNull Resources res) {
        return res.getDrawable(R.drawable.ic_audio_vol_am_big);
    }

    Drawable getBrightnessDrawable(@NotNull Resources res) {
        return res.getDrawable(R.drawable.ic_brightness_big);
    }

    /**
     * Only the two volume keys are consumed, each stepping volume through the same path as the
     * swipe; every other key returns false for the caller to handle.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            handled = true;
            onVolumeChanged(SimpleOneFingerMotionDetector.DOWN);
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            handled = true;
            onVolumeChanged(SimpleOneFingerMotionDetector.UP);
        }
        return handled;
    }

    /**
     * Short-circuit order matters: a double tap wins, the volume detector is skipped while the
     * left drawer is open, and the brightness detector always gets the event otherwise.
     */
    public boolean dispatchTouchEvent(@NotNull MotionEvent ev) {

        // the volume (left) detector is ignored while the drawer is open
        if (mDoubleTapTracker.onTouchEvent(ev)
                || (!mDrawerLayout.isDrawerOpen(Gravity.LEFT) && mOneFingerLeftDetector != null && mOneFingerLeftDetector.onTouchEvent(ev))
                || (mOneFingerRightDetector != null && mOneFingerRightDetector.onTouchEvent(ev))) {
            return true;
        }

        return false;
    }

    /**
     * Shows the volume icon with no gradient, then writes back the scale's value rather than the
     * raw sum of current volume and diff.
     */
    protected void onVolumeChanged(int diff) {
        mScaleView.setVisibility(View.VISIBLE);
        mScaleView.setIcon(mVolumeIcon);
        mScaleView.setFillGradientColors(null, null);
        final int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mScaleView.setValue(streamVolume + diff);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mScaleView.getValue(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        //workaround for max volume
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume > 0 && streamVolume == vol // volume didn't changed
                && mScaleView.getMaxValue() != streamVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mScaleView.getValue(), AudioManager.FLAG_SHOW_UI);
        }
        mScaleView.hideDelayed(SCALE_TIMEOUT);
    }

    protected void onBrightnessChanged(int diff) {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // One brightness step is 16/255, about 0.0627, giving roughly 16 steps over the full
        // range.
        float cons = 16f / 255f;
        mScaleView.setVisibility(View.VISIBLE);
        mScaleView.setFillGradientColors(mVolGradientStart, mVolGradientEnd);
        mScaleView.setIcon(mBrightIcon);
        // The window default BRIGHTNESS_OVERRIDE_NONE is -1, which also passes this test, so
        // lowering from the system level keeps it and the scale shows "~".
        if (lp.screenBrightness <= BRIGHTNESS_MIN_VALUE && diff < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            //workaround text = set state as not defined
            mScaleView.setText("~");
        } else {
            // Clamps into [0.005, 1]; from -1 a step up gives -0.937, lifted to 0.005, and from
            // 0.5 one step up gives 0.5627, whose scale value is (int)(0.5627 / 0.0627) = 8.
            float newValue = Math.max(BRIGHTNESS_MIN_VALUE, Math.min(1, lp.screenBrightness + (diff * cons)));
            int k = (int) (newValue / cons);
            lp.screenBrightness = newValue;
            mScaleView.setValue(k);
        }
        mScaleView.hideDelayed(SCALE_TIMEOUT);
        // Nothing changes on screen until the edited attributes are written back to the window.
        mWindow.setAttributes(lp);
    }

    /**
     * Toggles the left drawer on each two-finger double tap.
     */
    public void onTwoFingersDoubleTap() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Landscape passes height/15, the spans 0–30% and 70–100% of the width and 100dp in pixels;
     * portrait uses height/30, 0–20% and 80–100%, and 50dp. For 1920x1080 that is 72, 0–576 and
     * 1344–1920.
     */
    public void onDisplayChanged(int width, int height) {

        Resources res = mActivity.getResources();
        if (width > height) {
            int maxIgnoreX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics());
            mOneFingerLeftDetector.setRange(height / 15, 0, (int) (width * .3), maxIgnoreX);
            mOneFingerRightDetector.setRange(height / 15, (int) (width * .7), width, maxIgnoreX);
        } else {
            int maxIgnoreX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics());
            mOneFingerLeftDetector.setRange(height / 30, 0, (int) (width * .2), maxIgnoreX);
            mOneFingerRightDetector.setRange(height / 30, (int) (width * .8), width, maxIgnoreX);
        }
    }

    public void stopTracking() {
        mOneFingerLeftDetector.stopTracking();
        mOneFingerRightDetector.stopTracking();
    }
}
