/*
 * Loads transcoding profiles on a background thread. start(Config) splits the config's
 * semicolon-separated profile string, and the task then asks the server for each entry equal to
 * the filter, keeping the profiles from successful responses. After each such request it publishes
 * a percentage to the optional progress listener. The gathered profiles reach the finish listener
 * as an array on the UI thread. Callers must use start rather than execute, because onPreExecute
 * rejects a task whose profile list was never set.
 */
package com.selnovel.android.pctv.net.executor;

import android.os.AsyncTask;

import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.net.request.ProfilesRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadProfilesExecutor extends AsyncTask<Void, Integer, List<Profile>> {
    /**
     * Only config entries equal to this, ignoring case, are requested; every other entry in the
     * list is skipped.
     */
    private static final String PROFILE_FILTER = "m2ts";

    private ServerConnector mServerConnector;

    private OnLoadProfilesFinished mListener;

    private String[] mProfiles;

    private OnProgressChangedListener mProgressChangedListener;

    public LoadProfilesExecutor(ServerConnector serverConnector, OnLoadProfilesFinished listener) {
        mServerConnector = serverConnector;
        mListener = listener;
    }

    public void start(Config config) {
        // split drops trailing empty strings, so "m2ts;" gives one entry, while an empty string
        // still gives one empty entry; the check below fires only for a string of separators
        // alone, such as ";;".
        mProfiles = config.getProfiles().split(";");

        if (mProfiles.length == 0) {
            throw new IllegalStateException(String.format("No profiles ?! Config values:'%s'", config.getProfiles()));
        }

        execute();
    }

    @Override
    protected void onPreExecute() {
        // Runs before doInBackground, so a task started through execute() instead of start fails
        // here before any request is sent.
        if (mProfiles == null) {
            throw new IllegalStateException("You must start request by start(Config) method!");
        }
    }

    @Override
    protected List<Profile> doInBackground(Void... params) {
        List<Profile> result = new ArrayList<Profile>();
        String profile;
        int count = mProfiles.length;
        for (int i = 0; i < count; i++) {
            profile = mProfiles[i];
            if (PROFILE_FILTER.equalsIgnoreCase(profile)) {
                Response<Profile[]> response = mServerConnector.sendRequest(new ProfilesRequest(profile));
                // Uses the index before it moves on: with 4 entries, a matching entry at index 2
                // reports 50. It is reported after that entry's request returns.
                publishProgress((int) (((float) i / (float) count) * 100f));
                // A failed response adds nothing, so the list may come back empty.
                if (!response.hasError()) {
                    result.addAll(Arrays.asList(response.getData()));
                }
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressChangedListener != null) {
            mProgressChangedListener.onProgressChanged(values[0]);
        }
    }

    public void setProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        mProgressChangedListener = progressChangedListener;
    }

    @Override
    protected void onPostExecute(List<Profile> result) {
        // The finish listener is not null-checked in the constructor, so it must be supplied.
        mListener.onProfilesLoaded(result.toArray(new Profile[result.size()]));
    }

    public interface OnLoadProfilesFinished {

        void onProfilesLoaded(Profile[] profiles);

    }

}
