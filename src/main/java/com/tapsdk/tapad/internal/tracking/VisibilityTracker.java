/*
 * Checks whether tracked views show at least a given percentage of their area on screen and hands
 * the results to a listener. A pre-draw listener on the activity's decor view and each track call
 * request a dispatch; scheduleDispatch keeps at most one run pending and posts a new one only when
 * over 300 ms passed since the last was scheduled, the run firing 300 ms later on the main looper.
 * Each run sorts every tracked view into a visible or hidden set with ViewVisibilityChecker and
 * passes both sets to the listener. Views are weak keys, so collected views drop out without
 * untrack.
 */
package com.tapsdk.tapad.internal.tracking;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.tracker.experiment.entities.ExperimentResult;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public class VisibilityTracker<T> {
    private final ViewTreeObserver treeObserver;
    private final Handler handler;

    /**
     * Weak keys let views be collected without untrack; each value holds the view in a strong
     * field, so an entry stays until untrack replaces or removes it.
     */
    private final Map<View, TrackedView<T>> trackedViews = new WeakHashMap<View, TrackedView<T>>();
    private final ViewVisibilityChecker visibilityChecker;
    private final DispatchRunnable dispatchRunnable;

    @Nullable
    private final ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Nullable
    private Listener listener;

    // Time of the last scheduled dispatch, -1 if none yet
    private long lastDispatchTime = -1;

    // True while a dispatch is pending
    private volatile boolean dispatchScheduled;

    public VisibilityTracker(Activity activity) {
        treeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
        handler = new Handler(Looper.getMainLooper());
        visibilityChecker = new ViewVisibilityChecker();
        dispatchRunnable = new DispatchRunnable();

        // Ensure root view is alive
        if (treeObserver.isAlive()) {
            // Fires before every frame drawn in the window, which is why scheduleDispatch
            // throttles; returning true lets the draw go ahead.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    scheduleDispatch();
                    return true;
                }
            };
            treeObserver.addOnPreDrawListener(preDrawListener);
        } else {
            preDrawListener = null;
            Log.d(VisibilityTracker.class.getSimpleName(), "Visibility tracker root view is not alive");
        }
    }

    public void stop() {
        // Removing from an observer that is no longer alive throws, hence the isAlive check;
        // pending dispatches are dropped either way so the listener is not called after stop.
        if (preDrawListener != null && treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(preDrawListener);
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void untrack(View view) {
        trackedViews.remove(view);
    }

    // Replaces any existing entry for the view
    public void track(View view, T data, int visiblePercentThreshold) {
        TrackedView<T> newTrackedView = new TrackedView<T>(data);

        untrack(view);

        newTrackedView.view = view;
        newTrackedView.threshold = visiblePercentThreshold;
        trackedViews.put(view, newTrackedView);
        // Requests a dispatch so the new view is evaluated without waiting for the next draw.
        scheduleDispatch();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void scheduleDispatch() {
        // Example: a request at t=1000 posts a run for about 1300; requests before the run clears
        // the flag are dropped, and one at 1301 passes since 301 > 300. Dropped requests are not
        // queued, so a change after the last run waits for the next draw or track.
        if (dispatchScheduled) {
            return;
        }

        // With nothing tracked no run is posted and lastDispatchTime is left unchanged.
        if (trackedViews.size() == 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        if (lastDispatchTime == -1 ||
                (currentTime - lastDispatchTime) > 300L) {
            dispatchScheduled = true;

            handler.postDelayed(dispatchRunnable, 300L);

            lastDispatchTime = currentTime;
        }
    }

    class DispatchRunnable implements Runnable {
        /**
         * Reused on every run and cleared once the listener returns, so a listener that keeps
         * these sets must copy them.
         */
        private final Set<TrackedView<?>> visibleViews = new HashSet<>();
        private final Set<TrackedView<?>> hiddenViews = new HashSet<>();

        @Override
        public void run() {
            for (Map.Entry<View, TrackedView<T>> entry : trackedViews.entrySet()) {
                View view = entry.getKey();
                TrackedView<T> trackedView = entry.getValue();
                int threshold = trackedView.threshold;
                ExperimentResult<Boolean, VisibilityInfo> experimentResult = visibilityChecker.check(view, threshold);
                boolean visible = experimentResult.first;
                Set<TrackedView<?>> viewsSet = visible ? visibleViews : hiddenViews;
                if (visible) {
                    // Hidden views keep whatever visibilityInfo they had from an earlier visible
                    // run.
                    trackedView.visibilityInfo = experimentResult.second;
                }
                viewsSet.add(trackedView);
            }

            if (listener != null) {
                listener.onVisibilityChanged(visibleViews, hiddenViews);
            }

            visibleViews.clear();
            hiddenViews.clear();

            // Cleared last, so no new run is posted while this one is still iterating.
            dispatchScheduled = false;
        }
    }

    // Data class to report visibility events
    public static class TrackedView<T> {
        public final T data;
        public VisibilityInfo visibilityInfo;
        public View view;
        /**
         * Required visible area in percent, compared in ViewVisibilityChecker.check.
         */
        int threshold;

        public TrackedView(T data) {
            this.data = data;
        }

        @Override
        public boolean equals(@Nullable Object otherObj) {
            // Equal when both wrap the same View instance and equal data, matching hashCode, which
            // is built from the same two fields.
            if (otherObj == this) {
                return true;
            }

            if (!(otherObj instanceof TrackedView)) {
                return false;
            }

            TrackedView<T> other = (TrackedView<T>) otherObj;

            return (other.view == this.view
                    && other.data.equals(this.data));
        }

        @Override
        public int hashCode() {
            return Objects.hash(view, data);
        }
    }

    public static class VisibilityInfo {
        public final int visibilityPercent;
        public final int left;
        public final int top;

        public VisibilityInfo(int visibilityPercent, int left, int top) {
            this.visibilityPercent = visibilityPercent;
            this.left = left;
            this.top = top;
        }
    }

    public interface Listener {
        /**
         * @param visibleViews views that reached their visibility threshold
         * @param hiddenViews  views that did not reach their visibility threshold
         */
        void onVisibilityChanged(Set<TrackedView<?>> visibleViews,
                                 Set<TrackedView<?>> hiddenViews);
    }

    static class ViewVisibilityChecker {
        // Kind of zero allocation
        private final Rect visibleRect = new Rect();
        /**
         * One shared all-zero info object is returned for every not-visible result instead of
         * allocating a new one.
         */
        private final VisibilityInfo emptyInfo = new VisibilityInfo(0, 0, 0);

        ExperimentResult<Boolean, VisibilityInfo> check(View view,
                                                        int threshold) {
            // Not visible if null, not VISIBLE, detached from a parent, or its window lacks focus,
            // such as when a dialog is on top.
            if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null || !view.hasWindowFocus()) {
                return new ExperimentResult<>(false, this.emptyInfo);
            }

            // Returns false when the view is fully clipped off screen; otherwise fills visibleRect
            // with its visible part in screen coordinates.
            boolean visibleRectResult = view.getGlobalVisibleRect(visibleRect);
            if (!visibleRectResult) {
                return new ExperimentResult<>(false, this.emptyInfo);
            }

            // Widened to long so large views cannot overflow int when multiplied, here or by 100
            // below.
            long visibleArea = (long) visibleRect.height() * visibleRect.width();
            long viewArea = (long) view.getHeight() * view.getWidth();

            // Cross-multiplies instead of dividing, and a zero view area is rejected first.
            // Example: a 100x200 view (20000) with 100x120 visible (12000) at threshold 50 gives
            // 1200000 >= 1000000, so it is visible.
            boolean checkResult = (viewArea > 0) && (visibleArea * 100) >= (threshold * viewArea);
            if (checkResult) {
                // Truncated, not rounded: 12000 of 20000 gives 60, and two thirds visible gives
                // 66.
                int visibilityPercent = (int) (visibleArea * 100.0f / viewArea);
                VisibilityInfo visibilityInfo = new VisibilityInfo(
                        visibilityPercent,
                        visibleRect.left,
                        visibleRect.top
                );
                return new ExperimentResult<>(true, visibilityInfo);
            } else {
                return new ExperimentResult<>(false, this.emptyInfo);
            }
        }
    }
}
