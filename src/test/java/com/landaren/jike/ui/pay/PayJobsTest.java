package com.landaren.jike.ui.pay;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.ui.pay.updatepassword.UpdatePayPasswordActivity;
import com.landaren.jike.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Scans the backend's users rows for the uid; null means the user has no "$pass" or no such
     * user exists, and the tests read null as "nothing saved".
     */
    static String storedPass(String uid) {
        for (JsonObject u : AppHost.backend().rows("users"))
            if (uid.equals(u.get("uid").getAsString())) return u.has("$pass") ? u.get("$pass").getAsString() : null;
        return null;
    }

    /**
     * The first six digits move the screen to the repeat step without the button, so only the
     * repeat entry passes sure to click the confirm button.
     */
    static void entry(Activity a, String digits, boolean sure) {
        PayKit.type(a.getWindow().getDecorView(), digits);
        if (sure) a.findViewById(R.id.sure_button).performClick();
    }

    @Test
    public void paySettingsSetThePasswordAfterTheSmsCheckAndTwoEqualEntries() {
        String uid = PayKit.signIn("13700000301", "密甲", 0);
        Activity settings = AppHost.launch(PayKit.screen(SettingActivity.class));
        ListView manage = (ListView) settings.findViewById(R.id.manage_layout);
        // Row 1 of the settings list must be the pay-settings entry, because the click below picks
        // position 1.
        assertEquals("支付设置", manage.getItemAtPosition(1));
        manage.performItemClick(null, 1, 1);
        Activity pay = PayKit.next(PayPasswordActivity.class);
        assertTrue(PayKit.shows(pay, "设置支付密码", 10000));
        ((ListView) pay.findViewById(R.id.pay_password_list)).performItemClick(null, 0, 0);
        Activity set = PayKit.next(SetPasswordActivity.class);

        set.findViewById(R.id.turn_to_sms).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(set.getWindow().getDecorView()).toString().contains("已向你的手机137****0301发\n送了验证短信"), 10000));
        String code = AppHost.backend().lastSmsCode("13700000301");
        ((EditText) set.findViewById(R.id.sms_code)).setText(code.equals("000000") ? "000001" : "000000");
        set.findViewById(R.id.turn_to_set_password).performClick();
        assertTrue(PayKit.shows(set, "验证码错误或已过期", 10000));
        ((EditText) set.findViewById(R.id.sms_code)).setText(code);
        set.findViewById(R.id.turn_to_set_password).performClick();
        assertTrue(PayKit.shows(set, "请输入6位数字作为密码", 10000));
        entry(set, "123456", false);
        assertTrue(PayKit.shows(set, "请再次输入密码", 5000));
        entry(set, "654321", true);
        // A mismatched repeat gives no finish signal to wait for, so the test lets 500 ms pass
        // before checking that the screen is still open and no hash was stored.
        AppHost.runUntil(() -> false, 500);
        assertFalse(set.isFinishing());
        assertNull(storedPass(uid));
        entry(set, "123456", true);
        assertTrue(AppHost.runUntil(set::isFinishing, 10000));
        assertEquals(PayKit.hashed("123456"), storedPass(uid));
        // Once a password exists, the pay password screen offers changing it instead of setting
        // it.
        assertTrue(PayKit.shows(AppHost.launch(PayKit.screen(PayPasswordActivity.class)), "更改支付密码", 10000));
    }

    @Test
    public void changingThePasswordChecksTheOldOneThenTakesTheNewOneTwice() {
        String uid = PayKit.signIn("13700000302", "密乙", 0);
        PayKit.setPayPassword("13700000302", "111111");
        Activity pay = AppHost.launch(PayKit.screen(PayPasswordActivity.class));
        assertTrue(PayKit.shows(pay, "更改支付密码", 10000));
        ((ListView) pay.findViewById(R.id.pay_password_list)).performItemClick(null, 0, 0);
        Activity update = PayKit.next(UpdatePayPasswordActivity.class);
        assertTrue(PayKit.shows(update, "请输入旧密码以验证身份", 5000));
        entry(update, "222222", false);
        // A wrong old password shows the error, and the correct one typed next still gets through.
        assertTrue(PayKit.shows(update, "支付密码错误", 10000));
        entry(update, "111111", false);
        assertTrue(PayKit.shows(update, "请输入6位数字作为密码", 10000));
        entry(update, "333333", false);
        assertTrue(PayKit.shows(update, "请再次输入密码", 5000));
        entry(update, "444444", true);
        assertTrue(PayKit.shows(update, "两次密码不一样", 5000));
        // After the mismatch message, a repeat entry that matches finishes the screen.
        entry(update, "333333", true);
        assertTrue(AppHost.runUntil(update::isFinishing, 10000));
        assertEquals(PayKit.hashed("333333"), storedPass(uid));
    }
}
