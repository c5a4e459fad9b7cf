/*
 * Robolectric tests of VisibilityTracker with three 100 px views, each tracked with its own
 * threshold. Every listener call is flattened into a map from data to visible percent, or -1 when
 * hidden. The second test shows untrack and stop limiting later reports.
 */
package com.tapsdk.tapad.internal.tracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTrackerTest {
    /** Each report: the data of each tracked view, mapped to its percent, or to -1 when hidden. */
    private final List<Map<String, Integer>> reports = new ArrayList<>();
    private VisibilityTracker<String> tracker;
    private View halfShown;
    private View gone;
    private View halfHidden;
    /**
     * Kept from the last visible view in a report, so a test can check the on-screen position the
     * tracker recorded.
     */
    private VisibilityTracker.VisibilityInfo visibleInfo;

    private View addView(FrameLayout root, int left, int top) {
        View view = new View(root.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = left;
        params.topMargin = top;
        root.addView(view, params);
        return view;
    }

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Half of each of these lies past the right edge of the 320 px wide screen.
        halfShown = addView(root, 270, 20);
        halfHidden = addView(root, 270, 200);
        gone = addView(root, 0, 20);
        // A GONE view is expected to count as hidden even with a threshold as low as 10.
        gone.setVisibility(View.GONE);
        controller.setup().windowFocusChanged(true);

        tracker = new VisibilityTracker<>(activity);
        tracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(Set<VisibilityTracker.TrackedView<?>> visibleViews,
                                            Set<VisibilityTracker.TrackedView<?>> hiddenViews) {
                Map<String, Integer> report = new HashMap<>();
                for (VisibilityTracker.TrackedView<?> view : visibleViews) {
                    // Only the last visible view's info stays in visibleInfo; in the first report
                    // halfShown is the only visible view.
                    report.put((String) view.data, view.visibilityInfo.visibilityPercent);
                    visibleInfo = view.visibilityInfo;
                }
                for (VisibilityTracker.TrackedView<?> view : hiddenViews) {
                    report.put((String) view.data, -1);
                }
                reports.add(report);
            }
        });
        // 50 of the view's 100 px show, so 50 percent meets this threshold of 40 but not the 60
        // that halfHidden is tracked with.
        tracker.track(halfShown, "half at 40", 40);
        tracker.track(halfHidden, "half at 60", 60);
        tracker.track(gone, "gone", 10);
    }

    private void dispatch() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void reportsViewsThatMeetTheirThreshold() {
        dispatch();

        assertEquals(List.of(Map.of("half at 40", 50, "half at 60", -1, "gone", -1)), reports);
        int[] location = new int[2];
        halfShown.getLocationOnScreen(location);
        // left is the view's 270 px margin seen on screen; top is checked against the location the
        // view itself reports.
        assertEquals(270, visibleInfo.left);
        assertEquals(location[1], visibleInfo.top);
    }

    @Test
    public void preDrawsReportUntilUntrackOrStop() throws Exception {
        dispatch();
        assertEquals(1, reports.size());

        // The guard counts 300 ms of the real clock since the last dispatch.
        Thread.sleep(310);
        // After untrack, halfShown is left out of later reports entirely, neither visible nor
        // hidden.
        tracker.untrack(halfShown);
        // Once VISIBLE at margin 0,20, all 100 px lie on screen, so gone now reports 100.
        gone.setVisibility(View.VISIBLE);
        dispatch();
        assertEquals(Map.of("half at 60", -1, "gone", 100), reports.get(1));

        // Waiting past the 300 ms again means the guard cannot explain a missing report; only stop
        // can.
        Thread.sleep(310);
        // After stop, the visibility change below must bring no third report.
        tracker.stop();
        gone.setVisibility(View.GONE);
        dispatch();
        assertEquals(2, reports.size());
    }
}
