/*
 * Drives the business part of the app end to end under Robolectric, against the backend that
 * AppHost runs, using the screen steps from Steps. Each test signs in a new phone number, opens a
 * business through the Home side menu and the enroll screen, then works one area: the dashboard
 * tiles, real-name checks, certificates, or the supplier's services. After each action the test
 * checks the screen through shows and texts, which wait for the text to appear. It checks stored
 * results by reading the backend's tables directly with row and rows, or by waiting on them with
 * AppHost.runUntil.
 */
package com.landaren.jike.ui.business;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.ui.business.certificate.CertificateActivity;
import com.landaren.jike.ui.business.enroll.EnrollBusinessActivity;
import com.landaren.jike.ui.business.realname.RealnameActivity;
import com.landaren.jike.ui.business.serve.MyServicesActivity;
import com.landaren.jike.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.business.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 103-111: the business dashboard, opening a business, real name, certificates and the supplier's services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessJobsTest {

    /** The side menu's 生意 entry on Home. */
    static Activity business() {
        // Position 3 of the side list is passed as both position and id; the screen it starts is
        // read from AppHost rather than from the returned activity.
        ListView side = open(HomeActivity.class).findViewById(R.id.slide_list);
        side.performItemClick(null, 3, 3);
        return next("no business screen");
    }

    /** Signs in and opens a business; returns the dashboard. */
    static Activity supplier(String phone, String name) {
        // Storage is granted before any screen opens, so later photo picks need no permission
        // dialog.
        Users.signIn(phone, name);
        grantStorage();
        // For a user who has not enrolled, the first business screen starts the enroll screen and
        // finishes itself, so both facts are asserted before the enroll button is tapped.
        Activity first = business();
        Activity enroll = next("the dashboard of a new user opened no enroll screen");
        assertEquals(EnrollBusinessActivity.class, enroll.getClass());
        assertTrue(first.isFinishing());
        Activity dash = click(enroll, R.id.enroll_business);
        shows(dash, "订单管理");
        return dash;
    }

    /** Taps the fixed dashboard tile with this title (the server's blocks come before it) and opens its screen. */
    static Activity tile(Activity dash, String title) throws Exception {
        // The loop walks the grid from the last item down, so when a server block and a fixed tile
        // share a title, the fixed tile, which comes later, is the one clicked.
        GridView grid = dash.findViewById(R.id.grid_business);
        for (int i = grid.getCount() - 1; i >= 0; i--)
            if (title.equals(((com.landaren.jike.domain.business.model.Block) grid.getItemAtPosition(i)).title)) {
                grid.performItemClick(null, i, i);
                return next("tile " + title + " opened nothing");
            }
        throw new AssertionError("no tile " + title);
    }

    /**
     * Returns the first backend row whose key equals the value as a string, or null when none
     * matches; callers that dereference the result at once fail with a NullPointerException when
     * the row is missing.
     */
    static JsonObject row(String table, String key, String value) {
        for (JsonObject o : AppHost.backend().rows(table)) if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        return null;
    }

    /**
     * Collects every row of the table whose uid matches, in the backend's order; each row is
     * expected to carry a uid field.
     */
    static List<JsonObject> rows(String table, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : AppHost.backend().rows(table)) if (uid.equals(o.get("uid").getAsString())) l.add(o);
        return l;
    }

    @Test
    public void openingABusinessLeadsToTheDashboard() throws Exception {
        Activity dash = supplier("13915000101", "老王");
        String uid = com.landaren.jike.AppConfig.getInstance().getUid();
        // The enroll tap is checked on the server side: the user's row now has enrolled set to 1.
        assertEquals(1, row("users", "uid", uid).get("enrolled").getAsInt());
        shows(dash, "暂无进行中"); // the server's counts replace the screen's defaults
        List<String> t = texts(dash);
        for (String s : new String[]{"订单管理", "暂无进行中", "我的服务", "0个在售中", "基本信息", "25%完善度", "实名认证", "未认证", "资质认证", "待认证",
                "服务管理", "发布和编辑服务"}) // the last two: a block from the server
            assertTrue(s + " in " + t, t.contains(s));
        // Each tile call taps the dashboard again and launches the next started screen, so the
        // dashboard must still be alive after the first tile opens.
        assertEquals(MyServicesActivity.class, tile(dash, "我的服务").getClass());
        assertEquals(CertificateActivity.class, tile(dash, "资质认证").getClass());
        // an enrolled user goes straight to the dashboard
        Activity again = business();
        shows(again, "暂无进行中"); // the server's counts
        // A second visit, now enrolled, must start no further screen within a second; an enroll
        // screen here would make nextScreen return an Intent.
        assertEquals(null, AppHost.nextScreen(1000));
    }

    @Test
    public void realNameWithBothPhotos() throws Exception {
        Activity dash = supplier("13915000102", "王大力");
        String uid = com.landaren.jike.AppConfig.getInstance().getUid();
        Activity real = tile(dash, "实名认证");
        assertEquals(RealnameActivity.class, real.getClass());
        // The checks run in a fixed order: the ID number format first, then the photos, and only
        // then is anything saved.
        edit(real, R.id.edit_name).setText("王大力");
        // A 17-character number fails the format check; the 18-character number below passes it
        // and moves the error to the missing photos.
        edit(real, R.id.edit_idcard).setText("11010119900307451");
        real.findViewById(R.id.submit_realname).performClick();
        shows(real, "身份证号有误，请核对后重新输入");
        edit(real, R.id.edit_idcard).setText("110101199003074514");
        real.findViewById(R.id.submit_realname).performClick();
        shows(real, "请上传身份证");
        // Neither failed submit may write a card number to the backend.
        assertFalse(row("users", "uid", uid).has("cardno"));

        real.findViewById(R.id.idcard_front).performClick();
        // Each photo tap opens the image picker, and pickPhotos answers it with a generated
        // one-colour PNG; the two colours keep the front and back files distinct.
        pickPhotos(real, photo("front", 0xff0000));
        real.findViewById(R.id.idcard_back).performClick();
        pickPhotos(real, photo("back", 0x00ff00));
        real.findViewById(R.id.submit_realname).performClick();
        // The page closes only after the uploads and the save finish, so the backend row is read
        // only once it has closed.
        assertTrue("real name page did not close", AppHost.runUntil(real::isFinishing, 15000));
        JsonObject u = row("users", "uid", uid);
        assertEquals("王大力", u.get("realname").getAsString());
        assertEquals("110101199003074514", u.get("cardno").getAsString());
        // The stored image keys start with the uid and the side, front or back; their suffix is
        // not asserted.
        assertTrue(u.get("$idf").getAsString().startsWith("idcards/" + uid + ".front."));
        assertTrue(u.get("$idb").getAsString().startsWith("idcards/" + uid + ".back."));

        Activity after = business();
        shows(after, "已认证");
        Activity shown = tile(after, "实名认证"); // status 5: what was submitted, read-only
        shows(shown, "王大力");
        shows(shown, "110101199003074514");
        assertTrue(shown.findViewById(R.id.show_realname).isShown());
    }

    @Test
    public void certificatesPickATypeCreateAndMendARejectedOne() throws Exception {
        String uid = supplierUid("13915000103", "老张");
        Activity certs = tile(business(), "资质认证");
        shows(certs, "没有认证过的资质");

        Activity types = click(certs, R.id.add_certificate);
        shows(types, "健康证");
        ListView list = types.findViewById(R.id.certificate_list);
        // The adapter count includes one footer row, so subtracting 1 gives 5 here: four types and
        // the 其他 entry.
        assertEquals(5, list.getAdapter().getCount() - 1); // the seed's four types, 其他, and the footer
        edit(types, R.id.serch_certificate).setText("健康");
        settle();
        // Typing 健康 filters the list down to one type; cancelling the search restores all five.
        assertEquals(1, list.getAdapter().getCount() - 1);
        types.findViewById(R.id.cancel_serch).performClick();
        settle();
        assertEquals(5, list.getAdapter().getCount() - 1);
        item(list, "健康证");
        shows(types, "完善认证信息");
        // A predefined type fixes the certificate name, so the name field cannot take focus; the
        // 其他 case below is the one where it is typed.
        assertFalse(edit(types, R.id.certificate_name).isFocusable()); // the type names it
        edit(types, R.id.certificate_number).setText("JK2024001");
        types.findViewById(R.id.submit).performClick();
        shows(types, "请上传证件扫描件/照片");
        types.findViewById(R.id.add_certificate_image).performClick();
        pickPhotos(types, photo("health", 0x00ffff));
        types.findViewById(R.id.submit).performClick();
        // The row is created before its image is attached, so the wait is for both the row and its
        // img field.
        assertTrue(AppHost.runUntil(() -> row("certs", "typename", "健康证") != null && row("certs", "typename", "健康证").has("img"), 15000));
        JsonObject health = row("certs", "typename", "健康证");
        assertEquals(uid, health.get("uid").getAsString());
        assertEquals("JK2024001", health.get("no").getAsString());
        assertEquals(2, health.get("status").getAsInt()); // reviewed: number and photo

        // a licence sent without its number is rejected; the supplier opens it, adds the number and a new photo
        types = click(certs, R.id.add_certificate);
        shows(types, "营业执照");
        item((ListView) types.findViewById(R.id.certificate_list), "营业执照");
        types.findViewById(R.id.add_certificate_image).performClick();
        pickPhotos(types, photo("licence", 0xffff00));
        types.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.runUntil(() -> row("certs", "typename", "营业执照") != null && row("certs", "typename", "营业执照").has("img"), 15000));
        // Sent with a photo but no number, the licence is stored with status 3, while the health
        // certificate, which had both, got 2.
        assertEquals(3, row("certs", "typename", "营业执照").get("status").getAsInt());
        Activity list2 = tile(business(), "资质认证");
        shows(list2, "已认证");
        shows(list2, "审核未通过");
        item((ListView) list2.findViewById(R.id.certificate_list), "营业执照");
        // Tapping a rejected certificate in the list opens a mend screen prefilled with its type.
        Activity mend = next("a rejected certificate opened nothing");
        shows(mend, "营业执照");
        edit(mend, R.id.certificate_number).setText("91330100MA2B");
        mend.findViewById(R.id.add_certificate_image).performClick();
        pickPhotos(mend, photo("licence2", 0xffaa00));
        mend.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.runUntil(() -> row("certs", "typename", "营业执照").get("status").getAsInt() == 2, 15000));
        assertEquals("91330100MA2B", row("certs", "typename", "营业执照").get("no").getAsString());
        // Mending updates the rejected row rather than adding one, so the user still has exactly
        // two certificate rows.
        assertEquals(2, rows("certs", uid).size());

        // 其他: the supplier names the type
        types = click(certs, R.id.add_certificate);
        shows(types, "其他");
        item((ListView) types.findViewById(R.id.certificate_list), "其他");
        edit(types, R.id.certificate_name).setText("厨师证");
        edit(types, R.id.certificate_number).setText("CS-7");
        types.findViewById(R.id.add_certificate_image).performClick();
        pickPhotos(types, photo("cook", 0x0000ff));
        types.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.runUntil(() -> row("certs", "typename", "厨师证") != null && row("certs", "typename", "厨师证").has("img"), 15000));
        // A type named by the supplier under 其他 is stored with type -1.
        assertEquals(-1, row("certs", "typename", "厨师证").get("type").getAsInt());
        // Three certificates are counted on the dashboard: health, the mended licence, and the
        // cook's certificate.
        shows(business(), "3项已认证");
    }

    /**
     * Same as supplier, but returns the signed-in user's uid for backend lookups instead of the
     * dashboard.
     */
    static String supplierUid(String phone, String name) {
        supplier(phone, name);
        return com.landaren.jike.AppConfig.getInstance().getUid();
    }

    @Test
    public void servicesPublishListEditPreviewAndDelete() throws Exception {
        String uid = supplierUid("13915000104", "老李");
        Activity svcs = tile(business(), "我的服务");
        shows(svcs, "没有发布过服务");

        svcs.findViewById(R.id.add_service).performClick();
        shows(svcs, "添加服务");
        edit(svcs, R.id.service_name).setText("上门理发");
        edit(svcs, R.id.service_desc).setText("老师傅手艺");
        edit(svcs, R.id.service_content).setText("男士短发、修面");
        edit(svcs, R.id.input_price).setText("30.5");
        edit(svcs, R.id.input_unit).setText("次");
        svcs.findViewById(R.id.service_time).performClick();
        // The time wheels are set to rows 8 and 20, which are stored below as from 08:00 to 20:00.
        pick(8, 20);
        ((GridView) svcs.findViewById(R.id.service_photos)).performItemClick(null, 0, 0);
        pickPhotos(svcs, photo("s1", 0x112233), photo("s2", 0x445566));
        svcs.findViewById(R.id.publish_service).performClick();
        // A form with no service way is sent anyway and refused by the server, so no services row
        // may exist afterwards.
        shows(svcs, "请选择服务方式"); // no way chosen: the server refuses it
        assertEquals(0, rows("services", uid).size());
        svcs.findViewById(R.id.service_way).performClick();
        // Row 0 of the way wheel is stored as mode [1] in the assertion below.
        pick(0); // 上门
        svcs.findViewById(R.id.service_area).performClick();
        pick(1); // 全城
        svcs.findViewById(R.id.service_city).performClick();
        pick(2, 0); // 浙江省 杭州市
        svcs.findViewById(R.id.publish_service).performClick();
        shows(svcs, "上线的服务");
        shows(svcs, "￥30.50/次");
        JsonObject s1 = rows("services", uid).get(0);
        // The price is stored in hundredths: 30.5 becomes 3050 and is shown as ￥30.50.
        assertEquals(3050, s1.get("price").getAsInt());
        assertEquals("330100", s1.get("ccode").getAsString());
        assertEquals("[1]", s1.get("mode").toString());
        assertEquals("{\"from\":\"08:00\",\"to\":\"20:00\"}", s1.get("time").toString());
        assertEquals(2, s1.getAsJsonArray("imgs").size());
        // With its photos uploaded, the first service gets status 2 and is listed under 上线的服务.
        assertEquals(2, s1.get("status").getAsInt());

        // a second one whose photo is gone from the device: it waits offline, and cannot be shared yet
        svcs.findViewById(R.id.add_service).performClick();
        settle();
        edit(svcs, R.id.service_name).setText("上门修脚");
        edit(svcs, R.id.service_desc).setText("足部护理");
        edit(svcs, R.id.service_content).setText("修脚、去茧");
        edit(svcs, R.id.input_price).setText("66.6");
        edit(svcs, R.id.input_unit).setText("次");
        svcs.findViewById(R.id.service_way).performClick();
        pick(1); // 到店
        svcs.findViewById(R.id.service_time).performClick();
        pick(9, 18);
        String gone = photo("gone", 0);
        // Deleting the file after creating it gives the picker a path with nothing behind it, so
        // the upload fails.
        new File(gone).delete();
        ((GridView) svcs.findViewById(R.id.service_photos)).performItemClick(null, 0, 0);
        pickPhotos(svcs, gone);
        svcs.findViewById(R.id.publish_service).performClick();
        shows(svcs, "图片上传失败");
        // Even with the upload failed, the service row is stored with its price: 66.6 becomes
        // 6660.
        assertEquals(6660, row("services", "name", "上门修脚").get("price").getAsInt());
        svcs.findViewById(R.id.back_button).performClick();
        shows(svcs, "下架的服务");
        // Both services are listed, the offline one second, so its share button is the second
        // share view.
        assertEquals(2, views(svcs, R.id.my_service_item).size());
        views(svcs, R.id.share).get(1).performClick();
        assertEquals("请耐心等待审核通过后分享", alert(YES));

        // edit the first: its price alone
        views(svcs, R.id.my_service_item).get(0).performClick();
        shows(svcs, "编辑服务");
        shows(svcs, "30.5");
        edit(svcs, R.id.input_price).setText("36.8");
        svcs.findViewById(R.id.publish_service).performClick();
        String sid = s1.get("sid").getAsString();
        // The wait is for the price to change from 3050, so the assertion below sees the saved
        // value and not a stale one.
        assertTrue(AppHost.runUntil(() -> row("services", "sid", sid).get("price").getAsInt() != 3050, 10000));
        assertEquals(3680, row("services", "sid", sid).get("price").getAsInt());
        shows(svcs, "上线的服务");

        // then a new name, two kinds with their own prices, one photo swapped
        views(svcs, R.id.my_service_item).get(0).performClick();
        shows(svcs, "36.8");
        edit(svcs, R.id.service_name).setText("上门剪发");
        // Each tap on the add-kind row adds a set of name, price and unit fields; the second set
        // is reached by index 1 of each id.
        svcs.findViewById(R.id.rl_add_service_type).performClick();
        edit(svcs, R.id.et_name).setText("短发");
        edit(svcs, R.id.et_price).setText("30");
        edit(svcs, R.id.et_unit).setText("次");
        svcs.findViewById(R.id.rl_add_service_type).performClick();
        ((EditText) views(svcs, R.id.et_name).get(1)).setText("长发");
        ((EditText) views(svcs, R.id.et_price).get(1)).setText("40.1");
        ((EditText) views(svcs, R.id.et_unit).get(1)).setText("次");
        GridView photos = svcs.findViewById(R.id.service_photos);
        // The first photo's path is kept so that it can later be checked as gone from the stored
        // imgs.
        String dropped = (String) photos.getItemAtPosition(0);
        photos.performItemClick(null, 0, 0);
        // Tapping an existing photo asks before deleting it; YES removes it.
        assertEquals("删除这张图片？", alert(YES));
        // The last cell of the grid adds a photo, so after one is removed and one added the stored
        // imgs still count 2.
        photos.performItemClick(null, photos.getCount() - 1, 0);
        pickPhotos(svcs, photo("s3", 0x778899));
        svcs.findViewById(R.id.publish_service).performClick();
        // With kinds priced 30 and 40.1, the list shows the range ￥30.00~40.10, and the stored
        // price takes the lower, 3000.
        shows(svcs, "￥30.00~40.10/次");
        assertTrue(AppHost.runUntil(() -> rows("services", uid).get(0).getAsJsonArray("imgs").size() == 2, 10000));
        s1 = row("services", "sid", s1.get("sid").getAsString());
        assertEquals("上门剪发", s1.get("name").getAsString());
        assertEquals(3000, s1.get("price").getAsInt());
        assertEquals(2, s1.getAsJsonArray("skus").size());
        // The dropped path is cut from services/ onward, the part that would appear in a stored
        // image key.
        assertFalse(s1.getAsJsonArray("imgs").toString().contains(dropped.substring(dropped.indexOf("services/"))));

        // preview it as a customer sees it, then back to the list
        views(svcs, R.id.preview).get(0).performClick();
        shows(svcs, "上门剪发");
        // The customer preview shows the same range without trailing zeros.
        shows(svcs, "30~40.1");
        shows(svcs, "未获取到您的位置，请确认是否在服务范围内"); // opened without a location
        svcs.onBackPressed();
        shows(svcs, "上线的服务");

        // delete the offline one from its edit screen's menu
        views(svcs, R.id.my_service_item).get(1).performClick();
        shows(svcs, "上门修脚");
        // The first entry of the edit screen's popup menu deletes the service, leaving one row for
        // this uid.
        svcs.findViewById(R.id.menu_button).performClick();
        menu();
        assertTrue(AppHost.runUntil(() -> rows("services", uid).size() == 1, 5000));
        shows(svcs, "上线的服务");
        // The list is reloaded by its own request, so the offline heading disappears only after
        // some delay.
        assertTrue(AppHost.runUntil(() -> !texts(svcs).contains("下架的服务"), 10000)); // the list comes again by its own request
        // Only the edited online service is left on sale.
        shows(business(), "1个在售中");
    }
}
