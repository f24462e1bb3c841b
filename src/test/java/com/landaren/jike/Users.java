package com.landaren.jike;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.register.RegisterActivity;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helper: signs a user in through the app's own login screen, and completes the profile on first sign-in. */
public final class Users {
    private Users() {
    }

    /** Starts the app as a person does (StartActivity registers the guest) and returns the screen it lands on. */
    public static Activity startApp() {
        Activity start = AppHost.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.landaren.jike", StartActivity.class.getName()));
        Intent next = AppHost.nextScreen(15000);
        assertNotNull("StartActivity opened no screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    /** Starts the app, then signs in with an SMS code; a new user fills nickname and gender on the register screen. Returns the uid. */
    public static String signIn(String phone, String nickname) {
        startApp();
        Activity login = AppHost.launch(new Intent().setClassName("com.landaren.jike", LoginActivity.class.getName())
                .putExtra("activity_name", HomeActivity.class.getName()));
        String old = AppHost.backend().lastSmsCode(phone); // a code sent earlier must not be taken for this one
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.get_sms_code).performClick();
        assertTrue("no SMS code sent or login not enabled", AppHost.runUntil(() -> AppHost.backend().lastSmsCode(phone) != null && !AppHost.backend().lastSmsCode(phone).equals(old)
                && login.findViewById(R.id.login).isEnabled(), 10000)); // a signed-in user's session is ended and a guest registered first
        ((EditText) login.findViewById(R.id.sms_code)).setText(AppHost.backend().lastSmsCode(phone));
        login.findViewById(R.id.login).performClick();
        Intent next = AppHost.nextScreen(10000);
        assertNotNull("login opened no screen", next);
        if (RegisterActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity register = AppHost.launch(next);
            ((EditText) register.findViewById(R.id.user_name)).setText(nickname);
            register.findViewById(R.id.man_linear).performClick();
            register.findViewById(R.id.start_app).performClick();
            next = AppHost.nextScreen(10000);
            assertNotNull("register opened no screen", next);
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String uid = AppConfig.getInstance().getUid();
        assertNotNull(uid);
        return uid;
    }
}
