package com.selnovel.android.pctv.net;

import android.os.AsyncTask;

import com.selnovel.android.pctv.util.JsonHelper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Map;

/**
 * Looks the device's address up at the DistanTV service, whose address is the system property
 * {@link #LOOKUP_URL}. The answer is a JSON object with the address under "ip".
 */
public class DistanTvDiscover {

    public static final String LOOKUP_URL = "pctv.distantv.url";

    public interface OnDiscoverFinishedListener {

        void onFinished(String ip);
    }

    /** Looks up off the main thread; the listener gets the address, empty when none was found. */
    public void startAsync(final OnDiscoverFinishedListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return discover();
            }

            @Override
            protected void onPostExecute(String ip) {
                listener.onFinished(ip);
            }
        }.execute();
    }

    String discover() {
        String url = System.getProperty(LOOKUP_URL);
        if (url == null) {
            return "";
        }
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            Map<?, ?> answer = JsonHelper.obtainGson().fromJson(reader, Map.class);
            Object ip = answer != null ? answer.get("ip") : null;
            return ip != null ? ip.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
