/*
 * Binder that carries an ad's info and a Callback2 result handler in two public final fields and
 * adds no behavior of its own.
 */
package com.tapsdk.tapad.internal.install;

import android.os.Binder;

import com.tapsdk.tapad.model.entities.AdInfo;

public class InstallBinder extends Binder {
    public final AdInfo adInfo;
    public final InstallController.Callback2 callback;

    public InstallBinder(AdInfo adInfo, InstallController.Callback2 callback) {
        this.adInfo = adInfo;
        this.callback = callback;
    }
}
