/*
 * Checks that both verify callbacks store a successful state in TapComplianceInternal and show a
 * toast only when the state is unverified. On onFail they show the same failure text whatever the
 * exception says.
 */
package com.taptap.sdk.compliance.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.taptap.sdk.compliance.bean.IdentityVerifyState;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyCallbackTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity to show toasts
     * on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void verifiedStateIsKeptSilently() {
        IdentityVerifyState state = new IdentityVerifyState(true);
        new VerifyFromServerCallback(activity).onSuccess(state);

        assertSame(state, TapComplianceInternal.INSTANCE.getIdentityVerifyState());
        // A verified state must show no toast at all; the latest toast text is null when none was
        // shown in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unverifiedStateIsKeptAndThePlayerTold() {
        IdentityVerifyState state = new IdentityVerifyState(false);
        new VerifyWithTapTokenCallback(activity).onSuccess(state);

        assertSame(state, TapComplianceInternal.INSTANCE.getIdentityVerifyState());
        assertEquals("Identity verification is needed to play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureTellsThePlayer() {
        new VerifyFromServerCallback(activity).onFail(new TapTapException("timeout"));
        assertEquals("Identity verification could not be completed.", ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the next assert can only pass on the second callback's own
        // toast.
        ShadowToast.reset();
        new VerifyWithTapTokenCallback(activity).onFail(new TapTapException("timeout"));
        assertEquals("Identity verification could not be completed.", ShadowToast.getTextOfLatestToast());
    }
}
