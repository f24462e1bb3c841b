/*
 * Checks that on a first run the splash still moves on to Home when the test backend is stopped,
 * so registering the guest cannot succeed.
 */
package com.landaren.jike;

import android.content.Intent;

import com.landaren.jike.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** In a JVM of its own, since it stops the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartWithoutNetworkTest {
    @Test
    public void aFirstRunWhoseGuestCannotBeRegisteredStillLeavesTheSplash() {
        // Stopped before the launch, so StartActivity's guest registration has nothing to reach.
        AppHost.backend().stop();
        AppHost.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.landaren.jike", StartActivity.class.getName()));
        Intent next = AppHost.nextScreen(15000);
        assertNotNull("stuck on the splash screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
