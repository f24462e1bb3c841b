/*
 * Robolectric tests for binding bank cards and withdrawing to them, driven through the app's
 * screens against the test backend. PayKit signs users in (with the given balance), opens screens,
 * binds cards and sets pay passwords by REST where a test needs them as setup. The card and
 * withdrawal rows are read back from the backend's "cards" and "txns" tables. Adding a card takes
 * two screens: the number is checked on AddBankCardActivity, then holder, ID and phone are entered
 * on InputCardInfoActivity. A withdrawal passes through a fee notice dialog and a password sheet.
 */
package com.landaren.jike.ui.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.ui.bankcard.addbankcard.AddBankCardActivity;
import com.landaren.jike.ui.bankcard.addbankcard.InputCardInfoActivity;
import com.landaren.jike.ui.bankcard.bankcards.BankcardsActivity;
import com.landaren.jike.ui.bankcard.withdraw.WithDrawActivity;
import com.landaren.jike.ui.bankcard.withdraw.WithDrawCardsActivity;
import com.landaren.jike.ui.pay.PayKit;
import com.landaren.jike.ui.wallet.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {
    /**
     * Card numbers the test backend recognises; the assertions tie them to 中国工商银行 储蓄卡, 中国农业银行 and
     * 招商银行 信用卡.
     */
    private static final String ICBC = "6222020000000000018", ABC = "6228480000000000018", CMB_CREDIT = "6225880000000000010";

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Filters the backend's cards by owner and keeps their stored order.
     */
    private static List<JsonObject> cards(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : AppHost.backend().rows("cards")) if (uid.equals(c.get("uid").getAsString())) l.add(c);
        return l;
    }

    /**
     * First step of adding a card: enter the number, go on, and expect the second step's screen.
     */
    private static Activity checkNumber(Activity add, String no) {
        set(add, R.id.bankcard_no, no);
        add.findViewById(R.id.next_to_check_bankcard).performClick();
        return PayKit.next(InputCardInfoActivity.class);
    }

    @Test
    public void addsACardInTwoStepsAndTheListShowsIt() {
        // The last argument is the starting balance, zero here because nothing is withdrawn.
        String uid = PayKit.signIn("13700000201", "卡甲", 0);
        ActivityController<BankcardsActivity> list = Robolectric.buildActivity(BankcardsActivity.class, PayKit.screen(BankcardsActivity.class)).setup();
        assertTrue(PayKit.shows(list.get(), "没有绑定银行卡", 10000));
        list.get().findViewById(R.id.add_bankcard).performClick();
        Activity add = PayKit.next(AddBankCardActivity.class);
        // The holder field is hidden until the user has verified their identity, which this fresh
        // user has not.
        assertTrue(AppHost.runUntil(() -> add.findViewById(R.id.bankcard_name).getVisibility() == View.GONE, 10000));
        set(add, R.id.bankcard_no, "6222020000000000019");
        add.findViewById(R.id.next_to_check_bankcard).performClick();
        // Differs from ICBC only in the last digit and must be rejected on the first screen, with
        // no screen opened within 300 ms.
        assertTrue(PayKit.shows(add, "银行卡号无效，请核对后重新输入", 10000));
        assertNull(AppHost.nextScreen(300));

        Activity info = checkNumber(add, ICBC);
        assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("中国工商银行 储蓄卡"));
        // A savings card needs no validity date, so that row stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.bankcard_deadline_parent).getVisibility());
        set(info, R.id.bankcard_name, "王五");
        set(info, R.id.idcard_no, "11010519900101123");
        set(info, R.id.idcard_mobile, "13700000201");
        info.findViewById(R.id.check_bankcard_and_idcard).performClick();
        // 17 characters fails at once with one message; the 18-character number with last
        // character 3 fails with a different wording.
        assertTrue(PayKit.shows(info, "身份证号有误，请核对后重新输入", 5000));
        set(info, R.id.idcard_no, "110105199001011233");
        info.findViewById(R.id.check_bankcard_and_idcard).performClick();
        assertTrue(PayKit.shows(info, "身份证号码有误，请核对后重新输入", 10000));
        set(info, R.id.idcard_no, "110105199001011232");
        info.findViewById(R.id.check_bankcard_and_idcard).performClick();
        // Last character 2 is accepted, and a successful bind closes the screen.
        assertTrue(AppHost.runUntil(info::isFinishing, 10000));

        List<JsonObject> cards = cards(uid);
        assertEquals(1, cards.size());
        // Only the last four digits are kept with the card, and the list masks the rest.
        assertEquals("0018", cards.get(0).get("cardno_end").getAsString());
        assertEquals(1, cards.get(0).get("status").getAsInt());
        // Pause and resume make the list fetch again, so the new card shows.
        list.pause().resume();
        assertTrue(PayKit.shows(list.get(), "****  ****  ****  0018", 10000));
        assertTrue(AppHost.texts(list.get().getWindow().getDecorView()).containsAll(List.of("中国工商银行", "储蓄卡")));
    }

    @Test
    public void aVerifiedUserAddsACreditCardWithOnlyItsValidity() {
        String uid = PayKit.signIn("13700000202", "卡乙", 0);
        JsonObject id = new JsonObject();
        id.addProperty("realname", "赵六");
        id.addProperty("cardno", "110105198502022349");
        // Verifies the user's identity directly by REST, so the add screen shows the verified name
        // and the info step skips name and ID.
        PayKit.rest(AppConfig.getInstance().getToken(), "POST", "identification/idcard", id);
        Activity add = AppHost.launch(PayKit.screen(AddBankCardActivity.class));
        assertTrue(PayKit.shows(add, "赵六", 10000));

        Activity info = checkNumber(add, CMB_CREDIT);
        assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("招商银行 信用卡"));
        assertFalse(info.findViewById(R.id.bankcard_name).isShown());
        assertFalse(info.findViewById(R.id.idcard_no).isShown());
        set(info, R.id.idcard_mobile, "13700000202");
        info.findViewById(R.id.check_bankcard_and_idcard).performClick();
        // A credit card needs a validity date, and saving is refused until one is chosen.
        assertTrue(PayKit.shows(info, "请填写信用卡有效期", 10000));
        info.findViewById(R.id.bankcard_deadline_parent).performClick();
        // Confirms the date picker dialog through its 确定 button; the check below expects the month
        // 01 and any two-digit year.
        for (View b : PayKit.dialog().getTouchables()) if (b instanceof Button && "确定".contentEquals(((Button) b).getText())) b.performClick();
        String validity = ((android.widget.TextView) info.findViewById(R.id.bankcard_deadline)).getText().toString();
        assertTrue(validity, validity.matches("01/\\d\\d"));
        info.findViewById(R.id.check_bankcard_and_idcard).performClick();
        assertTrue(AppHost.runUntil(info::isFinishing, 10000));
        JsonObject card = cards(uid).get(0);
        // Stored as type "cc" with support 0, which the withdrawal card list shows as not usable
        // for withdrawal.
        assertEquals("cc", card.get("type").getAsString());
        assertEquals(0, card.get("support").getAsInt());
    }

    @Test
    public void withdrawalWithoutACardLeadsToAddingOneCheckedForWithdrawal() {
        PayKit.signIn("13700000203", "卡丙", 0);
        Activity wd = AppHost.launch(PayKit.screen(WithDrawActivity.class));
        // With no card, the card row offers to add one, and confirming the withdrawal is refused.
        assertTrue(PayKit.shows(wd, "添加银行卡", 10000));
        wd.findViewById(R.id.sure_withdraw).performClick();
        assertTrue(PayKit.shows(wd, "请先添加银行卡", 5000));
        wd.findViewById(R.id.select_bankcard).performClick();
        Intent started = AppHost.nextScreen(5000);
        // The add-card screen is opened with the extra "which_pager'" set to 1 when it comes from
        // withdrawal.
        assertEquals(1, started.getIntExtra("which_pager'", 0));
        Activity add = AppHost.launch(started);
        set(add, R.id.bankcard_no, CMB_CREDIT);
        add.findViewById(R.id.next_to_check_bankcard).performClick();
        // Because the card was asked for from withdrawal, a credit card brings a warning first;
        // accepting it still goes on to the second step.
        assertTrue(PayKit.dialogShows("信用卡不能用于提现，仍可绑定", 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity info = PayKit.next(InputCardInfoActivity.class);
        assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("招商银行 信用卡"));
    }

    @Test
    public void withdrawsToTheChosenCardAfterTheFeeNoticeAndThePassword() {
        // A balance of 300000 shows as ￥3000.00: amounts are kept in hundredths, as the txn
        // amounts below confirm.
        String uid = PayKit.signIn("13700000204", "卡丁", 300000);
        PayKit.setPayPassword("13700000204", "975310");
        String token = AppConfig.getInstance().getToken();
        // Bound in this order, so the pick list shows ICBC, the credit card, then ABC.
        for (String no : new String[]{ICBC, CMB_CREDIT, ABC}) PayKit.bindCard(token, no, "钱七", "110105199001011232", "13700000204");
        Activity wallet = AppHost.launch(PayKit.screen(WalletActivity.class));
        assertTrue(PayKit.shows(wallet, "已绑定3张银行卡", 10000));
        wallet.findViewById(R.id.take_out_money).performClick();
        Activity wd = PayKit.next(WithDrawActivity.class);
        assertTrue(PayKit.shows(wd, "可用余额￥3000.00,", 10000));
        // Balance and cards arrive separately, so each is waited for.
        assertTrue(PayKit.shows(wd, "中国工商银行", 10000)); // the cards come by their own request

        wd.findViewById(R.id.select_bankcard).performClick();
        Intent pick = AppHost.nextScreen(5000);
        assertEquals(WithDrawCardsActivity.class.getName(), pick.getComponent().getClassName());
        Activity cards = AppHost.launch(pick);
        ListView lv = (ListView) cards.findViewById(R.id.withdraw_card_list);
        // The list has one row more than the three cards.
        assertEquals(3, lv.getAdapter().getCount() - 1);
        assertTrue(AppHost.texts(lv).contains("不支持提现"));
        // Position 1 is the credit card; picking it shows an error and keeps the screen open.
        lv.performItemClick(null, 1, 1);
        assertTrue(PayKit.shows(cards, "不支持的卡片类型", 5000));
        assertFalse(cards.isFinishing());
        // Position 2 is the ABC card. Its pick is handed back by hand, and the withdraw screen
        // then names that bank.
        lv.performItemClick(null, 2, 2);
        assertTrue(cards.isFinishing());
        shadowOf(wd).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertTrue(PayKit.shows(wd, "中国农业银行", 5000));

        set(wd, R.id.amount, "5");
        wd.findViewById(R.id.sure_withdraw).performClick();
        // Below the 10.0 minimum, so no fee notice appears.
        assertTrue(PayKit.shows(wd, "最小起提金额10.0元", 5000));
        wd.findViewById(R.id.take_out_all).performClick();
        // Withdraw-all fills the whole balance; the next step overwrites it with 66.60.
        assertEquals("3000.00", ((EditText) wd.findViewById(R.id.amount)).getText().toString());
        // Still within the free withdrawals, so no fee: 6660 is stored with handlingFee 0, and
        // 3000.00 − 66.60 leaves 2933.40.
        withdraw(wd, "66.60", "本次提现66.60元，本月剩余免费提现次数3次，免除2.00元手续，实际入账金额66.60元", "975310");
        // A new withdraw screen starts with the default card, ICBC, which the second stored txn
        // names.
        Activity wd2 = AppHost.launch(PayKit.screen(WithDrawActivity.class));
        assertTrue(PayKit.shows(wd2, "可用余额￥2933.40,", 10000) && PayKit.shows(wd2, "中国工商银行", 10000));
        // The wrong password must keep the screen open with an error. Only the retry with the
        // right one stores the 250000 amount with a 1500 fee.
        withdraw(wd2, "2500", "本次提现2500.00元，已超出免费提现限额，扣除手续费15.00元，实际入账金额2485.00元", "000000");
        assertTrue(PayKit.shows(wd2, "支付密码错误", 10000));
        withdraw(wd2, "2500", "本次提现2500.00元，已超出免费提现限额，扣除手续费15.00元，实际入账金额2485.00元", "975310");

        List<JsonObject> withdrawals = new ArrayList<>();
        for (JsonObject t : AppHost.backend().rows("txns")) if (uid.equals(t.get("uid").getAsString()) && t.get("type").getAsInt() == 2) withdrawals.add(t);
        assertEquals(2, withdrawals.size());
        assertEquals("提现到中国农业银行(0018)", withdrawals.get(0).get("title").getAsString());
        // Amounts in hundredths: 66.60 yuan is 6660.
        assertEquals(6660, withdrawals.get(0).get("amount").getAsInt());
        assertEquals(0, withdrawals.get(0).get("handlingFee").getAsInt());
        assertEquals(250000, withdrawals.get(1).get("amount").getAsInt());
        assertEquals(1500, withdrawals.get(1).get("handlingFee").getAsInt());
        assertEquals("提现到中国工商银行(0018)", withdrawals.get(1).get("title").getAsString());
    }

    /** Amount, confirm, the fee notice's button, then the password sheet; a right password closes the screen. */
    private static void withdraw(Activity wd, String amount, String notice, String pass) {
        set(wd, R.id.amount, amount);
        // Confirming shows the fee notice, whose text the caller supplies in full.
        wd.findViewById(R.id.sure_withdraw).performClick();
        assertTrue(PayKit.dialogShows(notice, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The password sheet repeats the amount with ￥.
        assertTrue(PayKit.dialogShows("￥" + amount, 5000));
        PayKit.type(PayKit.dialog(), pass);
        // In these tests "000000" is the wrong password, so the screen stays open and the caller
        // checks the error instead.
        if (!pass.equals("000000")) assertTrue(AppHost.runUntil(wd::isFinishing, 10000));
    }
}
