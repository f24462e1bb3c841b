/*
 * Drives the task screens end to end under Robolectric against the backend that AppHost hosts.
 * Tests launch activities with intents, click views and wait for text, then read the backend's
 * "tasks" rows to check what was stored. Static helpers launch screens, press dialog and menu
 * buttons, click list rows, hand a result back from a screen started for a result, and seed tasks,
 * pictures and addresses through the API. The tests cover publishing three tasks in different
 * ways, sending a guest to login, paging the user's task lists, and the fee field's input filter.
 */
package com.landaren.jike.ui.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.ui.fragment.TaskListFragment;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.ui.task.release.TaskExplainActivity;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Consumer;

import host.AppHost;

import static com.landaren.jike.ui.order.OrderKit.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 63–65 (publishing a task, its explanation and location) and 73 (the user's tasks); helpers for the task tests. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    // ---- helpers shared by the task tests ----
    static final String PKG = "com.landaren.jike";

    /**
     * Turns the texts AppHost gathers from the whole window's view tree into one string, so a
     * single contains check sees every label and field at once.
     */
    static String text(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Polls until the text appears or 10000 runs out; the failure message carries the whole screen
     * text for diagnosis.
     */
    static void waitText(Activity a, String s) {
        assertTrue("no '" + s + "' in " + text(a), AppHost.runUntil(() -> text(a).contains(s), 10000));
    }

    /**
     * setClassName changes the given intent and returns it, so the caller's extras travel with the
     * launch.
     */
    static Activity open(Class<?> type, Intent extras) {
        return AppHost.launch(extras.setClassName(PKG, type.getName()));
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        // Handles both the support and the framework AlertDialog, since a screen may show either
        // kind.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this just lets the app run for 300, letting work posted
        // by the click finish before the test goes on.
        AppHost.runUntil(() -> false, 300);
    }

    /** Picks an item of the title bar's menu, as the popup menu does. */
    static void menu(Activity a, String title) {
        try {
            // mMenu is private in BaseActivity, so it is read by reflection.
            java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("mMenu");
            f.setAccessible(true);
            Menu m = (Menu) f.get(a);
            for (int i = 0; i < m.size(); i++)
                if (title.equals(m.getItem(i).getTitle().toString())) {
                    ((BaseActivity) a).onMenuItemClicked(m.getItem(i));
                    return;
                }
            // Reached only when no item's title matches exactly.
            throw new AssertionError("no menu item " + title);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the row of a list whose item satisfies the test. */
    static void clickRow(ListView list, java.util.function.Predicate<Object> which) {
        // Null items are skipped before the predicate runs, so predicates may cast without a null
        // check.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) != null && which.test(list.getItemAtPosition(i))) {
                // Passes a null view and id 0, so the list's click listener must rely only on the
                // position.
                list.performItemClick(null, i, 0);
                return;
            }
        throw new AssertionError("no such row");
    }

    /** Runs the screen the caller started for a result, then hands its result back to the caller. */
    static void forResult(Activity caller, Consumer<Activity> work) {
        // Returns the intent of the next activity started, or null once 5000 passes with none
        // started.
        Intent next = AppHost.nextScreen(5000);
        assertNotNull("no screen started", next);
        Activity a = AppHost.launch(next);
        work.accept(a);
        // The work must finish the screen, or no result is ready to hand back.
        assertTrue(a.isFinishing());
        // Robolectric matches the result to the caller's request by the intent that started the
        // screen.
        shadowOf(caller).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    static JsonObject task(String desc) {
        // Returns the first row whose desc matches, or null; tests use null to prove nothing was
        // stored.
        for (JsonObject t : AppHost.backend().rows("tasks")) if (desc.equals(t.get("desc").getAsString())) return t;
        return null;
    }

    /**
     * The JSON is built by concatenation, so desc must not hold quotes or backslashes. Each task
     * gets lt 1, the same remarks and the same Hangzhou address, and geo as [lng, lat]. The tid
     * comes from the response.
     */
    static String publish(String desc, int fee, int neg) {
        return api("POST", "tasks", "{\"desc\":\"" + desc + "\",\"fee\":" + fee + ",\"neg\":" + neg + ",\"lt\":1,\"remarks\":\"请带工具\","
                + "\"address\":{\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"street\":\"文三路\",\"details\":\"8号\",\"building\":\"D座\"},"
                + "\"geo\":[120.15,30.26]}").get("tid").getAsString();
    }

    /** Uploads a picture of the task as its publisher does (Qiniu form upload, x:type task). */
    static void uploadTaskImage(String tid, String key) throws Exception {
        // A fresh upload token is fetched each time, and the nanoTime suffix gives each request
        // its own multipart boundary.
        String token = api("GET", "uptoken", null).get("uptoken").getAsString(), b = "b" + System.nanoTime(), body = "";
        for (String[] f : new String[][]{{"token", token}, {"key", key}, {"x:type", "task"}, {"x:id", tid}})
            body += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        // The file part's content is simply the key string; the closing boundary ends with "--" as
        // multipart requires.
        body += "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n" + key + "\r\n--" + b + "--\r\n";
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(AppHost.backend().uploadUrl() + "/"))
                .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // On failure, the response body becomes the assertion message.
        assertEquals(r.body(), 200, r.statusCode());
    }

    /**
     * Coordinates go longitude first, which is the order later checked as [120.14,30.28].
     */
    static void addAddress(String building, String details, double lng, double lat) {
        api("POST", "account/addresses", "{\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"street\":\"文三路\",\"details\":\""
                + details + "\",\"building\":\"" + building + "\",\"name\":\"张三\",\"phone\":\"13911119999\",\"gender\":1,"
                + "\"geo\":{\"coordinates\":[" + lng + "," + lat + "]}}");
    }

    /** 65: the location row opens the saved addresses; picking one returns it. */
    static void pickAddress(Activity rel, String building) {
        // Clicking the location row starts the saved-address list for a result.
        rel.findViewById(R.id.location).performClick();
        forResult(rel, list -> {
            // Waits until the addresses have loaded before choosing the row whose Address has that
            // building.
            waitText(list, building);
            clickRow(list.findViewById(R.id.address_list), o -> building.equals(((Address) o).getBuilding()));
        });
    }

    // ---- jobs 63, 64, 65 ----
    @Test
    public void publishesTasksWithTimeLocationExplanationAndFee() {
        // A signed-in user is needed both to save addresses and to publish.
        Users.signIn("13911120001", "发布者甲");
        addAddress("B座", "301室", 120.13, 30.27);
        addAddress("C座", "502室", 120.14, 30.28);
        // The time is in seconds, two hours (7200 s) ahead, and is later stored unchanged as
        // limit.
        long time = System.currentTimeMillis() / 1000 + 7200;
        // from the seek screen's "no result": the search text and the chosen time
        Activity rel = open(TaskReleaseActivity.class, new Intent().putExtra("task_name", "帮我遛狗").putExtra("time", time));
        // A time passed in the intent makes the screen show an appointment label.
        assertTrue(text(rel), text(rel).contains("预约于"));
        pickAddress(rel, "C座");
        rel.findViewById(R.id.explain).performClick();
        forResult(rel, explain -> {
            ((EditText) explain.findViewById(R.id.task_explain)).setText("狗很乖，遛半小时");
            explain.findViewById(R.id.complete).performClick();
        });
        // The release screen joins building and details with no space, as in "C座502室".
        assertTrue(text(rel), text(rel).contains("C座502室") && text(rel).contains("狗很乖，遛半小时"));
        rel.findViewById(R.id.send_task).performClick();
        // Sending with no fee shows a prompt, and the next line checks that nothing reached the
        // backend.
        waitText(rel, "请填写服务费用");
        assertNull(task("帮我遛狗"));

        ((EditText) rel.findViewById(R.id.task_pay)).setText("36.8");
        rel.findViewById(R.id.send_task).performClick();
        Intent next = AppHost.nextScreen(5000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        JsonObject t = task("帮我遛狗");
        // The fee is stored in cents: 36.8 becomes 3680.
        assertEquals(3680, t.get("fee").getAsInt());
        assertEquals(0, t.get("neg").getAsInt());
        // lt 3 marks a chosen time; below, a one-hour limit gives 2 and no time gives 1.
        assertEquals(3, t.get("lt").getAsInt());
        assertEquals(time, t.get("limit").getAsLong());
        assertEquals("C座", t.getAsJsonObject("address").get("building").getAsString());
        assertEquals("502室", t.getAsJsonObject("address").get("details").getAsString());
        // The stored geo copies the picked address's coordinates, as {coordinates:[lng,lat]}.
        assertEquals("[120.14,30.28]", t.getAsJsonObject("geo").get("coordinates").toString());
        assertEquals("狗很乖，遛半小时", t.get("remarks").getAsString());
        Activity d = open(TaskDetailActivity.class, new Intent().putExtra("tid", t.get("tid").getAsString()));
        waitText(d, "已发布，正在等待接单");
        // The expected date is the limit times 1000, as milliseconds, formatted yyyy.MM.dd. The
        // detail screen puts a space between building and details, and shows no picture section
        // because none was uploaded.
        assertTrue(text(d), text(d).contains("36.8") && text(d).contains("预约于" + new java.text.SimpleDateFormat("yyyy.MM.dd").format(time * 1000))
                && text(d).contains("C座 502室") && text(d).contains("狗很乖，遛半小时") && !text(d).contains("任务图片"));

        // a second one from jk://publish (its ng=0 labels the switch the other way round): negotiable, within an hour, no explanation
        assertTrue(UrlSchemeHandler.handlerScheme("jk://publish?desc=修水管&ng=0&fee=3000", "", rel, null));
        // The link handler started the release screen rather than opening it inline, so that
        // screen is launched from the recorded intent.
        rel = AppHost.launch(AppHost.nextScreen(5000));
        // The link's fee 3000 is in cents and is shown as "30.00".
        assertEquals("30.00", ((EditText) rel.findViewById(R.id.task_pay)).getText().toString());
        assertEquals("出价", ((SwitchCompat) rel.findViewById(R.id.switch_pay_type)).getTextOn().toString());
        // Flipping the switch makes the task negotiable, so it is stored with neg 1 and fee 0 even
        // though 30.00 was filled in.
        rel.findViewById(R.id.switch_pay_type).performClick();
        rel.findViewById(R.id.time).performClick();
        // The time row opens a popup; its time_limit item opens a list dialog, and item 3 picks
        // the one-hour limit.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.time_limit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(text(rel), text(rel).contains("1小时内完成"));
        pickAddress(rel, "B座");
        rel.findViewById(R.id.send_task).performClick();
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(5000).getComponent().getClassName());
        t = task("修水管");
        assertEquals(1, t.get("neg").getAsInt());
        assertEquals(0, t.get("fee").getAsInt());
        assertEquals(2, t.get("lt").getAsInt());
        // The limit is about now plus 3600 seconds; a 60-second margin allows for the time the
        // test takes.
        assertTrue(Math.abs(t.get("limit").getAsLong() - (System.currentTimeMillis() / 1000 + 3600)) < 60);
        assertEquals("B座", t.getAsJsonObject("address").get("building").getAsString());
        // With no explanation, the task has no remarks key at all, rather than an empty one.
        assertFalse(t.has("remarks"));

        // without a time chosen it is "as soon as possible"
        rel = open(TaskReleaseActivity.class, new Intent().putExtra("task_name", "尽快送药"));
        ((EditText) rel.findViewById(R.id.task_pay)).setText("8");
        // No appointment time was passed, so the task gets lt 1; the fee "8" is stored as 800
        // cents.
        pickAddress(rel, "B座");
        rel.findViewById(R.id.send_task).performClick();
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(5000).getComponent().getClassName());
        assertEquals(1, task("尽快送药").get("lt").getAsInt());
        assertEquals(800, task("尽快送药").get("fee").getAsInt());
    }

    @Test
    public void guestIsSentToLoginAndTheExplanationScreenKeepsItsText() {
        com.landaren.jike.util.UserManager.getInstance().clearUser(); // a new process: no user cached by an earlier test
        // The app starts with no sign-in, so the user is a guest.
        Users.startApp();
        Address here = new Address();
        here.setProvince("浙江省");
        here.setCity("杭州市");
        here.setBuilding("E座");
        here.setDetails("1号");
        // The address comes in the intent, because a guest has no saved addresses to pick.
        Activity rel = open(TaskReleaseActivity.class, new Intent().putExtra("task_name", "游客的任务").putExtra("address", here));
        ((EditText) rel.findViewById(R.id.task_pay)).setText("12");
        rel.findViewById(R.id.location).performClick();
        // The short 300 wait only confirms that the location row starts nothing.
        assertNull("a guest has no saved addresses to pick", AppHost.nextScreen(300));
        rel.findViewById(R.id.send_task).performClick();
        // Sending as a guest goes to login, and the next line confirms no task was created.
        assertEquals(LoginActivity.class.getName(), AppHost.nextScreen(5000).getComponent().getClassName());
        assertNull(task("游客的任务"));
        // a guest may look at an open task, but claiming it asks for login too
        JsonObject open = null;
        // Takes the last task row with status 1 as the open task to view.
        for (JsonObject t : AppHost.backend().rows("tasks")) if (t.get("status").getAsInt() == 1) open = t;
        Activity d = open(TaskDetailActivity.class, new Intent().putExtra("tid", open.get("tid").getAsString()));
        waitText(d, open.get("desc").getAsString());
        d.findViewById(R.id.claim_task_button).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.nextScreen(5000).getComponent().getClassName());

        // the profile's self-introduction opens the same screen with its current text
        Activity explain = open(TaskExplainActivity.class, new Intent().putExtra("title", "关于我").putExtra("content", "喜欢跑步").putExtra("hint", "嗨"));
        EditText field = explain.findViewById(R.id.task_explain);
        assertEquals("喜欢跑步", field.getText().toString());
        assertTrue(text(explain).contains("关于我"));
        field.setText("喜欢游泳");
        explain.findViewById(R.id.complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
        assertEquals("喜欢游泳", shadowOf(explain).getResultIntent().getStringExtra("explain"));

        // The content "未填写" is treated as empty, so the field starts blank and shows the hint
        // instead.
        explain = open(TaskExplainActivity.class, new Intent().putExtra("content", "未填写").putExtra("hint", "嗨"));
        field = explain.findViewById(R.id.task_explain);
        assertEquals("", field.getText().toString());
        assertEquals("嗨", field.getHint().toString());
        // Going back finishes the screen with RESULT_CANCELED, so callers keep their old text.
        explain.findViewById(R.id.back).performClick();
        assertTrue(explain.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(explain).getResultCode());
    }

    // ---- job 73 ----
    static android.view.View tasksTab() {
        Activity home = open(HomeActivity.class, new Intent());
        // The side list's items are strings, so the row is matched by equality with "任务".
        clickRow(home.findViewById(R.id.slide_list), "任务"::equals);
        Activity list = AppHost.launch(AppHost.nextScreen(5000));
        // The task tab is found by fragment type, and its root view is returned for the tests to
        // inspect.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().getFragments())
            if (f instanceof TaskListFragment) return f.getView();
        throw new AssertionError("no task tab");
    }

    @Test
    public void listsOwnTasksPendingThenHistoryByPages() {
        Users.signIn("13911150001", "发布者丁");
        // A new user has no tasks, so the list layout becomes hidden and the empty view is shown.
        android.view.View empty = tasksTab();
        assertTrue(AppHost.runUntil(() -> empty.findViewById(R.id.task_list_layout).getVisibility() == android.view.View.GONE, 5000));
        assertEquals(android.view.View.VISIBLE, empty.findViewById(R.id.task_empty_view).getVisibility());

        String open = publish("还在等人的任务", 1000, 0);
        // 21 recalled tasks are one more than the first page of history, which leaves a second
        // page to load.
        for (int i = 1; i <= 21; i++)
            api("PATCH", "tasks/" + publish("撤回的任务" + i, 1000, 0), "{\"action\":\"recall\",\"code\":1}");
        android.view.View tab = tasksTab();
        ListView now = tab.findViewById(R.id.task_list_view), history = tab.findViewById(R.id.history_list_view);
        // The history adapter holds one row beyond its tasks, so a count minus 1 of 20 means the
        // first page has 20 of the 21.
        assertTrue(AppHost.runUntil(() -> now.getAdapter().getCount() == 1 && history.getAdapter().getCount() - 1 == 20, 5000));
        assertEquals(android.view.View.GONE, tab.findViewById(R.id.task_empty_view).getVisibility());
        // A fee of 1000 cents is shown as "10.00".
        assertTrue(AppHost.texts(now).toString(), AppHost.texts(now).containsAll(java.util.Arrays.asList("还在等人的任务", "等待接单", "10.00")));
        // Scrolling to the far bottom triggers loading of the next history page.
        tab.findViewById(R.id.task_list_layout).scrollTo(0, 100000);
        assertTrue(AppHost.runUntil(() -> history.getAdapter().getCount() - 1 == 21, 5000));
        java.util.Set<String> shown = new java.util.HashSet<>();
        // Position 0 is the extra row, so reading starts at 1; 21 distinct descriptions show that
        // no task repeats across pages.
        for (int i = 1; i < history.getAdapter().getCount(); i++) shown.add(((Task) history.getItemAtPosition(i)).desc);
        assertEquals(21, shown.size());
        assertTrue(AppHost.texts(history).contains("已取消"));

        // Rows are matched by tid; the detail screen must receive that same tid.
        clickRow(now, o -> open.equals(((Task) o).tid));
        Intent next = AppHost.nextScreen(5000);
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(open, next.getStringExtra("tid"));
    }

    @Test
    public void feeFieldsKeepTwoDecimalsNoLeadingZeroAndStayBelow5000() {
        Users.startApp();
        Activity rel = open(TaskReleaseActivity.class, new Intent());
        Activity done = open(com.landaren.jike.ui.task.detail.TaskCompleteActivity.class, new Intent());
        // The release fee and the completion amount must filter input the same way.
        for (EditText fee : new EditText[]{rel.findViewById(R.id.task_pay), done.findViewById(R.id.amount)}) {
            // Each pair is typed and expected text. Digits past two decimals are cut ("12.345" to
            // "12.34"), a lone point gains a zero, a leading zero allows no further digit ("05" to
            // "0"), and integers that would reach 5000 lose their last digit, as in "6000" to
            // "600" and "66666" to "666".
            String[][] cases = {{"12.345", "12.34"}, {".", "0."}, {"05", "0"}, {"0.5", "0.5"}, {"6000", "600"}, {"12345", "1234"}, {"66666", "666"}, {"12345.678", "1234"}, {"4999.99", "4999.99"}};
            for (String[] c : cases) {
                fee.setText(c[0]);
                assertEquals(c[0], c[1], fee.getText().toString());
            }
        }
    }
}
