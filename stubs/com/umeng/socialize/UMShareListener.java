/*
 * Stand-in for the Umeng share SDK's share callback type.
 */
package com.umeng.socialize;

public interface UMShareListener {
}
