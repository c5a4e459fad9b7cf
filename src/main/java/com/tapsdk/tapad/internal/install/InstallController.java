/*
 * Starts the APK install flow for an ad, either in a headless InstallFragment added to the
 * caller's activity or through a translucent stub activity started from the application context.
 * launch is throttled by a static timestamp shared by every instance, so a call within 500 ms of
 * the last accepted one does nothing. The fragment path is taken only when the weakly held
 * activity is still alive and adInfo is null; every other case goes to the stub activity. A
 * failure on either path is logged and sent through reportError, tagged "fragment" or "activity".
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.tapsdk.tapad.TapAdContext;
import com.tapsdk.tapad.internal.report.event.EventReporter;
import com.tapsdk.tapad.internal.report.event.model.ReportEvent;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InstallController {
    private final File apkFile;
    /**
     * Held weakly so the controller does not keep a finished activity alive; the referent may be
     * gone by the time launch runs.
     */
    private final WeakReference<Activity> activityRef;

    private final AdInfo adInfo;

    /**
     * elapsedRealtime of the last accepted launch across all instances, -1 until the first one.
     */
    private volatile static long lastLaunchTime = -1;

    public interface Callback2 {
        void onResult(boolean result);
    }

    public InstallController(Activity activity, File apkFile, AdInfo adInfo) {
        activityRef = new WeakReference<>(activity);
        this.apkFile = apkFile;
        this.adInfo = adInfo;
    }

    private void showInstallFragment(Activity activity, Callback2 callback) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reuses a fragment already attached under this tag, so repeated launches on one activity
        // do not stack fragments.
        InstallFragment installFragment = (InstallFragment) fragmentManager.findFragmentByTag("InstallFragment");
        if (installFragment == null) {
            installFragment = new InstallFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction().add(installFragment, "InstallFragment");
            // On API 24+ commitNow attaches the fragment synchronously before install is called;
            // older versions commit asynchronously. The state-loss variants let the commit go
            // through even after the activity saved its state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.commitAllowingStateLoss();
            }
        }
        installFragment.install(callback, apkFile, adInfo);
    }

    private void reportError(Throwable throwable, String ref) {
        String trackId = null;
        // Fallbacks when adInfo is null; a sample ratio outside 0..100 also becomes MAX_VALUE,
        // e.g. 150 becomes MAX_VALUE while 30 is kept.
        long spaceId = Long.MAX_VALUE;
        int sampleRatio = Integer.MAX_VALUE;

        if (adInfo != null) {
            trackId = adInfo.trackId;
            spaceId = adInfo.spaceId;
            sampleRatio = adInfo.sampleRatioInstall;
            if (sampleRatio < 0 || sampleRatio > 100) {
                sampleRatio = Integer.MAX_VALUE;
            }
        }

        String errorMessage = null;
        if (throwable != null) {
            // The message is JSON with "exception" and "ref" keys; if building it fails, or
            // throwable is null, the event is still reported with a null message.
            try {
                JSONObject object = new JSONObject();
                object.put("exception", throwable.getMessage());
                object.put("ref", ref);
                errorMessage = object.toString();
            } catch (Throwable ignore) {
            }
        }
        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setType(0);
        reportEvent.setSpaceId(spaceId);
        reportEvent.setTrackId(trackId);
        reportEvent.setMessage(errorMessage);
        reportEvent.setVersion("1");
        reportEvent.setSampleRatio(sampleRatio);
        EventReporter.getInstance().forType(268435471).report(reportEvent);
    }

    public void launch(Callback2 callback) {
        // Example: last launch at 10000 ms, a call at 10400 is dropped, one at 10501 proceeds and
        // becomes the new mark.
        if (lastLaunchTime != -1 && (SystemClock.elapsedRealtime() - lastLaunchTime) <= 500) {
            return;
        }
        lastLaunchTime = SystemClock.elapsedRealtime();

        if (activityRef.get() != null && !activityRef.get().isDestroyed() && adInfo == null) {
            try {
                showInstallFragment(activityRef.get(), callback);
            } catch (Throwable e) {
                TapADLogger.e("Get Experiment Tap Activity :" + e.getMessage());
                reportError(e, "fragment");
            }
        } else {
            try {
                Context appContext = TapAdContext.context.getApplicationContext();
                Intent stubIntent = Stub_Install_or_OpenApp_Translucent_Activity.getNewIntent(appContext, apkFile, adInfo, callback);
                stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(stubIntent);
            } catch (Throwable e) {
                TapADLogger.e("Get Experiment Tap Activity :" + e.getMessage());
                reportError(e, "activity");
            }
        }
    }
}
