/*
 * Checks the update check MainActivity runs when it opens. A backend versionCode of 99 brings up
 * an update dialog, and confirming it starts DownLoadServices, which queues a DownloadManager
 * request for the offered APK URL. Cancelling records the current version and stops the next check
 * from opening another dialog, while a code of 2 brings up no update dialog. tearDown restores the
 * io scheduler and the backend's starting version so later test classes see unchanged state.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.brivono.cms.utils.ToastUtils;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.utils.server.DownLoadServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The update check MainActivity runs when it opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
    /**
     * Set by openMain; the cancel test reuses it to run showDialog a second time on the same
     * activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Backend.freshInstall();
        // Requests run on the calling thread, so one idle delivers every answer: "nothing shown"
        // is then known.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // A null handler removes the trampoline override, so tests that run later in the same JVM
        // get the normal io scheduler again.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Puts back code 2, name "1.0.1" and the default download URL, the values StartTest
        // expects for the version name.
        Backend.SERVER.setVersion(2, "1.0.1", null);
    }

    /** Opens MainActivity with the backend offering versionCode; returns the update dialog, if shown. */
    private AlertDialog openMain(int versionCode) {
        // Name "9.0" and a URL ending in moji-9.apk let the download test check both the request
        // URI and the destination file name.
        Backend.SERVER.setVersion(versionCode, "9.0", Backend.SERVER.url() + "/download/moji-9.apk");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The latest dialog is whichever one MainActivity opened last. It counts as the update
        // dialog only when its negative button reads R.string.update_cancel; otherwise openMain
        // returns null.
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence cancel = latest.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
        return main.getString(R.string.update_cancel).equals(cancel.toString()) ? latest : null;
    }

    @Test
    public void aNewerVersionIsDownloadedOnConfirm() {
        AlertDialog dialog = openMain(99);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler start its service before the queue of started services
        // is searched.
        ShadowLooper.idleMainLooper();
        Intent service;
        do { // MainActivity has started the location service before
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownLoadServices.class.getName().equals(service.getComponent().getClassName()));
        // create() followed by handleIntent() runs the service's work synchronously, so the
        // download request and its id exist once this line returns.
        DownLoadServices svc = Robolectric.buildIntentService(DownLoadServices.class, service).create().handleIntent().get();
        // The enqueued download's id is read back from the "xw" preferences under "taskid"; -1 is
        // the default when nothing was stored.
        long taskId = svc.getSharedPreferences("xw", Context.MODE_PRIVATE).getLong("taskid", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) svc.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(taskId);
        assertEquals(Backend.SERVER.url() + "/download/moji-9.apk", shadowOf(request).getUri().toString());
        // The destination's last path segment is expected to be the file name at the end of the
        // offered URL.
        assertEquals("moji-9.apk", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void cancelIsRememberedAndTheNextCheckSkipped() {
        AlertDialog dialog = openMain(99);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling stores the app's current version as the marker that this version's prompt was
        // declined.
        assertEquals(ToastUtils.getCurrentVersion(), UserSettingStore.getCancelUpdateDate());
        main.showDialog();
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the same object, so the second check opened no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSameVersionShowsNothing() {
        // With the backend's code at 2, the check shows no dialog whose cancel button reads
        // update_cancel.
        assertNull(openMain(2));
    }
}
