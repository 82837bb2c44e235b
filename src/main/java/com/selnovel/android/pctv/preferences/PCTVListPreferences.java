/*
 * Behaves as a standard ListPreference, except that a summary which cannot be formatted yields an
 * empty string instead of an exception.
 */
package com.selnovel.android.pctv.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.UnknownFormatConversionException;

public class PCTVListPreferences extends ListPreference {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PCTVListPreferences(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PCTVListPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PCTVListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCTVListPreferences(Context context) {
        super(context);
    }

    /**
     * Falls back to an empty summary when the summary can't be formatted.
     */
    @Override
    public CharSequence getSummary() {
        CharSequence s;
        try {
            // The superclass formats the summary with the selected entry, so a stray or
            // unsupported % sequence in the summary throws here.
            s = super.getSummary();
        } catch (UnknownFormatConversionException efce) {
            // The trace is printed, and the preference still renders, just with a blank summary.
            efce.printStackTrace();
            s = "";
        }
        return s;
    }
}
