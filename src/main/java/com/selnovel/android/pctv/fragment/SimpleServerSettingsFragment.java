/*
 * Lets the user enter or discover a server address and an optional PIN, check the device behind
 * it, and then continue. The action button runs a check until one succeeds, and after that it
 * navigates; editing the URL turns it back into a check. With a PIN, a check sends a login
 * request, stores the returned cookies and requests the configuration two seconds later; without
 * one, it requests the configuration directly. Both responses come back through onRequestFinished,
 * which picks a handler by result type. A configuration with supported firmware saves the server,
 * posts the data on the bus and points the server connector at the URL.
 */
package com.selnovel.android.pctv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.activity.BaseActivity;
import com.selnovel.android.pctv.activity.SplashScreenActivity;
import com.selnovel.android.pctv.event.DataEvent;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.net.DistanTvDiscover;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.request.ConfigRequest;
import com.selnovel.android.pctv.net.request.LoginRequest;
import com.selnovel.android.pctv.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;

public class SimpleServerSettingsFragment extends BaseFragment implements RequestFinishedCallback {

    @InjectView(R.id.btn_action)
    Button mAction;
    @InjectView(R.id.server_url)
    EditText mServerUrl;
    @InjectView(R.id.btn_distan_tv)
    Button mDistanTv;
    @InjectView(R.id.txt_device_stats)
    TextView mDeviceStats;
    @InjectView(R.id.txt_pin)
    EditText mPin;

    /**
     * Set to true only when a configuration with supported firmware arrives, and reset when the
     * URL is edited; it decides whether the action button checks or navigates.
     */
    private boolean mCheckSuccessful;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple_settings, null);
        ButterKnife.inject(this, v);
        init();
        return v;
    }

    /**
     * onBind runs before the saved server is put into the field, so that setText fires the
     * watcher. If the text is non-empty, the watcher enables the button again after the disable
     * just above.
     */
    private void init() {
        onBind();
        mAction.setEnabled(false);
        mDeviceStats.setVisibility(View.INVISIBLE);
        mServerUrl.setText(getPreferences().getServer());
    }

    void onBind() {
        mServerUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the URL after a successful check turns the button back into check
                // settings.
                mAction.setEnabled(s.length() > 0);
                if (mCheckSuccessful) {
                    onUpdateDeviceCheck(false);
                }
            }
        });
        mPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key on the PIN field acts like pressing the action button, while it is
                // enabled.
                if (EditorInfo.IME_ACTION_GO == actionId) {
                    if (mAction.isEnabled()) {
                        dispatchActionClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recomputes the button state from the current URL text each time the fragment starts.
        mAction.setEnabled(mServerUrl.getText().length() > 0);
    }

    DistanTvDiscover onCreateDiscover() {
        return new DistanTvDiscover();
    }

    @OnClick(R.id.btn_distan_tv)
    protected void dispatchDistanTVClick() {
        // The button stays disabled and the progress bar stays shown until the discover listener
        // reports back through onDistanTVDiscoverFinished.
        mDistanTv.setEnabled(false);
        showProgressBar(true);
        DistanTvDiscover discover = onCreateDiscover();
        discover.startAsync(mOnDiscoverFinishedListener);
    }

    @OnClick(R.id.btn_action)
    protected void dispatchActionClick() {
        if (wasDeviceCheckSuccessful()) {
            onNavigateByAction();
        } else {
            onCheckByAction();
        }
    }

    protected void onNavigateByAction() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SplashScreenActivity) {
            SplashScreenActivity ssa = (SplashScreenActivity) activity;
            ssa.onStartMainActivity();
        } else {
            activity.finish();
        }
    }

    protected void onCheckByAction() {
        String pin = mPin.getText().toString();
        int length = pin.length();
        // An empty PIN means no login. Any other length than 4 is rejected, so "123" shows the
        // error while "" and "1234" go on.
        if (length > 0 && length != 4) {
            showToast(R.string.err_invalid_pin);
        } else {
            String serverUrl = mServerUrl.getText().toString();
            if (!serverUrl.startsWith("http")) {
                serverUrl = "http://" + serverUrl;
                mServerUrl.setText(serverUrl);
            }
            try {
                // The created URI is discarded; only whether the text parses matters.
                URI.create(serverUrl);
            } catch (Exception e) {
                showToast(R.string.invalid_url);
                return;
            }
            onCheckConnection(serverUrl, pin);
        }
    }

    public void onCheckConnection(String serverUrl, String pin) {

        // The button is disabled while the request runs, and onRequestFinished enables it again.
        // With no attached activity, no request starts and the button stays disabled.
        mAction.setEnabled(false);
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(pin)) {
                activity.startRequest(new LoginRequest(serverUrl, pin), this);
            } else {
                activity.startRequest(new ConfigRequest(serverUrl), this);
            }
        }
    }

    DistanTvDiscover.OnDiscoverFinishedListener mOnDiscoverFinishedListener = new DistanTvDiscover.OnDiscoverFinishedListener() {
        @Override
        public void onFinished(String ip) {
            onDistanTVDiscoverFinished(ip);
        }
    };

    protected void onDistanTVDiscoverFinished(String ip) {
        mDistanTv.setEnabled(true);
        showProgressBar(false);
        BaseActivity context = getBaseActivity();
        if (context != null) {
            // An empty result shows an error but is still written into the field, which clears it;
            // the watcher then disables the action button.
            if (TextUtils.isEmpty(ip)) {
                showToast(R.string.err_unable_to_find_address_from_distan_tv);
            }
            mServerUrl.setText(ip);
        }
    }

    @Override
    public void onRequestFinished(Response response) {
        final BaseActivity context = getBaseActivity();
        mAction.setEnabled(true);
        if (context != null) {
            // String as the result type means a login, and Config means a configuration; responses
            // of any other type are ignored.
            Class<?> type = response.getRequest().getResultType();
            if (type == String.class) {
                onRequestLoginFinished(response);
            } else if (type == Config.class) {
                onRequestConfigFinished(response);
            }
        }
    }

    public void onRequestLoginFinished(Response<String> response) {
        BaseActivity context = getBaseActivity();
        // The cookie header is read before the error check, but it is stored only on success, both
        // in the preferences and on the server connector.
        String cookies = response.getResponseHeader("Set-Cookie");
        if (response.hasError()) {
            mDeviceStats.setVisibility(View.VISIBLE);
            dispatchRequestError(context, response);
        } else {
            // The button stays disabled and the progress bar shown through the two-second wait.
            // The follow-up config response enables the button again, using the server URL the
            // login request used.
            mAction.setEnabled(false);
            getPreferences().setCookies(cookies);
            getServerConnector().setCookies(cookies);
            final String serverURL = response.getRequest().getOverriddenServerURL();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Does nothing once the screen was left.
                    startRequest(new ConfigRequest(serverURL), SimpleServerSettingsFragment.this);
                }
            }, 2000);
            showProgressBar(true);
        }
    }

    public void onRequestConfigFinished(Response<Config> response) {
        BaseActivity context = getBaseActivity();
        mDeviceStats.setVisibility(View.VISIBLE);
        mAction.setEnabled(true);
        Config data = response.getData();
        if (!response.hasError() && data != null) {
            onConfigDownloaded(data, response.getRequest().getOverriddenServerURL());
        } else {
            dispatchRequestError(context, response);
        }
    }

    void dispatchRequestError(Context context, Response<?> response) {
        // Status 403 means a PIN is needed; every other failing status shows the generic
        // unable-to-connect message, both in the status text and as a toast.
        String errMsg = context.getString(response.getStatusCode() == 403 ? R.string.err_pin_required : R.string.err_unable_to_connect_to_device);
        mDeviceStats.setText(errMsg);
        showToast(errMsg);
    }

    protected void onConfigDownloaded(Config data, String serverURL) {
        Context context = getBaseActivity();
        String fw = data.getVersion();
        // An unsupported version leaves mCheckSuccessful unchanged and saves nothing.
        if (!isSupportedVersion(fw)) {
            mDeviceStats.setText(R.string.incorrect_fw);
            showToast(R.string.incorrect_fw);
        } else {
            onUpdateDeviceCheck(true);
            mDeviceStats.setText(context.getString(R.string.device_config_info_x_y, data.getDeviceId(), data.getVersion()));
            // The server is saved only here, after a supported configuration, so a failed check
            // never overwrites the stored address.
            getPreferences().setServer(serverURL);
            BusProvider.post(new DataEvent.ConfigDataEvent(data));
            PCTVApplication pctvApplication = getPCTVApplication();
            try {
                pctvApplication.getServerConnector().setServerUrl(serverURL);
                Toast.makeText(context, R.string.device_found, Toast.LENGTH_SHORT).show();
            } catch (MalformedURLException e) {
                // setServerUrl can reject as a URL a string that URI.create accepted; that checked
                // exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    boolean isSupportedVersion(String firmware) {
        int v = StringUtils.convertFwNumber(firmware);
        // Any negative value from convertFwNumber counts as supported; otherwise the number must
        // be at least 331343, so 331342 fails and 331343 passes.
        return v < 0 || v >= 331343;
    }

    void onUpdateDeviceCheck(boolean success) {
        mCheckSuccessful = success;
        // The flag and the button label change together, so the label always matches what
        // dispatchActionClick will do.
        mAction.setText(success ? R.string.action_finish : R.string.action_check_settings);
    }

    protected boolean wasDeviceCheckSuccessful() {
        return mCheckSuccessful;
    }
}
