package com.landaren.jike.ui.pay;

import android.app.Activity;

import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test code alone makes a Ping++ payment paid: installed with {@code @Config(shadows = PaidPingpp.class)}, and while
 * {@link #paid} is true, createPayment posts the charge.succeeded webhook to the backend stand-in and answers
 * "success" ("fail" if the backend refuses); otherwise the stand-in answers as it does.
 */
@Implements(Pingpp.class)
public class PaidPingpp {
    public static volatile boolean paid;

    @Implementation
    protected static void createPayment(final Activity activity, final String charge) {
        if (!paid) {
            Shadow.directlyOn(Pingpp.class, "createPayment",
                    ClassParameter.from(Activity.class, activity), ClassParameter.from(String.class, charge));
            return;
        }
        new Thread(() -> Shadow.directlyOn(Pingpp.class, "deliver", ClassParameter.from(Activity.class, activity),
                ClassParameter.from(String.class, postWebhook(charge) ? "success" : "fail")), "pingpp-webhook").start();
    }

    private static boolean postWebhook(String charge) {
        try {
            JSONObject object = new JSONObject(charge).put("paid", true);
            byte[] body = new JSONObject().put("type", "charge.succeeded")
                    .put("data", new JSONObject().put("object", object)).toString().getBytes("UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jike.api") + "webhooks/pingpp").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            c.disconnect();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        }
    }
}
