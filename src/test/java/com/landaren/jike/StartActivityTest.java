package com.landaren.jike;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landaren.jike.domain.account.user.Account;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
    }

    private Intent start() {
        AppHost.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.landaren.jike", StartActivity.class.getName()));
        Intent next = AppHost.nextScreen(15000);
        assertNotNull("StartActivity opened no screen", next);
        return next;
    }

    @Test
    public void firstRunRegistersAGuestThenOpensHomeWithTheHub() {
        int guestsBefore = backend.rows("guests").size();
        Intent next = start();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppConfig config = AppConfig.getInstance();
        assertNotNull(config.getToken());
        assertNotNull(config.getGid());
        assertNotNull(config.getImgUrl());
        List<JsonObject> guests = backend.rows("guests");
        assertEquals(guestsBefore + 1, guests.size());
        assertEquals(config.getInstallationId(), guests.get(guests.size() - 1).get("installationId").getAsString());
        assertArrayEquals(config.getSeekHints().split(","), (Object[]) next.getSerializableExtra("seek_hints"));

        Activity home = AppHost.launch(next);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home.getWindow().getDecorView()).contains("任务广场"), 10000));
    }

    @Test
    public void savedUserWithoutProfileGoesToRegister() {
        new Gson().fromJson("{\"uid\":\"u-lost\"}", Account.class).save();
        AppConfig.getInstance().saveConfig("uid", "u-lost");
        AppConfig.getInstance().saveConfig("token", "stale");

        Intent next = start();

        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), next.getStringExtra("activity_name"));
    }
}
