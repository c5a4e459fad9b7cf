/*
 * Tests that isCloudGame is true when a service for the daemon action can be bound and false when
 * it cannot. In both cases its connection must end up unbound. A null activity must fail with a
 * message naming it.
 */
package com.taptap.sdk.login.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudGameUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bindableDaemonMeansCloudGameAndIsUnbound() {
        // Robolectric lets the bind succeed by default, so true is expected, and the connection
        // must be unbound with none left bound.
        assertTrue(CloudGameUtils.INSTANCE.isCloudGame(activity));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void unbindableDaemonMeansNoCloudGame() {
        // Declaring the action unbindable makes the bind fail, so false is expected, yet one
        // connection is still unbound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.cloud.taptap.gaming.daemon");
        assertFalse(CloudGameUtils.INSTANCE.isCloudGame(activity));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void nullActivityThrowsNamingIt() {
        NullPointerException e = assertThrows(NullPointerException.class, () -> CloudGameUtils.INSTANCE.isCloudGame(null));
        assertTrue(e.getMessage(), e.getMessage().contains("activity"));
    }
}
