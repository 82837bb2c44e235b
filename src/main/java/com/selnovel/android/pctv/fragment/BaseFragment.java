/*
 * Gives fragments shortcuts to their hosting BaseActivity. The server connector, preferences and
 * application are read straight from it. Progress, request and toast calls are forwarded only
 * while an activity is attached, and are dropped when there is none.
 */
package com.selnovel.android.pctv.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.activity.BaseActivity;
import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.util.PCTVPreferences;

public abstract class BaseFragment extends Fragment{

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException. When the fragment is
     * detached, getActivity() returns null and so does this method.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * This getter and the next two dereference the activity without a null check, so callers may
     * use them only while the fragment is attached.
     */
    protected ServerConnector getServerConnector() {
        return getBaseActivity().getServerConnector();
    }

    protected PCTVPreferences getPreferences() {
        return getBaseActivity().getPreferences();
    }

    protected PCTVApplication getPCTVApplication() {
        return getBaseActivity().getPCTVApplication();
    }

    public void showProgressBar(boolean show) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showProgressBar(show);
        }
    }

    public void showProgressBarDelayed() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showProgressBarDelayed();
        }
    }

    /**
     * Returns true only when the request was handed to the activity. A false result means nothing
     * was started and the callback is never passed on.
     */
    public <T> boolean startRequest(Request<?, T> request, RequestFinishedCallback<T> callback) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.startRequest(request, callback);
        }
        return baseActivity != null;
    }

    public void showToast(int resId) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(resId);
        }
    }

    public void showToast(String text) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(text);
        }
    }
}
