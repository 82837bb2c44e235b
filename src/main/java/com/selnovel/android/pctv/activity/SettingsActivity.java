/*
 * Shows the settings screen over the preferences file named by PCTVPreferences.NAME and fills the
 * profile and channel list choices from the server. Each resume starts a download only for data
 * not yet held, and the results arrive in onProfilesLoaded and onChannelListsLoaded, which build
 * the list entries and enable the preferences. The loaded arrays are saved with the instance state
 * and passed back through the same methods on restore, which runs before onResume, so a recreated
 * screen does not fetch them again. Change listeners store the chosen profile, stop the old player
 * service and post popup events on the bus.
 */
package com.selnovel.android.pctv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.event.PopupPositionEvent;
import com.selnovel.android.pctv.event.UpdatePopupViewLayoutParamsEvent;
import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.executor.LoadProfilesExecutor;
import com.selnovel.android.pctv.net.executor.OnProgressChangedListener;
import com.selnovel.android.pctv.net.executor.SimpleRequestExecutor;
import com.selnovel.android.pctv.net.request.ChannelListsRequest;
import com.selnovel.android.pctv.service.VideoService;
import com.selnovel.android.pctv.util.PCTVPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class SettingsActivity extends PreferenceActivity implements LoadProfilesExecutor.OnLoadProfilesFinished {

	private static final String CHANNEL_LIST = "CHANNEL_LIST";

	private static final String PROFILES = "PROFILES";

	private Profile[] mProfiles;

	private ChannelList[] mChannelLists;

	private HashMap<String, Profile> mProfilesMap;

	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread running onCreate, the main thread, and postPopupWindowUpdate
		// queues work on it.
		mHandler = new Handler();
		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesName(PCTVPreferences.NAME);
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.settings);
		init();
		bind();
	}

	private void init() {
		Preference preference = findPreference("PLAYER_CLASS");
		// The PLAYER_CLASS choice stays disabled, with an explanatory summary, on devices that
		// lack both the x86 and the armeabi-v7a ABIs.
		boolean arm7OrX86 = isArm7OrX86();
		preference.setEnabled(arm7OrX86);
		if (!arm7OrX86) {
			preference.setSummary(R.string.only_player_only_for_platforms);
		}
	}

	@SuppressLint("NewApi")
	private boolean isArm7OrX86() {
		HashSet<String> platforms = new HashSet<String>();
		// From Lollipop the full ABI lists are read, while older releases expose only CPU_ABI and
		// CPU_ABI2. A device listing arm64-v8a and armeabi-v7a returns true, and one with only
		// armeabi returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			platforms.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
			platforms.addAll(Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
			platforms.addAll(Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
		} else {
			platforms.add(Build.CPU_ABI.toLowerCase());
			platforms.add(Build.CPU_ABI2.toLowerCase());
		}
		return platforms.contains("x86") || platforms.contains("armeabi-v7a");
	}

	@Override
	protected void onResume() {
		super.onResume();
		onDownloadProfiles();
		onDownloadChannelLists();
	}

	private void onDownloadChannelLists() {
		// A failed load leaves mChannelLists null, so the next resume tries again.
		if (mChannelLists == null) {
			Preference channelListPreference = findPreference(CHANNEL_LIST);
			channelListPreference.setEnabled(false);
			channelListPreference.setSummary(R.string.action_loading);
			new SimpleRequestExecutor<ChannelList[]>(getPCTVApplication().getServerConnector(), new ChannelListsRequest(),
					new SimpleRequestExecutor.OnFinishedListener<ChannelList[]>() {

						@Override
						public void onFinished(Response<ChannelList[]> response) {
							// getData may be null on failure, and onChannelListsLoaded then shows
							// an error and keeps the preference disabled.
							onChannelListsLoaded(response.getData());
						}
					}).start();
		}
	}

	private void bind() {
		ListPreference profilePreference = (ListPreference) findPreference("PROFILE");
		profilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				// The profile list's values are profile ids, so the id maps back to the Profile
				// built in onProfilesLoaded, which is handed to the preferences.
				Profile profile = mProfilesMap.get(value);
				getPCTVPreferences().setProfile(profile);
				return true;
			}
		});

		ListPreference popupPositionPreference = (ListPreference) findPreference("POPUP_POSITION");
		popupPositionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String newPosition = (String) newValue;
				// Entry values must be integer strings, otherwise parseInt throws
				// NumberFormatException.
				BusProvider.post(new PopupPositionEvent(Integer.parseInt(newPosition)));
				return true; //change
			}
		});

		ListPreference playerClassPreference = (ListPreference) findPreference("PLAYER_CLASS");
		playerClassPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Class<? extends VideoService> videoPlayerClass = getPCTVPreferences().getVideoPlayerClass();
				String newClass = (String) newValue;
				// The running service is stopped only when the choice differs from the current
				// class, so choosing the same player leaves it running.
				if (!newClass.equals(videoPlayerClass.getName())) {
					stopService(new Intent(SettingsActivity.this, videoPlayerClass));
				}
				return true; //change
			}
		});

		/**
		 * Listen for popup position change, when listener has been triggered
		 * the {@link UpdatePopupViewLayoutParamsEvent} is sent
		 */
		ListPreference popupPositionChangePreference = (ListPreference) findPreference("POPUP_POSITION");
		popupPositionChangePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// This listener replaces the one above, so it posts the new position too.
				BusProvider.post(new PopupPositionEvent(Integer.parseInt((String) newValue)));
				postPopupWindowUpdate();
				return true; //change
			}
		});
		
		/**
		 * Listen for popup size type change, when listener has been triggered
		 * the {@link UpdatePopupViewLayoutParamsEvent} is sent
		 */
		ListPreference popupSizeTypePreference = (ListPreference) findPreference("POPUP_SIZE_TYPE");
		popupSizeTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				postPopupWindowUpdate();
				return true; //change
			}
		});
	}

	private void postPopupWindowUpdate() {
		// The runnable runs after onPreferenceChange has returned true and the preference has
		// stored the new value, so the event follows the change.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BusProvider.post(new UpdatePopupViewLayoutParamsEvent());
			}
		});
	}
	
	private void onDownloadProfiles() {
		// onProfilesLoaded sets mProfiles even for an empty array, so a screen showing no profiles
		// does not retry, and a download starts only while mProfiles is null.
		if (mProfiles == null) {
			// Passing this registers the activity as the finish callback, so the results arrive in
			// onProfilesLoaded.
			LoadProfilesExecutor loadProfilesExecutor = new LoadProfilesExecutor(getPCTVApplication().getServerConnector(), this);
			final Preference profilePreference = findPreference("PROFILE");
			loadProfilesExecutor.setProgressChangedListener(new OnProgressChangedListener() {

				@Override
				public void onProgressChanged(int percents) {
					// Progress 42 gives the loading text followed by "42%%", which ListPreference's
					// own formatting of the summary shows as "42%".
					profilePreference.setSummary(String.format("%s %s%%%%", getString(R.string.action_loading), percents));
				}
			});

			Config config = getPCTVApplication().getConfig();
			// Without a Config no download starts and mProfiles stays null, so the next resume
			// checks again.
			if (config != null) {
				loadProfilesExecutor.start(config);
			} else {
				profilePreference.setSummary(R.string.err_unable_to_connect_to_device);
			}
		}
	}

	public PCTVApplication getPCTVApplication() {
		return (PCTVApplication) getApplication();
	}

	public PCTVPreferences getPCTVPreferences() {
		return getPCTVApplication().getPreferences();
	}

	@Override
	public void onProfilesLoaded(Profile[] profiles) {
		mProfiles = profiles;
		ListPreference profilePreference = (ListPreference) findPreference("PROFILE");
		// A fresh map is built for each load, and the entries hold each profile's list description
		// while the values hold its id, index for index.
		mProfilesMap = new HashMap<String, Profile>();
		String[] values = new String[profiles.length];
		CharSequence[] entries = new CharSequence[profiles.length];
		for (int i = 0; i < values.length; i++) {
			Profile profile = profiles[i];
			String id = profile.getId();
			mProfilesMap.put(id, profile);
			entries[i] = profile.getListDescription();
			values[i] = id;
		}

		String value = profilePreference.getValue();
		// With no stored list value, the value held by PCTVPreferences is selected, and
		// ListPreference.setValue also persists it.
		if (value == null) {
			String preSelected = getPCTVPreferences().getProfile();
			profilePreference.setValue(preSelected);
		}

		profilePreference.setEntries(entries);
		profilePreference.setEntryValues(values);
		// An empty profile array disables the list and shows the no-profile summary.
		boolean enable = values.length > 0;
		profilePreference.setEnabled(enable);
		profilePreference.setSummary(enable ? R.string.profile_summary : R.string.err_no_profile);
	}

	public void onChannelListsLoaded(ChannelList[] channelLists) {
		ListPreference channelListPreference = (ListPreference) findPreference(CHANNEL_LIST);
		if (channelLists == null) {
			channelListPreference.setSummary(R.string.unable_to_load_data);
		} else {
			// Sorting uses ChannelList's natural order and requires it to be Comparable. The array
			// is stored only on success, so a null result is fetched again on the next resume.
			Arrays.sort(channelLists);
			mChannelLists = channelLists;
			// One extra slot holds the all-channels entry with value "0" and shifts each list by
			// one, so lists with ids 5 and 9 give the values "0", "5" and "9".
			String[] values = new String[channelLists.length + 1];
			String[] entries = new String[channelLists.length + 1];
			values[0] = "0";
			entries[0] = getString(R.string.all_channels);
			for (int i = 0, j = 1; i < channelLists.length; i++, j++) {
				ChannelList cl = channelLists[i];
				values[j] = String.valueOf(cl.getId());
				entries[j] = cl.getDisplayName();
			}
			channelListPreference.setSummary(R.string.channel_list_summary);
			channelListPreference.setEntries(entries);
			channelListPreference.setEntryValues(values);
			channelListPreference.setEnabled(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Data that was never loaded is saved as an empty array, and restore ignores empty arrays,
		// so that data is downloaded again on resume.
		outState.putParcelableArray(PROFILES, mProfiles != null ? mProfiles : new Profile[0]);
		outState.putParcelableArray(CHANNEL_LIST, mChannelLists != null ? mChannelLists : new ChannelList[0]);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		Profile[] profiles = null;
		Parcelable[] parcelableArray = state.getParcelableArray(PROFILES);
		if (parcelableArray != null) {
			profiles = new Profile[parcelableArray.length];
			// getParcelableArray returns a Parcelable[] that cannot be cast to Profile[], so the
			// elements are copied into a typed array, and arraycopy checks each element's type as
			// it stores it.
			System.arraycopy(parcelableArray, 0, profiles, 0, profiles.length);
		}
		if (profiles != null && profiles.length > 0) {
			onProfilesLoaded(profiles);
		}

		//channel list
		ChannelList[] channelLists = null;
		parcelableArray = state.getParcelableArray(CHANNEL_LIST);
		if (parcelableArray != null) {
			channelLists = new ChannelList[parcelableArray.length];
			System.arraycopy(parcelableArray, 0, channelLists, 0, channelLists.length);
		}

		if (channelLists != null && channelLists.length > 0) {
			onChannelListsLoaded(channelLists);
		}
		// The entries and values are set before super restores the saved state of the preference
		// screen.
		super.onRestoreInstanceState(state);
	}
}
