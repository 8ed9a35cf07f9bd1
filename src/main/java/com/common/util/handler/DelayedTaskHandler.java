package com.common.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper for delayed tasks.
 */
public class DelayedTaskHandler extends Handler {
    public DelayedTaskHandler() {
        super(Looper.getMainLooper());
    }
}
