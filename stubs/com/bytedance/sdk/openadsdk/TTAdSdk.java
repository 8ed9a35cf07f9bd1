/*
 * Stand-in for the ByteDance (Pangle) ad SDK, which no registry here serves: it loads no ads and
 * answers every request with "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * Empty, unlike Pangle, which initialises the SDK.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
