/*
 * getNewIntent packs the APK file and an InstallBinder holding the ad and callback into the
 * intent's extras. onCreate unpacks them, adds a headless InstallFragment and starts its install.
 * The binder comes back as the same object, which the cast needs, only when the activity runs in
 * the caller's process.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tapsdk.tapad.internal.install.InstallBinder;
import com.tapsdk.tapad.internal.install.InstallController;
import com.tapsdk.tapad.internal.install.InstallFragment;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * Translucent activity that hosts the install fragment when InstallController does not use the
 * caller's activity: that activity is gone, or the install is for an ad.
 */
public class Stub_Install_or_OpenApp_Translucent_Activity extends Activity {
    private static final String EXTRA_APK_FILE = "apk_file";
    private static final String EXTRA_INSTALL_BINDER = "install_binder";

    public static Intent getNewIntent(Context context, File apkFile, AdInfo adInfo, InstallController.Callback2 callback) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_APK_FILE, apkFile);
        extras.putBinder(EXTRA_INSTALL_BINDER, new InstallBinder(adInfo, callback));
        return new Intent(context, Stub_Install_or_OpenApp_Translucent_Activity.class).putExtras(extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        File apkFile = (File) extras.getSerializable(EXTRA_APK_FILE);
        final InstallBinder binder = (InstallBinder) extras.getBinder(EXTRA_INSTALL_BINDER);

        InstallFragment installFragment = new InstallFragment();
        // commitNow attaches the fragment before install is called on the next line, so the
        // fragment already has its activity.
        getFragmentManager().beginTransaction().add(installFragment, "InstallFragment").commitNow();
        installFragment.install(new InstallController.Callback2() {
            @Override
            public void onResult(boolean result) {
                // The caller's callback may be null. The activity finishes either way, so it lives
                // for one install only.
                if (binder.callback != null) {
                    binder.callback.onResult(result);
                }
                finish();
            }
        }, apkFile, binder.adInfo);
    }
}
