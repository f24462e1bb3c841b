/*
 * Checks the home hub against the test backend. It covers its sections, pull-to-refresh, the
 * per-module "换一换" reloads and the links from the banner, the category items and the guide. It
 * also covers the per-role lists of orders and tasks, the search box, the drawer, and unread chats
 * and pushes. Other accounts act through HomeKit's HTTP calls, which stand in for a second device,
 * while the app's user drives the screens. Each test resets the home view singletons first. Checks
 * that wait on the network poll with AppHost.runUntil or OrderKit.until and re-run layout through
 * HomeKit.laidOut so that nested list rows show their text.
 */
package com.landaren.jike.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.Gson;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.adapter.home.adapters.HomeRecyclerBlkAdapter;
import com.landaren.jike.adapter.home.adapters.HomeStyleBizSerAdapter;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.message.model.Message;
import com.landaren.jike.ui.business.BusinessActivity;
import com.landaren.jike.ui.comment.CommentActivity;
import com.landaren.jike.ui.friend.FriendActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.conversations.MessageListActivity;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.order.OrderKit;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.seek.SeekListActivity;
import com.landaren.jike.ui.setting.SettingActivity;
import com.landaren.jike.ui.task.all.TaskListActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;
import com.landaren.jike.ui.task.tasksquare.TaskSquareActivity;
import com.landaren.jike.ui.wallet.WalletActivity;
import com.landaren.jike.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.home.HomeKit.click;
import static com.landaren.jike.ui.home.HomeKit.find;
import static com.landaren.jike.ui.home.HomeKit.next;
import static com.landaren.jike.ui.home.HomeKit.shows;
import static com.landaren.jike.ui.home.HomeKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A 4000dp-tall window lets the hub lay out every section at once, so the texts lower down are
 * found without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn windows, as on the device: image views attach and check their thread
public class HomeJobsTest {
    /**
     * HomeKit.freshProcess nulls each static self-typed field of the home view classes,
     * HomeViewHandle and UserManager, so no view bound to an earlier test's activity or a cached
     * user carries over.
     */
    @Before
    public void setUp() {
        HomeKit.freshProcess();
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void hubShowsEverySectionKindAndPullToRefreshReloadsIt() throws Exception {
        Activity home = Users.startApp();
        // 使用小贴士 is waited for as the last section text the check needs.
        assertTrue(AppHost.runUntil(() -> shows(home, "使用小贴士"), 10000));
        List<String> t = AppHost.texts(decor(home));
        assertTrue(t.toString(), t.containsAll(Arrays.asList("任务广场", "热门分类", "跑腿", "生活精选", "品质生活", "· QUALITY", "同城搬家",
                "优质服务商", "换一换", "口碑服务", "附近热卖", "更多", "限时特惠", "新手指南", "三步学会找服务", "如何下单")));
        assertTrue(((ViewPager) home.findViewById(R.id.banner)).getChildCount() > 0);
        // The block strip's adapter must hold exactly two items.
        assertEquals(2, find(decor(home), RecyclerView.class, r -> r.getAdapter() instanceof HomeRecyclerBlkAdapter).getAdapter().getItemCount());

        // Records the task-square count before another user publishes over HTTP, so the later
        // check is relative to it.
        int square = Integer.parseInt(textOf(home, R.id.new_task_count));
        HomeKit.publishTask(HomeKit.signIn("13900090001", "邻居"), "帮我买份早餐");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_ptrFragme);
        // The refresh listener is private, so it is read by reflection and called directly in
        // place of a swipe gesture. Setting refreshing first lets the wait below also check that
        // the reload clears the spinner.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // The teaser shows the newest task's description followed by a full-width comma and more
        // text.
        assertTrue(AppHost.runUntil(() -> textOf(home, R.id.task_name).startsWith("帮我买份早餐，") && !swipe.isRefreshing(), 10000));
        // Exactly one task was added, so the count rises by one.
        assertEquals(square + 1, Integer.parseInt(textOf(home, R.id.new_task_count)));

        Activity again = HomeKit.home(); // a later Home (after login or sign-out) builds its module heads again
        assertTrue(AppHost.runUntil(() -> shows(again, "优质服务商") && shows(again, "品质生活") && shows(again, "限时特惠"), 10000));
    }

    @Test
    public void changeReloadsOnlyItsModule() {
        Activity home = Users.startApp();
        assertTrue(AppHost.runUntil(() -> shows(home, "优质服务商"), 10000));
        // The heading's grandparent is taken as the whole module, so its rows can be checked apart
        // from the other modules.
        View module = (View) text(decor(home), "优质服务商").getParent().getParent();
        assertFalse(AppHost.texts(module).contains("顺达搬家"));
        module.findViewById(R.id.tv_chg).performClick();
        // Calls laidOut on every poll, so the reloaded rows get a layout pass before their texts
        // are read.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(HomeKit.laidOut(home)) != null && AppHost.texts(module).contains("顺达搬家"), 10000));
        assertTrue(shows(home, "阿姨很细心，厨房擦得很干净"));
        View reviews = (View) text(decor(home), "口碑服务").getParent().getParent();
        reviews.findViewById(R.id.tv_chg).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(HomeKit.laidOut(home)) != null && AppHost.texts(reviews).contains("搬运小心，没有磕碰"), 10000));
        // Changing the reviews module must leave the supplier module's new rows in place.
        assertTrue(AppHost.texts(module).contains("顺达搬家"));
    }

    @Test
    public void aSupplierWithFewerThanThreeServicesShowsOnlyTheirBlocks() {
        // Prices are in cents: 3000 is shown as "¥ 30.00" and 2000 as "¥ 20.00".
        HomeBizSerBean two = new Gson().fromJson("{\"name\": \"两项服务\", \"avatar\": \"a.png\", \"services\": "
                + "[{\"name\": \"擦窗\", \"price\": 3000}, {\"name\": \"洗衣\", \"price\": 2000}]}", HomeBizSerBean.class);
        HomeStyleBizSerAdapter adapter = new HomeStyleBizSerAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Collections.singletonList(two));
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        // With two services the third block is GONE, while the first two stay VISIBLE.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(row.findViewById(R.id.ll_one).getVisibility(),
                row.findViewById(R.id.ll_two).getVisibility(), row.findViewById(R.id.ll_three).getVisibility()));
        assertTrue(AppHost.texts(row).containsAll(Arrays.asList("擦窗", "¥ 30.00", "洗衣", "¥ 20.00")));
    }

    @Test
    public void bannerModuleItemAndMoreOpenTheirLinks() {
        Activity home = Users.startApp();
        assertTrue(AppHost.runUntil(() -> shows(home, "附近热卖"), 10000));
        ((ViewPager) home.findViewById(R.id.banner)).getChildAt(0).performClick();
        Intent target = AppHost.nextScreen(5000);
        // The first banner page may link either to task release or to a search for 保洁, so either
        // target passes.
        assertTrue(target.getComponent().getClassName().equals(TaskReleaseActivity.class.getName()) || "保洁".equals(target.getStringExtra("seek_content")));
        click(home, "家电维修");
        assertEquals("家电维修", next(SeekListActivity.class).getStringExtra("seek_content"));
        click(home, "更多");
        assertEquals("保洁", next(SeekListActivity.class).getStringExtra("seek_content"));
        ((View) text(decor(home), "新手指南").getParent().getParent()).findViewById(R.id.sd_img).performClick();
        Intent web = next(WebViewActivity.class);
        // The guide URL is the API base with its "/v2.0/" part replaced by "/web/guide".
        assertEquals(AppHost.backend().apiUrl().replace("/v2.0/", "/web/guide"), web.getStringExtra("web_url"));
        assertEquals("新手指南", web.getStringExtra("title"));
    }

    /** Taps a list row the way its list takes taps: the row's own listener, else the list's item click. */
    private static void row(Activity home, String text) {
        // Climbs from the text view until a view has its own click listener or sits directly in an
        // AdapterView. It then clicks that view, or it fires the list's item click at the row's
        // position with id 0.
        View v = text(decor(home), text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) v.performClick();
        else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
    }

    @Test
    public void buyerSeesOwnOrdersAndOpensOne() {
        Users.signIn("13900090011", "买家");
        String token = AppConfig.getInstance().getToken();
        // Three orders give three home states: unpaid, paid, and, after toRating moves the third
        // order to status 10, waiting for a rating.
        String unpaid = HomeKit.order(token, false);
        HomeKit.order(token, true);
        String done = HomeKit.order(token, true);
        HomeKit.toRating(token, "13900090011", done);
        Activity home = HomeKit.home();
        assertTrue(AppHost.runUntil(() -> shows(home, "订单已生成, 请尽快") && shows(home, "已付款, 等待服务商确认订单") && shows(home, "请对此次服务做出"), 10000));
        row(home, "订单已生成, 请尽快");
        // The unpaid row opens the order detail for its oid, and the rating row opens
        // CommentActivity for the completed order.
        assertEquals(unpaid, next(OrderDetailActivity.class).getStringExtra("oid"));
        row(home, "请对此次服务做出");
        Intent rate = next(CommentActivity.class);
        assertEquals(done, rate.getStringExtra("oid"));
        Activity comment = AppHost.launch(rate);
        // The comment screen shows the service and the supplier's shop.
        assertTrue(shows(comment, "洁净家政") && shows(comment, "店长 · 洁净家政服务社"));
    }

    @Test
    public void supplierSeesPaidOrdersToAcceptAndOpensOne() {
        // One customer pays an order and another leaves one unpaid, so the supplier's list must
        // include the first and leave out the second.
        String oid = HomeKit.order(HomeKit.signIn("13900090021", "顾客"), true);
        HomeKit.order(HomeKit.signIn("13900090022", "顾客二"), false);
        Users.signIn("13800000001", null);
        Activity home = HomeKit.home();
        assertTrue(AppHost.runUntil(() -> shows(home, "日常保洁"), 10000));
        View v = text(decor(home), "日常保洁");
        while (!(v instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v;
        // The expected row count comes from the backend's orders for this supplier id with status
        // 3, 7, 8 or 9, so orders that other tests left are counted too.
        long toAccept = AppHost.backend().rows("orders").stream().filter(o -> o.get("suid").getAsString().equals("5a0000000000000000000001")
                && Arrays.asList(3, 7, 8, 9).contains(o.get("status").getAsInt())).count();
        assertEquals(toAccept, list.getAdapter().getCount());
        // The test expects the first row to be the order that was just paid.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(oid, next(OrderDetailActivity.class).getStringExtra("oid"));
    }

    @Test
    public void publisherSeesOwnTasksByStatusAndOpensOne() {
        Users.signIn("13900090031", "发布者");
        String token = AppConfig.getInstance().getToken();
        String open = HomeKit.publishTask(token, "帮忙遛狗");
        // With the first task this makes six open tasks, and a seventh task is then accepted by
        // another user.
        for (int i = 1; i <= 5; i++) HomeKit.publishTask(token, "帮忙浇花" + i);
        String taken = HomeKit.publishTask(token, "帮忙搬箱子");
        HomeKit.api("PATCH", "tasks/" + taken, HomeKit.signIn("13900090032", "热心人"), "{\"action\":\"accept\"}");
        Activity home = HomeKit.home();
        assertTrue(AppHost.runUntil(() -> shows(home, "帮忙浇花5") && shows(home, "帮忙搬箱子"), 10000));
        assertFalse(shows(home, "帮忙遛狗")); // six open tasks: five rows, the sixth behind "查看更多"
        click(home, "查看更多");
        assertTrue(shows(home, "帮忙遛狗") && !shows(home, "查看更多"));
        // The accepted task shows who claimed it, next to the open tasks' waiting state.
        assertTrue(shows(home, "已发布，正在等待接单") && shows(home, "热心人") && shows(home, "认领了任务"));
        row(home, "帮忙搬箱子");
        assertEquals(taken, next(TaskDetailActivity.class).getStringExtra("tid"));
        row(home, "帮忙遛狗");
        assertEquals(open, next(TaskDetailActivity.class).getStringExtra("tid"));
    }

    @Test
    public void claimedTasksShowAndOpen() {
        String pub = HomeKit.signIn("13900090041", "需求方");
        String tid = HomeKit.publishTask(pub, "帮忙取快递");
        Users.signIn("13900090042", "跑腿小哥");
        // The app's user claims the first task with its own token and then five more, so the first
        // claimed task is the one behind 查看更多.
        HomeKit.api("PATCH", "tasks/" + tid, AppConfig.getInstance().getToken(), "{\"action\":\"accept\"}");
        for (int i = 1; i <= 5; i++)
            HomeKit.api("PATCH", "tasks/" + HomeKit.publishTask(pub, "帮忙买菜" + i), AppConfig.getInstance().getToken(), "{\"action\":\"accept\"}");
        Activity home = HomeKit.home();
        // The five newer claims fill the list, and the oldest task only appears after 查看更多.
        assertTrue(AppHost.runUntil(() -> shows(home, "帮忙买菜5") && !shows(home, "帮忙取快递"), 10000));
        click(home, "查看更多");
        assertTrue(AppHost.runUntil(() -> shows(home, "帮忙取快递"), 10000));
        row(home, "帮忙取快递");
        assertEquals(tid, next(TaskDetailActivity.class).getStringExtra("tid"));
    }

    @Test
    public void taskSquareTeaserOpensTheSquare() {
        Activity home = Users.startApp();
        assertTrue(AppHost.runUntil(() -> !textOf(home, R.id.task_name).isEmpty(), 10000));
        String teaser = textOf(home, R.id.task_name); // the newest open task (other tests may have published some)
        // The badge must equal the backend's count of tasks with status 1 at this moment.
        long open = AppHost.backend().rows("tasks").stream().filter(t -> t.get("status").getAsInt() == 1).count();
        assertEquals(String.valueOf(open), textOf(home, R.id.new_task_count));
        home.findViewById(R.id.task_square_view_group).performClick();
        Activity square = AppHost.launch(next(TaskSquareActivity.class));
        // The square may show the teaser or the seed task, depending on what other tests have
        // published.
        assertTrue(AppHost.runUntil(() -> shows(square, teaser) || shows(square, "帮忙取一份文件送到西湖区"), 10000));
    }

    @Test
    public void searchFromTheHomeBox() {
        Activity home = Users.startApp();
        EditText box = (EditText) home.findViewById(R.id.seek_text);
        // The hint is one of the comma-separated hints from AppConfig.
        assertTrue(Arrays.asList(AppConfig.getInstance().getSeekHints().split(",")).contains(box.getHint().toString()));
        // A search of only spaces must open no screen within 500 ms.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(AppHost.nextScreen(500));
        box.setText("开锁");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("开锁", next(SeekListActivity.class).getStringExtra("seek_content"));
        // After a search the box is emptied.
        assertEquals("", box.getText().toString());
    }

    /**
     * Finds the entry whose adapter item equals the option and fires an item click with no view
     * and id equal to the position. If no entry matches, nothing is clicked and the following
     * next() fails.
     */
    private static void drawer(Activity home, String option) {
        ListView slide = (ListView) home.findViewById(R.id.slide_list);
        for (int i = 0; i < slide.getAdapter().getCount(); i++)
            if (option.equals(slide.getAdapter().getItem(i))) slide.performItemClick(null, i, i);
    }

    @Test
    public void drawerLeadsToLoginForGuestsAndToEachScreenForUsers() {
        Activity guest = Users.startApp();
        // A guest tapping the head goes to login, which is passed Home's class name as
        // activity_name.
        guest.findViewById(R.id.user_head).performClick();
        assertEquals(HomeActivity.class.getName(), next(LoginActivity.class).getStringExtra("activity_name"));
        // 钱包 needs a sign-in, while 邀请好友 opens without one.
        drawer(guest, "钱包");
        next(LoginActivity.class);
        drawer(guest, "邀请好友");
        next(FriendActivity.class);

        Users.signIn("13900090051", "抽屉");
        Activity home = HomeKit.home();
        assertEquals("抽屉", textOf(home, R.id.user_name));
        home.findViewById(R.id.user_name).performClick();
        next(MyCenterActivity.class);
        // Each drawer entry paired with the screen it must open for a signed-in user.
        Object[][] entries = {{"任务", TaskListActivity.class}, {"钱包", WalletActivity.class}, {"消息", MessageListActivity.class},
                {"生意", BusinessActivity.class}, {"邀请好友", FriendActivity.class}, {"设置", SettingActivity.class}};
        for (Object[] e : entries) {
            drawer(home, (String) e[0]);
            next((Class<?>) e[1]);
        }
    }

    @Test
    public void unreadMessagesAndPushesShowOnHomeAndAreKeptOnStop() {
        String me = Users.signIn("13900090061", "收信人");
        String friend = HomeKit.uid(HomeKit.signIn("13900090062", "老朋友"));
        // Home is built through a controller rather than launched, so the test can pause and stop
        // it later.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("seek_hints", new Object[]{"保洁"})).setup();
        Activity home = c.get();
        // The friend's IM client opens and starts a conversation with the app's user, and the
        // callback hands it out through the array.
        AVIMClient client = AVIMClient.getInstance(friend);
        client.open(null);
        AVIMConversation[] conv = new AVIMConversation[1];
        client.createConversation(Collections.singletonList(me), new HashMap<String, Object>(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                conv[0] = conversation;
            }
        });
        assertTrue(AppHost.runUntil(() -> conv[0] != null, 5000));
        for (String text : new String[]{"晚上一起吃饭", "七点老地方见"}) { // each arrives while Home lays out frame after frame
            AVIMTextMessage m = new AVIMTextMessage();
            m.setText(text);
            conv[0].sendMessage(m, null);
            assertTrue(OrderKit.until(() -> shows(home, "老朋友") && shows(home, text), 10000));
        }

        // A push arrives as a broadcast on the app's receive action, with its JSON in the data
        // extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.landaren.jike.receive").putExtra("com.avos.avoscloud.Data",
                "{\"alert\":\"订单有新进展\",\"type\":\"sys\",\"extras\":{\"type\":1,\"time\":1700000000,\"text\":\"您的订单已被接单\",\"from\":\"100\"}}"));
        assertTrue(OrderKit.until(() -> shows(home, "即刻小助手") && shows(home, "您的订单已被接单"), 10000));

        ListView unread = find(decor(home), ListView.class, l -> l.getAdapter() instanceof MessageListAdapter);
        // Tapping every unread row opens one chat screen and one push screen, and the two can open
        // in either order.
        for (int i = 0; i < unread.getAdapter().getCount(); i++) unread.performItemClick(null, i, i);
        List<String> opened = Arrays.asList(AppHost.nextScreen(3000).getComponent().getClassName(), AppHost.nextScreen(3000).getComponent().getClassName());
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(PushActivity.class.getName(), SigleChatActivity.class.getName())));

        c.pause().stop();
        // After stop, the test expects three saved Message rows: one per chat text and one for the
        // push.
        assertTrue(AppHost.runUntil(() -> DataSupport.findAll(Message.class).size() == 3, 5000));
    }
}
