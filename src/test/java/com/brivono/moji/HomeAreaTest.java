/*
 * Exercises login, friend search, friend requests and the home tab against the stub backend under
 * Robolectric. Tests open screens through JumpUtils as the app does, then take the started intent
 * off the application's queue with start or assertStarted, so each jump must be consumed in order.
 * Backend.login creates accounts and leaves the last phone as the stored session. Results are
 * checked both in UserSettingStore and in the backend's user records. RxBus channels registered by
 * a test are unregistered at its end.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.brivono.cms.net.ApiClient;
import com.brivono.cms.net.RxBus;
import com.brivono.cms.net.api.IUserApi;
import com.brivono.cms.net.model.FriendsTo;
import com.brivono.cms.net.model.UploadLocationEntity;
import com.brivono.cms.net.model.data.UserInfoEntity;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.location.activity.OtherLocationActivity;
import com.brivono.moji.page.main.activity.AddFriendsActivity;
import com.brivono.moji.page.main.activity.EmergencyAlarmActivity;
import com.brivono.moji.page.main.activity.LoginActivity;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.page.main.activity.MessageActivity;
import com.brivono.moji.utils.JumpUtils;
import com.brivono.moji.widget.navigation.NavigationTabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Home tab, login, messages and add friend against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeAreaTest {
    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    @Test
    public void codeLoginStoresSessionAndTellsMain() {
        List<Object> heard = new ArrayList<>();
        // The login screen is expected to post the number given to jumpLogin (3) on this channel,
        // exactly once, when login succeeds.
        Observable<Integer> bus = RxBus.getInstance().register("login", Integer.class);
        bus.subscribe(heard::add);
        String phone = "15200420001";
        JumpUtils.INSTANCE.jumpLogin(3);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.id_login_phone, phone);
        click(login, R.id.id_login_get_code);
        // Requesting a code is asynchronous. The stub records the code it issued, and the test
        // reads it back from there.
        Backend.waitFor(() -> Backend.SERVER.lastCode(phone) != null);

        // A wrong code must show an error toast, store no user and keep the screen open.
        type(login, R.id.id_login_code, "0");
        click(login, R.id.id_login_btn);
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSettingStore.getUserInfo());
        assertFalse(login.isFinishing());

        // The real code logs in: the screen finishes, a token and user are stored, and the bus has
        // carried only 3.
        type(login, R.id.id_login_code, Backend.SERVER.lastCode(phone));
        click(login, R.id.id_login_btn);
        Backend.waitFor(login::isFinishing);
        assertFalse(UserSettingStore.getToken().isEmpty());
        assertEquals(phone, UserSettingStore.getUserInfo().getTelnumber());
        assertEquals(Collections.singletonList(3), heard);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        RxBus.getInstance().unregister("login", bus);
    }

    @Test
    public void oneKeyLoginUsesTheLineNumber() {
        // Built directly, not through JumpUtils, because only the one-key button is used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no permission and no line number, one-key login only shows a toast.
        click(login, R.id.id_login_one_key);
        assertEquals(login.getString(R.string.login_no_line_number), ShadowToast.getTextOfLatestToast());

        // Once both phone permissions are granted and the shadow TelephonyManager has a line
        // number, the same click logs in as that number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("15200420002");
        click(login, R.id.id_login_one_key);
        Backend.waitFor(login::isFinishing);
        assertEquals("15200420002", UserSettingStore.getUserInfo().getTelnumber());
    }

    @Test
    public void findAndAddFriend() {
        // b is registered first so it exists to be found. The second login makes 15200420003 the
        // account that searches.
        String b = "15200420004";
        Backend.login(b);
        Backend.login("15200420003");
        JumpUtils.INSTANCE.jumpAddFriendsActivity();
        AddFriendsActivity add = start(AddFriendsActivity.class);
        // An unknown number shows the not-found text and hides the add button.
        type(add, R.id.id_add_friends_phone, "15200429999");
        click(add, R.id.id_add_friends_find);
        Backend.waitFor(() -> text(add, R.id.id_add_friends_result).equals(add.getString(R.string.add_friends_not_found)));
        assertEquals(View.GONE, add.findViewById(R.id.id_add_friends_add).getVisibility());

        type(add, R.id.id_add_friends_phone, b);
        click(add, R.id.id_add_friends_find);
        // Finding b shows its phone. Adding sends a request and closes the screen with the sent
        // toast.
        Backend.waitFor(() -> text(add, R.id.id_add_friends_result).equals(b));
        click(add, R.id.id_add_friends_add);
        Backend.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.add_friends_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreeFriendRequest() {
        String b = "15200420006";
        Backend.login(b);
        UserInfoEntity a = Backend.login("15200420005");
        // The request is sent while a is logged in. Logging in as b again switches the session, so
        // the message list is b's.
        api().addFriends(new FriendsTo(b)).blockingFirst();
        Backend.login(b);
        List<Object> read = new ArrayList<>();
        // The message screen is expected to post false on this channel once it has loaded, which
        // the wait below checks.
        Observable<Boolean> bus = RxBus.getInstance().register("message", Boolean.class);
        bus.subscribe(read::add);

        JumpUtils.INSTANCE.jumpMessageActivity();
        MessageActivity messages = start(MessageActivity.class);
        // row waits for the holder, so the request's row exists before its text is read.
        View row = row(messages.findViewById(R.id.id_message_recycler_view), 0);
        assertTrue(((TextView) row.findViewById(R.id.id_item_message_content)).getText().toString().contains("15200420005"));
        Backend.waitFor(() -> read.contains(false));

        // Agreeing clears the only message, which shows the empty view, and makes a a friend of b
        // on the backend.
        row.findViewById(R.id.id_item_message_agree).performClick();
        Backend.waitFor(() -> messages.findViewById(R.id.id_message_empty).getVisibility() == View.VISIBLE);
        assertTrue(Backend.SERVER.findUserByPhone(b).friends.contains(a.getUserid()));
        RxBus.getInstance().unregister("message", bus);
    }

    @Test
    public void homeListsFriendRenamesAndRelieves() {
        // b uploads a location before a logs in. postFriends then links a to b directly, without a
        // request.
        UserInfoEntity b = Backend.login("15200420008");
        api().uploadLocation(new UploadLocationEntity("Harbour Rd", "22.5", "114.1")).blockingFirst();
        String a = "15200420007";
        Backend.login(a);
        api().postFriends(new FriendsTo(b.getUserid())).blockingFirst();
        // The self row joins these stored city, district and street values with no separator,
        // giving ShenzhenFutianMain St.
        UserSettingStore.setCity("Shenzhen");
        UserSettingStore.setDistrict("Futian");
        UserSettingStore.setStreet("Main St");
        ActivityController<MainActivity> main = home();
        assertTrue(JumpUtils.INSTANCE.isLogin(main.get()));
        // home cleared the starts made during setup, so any intent here would come from isLogin.
        // With a session it must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = main.get().findViewById(R.id.id_home_recycler_view);
        View self = row(list, 0);
        assertFalse(text(self, R.id.id_item_my_love_date).isEmpty());
        assertEquals("ShenzhenFutianMain St", text(self, R.id.id_item_my_love_location));
        View friend = row(list, 1);
        assertEquals("15200420008", text(friend, R.id.id_item_my_love_name));
        assertFalse(text(friend, R.id.id_item_my_love_date).isEmpty());
        // Before VIP, the friend row shows a prompt naming the friend in place of the address.
        assertEquals("已追踪到15200420008的位置，点击查看", text(friend, R.id.id_item_my_love_location));

        // Once a is VIP and the stored user is reloaded, a pause and resume reloads the list, and
        // the friend row shows b's uploaded address.
        Backend.SERVER.findUserByPhone(a).isVip = "Y";
        UserSettingStore.saveUserInfo(api().getUserInfo().blockingFirst().getData());
        main.pause().resume();
        Backend.waitFor(() -> text(row(list, 1), R.id.id_item_my_love_location).equals("Harbour Rd"));

        // Clicking the friend opens OtherLocationActivity with b's user id under name and b's
        // track id.
        row(list, 1).performClick();
        Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherLocationActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(b.getUserid(), track.getStringExtra("name"));
        assertEquals(b.getGaodeTrackId().longValue(), track.getLongExtra("trackId", -1));

        // Renaming through the settings dialog stores a remark, and the row then shows it as the
        // name.
        Dialog settings = settings(list);
        type(settings, R.id.id_dialog_friends_settings_item_edit, "Bob");
        settings.findViewById(R.id.id_dialog_friends_settings_btn).performClick();
        Backend.waitFor(() -> text(row(list, 1), R.id.id_item_my_love_name).equals("Bob"));

        // Closing the dialog discards what was typed; requests run on the caller's thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // With io work on trampoline, any request the close might send runs before the finally, so
        // the remark check below sees its effect.
        try {
            Dialog cancelled = settings(list);
            type(cancelled, R.id.id_dialog_friends_settings_item_edit, "Carl");
            cancelled.findViewById(R.id.id_dialog_friends_settings_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resets every RxJava hook so later tests get the real io scheduler back.
            RxJavaPlugins.reset();
        }
        assertEquals("Bob", Backend.SERVER.findUserByPhone(a).remarks.get(b.getUserid()));

        // A dialog left open when its screen goes is not reused by the next screen.
        Dialog left = settings(list);
        // The old screen is run all the way to destroy while its dialog is still showing, then a
        // second MainActivity is built.
        main.pause().stop().destroy();
        ActivityController<MainActivity> again = home();
        RecyclerView list2 = again.get().findViewById(R.id.id_home_recycler_view);
        Dialog relieve = settings(list2);
        assertNotSame(left, relieve);
        // Relieve removes the friendship on the backend, and the list falls back to two rows, the
        // same count a logged-out home shows.
        relieve.findViewById(R.id.id_dialog_friends_settings_item_relieve_btn).performClick();
        Backend.waitFor(() -> list2.getAdapter().getItemCount() == 2);
        assertTrue(Backend.SERVER.findUserByPhone(a).friends.isEmpty());
    }

    @Test
    public void loggedOutHomeEntries() {
        // Logged out, the list has two rows. Its entry button and the message and SOS buttons each
        // start an activity, and each start is checked off the queue in turn.
        Activity main = home().get();
        RecyclerView list = main.findViewById(R.id.id_home_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row's button starts login, and isLogin without a session starts login again, so two
        // login intents are consumed.
        row(list, 1).findViewById(R.id.id_item_my_love_last_btn).performClick();
        assertStarted(LoginActivity.class);
        assertFalse(JumpUtils.INSTANCE.isLogin(main));
        assertStarted(LoginActivity.class);
        click(main, R.id.id_home_message);
        assertStarted(MessageActivity.class);
        click(main, R.id.id_home_sos);
        assertStarted(EmergencyAlarmActivity.class);
    }

    /** Read after Backend has pointed the app at the stub server. */
    private static IUserApi api() {
        return ApiClient.INSTANCE.getUserApi();
    }

    /** MainActivity on tab 1, with the activities its start opened cleared. */
    private static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is selected through the static NavigationTabManager after setup, and the starts
        // made so far are then dropped.
        NavigationTabManager.select(1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * Opens the settings dialog of row 1, the first friend, and returns whatever dialog is now the
     * latest.
     */
    private static Dialog settings(RecyclerView list) {
        row(list, 1).findViewById(R.id.id_item_my_love_settings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, int position) {
        // Polls while running the main looper until the holder exists, and fails after
        // Backend.waitFor's ten seconds.
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Consumes the next started intent, checks its target class, and builds that activity from it
     * so its extras arrive.
     */
    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Like start, but without building, for screens that only need to have been launched.
     */
    private static void assertStarted(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
