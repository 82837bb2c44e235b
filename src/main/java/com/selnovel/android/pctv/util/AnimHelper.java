/*
 * Holds animation helpers as static members only.
 */
package com.selnovel.android.pctv.util;

import android.animation.Animator;

public class AnimHelper {

    /**
     * Private, so the helper class cannot be instantiated.
     */
    private AnimHelper() {
    }

    /**
     * Listener with empty bodies, so a subclass overrides only what it needs.
     */
    public static class AnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
