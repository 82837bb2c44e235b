/*
 * Empty marker event whose type alone carries the signal.
 */
package com.selnovel.android.pctv.event;

public class UpdatePopupViewLayoutParamsEvent {
}
