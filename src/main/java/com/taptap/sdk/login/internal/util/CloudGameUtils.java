package com.taptap.sdk.login.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class CloudGameUtils {

    public static final CloudGameUtils INSTANCE = new CloudGameUtils();

    private CloudGameUtils() {}

    // Running in the cloud gaming environment if its daemon service can be bound.
    public final boolean isCloudGame(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent("com.cloud.taptap.gaming.daemon");
        // Android 5.0 and later reject implicit intents in bindService, so the package must be
        // named.
        intent.setPackage("com.cloud.taptap.gaming");
        CloudGameDaemonConnection connection = new CloudGameDaemonConnection(activity);
        boolean bindService = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Unbinds right away, even after a failed bind, which the platform asks for too, so the
        // check holds no connection to the daemon after it returns.
        activity.unbindService(connection);
        return bindService;
    }
}
