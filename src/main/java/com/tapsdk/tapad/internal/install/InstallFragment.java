/*
 * Headless fragment that hands an APK file to the system installer and reports back through a
 * Callback2. install ignores calls within 1000 ms of the last one on this fragment, then posts the
 * work to a Handler on the calling thread's looper: it fires the install-start monitor URLs,
 * stores the callback, resolves a Uri for the file through ApkUriUtils and starts the install
 * intent for result with request code 1. Failure to resolve the Uri is reported as event type 1,
 * failure to start the installer as type 2. The stored callback gets true when request 1 returns
 * or whenever the fragment stops, and false for other request codes, so it may be called more than
 * once.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.monitor.MonitorReporter;
import com.tapsdk.tapad.internal.report.event.EventReporter;
import com.tapsdk.tapad.internal.report.event.model.ReportEvent;
import com.tapsdk.tapad.internal.utils.ApkUriUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class InstallFragment extends Fragment {
    private InstallController.Callback2 callback;
    /**
     * Per fragment instance, unlike the controller's static launch time; -1 until the first
     * install.
     */
    private volatile long lastInstallTime = -1;

    public void install(final InstallController.Callback2 callback, final File apkFile, final AdInfo adInfo) {
        if (lastInstallTime != -1 && (SystemClock.elapsedRealtime() - lastInstallTime) <= 1000) {
            return;
        }
        lastInstallTime = SystemClock.elapsedRealtime();
        // new Handler() binds to the calling thread's Looper, so install must run on a thread that
        // has one; the body runs in a later message, not inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null && adInfo.materialInfo != null) {
                    TapADLogger.d("startInstall " + adInfo.appInfo.packageName);
                }
                if (adInfo != null) {
                    if (adInfo.installStartMonitorUrls != null && adInfo.installStartMonitorUrls.size() > 0) {
                        MonitorReporter.getInstance().reportMonitorUrls(adInfo.installStartMonitorUrls, null, adInfo.getInstallStartMonitorHeaderListWrapper());
                    }
                }
                // Stored even when the file is missing, so onStop and onActivityResult can still
                // fire it.
                InstallFragment.this.callback = callback;
                // A null or missing file ends the run silently, with no install and no event.
                if (apkFile != null && apkFile.exists()) {
                    Context context = null;
                    // Below API 24 the context stays null and is passed to ApkUriUtils as null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context = InstallFragment.this.getContext();
                    }

                    String trackId = null;
                    long spaceId = Long.MAX_VALUE;
                    int sampleRatio = Integer.MAX_VALUE;

                    if (adInfo != null) {
                        trackId = adInfo.trackId;
                        spaceId = adInfo.spaceId;
                        sampleRatio = adInfo.sampleRatioInstall;
                        // Same sampling fallback as the controller: values outside 0..100 become
                        // MAX_VALUE.
                        if (sampleRatio < 0 || sampleRatio > 100) {
                            sampleRatio = Integer.MAX_VALUE;
                        }
                    }

                    Uri apkUri = null;

                    try {
                        apkUri = ApkUriUtils.getApkUri(context, apkFile);
                    } catch (Throwable throwable) {
                        String ref = throwable.getMessage();
                        ReportEvent reportEvent = new ReportEvent();
                        reportEvent.setType(1);
                        reportEvent.setSpaceId(spaceId);
                        reportEvent.setTrackId(trackId);
                        reportEvent.setMessage(ref);
                        reportEvent.setVersion("1");
                        reportEvent.setSampleRatio(sampleRatio);
                        EventReporter.getInstance().forType(268435471).report(reportEvent);
                    }
                    if (apkUri != null) {
                        Intent installIntent = ApkUriUtils.getInstallIntent(apkUri);
                        try {
                            // Request code 1 is the code onActivityResult checks to report
                            // success.
                            InstallFragment.this.startActivityForResult(installIntent, 1);
                        } catch (Throwable throwable) {
                            String ref = throwable.getMessage();
                            ReportEvent reportEvent = new ReportEvent();
                            reportEvent.setType(2);
                            reportEvent.setSpaceId(spaceId);
                            reportEvent.setTrackId(trackId);
                            reportEvent.setMessage(ref);
                            reportEvent.setVersion("1");
                            reportEvent.setSampleRatio(sampleRatio);
                            EventReporter.getInstance().forType(268435471).report(reportEvent);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not examined; any return for request 1 counts as true, even if
        // the user cancelled the installer.
        super.onActivityResult(requestCode, resultCode, data);
        TapADLogger.d("InstallFragment onActivityResult callback000:" + requestCode);
        if (requestCode == 1) {
            TapADLogger.d("InstallFragment onActivityResult callback111");
            if (callback != null) {
                callback.onResult(true);
                return;
            }

        }
        if (callback != null) {
            callback.onResult(false);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports true whenever the fragment stops with a stored callback, such as when another
        // activity fully covers the host, so this can fire before the installer returns.
        if (callback != null) {
            TapADLogger.d("InstallFragment onStop callback onResult");
            callback.onResult(true);
        }
    }

}
