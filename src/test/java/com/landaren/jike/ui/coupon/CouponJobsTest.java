/*
 * Checks the coupon screens end to end against the test backend, each test starting from a reset
 * process. The first test claims two coupons over the API and spends one on an order made through
 * the API. It then reads the wallet's list and its history page. The second test drives the order
 * page's coupon row and the chooser it opens, and hands the chooser's result back. It checks when
 * a coupon counts and how the total and the coupon label read at each step.
 */
package com.landaren.jike.ui.coupon;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.seek.Kit;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import host.AppHost;

import static com.landaren.jike.ui.seek.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CouponJobsTest {
    @Before
    public void freshProcess() {
        Kit.freshProcess();
    }

    /** The order total without its currency sign (the page writes it more than one way). */
    static String sum(Activity order) {
        // Strips the half-width and full-width yuan signs and any spaces, so "￥ 90.00" compares as
        // "90.00".
        return ((TextView) order.findViewById(R.id.sum_price)).getText().toString().replaceAll("[¥￥ ]", "");
    }

    @Test
    public void myCouponsShowTheUsableOnesAndTheUsedOrExpiredOnesApart() {
        Users.signIn("13855500401", "用券人");
        String token = AppConfig.getInstance().getToken();
        String aid = Kit.api("POST", "account/addresses", token, "{\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"details\":\"文三路1号\","
                + "\"name\":\"王五\",\"gender\":1,\"phone\":\"13855500401\",\"geo\":[120.14,30.27]}").get("aid").getAsString();
        Kit.api("POST", "coupons", token, "{\"icid\":\"5c0000000000000000000001\"}");
        Kit.api("POST", "coupons", token, "{\"icid\":\"5c0000000000000000000002\"}");
        String used = null;
        // Picks the coupon claimed with the icid ending in 2; used stays null if the list has no
        // such coupon.
        for (JsonElement c : Kit.api("GET", "coupons", token, null).getAsJsonArray("list"))
            if (c.getAsJsonObject().get("icid").getAsString().endsWith("2")) used = c.getAsJsonObject().get("id").getAsString();
        // Books tomorrow at 10:00; the seconds are left as they are, and the order time is sent in
        // whole seconds.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        // The discount entry references the coupon by its owned id, not by its icid.
        Kit.api("POST", "orders", token, "{\"aid\":\"" + aid + "\",\"list\":[{\"sid\":\"5b0000000000000000000202\",\"num\":1,\"time\":"
                + tomorrow.getTimeInMillis() / 1000 + "}],\"discount\":[{\"id\":\"" + used + "\"}]}"); // spends the 8.5折 coupon

        Activity mine = AppHost.launch(Kit.to(MyCouponListActivity.class).putExtra("type", "normal")); // as the wallet opens it
        // The unused coupon is listed, and the spent one appears only in the count of expired
        // coupons.
        sees(root(mine), "满100元使用");
        sees(root(mine), "1张过期的优惠券");
        // Using a coupon opens the provider page for the uid the assertion names.
        Kit.click(root(mine), "使用");
        assertEquals("5a0000000000000000000001", next(ServerPersonActivity.class).getStringExtra("uid"));
        mine.findViewById(R.id.ll_foot).performClick();
        Activity history = AppHost.launch(next(MyHistoryCouponListActivity.class));
        // The history page shows the spent coupon's restriction text.
        sees(root(history), "仅限空调清洗");
    }

    @Test
    public void theOrderPagePicksACouponThatMeetsItsMinimum() {
        Users.signIn("13855500402", "下单人");
        Kit.api("POST", "coupons", AppConfig.getInstance().getToken(), "{\"icid\":\"5c0000000000000000000001\"}"); // 满100减20
        Kit.home();
        Activity detail = AppHost.launch(Kit.to(ServiceDetailActivity.class).putExtra("sid", "5b0000000000000000000101"));
        // Waits until the order button has a listener before tapping it.
        expect(root(detail), () -> detail.findViewById(R.id.order_view).hasOnClickListeners());
        detail.findViewById(R.id.order_view).performClick();
        Activity order = Kit.open(OrderActivity.class);
        expect(root(order), () -> sum(order).equals("90.00")); // 2 hours at 45
        sees(root(order), "暂无可用优惠券");

        order.findViewById(R.id.rl_coupon).performClick();
        Intent pick = next(MyCouponListActivity.class);
        assertEquals("order", pick.getStringExtra("type"));
        Activity coupons = AppHost.launch(Kit.parcelled(pick));
        // At 90.00 the 满100 coupon is below its minimum, so picking it shows a message instead of
        // choosing it.
        Kit.clickRow(coupons.findViewById(R.id.coupon_list), "满100元使用");
        sees(root(coupons), "未达到优惠券最低使用金额");

        order.findViewById(R.id.service_count_add).performClick();
        // At three hours the total is 3 × 45 = 135, which reaches the 100 minimum, so the page
        // applies the coupon by itself: 135 − 20 = 115, before the chooser is opened again.
        expect(root(order), () -> sum(order).equals("115.00")); // 3 hours, 20 off
        order.findViewById(R.id.rl_coupon).performClick();
        Intent again = next(MyCouponListActivity.class);
        Activity chooser = AppHost.launch(Kit.parcelled(again));
        Kit.clickRow(chooser.findViewById(R.id.coupon_list), "满100元使用");
        // A valid pick finishes the chooser and leaves a result intent carrying the chosen Coupon.
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("满100减20", ((Coupon) result.getParcelableExtra("result_coupon")).label);
        // Delivers that result to the order page as if the chooser had returned.
        shadowOf(order).receiveResult(again, Activity.RESULT_OK, Kit.parcelled(result));
        // The label may contain non-breaking spaces, so they are turned into plain spaces before
        // comparing.
        assertEquals("-￥20元  满100减20", ((TextView) order.findViewById(R.id.tv_coupon)).getText().toString().replace('\u00a0', ' '));
        // Choosing the already-applied coupon leaves the total at 115, not 95.
        assertEquals("115.00", sum(order));
    }
}
