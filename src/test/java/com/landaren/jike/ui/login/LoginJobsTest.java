/*
 * Drives the SMS login screen end to end under Robolectric against the in-process backend that
 * AppHost exposes, checking what the screen shows, what the backend stores and which screen is
 * started next. Each test begins from HomeKit.freshProcess, then launches LoginActivity through
 * login(), which starts the app first and can carry an "activity_name" extra naming the screen to
 * reach after login. logIn chains the code request, the wait until the backend has recorded a code
 * for that phone, and the submit. user() reads the backend's "users" rows by mobile number. The
 * avatar test adds png and crop to answer the picker, camera and crop intents that the register
 * screen starts for a result.
 */
package com.landaren.jike.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.home.HomeKit;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import host.AppHost;

import static com.landaren.jike.ui.home.HomeKit.next;
import static com.landaren.jike.ui.home.HomeKit.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Before
    public void setUp() {
        // Runs before every test so that a uid, token or singleton left by an earlier test cannot
        // change what this one sees.
        HomeKit.freshProcess();
    }

    /**
     * Users.startApp runs before the launch. The screen comes from AppHost.launch of an explicit
     * component intent.
     */
    private static Activity login(String activityName) {
        Users.startApp();
        Intent intent = new Intent().setClassName("com.landaren.jike", LoginActivity.class.getName());
        // A null name leaves the extra off entirely, which the agreement test relies on when no
        // target screen matters.
        if (activityName != null) intent.putExtra("activity_name", activityName);
        return AppHost.launch(intent);
    }

    /**
     * setText replaces the whole content, so typing into the same field twice, as the wrong-code
     * then right-code steps do, leaves only the second text.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code for the phone, types it and logs in. */
    private static void logIn(Activity login, String phone) {
        type(login, R.id.phone_number, phone);
        login.findViewById(R.id.get_sms_code).performClick();
        // The code is read from the backend, not from the screen; runUntil polls for up to 5000 ms
        // and the assertion fails the test if no code was recorded for this phone in that time.
        assertTrue(AppHost.runUntil(() -> AppHost.backend().lastSmsCode(phone) != null, 5000));
        type(login, R.id.sms_code, AppHost.backend().lastSmsCode(phone));
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Gives the first row whose "mobile" equals phone, or null when there is none, so tests can
     * assert that no account exists yet.
     */
    private static JsonObject user(String phone) {
        return AppHost.backend().rows("users").stream().filter(u -> phone.equals(u.get("mobile").getAsString())).findFirst().orElse(null);
    }

    @Test
    public void smsLoginCountsDownChecksTheCodeAndGoesOn() {
        // The named screen is passed in so the last step can check that RegisterActivity receives
        // it unchanged.
        Activity login = login(MyCenterActivity.class.getName());
        // A seven-digit number must be refused before any code is sent: the hint appears and the
        // backend holds no code for it.
        type(login, R.id.phone_number, "1390008");
        login.findViewById(R.id.get_sms_code).performClick();
        assertTrue(AppHost.runUntil(() -> shows(login, "请输入手机号码!"), 5000));
        assertNull(AppHost.backend().lastSmsCode("1390008"));

        String phone = "13900080011";
        type(login, R.id.phone_number, phone);
        login.findViewById(R.id.get_sms_code).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.backend().lastSmsCode(phone) != null, 5000));
        String code = AppHost.backend().lastSmsCode(phone);
        // Once a code is sent the request button is hidden and count_down takes over; the pattern
        // accepts text such as "59s" or "52s", so the countdown must already be running within its
        // first seconds.
        assertEquals(View.GONE, login.findViewById(R.id.get_sms_code).getVisibility());
        TextView countDown = (TextView) login.findViewById(R.id.count_down);
        assertTrue(AppHost.runUntil(() -> countDown.getText().toString().matches("5\\d+s"), 5000));
        // Tapping the running countdown must not request a second code: after a 300 ms pause the
        // backend still holds the same code.
        countDown.performClick();
        AppHost.runUntil(() -> false, 300);
        assertEquals(code, AppHost.backend().lastSmsCode(phone));

        // Chooses a code that surely differs from the real one: "111111" when the sent code is
        // "000000", otherwise "000000".
        type(login, R.id.sms_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        // A wrong code shows the error, creates no user and leaves the login button enabled for
        // another try.
        assertTrue(AppHost.runUntil(() -> shows(login, "验证码错误或已过期"), 5000));
        assertNull(user(phone));
        assertTrue(login.findViewById(R.id.login).isEnabled());

        type(login, R.id.sms_code, code);
        login.findViewById(R.id.login).performClick();
        // With the right code a new phone goes to RegisterActivity, which must receive the named
        // screen in "activity_name"; the stored uid must match the backend's new row and the login
        // screen finishes.
        assertEquals(MyCenterActivity.class.getName(), next(RegisterActivity.class).getStringExtra("activity_name"));
        assertEquals(user(phone).get("uid").getAsString(), AppConfig.getInstance().getUid());
        assertTrue(login.isFinishing());
    }

    @Test
    public void knownUserGoesStraightBackToTheNamedScreen() {
        // A seeded phone with an existing profile skips registration and goes straight to the
        // named screen.
        logIn(login(MyCenterActivity.class.getName()), "13800000003");
        next(MyCenterActivity.class);
        assertEquals("5a0000000000000000000003", AppConfig.getInstance().getUid());
        // The nickname is read from the local Profile store, proving login saved the seeded
        // profile on the device.
        assertEquals("顺达搬家", Profile.where("uid=?", "5a0000000000000000000003").find(Profile.class).get(0).getNickname());
    }

    @Test
    public void staleLoginIsDroppedForAGuestOnTheLoginScreen() {
        // still alive on the backend: the login screen ends it with its own token, then the guest's works
        Users.signIn("13900080021", "过期用户");
        // The live session's token is kept so the test can check afterwards that the backend no
        // longer lists it.
        String live = AppConfig.getInstance().getToken();
        Activity first = AppHost.launch(new Intent().setClassName("com.landaren.jike", LoginActivity.class.getName()));
        // An enabled login button marks the end of the screen's startup work; by then the old
        // session must be gone from "sessions".
        assertTrue(AppHost.runUntil(() -> first.findViewById(R.id.login).isEnabled(), 5000));
        assertFalse(AppHost.backend().rows("sessions").stream().anyMatch(s -> s.get("token").getAsString().equals(live)));
        HomeKit.api("GET", "account/addresses", AppConfig.getInstance().getToken(), null);

        // Second case: sign in again and end the session on the backend through signout, so the
        // app still holds a token the backend has dropped.
        String uid = Users.signIn("13900080021", "过期用户");
        HomeKit.api("GET", "signout", AppConfig.getInstance().getToken(), null);
        // Starting HomeActivity with that dead token must lead to LoginActivity; its intent is
        // taken with next() rather than launched at once.
        AppHost.launch(new Intent().setClassName("com.landaren.jike", HomeActivity.class.getName()));
        Intent stale = next(LoginActivity.class);
        // Guest rows are counted first so the wait below can demand exactly one new guest.
        int guests = AppHost.backend().rows("guests").size();

        Activity login = AppHost.launch(stale);
        // Both conditions must hold together within 5000 ms: one more guest row and an enabled
        // login button.
        assertTrue(AppHost.runUntil(() -> AppHost.backend().rows("guests").size() == guests + 1 && login.findViewById(R.id.login).isEnabled(), 5000));
        assertNull(AppConfig.getInstance().getUid());
        String token = AppConfig.getInstance().getToken();
        // The session row for the token now held has no "uid" field, so it is a guest session;
        // together with the null uid this shows the stale login was dropped.
        assertTrue(AppHost.backend().rows("sessions").stream().anyMatch(s -> s.get("token").getAsString().equals(token) && !s.has("uid")));
        assertNotEquals(uid, AppConfig.getInstance().getUid());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() throws Exception {
        Activity login = login(null);
        // Pages live beside the API: the "/v2.0/" segment of apiUrl is swapped for "/web/", so an
        // API at host/v2.0/ gives pages at host/web/terms and host/web/privacy.
        String web = AppHost.backend().apiUrl().replace("/v2.0/", "/web/");
        login.findViewById(R.id.user_agreement).performClick();
        Intent terms = next(WebViewActivity.class);
        assertEquals(web + "terms", terms.getStringExtra("web_url"));
        login.findViewById(R.id.privacy_policy).performClick();
        assertEquals(web + "privacy", next(WebViewActivity.class).getStringExtra("web_url"));

        // Launching the terms intent checks the title, the URL the WebView last loaded and that
        // the backend really serves the page with HTTP 200.
        Activity page = AppHost.launch(terms);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(web + "terms", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(web + "terms").openConnection()).getResponseCode());
    }

    /**
     * Creates missing parent folders, then writes a 64x64 RGB PNG with one red pixel at (3,3), so
     * the file is a real decodable image and not an empty one.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the crop the screen started with a picture where it asked; returns the cropped picture's path. */
    private static String crop(ShadowActivity shadow) throws Exception {
        // The crop must be the next activity started for a result and carry the system crop
        // action.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The picture is written to the EXTRA_OUTPUT path the screen named, so the screen finds a
        // real image where it expects the cropped result.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        // The crop intent's data is its input picture; callers compare this path with the file
        // they picked or shot.
        return crop.getData().getPath();
    }

    @Test
    public void newUserCompletesTheProfileWithAnAvatar() throws Exception {
        String phone = "13900080031";
        logIn(login(HomeActivity.class.getName()), phone);
        // A phone unknown to the backend leads to RegisterActivity after login; its intent is
        // launched to fill in the profile.
        Activity register = AppHost.launch(next(RegisterActivity.class));

        register.findViewById(R.id.start_app).performClick();
        // Submitting the empty form shows the fill-in hint and stores no nickname on the backend.
        assertTrue(AppHost.runUntil(() -> shows(register, "请填写信息"), 5000));
        assertFalse(user(phone).getAsJsonObject("profile").has("nickname"));

        // Storage permissions are granted before the avatar tap, which then starts the picker for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.image_head).performClick();
        ShadowActivity shadow = shadowOf(register);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        File photo = png(new File(register.getExternalFilesDir("Pictures"), "photo.png"));
        // Answers the picker with a one-element "select_result" list holding the photo path; the
        // crop that follows must be for that same file.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertEquals(photo.getPath(), crop(shadow));

        // again through the picker's camera: the capture goes to the system camera, which writes where the picker asked
        register.findViewById(R.id.image_head).performClick();
        picker = shadow.getNextStartedActivityForResult().intent;
        // The picker screen itself is launched here, and the package manager is given a camera
        // activity with an ACTION_IMAGE_CAPTURE filter in the default category so the picker's
        // implicit capture intent can resolve.
        Activity selector = AppHost.launch(picker);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(selector.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(selector.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        HomeKit.click(selector, "拍照");
        Intent capture = shadowOf(selector).getNextStartedActivityForResult().intent;
        // Writing the PNG to the capture's EXTRA_OUTPUT plays the camera's part; the picker's own
        // result code and intent are then handed back to the register screen.
        File shot = png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(selector).receiveResult(capture, Activity.RESULT_OK, null);
        shadow.receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(shot.getPath(), crop(shadow));

        // Drains every plain start recorded on the application, so later next() calls only see
        // intents started after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker and crop intents, answered above
        }
        type(register, R.id.user_name, "阿花");
        // Tapping woman_linear selects the gender that the backend must store as 2.
        register.findViewById(R.id.woman_linear).performClick();
        register.findViewById(R.id.start_app).performClick();
        next(HomeActivity.class);
        String uid = AppConfig.getInstance().getUid();
        // The avatar upload may end after the move to HomeActivity, so the test waits up to 10000
        // ms for the backend profile to gain "avatar".
        assertTrue(AppHost.runUntil(() -> user(phone).getAsJsonObject("profile").has("avatar"), 10000));
        JsonObject profile = user(phone).getAsJsonObject("profile");
        assertEquals("阿花", profile.get("nickname").getAsString());
        assertEquals(2, profile.get("gender").getAsInt());
        // The stored key has the form "avatars/<uid>." followed by a file extension.
        assertTrue(profile.get("avatar").getAsString().startsWith("avatars/" + uid + "."));
        // profile is the snapshot read above; the wait lasts until the local Profile store holds
        // the same avatar key.
        assertTrue(AppHost.runUntil(() -> profile.get("avatar").getAsString().equals(
                Profile.where("uid=?", uid).find(Profile.class).get(0).getAvatar()), 5000));
    }
}
