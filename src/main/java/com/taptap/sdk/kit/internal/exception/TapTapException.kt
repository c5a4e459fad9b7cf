/*
 * An exception whose message may be left null, as handed to onFail.
 */
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String? = null) : Exception(message)
