/*
 * Exercises the search screen end to end: searching from home, paging results, hints, time and
 * address filters, the category index and banner, coupon claim with SKU purchase, the quick-order
 * panel, a web result and the empty state. Before every test the cached user is cleared so static
 * state from an earlier test does not carry over. The search screen is reached either from the
 * home box or by launching SeekListActivity directly. Kit's waiting helpers advance the main
 * looper while polling, and next() reads and checks the intent the app started, which a test may
 * then launch itself. Results are read from the list adapter's SeekServer items, while the top
 * match is read separately from the best card.
 */
package com.landaren.jike.ui.seek;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.domain.service.model.Num;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.view.JiKeTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.AppHost;

import static com.landaren.jike.ui.seek.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on a 2000dp-tall screen so longer lists lay out more rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SeekJobsTest {
    /**
     * Runs before each test and drops the user singleton, so each test starts as a newly started
     * process would.
     */
    @Before
    public void freshProcess() {
        Kit.freshProcess();
    }

    /** Types the query into the home search box and opens the search screen the app starts. */
    static Activity searchFromHome(String q) {
        Activity home = Kit.home();
        EditText box = home.findViewById(R.id.seek_text);
        box.setText(q);
        // Submitting through the editor action, as the keyboard's search key would, makes the app
        // start SeekListActivity. next() asserts that intent and the test launches it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppHost.launch(next(SeekListActivity.class));
    }

    /**
     * Collects names only from SeekServer items and skips items of any other type the adapter
     * returns.
     */
    static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof SeekServer) l.add(((SeekServer) list.getAdapter().getItem(i)).name);
        return l;
    }

    /**
     * Returns null when the best card is hidden, so a test can tell an absent card from one with
     * an empty title.
     */
    static String best(Activity seek) {
        return seek.findViewById(R.id.best_layout).isShown() ? ((TextView) seek.findViewById(R.id.tv_subject)).getText().toString() : null;
    }

    /** Opens the time popup of the search bar (or of the quick panel) and picks the given day and time. */
    static long pickTime(Runnable open, int day, String time) {
        open.run();
        View window = Kit.topWindow();
        JiKeTimePicker picker = window.findViewById(R.id.time_view);
        // The picker's first column holds days, chosen here by index into its labels, and the
        // second holds times, chosen by label; Kit.pick fires the picker's listener so its time
        // updates.
        NumberPicker days = (NumberPicker) picker.getChildAt(0);
        Kit.pick(days, days.getDisplayedValues()[day]);
        Kit.pick((NumberPicker) picker.getChildAt(1), time);
        // The time is read before OK is pressed and converted from milliseconds to seconds, the
        // unit later compared with time_def in the order intent.
        long chosen = picker.getTimeLong() / 1000;
        window.findViewById(R.id.ok).performClick();
        return chosen;
    }

    @Test
    public void searchShowsTheBestCardAndPagesThroughAllResults() {
        String supplier = Kit.token("13855500001");
        Kit.api("POST", "business/enroll", supplier, null);
        // A fresh supplier is enrolled and given 23 services matching the query, named with
        // suffixes A through W ('A' + 22). The finally block deletes them so other tests' results
        // stay unchanged.
        List<String> sids = Kit.services(supplier, "擦玻璃", 23);
        try {
            Activity seek = searchFromHome("擦玻璃");
            ListView list = seek.findViewById(R.id.seek_list);
            // Before paging, the best card holds the service with suffix A and 19 more results sit
            // in the list.
            expect(root(seek), () -> names(list).size() == 19 && "擦玻璃A".equals(best(seek)));

            // Scrolling to the end loads the next page. The 22 list rows plus the best card must
            // cover all 23 services; the HashSet collapses repeats, so any duplicate would leave
            // fewer than 23.
            Kit.scrollToEnd(list);
            expect(root(seek), () -> names(list).size() == 22);
            Set<String> shown = new HashSet<>(names(list));
            shown.add(best(seek));
            assertEquals("every result once: " + shown, 23, shown.size());
            // A further scroll after the last page must add no rows and leave exactly one footer
            // view.
            Kit.scrollToEnd(list);
            expect(root(seek), () -> list.getFooterViewsCount() == 1 && names(list).size() == 22);
        } finally {
            for (String sid : sids) Kit.api("DELETE", "services/" + sid, supplier, null);
        }
    }

    @Test
    public void aResultOpensItsServiceAndHintsSearch() {
        Activity seek = searchFromHome("保洁");
        ListView list = seek.findViewById(R.id.seek_list);
        // The seed gives three cleaning results: one in the best card and two in the list, in that
        // order.
        expect(root(seek), () -> "日常保洁".equals(best(seek)) && names(list).equals(Arrays.asList("深度保洁", "钟点工")));
        Kit.clickRow(list, "钟点工");
        Intent detail = next(ServiceDetailActivity.class);
        assertEquals("5b0000000000000000000103", detail.getStringExtra("sid"));
        // The default search time from the app config travels to the detail screen as the time
        // extra.
        assertEquals((long) AppConfig.getInstance().getSeekTime().get("time_def"), detail.getLongExtra("time", 0));

        ((EditText) seek.findViewById(R.id.seek_name)).setText("保");
        ListView hints = seek.findViewById(R.id.hint_list);
        expect(root(seek), () -> hints.isShown() && Kit.find(hints, "保洁") != null && Kit.find(hints, "日常保洁") != null);
        Kit.clickRow(hints, "深度保洁");
        expect(root(seek), () -> list.isShown() && "深度保洁".equals(best(seek)) && names(list).isEmpty());
        assertEquals("深度保洁", ((EditText) seek.findViewById(R.id.seek_name)).getText().toString());
    }

    @Test
    public void theTimeAndAnAddressFilterTheResults() {
        Users.signIn("13855500002", "找保洁");
        // One address near the given geo point is saved through the API with the app's own token,
        // so the address picker has a single row to choose.
        Kit.api("POST", "account/addresses", AppConfig.getInstance().getToken(), "{\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"东城区\","
                + "\"details\":\"东长安街1号\",\"building\":\"东方广场\",\"name\":\"张三\",\"gender\":1,\"phone\":\"13855500002\",\"geo\":[116.41,39.91]}");
        Activity seek = searchFromHome("钟点工");
        ListView list = seek.findViewById(R.id.seek_list);
        expect(root(seek), () -> "钟点工".equals(best(seek)) && names(list).contains("日常保洁"));

        // Day index 1 at 10:00 leaves one list result. The bar's time label must equal DateUtil's
        // format of the chosen seconds times 1000.
        long ten = pickTime(() -> seek.findViewById(R.id.time_linear).performClick(), 1, "10:00");
        assertEquals(DateUtil.parseTime(ten * 1000), ((TextView) seek.findViewById(R.id.time)).getText().toString());
        expect(root(seek), () -> "钟点工".equals(best(seek)) && names(list).equals(Collections.singletonList("日常保洁")));

        seek.findViewById(R.id.address_linear).performClick();
        Intent pick = next(AddressListAcitivty.class);
        Activity addresses = AppHost.launch(pick);
        Kit.clickRow(addresses.findViewById(R.id.address_list), "东方广场东长安街1号");
        // The address screen's result intent is handed back to the search screen by hand, and the
        // bar must then show the chosen building.
        shadowOf(seek).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        sees(root(seek), "东方广场");
        // 钟点工 serves 10 km around its supplier in Hangzhou, 日常保洁 its whole city
        expect(root(seek), () -> best(seek) == null && names(list).equals(Collections.singletonList("日常保洁")));

        pickTime(() -> seek.findViewById(R.id.time_linear).performClick(), 1, "21:30"); // 日常保洁 works 08:00-20:00
        // At 21:30 nothing qualifies, so the empty view shows and the list has no results.
        expect(root(seek), () -> seek.findViewById(R.id.empty_view).isShown() && names(list).isEmpty());
    }

    @Test
    public void theIndexListsGroupsAndTagsAndItsBannerSearches() {
        Kit.home();
        Activity seek = AppHost.launch(Kit.to(SeekListActivity.class)); // jk://seek without a query
        ListView index = seek.findViewById(R.id.seek_index_list);
        sees(root(seek), "居家服务");
        // Clicking a group row shows its tags, and clicking a tag searches for it and hides the
        // index.
        Kit.clickRow(index, "维修安装");
        click(root(seek), "空调清洗");
        expect(root(seek), () -> !index.isShown() && "空调清洗".equals(best(seek)));

        // A second launch checks the banner. Once the pager has children, its first page opens a
        // new search whose seek_content extra carries the banner's query.
        Activity again = AppHost.launch(Kit.to(SeekListActivity.class));
        expect(root(again), () -> again.findViewById(R.id.seek_index_viewpager) != null);
        ViewPager banner = again.findViewById(R.id.seek_index_viewpager);
        expect(root(again), () -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        assertEquals("保洁", next(SeekListActivity.class).getStringExtra("seek_content"));
    }

    @Test
    public void theBestCardClaimsItsCouponOnceAndBuysThroughTheSkuPopup() {
        String uid = Users.signIn("13855500003", "领券人");
        Activity seek = searchFromHome("深度保洁");
        // Claiming the best card's coupon hides the coupon row. The coupons rows must then hold
        // exactly one coupon for this user, with the expected coupon id.
        sees(root(seek), "满100元使用");
        click(root(seek), "领取");
        expect(root(seek), () -> !seek.findViewById(R.id.rl_coupon).isShown());
        List<String> mine = new ArrayList<>();
        for (JsonObject c : AppHost.backend().rows("coupons")) if (uid.equals(c.get("uid").getAsString())) mine.add(c.get("icid").getAsString());
        assertEquals(Collections.singletonList("5c0000000000000000000001"), mine);

        // A new search screen for the same query shows the claim button again, but a second claim
        // is refused with a message.
        Activity again = AppHost.launch(Kit.to(SeekListActivity.class).putExtra("seek_content", "深度保洁"));
        click(root(again), "领取");
        sees(root(again), "您已领取过该优惠券");

        again.findViewById(R.id.rl_submit).performClick();
        // The submit button opens the SKU popup as the newest window. Item 1 there is the SKU
        // whose name and price must reach the order screen.
        View pop = Kit.topWindow();
        ((ListView) pop.findViewById(R.id.list)).performItemClick(null, 1, 1);
        pop.findViewById(R.id.tv_submit).performClick();
        Intent order = next(OrderActivity.class);
        assertEquals("5b0000000000000000000102", order.getStringExtra("sid"));
        assertEquals("两居室", ((Sku) order.getParcelableExtra("sku")).name);
        Activity page = AppHost.launch(order);
        sees(root(page), "两居室");
        // shows matches a substring, so the price text may carry a currency sign or other text
        // around it.
        shows(root(page), "459.00");
    }

    @Test
    public void theQuickOrderPanelOpensTheOrderPageWithTheChoices() {
        Activity seek = searchFromHome("保洁");
        sees(root(seek), "快速预约保洁");
        View quick = seek.findViewById(R.id.quick_layout);
        sees(root(seek), "￥45.00");
        quick.findViewById(R.id.book).performClick(); // the default option, no tag tapped
        assertEquals("日常保洁", next(OrderActivity.class).getStringExtra("subject"));
        // Tapping the tag switches the panel to that service at 3 hours, and plus raises it to 4.
        // From 4, three minus taps reach the minimum and raise the limit message; one plus then
        // reads 3, which puts that minimum at 2.
        click(root(seek), "钟点工");
        sees(root(seek), "3 小时");
        quick.findViewById(R.id.sum_text).performClick();
        sees(root(seek), "4 小时");
        for (int i = 0; i < 3; i++) quick.findViewById(R.id.sub_text).performClick();
        sees(root(seek), "已到达最小值");
        quick.findViewById(R.id.sum_text).performClick();
        sees(root(seek), "3 小时");
        long chosen = pickTime(() -> click(root(seek), "服务时间"), 2, "10:00");
        // Lets the panel finish applying the picked time before the supplier list opens.
        Kit.settle();

        quick.findViewById(R.id.supperliers).performClick();
        RecyclerView sups = quick.findViewById(R.id.supperlier_list);
        // Choosing the second supplier must close the list and change the price shown. That
        // service's sid and supplier uid must then reach the order intent.
        expect(root(seek), () -> sups.isShown() && sups.getAdapter().getItemCount() == 2); // the services tagged 钟点工
        sups.scrollToPosition(1);
        expect(root(seek), () -> sups.findViewHolderForAdapterPosition(1) != null);
        sups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.supperlier_item_parent).performClick();
        assertFalse(sups.isShown());
        sees(root(seek), "￥35.00");
        quick.findViewById(R.id.book).performClick();

        Intent order = next(OrderActivity.class);
        assertEquals("5b0000000000000000000103", order.getStringExtra("sid"));
        assertEquals("5a0000000000000000000001", order.getStringExtra("uid"));
        assertEquals("钟点工", order.getStringExtra("subject"));
        // num carries the hour count as def, and time is a map whose time_def holds the picked
        // seconds.
        assertEquals(3, ((Num) order.getParcelableExtra("num")).def);
        assertEquals(chosen, (long) (Long) ((HashMap<?, ?>) order.getSerializableExtra("time")).get("time_def"));
        Activity page = AppHost.launch(order);
        sees(root(page), "钟点工");
        sees(root(page), DateUtil.parseTime(chosen * 1000));
        // 3 hours at the 35.00 hourly price shown gives the 105.00 total the order page displays.
        shows(root(page), "105.00");
    }

    @Test
    public void aWebPageResultShowsInsideSearch() {
        Activity seek = searchFromHome("服务保障");
        View web = seek.findViewById(R.id.webview_seek);
        expect(root(seek), web::isShown);
        // The expected URL is the API URL with its version segment swapped for the guarantee web
        // path.
        assertEquals(AppHost.backend().apiUrl().replace("v2.0/", "web/guarantee"), shadowOf((WebView) web).getLastLoadedUrl());
        assertFalse(seek.findViewById(R.id.seek_list).isShown());
    }

    @Test
    public void nothingFoundOffersToPublishTheQueryAsATask() {
        Activity seek = searchFromHome("修天文望远镜");
        // With no hits the message quotes the query, and the publish button passes the same query
        // on as task_name.
        sees(root(seek), "没有找到“修天文望远镜”相关的服务，试试发布任务吧");
        View publish = seek.findViewById(R.id.release_task_button);
        assertTrue(publish.isShown());
        publish.performClick();
        assertEquals("修天文望远镜", next(TaskReleaseActivity.class).getStringExtra("task_name"));
    }
}
