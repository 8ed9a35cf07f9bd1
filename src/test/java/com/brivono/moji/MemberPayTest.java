/*
 * Tests buying a membership and the membership offer shown at launch. buy() walks the chain from
 * the member screen's plan and pay type, through the pay-type dialog and the pay screen, to a new
 * order on the stub server. payResult() then carries the pay screen's result back to the member
 * screen, the way activity results travel. The fields hold that chain, so buy() must run before
 * payResult(). Tests then make the order paid or unpaid at the backend and check the VIP state
 * both locally and on the server.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivono.cms.net.model.data.NovelReqEntity;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.page.main.activity.PayPhoneActivity;
import com.brivono.moji.page.user.activity.NewMemberActivity;
import com.brivono.moji.page.user.activity.SplashMemberActivity;
import com.brivono.moji.utils.JumpUtils;
import com.brivono.moji.utils.LoadingDialog;
import com.brivono.novel.utils.server.PayResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

/** Membership purchase and the offer at launch. */
@RunWith(RobolectricTestRunner.class)
public class MemberPayTest {
    /**
     * Set by buy() and read by payResult() and the tests.
     */
    private NewMemberActivity member;
    private ShadowActivity.IntentForResult payRequest;
    private PayPhoneActivity pay;
    /**
     * The order created by the last buy(), taken from the stub server.
     */
    private String orderNo;

    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    /** Member screen from its entry, second plan, the pay type (0 Alipay, 1 WeChat), pay. */
    private void buy(String phone, int payTypeItem) {
        Backend.login(phone);
        JumpUtils.INSTANCE.jumpMemberActivity();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        member = Robolectric.buildActivity(NewMemberActivity.class, intent).setup().get();
        ((RadioGroup) member.findViewById(R.id.id_member_plans)).getChildAt(1).performClick();
        // With the second plan selected, the buy button opens a dialog that lists the pay types.
        member.findViewById(R.id.id_member_buy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, payTypeItem, 0);
        // The member screen starts the pay screen for a result. The same intent is handed back in
        // receiveResult.
        payRequest = shadowOf(member).getNextStartedActivityForResult();
        NovelReqEntity entity = (NovelReqEntity) payRequest.intent.getSerializableExtra("entity");
        // The second plan's request carries money "30" and ysmoney "90".
        assertEquals("30", entity.getMoney());
        assertEquals("90", entity.getYsmoney());
        pay = Robolectric.buildActivity(PayPhoneActivity.class, payRequest.intent).setup().get();
        // Pay type item 1 also has to be chosen on the pay screen itself.
        if (payTypeItem == 1) {
            pay.findViewById(R.id.id_wechat_pay_layout).performClick();
        }
        // Holds the previous order number, so the wait below can detect the new one by change even
        // when an earlier order exists.
        String before = Backend.SERVER.lastOrderNo();
        pay.findViewById(R.id.id_activity_pay_button).performClick();
        // Paying shows a LoadingDialog at once, before the order request returns.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        ((LoadingDialog) loading).applyAttributes(true);
        Backend.waitFor(() -> !Objects.equals(before, Backend.SERVER.lastOrderNo()));
        orderNo = Backend.SERVER.lastOrderNo();
    }

    /** Waits for the pay screen's answer, hands it to the member screen and returns it. */
    private PayResultEntity payResult(String toast) {
        // The pay screen finishes itself once it has an answer, and its result is read only after
        // that.
        Backend.waitFor(pay::isFinishing);
        assertEquals(PayPhoneActivity.Companion.getMemberCenterResultCode(), shadowOf(pay).getResultCode());
        Intent data = shadowOf(pay).getResultIntent();
        // Delivers the result to the member screen as onActivityResult would.
        shadowOf(member).receiveResult(payRequest.intent, shadowOf(pay).getResultCode(), data);
        // Waits for the member screen's toast, which shows that the result was processed.
        Backend.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return (PayResultEntity) data.getSerializableExtra("PayResultEntity");
    }

    @Test
    public void alipayAnswersUnpaidAndTheUserStaysNonVip() {
        buy("13900001801", 0);
        PayResultEntity result = payResult(member.getString(R.string.member_pay_unpaid));
        assertFalse(result.isPaySuc());
        // Pay type item 0 comes back as payType 1.
        assertEquals(1, result.getPayType());
        // The unpaid result leaves the user non-VIP both in the local store and on the server.
        assertEquals("N", UserSettingStore.getUserInfo().getIsVip());
        assertEquals("N", Backend.SERVER.findUserByPhone("13900001801").isVip);
    }

    @Test
    public void anOrderPaidAtTheBackendIsVerifiedAndMakesTheUserVip() {
        buy("13900001802", 0);
        // Marks the order paid on the server. It returns true because the order exists, and the
        // next verification then reports it paid.
        assertTrue(Backend.SERVER.markPaid(orderNo));
        payResult(member.getString(R.string.member_pay_done));
        assertEquals("Y", UserSettingStore.getUserInfo().getIsVip());
        // The member screen updates its state text as well as the stored user.
        assertEquals(member.getString(R.string.member_is_vip),
                ((TextView) member.findViewById(R.id.id_member_vip_state)).getText().toString());
    }

    @Test
    public void wechatWithoutTheAppShowsItsNotice() {
        buy("13900001803", 1);
        // Waits for the notice toast. The pay screen stays open.
        Backend.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // Finishes the pay screen that was left open.
        pay.finish();
    }

    @Test
    public void splashOfferClosesIntoMain() {
        JumpUtils.INSTANCE.jumpSplashMemberActivity();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SplashMemberActivity splash = Robolectric.buildActivity(SplashMemberActivity.class, intent).setup().get();
        // The offer's back button finishes the splash offer and starts MainActivity.
        splash.findViewById(R.id.id_member_back).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
