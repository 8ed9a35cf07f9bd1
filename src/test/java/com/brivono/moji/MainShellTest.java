/*
 * Tests the main screen as a shell. It covers switching between three tab fragments that are kept
 * and hidden rather than rebuilt, the first-run privacy dialog, the location overlay that is
 * closed for good or leads to membership, and double-back exit. Each test starts from a fresh
 * install, and several build a second MainActivity to check what persisted settings change on the
 * next launch.
 */
package com.brivono.moji;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.home.fragment.HomeFragment;
import com.brivono.moji.page.location.fragment.LocationFragment;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.page.user.activity.NewMemberActivity;
import com.brivono.moji.page.user.fragment.UserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main shell with its three tabs, first-run dialogs and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    /**
     * Tab fragments are tagged "fragment" plus the tab number, and the tab buttons use the view
     * ids 1 to 3.
     */
    private static Fragment tab(MainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment" + id);
    }

    @Test
    public void tabsShowTheirFragmentsAndKeepThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 is the one present right after setup.
        assertTrue(tab(activity, 2) instanceof LocationFragment);
        activity.findViewById(1).performClick();
        assertTrue(tab(activity, 1) instanceof HomeFragment);
        // Switching tabs hides the previous fragment instead of removing it.
        assertTrue(tab(activity, 2).isHidden());
        activity.findViewById(3).performClick();
        assertTrue(tab(activity, 3) instanceof UserFragment);
        assertTrue(tab(activity, 1).isHidden());
        Fragment location = tab(activity, 2);
        activity.findViewById(2).performClick();
        // Going back to tab 2 reuses the same fragment instance and shows it again.
        assertSame(location, tab(activity, 2));
        assertFalse(location.isHidden());
        assertTrue(tab(activity, 3).isHidden());

        // A new main screen highlights its own tabs.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selection is checked on a separate activity, so each MainActivity has to track its own
        // selected tab.
        again.findViewById(3).performClick();
        TextView title = again.findViewById(3).findViewById(R.id.id_navigation_tab_icon);
        // A selected tab's label takes color_25262B.
        assertEquals(again.getResources().getColor(R.color.color_25262B), title.getCurrentTextColor());
    }

    @Test
    public void privacyAgreementSendsTheActivityRequestOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the agreement sends the activity request. The wait holds until the store
        // records that it was shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(UserSettingStore::isAppActivityShown);
        // Accepting also clears the first-privacy flag, which is why the next launch shows no
        // dialog.
        assertFalse(UserSettingStore.isFirstPrivacyDialog());

        // Clears the recorded dialogs, so a null below means the second launch opened none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationOverlayClosesOrOpensMembership() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.id_fragment_location_dialog_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.findViewById(R.id.id_fragment_location_dialog_close).performClick();
        // Closing the overlay hides it now and, as the next activity shows, on later launches too.
        assertEquals(View.GONE, overlay.getVisibility());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.id_fragment_location_dialog_layout).getVisibility());

        // A new install shows it again; its button leads to membership.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_setting", 0).edit().clear().commit();
        // With the "user_setting" preferences wiped, the screen acts as a new install and shows
        // the overlay again.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The overlay button hides the overlay and starts NewMemberActivity.
        fresh.findViewById(R.id.id_fragment_location_dialog_btn).performClick();
        assertEquals(View.GONE, fresh.findViewById(R.id.id_fragment_location_dialog_layout).getVisibility());
        assertEquals(NewMemberActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the nav_back_again_finish toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.nav_back_again_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        later.onBackPressed();
        // 1600 ms between the presses is longer than the exit window, so the second press counts
        // as a new first press and the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        later.onBackPressed();
        assertFalse(later.isFinishing());
    }
}
