/*
 * Holds application-wide state: the injected server connector and preferences, plus the latest
 * Config and EPG data sets, which arrive as bus events. The constructor registers on the bus and
 * builds the Dagger graph before Android calls onCreate. onCreate then injects the fields, starts
 * remote logging and gives PreviewRequest a persistent three-digit client code.
 */
package com.selnovel.android.pctv;

import android.app.Application;

import com.selnovel.android.pctv.event.DataEvent;
import com.selnovel.android.pctv.event.EPGEvent;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.module.Module;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.net.request.PreviewRequest;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.rlw.RemoteLog;
import com.squareup.otto.Subscribe;

import java.util.Random;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

/**
 * Application level, here "shared status" is hold
 */
public class PCTVApplication extends Application {

    @Inject ServerConnector mServerConnector;
    @Inject PCTVPreferences mPreferences;

    /**
     * Both stay null until the matching bus event arrives, and each new event replaces the
     * previous value.
     */
    private Config mConfig;
    private EPGDataSet[] mEPGDataSet;

    public PCTVApplication() {
        // Registering in the constructor lets bus events reach this object even before onCreate
        // runs.
        BusProvider.register(this);
        initDagger();
    }

    void initDagger() {
        Dagger.initialize(new Module(this));
    }

    @Override
    public void onCreate() {
        Dagger.inject(this);//inject first next uses mPreferences..
        super.onCreate();
        try {
            initRemoteLog();

            int code = mPreferences.getClientId();
            // Stored ids below 100 are replaced; nextInt(900) yields 0 to 899, so the new code
            // lies in 100 to 999, for example a draw of 42 gives 142.
            if (code < 100) {
                code = (new Random().nextInt(900)) + 100; // 3 digit random number
                mPreferences.setClientId(code);
            }
            PreviewRequest.CODE = code;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here aborts application startup by rethrowing it unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Init Remote Log
     */
    public void initRemoteLog() {
        // Failures here are only printed, so startup continues without remote logging.
        try {
            RemoteLog.catchUncaughtErrors();
            RemoteLog.resendRegistration();
            RemoteLog.setLogMode(255);
            RemoteLog.init(this, "PCTV-Android", "http://rlw.logserver.example", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ServerConnector getServerConnector() {
        return mServerConnector;
    }

    public Config getConfig() {
        return mConfig;
    }

    public PCTVPreferences getPreferences() {
        return mPreferences;
    }

    @Subscribe
    public void onConfigChanged(DataEvent.ConfigDataEvent ev) {
        mConfig = ev.getData();
    }

    @Subscribe
    public void onLoadEPGDataSet(EPGEvent e) {
        mEPGDataSet = e.getData();
    }

    @Nullable public EPGDataSet[] getEPGDataSet() {
        return mEPGDataSet;
    }
}
