/*
 * Mutable event holding a language string, null until setLanguage is called.
 */
package com.selnovel.android.pctv.event;

public class ChangeAudioEvent {

    private String mLanguage;

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }
}
