// The host's part of running the app here (Robolectric stands in for the device): starts the backend stand-in,
// points the app's settings at it, runs the main looper while background work finishes, and follows the
// activities the app starts itself.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static Backend backend;

    private AppHost() {
    }

    /** One backend per JVM: the app keeps its HTTP clients in static fields. */
    public static synchronized Backend backend() {
        if (backend == null) {
            // as on the device: Retrofit 2 (RetrofitStringUtil) hands its replies to the main looper only on a VM named so
            System.setProperty("java.vm.name", "Dalvik");
            backend = Backend.start(0);
            System.setProperty("jike.api", backend.apiUrl());
            System.setProperty("jike.upload", backend.uploadUrl());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Creates and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        backend();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, or null when it started none within the time. */
    public static Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** The next screen of this app that the app started (intents left to the system are skipped), or null. */
    public static Intent nextScreen(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = nextStarted(Math.max(1, end - System.currentTimeMillis()))) != null && next.getComponent() == null) {
            System.out.println("host: left to the system: " + next);
        }
        return next;
    }

    /** Follows the activities the app starts from the given one until it starts no more; returns the last. */
    public static Activity follow(Activity activity, long quietMillis) {
        Intent next;
        while ((next = nextStarted(quietMillis)) != null) {
            if (next.getComponent() == null) {
                // an intent for another app or the system (permission dialog, dialer, camera): not this app's screen
                System.out.println("host: left to the system: " + next);
                continue;
            }
            System.out.println("host: app started " + next.getComponent().getClassName());
            activity = launch(next);
        }
        return activity;
    }

    /** The texts of the visible text views under the given view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
