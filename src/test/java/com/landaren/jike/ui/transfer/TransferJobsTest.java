/*
 * Tests transfers made through TakeOutMoneyActivity, checking both the screens and the backend's
 * stored balances in cents. One transfer starts from a one-to-one chat and is paid from the
 * account balance; it must pass the balance check, the setting of a pay password and the password
 * itself. The other pays through WeChat with a shadowed Ping++ and is only completed once the
 * payment is confirmed on return.
 */
package com.landaren.jike.ui.transfer;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.ui.pay.PaidPingpp;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.pay.PayKit;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.ui.seek.Kit;
import com.landaren.jike.presenter.transaction.TransferPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * User ids of the two payees whose balances the tests check.
     */
    private static final String CLEANER = "5a0000000000000000000001", REPAIRER = "5a0000000000000000000002";

    /**
     * Reads the $bal field of the user's row in cents, failing with the uid if no row matches.
     */
    static long balance(String uid) {
        for (JsonObject u : AppHost.backend().rows("users")) if (uid.equals(u.get("uid").getAsString())) return u.get("$bal").getAsLong();
        throw new AssertionError(uid);
    }

    /**
     * Fills the amount, presses pay, then picks the payment way by its view id in the dialog.
     */
    static void pay(Activity t, String amount, int way) {
        ((EditText) t.findViewById(R.id.input_money)).setText(amount);
        t.findViewById(R.id.pay).performClick();
        PayKit.dialog().findViewById(way).performClick();
    }

    @Test
    public void transferToAChatPartnerByBalanceShowsInTheChat() {
        // The user starts with 5000 cents, that is 50.00.
        String uid = PayKit.signIn("13700000401", "转甲", 5000);
        long before = balance(CLEANER);
        Activity chat = AppHost.launch(PayKit.screen(SigleChatActivity.class).putExtra("memberId", CLEANER));
        assertTrue(PayKit.shows(chat, "洁净家政", 10000));
        chat.findViewById(R.id.send_other).performClick();
        chat.findViewById(R.id.transfer_button).performClick();
        Activity t = PayKit.next(TakeOutMoneyActivity.class);
        assertTrue(PayKit.shows(t, "你正在向洁净家政发起一笔转账,请输入转账金额", 5000));
        // Pressing pay with no amount only prompts for one.
        t.findViewById(R.id.pay).performClick();
        assertTrue(PayKit.shows(t, "请输入转账金额", 5000));
        assertTrue(AppHost.runUntil(() -> Kit.field(TransferPresenter.class, Kit.field(TakeOutMoneyActivity.class, t, "mPresenter"), "mBalance") != null, 10000)); // the balance (own request) decides 余额不足
        // 60 exceeds the 50.00 balance, so the payment is refused.
        pay(t, "60", R.id.account_pay);
        assertTrue(PayKit.shows(t, "余额不足", 5000));
        pay(t, "12.5", R.id.account_pay);
        // A user with no pay password is first sent to set one.
        PayKit.next(SetPasswordActivity.class);
        PayKit.setPayPassword("13700000401", "864200");

        pay(t, "12.5", R.id.account_pay);
        assertTrue(PayKit.dialogShows("输入支付密码", 5000));
        PayKit.type(PayKit.dialog(), "000000");
        assertTrue(PayKit.shows(t, "支付密码错误", 10000));
        // A wrong password leaves the balance untouched.
        assertEquals(5000, balance(uid));
        pay(t, "12.5", R.id.account_pay);
        assertTrue(PayKit.dialogShows("输入支付密码", 5000) && PayKit.dialogShows("￥12.50", 5000)); // the amount sheet shows ￥12.50 too
        PayKit.type(PayKit.dialog(), "864200");
        assertTrue(AppHost.runUntil(t::isFinishing, 10000));
        // 5000 minus 1250 for 12.50 leaves 3750, and the payee gains exactly 1250.
        assertEquals(3750, balance(uid));
        assertEquals(before + 1250, balance(CLEANER));
        // The chat then shows the transfer as a message.
        assertTrue(PayKit.shows(chat, "￥12.50", 10000));
        assertTrue(AppHost.texts(chat.getWindow().getDecorView()).contains("给对方转账"));
    }

    @Test
    @Config(shadows = PaidPingpp.class)
    public void aWeChatTransferIsCheckedWhenTheUserComesBackFromPayment() {
        String uid = PayKit.signIn("13700000402", "转乙", 0);
        long before = balance(REPAIRER);
        // A controller is kept so payByPing can deliver the payment result back to the activity.
        ActivityController<TakeOutMoneyActivity> c = Robolectric.buildActivity(TakeOutMoneyActivity.class, PayKit.screen(TakeOutMoneyActivity.class)
                .putExtra("uid", REPAIRER).putExtra("avatar", "avatars/s2.png").putExtra("nickname", "李师傅维修")).setup();
        pay(c.get(), "8", R.id.wechat_pay);
        PayKit.payByPing(c, false);
        // An unconfirmed payment keeps the screen open with a notice.
        assertTrue(PayKit.shows(c.get(), "支付尚未完成", 10000));
        assertFalse(c.get().isFinishing());
        // The shadow reports a payment as paid only while this flag is set; it is reset in finally
        // so later tests see unpaid again.
        PaidPingpp.paid = true;
        try {
            pay(c.get(), "8", R.id.wechat_pay);
            PayKit.payByPing(c, true);
        } finally {
            PaidPingpp.paid = false;
        }
        assertTrue(AppHost.runUntil(c.get()::isFinishing, 10000));
        // 8 yuan arrives as 800 cents.
        assertEquals(before + 800, balance(REPAIRER));
        List<JsonObject> txns = AppHost.backend().rows("txns");
        // Takes the first transaction row of this payer and checks its title and the "wx" mode.
        JsonObject mine = txns.stream().filter(x -> uid.equals(x.get("uid").getAsString())).findFirst().get();
        assertEquals("转账给李师傅维修", mine.get("title").getAsString());
        assertEquals("wx", mine.get("mode").getAsString());
    }
}
