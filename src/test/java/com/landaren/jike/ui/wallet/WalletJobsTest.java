/*
 * Robolectric tests drive the wallet screen end to end against the AppHost backend, seeding money
 * and records through PayKit REST helpers before any activity starts. The first test signs in,
 * tops up, posts two coupon claims, opens the wallet from the home side list and checks the
 * balance, the summary lines and where each entry leads. The second seeds twelve top-ups plus one
 * transfer paid through Ping++. It then checks that the transaction list loads ten rows, pages to
 * thirteen in reverse storage order and stops paging at the end, and that the first row's detail
 * opens the counterparty.
 */
package com.landaren.jike.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.pay.data.Transaction;
import com.landaren.jike.ui.bankcard.bankcards.BankcardsActivity;
import com.landaren.jike.ui.coupon.MyCouponListActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.pay.PayKit;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.wallet.detail.TransctionDetailActivity;
import com.landaren.jike.ui.wallet.list.TransctionListActivity;
import com.landaren.jike.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Test
    public void walletShowsBalanceAndCountsAndOpensItsEntries() {
        String uid = PayKit.signIn("13700000101", "钱包甲", 10000);
        // The shown balance is the sign-in amount plus this top-up, in cents: 10000 + 2345 =
        // 12345, expected on screen as 123.45.
        AppHost.backend().topUp(uid, 2345);
        for (String icid : new String[]{"5c0000000000000000000001", "5c0000000000000000000003"}) {
            JsonObject claim = new JsonObject();
            claim.addProperty("icid", icid);
            PayKit.rest(AppConfig.getInstance().getToken(), "POST", "coupons", claim);
        }
        Activity home = AppHost.launch(PayKit.screen(HomeActivity.class));
        ((ListView) home.findViewById(R.id.slide_list)).performItemClick(null, 1, 1);
        Activity wallet = PayKit.next(WalletActivity.class);
        assertTrue(PayKit.shows(wallet, "123.45", 10000));
        List<String> texts = AppHost.texts(wallet.getWindow().getDecorView());
        // The list itself is the failure message, so a mismatch prints every text found in the
        // wallet's view tree.
        assertTrue(texts.toString(), texts.containsAll(List.of("近30天共有2笔交易", "尚未绑定银行卡", "1张即将过期2张可用")));

        // This account has no pay password yet, so the take-out entry leads to
        // SetPasswordActivity.
        wallet.findViewById(R.id.take_out_money).performClick();
        PayKit.next(SetPasswordActivity.class);
        wallet.findViewById(R.id.pay_shield_item).performClick();
        // The pay-security page is taken as the started Intent rather than a launched activity, so
        // its extras are read directly.
        Intent page = AppHost.nextScreen(5000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.getInstance().getWebUrlHead() + "pay_sec", page.getStringExtra("web_url"));
        // Both URL checks pin one value: the configured web head plus pay_sec, where the head must
        // end in /web/.
        assertTrue(page.getStringExtra("web_url").endsWith("/web/pay_sec"));
        assertEquals("支付安全", page.getStringExtra("title"));
        wallet.findViewById(R.id.bankcards_item).performClick();
        PayKit.next(BankcardsActivity.class);
        wallet.findViewById(R.id.coupon_item).performClick();
        assertEquals("normal", PayKit.next(MyCouponListActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void transactionsComeTenAtATimeAndADetailOpensTheCounterparty() {
        String uid = PayKit.signIn("13700000102", "钱包乙", 0);
        // Twelve top-ups of 100, 200, … 1200 cents; with the transfer below, the account has the
        // 13 transactions the wallet summary expects.
        for (int i = 1; i <= 12; i++) AppHost.backend().topUp(uid, i * 100);
        // the partner pays by WeChat from their own phone: charge, then Ping++ reports it paid
        String partner = PayKit.token("13800000001");
        JsonObject transfer = new JsonObject();
        transfer.addProperty("to", uid);
        transfer.addProperty("amount", 666);
        transfer.addProperty("mode", "pingpp:wx");
        // The charge object from the transfer response is handed to pingPaid, which marks it paid
        // before the wallet is opened.
        PayKit.pingPaid(PayKit.rest(partner, "POST", "payments/transfers", transfer).getAsJsonObject().getAsJsonObject("charge"));

        Activity wallet = AppHost.launch(PayKit.screen(WalletActivity.class));
        assertTrue(PayKit.shows(wallet, "近30天共有13笔交易", 10000));
        wallet.findViewById(R.id.transfer_item).performClick();
        Activity list = PayKit.next(TransctionListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.transction_list);
        // The first page stops at ten rows even though thirteen exist.
        assertTrue(AppHost.runUntil(() -> lv.getCount() == 10, 10000));
        AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
        // first=6 plus visible=4 equals total=10, so the last row is on screen; going idle after
        // that is expected to load the remaining three.
        scroll.onScroll(lv, 6, 4, 10);
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHost.runUntil(() -> lv.getCount() == 13, 10000));
        List<String> shown = new ArrayList<>(), stored = new ArrayList<>();
        for (int i = 0; i < 13; i++) shown.add(((Transaction) lv.getItemAtPosition(i)).getId());
        // Each matching stored row is inserted at index 0, which reverses storage order, so the
        // list must show rows in reverse storage order.
        for (JsonObject t : AppHost.backend().rows("txns")) if (uid.equals(t.get("uid").getAsString())) stored.add(0, t.get("id").getAsString());
        assertEquals(stored, shown);
        // At the end again (9 + 4 = 13), so no further page may load: after a plain 500 ms wait
        // the count must still be 13.
        scroll.onScroll(lv, 9, 4, 13);
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.runUntil(() -> false, 500);
        assertEquals(13, lv.getCount());

        // Row 0 is the last stored transaction, the partner's transfer.
        Transaction received = (Transaction) lv.getItemAtPosition(0);
        assertEquals("收到洁净家政的转账", received.getTitle());
        lv.performItemClick(null, 0, 0);
        Activity detail = PayKit.next(TransctionDetailActivity.class);
        assertTrue(PayKit.shows(detail, "洁净家政", 10000));
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(List.of("6.66", "即时转帐", "交易成功", "微信支付")));
        detail.findViewById(R.id.transction_user).performClick();
        // Tapping the counterparty on the detail screen must pass that user's uid to
        // ServerPersonActivity.
        assertEquals("5a0000000000000000000001", PayKit.next(ServerPersonActivity.class).getIntent().getStringExtra("uid"));
    }
}
