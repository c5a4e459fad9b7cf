package com.taptap.sdk.compliance.bean

/** What the server says of the player's identity verification. */
class IdentityVerifyState(val verified: Boolean)
