/*
 * Builds one screenshot from all the app's window roots. getViewRoots lists the roots through
 * reflection on WindowManagerGlobal, or falls back to the activity's decor view. captureFrame
 * draws on the main thread, posting there and waiting up to one second when called from another
 * thread. Each root is drawn into its own bitmap and placed at its screen position. Per-root
 * drawings are cached in a weak map shared by drawRoot and reset under one lock.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Takes the screenshots: finds the roots of the app's windows and draws them, each at its place
// on the screen, into one frame. Views are drawn on the main thread.
public final class SsHandler {

    /**
     * Upper bound a background caller waits for the main thread to draw a frame.
     */
    private static final long drawTimeoutMillis = TimeUnit.SECONDS.toMillis(1L);

    /**
     * True only while captureFrame runs, including any wait for the main thread.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The last drawing of each root, used again while its window draws nothing new.
    private final WeakHashMap<View, Bitmap> rootDrawings = new WeakHashMap<View, Bitmap>();

    public final boolean isBusy() {
        return this.busy.get();
    }

    /**
     * Locks the same map as drawRoot, so a running draw never sees it half cleared.
     */
    public final void reset() {
        this.busy.set(false);
        synchronized (this.rootDrawings) {
            this.rootDrawings.clear();
        }
    }

    // The shown roots of all the windows of the app, bottom first; the activity's own root
    // when the window manager's list cannot be read.
    @NotNull
    public final List<ViewRoot> getViewRoots(@Nullable Activity activity) {
        final List<ViewRoot> viewRoots = new ArrayList<ViewRoot>();
        for (final View view : getWindowRootViews()) {
            // Hidden or zero-sized roots are left out, so the index of a root in the result can
            // differ from its window's index.
            if (view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                viewRoots.add(new ViewRoot(view));
            }
        }
        // Used only when no window root qualified, including when reflection failed and returned
        // an empty list.
        if (viewRoots.isEmpty() && activity != null) {
            viewRoots.add(new ViewRoot(activity.getWindow().getDecorView()));
        }
        return viewRoots;
    }

    // Draws the roots into one bitmap; a root that is not active keeps its last drawing.
    @NotNull
    public final Bitmap captureFrame(@NotNull final List<ViewRoot> viewRoots, @NotNull final boolean[] activeWindows) throws Exception {
        this.busy.set(true);
        try {
            // Already on the main thread: posting and then waiting here would block the very
            // thread that must run the task.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return drawFrame(viewRoots, activeWindows);
            }
            final FutureTask<Bitmap> drawTask = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return drawFrame(viewRoots, activeWindows);
                }
            });
            this.mainHandler.post(drawTask);
            try {
                return drawTask.get(drawTimeoutMillis, TimeUnit.MILLISECONDS);
            } catch (TimeoutException ex) {
                // cancel(false) does not interrupt: a task not yet started never runs, and one
                // already drawing finishes with its result discarded.
                drawTask.cancel(false);
                throw ex;
            }
        } finally {
            // Cleared on every exit, including the timeout and any drawing exception.
            this.busy.set(false);
        }
    }

    private Bitmap drawFrame(List<ViewRoot> viewRoots, boolean[] activeWindows) {
        final int[][] locations = new int[viewRoots.size()][];
        int width = 0;
        int height = 0;
        for (int i = 0; i < viewRoots.size(); i++) {
            final View view = viewRoots.get(i).view;
            locations[i] = new int[2];
            view.getLocationOnScreen(locations[i]);
            // The frame spans from the screen origin to the farthest root edge. Roots at (0,0)
            // 480x800 and (40,300) 400x200 give 480x800; space above or left of every root stays
            // transparent.
            width = Math.max(width, locations[i][0] + view.getWidth());
            height = Math.max(height, locations[i][1] + view.getHeight());
        }
        // Reached with an empty list or with only zero-sized roots; both give width or height 0.
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("No view root to draw");
        }
        final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(frame);
        for (int i = 0; i < viewRoots.size(); i++) {
            final View view = viewRoots.get(i).view;
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                continue;
            }
            // Roots beyond the end of activeWindows count as active and are redrawn; with one flag
            // and two roots, the second is always drawn fresh.
            final boolean active = i >= activeWindows.length || activeWindows[i];
            // Drawn in list order, so later roots land on top of earlier ones.
            canvas.drawBitmap(drawRoot(view, active), locations[i][0], locations[i][1], null);
        }
        return frame;
    }

    private Bitmap drawRoot(View view, boolean active) {
        synchronized (this.rootDrawings) {
            Bitmap drawing = this.rootDrawings.get(view);
            // A cached drawing is reused only for an inactive root whose size has not changed;
            // otherwise the root is drawn again.
            if (!active && drawing != null && drawing.getWidth() == view.getWidth() && drawing.getHeight() == view.getHeight()) {
                return drawing;
            }
            drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawing));
            // Weak keys let an entry go once its view is no longer referenced elsewhere.
            this.rootDrawings.put(view, drawing);
            return drawing;
        }
    }

    // WindowManagerGlobal holds the root view of every window the process added.
    @SuppressWarnings("unchecked")
    private List<View> getWindowRootViews() {
        try {
            final Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            final Object global = globalClass.getMethod("getInstance").invoke(null);
            final Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            final Field lockField = globalClass.getDeclaredField("mLock");
            lockField.setAccessible(true);
            // Copies under the same lock object the window manager keeps, so the list is not read
            // mid-change, and later changes do not reach the copy.
            synchronized (lockField.get(global)) {
                return new ArrayList<View>((List<View>) viewsField.get(global));
            }
        } catch (Exception ex) {
            // Any reflection failure yields an empty list rather than an exception.
            return new ArrayList<View>();
        }
    }

    /**
     * Wraps one window root view for getViewRoots and captureFrame.
     */
    public static final class ViewRoot {
        @NotNull
        public final View view;

        public ViewRoot(@NotNull View view) {
            this.view = view;
        }
    }
}
