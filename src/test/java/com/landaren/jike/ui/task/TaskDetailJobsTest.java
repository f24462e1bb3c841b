/*
 * Robolectric tests of the task flows: the task square, a task's detail seen by each role, and
 * claim, start, finish and payment by balance or Ping++. They also cover recall, cancel, report
 * and complaint, and the reasons screen behind them. The tests switch users by signing in again
 * and drive the detail screen's buttons. Each step is confirmed through TaskJobsTest's helpers.
 * The tests then check the backend's task status, payouts, balances, reports and complaints.
 * Ping++ is replaced by the PaidPingpp shadow, whose static flag decides whether a payment
 * succeeds. That flag is shared by all tests and is reset after each one.
 */
package com.landaren.jike.ui.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.ui.order.OrderKit;
import com.landaren.jike.ui.pay.PaidPingpp;
import com.landaren.jike.Users;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.task.detail.TaskCompleteActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.ui.task.tasksquare.TaskSquareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AppHost;

import static com.landaren.jike.ui.order.OrderKit.api;
import static com.landaren.jike.ui.task.TaskJobsTest.clickRow;
import static com.landaren.jike.ui.task.TaskJobsTest.confirm;
import static com.landaren.jike.ui.task.TaskJobsTest.forResult;
import static com.landaren.jike.ui.task.TaskJobsTest.menu;
import static com.landaren.jike.ui.task.TaskJobsTest.open;
import static com.landaren.jike.ui.task.TaskJobsTest.publish;
import static com.landaren.jike.ui.task.TaskJobsTest.task;
import static com.landaren.jike.ui.task.TaskJobsTest.text;
import static com.landaren.jike.ui.task.TaskJobsTest.uploadTaskImage;
import static com.landaren.jike.ui.task.TaskJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 66–69, 72, 74: the square, a task's detail per role, claim, start, finish, pay, and reaching the other party. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobsTest {

    @After
    public void unpaid() {
        // Clears the shared success flag, so a test that set it cannot make a later test's payment
        // succeed.
        PaidPingpp.paid = false;
    }

    /** Signs a known user in again (Users.signIn would read the code sent at the first sign-in). */
    static void signInAgain(String phone) {
        // Opens login with Home as the screen to return to. The last code for the phone is noted
        // first.
        Activity login = open(LoginActivity.class, new Intent().putExtra("activity_name", HomeActivity.class.getName()));
        String old = AppHost.backend().lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.get_sms_code).performClick();
        // Waits until the backend has sent a new code, so the code typed below is the fresh one
        // and not the one from the earlier sign-in.
        assertTrue(AppHost.runUntil(() -> !AppHost.backend().lastSmsCode(phone).equals(old), 10000));
        ((EditText) login.findViewById(R.id.sms_code)).setText(AppHost.backend().lastSmsCode(phone));
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(10000).getComponent().getClassName());
    }

    static Activity detail(String tid) {
        Activity d = open(TaskDetailActivity.class, new Intent().putExtra("tid", tid));
        // The detail counts as loaded once its loading view is no longer visible, with a limit of
        // 10 s.
        assertTrue(AppHost.runUntil(() -> d.findViewById(R.id.loading_view).getVisibility() != android.view.View.VISIBLE, 10000));
        return d;
    }

    static int status(String desc) {
        return task(desc).get("status").getAsInt();
    }

    static long balance(String uid) {
        // Returns the user's $bal from the users table, and throws AssertionError naming the uid
        // if no row matches.
        for (JsonObject u : AppHost.backend().rows("users")) if (uid.equals(u.get("uid").getAsString())) return u.get("$bal").getAsLong();
        throw new AssertionError(uid);
    }

    static Dialog sheet() {
        return ShadowDialog.getLatestDialog();
    }

    /** The user comes back to the screen after the payment app. */
    static void comeBack(Activity a) {
        // A pause followed by a resume runs whatever the screen does in onResume again, as it does
        // when the user returns from another app.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Opens the pay-way sheet and waits for the wallet's balance in it. */
    static void payWays(Activity d) {
        d.findViewById(R.id.task_pay_button).performClick();
        // The sheet counts as ready only when its texts include the available balance, which comes
        // from a request.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(sheet().getWindow().getDecorView()).toString().contains("当前可用余额"), 5000));
    }

    static void typePassword(String digits) {
        EditText field = sheet().findViewById(R.id.sdk2_pwd_edit_simple);
        // Appends one character at a time, so the field's text listeners see each digit as if it
        // were typed.
        for (char c : digits.toCharArray()) field.append(String.valueOf(c));
    }

    @Test
    @Config(shadows = PaidPingpp.class)
    public void claimsStartsFinishesAndIsPaidByBalanceOrPingpp() throws Exception {
        String pub = Users.signIn("13911130001", "发布者乙");
        // The publisher posts a paid task with two images and a negotiable task with fee 0. The
        // second user then posts a task of their own.
        String t1 = publish("搬一箱书", 3000, 0), t2 = publish("组装书架", 0, 1);
        uploadTaskImage(t1, "tasks/books1.png");
        uploadTaskImage(t1, "tasks/books2.png");
        String acc = Users.signIn("13911130002", "领取者乙");
        String t3 = publish("取个快递", 1000, 0);

        // 74: the square from Home's card lists the open tasks of others
        Activity home = open(HomeActivity.class, new Intent());
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.task_square_view_group) != null, 10000));
        home.findViewById(R.id.task_square_view_group).performClick();
        Intent next = AppHost.nextScreen(5000);
        assertEquals(TaskSquareActivity.class.getName(), next.getComponent().getClassName());
        Activity square = AppHost.launch(next);
        waitText(square, "组装书架");
        // Signed in as the second user, the square lists the publisher's tasks, with the
        // negotiable one shown as "另议", but not the user's own task.
        assertTrue(text(square), text(square).contains("搬一箱书") && text(square).contains("另议") && !text(square).contains("取个快递"));
        clickRow(square.findViewById(R.id.task_square_list), o -> t1.equals(((Task) o).tid));
        Activity d = AppHost.launch(AppHost.nextScreen(5000));

        // 66, 67: as the one who claims it
        waitText(d, "搬一箱书");
        // Before the claim only part of the address, "D座", is shown. The full "D座 8号" and the
        // publisher's name appear once it is claimed, and the claimer becomes the task's auid.
        assertTrue(text(d), text(d).contains("30") && text(d).contains("请带工具") && text(d).contains("D座") && !text(d).contains("D座 8号")
                && text(d).contains("任务图片"));
        assertEquals(2, ((android.widget.GridView) d.findViewById(R.id.image_gridview)).getAdapter().getCount());
        d.findViewById(R.id.claim_task_button).performClick();
        confirm();
        waitText(d, "已认领，请尽快执行");
        assertTrue(text(d), text(d).contains("D座 8号") && text(d).contains("发布者乙"));
        assertEquals(acc, task("搬一箱书").get("auid").getAsString());

        // 72: the place on the map, chat and call the publisher
        d.findViewById(R.id.task_map).performClick();
        next = AppHost.nextScreen(5000);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // The map receives the task's point, and the map screen shows the address.
        assertEquals(30.26, next.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(120.15, next.getDoubleExtra("Longitude", 0), 1e-9);
        waitText(AppHost.launch(next), "D座8号");
        d.findViewById(R.id.chat_icon).performClick();
        next = AppHost.nextScreen(5000);
        assertEquals(SigleChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pub, next.getStringExtra("memberId"));
        waitText(AppHost.launch(next), "发布者乙");
        int calls = AppHost.backend().rows("actions").size();
        d.findViewById(R.id.phone_icon).performClick();
        confirm();
        assertEquals("tel:13911130001", AppHost.nextStarted(5000).getData().toString());
        // Confirming the call starts a tel: intent to the publisher and adds an action row in the
        // backend.
        assertTrue(AppHost.runUntil(() -> AppHost.backend().rows("actions").size() > calls, 5000));

        d.findViewById(R.id.start_task_button).performClick();
        confirm();
        waitText(d, "已开始执行，请尽快完成");
        // The backend status is 7 after start and 8 after completion. The fee of 3000 is shown as
        // ￥30.
        assertEquals(7, status("搬一箱书"));
        d.findViewById(R.id.complete_task_button).performClick();
        confirm();
        waitText(d, "等待对方付款 ￥30");
        assertEquals(8, status("搬一箱书"));

        // 68: a negotiable task asks for the agreed fee; an empty one is refused
        Activity d2 = detail(t2);
        waitText(d2, "另议");
        // Waits for each button to show before clicking it, because the next button appears only
        // after the previous step has been confirmed.
        for (int id : new int[]{R.id.claim_task_button, R.id.start_task_button}) {
            AppHost.runUntil(() -> d2.findViewById(id).isShown(), 5000);
            d2.findViewById(id).performClick();
            confirm();
        }
        waitText(d2, "已开始执行");
        // The negotiable task asks for the fee on TaskCompleteActivity. An empty fee is refused,
        // and 36.8 is accepted. forResult hands the completion screen's result back to the detail.
        for (String fee : new String[]{"", "36.8"}) {
            d2.findViewById(R.id.complete_task_button).performClick();
            confirm();
            forResult(d2, c -> {
                assertEquals(TaskCompleteActivity.class, c.getClass());
                ((EditText) c.findViewById(R.id.amount)).setText(fee);
                c.findViewById(R.id.complete_button).performClick();
            });
            if (fee.isEmpty()) waitText(d2, "请填写服务费用");
        }
        waitText(d2, "等待对方付款 ￥36.8");
        // 36.8 is stored on the payout for this task as 3680.
        assertEquals(3680, AppHost.backend().rows("payouts").stream().filter(p -> t2.equals(p.get("ref").getAsString())).findFirst().get().get("amount").getAsInt());
        assertEquals(8, status("组装书架"));

        // 69: the publisher pays by WeChat through Ping++; the one who did it is credited
        signInAgain("13911130001");
        Activity p1 = detail(t1);
        waitText(p1, "已完成任务，请确认付款");
        // The publisher's view links to the claimer's person screen.
        p1.findViewById(R.id.statu_style_two).performClick();
        next = AppHost.nextScreen(5000);
        assertEquals(ServerPersonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(acc, next.getStringExtra("uid"));
        waitText(AppHost.launch(next), "领取者乙");
        // With the flag set, paying by WeChat through PingActivity succeeds. The task reaches
        // status 9 and the claimer's balance becomes 3000.
        PaidPingpp.paid = true;
        p1.findViewById(R.id.task_pay_button).performClick();
        sheet().findViewById(R.id.wechat_pay).performClick();
        next = AppHost.nextScreen(5000);
        assertEquals(PingActivity.class.getName(), next.getComponent().getClassName());
        AppHost.launch(next);
        assertTrue(AppHost.runUntil(() -> status("搬一箱书") == 9, 5000));
        // Returning to the screen makes it load the paid state.
        comeBack(p1);
        waitText(p1, "任务已完结");
        assertEquals(3000, balance(acc));

        // unpaid by Alipay, and no balance for the other one
        PaidPingpp.paid = false;
        Activity p2 = detail(t2);
        waitText(p2, "待支付");
        p2.findViewById(R.id.task_pay_button).performClick();
        sheet().findViewById(R.id.alipay).performClick();
        AppHost.launch(AppHost.nextScreen(5000));
        comeBack(p2);
        waitText(p2, "支付尚未完成");
        payWays(p2);
        sheet().findViewById(R.id.account_pay).performClick();
        waitText(p2, "余额不足");
        assertEquals(8, status("组装书架"));

        // the publisher takes on the other user's task and finishes it
        Activity p3 = detail(t3);
        // Now the publisher claims, starts and completes the second user's task, which is worth
        // ￥10.
        for (int id : new int[]{R.id.claim_task_button, R.id.start_task_button, R.id.complete_task_button}) {
            AppHost.runUntil(() -> p3.findViewById(id).isShown(), 5000);
            p3.findViewById(id).performClick();
            confirm();
        }
        waitText(p3, "等待对方付款 ￥10");

        // 69: that user pays from the balance with the pay password; a wrong one is refused
        signInAgain("13911130002");
        // Gives the second user a pay password, so paying from the balance asks for it.
        OrderKit.payPassword("13911130002", "123456", 0);
        Activity a3 = detail(t3);
        // The wrong password is refused and the sheet is opened again for the right one.
        // Afterwards the claimer holds 3000 − 1000 = 2000 and the publisher holds 1000.
        for (String pass : new String[]{"654321", "123456"}) {
            waitText(a3, "已完成任务，请确认付款");
            payWays(a3);
            sheet().findViewById(R.id.account_pay).performClick();
            assertTrue(AppHost.runUntil(() -> sheet().findViewById(R.id.sdk2_pwd_edit_simple) != null, 5000));
            typePassword(pass);
            if (pass.equals("654321")) waitText(a3, "支付密码错误");
        }
        waitText(a3, "任务已完结");
        assertEquals(9, status("取个快递"));
        assertEquals(2000, balance(acc));
        assertEquals(1000, balance(pub));
    }

    /** Opens the reasons screen the detail started, picks one (typing it for "其他原因"), and hands the result back. */
    public static void cancelWith(Activity d, String reason, String typed) {
        // The reasons screen is the next one the detail started. Its intent is kept so the result
        // can be delivered against it.
        Intent next = AppHost.nextScreen(5000);
        Activity c = AppHost.launch(next);
        waitText(c, "其他原因");
        assertFalse("the app adds the other reason itself", AppHost.texts(c.getWindow().getDecorView()).contains("其他"));
        // Cancelling with no reason picked is refused first.
        c.findViewById(R.id.cancel_button).performClick();
        waitText(c, "请选择原因");
        clickRow(c.findViewById(R.id.task_reson_list), o -> reason.equals(((Reson) o).getText()));
        // When text is to be typed, one submit is made first to check that an empty "other" reason
        // is refused.
        if (typed != null) {
            c.findViewById(R.id.cancel_button).performClick();
            waitText(c, "请填写其他原因");
            ((EditText) c.findViewById(R.id.other_reson)).setText(typed);
        }
        c.findViewById(R.id.cancel_button).performClick();
        assertTrue(c.isFinishing());
        // Delivers the reasons screen's result code and intent to the detail, as returning from it
        // would, so the detail performs the cancel.
        shadowOf(d).receiveResult(next, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Opens the report screen the detail started, picks a reason and sends it. */
    static void report(String reason, String detail) {
        Activity r = AppHost.launch(AppHost.nextScreen(5000));
        // Waits for the given reason to be listed before submitting with nothing picked, which
        // must be refused.
        waitText(r, reason);
        r.findViewById(R.id.submit_button).performClick();
        waitText(r, "请选择原因");
        clickRow(r.findViewById(R.id.task_reson_list), o -> reason.equals(((Reson) o).getText()));
        // When a detail is given, an empty description is refused once before it is typed.
        if (detail != null) {
            r.findViewById(R.id.submit_button).performClick();
            waitText(r, "请输入具体描述");
            ((EditText) r.findViewById(R.id.explain)).setText(detail);
        }
        r.findViewById(R.id.submit_button).performClick();
        assertTrue(AppHost.runUntil(r::isFinishing, 5000));
    }

    @Test
    public void recallsCancelsReportsAndComplainsWithAReason() {
        String pub = Users.signIn("13911140001", "发布者丙");
        String t4 = publish("打扫阳台", 5000, 0), t5 = publish("代买早餐", 800, 0);
        // 70: the publisher recalls an open task
        Activity d = detail(t4);
        waitText(d, "已发布，正在等待接单");
        d.findViewById(R.id.recall_button).performClick();
        cancelWith(d, "其他原因", "不需要了");
        // Recalling with a typed "other" reason leaves status 2, and the cancel is stored with
        // code -1 and the typed text.
        waitText(d, "您已取消该任务");
        JsonObject t = task("打扫阳台");
        assertEquals(2, t.get("status").getAsInt());
        assertEquals("{\"code\":-1,\"reason\":\"不需要了\"}", t.get("cancel").toString());

        // 71: the other user reports an open task
        String acc = Users.signIn("13911140002", "领取者丙");
        Activity a = detail(t5);
        waitText(a, "代买早餐");
        menu(a, "举报");
        report("虚假信息", null);
        // The newest report holds the publisher's uid and the task id in attrs, with code 1 for
        // the listed reason.
        JsonObject rep = AppHost.backend().rows("reports").get(AppHost.backend().rows("reports").size() - 1);
        assertEquals("{\"uid\":\"" + pub + "\",\"tid\":\"" + t5 + "\"}", rep.get("attrs").toString());
        assertEquals(1, rep.get("code").getAsInt());

        // 70: claims it, then gives it up; 71: complains about the publisher
        a.findViewById(R.id.claim_task_button).performClick();
        confirm();
        waitText(a, "已认领，请尽快执行");
        menu(a, "取消订单");
        // Giving up a claimed task with a listed reason stores code 1 and that reason, and moves
        // the task to status 6.
        cancelWith(a, "临时有事无法完成", null);
        waitText(a, "您已取消任务");
        assertEquals("{\"code\":1,\"reason\":\"临时有事无法完成\"}", task("代买早餐").get("cancel").toString());
        assertEquals(6, status("代买早餐"));
        menu(a, "投诉");
        report("其他原因", "一直联系不上");
        // The newest complaint is of type "tak", holds the task id, names the claimer as "by", and
        // keeps the typed remarks.
        JsonObject cpl = AppHost.backend().rows("complaints").get(AppHost.backend().rows("complaints").size() - 1);
        assertEquals("tak", cpl.get("type").getAsString());
        assertEquals(t5, cpl.getAsJsonObject("attrs").get("tid").getAsString());
        assertEquals(acc, cpl.get("by").getAsString());
        assertEquals("一直联系不上", cpl.get("remarks").getAsString());
        menu(a, "客服帮助"); // the official help chat
        // "客服帮助" opens a chat with the fixed member id asserted here.
        assertEquals("570c059bb63104799f6923fb", AppHost.nextScreen(5000).getStringExtra("memberId"));
    }
}
