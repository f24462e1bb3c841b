/*
 * Robolectric tests that launch StartActivity against the AppHost test backend and check which
 * screen it opens next and what it leaves in AppConfig, the backend tables and the app's unread
 * list. Each test first sets up local state: nothing, a saved account with no profile, or a
 * signed-in user whose token is near expiry. It then calls start(), which waits for the splash's
 * outgoing Intent.
 */
package com.landaren.jike;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.message.model.Message;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        // Kept per test so that backend rows can be counted before the launch and read back after
        // it.
        backend = AppHost.backend();
    }

    private Intent start() {
        AppHost.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.landaren.jike", StartActivity.class.getName()));
        // Waits up to 15 seconds; null means the splash never moved on, and the assertion turns
        // that into a readable failure.
        Intent next = AppHost.nextScreen(15000);
        assertNotNull("StartActivity opened no screen", next);
        return next;
    }

    @Test
    public void firstRunRegistersAGuestThenOpensHomeWithTheHub() {
        // Counted first because earlier launches in the same run may already have left guests; the
        // check below expects exactly one more.
        int guestsBefore = backend.rows("guests").size();
        Intent next = start();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppConfig config = AppConfig.getInstance();
        assertNotNull(config.getToken());
        assertNotNull(config.getGid());
        assertNotNull(config.getImgUrl());
        List<JsonObject> guests = backend.rows("guests");
        assertEquals(guestsBefore + 1, guests.size());
        // The newest guest row is taken as the one this launch created, so it must carry the
        // installation id the client saved.
        assertEquals(config.getInstallationId(), guests.get(guests.size() - 1).get("installationId").getAsString());
        // Home receives the hints as an array; the expected value is the saved string split at
        // each comma.
        assertArrayEquals(config.getSeekHints().split(","), (Object[]) next.getSerializableExtra("seek_hints"));

        Activity home = AppHost.launch(next);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home.getWindow().getDecorView()).contains("任务广场"), 10000));
    }

    @Test
    public void savedUserWithoutProfileGoesToRegister() {
        // Only a local uid and a stale token: the splash should send this user to Register, which
        // names Home as where to go afterwards.
        new Gson().fromJson("{\"uid\":\"u-lost\"}", Account.class).save();
        AppConfig.getInstance().saveConfig("uid", "u-lost");
        AppConfig.getInstance().saveConfig("token", "stale");

        Intent next = start();

        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), next.getStringExtra("activity_name"));
    }

    @Test
    public void savedUserNearExpiryGetsANewTokenHisInstallationAndUnreadMessagesBack() {
        String uid = Users.signIn("13900080001", "老用户");
        AppConfig config = AppConfig.getInstance();
        String oldToken = config.getToken();
        // Expiry is in seconds. Now plus 3600 leaves one hour, which counts as near expiry. After
        // the refresh it must lie more than 86400 seconds (a day) ahead.
        config.saveConfig("exp", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        Message unread = new Message();
        unread.setConversationId("c-1");
        unread.setMessaegFrom("u-friend");
        unread.setContent("{\"_lctype\":-1,\"_lctext\":\"在吗\"}");
        unread.setTimestamp(1700000000000L);
        unread.save();
        // Emptied so that the single entry checked below can only come from the message saved
        // above.
        JiKeApp.getInstance().unReadMessages.clear();

        Intent next = start();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(oldToken, config.getToken());
        assertTrue(Long.parseLong(config.getExp()) > System.currentTimeMillis() / 1000 + 86400);
        assertTrue(backend.rows("sessions").stream().anyMatch(s -> s.get("token").getAsString().equals(config.getToken()) && s.has("uid") && uid.equals(s.get("uid").getAsString())));
        assertTrue(backend.rows("sessions").stream().noneMatch(s -> s.get("token").getAsString().equals(oldToken)));
        assertTrue(backend.rows("users").stream().anyMatch(u -> uid.equals(u.get("uid").getAsString())
                && config.getInstallationId().equals(u.get("installationId").getAsString())));
        // The list is filled asynchronously, hence the wait.
        assertTrue(AppHost.runUntil(() -> JiKeApp.getInstance().unReadMessages.size() == 1, 5000));
        assertEquals("c-1", JiKeApp.getInstance().unReadMessages.get(0).getConversationId());
        assertEquals("u-friend", JiKeApp.getInstance().unReadMessages.get(0).getFrom());
    }
}
