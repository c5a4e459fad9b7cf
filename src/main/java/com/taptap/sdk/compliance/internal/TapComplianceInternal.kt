/*
 * Stores each verification result where any thread can read it. It tells the player by a long
 * toast when the result is unverified or the check failed. Only this object can set the state.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.widget.Toast
import com.taptap.sdk.compliance.bean.IdentityVerifyState

object TapComplianceInternal {
  /** The player's current identity verification state, as the server last gave it. */
  @Volatile
  var identityVerifyState: IdentityVerifyState? = null
    private set

  fun handleVerifyResult(activity: Activity, state: IdentityVerifyState) {
    identityVerifyState = state
    if (!state.verified) {
      Toast.makeText(activity, "Identity verification is needed to play.", Toast.LENGTH_LONG).show()
    }
  }

  fun handleVerifyError(activity: Activity) {
    Toast.makeText(activity, "Identity verification could not be completed.", Toast.LENGTH_LONG).show()
  }
}
