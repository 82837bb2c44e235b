/*
 * Dagger binding that constructs PCTVApplication and fills its two injected fields. The linker
 * calls attach first, which resolves the ServerConnector and PCTVPreferences bindings by key.
 * getDependencies reports both as members-injection dependencies. get creates an instance with the
 * no-argument constructor, then injectMembers copies a value from each binding into the matching
 * field.
 */
package com.selnovel.android.pctv;

import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.util.PCTVPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding used by Dagger to create PCTVApplication instances and inject their members.
 *
 */
public final class PCTVApplication$$InjectAdapter extends Binding<PCTVApplication> implements Provider<PCTVApplication>, MembersInjector<PCTVApplication> {
    private Binding<ServerConnector> mServerConnector;
    private Binding<PCTVPreferences> mPreferences;

    public PCTVApplication$$InjectAdapter() {
        // The false argument marks the binding as not singleton, and the members key lets the same
        // adapter serve members-only injection such as Dagger.inject.
        super("com.selnovel.android.pctv.PCTVApplication", "members/com.selnovel.android.pctv.PCTVApplication", false, PCTVApplication.class);
    }

    @Override
    public void attach(Linker linker) {
        mServerConnector = (Binding<ServerConnector>) linker.requestBinding("com.selnovel.android.pctv.net.ServerConnector", PCTVApplication.class, getClass().getClassLoader());
        mPreferences = (Binding<PCTVPreferences>) linker.requestBinding("com.selnovel.android.pctv.util.PCTVPreferences", PCTVApplication.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mServerConnector);
        injectMembersBindings.add(mPreferences);
    }

    @Override
    public PCTVApplication get() {
        PCTVApplication result = new PCTVApplication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PCTVApplication object) {
        // Both bindings are null until attach has run, so this needs linking done first.
        object.mServerConnector = mServerConnector.get();
        object.mPreferences = mPreferences.get();
    }

}
