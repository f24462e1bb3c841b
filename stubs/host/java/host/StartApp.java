// Starts the app the way its host does: the backend stand-in, then the manifest's launcher activity under
// Robolectric, following the activities the app opens itself; prints the screen it lands on and saves a screenshot.
// Run: mvn -B -ntp -q test-compile exec:exec@start [-Dscreenshot=FILE]
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("jike.screenshot", args.length > 0 ? args[0] : "target/start.png");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + AppHost.backend().apiUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = AppHost.follow(AppHost.launch(launcher), 8000);
        AppHost.runUntil(() -> false, 2000);
        String file = System.getProperty("jike.screenshot");
        AppHost.screenshot(screen, file);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts: " + AppHost.texts(screen.getWindow().getDecorView()));
        System.out.println("screenshot: " + file);
    }
}
