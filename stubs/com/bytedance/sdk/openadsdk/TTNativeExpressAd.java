/*
 * Stand-in for the ByteDance (Pangle) ad SDK's feed ad type; the stand-in never loads one.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
