/*
 * Tells Dagger to build one PCTVPreferences and one ServerConnector for the whole app. The
 * connector is made from those same preferences and takes its server and cookies from them when it
 * is created.
 */
package com.selnovel.android.pctv.module;

import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.util.PCTVPreferences;

import javax.inject.Singleton;

import dagger.Provides;

/**
 * The application's Dagger module: one ServerConnector and one PCTVPreferences for the app.
 */
@dagger.Module(injects = PCTVApplication.class)
public class Module {

    private final PCTVApplication mApplication;

    public Module(PCTVApplication application) {
        mApplication = application;
    }

    @Provides @Singleton
    PCTVPreferences providePreferences() {
        return new PCTVPreferences(mApplication);
    }

    @Provides @Singleton
    ServerConnector provideServerConnector(PCTVPreferences preferences) {
        return new ServerConnector(preferences);
    }
}
