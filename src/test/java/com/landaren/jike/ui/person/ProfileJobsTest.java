/*
 * Drives the signed-in user's profile card, its edit screen and another user's provider page under
 * Robolectric, then checks both what the screens show and what the backend stored. Each test signs
 * a user in through Users and reaches screens by clicking views or launching intents through
 * AppHost. Saves and loads are asynchronous, so tests poll with AppHost.runUntil under a time
 * limit instead of waiting a fixed delay. Stored state is read straight from
 * AppHost.backend().rows, so assertions see what was saved rather than the screen's own copy. The
 * last test binds ServerPersonAdapter directly, with no screen around it.
 */
package com.landaren.jike.ui.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.adapter.person.ServerPersonAdapter;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.ui.comment.CommentListActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.person.editperson.EditInformationActivity;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.business.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 100-102: the user's own profile card, editing it, and another user's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * The provider-page test asserts this account's seeded texts, contact number, badge and
     * comment count, so changing the seed row breaks those checks.
     */
    private static final String SUPPLIER = "5a0000000000000000000001"; // seed: 洁净家政, real name verified, two services

    /**
     * Scans the users rows one by one and returns the nested profile object of the matching uid.
     * An unknown uid fails the test with the uid as the message instead of returning null. Callers
     * poll it inside runUntil lambdas, so the scan runs again on every poll.
     */
    private static JsonObject profile(String uid) {
        for (JsonObject u : AppHost.backend().rows("users")) if (u.get("uid").getAsString().equals(uid)) return u.getAsJsonObject("profile");
        throw new AssertionError(uid);
    }

    /**
     * Each edit-screen row is a compound view, and its editable field is the right_edit child
     * inside the row with the given id, so every field lookup goes through this.
     */
    private static EditText row(Activity a, int id) {
        return a.findViewById(id).findViewById(R.id.right_edit);
    }

    /**
     * Asserting the class makes a wrong screen fail here, before callers look up card views on it.
     */
    private static Activity card() {
        Activity card = click(open(HomeActivity.class), R.id.user_head);
        assertEquals(MyCenterActivity.class, card.getClass());
        return card;
    }

    @Test
    public void profileCardShowsTheAccountAndShares() {
        String uid = Users.signIn("13915000001", "小吴");
        Activity card = card();
        shows(card, "小吴");
        shows(card, new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // joined today

        card.findViewById(R.id.share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView ways = sheet.findViewById(R.id.share_grid);
        ways.performItemClick(null, 2, 2); // 更多: the system's share sheet
        // The chooser wraps the real send intent as EXTRA_INTENT, so the shared text is read from
        // that inner intent. Only the user's page path followed by a query string is required, and
        // the query itself is left free.
        Intent chooser = AppHost.nextStarted(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("/web/user/" + uid + ".html?"));
    }

    @Test
    public void editProfileSavesEveryFieldAndTheCroppedAvatar() throws Exception {
        String uid = Users.signIn("13915000002", "小周");
        grantStorage();
        Activity first = click(card(), R.id.edit_person);
        assertEquals(EditInformationActivity.class, first.getClass());
        // The edit screen fills its rows after opening, so the test waits up to 10 s for the
        // stored nickname to appear before it edits anything.
        assertTrue(AppHost.runUntil(() -> "小周".equals(row(first, R.id.my_name).getText().toString()), 10000));

        // An empty name must block the save: the validation message shows and the stored nickname
        // keeps its old value.
        row(first, R.id.my_name).setText("");
        first.findViewById(R.id.finish).performClick();
        shows(first, "请填写姓名");
        assertEquals("小周", profile(uid).get("nickname").getAsString());
        row(first, R.id.my_name).setText("周周"); // no region picked yet: saved all the same
        first.findViewById(R.id.finish).performClick();
        assertTrue(AppHost.runUntil(() -> "周周".equals(profile(uid).get("nickname").getAsString()), 10000));
        // Saving with no region picked leaves the region key absent from the stored profile.
        assertFalse(profile(uid).has("region"));

        // A fresh edit screen opened from the card reloads the saved name, which confirms the
        // first save comes back on reopening.
        Activity edit = click(card(), R.id.edit_person);
        assertTrue(AppHost.runUntil(() -> "周周".equals(row(edit, R.id.my_name).getText().toString()), 10000));
        row(edit, R.id.my_name).setText("周师傅");
        row(edit, R.id.my_company).setText("周记家政");
        row(edit, R.id.my_work).setText("老板");
        Activity intro = click(edit, R.id.my_intro);
        ((EditText) intro.findViewById(R.id.task_explain)).setText("擅长收纳整理");
        intro.findViewById(R.id.complete).performClick();
        // The intro is edited on its own screen, and its result code and intent are handed back to
        // the edit screen by hand so the edit screen receives the typed text.
        shadowOf(edit).receiveResult(intro.getIntent(), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        edit.findViewById(R.id.my_address).performClick();
        pick(2, 1); // 浙江省 宁波市
        edit.findViewById(R.id.my_gender).performClick();
        pick(1); // 女
        edit.findViewById(R.id.my_birthday).performClick();
        pick(26, 2, 6); // 1990-03-07
        // containsAll ignores order and any other texts on the screen; it only needs each picked
        // value to be visible before saving.
        assertTrue(texts(edit).containsAll(java.util.Arrays.asList("擅长收纳整理", "浙江省 宁波市", "女", "1990-03-07")));

        edit.findViewById(R.id.my_avatar).performClick();
        pickPhotos(edit, photo("me", 0x3366cc));
        // Picking a photo must lead to the crop action. Nothing answers that intent under the test
        // runner, so the test plays the crop app itself.
        Intent crop = AppHost.nextStarted(5000);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra("output");
        write(new File(out.getPath()), 0x3366cc); // the crop app writes the square picture there
        // Returning RESULT_OK with the same output Uri hands the written file back to the edit
        // screen as the new avatar.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", out));
        edit.findViewById(R.id.finish).performClick();
        // The screen finishing and the avatar appearing are awaited separately, and the upload
        // gets the longer 15 s limit.
        assertTrue(AppHost.runUntil(edit::isFinishing, 10000));
        assertTrue("avatar not uploaded", AppHost.runUntil(() -> profile(uid).has("avatar"), 15000));

        JsonObject p = profile(uid);
        assertEquals("周师傅", p.get("nickname").getAsString());
        assertEquals("擅长收纳整理", p.get("intro").getAsString());
        assertEquals("周记家政", p.get("company").getAsString());
        assertEquals("老板", p.get("title").getAsString());
        // The region is stored as an object carrying a city code. The gender option picked at
        // index 1 is stored as 2.
        assertEquals("330200", p.getAsJsonObject("region").get("ccode").getAsString());
        assertEquals(2, p.get("gender").getAsInt());
        assertEquals("1990-03-07", p.get("birth").getAsString());
        // The avatar key is the uid followed by a dot and an extension, so only that prefix is
        // fixed.
        assertTrue(p.get("avatar").getAsString().startsWith("avatars/" + uid + "."));
        // The card renders the saved profile: company and title are joined by a middle dot, and
        // the region parts by a comma with spaces around it.
        Activity again = card();
        shows(again, "周师傅");
        shows(again, "周记家政 · 老板");
        shows(again, "浙江省 , 宁波市");
        shows(again, "擅长收纳整理");
    }

    @Test
    public void anotherUsersPageShowsTheProviderAndActsOnIt() throws Exception {
        String me = Users.signIn("13915000003", "小郑");
        // The provider page is launched straight from an intent with the uid extra rather than
        // through clicks.
        Activity page = AppHost.launch(new Intent().setClassName(PKG, ServerPersonActivity.class.getName()).putExtra("uid", SUPPLIER));
        // Each text is awaited in turn, covering seeded profile fields, service rows with a price,
        // a comment and two numbers on the page.
        for (String t : new String[]{"洁净家政", "洁净家政服务社 · 店长", "浙江省, 杭州市", "十年家政经验，专注深度保洁", "日常保洁", "¥45.00/小时",
                "深度保洁", "阿姨很细心，厨房擦得很干净", "4.5", "2"})
            shows(page, t);
        assertTrue("real-name badge", page.findViewById(R.id.tv_verify_one).isShown());
        // Only the first verification badge may show for this seed.
        assertFalse(page.findViewById(R.id.tv_verify_two).isShown());

        page.findViewById(R.id.tv_collect).performClick();
        // runUntil takes a plain condition, so the checked IOException from api is rethrown
        // unchecked. The color check makes the page's own state part of the wait, not just the
        // backend row.
        assertTrue(AppHost.runUntil(() -> {
            try {
                return api("collections/users").toString().contains(SUPPLIER) // and the page has the answer
                        && ((android.widget.TextView) page.findViewById(R.id.tv_collect)).getCurrentTextColor() == page.getResources().getColor(R.color.base_yellow);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
        // A second click on the same view must remove the collection again, leaving the caller's
        // list empty.
        page.findViewById(R.id.tv_collect).performClick();
        assertTrue(AppHost.runUntil(() -> {
            try {
                return api("collections/users").getAsJsonArray("list").size() == 0;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }, 5000));

        page.findViewById(R.id.call_view).performClick();
        // The call goes through a confirmation dialog. Only after it is answered with YES, and its
        // message matches the supplier's number, is an ACTION_CALL intent expected.
        assertEquals("是否拨打13800000001", alert(YES));
        Intent call = AppHost.nextStarted(3000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        page.findViewById(R.id.chat_view).performClick();
        Intent chat = AppHost.nextScreen(3000);
        // The chat screen is keyed by memberId, which must be the viewed user's id.
        assertEquals(SigleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(SUPPLIER, chat.getStringExtra("memberId"));

        page.findViewById(R.id.more).performClick();
        menu();
        // After the menu step, a report screen must open with type usr and the viewed user as
        // type_id.
        Intent report = AppHost.nextScreen(3000);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("usr", report.getStringExtra("type"));
        assertEquals(SUPPLIER, report.getStringExtra("type_id"));

        // Read-all passes both the uid and the comment count to the comments screen, and the count
        // must match the seed's two comments.
        page.findViewById(R.id.ll_read_all).performClick();
        Intent comments = AppHost.nextScreen(3000);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(SUPPLIER, comments.getStringExtra("uid"));
        assertEquals(2, comments.getIntExtra("commentNum", 0));

        ((RecyclerView) page.findViewById(R.id.center_list)).getChildAt(0).performClick();
        // Tapping the first service row opens the service detail and finishes the provider page.
        Intent service = AppHost.nextScreen(3000);
        assertEquals(ServiceDetailActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // one's own page: no badges, and no chat with oneself
        Activity own = AppHost.launch(new Intent().setClassName(PKG, ServerPersonActivity.class.getName()).putExtra("uid", me));
        shows(own, "小郑");
        assertFalse(own.findViewById(R.id.tv_verify_one).isShown());
        // Chat on one's own page shows a refusal message and must start no screen within the 500
        // ms window.
        own.findViewById(R.id.chat_view).performClick();
        shows(own, "不能跟自己聊天");
        assertEquals(null, AppHost.nextScreen(500));
    }

    @Test
    public void aPageWhoseUserDidNotLoadIgnoresShareCollectCommentsAndReport() {
        Users.signIn("13915000004", "小吴");
        Activity page = AppHost.launch(new Intent().setClassName(PKG, ServerPersonActivity.class.getName()).putExtra("uid", "5a00000000000000000000ff"));
        AppHost.runUntil(() -> false, 1500); // the backend knows no such user, so the page never gets its account
        // Each of these taps needs the loaded account, so with none every tap must do nothing.
        // nextScreen only sees started screens, so for share and collect the test confirms only
        // that nothing starts and nothing throws.
        page.findViewById(R.id.share).performClick();
        page.findViewById(R.id.tv_collect).performClick();
        page.findViewById(R.id.ll_read_all).performClick();
        page.findViewById(R.id.more).performClick();
        menu();
        assertNull(AppHost.nextScreen(500));
    }

    @Test
    public void serviceRowsKeepTheCallersListAndARecycledRowDropsTheOldTexts() {
        Gson gson = new Gson();
        List<ServiceDetail> services = new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"name\": \"日常保洁\", \"details\": \"两小时起\", \"price\": \"4500\", \"unit\": \"小时\"}", ServiceDetail.class),
                gson.fromJson("{\"name\": \"\", \"details\": \"\", \"neg\": 1}", ServiceDetail.class)));
        ServerPersonAdapter adapter = new ServerPersonAdapter();
        adapter.putItems(services);
        adapter.putItems(services); // the same list handed over again
        // The caller's list must keep its two items after being handed over twice, so the adapter
        // does not append into the list it is given. The adapter's own count is pinned at 3.
        assertEquals(2, services.size());
        assertEquals(3, adapter.getItemCount());
        ServerPersonAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // One holder is bound twice, as a recycled row would be. The second bind, with empty
        // strings, must clear the first item's title and intro rather than leave them showing.
        adapter.onBindViewHolder(holder, 0);
        assertEquals("日常保洁", holder.serve_title.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.serve_title.getText().toString());
        assertEquals("", holder.server_intro.getText().toString());
    }
}
