/*
 * Robolectric tests for the settings menu, the about screen and the invite-friends share sheet.
 * Each screen is launched by class name inside the app package. Tests read each menu as the
 * strings in its list adapter and tap rows by their text. Then they check the screen started next,
 * or rows in AppHost's backend. Signing in through Users decides which menu rows are present.
 * Sign-out is checked on both the client, through AppConfig's uid and token, and the backend,
 * through its guests and sessions rows.
 */
package com.landaren.jike.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.friend.FriendActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.home.HomeKit;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.home.HomeKit.next;
import static com.landaren.jike.ui.home.HomeKit.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    @Before
    public void setUp() {
        // Resets the process before every test, so a sign-in from one test does not reach the
        // next.
        HomeKit.freshProcess();
    }

    private static Activity settings() {
        // Starts the screen directly by component name, without navigating from Home.
        return AppHost.launch(new Intent().setClassName("com.landaren.jike", SettingActivity.class.getName()));
    }

    private static List<String> rows(Activity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        List<String> out = new ArrayList<>();
        // Reads each adapter item as a String, which is how these menus hold their labels. Any
        // other item type would throw ClassCastException.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add((String) l.getAdapter().getItem(i));
        return out;
    }

    private static void tap(Activity a, int list, String row) {
        ListView l = (ListView) a.findViewById(list);
        // Finds the row's position by its label and asserts it exists, with the label as the
        // message. The child at index i is passed as the clicked view, which matches position i
        // only while the list shows its first row at the top.
        int i = rows(a, list).indexOf(row);
        assertTrue(row, i >= 0);
        l.performItemClick(l.getChildAt(i), i, i);
    }

    @Test
    public void menuShowsWhatTheUserMayDoAndOpensIt() {
        Users.startApp();
        Activity guest = settings();
        // A guest sees only "关于" in the bottom list, and the manage section is hidden.
        assertEquals("[关于]", rows(guest, R.id.logout).toString());
        assertEquals(android.view.View.GONE, guest.findViewById(R.id.manage_layout).getVisibility());

        Users.signIn("13900070001", "设置者");
        Activity user = settings();
        assertTrue(shows(user, "设置"));
        assertEquals("[常用地址管理, 支付设置]", rows(user, R.id.manage_layout).toString());
        tap(user, R.id.manage_layout, "常用地址管理");
        // The address list is opened with page "settingPage", telling it where it was started
        // from.
        assertEquals("settingPage", next(AddressListAcitivty.class).getStringExtra("page"));
        tap(user, R.id.manage_layout, "支付设置");
        next(PayPasswordActivity.class);
        tap(user, R.id.other_setting, "邀请好友");
        next(FriendActivity.class);
        tap(user, R.id.logout, "关于");
        next(AboutActivity.class);
    }

    private static AlertDialog signOutDialog(Activity settings) {
        // Tapping "退出登录" must open an AlertDialog that is showing. Both sign-out paths below start
        // from this dialog.
        tap(settings, R.id.logout, "退出登录");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    @Test
    public void signOutLeavesAGuestOnHome() {
        String uid = Users.signIn("13900070011", "要退出");
        String userToken = AppConfig.getInstance().getToken();
        Activity settings = settings();
        signOutDialog(settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // runUntil with a condition that is never true just runs the loopers for 300 ms, giving a
        // cancelled sign-out time to act if it were going to.
        AppHost.runUntil(() -> false, 300);
        assertEquals(uid, AppConfig.getInstance().getUid());

        // The number of guest rows is read before signing out, so exactly one new guest can be
        // checked.
        int guests = AppHost.backend().rows("guests").size();
        signOutDialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the uid must clear within 5 s and Home must be started.
        assertTrue(AppHost.runUntil(() -> AppConfig.getInstance().getUid() == null, 5000));
        next(HomeActivity.class);
        AppHost.runUntil(() -> false, 500);
        assertEquals(guests + 1, AppHost.backend().rows("guests").size());
        String token = AppConfig.getInstance().getToken();
        assertNotNull(token);
        List<JsonObject> sessions = AppHost.backend().rows("sessions");
        // The new token belongs to a guest session, which has a gid and no uid. The old user token
        // no longer has any session row.
        assertTrue(sessions.stream().anyMatch(s -> s.get("token").getAsString().equals(token) && s.has("gid") && !s.has("uid")));
        assertTrue(sessions.stream().noneMatch(s -> s.get("token").getAsString().equals(userToken)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementAndPrivacy() {
        Users.startApp();
        Activity about = AppHost.launch(new Intent().setClassName("com.landaren.jike", AboutActivity.class.getName()));
        assertEquals("即刻 3.3.1", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The web base is the API base with "/v2.0/" replaced by "/web/". The agreement and
        // privacy pages append "terms" and "privacy" to it.
        String web = AppHost.backend().apiUrl().replace("/v2.0/", "/web/");
        about.findViewById(R.id.user_agreement_text).performClick();
        Intent terms = next(WebViewActivity.class);
        assertEquals(web + "terms", terms.getStringExtra("web_url"));
        assertEquals("用户协议", terms.getStringExtra("title"));
        about.findViewById(R.id.privacy).performClick();
        assertEquals(web + "privacy", next(WebViewActivity.class).getStringExtra("web_url"));
    }

    @Test
    public void inviteFriendsSharesTheLinkThroughTheSheet() {
        Users.startApp();
        Activity friend = AppHost.launch(new Intent().setClassName("com.landaren.jike", FriendActivity.class.getName()));
        friend.findViewById(R.id.share_friend).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid);
        // The sheet has three entries, and the third, at position 2, is "更多".
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("更多", ((com.landaren.jike.share.ListData) grid.getAdapter().getItem(2)).text);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent chooser = AppHost.nextStarted(3000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text sent through the system chooser ends with the share link after a space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://www.sharelink.example/"));
        assertFalse(sheet.isShowing());
        // Choosing an entry closes the sheet, and nothing else is started within 300 ms.
        assertNull(AppHost.nextStarted(300));
    }
}
