/*
 * Stand-in for Anko's doAsync (Anko is not served here): runs the task on a background thread,
 * and, like Anko's default, only logs an exception the task throws.
 */
package org.jetbrains.anko

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: T.() -> Unit): Future<*> {
    return executor.submit {
        try {
            task()
        } catch (e: Throwable) {
            Log.e("doAsync", "task failed", e)
        }
    }
}
