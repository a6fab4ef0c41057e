package com.weldarix.vshop.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldarix.vshop.MisiApp;

/** Two preference files: the personal one (user data) and the shared one (token, times). */
public class SharedPreferencesHelper {
    private static final String PREFS_PERSONAL = "misi_personal";
    private static final String PREFS_SHARED = "misi_shared";

    public static SharedPreferences getSharedPreferences(boolean ispersonal) {
        return MisiApp.getApplication().getSharedPreferences(ispersonal ? PREFS_PERSONAL : PREFS_SHARED,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(boolean ispersonal) {
        return getSharedPreferences(ispersonal).edit();
    }
}
