/*
 * Tests the launch path: the splash with its first-run guide, the permission page when permissions
 * are missing, and the resume splash after the app has spent time in the background. launch()
 * builds a SplashActivity and clicks through the three guide pages if they appear. It then returns
 * the single activity the splash starts, and fails if a second one follows. Each test starts from
 * a fresh install. tearDown turns the server's offer flag off again.
 */
package com.brivono.moji;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.page.splash.PermissionsActivity;
import com.brivono.moji.page.splash.SplashActivity;
import com.brivono.moji.page.splash.SplashResumeAdActivity;
import com.brivono.moji.page.user.activity.SplashMemberActivity;
import com.brivono.moji.page.user.fragment.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, the permission page and the splash on return from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    @After
    public void tearDown() {
        // Leaves the offer flag off, so a test that sets it to "Y" does not affect later tests.
        Backend.SERVER.setIsshow("N");
    }

    private static void grantAll() {
        // Grants the four permissions that the splash checks before going on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Launches the splash, walks the guide if it shows, and returns what the splash opens. */
    private static Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ViewPager guide = splash.findViewById(R.id.id_activity_splash_guide_content);
        // The splash either shows the guide or navigates straight away, and the wait ends on
        // whichever happens first.
        Backend.waitFor(() -> guide.getAdapter() != null || app().peekNextStartedActivity() != null);
        if (guide.getAdapter() != null) {
            PagerAdapter pages = guide.getAdapter();
            assertEquals(3, pages.getCount());
            for (int i = 0; i < 3; i++) {
                ((View) pages.instantiateItem(new FrameLayout(splash), i)).performClick();
            }
        }
        Backend.waitFor(() -> app().peekNextStartedActivity() != null);
        Intent next = app().getNextStartedActivity();
        // Exactly one navigation ends the splash.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the queued work has run, no second activity may have been started.
        assertNull(app().peekNextStartedActivity());
        return next;
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstRunWalksTheGuideToMainThenSecondRunSkipsIt() {
        grantAll();
        Intent main = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Device login stored an anonymous user.
        assertNotNull(UserSettingStore.getUserInfo());
        // Device login left a non-empty token for the anonymous user.
        assertFalse(UserSettingStore.getToken().isEmpty());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // By the time MainActivity has been built, the guide flag is off, so the second launch
        // below goes without the guide.
        assertFalse(UserSettingStore.isFirstSplashGuide());

        // With the offer flag set, the splash opens the membership offer instead of MainActivity.
        Backend.SERVER.setIsshow("Y");
        Intent offer = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(SplashMemberActivity.class.getName(), offer.getComponent().getClassName());
    }

    @Test
    public void deepLinkLandsOnItsTab() {
        grantAll();
        // The guide flag is turned off so the deep link is followed at once.
        UserSettingStore.setFirstSplashGuide(false);
        Intent main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("moji://open?appmodel=3")));
        // The link's appmodel=3 is copied into the intent extra of the same name.
        assertEquals(3, main.getIntExtra("appmodel", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Tab 3 is created asynchronously, so the test waits for it before checking that it is
        // shown.
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment3") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment3") instanceof UserFragment);
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("fragment3").isHidden());
    }

    @Test
    public void lackingPermissionOpensThePermissionPage() {
        // No permission has been granted, so the splash opens the permission page.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Backend.waitFor(() -> app().peekNextStartedActivity() != null);
        Intent request = app().getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        PermissionsActivity page = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        assertNotNull(shadowOf(page).getLastRequestedPermission());
        // -1 is PackageManager.PERMISSION_DENIED, so the phone-state permission is refused.
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The refusal dialog names the phone permission.
        assertTrue(message.getText().toString().contains(page.getString(R.string.permission_phone_str)));
        // The negative button gives up. The page finishes with RESULT_QUIT.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(PermissionsActivity.RESULT_QUIT, shadowOf(page).getResultCode());

        shadowOf(splash.get()).receiveResult(request, PermissionsActivity.RESULT_QUIT, null);
        // The splash ends itself when it receives RESULT_QUIT.
        assertTrue(splash.get().isFinishing());

        PermissionsActivity again = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        again.onBackPressed();
        // On the permission page, the first back press does not finish it and the second does.
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void returnAfterTenSecondsShowsTheResumeSplash() throws InterruptedException {
        grantAll();
        Backend.login("13800000001");
        UserSettingStore.setFirstSplashGuide(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Sends the activity to the background.
        main.pause().stop();
        // Appli measures the gap with the wall clock, which Robolectric does not move.
        Thread.sleep(10_100);
        // Coming back after more than ten seconds starts SplashResumeAdActivity.
        main.restart().start().resume();
        Intent resume = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashResumeAdActivity.class.getName(), resume.getComponent().getClassName());

        SplashResumeAdActivity ad = Robolectric.buildActivity(SplashResumeAdActivity.class, resume).setup().get();
        // The resume splash finishes by itself.
        Backend.waitFor(ad::isFinishing);

        main.pause().stop();
        // A return straight away, with no gap, starts nothing.
        main.restart().start().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

}
