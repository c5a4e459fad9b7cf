/*
 * Robolectric tests of the install flow. InstallController.launch either opens the installer from
 * the given activity or starts the translucent stub, which then opens it. The tests check the
 * installer intent, the callback values collected in results, the monitor and report requests
 * captured by a MockWebServer, and the 500 ms launch guard. Statics are reset around each test.
 */
package com.tapsdk.tapad.internal.install;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.tapsdk.tapad.TapAdContext;
import com.tapsdk.tapad.internal.report.event.EventReporter;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class InstallHelperTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Each callback value is appended, so a test checks both the value and that it came exactly
     * once.
     */
    private final InstallController.Callback2 callback = results::add;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests while its clock and folders start anew.
        Field lastLaunchTime = InstallController.class.getDeclaredField("lastLaunchTime");
        lastLaunchTime.setAccessible(true);
        // Resetting lastLaunchTime stops a time left from an earlier test, on the old clock, from
        // making the guard drop this test's first launch.
        lastLaunchTime.setLong(null, -1);
        // FileProvider caches its path setup per authority; a cached one would still point at an
        // earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        TapAdContext.context = application;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not post reports to this test's stopped server.
        EventReporter.reportUrl = null;
        server.shutdown();
    }

    private File apkIn(File dir) throws Exception {
        File apk = new File(dir, "ad.apk");
        assertTrue(apk.createNewFile());
        return apk;
    }

    private AdInfo adInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.trackId = "track-7";
        adInfo.spaceId = 42;
        adInfo.sampleRatioInstall = 50;
        return adInfo;
    }

    private Activity runStub() {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // taken only once.
        Intent stubIntent = shadowOf(application).getNextStartedActivity();
        assertEquals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName(), stubIntent.getComponent().getClassName());
        // The launch must add FLAG_ACTIVITY_NEW_TASK, which Android needs when a non-activity
        // context starts an activity; getNewIntent alone does not add it.
        assertTrue((stubIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity stub = Robolectric.buildActivity(Stub_Install_or_OpenApp_Translucent_Activity.class, stubIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        return stub;
    }

    private static Intent assertInstallerOpened(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The installer must be started for a result with request code 1, which receiveResult
        // later uses to route the answer back.
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // The authority is the package name plus .fileprovider, as ApkUriUtils builds it. The
        // files segment matches an APK placed in the app's files folder.
        assertEquals("content://com.tapsdk.tapad.fileprovider/files/ad.apk", started.intent.getData().toString());
        assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return started.intent;
    }

    @Test
    public void fragmentOpensInstallerAndReportsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstallHelper.create(activity, apkIn(application.getFilesDir()), null).launch(callback);
        shadowOf(getMainLooper()).idle();

        Intent installIntent = assertInstallerOpened(activity);
        // Even a RESULT_CANCELED answer is expected to yield true, once.
        shadowOf(activity).receiveResult(installIntent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void stubOpensInstallerRequestsMonitorUrlsAndPassesResultOn() throws Exception {
        AdInfo adInfo = adInfo();
        adInfo.installStartMonitorUrls = Collections.singletonList(server.url("/monitor/start").toString());
        adInfo.installStartMonitorHeaderListWrapper = new AdInfo.HeaderListWrapper();
        adInfo.installStartMonitorHeaderListWrapper.headers.add(new AdInfo.Header("X-Ad", "track-7"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        InstallHelper.create(activity, apkIn(application.getFilesDir()), adInfo).launch(callback);
        // With an ad, the install goes through the stub even though a live activity is given.
        Activity stub = runStub();

        Intent installIntent = assertInstallerOpened(stub);
        // The monitor GET goes out on OkHttp's own threads, so the test waits up to five seconds
        // for it.
        RecordedRequest monitor = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", monitor.getMethod());
        assertEquals("/monitor/start", monitor.getPath());
        assertEquals("track-7", monitor.getHeader("X-Ad"));

        shadowOf(stub).receiveResult(installIntent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(true), results);
        assertTrue(stub.isFinishing());
    }

    @Test
    public void apkOutsideProviderPathsReportsType1() throws Exception {
        EventReporter.reportUrl = server.url("/report").toString();
        // The external cache folder lies outside the provider's paths, so getUriForFile throws and
        // no installer can open.
        File outside = apkIn(application.getExternalCacheDir());

        InstallHelper.create(null, outside, adInfo()).launch(callback);
        runStub();

        // runStub already took the stub's own intent, so null means nothing else, the installer
        // included, was started.
        assertNull(shadowOf(application).getNextStartedActivity());
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", report.getMethod());
        JSONObject event = new JSONObject(report.getBody().readUtf8());
        // type, trackId, spaceId and sampleRatio come from the ad given to create, sampleRatio
        // from sampleRatioInstall. eventType is added by whichever EventReporter sent it, and the
        // test pins that value.
        assertEquals(1, event.getInt("type"));
        assertEquals("track-7", event.getString("trackId"));
        assertEquals(42, event.getLong("spaceId"));
        assertEquals(50, event.getInt("sampleRatio"));
        assertEquals(268435471, event.getInt("eventType"));
    }

    @Test
    public void launchWithin500msIsDropped() throws Exception {
        InstallController controller = InstallHelper.create(null, apkIn(application.getFilesDir()), adInfo());
        controller.launch(callback);
        assertNotNull(shadowOf(application).getNextStartedActivity());

        // idleFor moves the looper clock on. 500 ms after the first launch is still inside the
        // guard, so this launch is dropped and nothing starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.launch(callback);
        assertNull(shadowOf(application).getNextStartedActivity());

        // At 501 ms the guard has passed and the launch goes through.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        controller.launch(callback);
        assertNotNull(shadowOf(application).getNextStartedActivity());
    }
}
