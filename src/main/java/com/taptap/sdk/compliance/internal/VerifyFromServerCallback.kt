/*
 * Routes the outcome of an identity-verification request to compliance handling, passing the held
 * activity to TapComplianceInternal on both success and failure.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class VerifyFromServerCallback internal constructor(private val activity: Activity) :
  TapTapCallback<IdentityVerifyState> {
  override fun onSuccess(result: IdentityVerifyState) {
    TapComplianceInternal.handleVerifyResult(activity, result)
  }

  /**
   * The exception is not forwarded, so the error handler gets only the activity.
   */
  override fun onFail(exception: TapTapException) {
    TapComplianceInternal.handleVerifyError(activity)
  }
}
