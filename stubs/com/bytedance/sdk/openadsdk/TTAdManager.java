/*
 * Stand-in for the ByteDance (Pangle) ad SDK: hands out ad loaders that have no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
