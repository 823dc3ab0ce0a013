/*
 * Stand-in for the Baidu ad SDK's splash ad (an ad service, not rebuilt here): with no ad network
 * here, it reports onAdFailed to its listener once its parent is shown.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    private static int maxVideoCacheCapacityMb;

    public SplashAd(Context context, ViewGroup parent, final SplashAdListener listener, String adPlaceId, boolean canClick) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad network");
            }
        });
    }

    public static void setMaxVideoCacheCapacityMb(int mb) {
        maxVideoCacheCapacityMb = mb;
    }
}
