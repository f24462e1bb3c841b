/*
 * Robolectric tests that drive the service detail screen from start to end against the in-process
 * backend behind AppHost. Each test resets the process, opens the screen for a seeded service with
 * a place and time, as a search result does, and clicks its views. It then checks both what the
 * screen shows and the rows the backend stored. The helpers read backend tables directly, such as
 * a service's counters or the rows matching a key, so assertions can compare values taken before
 * and after an action. Whether Users has signed someone in decides the path: guest actions end at
 * the login screen, and signed-in ones reach the backend. The qualifier gives the window a height
 * of 2000dp.
 */
package com.landaren.jike.ui.servicedetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.ui.comment.CommentListActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.ui.seek.Kit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.seek.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ServiceDetailJobsTest {
    /**
     * Runs before every test, so each test starts from what Kit.freshProcess resets rather than
     * from the sign-in and screens left by the test before it.
     */
    @Before
    public void freshProcess() {
        Kit.freshProcess();
    }
    /**
     * Ids of seeded backend rows: three services and the provider's uid, which is compared with
     * the "uid" and "memberId" extras below. The texts asserted later are what the backend holds
     * for these rows.
     */
    static final String CLEAN = "5b0000000000000000000101", DEEP = "5b0000000000000000000102", HOURLY = "5b0000000000000000000103",
            SUPPLIER = "5a0000000000000000000001";

    /** The service screen as a search result opens it (sid, the searched place and time). */
    static Activity open(String sid) {
        // Home is opened first, and the detail is launched above it. The search time is the
        // "time_def" entry of AppConfig's seek time map, cast to long because the extra is read as
        // a long.
        Kit.home();
        Activity a = AppHost.launch(Kit.to(ServiceDetailActivity.class).putExtra("sid", sid).putExtra("geo", "120.14,30.27")
                .putExtra("time", (long) AppConfig.getInstance().getSeekTime().get("time_def")));
        // Waits until the view counter ends in "次浏览", which means the detail data has arrived and
        // been bound. If it returned earlier, callers would assert against an empty screen.
        expect(root(a), () -> ((TextView) a.findViewById(R.id.hot_count)).getText().toString().endsWith("次浏览"));
        return a;
    }

    /** A counter the backend keeps on a service (0 until first counted). */
    static long count(String sid, String counter) {
        // Scans every services row for the sid. A counter the row lacks counts as 0, for example
        // $visit before the first visit. A sid with no row gives -1, so a wrong id cannot pass for
        // zero counts.
        for (JsonObject r : AppHost.backend().rows("services"))
            if (sid.equals(r.get("sid").getAsString())) return r.has(counter) ? r.get(counter).getAsLong() : 0;
        return -1;
    }

    /**
     * Collects, in backend order, the rows of a table whose key holds the given string. Rows
     * without the key are skipped, no match gives an empty list, and value must not be null.
     */
    static List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : AppHost.backend().rows(table)) if (r.has(key) && value.equals(r.get(key).getAsString())) l.add(r);
        return l;
    }

    /** Opens the "more" menu of the screen and picks the item. */
    static void menu(Activity a, String title) {
        // Clicks "more", asserts the title is in the popup, then walks up from the title's view
        // until its parent is a ListView. This lets the row be clicked through the list's adapter
        // and not through the bare text view.
        a.findViewById(R.id.more).performClick();
        View pop = Kit.popup(a);
        sees(pop, title);
        View v = Kit.find(pop, title);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        Kit.clickRow((ListView) v.getParent(), title);
    }

    @Test
    public void aServiceShowsItsDetailAndOrdersWithOrWithoutASku() {
        // The counter is read before the screen opens, so the later check for +1 does not depend
        // on opens in earlier steps.
        long visits = count(CLEAN, "$visit");
        Activity detail = open(CLEAN);
        // The string is split on spaces, so each fragment must appear somewhere on screen. The
        // provider line contains spaces itself, which is why it is checked on its own below.
        for (String text : "日常保洁 两小时起，按时计费 45 /小时 洁净家政 4.5 阿姨很细心，厨房擦得很干净 准时到达，服务不错 满100减20 您所在位置可提供服务".split(" "))
            sees(root(detail), text);
        sees(root(detail), "店长 · 洁净家政服务社");
        // The expected page comes from the API base by replacing "v2.0/" with
        // "web/item/<sid>.html". For example, a base ending in "/v2.0/" becomes
        // ".../web/item/5b0000000000000000000101.html".
        assertEquals(AppHost.backend().apiUrl().replace("v2.0/", "web/item/" + CLEAN + ".html"),
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(visits + 1, count(CLEAN, "$visit"));

        // With no SKU to pick, ordering starts OrderActivity straight away with the sid alone.
        detail.findViewById(R.id.order_view).performClick();
        Intent order = next(OrderActivity.class);
        assertEquals(CLEAN, order.getStringExtra("sid"));
        Activity page = AppHost.launch(order);
        sees(root(page), "日常保洁");
        // 90.00 is the hourly price of 45 times the two-hour minimum in the details text.
        shows(root(page), "90.00");
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());

        Activity deep = open(DEEP);
        // DEEP shows a price range, so ordering goes through the type picker and carries the
        // chosen SKU as a parcelable.
        sees(root(deep), "299~599");
        deep.findViewById(R.id.rl_service_type).performClick();
        View pop = Kit.popup(deep);
        Kit.clickRow(pop.findViewById(R.id.list), "三居室");
        pop.findViewById(R.id.tv_submit).performClick();
        Intent skuOrder = next(OrderActivity.class);
        assertEquals(DEEP, skuOrder.getStringExtra("sid"));
        assertEquals("三居室", ((Sku) skuOrder.getParcelableExtra("sku")).name);
    }

    @Test
    public void theProvidersCouponsAreClaimedOnceAndGuestsLogInFirst() {
        Activity guest = open(CLEAN);
        // As a guest, claiming a coupon from the popup only leads to the login screen.
        guest.findViewById(R.id.rl_coupon).performClick();
        click(Kit.popup(guest), "领取");
        next(LoginActivity.class);

        String uid = Users.signIn("13855500101", "领券人二");
        Activity detail = open(CLEAN);
        // Signed in, tapping the coupon text opens its popup, which shows the threshold. A claim
        // stores a coupons row for this uid.
        click(root(detail), "满100减20");
        View pop = Kit.popup(detail);
        sees(pop, "满100元使用");
        click(pop, "领取");
        sees(root(detail), "领取成功");
        assertEquals("5c0000000000000000000001", rows("coupons", "uid", uid).get(0).get("icid").getAsString());
        // Waits until the popup has closed and the detail window is on top again. Without this,
        // the next click could land on the dismissing popup.
        Kit.until(() -> Kit.topWindow() == root(detail));
        // A second claim of the same coupon is refused with a message, and no second row is
        // expected.
        click(root(detail), "满100减20");
        click(Kit.popup(detail), "领取");
        sees(root(detail), "您已领取过该优惠券");
    }

    @Test
    public void collectingNeedsALoginAndTogglesTheFavourite() {
        Activity guest = open(HOURLY);
        guest.findViewById(R.id.tv_collect).performClick();
        // The login intent carries the screen to return to, and for collecting that screen is
        // Home.
        assertEquals(HomeActivity.class.getName(), next(LoginActivity.class).getStringExtra("activity_name"));

        Users.signIn("13855500102", "收藏人");
        Activity detail = open(HOURLY);
        // The favourite count is read after the screen opens, so opening it cannot shift the
        // baseline.
        long colls = count(HOURLY, "$coll");
        detail.findViewById(R.id.tv_collect).performClick();
        // expect polls until the backend counter rises, because the toggle is sent asynchronously.
        // The user's collection list then starts with this service.
        expect(root(detail), () -> count(HOURLY, "$coll") == colls + 1);
        assertEquals(HOURLY, Kit.api("GET", "collections/services", AppConfig.getInstance().getToken(), null)
                .getAsJsonArray("list").get(0).getAsJsonObject().get("sid").getAsString());
        // Lets pending work finish before the second tap, so that tap is seen as an uncollect and
        // not as a repeat of the first.
        Kit.settle();
        detail.findViewById(R.id.tv_collect).performClick();
        expect(root(detail), () -> count(HOURLY, "$coll") == colls);
        assertEquals(0, Kit.api("GET", "collections/services", AppConfig.getInstance().getToken(), null).getAsJsonArray("list").size());
    }

    @Test
    public void sharingOffersWeChatMomentsAndTheSystemSheet() {
        String uid = Users.signIn("13855500103", "寄养店");
        // Enrolls the signed-in user as a business so it may create a service, which the backend
        // returns with a new sid.
        Kit.api("POST", "business/enroll", AppConfig.getInstance().getToken(), null);
        String sid = Kit.api("POST", "services", AppConfig.getInstance().getToken(), "{\"name\":\"宠物寄养\",\"details\":\"按天计费\",\"price\":6000,"
                + "\"unit\":\"天\",\"time\":{\"from\":\"08:00\",\"to\":\"20:00\"},\"area\":1,\"mode\":[2]}").get("sid").getAsString();
        Activity detail = open(sid); // no photo yet, so in review: the owner sees it, nobody can share it
        detail.findViewById(R.id.share).performClick();
        // A service in review answers the share button with this waiting message in a dialog, not
        // with the sheet.
        sees(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请耐心等待审核通过后分享");

        // Online services are shared with their cover, which this host cannot decode (Fresco's native part): the sheet
        // is opened by the fragment's share step as it runs for a service without one.
        ServiceDetailFragment fragment = (ServiceDetailFragment) ((ServiceDetailActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.service_detail_fragment);
        // showShare is called with null in place of the cover, which is how the share step runs
        // for a service without one.
        fragment.showShare("宠物寄养", "按天计费", sid, uid, null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sees(sheet, "微信好友");
        sees(sheet, "朋友圈");
        GridView grid = sheet.findViewById(R.id.share_grid);
        // Position 2 is the "更多" entry, which hands the text to the system chooser.
        grid.performItemClick(null, 2, 2); // 更多
        Intent chooser = AppHost.nextStarted(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the service details, a space, then the web page of the sid with the
        // sharer's uid in the "ju" query parameter.
        assertTrue(text, text.startsWith("按天计费 ") && text.endsWith("/web/item/" + sid + ".html?ju=" + uid + "&jp=a&jf=ab&js=1"));
    }

    /** A new provider's service with n comments, each from an order one buyer paid, had done and confirmed; returns its sid. */
    static String commented(int n) {
        // Uses two fresh accounts: a provider, which enrolls and gets one new service, and a
        // buyer. The buyer sets a pay password through an SMS verification, using the code the
        // backend last sent to that phone.
        String sup = Kit.token("13855500106"), buyer = Kit.token("13855500107");
        Kit.api("POST", "business/enroll", sup, null);
        String sid = Kit.services(sup, "擦窗", 1).get(0);
        Kit.api("GET", "sms/code?type=setpp&mobile=13855500107", buyer, null);
        String verif = Kit.api("POST", "sms/verifications", buyer, "{\"mobile\":\"13855500107\",\"smscode\":\"" + AppHost.backend().lastSmsCode("13855500107") + "\"}")
                .get("verif").getAsString();
        Kit.api("POST", "account/password", buyer, "{\"pass\":\"pw\",\"verif\":\"" + verif + "\"}");
        // Tops up 1000 per order from the backend side, so every order below can be paid from the
        // balance.
        AppHost.backend().topUp(Kit.api("GET", "account", buyer, null).get("uid").getAsString(), 1000 * n);
        String aid = Kit.api("POST", "account/addresses", buyer, "{\"province\":\"浙江省\",\"city\":\"杭州市\",\"details\":\"文三路 1 号\",\"name\":\"张三\","
                + "\"phone\":\"13855500107\",\"geo\":[120.13,30.28]}").get("aid").getAsString();
        // The current time is truncated to a whole hour in seconds, and one day is added. Order i
        // is then placed i hours later, so no two orders share a time. For example, at 10:25 the
        // first order is at 11:00 the next day.
        long hour = System.currentTimeMillis() / 3600000 * 3600 + 86400;
        for (int i = 1; i <= n; i++) {
            JsonObject o = Kit.api("POST", "orders", buyer, "{\"aid\":\"" + aid + "\",\"list\":[{\"sid\":\"" + sid + "\",\"num\":1,\"time\":" + (hour + i * 3600) + "}]}");
            String oid = o.get("oid").getAsString();
            // Payment goes to the payout id the order response carries, which is not the order's
            // own oid.
            Kit.api("POST", "payments/orders/" + o.getAsJsonObject("payouts").get("oid").getAsString(), buyer, "{\"mode\":\"bal\",\"pass\":\"pw\"}");
            // The provider accepts, starts and completes the order in this order, and only then
            // may the buyer confirm with the password and comment.
            for (String a : new String[]{"accept", "start", "complete"}) Kit.api("PATCH", "orders/" + oid, sup, "{\"action\":\"" + a + "\"}");
            Kit.api("PATCH", "orders/" + oid, buyer, "{\"action\":\"confirm\",\"pass\":\"pw\"}");
            Kit.api("POST", "comments", buyer, "{\"oid\":\"" + oid + "\",\"rating\":5,\"content\":\"很好\"}");
        }
        return sid;
    }

    @Test
    public void commentsOfTheServiceAndOfItsProviderArePaged() {
        Activity detail = open(CLEAN);
        detail.findViewById(R.id.ll_read_all).performClick();
        Activity comments = Kit.open(CommentListActivity.class);
        ListView list = comments.findViewById(R.id.lv);
        // The seeded service has two comments, and the list waits until both have loaded.
        expect(root(comments), () -> list.getAdapter().getCount() == 2);
        sees(root(comments), "阿姨很细心，厨房擦得很干净");
        SwipeRefreshLayout refresh = comments.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) Kit.field(SwipeRefreshLayout.class, refresh, "mListener")).onRefresh();
        // Waits for the loading view to hide before counting, so the count reflects the finished
        // request.
        expect(root(comments), () -> !comments.findViewById(R.id.loading_view).isShown());
        assertEquals("the next page adds nothing twice", 2, list.getAdapter().getCount());

        detail.findViewById(R.id.server_provider).performClick();
        Intent provider = next(ServerPersonActivity.class);
        // The provider row opens the person screen for the seeded supplier, and that screen's
        // "read all" lists comments by this user.
        assertEquals(SUPPLIER, provider.getStringExtra("uid"));
        Activity person = AppHost.launch(provider);
        expect(root(person), () -> person.findViewById(R.id.ll_read_all).isShown());
        person.findViewById(R.id.ll_read_all).performClick();
        Activity byUser = Kit.open(CommentListActivity.class);
        sees(root(byUser), "准时到达，服务不错");

        // 21 comments: 20, then the next page adds the last one, once
        Activity many = open(commented(21));
        many.findViewById(R.id.ll_read_all).performClick();
        Activity all = Kit.open(CommentListActivity.class);
        ListView shown = all.findViewById(R.id.lv);
        // The first page holds 20 comments. Refreshing once more should add only the 21st comment.
        expect(root(all), () -> shown.getAdapter().getCount() == 20);
        SwipeRefreshLayout more = all.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) Kit.field(SwipeRefreshLayout.class, more, "mListener")).onRefresh();
        expect(root(all), () -> !all.findViewById(R.id.loading_view).isShown());
        assertEquals(21, shown.getAdapter().getCount());
    }

    @Test
    public void theAreaAndHoursThenTheMap() {
        Activity detail = open(CLEAN);
        detail.findViewById(R.id.service_area_linear).performClick();
        Activity area = Kit.open(ServiceAreaActivity.class);
        // CLEAN shows its hours, its city and whole-city coverage. HOURLY serves around a point,
        // which has a map button.
        sees(root(area), "08:00~20:00");
        sees(root(area), "杭州市");
        sees(root(area), "全城覆盖");

        Activity hourly = open(HOURLY);
        hourly.findViewById(R.id.service_area_linear).performClick();
        Activity around = Kit.open(ServiceAreaActivity.class);
        sees(root(around), "07:00~21:00");
        around.findViewById(R.id.btn_cover).performClick();
        Intent map = next(MapActivity.class);
        // The map receives the service's own area point, 30.28 and 120.13. This differs from the
        // searched place, 120.14,30.27, passed in open.
        assertEquals(30.28, map.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(120.13, map.getDoubleExtra("Longitude", 0), 1e-9);
        AppHost.launch(map);
    }

    @Test
    public void chatOrCallTheProvider() {
        Activity guest = open(CLEAN);
        guest.findViewById(R.id.chat_icon).performClick();
        // As a guest, chatting leads to login, with the chat screen as the one to return to.
        assertEquals(SigleChatActivity.class.getName(), next(LoginActivity.class).getStringExtra("activity_name"));

        Users.signIn("13855500104", "咨询人");
        Activity detail = open(CLEAN);
        detail.findViewById(R.id.chat_icon).performClick();
        assertEquals(SUPPLIER, next(SigleChatActivity.class).getStringExtra("memberId"));

        // The consult counter and the number of action rows are read before calling, to compare
        // against afterwards.
        long consults = count(CLEAN, "$consult");
        int actions = AppHost.backend().rows("actions").size();
        detail.findViewById(R.id.call_icon).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        sees(ask.getWindow().getDecorView(), "是否拨打13800000001");
        // Declining the call still records one action row, but it leaves the consult counter
        // unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        expect(root(detail), () -> AppHost.backend().rows("actions").size() == actions + 1);
        assertEquals(consults, count(CLEAN, "$consult"));

        detail.findViewById(R.id.call_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppHost.nextStarted(5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        expect(root(detail), () -> count(CLEAN, "$consult") == consults + 1);
        // Index actions + 1 is the second new row, the accepted call, because the declined call
        // was appended first at index actions.
        JsonObject done = AppHost.backend().rows("actions").get(actions + 1);
        assertEquals(CLEAN, done.getAsJsonObject("state").get("sid").getAsString());
    }

    @Test
    public void reportAServiceAUserOrATaskWithAReason() {
        String uid = Users.signIn("13855500105", "举报人");
        Activity detail = open(CLEAN);
        // The screen's menu opens ReportActivity with type "ser" for a service.
        menu(detail, "举报");
        Intent intent = next(ReportActivity.class);
        assertEquals("ser", intent.getStringExtra("type"));
        Activity report = AppHost.launch(intent);
        sees(root(report), "请选择举报原因");
        // Submitting with no reason picked is refused with a prompt.
        report.findViewById(R.id.submit_button).performClick();
        sees(root(report), "请选择原因");
        Kit.clickRow(report.findViewById(R.id.task_reson_list), "虚假信息");
        ((EditText) report.findViewById(R.id.explain)).setText("价格与实际不符");
        report.findViewById(R.id.submit_button).performClick();
        expect(root(report), report::isFinishing);
        // The stored report holds the service id in attrs, along with the picked reason and the
        // typed remarks.
        List<JsonObject> mine = rows("reports", "by", uid);
        assertEquals(1, mine.size());
        assertEquals(CLEAN, mine.get(0).getAsJsonObject("attrs").get("sid").getAsString());
        assertEquals("虚假信息", mine.get(0).get("reason").getAsString());
        assertEquals("价格与实际不符", mine.get(0).get("remarks").getAsString());

        Activity person = AppHost.launch(Kit.to(ServerPersonActivity.class).putExtra("uid", SUPPLIER));
        expect(root(person), () -> person.findViewById(R.id.more).isShown());
        // Settles before opening the menu, so the person screen has finished its pending work
        // before the popup is used.
        Kit.settle();
        menu(person, "举报");
        Activity user = AppHost.launch(next(ReportActivity.class));
        // Picking "其他" makes a description required, so an empty one is refused first.
        Kit.clickRow(user.findViewById(R.id.task_reson_list), "其他");
        user.findViewById(R.id.submit_button).performClick();
        sees(root(user), "请输入具体描述");
        ((EditText) user.findViewById(R.id.explain)).setText("冒充官方");
        user.findViewById(R.id.submit_button).performClick();
        expect(root(user), user::isFinishing);

        // Launches the report screen directly with the extras the task screen would pass: option,
        // type "tak", the task id and the reported uid.
        Activity task = AppHost.launch(Kit.to(ReportActivity.class).putExtra("option", "rpt").putExtra("type", "tak")
                .putExtra("type_id", "t-1").putExtra("report_uid", SUPPLIER)); // as the task screen opens it
        Kit.clickRow(task.findViewById(R.id.task_reson_list), "欺诈骗钱");
        task.findViewById(R.id.submit_button).performClick();
        expect(root(task), task::isFinishing);
        mine = rows("reports", "by", uid);
        // All three reports by this uid are stored in submission order. The user report is type
        // "usr", targets the supplier's uid, and is stored with code -1 for the "其他" reason.
        assertEquals(3, mine.size());
        assertEquals("usr", mine.get(1).get("type").getAsString());
        assertEquals(SUPPLIER, mine.get(1).getAsJsonObject("attrs").get("uid").getAsString());
        assertEquals(-1, mine.get(1).get("code").getAsInt());
        assertEquals("t-1", mine.get(2).getAsJsonObject("attrs").get("tid").getAsString());
    }
}
