package com.coleflowers.utils;

import com.zalsatro.imgfilter.BuildConfig;
import com.zalsatro.imgfilter.Config.Conf;

import java.util.concurrent.atomic.AtomicLong;

public class MsUnits {
    private static final AtomicLong LAST_TRANSACTION = new AtomicLong();

    /**
     * The base user agent with the app's mark and version appended.
     */
    public static String getJFUserAgent(String base) {
        return base + " " + Conf.UA_SUFFIX + "/" + getVersionName();
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The type and the current time in milliseconds, moved on by one where two calls meet in the
     * same millisecond, so that every call gets its own transaction.
     */
    public static String buildTransaction(String type) {
        long now = System.currentTimeMillis();
        // Example: two calls in millisecond 1000 give type1000 and type1001, and a call at 1001
        // then gets type1002; the atomic update keeps threads distinct too.
        return type + LAST_TRANSACTION.updateAndGet(last -> Math.max(last + 1, now));
    }
}
