/*
 * Robolectric tests check WebViewActivity's title, progress bar, JS bridge handlers and link
 * interception, each on a fresh process with the app started. page launches an explicit intent
 * carrying web_url and an optional title. link hands a URL to the shadowed WebViewClient and
 * returns whether it was claimed. call wraps one handler call in the bridge's fetchQueue URL so it
 * passes through the same interception. Link tests then check which intent the app started,
 * unwrapping intents carried in EXTRA_INTENT.
 */
package com.landaren.jike.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.global.Action;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.ui.collect.CollectActivity;
import com.landaren.jike.ui.home.HomeKit;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.seek.SeekListActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.ui.setting.AboutActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import host.AppHost;

import static com.landaren.jike.ui.home.HomeKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    private String base;

    @Before
    public void setUp() {
        HomeKit.freshProcess();
        Users.startApp();
        // Page URLs are built from the API url with its /v2.0/ segment removed, as base +
        // /web/guide.
        base = AppHost.backend().apiUrl().replace("/v2.0/", "");
    }

    private static Activity page(String url, String title) {
        // The component is named explicitly so the app's own WebViewActivity is targeted; a null
        // title leaves the extra absent so the page's own title can be used.
        Intent i = new Intent().setClassName("com.landaren.jike", WebViewActivity.class.getName()).putExtra("web_url", url);
        return AppHost.launch(title == null ? i : i.putExtra("title", title));
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** The page follows a link: true when the app took it over. */
    private static boolean link(Activity page, String url) {
        return web(page).getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webview), url);
    }

    /** The page's bridge script hands its queued calls over. */
    private static void call(Activity page, String handler, String data, String callbackId) throws Exception {
        // data goes in as a JSON string with its quotes backslash-escaped; null data becomes JSON
        // null and a null callbackId drops the field. For hideNavbar this builds
        // [{"handlerName":"hideNavbar","data":null}].
        String m = "[{\"handlerName\":\"" + handler + "\",\"data\":" + (data == null ? "null" : "\"" + data.replace("\"", "\\\"") + "\"")
                + (callbackId == null ? "" : ",\"callbackId\":\"" + callbackId + "\"") + "}]";
        // A bridge URL must be claimed by the app, never loaded.
        assertTrue(link(page, "yy://return/_fetchQueue/" + URLEncoder.encode(m, "UTF-8")));
        // The condition is never true, so this only waits 100 ms for posted work to run.
        AppHost.runUntil(() -> false, 100);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void pageLoadsWithTheGivenTitleOrThePagesOwn() {
        Activity named = page(base + "/web/guide", "新手指南");
        assertEquals(base + "/web/guide", web(named).getLastLoadedUrl());
        assertEquals("新手指南", title(named));
        web(named).getWebChromeClient().onReceivedTitle((WebView) named.findViewById(R.id.webview), "guide");
        // A title given in the intent must win over one the page reports later.
        assertEquals("新手指南", title(named));
        assertEquals(View.VISIBLE, named.findViewById(R.id.progress_webview).getVisibility());
        Action noProgress = new Action();
        noProgress.type = "web"; noProgress.url = base + "/web/guide"; noProgress.nop = 1;
        // An action with nop = 1 opens a page whose progress bar is GONE, while the page above
        // keeps it VISIBLE.
        UrlSchemeHandler.handleActionClick(named, noProgress, named.getWindow().getDecorView());
        Activity bare = AppHost.launch(AppHost.nextStarted(3000));
        assertEquals(View.GONE, bare.findViewById(R.id.progress_webview).getVisibility());

        Activity untitled = page(base + "/web/guide", null);
        web(untitled).getWebChromeClient().onReceivedTitle((WebView) untitled.findViewById(R.id.webview), "guide");
        // Without an intent title, the title the page reports is shown.
        assertEquals("guide", title(untitled));
        untitled.findViewById(R.id.back_button).performClick();
        assertTrue(untitled.isFinishing());
    }

    @Test
    public void bridgeHandlersAnswerThePage() throws Exception {
        Activity page = page(base + "/web/guide", "活动");
        View bar = page.findViewById(R.id.title_layout);
        // hideNavbar and showNavbar toggle the title bar's visibility.
        call(page, "hideNavbar", null, null);
        assertEquals(View.GONE, bar.getVisibility());
        call(page, "showNavbar", null, null);
        assertEquals(View.VISIBLE, bar.getVisibility());

        call(page, "alert", "{\"msg\":\"报名成功\",\"btn\":\"知道了\",\"title\":\"提示\"}", null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("提示", "报名成功", "知道了")));

        call(page, "getCurrentLocation", null, "cb_7");
        String answer = web(page).getLastLoadedUrl();
        // A call with a callbackId is answered through _handleMessageFromNative; only the id and a
        // status field are checked.
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative(") && answer.contains("cb_7")
                && answer.contains("status"));

        call(page, "share", "{\"title\":\"好活动\",\"link\":\"" + base + "/web/guide\",\"desc\":\"一起来\",\"imgUrl\":\"" + base + "/img/hub/tip1.png\"}", null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid);
        // The third share target is expected to send plain text made of the description, a space
        // and the link.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent send = AppHost.nextStarted(3000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起来 " + base + "/web/guide", send.getStringExtra(Intent.EXTRA_TEXT));

        call(page, "closeWindow", null, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void inPageLinksGoToTheAppTheDialerMessagesAndMail() {
        Activity page = page(base + "/web/guide", "联系我们");
        assertTrue(link(page, "jk://about"));
        next(AboutActivity.class);

        assertTrue(link(page, "tel:13800000000"));
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // tel: links prompt first; an 11-digit number is grouped as 1380-0000000, while a short
        // one such as 110 stays as is.
        assertTrue(AppHost.texts(call.getWindow().getDecorView()).contains("是否拨打1380-0000000"));
        // Only the positive button places the ACTION_CALL.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = AppHost.nextStarted(3000);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        assertTrue(link(page, "tel:110"));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否拨打110"));

        assertTrue(link(page, "sms:10086"));
        Intent sms = AppHost.nextStarted(3000);
        // sms: becomes ACTION_SENDTO with an smsto: URI.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertTrue(link(page, "mailto:kf@example.com"));
        Intent mail = ((Intent) AppHost.nextStarted(3000).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("mailto:kf@example.com", mail.getDataString());

        // An ordinary page URL is not claimed, so the WebView loads it itself.
        assertFalse(link(page, base + "/web/next"));
    }

    @Test
    public void inAppLinksRouteToTheirScreens() {
        Activity page = page(base + "/web/guide", "导航");
        assertTrue(link(page, "jk://item/5b0000000000000000000101"));
        assertEquals("5b0000000000000000000101", next(ServiceDetailActivity.class).getStringExtra("sid"));
        assertTrue(link(page, "jk://user/5a0000000000000000000002"));
        assertEquals("5a0000000000000000000002", next(ServerPersonActivity.class).getStringExtra("uid"));
        assertTrue(link(page, "jk://task/t42"));
        assertEquals("t42", next(TaskDetailActivity.class).getStringExtra("tid"));
        assertTrue(link(page, "jk://seek?q=%E5%BC%80%E9%94%81"));
        // The query value is URL-decoded before it reaches seek_content.
        assertEquals("开锁", next(SeekListActivity.class).getStringExtra("seek_content"));
        assertTrue(link(page, "jk://collections/users"));
        assertEquals(1, next(CollectActivity.class).getIntExtra("page", -1));
        assertTrue(link(page, "jk://web?url=" + base + "/web/terms"));
        assertEquals(base + "/web/terms", next(WebViewActivity.class).getStringExtra("web_url"));
        assertTrue(link(page, "jk://profile"));
        assertEquals(MyCenterActivity.class.getName(), next(LoginActivity.class).getStringExtra("activity_name"));
        assertTrue(link(page, "jk://identification/id"));
        next(LoginActivity.class);
        assertFalse(link(page, "jk://nowhere"));
    }
}
