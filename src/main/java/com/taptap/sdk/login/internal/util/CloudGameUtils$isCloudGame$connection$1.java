package com.taptap.sdk.login.internal.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection of CloudGameUtils.isCloudGame, which unbinds at once, so its callbacks do nothing.
 */
final class CloudGameUtils$isCloudGame$connection$1 implements ServiceConnection {
    CloudGameUtils$isCloudGame$connection$1(Activity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
