package com.tapsdk.tapad;

import android.content.Context;

/**
 * The SDK's shared state. The app sets {@link #context} before it uses the SDK.
 */
public class TapAdContext {
    public static Context context;
}
