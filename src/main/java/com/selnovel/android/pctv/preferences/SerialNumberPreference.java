/*
 * Shows the device serial number, upper-cased, as a preference whose title may wrap over several
 * lines. The serial is fetched from DeviceDataProvider on each use. Tapping shows it in a long
 * toast and, from Honeycomb on, also copies it to the clipboard and confirms with a second toast.
 */
package com.selnovel.android.pctv.preferences;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.android.pctv.R;
import com.selnovel.android.rlw.DeviceDataProvider;

public class SerialNumberPreference extends Preference {

    public SerialNumberPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SerialNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SerialNumberPreference(Context context) {
        super(context);
        init();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        try {
            // The platform title view is found through its internal id; if that lookup fails the
            // id is 0, and the exception from using the missing view is caught and printed,
            // leaving the default single-line title.
            TextView tv = (TextView) v.findViewById(getTextViewId());
            tv.setSingleLine(false);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private int getTextViewId() {
        int id = 0;
        try {
            // Reads the static title field of the platform's internal id class by reflection; any
            // failure returns 0.
            id = (Integer) Class.forName("com.android.internal.R$id").getField("title").get(null);
        } catch (Exception ex) {
        }
        return id;
    }

    private void init() {
        setTitle(DeviceDataProvider.getSerialNumber(getContext()).toUpperCase());
        setSummary(getContext().getString(R.string.serial_number_summary));
    }

    @Override
    protected void onClick() {
        Toast.makeText(getContext(), DeviceDataProvider.getSerialNumber(getContext()).toUpperCase(), Toast.LENGTH_LONG).show();
        // The clipboard classes used in onSaveToClipboard exist only from Honeycomb, so older
        // devices get just the toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onSaveToClipboard();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onSaveToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String sn = DeviceDataProvider.getSerialNumber(getContext()).toUpperCase();
        ClipData clip = ClipData.newPlainText("SerialNumber", sn);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), R.string.serial_number_in_clipboard, Toast.LENGTH_LONG).show();
    }
}
