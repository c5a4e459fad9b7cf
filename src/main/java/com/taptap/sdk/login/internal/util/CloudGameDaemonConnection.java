package com.taptap.sdk.login.internal.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection of CloudGameUtils.isCloudGame, which unbinds at once, so its callbacks do nothing.
 */
final class CloudGameDaemonConnection implements ServiceConnection {
    CloudGameDaemonConnection(Activity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
