package com.coleflowers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppUtils {
    /**
     * A stable mark of this device: made once, then kept in the app's preferences.
     */
    public static String getDeviceMark(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String mark = prefs.getString("device_mark", null);
        // The first call makes a random mark and stores it; every later call returns that same
        // stored string.
        if (mark == null) {
            mark = UUID.randomUUID().toString();
            prefs.edit().putString("device_mark", mark).apply();
        }
        return mark;
    }
}
