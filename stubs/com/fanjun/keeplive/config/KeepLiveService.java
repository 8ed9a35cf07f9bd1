/*
 * Stand-in for the KeepLive library's work callback.
 */
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
