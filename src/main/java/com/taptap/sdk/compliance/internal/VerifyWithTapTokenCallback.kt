/*
 * Receives an identity-verification state and hands it, with the held activity, to the same
 * TapComplianceInternal result and error handlers used for server verification.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class VerifyWithTapTokenCallback internal constructor(private val activity: Activity) :
  TapTapCallback<IdentityVerifyState> {
  override fun onSuccess(result: IdentityVerifyState) {
    TapComplianceInternal.handleVerifyResult(activity, result)
  }

  /**
   * The exception's details are dropped, and any failure ends in the same error handling.
   */
  override fun onFail(exception: TapTapException) {
    TapComplianceInternal.handleVerifyError(activity)
  }
}
