/*
 * Process-wide wrapper around one private SharedPreferences file. It stores boolean flags for the
 * privacy agreement, the storage and camera choices, and the splash permission step. Each flag has
 * a setter that writes with apply and a getter that defaults to false. getInstance creates the one
 * instance lazily using double-checked locking.
 */
package com.dratetix.passenger.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {
    /**
     * File and key names are what is persisted, so renaming any of them makes previously saved
     * values read as false.
     */
    private static final String NAME = "tongfan_app_settings";
    private static final String KEY_PRIVACY_AGREEMENT = "tongfan_agreement_accepted";
    private static final String EXTERNAL_STORAGE = "choose_EXTERNAL_STORAGE";
    private static final String CAMERA = "choose_camera";
    private static final String KEY_INIT_PERMISSION = "tongfan_init_permission";
    /**
     * volatile is what makes the double-checked locking in getInstance see a fully constructed
     * object from other threads.
     */
    private static volatile MyPreferences instance = null;

    private final SharedPreferences preferences;

    private MyPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static MyPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (MyPreferences.class) {
                if (instance == null) {
                    instance = new MyPreferences(context);
                }
            }
        }
        return instance;
    }

    public void setAgreePrivacyAgreement(boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following has call already sees the new value.
        preferences.edit().putBoolean(KEY_PRIVACY_AGREEMENT, value).apply();
    }

    public void setEXTERNAL_STORAGE(boolean value) {
        preferences.edit().putBoolean(EXTERNAL_STORAGE, value).apply();
    }

    public void setCAMERA(boolean value) {
        preferences.edit().putBoolean(CAMERA, value).apply();
    }

    public boolean hasAgreePrivacyAgreement() {
        return preferences.getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }

    public boolean hasCAMERA() {
        return preferences.getBoolean(CAMERA, false);
    }

    public boolean hasEXTERNAL_STORAGE() {
        return preferences.getBoolean(EXTERNAL_STORAGE, false);
    }

    public void setInitSplashPermission(boolean value) {
        preferences.edit().putBoolean(KEY_INIT_PERMISSION, value).apply();
    }

    public boolean hasInitSplashPermission() {
        return preferences.getBoolean(KEY_INIT_PERMISSION, false);
    }
}
