/*
 * Drives the emergency screens under Robolectric against the stub backend. Each test starts from a
 * fresh install, logs in, opens a screen from the intent JumpUtils started, clicks its views, and
 * then waits on the backend's records (contacts, alarms), not on the UI. addInDialog and button
 * act on the latest dialog, so they must come after the click that opens it. Rows are read from
 * the RecyclerView's view holders, which stay null until layout and the list request finish, so
 * row is polled through waitFor.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivono.cms.net.ApiClient;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.main.activity.EmergencyAlarmActivity;
import com.brivono.moji.page.user.activity.EmergencyContactActivity;
import com.brivono.moji.page.user.activity.SelectEmergencyContactActivity;
import com.brivono.moji.utils.JumpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** SOS, the emergency-contact list and picking a contact from friends. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    @Before
    public void setUp() {
        // Clears the static session fields and gives the device a new ANDROID_ID, so each test is
        // a new user to the backend.
        Backend.freshInstall();
    }

    @Test
    public void sosWithoutContactAsksForOneThenAlarms() {
        Backend.login("13700000001");
        JumpUtils.INSTANCE.jumpEmergencyAlarmActivity();
        // open checks that the jump really started EmergencyAlarmActivity before building it from
        // that intent.
        EmergencyAlarmActivity sos = open(EmergencyAlarmActivity.class);
        sos.findViewById(R.id.id_emergency_alarm_sos).performClick();
        // With no contact stored, the SOS click opens a dialog and sends no alarm, as the empty
        // alarm list confirms.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Backend.SERVER.alarms().isEmpty());
        addInDialog("13900000009");
        StubBackend.UserRecord user = Backend.SERVER.findUserByPhone("13700000001");
        // Adding the contact is asynchronous; the second SOS click waits until the backend holds
        // it.
        Backend.waitFor(() -> user.contacts.size() == 1);
        sos.findViewById(R.id.id_emergency_alarm_sos).performClick();
        // Exactly one alarm, raised for the logged-in user and sent to the phone just added.
        Backend.waitFor(() -> Backend.SERVER.alarms().size() == 1);
        assertEquals(user.id, Backend.SERVER.alarms().get(0).userId);
        assertEquals("13900000009", Backend.SERVER.alarms().get(0).phones.get(0));
    }

    @Test
    public void onlyVipAddsContactsAndDeleteNeedsConfirm() {
        Backend.login("13700000002");
        JumpUtils.INSTANCE.jumpEmergencyContactActivity();
        EmergencyContactActivity page = open(EmergencyContactActivity.class);
        idle();
        page.findViewById(R.id.ic_emergency_contact_go_to_add).performClick();
        // A user who is not VIP gets only a toast, and no add dialog opens.
        assertEquals("您没有权限，请购买会员", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        StubBackend.UserRecord user = Backend.SERVER.findUserByPhone("13700000002");
        // The flag is set on the backend record, then the stored user is reloaded from the
        // backend, so both sides show VIP before the click is tried again.
        user.isVip = "Y";
        UserSettingStore.saveUserInfo(ApiClient.INSTANCE.getUserApi().getUserInfo().blockingFirst().getData());
        page.findViewById(R.id.ic_emergency_contact_go_to_add).performClick();
        addInDialog("13900000001");
        Backend.waitFor(() -> user.contacts.size() == 1);
        RecyclerView list = page.findViewById(R.id.ic_emergency_contact_recycler_view);
        // With one contact stored, row 1 carries the add button that opens the add dialog again.
        Backend.waitFor(() -> row(list, 1) != null);
        row(list, 1).findViewById(R.id.id_item_emergency_contact_add_btn).performClick();
        addInDialog("13900000002");
        Backend.waitFor(() -> user.contacts.size() == 2 && row(list, 2) != null);

        // Deleting row 0 only opens a confirm dialog, so the count stays at two until its positive
        // button is pressed; afterwards the second phone is the one left.
        row(list, 0).findViewById(R.id.id_item_emergency_contact_delete_img).performClick();
        idle();
        assertEquals(2, user.contacts.size());
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> user.contacts.size() == 1);
        assertEquals("13900000002", user.contacts.get(0)[1]);
    }

    @Test
    public void pickingAFriendReturnsItsPhone() {
        // Three accounts are created. The last login leaves 13700000013 as the session, and it is
        // made a friend of the other two directly in the stub backend.
        Backend.login("13700000011");
        Backend.login("13700000012");
        Backend.login("13700000013");
        StubBackend.UserRecord me = Backend.SERVER.findUserByPhone("13700000013");
        for (String phone : new String[] {"13700000011", "13700000012"}) {
            StubBackend.UserRecord friend = Backend.SERVER.findUserByPhone(phone);
            me.friends.add(friend.id);
            friend.friends.add(me.id);
        }
        // Seeding one contact makes the friend with 13700000012 show as already added in the
        // picker.
        me.contacts.add(new String[] {"c1", "13700000012"});
        JumpUtils.INSTANCE.jumpEmergencyContactActivity();
        EmergencyContactActivity page = open(EmergencyContactActivity.class);
        RecyclerView list = page.findViewById(R.id.ic_emergency_contact_recycler_view);
        Backend.waitFor(() -> row(list, 1) != null);
        row(list, 1).findViewById(R.id.id_item_emergency_contact_add_btn).performClick();
        idle();
        // The add dialog's neutral button opens the friend picker for a result, in place of typing
        // a phone.
        button(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Robolectric records the intent started for a result. Building the picker from it lets
        // receiveResult match the request later.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        SelectEmergencyContactActivity select =
                Robolectric.buildActivity(SelectEmergencyContactActivity.class, pick).setup().get();
        RecyclerView friends = select.findViewById(R.id.ic_emergency_contact_recycler_view);
        Backend.waitFor(() -> row(friends, 1) != null);
        // Row 1 is the friend already among the contacts, and clicking it leaves the picker open.
        // Row 0 can be chosen, and choosing it finishes the picker with that friend's phone.
        TextView added = row(friends, 1).findViewById(R.id.id_item_emergency_contact_select_state);
        assertEquals("已添加", added.getText().toString());
        added.performClick();
        assertFalse(select.isFinishing());
        TextView choose = row(friends, 0).findViewById(R.id.id_item_emergency_contact_select_state);
        assertEquals("选择", choose.getText().toString());
        choose.performClick();
        assertTrue(select.isFinishing());
        assertEquals(SelectEmergencyContactActivity.Companion.getSELECT_CONTACT_RESULT_CODE(), shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("13700000011", result.getStringExtra("phone"));

        // Robolectric does not route results between activities built separately, so the result is
        // handed to the contact page here. The page then stores the picked phone as a second
        // contact.
        shadowOf(page).receiveResult(pick, shadowOf(select).getResultCode(), result);
        Backend.waitFor(() -> me.contacts.size() == 2);
        assertEquals("13700000011", me.contacts.get(1)[1]);
    }

    /**
     * Idles first so the dialog opened by the previous click is showing. It then types the phone
     * into the field, confirms, and idles again to run the work that follows.
     */
    private static void addInDialog(String phone) {
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_add_emergency_contact_edit)).setText(phone);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Casts the latest dialog to the support AlertDialog, so any other dialog type throws here.
     */
    private static android.widget.Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /**
     * Returns null rather than throwing when the row is not laid out yet, so it can be polled in
     * waitFor.
     */
    private static android.view.View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent from the application's queue, so calls must match the jumps
     * one for one and in order.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
