// Stand-in for the Ping++ payment SDK (billing): a payment comes back unpaid ("cancel"); only test code can switch it to paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/** With setPaidForTests(true), createPayment first posts the charge.succeeded webhook to the backend stand-in, then answers "success". */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;
    private static volatile boolean paidForTests;

    /** Test hook only: when true, createPayment reports the charge as paid (after the backend stand-in's webhook). */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static void createPayment(final Activity activity, final String charge) {
        if (!paidForTests) {
            deliver(activity, "cancel");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(activity, postWebhook(charge) ? "success" : "fail");
            }
        }, "pingpp-webhook").start();
    }

    private static boolean postWebhook(String charge) {
        String api = System.getProperty("jike.api");
        if (api == null || charge == null) return false;
        try {
            JSONObject object = new JSONObject(charge).put("paid", true);
            byte[] body = new JSONObject().put("type", "charge.succeeded")
                    .put("data", new JSONObject().put("object", object)).toString().getBytes("UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(api + "webhooks/pingpp").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int code = c.getResponseCode();
            c.disconnect();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        }
    }

    /** Hands the result to the activity's onActivityResult on the main thread, as the SDK's payment screen does. */
    private static void deliver(final Activity activity, String result) {
        final Intent data = new Intent().putExtra("pay_result", result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
