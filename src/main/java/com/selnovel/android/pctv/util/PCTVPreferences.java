/*
 * Stores the app's settings in one private SharedPreferences file named after the class, each
 * setting under a key from Keys. Every setter commits synchronously. The sleep timer, popup
 * position, popup size type and channel list are kept as strings, parsed on read, and rewritten
 * with a fallback when parsing fails. Profile objects and the player service class are kept as
 * text too, as JSON and as a class name.
 */
package com.selnovel.android.pctv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.service.AndroidVideoService;
import com.selnovel.android.pctv.service.VideoService;
import com.selnovel.android.pctv.view.WindowManagerLayoutParams;

import org.jetbrains.annotations.NotNull;

public class PCTVPreferences {

    /**
     * Also the file name, so changing it leaves earlier settings behind in the old file.
     */
    public static String NAME = PCTVPreferences.class.getSimpleName();

    private SharedPreferences mPrefs;

    public PCTVPreferences(Context context) {
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getServer() {
        return mPrefs.getString(Keys.SERVER, null);
    }

    public boolean setServer(String value) {
        // Unlike the other setters, this one returns whether the commit succeeded.
        return mPrefs.edit().putString(Keys.SERVER, value).commit();
    }

    public String getProfile() {
        // This string key is separate from the JSON key used by the Profile overload of
        // setProfile.
        return mPrefs.getString(Keys.PROFILE, "m2ts.500k.MR");
    }

    public void setProfile(String value) {
        mPrefs.edit().putString(Keys.PROFILE, value).commit();
    }

    void clear() {
        // Removes every setting in this file, the first-start flag included.
        mPrefs.edit().clear().commit();
    }

    public boolean isFirstStart() {
        // True until something, such as TutorialActivity.finish, stores false.
        return mPrefs.getBoolean(Keys.FIRST_START, true);
    }

    public void setIsFirstStart(boolean isFirstStart) {
        mPrefs.edit().putBoolean(Keys.FIRST_START, isFirstStart).commit();
    }

    public void setClientId(int value) {
        mPrefs.edit().putInt(Keys.CLIENT_ID, value).commit();
    }

    public int getClientId() {
        // -1 when no client id has been stored.
        return mPrefs.getInt(Keys.CLIENT_ID, -1);
    }

    public void setCookies(String value) {
        mPrefs.edit().putString(Keys.COOKIES, value).commit();
    }

    public String getCookies() {
        return mPrefs.getString(Keys.COOKIES, null);
    }

    public Profile getProfileObject() {
        String json = mPrefs.getString(Keys.PROFILE_OBJ, null);
        // A missing key gives null instead of an object.
        return json != null ? JsonHelper.obtainGson().fromJson(json, Profile.class) : null;
    }

    public void setProfile(@NotNull Profile value) {
        // The object goes under PROFILE_OBJ as Gson JSON and is read back by getProfileObject.
        mPrefs.edit().putString(Keys.PROFILE_OBJ, JsonHelper.obtainGson().toJson(value)).commit();
    }

    public int getStarts() {
        // DialogHelper writes 0 for later, and -1 after rate or donate.
        return mPrefs.getInt(Keys.STARTS, 0);
    }

    public void setStarts(int value) {
        mPrefs.edit().putInt(Keys.STARTS, value).commit();
    }

    public boolean showEPGInMenu() {
        // EPG defaults are menu and notification on, workaround off.
        return mPrefs.getBoolean(Keys.EPG_MENU, true);
    }

    public void setShowEPGInMenu(boolean value) {
        mPrefs.edit().putBoolean(Keys.EPG_MENU, value).commit();
    }

    public boolean showEPGNotification() {
        return mPrefs.getBoolean(Keys.EPG_NOTIFICATION, true);
    }

    public void setShowEPGNotification(boolean value) {
        mPrefs.edit().putBoolean(Keys.EPG_NOTIFICATION, value).commit();
    }

    public boolean useEPGAccentFix() {
        // Reads the same key that setUseEPGWorkaround writes.
        return mPrefs.getBoolean(Keys.EPG_WORKAROUND, false);
    }

    public void setUseEPGWorkaround(boolean value) {
        mPrefs.edit().putBoolean(Keys.EPG_WORKAROUND, value).commit();
    }

    public String getLastVersion() {
        return mPrefs.getString(Keys.LAST_VERSION, "");
    }

    public void setLastVersion(String version) {
        mPrefs.edit().putString(Keys.LAST_VERSION, version).commit();
    }

    public int getSleepTime() {
        // Defaults to 30; text that does not parse is replaced by 30 in the store, and 30 is
        // returned.
        String v = mPrefs.getString(Keys.TIMER, "30");
        int value = 30;
        try {
            value = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            setSleepTime(value);
        }
        return value;
    }

    public void setSleepTime(int time) {
        // Written as text so that getSleepTime's parser reads it back.
        mPrefs.edit().putString(Keys.TIMER, String.valueOf(time)).commit();
    }

    @WindowManagerLayoutParams.WindowPosition
    public int getPopupPosition() {
        int value = 0;
        try {
            String v = mPrefs.getString(Keys.POPUP_POSITION, null);
            if (mPrefs != null) {
                // An unset key gives null, and parseInt(null) throws NumberFormatException, so a
                // first read stores and returns 0.
                value = Integer.parseInt(v);
            }
        } catch (NumberFormatException e) {
            setPopupPosition(value);
        }
        return value;
    }

    public void setPopupPosition(@WindowManagerLayoutParams.WindowPosition int position) {
        mPrefs.edit().putString(Keys.POPUP_POSITION, String.valueOf(position)).commit();
    }

    public int getPopupSizeType() {
        int value = 0;
        try {
            String v = mPrefs.getString(Keys.POPUP_SIZE_TYPE, null);
            if (mPrefs != null) {
                // Same fallback as the popup position: missing or bad text yields 0, which is
                // written back.
                value = Integer.parseInt(v);
            }
        } catch (NumberFormatException e) {
            setPopupSizeType(value);
        }
        return value;
    }

    public void setPopupSizeType(int value) {
        // Read back as a scale factor through getPopupSizeCoefficient.
        mPrefs.edit().putString(Keys.POPUP_SIZE_TYPE, String.valueOf(value)).commit();
    }

    public float getPopupSizeCoefficient() {
        float f;
        // Types 1, 2, 4 and 5 map to 0.1, 0.25, 0.6 and 0.75; 0 and any other value give 0.4.
        switch (getPopupSizeType()) {
            case 0:
            default:
                f = 0.4f;
                break;
            case 1:
                f = 0.1f;
                break;
            case 2:
                f = 0.25f;
                break;
            case 4:
                f = 0.6f;
                break;
            case 5:
                f = 0.75f;
                break;
        }

        return f;
    }

    public int getChannelListId() {
        int value = 0;
        try {
            String v = mPrefs.getString(Keys.CHANNEL_LIST, null);
            if (mPrefs != null) {
                // Same fallback as the popup position: missing or bad text yields 0, which is
                // written back.
                value = Integer.parseInt(v);
            }
        } catch (NumberFormatException e) {
            setChannelListId(value);
        }
        return value;
    }

    public void setChannelListId(int id) {
        mPrefs.edit().putString(Keys.CHANNEL_LIST, String.valueOf(id)).commit();
    }

    public boolean showExtInputs() {
        return mPrefs.getBoolean(Keys.EXTERNAL_INPUT, false);
    }

    public void setShowExtInputs(boolean show) {
        mPrefs.edit().putBoolean(Keys.EXTERNAL_INPUT, show).commit();
    }

    public <T extends VideoService> void setVideoPlayerClass(@NotNull Class<T> serviceClass) {
        // Stores the fully qualified name that Class.forName later loads.
        mPrefs.edit().putString(Keys.PLAYER_CLASS, serviceClass.getName()).commit();
    }

    public Class<? extends VideoService> getVideoPlayerClass() {
        String string = mPrefs.getString(Keys.PLAYER_CLASS, null);
        Class<? extends VideoService> c = null;
        try {
            // No stored name means the default service. The cast is unchecked, so the stored name
            // must refer to a VideoService subclass.
            c = string == null ? AndroidVideoService.class : (Class<? extends VideoService>) Class.forName(string);
        } catch (Throwable e) {
            // A name that cannot be loaded is overwritten with the default, so the lookup does not
            // fail again.
            setVideoPlayerClass(AndroidVideoService.class);
            c = AndroidVideoService.class;
        }
        return c;
    }

    public String getPreferredLangCode() {
        return mPrefs.getString(Keys.PREF_LANGUAGE, "eng");
    }

    void setPreferredLangCode(String langCode) {
        mPrefs.edit().putString(Keys.PREF_LANGUAGE, langCode).commit();
    }

    /**
     * Stored key strings; renaming a value makes existing data under the old key unreachable.
     */
    public static class Keys {

        public static final String SERVER = "SERVER";

        public static final String PROFILE = "PROFILE";

        public static final String FIRST_START = "FIRST_START";

        public static final String CLIENT_ID = "CLIENT_ID";

        public static final String COOKIES = "COOKIES";

        public static final String PROFILE_OBJ = "PROFILE_OBJ";

        public static final String STARTS = "STARTS";

        public static final String EPG_MENU = "EPG_MENU";

        public static final String EPG_NOTIFICATION = "EPG_NOTIFICATION";

        public static final String LAST_VERSION = "LAST_VERSION";

        public static final String EPG_WORKAROUND = "EPG_WORKAROUND";

        public static final String TIMER = "TIMER";

        public static final String POPUP_POSITION = "POPUP_POSITION";

        public static final String POPUP_SIZE_TYPE = "POPUP_SIZE_TYPE";

        public static final String CHANNEL_LIST = "CHANNEL_LIST";

        public static final String PLAYER_CLASS = "PLAYER_CLASS";

        public static final String PREF_LANGUAGE = "PREF_LANGUAGE";

        public static final String EXTERNAL_INPUT = "EXTERNAL_INPUT";
    }
}
