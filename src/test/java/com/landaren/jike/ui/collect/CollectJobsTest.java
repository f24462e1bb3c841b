/*
 * Tests the favourites screen, its services tab and its suppliers tab, against the backend that
 * AppHost runs, using Kit for tokens, API calls, list scrolling and waits. Each test seeds data
 * through the API, signs in a collector and favourites the items. It then opens the screen on one
 * tab and checks that the list shows a first page of 20 and loads the rest when scrolled to the
 * end. It also checks that tapping, chatting and calling start the expected screens or intents,
 * and that a long press with confirmation removes the favourite on both the screen and the
 * backend.
 */
package com.landaren.jike.ui.collect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.seek.Kit;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.seek.Kit.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CollectJobsTest {
    /**
     * Kit.freshProcess runs before every test.
     */
    @Before
    public void freshProcess() {
        Kit.freshProcess();
    }

    /**
     * Returns the lv_service list of the first fragment of the given type; it fails the test when
     * the screen holds no such fragment.
     */
    static ListView tab(Activity collect, Class<? extends Fragment> type) {
        for (Fragment f : ((CollectActivity) collect).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.lv_service);
        throw new AssertionError("no tab " + type);
    }

    /** Opens favourites as jk://collections (page 0) or jk://collections/users (1) does; its first frame (building the tabs)
     * comes before its loads arrive, as on a device, where the network is slower than here. */
    static Activity launch(int page) {
        // The page extra picks the first tab: 0 for services, 1 for suppliers.
        ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class, Kit.to(CollectActivity.class).putExtra("page", page));
        c.create().start().postCreate(null).visible();
        Kit.settle();
        return c.resume().get();
    }

    /**
     * Reads one field from each element of the list array in the API's answer for the signed-in
     * user.
     */
    static List<String> ids(String path, String key) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : Kit.api("GET", path, AppConfig.getInstance().getToken(), null).getAsJsonArray("list"))
            l.add(e.getAsJsonObject().get(key).getAsString());
        return l;
    }

    static void longPressAndConfirm(ListView list, int position) {
        // ListView keeps children only for the rows on screen, so the child index is the position
        // minus the first visible position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouriteServicesArePagedOpenedAndRemoved() {
        String supplier = Kit.token("13855500201");
        Kit.api("POST", "business/enroll", supplier, null);
        // Twenty-one services are created; the finally block deletes them again, even when an
        // assertion fails.
        List<String> sids = Kit.services(supplier, "上门理发", 21);
        try {
            Users.signIn("13855500202", "收藏家");
            String token = AppConfig.getInstance().getToken();
            // One favourite id is not among the created services, so 22 favourites exist in all.
            Kit.api("POST", "collections/services", token, "{\"sid\":\"5b0000000000000000000101\"}");
            for (String sid : sids) Kit.api("POST", "collections/services", token, "{\"sid\":\"" + sid + "\"}");
            Kit.api("PATCH", "services/" + sids.get(20), supplier, "{\"rmimgs\":[\"services/clean.png\"]}"); // the newest favourite goes offline

            Activity collect = launch(0);
            ListView list = tab(collect, ServiceFragment.class);
            // The first load shows 20 rows; scrolling to the end loads the other two.
            expect(root(collect), () -> list.getAdapter().getCount() == 20);
            Kit.scrollToEnd(list);
            Kit.until(() -> list.getAdapter().getCount() == 22);
            assertEquals(22, list.getAdapter().getCount());
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 22; i++)
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
            // Scrolling must append the second page without repeating any row of the first.
            assertEquals("each favourite once", 22, new HashSet<>(shown).size());

            list.setSelection(0);
            Kit.settle();
            // Row 0 is the newest favourite, sids[20], which the PATCH took offline, so tapping it
            // shows the expired notice instead of opening details.
            list.performItemClick(list.getChildAt(0), 0, 0);
            sees(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该服务已失效");
            Kit.clickRow(list, "上门理发T");
            assertEquals(sids.get(19), next(ServiceDetailActivity.class).getStringExtra("sid"));

            // Row 1 is sids[19], the row just opened, so after the removal the backend list of 21
            // lacks it.
            longPressAndConfirm(list, 1);
            expect(root(collect), () -> list.getAdapter().getCount() == 21);
            assertEquals(21, ids("collections/services?skip=0&limit=30", "sid").size());
            assertEquals(false, ids("collections/services?skip=0&limit=30", "sid").contains(sids.get(19)));
        } finally {
            for (String sid : sids) Kit.api("DELETE", "services/" + sid, supplier, null);
        }
    }

    @Test
    public void favouriteSuppliersArePagedOpenedChattedCalledAndRemoved() {
        List<String> suppliers = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Formats the phone numbers 13855500300 to 13855500319, one new supplier each, each
            // enrolled before its uid is read.
            String token = Kit.token(String.format("138555003%02d", i));
            Kit.api("POST", "business/enroll", token, null);
            suppliers.add(Kit.api("GET", "account", token, null).get("uid").getAsString());
        }
        Users.signIn("13855500399", "收藏服务者");
        String token = AppConfig.getInstance().getToken();
        // One more favourite uses a fixed supplier id, added first, giving 21 in all; it shows as
        // the last row, after the 20 on the first page.
        Kit.api("POST", "collections/users", token, "{\"suid\":\"5a0000000000000000000001\"}");
        for (String suid : suppliers) Kit.api("POST", "collections/users", token, "{\"suid\":\"" + suid + "\"}");

        Activity collect = launch(1);
        ListView list = tab(collect, SupplierFragment.class);
        expect(root(collect), () -> list.getAdapter().getCount() == 20);
        Kit.scrollToEnd(list);
        Kit.until(() -> list.getAdapter().getCount() == 21);
        assertEquals(21, list.getAdapter().getCount());
        Kit.clickRow(list, "洁净家政");
        assertEquals("5a0000000000000000000001", next(ServerPersonActivity.class).getStringExtra("uid"));

        // The last row is the fixed supplier's, found through the same first-visible offset as in
        // longPressAndConfirm.
        View row = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.tv_chat).performClick();
        assertEquals("5a0000000000000000000001", next(SigleChatActivity.class).getStringExtra("memberId"));
        // The call is also recorded on the backend: after confirming, the actions table grows by
        // exactly one row.
        int actions = AppHost.backend().rows("actions").size();
        row.findViewById(R.id.tv_call).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        sees(ask.getWindow().getDecorView(), "是否拨打13800000001");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppHost.nextStarted(5000);
        assertEquals("tel:13800000001", call.getDataString());
        expect(root(collect), () -> AppHost.backend().rows("actions").size() == actions + 1);

        // Removing the last row leaves the 20 new suppliers, without the fixed id, both on screen
        // and on the backend.
        longPressAndConfirm(list, list.getCount() - 1);
        expect(root(collect), () -> list.getAdapter().getCount() == 20);
        List<String> left = ids("collections/users?skip=0&limit=30", "uid");
        assertEquals(20, left.size());
        assertEquals(false, left.contains("5a0000000000000000000001"));
    }
}
