/*
 * Robolectric tests walk the order flow through the real screens against the AppHost backend:
 * ordering a service from its detail screen with address, time slot, count, remark and coupon,
 * paying by balance or through Ping++, then the supplier and buyer moving the order through its
 * statuses, cancelling, complaining, and paging through order histories. Helpers imported
 * statically from OrderKit (open, next, until, waitText, forResult, clickRow, api, row, status,
 * balance and others) start screens, wait, and read backend rows, and
 * TaskDetailJobsTest.cancelWith fills the cancel dialog. Each test signs users in and seeds data
 * through the API, drives views by id, then checks screen text and stored rows together. setUp and
 * unpaid reset the snackbars, the picked seek place and the PaidPingpp flag, so later tests start
 * from the same state.
 */
package com.landaren.jike.ui.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.ui.pay.PaidPingpp;
import com.landaren.jike.Users;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.ui.address.AddressJobsTest;
import com.landaren.jike.ui.address.content.CreateAddressActivity;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.comment.CommentActivity;
import com.landaren.jike.ui.coupon.MyCouponListActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.ui.seek.Kit;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.ui.task.all.TaskListActivity;
import com.landaren.jike.ui.time.TimeActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.view.JiKeScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static com.landaren.jike.ui.order.OrderKit.*;
import static com.landaren.jike.ui.task.TaskDetailJobsTest.cancelWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * The cleaning service most tests order and the supplier account that owns it, whose balance
     * and order lists the tests check.
     */
    static final String CLEAN = "5b0000000000000000000101", SUPPLIER = "5a0000000000000000000001";

    @Before
    public void setUp() {
        // Snackbar state from an earlier test would otherwise leave its text on screen for the
        // waits below.
        freshSnackbars();
        JiKeApp.mAddress = null; // a fresh start has no place picked in seek
    }

    @After
    public void unpaid() {
        // A test that sets PaidPingpp.paid to true would otherwise make every later Ping++ payment
        // succeed.
        PaidPingpp.paid = false;
    }

    /** From the service detail (as the seek list opens it, with the user's place) to the order screen. */
    static Activity toOrder() {
        // The geo extra gives longitude then latitude, the user's place as the seek list passes
        // it.
        Activity detail = open(ServiceDetailActivity.class, new Intent().putExtra("sid", CLEAN).putExtra("geo", "120.155,30.274"));
        // The order button shows only after the detail has loaded, so the click waits for it for
        // up to ten seconds.
        assertTrue(until(() -> detail.findViewById(R.id.order_view).isShown(), 10000));
        detail.findViewById(R.id.order_view).performClick();
        return next(OrderActivity.class);
    }

    static Activity detail(String oid) {
        Activity d = open(OrderDetailActivity.class, new Intent().putExtra("oid", oid));
        // An empty menu title list means the detail data has not arrived yet; callers get the
        // screen only once its menu is built.
        assertTrue(until(() -> !menuTitles(d).isEmpty(), 10000));
        return d;
    }

    /**
     * Taps the detail's bottom action and types the pay password into the sheet that opens; used
     * where the action asks for the password.
     */
    static void tapAndConfirm(Activity a) {
        a.findViewById(R.id.rl_bottom).performClick();
        typePassword("123456");
    }

    @Test
    public void ordersWithAddressTimeCountAndRemarkThenPaysByBalance() {
        String uid = Users.signIn("13911160001", "买家甲");
        // The balance is seeded in cents: 100000 shows as 1000.00 on the pay sheet below.
        payPassword("13911160001", "123456", 100000);
        // This Shanghai address is outside the service's area and is only used for the out-of-area
        // check in the list below.
        api("POST", "account/addresses", "{\"province\":\"上海市\",\"city\":\"上海市\",\"details\":\"1号\",\"name\":\"张三\",\"gender\":1,\"phone\":\"13911160001\"}");
        // The aid returned here is the address the list pick below selects and the order is stored
        // with.
        String aid = address("张三", "13911160001");
        // 48: the order screen of the service, with the address in its area already chosen
        Activity order = toOrder();
        waitText(order, "张三  13911160001");
        // The default count of 2 at 45 each gives ¥ 90.00.
        assertTrue(text(order), text(order).contains("日常保洁") && text(order).contains("洁净家政") && text(order).contains("¥ 90.00"));

        // 50: the address list marks the Shanghai one as out of the service's area
        order.findViewById(R.id.address_item).performClick();
        forResult(order, AddressListAcitivty.class, list -> {
            // Picking the out-of-area row does not return; the list shows the warning and stays
            // open, so the second click can choose aid.
            clickRow(list.findViewById(R.id.address_list), o -> "上海市".equals(((Address) o).getCity()));
            waitText(list, "该地址不在服务范围内");
            clickRow(list.findViewById(R.id.address_list), o -> aid.equals(((Address) o).getAid()));
        });
        waitText(order, "黄龙大厦8楼");

        // 51: tomorrow 14:00 on the time slot screen
        order.findViewById(R.id.service_time_linear).performClick();
        forResult(order, TimeActivity.class, time -> {
            // Page 1 of the slot pager is tomorrow; position 1 of its afternoon grid is 14:00,
            // which is checked before it is clicked.
            GridView pm = page(time, R.id.task_viewpager, 1).findViewById(R.id.grid_time_afternoon);
            assertEquals("14:00", pm.getItemAtPosition(1));
            pm.performItemClick(null, 1, 0);
        });
        waitText(order, "明天 14:00");

        // count: not below the service's minimum of 2, then 3 (4 by +, then 3 typed); a remark
        order.findViewById(R.id.service_count_sub).performClick();
        // The count starts at the minimum of 2, so minus only shows the minimum message and the
        // price stays ¥ 90.00.
        waitText(order, "该服务2件起购");
        order.findViewById(R.id.service_count_add).performClick();
        // Each plus adds the unit price of 45: three items give 135, four give 180.
        waitText(order, "¥ 135.00");
        order.findViewById(R.id.service_count_add).performClick();
        waitText(order, "¥ 180.00");
        ((EditText) order.findViewById(R.id.service_count)).setText("3"); // a typed count is what is ordered
        ((EditText) order.findViewById(R.id.other_edit)).setText("请带工具");
        order.findViewById(R.id.submit).performClick();
        // The sheet shows 135 for the typed count of 3, not the 180 from the last plus, and the
        // balance seeded above.
        assertTrue(until(() -> sheet().contains("￥135.00") && sheet().contains("当前可用余额 1000.00"), 10000));
        dialog().findViewById(R.id.account_pay).performClick();
        assertTrue(until(() -> sheet().contains("输入支付密码"), 10000));
        typePassword("123456");

        // 53: the detail with its status
        Activity d = next(OrderDetailActivity.class);
        JsonObject o = row("orders", "uid", uid);
        JsonObject line = o.getAsJsonArray("list").get(0).getAsJsonObject();
        // Status 3 follows a completed payment; the unpaid order in the coupon test is stored with
        // 2.
        assertEquals(3, o.get("status").getAsInt());
        assertEquals(aid, o.getAsJsonObject("address").get("aid").getAsString());
        // Amounts are stored in cents, 3 × 4500 = 13500, and the line's time equals slot(1, 14),
        // the tomorrow 14:00 picked on screen.
        assertEquals("13500|3|请带工具|" + slot(1, 14), o.get("amountFinal") + "|" + line.get("num") + "|" + o.get("remarks").getAsString() + "|" + line.get("time"));
        // Balance payment takes exactly the order total from the buyer's cents.
        assertEquals(100000 - 13500, balance(uid));
        waitText(d, "请等待服务商确认");
        assertTrue(text(d), text(d).contains("x 3") && text(d).contains("¥ 135.00") && text(d).contains("请带工具") && text(d).contains(o.get("no").getAsString()));
        // Back from the detail reached after paying goes to Home rather than back to the order
        // screen.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(5000).getComponent().getClassName());

        // a price with cents shows them
        String sup = Kit.token("13911160009");
        Kit.api("POST", "business/enroll", sup, null);
        // A second supplier enrolls and posts a service priced 8880 cents, so the price has a
        // non-zero cents part.
        String sid = Kit.api("POST", "services", sup, "{\"name\":\"擦鞋\",\"price\":8880,\"unit\":\"双\",\"imgs\":[\"services/clean.png\"],"
                + "\"time\":{\"from\":\"00:00\",\"to\":\"24:00\"},\"area\":1,\"mode\":[1]}").get("sid").getAsString();
        // order with a null password leaves the order unpaid; its detail must show ¥ 88.80, not a
        // rounded yuan amount.
        waitText(detail(order(aid, sid, slot(1, 10), null)), "¥ 88.80");
    }

    @Test
    public void guestVerifiesThePhoneBySmsWhileOrdering() {
        // The app starts with nobody signed in, so the order is placed as a guest.
        Users.startApp();
        Activity order = toOrder();
        waitText(order, "初次使用请添加您的地址");
        order.findViewById(R.id.submit).performClick();
        // Submitting with no address stays on the order screen and asks for one.
        waitText(order, "请选择地址");
        // 121: a guest without addresses goes on to create one, and picks it
        order.findViewById(R.id.address_item).performClick();
        forResult(order, AddressListAcitivty.class, list -> {
            // The empty list moves on to the create form by itself, so next finds it without any
            // tap.
            Activity form = next(CreateAddressActivity.class);
            AddressJobsTest.fillAddress(form, 2, "西湖文化广场", "3号楼501", "李四", true, "13911160002", "公司");
            assertTrue(until(form::isFinishing, 5000));
            // The list is resumed after the form finishes, so it reloads and shows the new
            // address.
            comeBack(list);
            clickRow(list.findViewById(R.id.address_list), o -> "李四".equals(((Address) o).getName()));
        });
        waitText(order, "李四  13911160002");

        // 49: submitting sends a code to the address's phone; a wrong code is refused, the right one signs in
        order.findViewById(R.id.submit).performClick();
        // The verification popup is found through the application shadow's latest popup window,
        // polled until one exists.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The backend records the code it sent to the address's phone, which is typed below after
        // a wrong one.
        assertTrue(pop.isShowing() && AppHost.backend().lastSmsCode("13911160002") != null);
        assertTrue(AppHost.texts(pop.getContentView()).contains("你的手机 (13911160002) 首次下单需要验证"));
        ((EditText) pop.getContentView().findViewById(R.id.et_code)).setText("000000");
        pop.getContentView().findViewById(R.id.tv_verify).performClick();
        assertTrue(until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) pop.getContentView().findViewById(R.id.et_code)).setText(AppHost.backend().lastSmsCode("13911160002"));
        pop.getContentView().findViewById(R.id.tv_verify).performClick();
        assertTrue(until(() -> !pop.isShowing(), 10000));
        // The right code signs in a new user whose mobile is the address phone, and the guest's
        // address now belongs to that uid.
        String uid = AppConfig.getInstance().getUid();
        assertEquals("13911160002", row("users", "uid", uid).get("mobile").getAsString());
        assertEquals(uid, row("addresses", "name", "李四").get("uid").getAsString());
        order.findViewById(R.id.submit).performClick();
        assertTrue(until(() -> row("orders", "uid", uid) != null, 10000));
        // Two items at 4500 cents give 9000 cents.
        assertEquals(9000, row("orders", "uid", uid).get("amountFinal").getAsInt());
        assertTrue(until(() -> sheet().contains("订单付款"), 10000));
    }

    @Test
    @Config(shadows = PaidPingpp.class)
    public void usesACouponThenPaysTheUnpaidOrderByPingpp() {
        String uid = Users.signIn("13911160003", "买家丙");
        address("王五", "13911160003");
        // Gives the buyer a coupon by its template id; the coupon list finds it by its label.
        api("POST", "coupons", "{\"icid\":\"5c0000000000000000000001\"}");
        Activity order = toOrder();
        // At 90 no coupon reaches its minimum, so none is preselected.
        waitText(order, "暂无可用优惠券");
        // 52: the coupon needs 100 yuan: not at 90, at 135 it takes 20 off
        order.findViewById(R.id.rl_coupon).performClick();
        forResult(order, MyCouponListActivity.class, c -> {
            clickRow(c.findViewById(R.id.coupon_list), x -> "满100减20".equals(((Coupon) x).label));
            waitText(c, "未达到优惠券最低使用金额");
            // Below its minimum the coupon is refused and the list stays open, so it is closed by
            // hand and the order keeps no coupon.
            c.finish();
        });
        // One plus raises the total to 135, which meets the coupon's 100 minimum.
        order.findViewById(R.id.service_count_add).performClick();
        order.findViewById(R.id.rl_coupon).performClick();
        forResult(order, MyCouponListActivity.class, c -> clickRow(c.findViewById(R.id.coupon_list), x -> "满100减20".equals(((Coupon) x).label)));
        waitText(order, "满100减20");
        assertTrue(text(order), text(order).contains("-￥20元"));
        // 135 minus the 20 discount gives ¥ 115.00.
        waitText(order, "¥ 115.00");

        // WeChat through Ping++ comes back unpaid: "支付失败", then the order's detail; the order is at the time shown
        long shown = api("GET", "services/" + CLEAN + "?edit=1", null).get("time_def").getAsLong();
        assertTrue(text(order).contains(DateUtil.parseTime(shown * 1000)));
        order.findViewById(R.id.submit).performClick();
        assertTrue(until(() -> sheet().contains("￥115.00"), 10000));
        dialog().findViewById(R.id.wechat_pay).performClick();
        comeBack(next(PingActivity.class));
        // The shadowed Ping++ returns unpaid while PaidPingpp.paid is false; resuming the order
        // screen then shows the failure sheet.
        comeBack(order);
        assertTrue(until(() -> sheet().contains("支付失败"), 10000));
        JsonObject o = row("orders", "uid", uid);
        // The unpaid order keeps status 2 and 11500 cents, 115.00 after the discount, and stores
        // the coupon's label.
        assertEquals("2|11500|满100减20", o.get("status") + "|" + o.get("amountFinal") + "|" + o.getAsJsonArray("discount").get(0).getAsJsonObject().get("label").getAsString());
        assertEquals(2, row("coupons", "uid", uid).get("status").getAsInt());
        assertEquals(shown, o.getAsJsonArray("list").get(0).getAsJsonObject().get("time").getAsLong());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity d = next(OrderDetailActivity.class);
        // nextScreen returns null when nothing more starts within three seconds, so a second
        // detail would fail here.
        assertNull(AppHost.nextScreen(3000)); // the dialog asks for the detail once

        // 54: pay the unpaid order from its detail, by Alipay, paid this time
        waitText(d, "逾期未支付订单将自动关闭");
        assertTrue(text(d), text(d).contains("满100减20") && text(d).contains("-￥ 20.00"));
        // From here the shadowed Ping++ reports success, and the backend moves the order to status
        // 3.
        PaidPingpp.paid = true;
        d.findViewById(R.id.rl_bottom).performClick();
        dialog().findViewById(R.id.alipay).performClick();
        Activity ping = next(PingActivity.class);
        assertTrue(until(() -> status(o.get("oid").getAsString()) == 3, 10000));
        comeBack(ping);
        comeBack(d);
        waitText(d, "请等待服务商确认");
    }

    @Test
    public void supplierRunsTheOrderThenBuyerConfirmsAndComments() {
        String uid = Users.signIn("13911160004", "买家丁");
        payPassword("13911160004", "123456", 100000);
        // Passing the password pays the order by balance, for day 2 at 10:00.
        String oid = order(address("赵六", "13911160004"), CLEAN, slot(2, 10), "123456");
        // The supplier's balance before the order runs, so confirmation can be checked as a rise
        // of 9000 cents.
        long earned = balance(SUPPLIER);

        // 62, 55: the supplier's orders in progress; accept, start, complete
        signInAgain("13800000001");
        Activity list = open(OrderListActivity.class, new Intent());
        waitText(list, "进行中");
        // Page 0 of the supplier's list holds the orders in progress.
        clickRow(page(list, R.id.order_viewpager, 0).findViewById(R.id.lv_service), x -> oid.equals(((OrderSlide) x).oid));
        Activity s = next(OrderDetailActivity.class);
        // Each row pairs the bottom button's label with the hint shown before tapping it.
        String[][] steps = {{"确认受理", "请尽快确认订单"}, {"开始执行", "请尽快执行服务"}, {"服务完成", "服务正在进行中"}};
        for (int i = 0; i < steps.length; i++) {
            waitText(s, steps[i][1]);
            assertTrue(text(s), text(s).contains(steps[i][0]));
            s.findViewById(R.id.rl_bottom).performClick();
            // Built inside the loop so the lambda can capture it; the tap at index i must move the
            // order to 7, 8, then 9.
            int to = new int[]{7, 8, 9}[i];
            assertTrue(until(() -> status(oid) == to, 10000));
        }
        waitText(s, "等待买家确认验收");
        // Waits 1.5 s so a countdown left from an earlier status would have time to show; the
        // timer view must stay hidden.
        until(() -> false, 1500);
        assertFalse("countdown of an earlier status", s.findViewById(R.id.rl_order_status_time).isShown());

        // 61, 56: the buyer's current orders; confirm with the pay password (a wrong one first; the sheet links to the pay-password screen)
        signInAgain("13911160004");
        Activity mine = open(TaskListActivity.class, new Intent());
        waitText(mine, "确认验收");
        clickRow(page(mine, R.id.task_viewpager, 0).findViewById(R.id.task_list_view), x -> oid.equals(((OrderSlide) x).oid));
        Activity b = next(OrderDetailActivity.class);
        waitText(b, "请确认验收");
        b.findViewById(R.id.rl_bottom).performClick();
        typePassword("111111");
        waitText(b, "支付密码错误");
        // A wrong password leaves the order at status 9.
        assertEquals(9, status(oid));
        b.findViewById(R.id.rl_bottom).performClick();
        dialog().findViewById(R.id.set_password).performClick();
        // The sheet's link opens the pay-password screen; the order is then confirmed with the
        // right password.
        next(PayPasswordActivity.class);
        tapAndConfirm(b);
        assertTrue(until(() -> status(oid) == 10, 10000));
        // Confirming pays the supplier the order total, 2 × 4500 = 9000 cents.
        assertEquals(earned + 9000, balance(SUPPLIER));

        // 113: rate and comment (not without a rating)
        waitText(b, "请评价");
        b.findViewById(R.id.rl_bottom).performClick();
        Activity c = next(CommentActivity.class);
        waitText(c, "店长 · 洁净家政服务社");
        c.findViewById(R.id.btn_comment).performClick();
        // Without a rating the comment is refused and the screen stays open.
        waitText(c, "请评分");
        ((RatingBar) c.findViewById(R.id.rating)).setRating(4);
        ((EditText) c.findViewById(R.id.et_comment)).setText("擦得很干净");
        c.findViewById(R.id.btn_comment).performClick();
        assertTrue(until(c::isFinishing, 10000));
        JsonObject comment = row("comments", "oid", oid);
        // The stored comment carries rating 4, the text, _anon 0 and the buyer's uid; the order
        // then moves to status 11.
        assertEquals("4|擦得很干净|0|" + uid, comment.get("rating") + "|" + comment.get("content").getAsString() + "|" + comment.get("_anon") + "|" + comment.get("uid").getAsString());
        assertEquals(11, status(oid));
    }

    @Test
    public void cancelsRefusesComplainsAndReachesTheOtherParty() {
        String uid = Users.signIn("13911160005", "买家戊");
        payPassword("13911160005", "123456", 100000);
        String aid = address("孙七", "13911160005");
        // Two orders on day 3: one unpaid, without a password, and one paid by balance.
        String unpaid = order(aid, CLEAN, slot(3, 10), null), paid = order(aid, CLEAN, slot(3, 14), "123456");

        // 57, 119: the buyer cancels the unpaid order with a reason typed in
        Activity d1 = detail(unpaid);
        // Menu titles come back joined with a trailing comma; the unpaid order offers cancel, not
        // complaint.
        assertEquals("取消订单,客服帮助,", menuTitles(d1));
        menu(d1, "取消订单");
        cancelWith(d1, "其他原因", "时间冲突");
        waitText(d1, "时间冲突");
        // Cancelling stores status 12 and the typed reason.
        assertEquals("12|时间冲突", status(unpaid) + "|" + row("orders", "oid", unpaid).get("cancelReason").getAsString());

        // 58, 118: complain about the paid one
        Activity d2 = detail(paid);
        // The paid order offers a complaint instead of cancelling.
        assertEquals("投诉,客服帮助,", menuTitles(d2));
        menu(d2, "投诉");
        Activity rep = next(ReportActivity.class);
        waitText(rep, "请选择投诉类型");
        rep.findViewById(R.id.submit_button).performClick();
        // Submitting without a reason shows a prompt and keeps the screen open.
        waitText(rep, "请选择原因");
        clickRow(rep.findViewById(R.id.task_reson_list), x -> "服务者迟到或未上门".equals(((Reson) x).getText()));
        ((EditText) rep.findViewById(R.id.explain)).setText("迟到一小时");
        rep.findViewById(R.id.submit_button).performClick();
        assertTrue(until(rep::isFinishing, 10000));
        int n = 0;
        // Complaints are matched by the oid in their attrs, skipping rows without one; exactly one
        // may match.
        for (JsonObject r : AppHost.backend().rows("complaints")) if (r.getAsJsonObject("attrs").has("oid") && paid.equals(r.getAsJsonObject("attrs").get("oid").getAsString())) {
            assertEquals("odr|2|迟到一小时|" + uid, r.get("type").getAsString() + "|" + r.get("code") + "|" + r.get("remarks").getAsString() + "|" + r.get("by").getAsString());
            n++;
        }
        assertEquals(1, n);

        // 59, 60: help chat, chat with and call the supplier
        menu(d2, "客服帮助");
        assertEquals("570c059bb63104799f6923fb", AppHost.nextScreen(5000).getStringExtra("memberId"));
        d2.findViewById(R.id.tv_chat).performClick();
        assertEquals(SUPPLIER, AppHost.nextScreen(5000).getStringExtra("memberId"));
        // CALL_PHONE is granted so the dial intent can start after the confirm dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The actions row count before the call; the call must add at least one row.
        int calls = AppHost.backend().rows("actions").size();
        d2.findViewById(R.id.tv_call).performClick();
        assertTrue(sheet().contains("是否拨打13800000001"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextStarted catches the dial intent, which carries the supplier's number as a tel URI.
        assertEquals("tel:13800000001", AppHost.nextStarted(5000).getData().toString());
        assertTrue(until(() -> AppHost.backend().rows("actions").size() > calls, 5000));

        // 57: the supplier refuses the paid one; the buyer gets the money back and it moves to the supplier's history
        signInAgain("13800000001");
        Activity s = detail(paid);
        assertEquals("拒绝受理,客服帮助,", menuTitles(s));
        menu(s, "拒绝受理");
        cancelWith(s, "超出服务范围", null);
        waitText(s, "并退款给用户");
        assertEquals("12|超出服务范围", status(paid) + "|" + row("orders", "oid", paid).get("cancelReason").getAsString());
        // Refusing refunds the full amount, so the balance is back at the seeded 100000.
        assertEquals(100000, balance(uid));
        Activity list = open(OrderListActivity.class, new Intent());
        // Page 1 of the supplier's list is the history the refused order moves to.
        clickRow(page(list, R.id.order_viewpager, 1).findViewById(R.id.lv_service), x -> paid.equals(((OrderSlide) x).oid));
        assertEquals(paid, AppHost.nextScreen(5000).getStringExtra("oid"));
    }

    @Test
    public void buyersOrderHistoryLoadsPageByPage() {
        String uid = Users.signIn("13911160006", "买家己");
        String aid = address("周八", "13911160006");
        for (int i = 0; i < 21; i++)
            api("PATCH", "orders/" + order(aid, CLEAN, slot(4, 10), null), "{\"action\":\"cancel\",\"code\":1}");
        // This order stays open, so the current list has exactly one row to check.
        String now = order(aid, CLEAN, slot(4, 14), null);
        // 61: current orders above the history, 20 at a time; scrolling to the end loads the rest
        Activity mine = open(TaskListActivity.class, new Intent());
        waitText(mine, "历史订单");
        android.view.View orders = page(mine, R.id.task_viewpager, 0);
        ListView current = orders.findViewById(R.id.task_list_view), history = orders.findViewById(R.id.history_list_view);
        assertTrue(until(() -> current.getCount() > 0 && now.equals(((OrderSlide) current.getItemAtPosition(0)).oid), 10000)); // current orders: own request
        // The adapter counts a header row plus the first page of 20.
        assertTrue(until(() -> history.getAdapter().getCount() == 21, 5000)); // the header and 20
        JiKeScrollView scroll = orders.findViewById(R.id.task_list_layout);
        // Scrolling far past the end asks for the next page; 22 is the header plus all 21
        // cancelled orders.
        scroll.scrollTo(0, 100000);
        assertTrue("second page not loaded: " + history.getAdapter().getCount(), until(() -> history.getAdapter().getCount() == 22, 10000));
        java.util.Set<String> oids = new java.util.HashSet<>();
        // Rows 1 to 21 skip the header; a set of 21 distinct oids shows the second page repeats
        // none of the first.
        for (int i = 1; i < 22; i++) oids.add(((OrderSlide) history.getItemAtPosition(i)).oid);
        assertEquals(21, oids.size());
        assertTrue(text(mine).contains("已取消"));

        // 62: the supplier's history goes on past its second page
        for (int i = 0; i < 20; i++)
            api("PATCH", "orders/" + order(aid, CLEAN, slot(4, 10), null), "{\"action\":\"cancel\",\"code\":1}");
        // With 20 more cancelled, the supplier sees 41 finished orders, so the history needs a
        // third page.
        signInAgain("13800000001");
        ListView done = page(open(OrderListActivity.class, new Intent()), R.id.order_viewpager, 1).findViewById(R.id.lv_service);
        // Each pass waits for a full page, 20 and then 40, and scrolls to the end to request the
        // next one.
        for (int n : new int[]{20, 40}) {
            assertTrue(until(() -> done.getCount() == n, 10000));
            com.landaren.jike.ui.seek.Kit.scrollToEnd(done);
        }
        // More than 40 rows means the third page loaded.
        assertTrue("third page not loaded: " + done.getCount(), until(() -> done.getCount() > 40, 10000));
    }
}
