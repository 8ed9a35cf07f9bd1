/*
 * Drives the "me" tab and the screens it leads to, running the app against the test backend. It
 * covers the profile and renaming, feedback, the more-settings entries and logout, account
 * cancellation, the battery-optimisation entry and sharing. Each screen is reached as the app
 * reaches it: a JumpUtils call starts an activity, and open() takes that Intent from the
 * application's started-activity queue, checks its target and builds the activity from it. Answers
 * that arrive asynchronously are awaited with Backend.waitFor, and blocks that must finish
 * synchronously switch the RxJava io scheduler to trampoline.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivono.cms.common.Constants;
import com.brivono.cms.net.ApiClient;
import com.brivono.cms.net.RxBus;
import com.brivono.cms.net.model.data.UserInfoEntity;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.page.user.activity.FeedBackActivity;
import com.brivono.moji.page.user.activity.LocationSettingActivity;
import com.brivono.moji.page.user.activity.LogoutInfoActivity;
import com.brivono.moji.page.user.activity.OtherLocationSettingActivity;
import com.brivono.moji.page.user.activity.SettingMoreActivity;
import com.brivono.moji.page.web.activity.NovelWebviewActivity;
import com.brivono.moji.utils.JumpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The me tab and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh install and logs in its own phone number, from
        // 13600000001 to 13600000005, where it needs a user.
        Backend.freshInstall();
    }

    @Test
    public void meTabShowsProfileAndRenames() {
        Backend.login("13600000001");
        StubBackend.UserRecord user = Backend.SERVER.findUserByPhone("13600000001");
        // The nickname is set directly on the server's record before the profile is fetched, so
        // the fetched user info already carries "Alice".
        user.nickname = "Alice";
        Backend.SERVER.addCoupon(user.id, "new", "5");
        // blockingFirst fetches the user info synchronously and saves it locally before
        // MainActivity is built, so the tab has a profile to show when it opens.
        UserSettingStore.saveUserInfo(ApiClient.INSTANCE.getUserApi().getUserInfo().blockingFirst().getData());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is dispatched on the bus; the fragment it shows is then looked up under the
        // tag "fragment3".
        RxBus.getInstance().dispatch("open_main_page", 3);
        // Idling completes the fragment switch the bus event posted, so findFragmentByTag finds
        // the fragment and its view.
        idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("fragment3").getView();
        TextView name = tab.findViewById(R.id.id_user_fragment_nickname);
        assertEquals("Alice", name.getText().toString());
        assertEquals("13600000001", text(tab, R.id.id_user_fragment_phone));
        // The coupon line fills in later than the name and phone, so it is polled; the one coupon
        // added above should read as 1.
        Backend.waitFor(() -> text(tab, R.id.id_user_fragment_coupon).equals("优惠券：1张"));

        // Closing the dialog discards what was typed; requests run on the caller's thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            name.performClick();
            // Clicking the name opens an edit dialog, which is the latest dialog right after the
            // click.
            Dialog cancelled = ShadowDialog.getLatestDialog();
            ((EditText) cancelled.findViewById(R.id.id_dialog_friends_settings_item_edit)).setText("Carl");
            cancelled.findViewById(R.id.id_dialog_friends_settings_close).performClick();
            idle();
        } finally {
            // Resetting clears every RxJava hook even if a click throws; the rest of the test runs
            // with normal threading and relies on waitFor.
            RxJavaPlugins.reset();
        }
        // Because requests ran synchronously and the looper was idled, the unchanged server record
        // shows that closing sent no rename, not that one was still on its way.
        assertEquals("Alice", user.nickname);

        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_dialog_friends_settings_item_edit)).setText("Bob");
        dialog.findViewById(R.id.id_dialog_friends_settings_btn).performClick();
        // Confirming must change both the server's record and the label on the tab, so the test
        // waits for both.
        Backend.waitFor(() -> "Bob".equals(user.nickname) && "Bob".equals(name.getText().toString()));
    }

    @Test
    public void feedbackReachesBackendAndEmptyIsRefused() {
        Backend.login("13600000002");
        JumpUtils.INSTANCE.jumpFeedBackActivity();
        FeedBackActivity page = open(FeedBackActivity.class);
        // The server's feedback list is counted before submitting, and the empty submit must leave
        // that count unchanged.
        int before = Backend.SERVER.feedbacks().size();
        // With the content box still empty, submit should only raise a toast, send nothing and
        // keep the page open.
        page.findViewById(R.id.id_feedback_submit).performClick();
        idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.SERVER.feedbacks().size());
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.id_feedback_content)).setText("track is late");
        page.findViewById(R.id.id_feedback_submit).performClick();
        // The page finishes after a successful submit, so finishing marks the point at which the
        // feedback has reached the server.
        Backend.waitFor(page::isFinishing);
        assertTrue(Backend.SERVER.feedbacks().contains("track is late"));
    }

    @Test
    public void settingMoreEntriesOpenTheirScreensAndLogOut() {
        Backend.login("13600000003");
        JumpUtils.INSTANCE.jumpSettingMoreActivity();
        SettingMoreActivity page = open(SettingMoreActivity.class);
        page.findViewById(R.id.id_setting_more_location).performClick();
        // Each click starts exactly one activity, and next() takes them from the queue in the
        // order they were started.
        assertEquals(LocationSettingActivity.class.getName(), next().getComponent().getClassName());
        page.findViewById(R.id.id_setting_more_cancellation).performClick();
        assertEquals(LogoutInfoActivity.class.getName(), next().getComponent().getClassName());
        // Agreement and privacy both open NovelWebviewActivity; they differ only in the "url"
        // extra, which must end in "/agreement" or "/privacy".
        for (int id : new int[] {R.id.id_setting_more_agreement, R.id.id_setting_more_privacy}) {
            page.findViewById(id).performClick();
            Intent web = next();
            assertEquals(NovelWebviewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").endsWith(id == R.id.id_setting_more_privacy ? "/privacy" : "/agreement"));
        }
        List<Integer> relogin = new ArrayList<>();
        // Bus events on this key are collected so the test can check that logout dispatches
        // exactly one.
        RxBus.getInstance().register("deveice_login", Integer.class).subscribe(relogin::add);
        page.findViewById(R.id.id_setting_more_logout).performClick();
        assertEquals(1, relogin.size());
        // After logout the local token is the empty string, the stored user info is null and the
        // settings page is finishing.
        assertEquals("", UserSettingStore.getToken());
        assertNull(UserSettingStore.getUserInfo());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellationNeedsTheAgreementThenClearsTheSession() {
        Backend.login("13600000004");
        JumpUtils.INSTANCE.jumpLogoutInfoActivity();
        LogoutInfoActivity page = open(LogoutInfoActivity.class);
        // Submitting before the agreement is ticked only raises a toast; the stored user info is
        // still present afterwards.
        page.findViewById(R.id.id_logout_agreement_btn).performClick();
        idle();
        assertEquals("请勾选注销协议", ShadowToast.getTextOfLatestToast());
        assertNotNull(UserSettingStore.getUserInfo());
        // Tapping the agreement row ticks it, so the same submit click now goes ahead and finishes
        // the page.
        page.findViewById(R.id.id_logout_agreement_layout).performClick();
        page.findViewById(R.id.id_logout_agreement_btn).performClick();
        Backend.waitFor(page::isFinishing);
        assertEquals("", UserSettingStore.getToken());
        assertEquals("", UserSettingStore.getUserId());
        assertNull(UserSettingStore.getUserInfo());
        // The server-side token is null too, so the session is ended on the server as well as in
        // local storage.
        assertNull(Backend.SERVER.findUserByPhone("13600000004").token);
    }

    @Test
    public void batteryEntryShowsUntilExemptAndAsksForExemption() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // While the app is not exempt from battery optimisation, the entry must be visible and
        // tapping it must ask the system for an exemption.
        shadowOf(power).setIgnoringBatteryOptimizations(pkg, false);
        JumpUtils.INSTANCE.jumpLocationSettingActivity();
        LocationSettingActivity page = open(LocationSettingActivity.class);
        View battery = page.findViewById(R.id.id_battery_optimization_setting);
        assertEquals(View.VISIBLE, battery.getVisibility());
        battery.performClick();
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        // The request names the app through a "package:" data URI.
        assertEquals("package:" + pkg, ask.getDataString());

        shadowOf(power).setIgnoringBatteryOptimizations(pkg, true);
        // A fresh jump is needed because open() takes the next started Intent, and the first one
        // was already used.
        JumpUtils.INSTANCE.jumpLocationSettingActivity();
        assertEquals(View.GONE, open(LocationSettingActivity.class).findViewById(R.id.id_battery_optimization_setting).getVisibility());
    }

    @Test
    public void shareSendsTheLinkWithUid() {
        UserInfoEntity me = Backend.login("13600000005");
        JumpUtils.INSTANCE.jumpOtherLocationSettingActivity();
        OtherLocationSettingActivity page = open(OtherLocationSettingActivity.class);
        page.findViewById(R.id.id_battery_optimization_share).performClick();
        // Sharing starts a chooser that wraps the actual send Intent in EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the download URL followed by "?uid=" and the logged-in user's
        // id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.DeviceInfo.downloadUrl + "?uid=" + me.getUserid()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, including work posted by clicks and bus events.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes and returns the oldest activity Intent the application has started; Robolectric
     * returns null when none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks that the next started Intent targets cls and builds that activity from the same
     * Intent, so its extras reach the activity; setup() takes it through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
