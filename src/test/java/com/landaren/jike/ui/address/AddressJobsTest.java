/*
 * Robolectric tests for the address screens: listing, creating, editing and deleting saved
 * addresses, and picking one or a map place for another screen. The helpers drive the real UI.
 * They pick a province in a picker dialog and choose a place on the map screen by placing a fake
 * search result in the keyword fragment. They hand the map's result back with receiveResult and
 * then read the stored rows from the test backend's "addresses" table. Because AMap cannot reach
 * its service here, each pick ends with the form showing its geocoding-failure text.
 */
package com.landaren.jike.ui.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.ui.address.content.CreateAddressActivity;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.address.map.PoiKeyListFragment;
import com.landaren.jike.ui.address.map.SelectAddressActivity;
import com.landaren.jike.ui.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.order.OrderKit.clickRow;
import static com.landaren.jike.ui.order.OrderKit.comeBack;
import static com.landaren.jike.ui.order.OrderKit.dialog;
import static com.landaren.jike.ui.order.OrderKit.find;
import static com.landaren.jike.ui.order.OrderKit.freshSnackbars;
import static com.landaren.jike.ui.order.OrderKit.until;
import static com.landaren.jike.ui.order.OrderKit.next;
import static com.landaren.jike.ui.order.OrderKit.open;
import static com.landaren.jike.ui.order.OrderKit.text;
import static com.landaren.jike.ui.order.OrderKit.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /** Picks a province (index in the picker; its first city) and, when build is given, a place by keyword on the map screen. */
    public static void pickCityAndPlace(Activity form, int province, String build) {
        form.findViewById(R.id.provice_viewgroup).performClick();
        // The province dialog opened by the click above; its first NumberPicker is the province
        // column.
        Dialog d = dialog();
        find(d.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>()).get(0).setValue(province);
        // The second button of the dialog confirms the choice.
        find(d.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(1).performClick();
        // A null build stops after the city, leaving the place to the caller.
        if (build == null) return;
        form.findViewById(R.id.build_right_text).performClick();
        Intent toMap = AppHost.nextScreen(5000);
        FragmentActivity map = (FragmentActivity) AppHost.launch(toMap);
        ((EditText) map.findViewById(R.id.map_name)).setText(build);
        // what the keyword search lists when AMap answers (it can't reach its service here)
        PoiKeyListFragment keys = (PoiKeyListFragment) map.getSupportFragmentManager().findFragmentByTag("poikey_fragment");
        // Injects one result as if the keyword search had answered, at latitude 30.2741, longitude
        // 120.1551.
        keys.putItems(Collections.singletonList(new PoiItem("p1", new LatLonPoint(30.2741, 120.1551), build, "杭州市西湖区")));
        ListView list = keys.getView().findViewById(R.id.poi_key_list);
        assertTrue(until(() -> list.getCount() > 0, 2000));
        // Tapping the only row makes the map screen set its result and finish, which the next line
        // checks.
        list.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        placed(form, toMap, map);
    }

    /** Hands the map screen's pick back to the form; AMap's reverse geocoding of the point can't reach its service. */
    static void placed(Activity form, Intent toMap, Activity map) {
        // Robolectric does not deliver results between activities by itself, so the map's result
        // code and Intent are passed to the form by hand.
        shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The form then asks AMap to reverse-geocode the point. That fails here, so the wait is
        // for the failure text, not for an address.
        waitText(form, "获取地址失败");
    }

    /** Fills and submits the address form. */
    public static void fillAddress(Activity form, int province, String build, String detail, String name, boolean woman, String phone, String tag) {
        pickCityAndPlace(form, province, build);
        ((EditText) form.findViewById(R.id.detail_address_right_text)).setText(detail);
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.tag_right_text)).setText(tag);
        // Gender is a click on one of two rows. The stored gender comes out as "1" for the man row
        // and "2" for the woman row, as the checks below show.
        form.findViewById(woman ? R.id.ll_women : R.id.ll_man).performClick();
        // The save action at the top right; callers check either a validation message or the
        // screen finishing.
        form.findViewById(R.id.right_icon).performClick();
    }

    static List<JsonObject> mine(String uid) {
        List<JsonObject> l = new ArrayList<>();
        // Keeps the backend's order, so get(0) is the user's first saved address in these tests.
        for (JsonObject a : AppHost.backend().rows("addresses")) if (uid.equals(a.get("uid").getAsString())) l.add(a);
        return l;
    }

    static void longClick(ListView list, String tag) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Rows whose item is null are skipped; the others are matched by tag.
            if (o != null && tag.equals(((Address) o).getTag())) {
                // Calls the long-press listener directly with a null view, which is enough to open
                // the row's popup.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
                return;
            }
        }
        // Fails the test when no row has the tag, instead of silently long-pressing nothing.
        throw new AssertionError("no address " + tag);
    }

    @Before
    public void setUp() {
        // Clears snackbars left by earlier tests, so that waitText only sees messages from this
        // one.
        freshSnackbars();
    }

    @Test
    public void managesSavedAddressesFromSettings() {
        String uid = Users.signIn("13911150001", "地址甲");
        // Built through a controller so that pause().resume() can later make the list reload.
        ActivityController<AddressListAcitivty> c = Robolectric.buildActivity(AddressListAcitivty.class, new Intent().putExtra("page", "settingPage")).setup();
        Activity list = c.get();
        waitText(list, "没有添加过地址");

        // 122: create, first with a phone that is no mobile number, then right; a second one in another city
        list.findViewById(R.id.add_address).performClick();
        Activity form = next(CreateAddressActivity.class);
        waitText(form, "创建地址");
        // Province index 2 gives 浙江省 / 杭州市 (code 330100) per the assertion below. The seven-digit
        // phone must be rejected.
        fillAddress(form, 2, "西湖文化广场", "3号楼501", "张三", false, "1391115", "家");
        waitText(form, "手机号格式不正确");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13911150001");
        form.findViewById(R.id.right_icon).performClick();
        // A valid save closes the form, which is the signal that the address was stored.
        assertTrue(until(form::isFinishing, 5000));
        list.findViewById(R.id.add_address).performClick();
        Activity form2 = next(CreateAddressActivity.class);
        // Index 1 gives 上海市; the empty name must be rejected before anything is stored.
        fillAddress(form2, 1, "人民广场", "2楼", "", true, "13911150002", "公司");
        waitText(form2, "请填写姓名");
        ((EditText) form2.findViewById(R.id.et_name)).setText("李梅");
        form2.findViewById(R.id.right_icon).performClick();
        assertTrue(until(form2::isFinishing, 5000));
        JsonObject home = mine(uid).get(0);
        assertEquals("浙江省|杭州市|330100|西湖文化广场|3号楼501|张三|1|13911150001|家", String.join("|", home.get("province").getAsString(),
                home.get("city").getAsString(), home.get("ccode").getAsString(), home.get("building").getAsString(), home.get("details").getAsString(),
                home.get("name").getAsString(), home.get("gender").getAsString(), home.get("phone").getAsString(), home.get("tag").getAsString()));
        // The stored geo point lists longitude first: the injected place's 120.1551 is compared
        // with 120.15 to within 0.01.
        assertEquals(120.15, home.getAsJsonObject("geo").getAsJsonArray("coordinates").get(0).getAsDouble(), 0.01);
        assertEquals("上海市|2|公司", mine(uid).get(1).get("city").getAsString() + "|" + mine(uid).get(1).get("gender").getAsString() + "|" + mine(uid).get(1).get("tag").getAsString());

        // 120: the list shows both; edit one from the long-press popup, delete the other
        c.pause().resume();
        waitText(list, "人民广场2楼");
        // Each row joins name and phone with two spaces.
        assertTrue(text(list), text(list).contains("西湖文化广场3号楼501") && text(list).contains("张三  13911150001") && text(list).contains("李梅  13911150002"));
        ListView rows = list.findViewById(R.id.address_list);
        longClick(rows, "家");
        // The popup from the long-press; its time_limit item opens the edit form for that row.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.time_limit).performClick();
        Activity edit = next(CreateAddressActivity.class);
        waitText(edit, "编辑地址");
        assertTrue(text(edit), text(edit).contains("浙江省 杭州市") && text(edit).contains("西湖文化广场") && text(edit).contains("张三"));
        ((EditText) edit.findViewById(R.id.detail_address_right_text)).setText("3号楼502");
        edit.findViewById(R.id.right_icon).performClick();
        assertTrue(until(edit::isFinishing, 5000));
        assertEquals("3号楼502", mine(uid).get(0).get("details").getAsString());
        // Reloaded again so the edited detail shows before the next long-press.
        c.pause().resume();
        waitText(list, "西湖文化广场3号楼502");
        longClick(rows, "公司");
        // The popup's order item deletes the row; the backend count and the list text both have to
        // drop.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order).performClick();
        assertTrue(until(() -> mine(uid).size() == 1, 5000));
        assertTrue(until(() -> !text(list).contains("人民广场"), 5000));
    }

    @Test
    public void picksAnAddressForATaskAndAPlaceOnTheMap() {
        String uid = Users.signIn("13911150003", "地址乙");
        // Saves an address for this user, which the task page must list; the test expects its
        // building to be 黄龙大厦.
        com.landaren.jike.ui.order.OrderKit.address("王五", "13911150003");
        // 121: a screen that asks for an address (task page) gets the tapped one back
        Activity list = open(AddressListAcitivty.class, new Intent().putExtra("page", "taskPage"));
        // With page "taskPage" a tap returns the address instead of editing it, so the screen
        // finishes with the Address as a Parcelable extra.
        clickRow(list.findViewById(R.id.address_list), o -> "王五".equals(((Address) o).getName()));
        assertTrue(list.isFinishing());
        Address picked = shadowOf(list).getResultIntent().getParcelableExtra("address");
        assertEquals("黄龙大厦", picked.getBuilding());

        // 123: typing a keyword opens the keyword list and asks AMap; with no answer from its service the list closes again
        Activity form = open(CreateAddressActivity.class, new Intent());
        // Only the city is picked here, because the map screen is opened by hand below to check
        // the city it receives.
        pickCityAndPlace(form, 2, null);
        form.findViewById(R.id.build_right_text).performClick();
        Intent toMap = AppHost.nextScreen(5000);
        assertEquals("杭州市", toMap.getStringExtra("city"));
        FragmentActivity map = (FragmentActivity) AppHost.launch(toMap);
        PoiKeyListFragment keys = (PoiKeyListFragment) map.getSupportFragmentManager().findFragmentByTag("poikey_fragment");
        // The keyword list starts hidden and is shown only while a search is pending.
        assertTrue(keys.isHidden());
        ((EditText) map.findViewById(R.id.map_name)).setText("西湖");
        // Hidden again means AMap's search failed; the long timeout allows for its attempt to
        // reach the service.
        assertTrue("the search did not fail", until(keys::isHidden, 30000));
        // a listed place goes back to the form: its building and point
        keys.putItems(Collections.singletonList(new PoiItem("p2", new LatLonPoint(30.2741, 120.1551), "西湖银泰", "延安路98号")));
        ListView poi = keys.getView().findViewById(R.id.poi_key_list);
        until(() -> poi.getCount() > 0, 2000);
        poi.performItemClick(null, 0, 0);
        // The map screen's result carries the place's name as "build" and its coordinates, before
        // the form gets them.
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("西湖银泰", result.getStringExtra("build"));
        assertEquals(30.2741, result.getDoubleExtra("Latitude", 0), 1e-9);
        placed(form, toMap, map);
        ((EditText) form.findViewById(R.id.detail_address_right_text)).setText("5楼");
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13911150003");
        form.findViewById(R.id.right_icon).performClick();
        // Two rows: the one saved at the start of the test and this one, which is second.
        assertTrue(until(() -> mine(uid).size() == 2, 5000));
        assertEquals("西湖银泰", mine(uid).get(1).get("building").getAsString());

        // 124: a point on the map (as the service area screen opens it): AMap's reverse geocoding can't reach its service either
        Activity point = open(MapActivity.class, new Intent().putExtra("Latitude", 30.27).putExtra("Longitude", 120.15));
        waitText(point, "位置预览");
        assertTrue("no geocoding answer", until(() -> text(point).contains("获取地址失败"), 30000));
    }
}
