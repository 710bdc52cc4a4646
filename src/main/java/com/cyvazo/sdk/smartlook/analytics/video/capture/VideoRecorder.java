/*
 * Records the app screen as a series of still frames grouped into batches, writes a timing file
 * for each batch, and passes each finished batch to a render queue whose result decides whether it
 * is uploaded or deleted. startNewRecording, often reached through startRecordingAsync on the
 * callback executor, either keeps the current batch or closes it and schedules a fixed-rate
 * capture task on captureExecutor. Each tick of that task checks window activity, captures and
 * masks a frame, saves it under the current frame index and appends a VideoChunk with its timing.
 * A tick can also force a new batch once the maximum duration has passed. The chunk list, frame
 * counter and record start time are shared between the capture thread and batch control; batch
 * changes are serialized on lock, and chunk list updates on the instance monitor.
 */
package com.cyvazo.sdk.smartlook.analytics.video.capture;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.framerate.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.render.RenderTaskQueue;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.SsHandler;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.SensitiveViewMasker;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.VideoSize;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.sync.rest.DataUploader;
import com.cyvazo.sdk.smartlook.util.BitmapCreator;
import com.cyvazo.sdk.smartlook.util.DebugLog;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.FeatureChecker;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.WindowUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"DefaultLocale"})
public final class VideoRecorder
{
    // Holds no state; its constructor taking a DefaultConstructorMarker only delegates to the
    // private one.
    public static final Companion Companion;
    // Simple class name, used as the log tag in every debug and exception log of this class.
    private static final String tag;
    // Three seconds: a window whose last frame timing is older than this counts as inactive in
    // getWindowActivityFlags.
    private static final long recentFrameWindowMillis;
    // Two minutes: when all windows are idle and no frame has been captured for longer than this,
    // the capture task arms one extra capture.
    private static final long idleTimeoutMillis;
    // Each of these Lazy delegates resolves its collaborator on the first getter call, so nothing
    // is looked up in the constructor.
    private final Lazy tracker$delegate;
    private final Lazy uploadApiHandler$delegate;
    private final Lazy ssHandler$delegate;
    private final Lazy sessionHandler$delegate;
    private final Lazy screenLifecycleHandler$delegate;
    private final Lazy maxVideoSize$delegate;
    private final Lazy taskQueueHandler$delegate;
    // Runs the periodic capture task; cancelVideoCapture shuts it down, so startCaptureTask
    // replaces it with a fresh two-thread pool before scheduling again.
    private ScheduledThreadPoolExecutor captureExecutor;
    // Runs startNewRecording off the caller's thread, so a capture tick can request a new batch
    // without blocking on lock from inside the capture pool.
    private ScheduledThreadPoolExecutor callbackExecutor;
    // Screen of the batch being recorded; it starts empty, and setupNewBatch only closes an
    // existing batch when this is non-empty.
    private AtomicReference<String> currentScreenName;
    // Gate for capture ticks: set by startCaptureTask, cleared by cancelVideoCapture, and checked
    // at the top of every run so a tick still in flight after cancellation does nothing.
    private final AtomicBoolean capturing;
    // Index of the next frame; it names both the saved image file and the matching VideoChunk, and
    // it is reset to 0 for every batch.
    private AtomicInteger frameCounter;
    @NotNull
    private AtomicLong recordStartTime;
    // Frame reused for blank-screen frames; it is created lazily by createFrameBitmap.
    private Bitmap cachedBitmap;
    // Timing entries of the current batch, one per saved frame, in capture order;
    // writeBatchConfiguration swaps this list out and writes its contents.
    private ArrayList<VideoChunk> chunks;
    // Output size fixed by the first masked frame; while either dimension is 0, the next captured
    // frame sets both.
    private int videoWidth;
    private int videoHeight;
    // Futures of scheduled capture tasks, kept so cancelVideoCapture can cancel them with
    // interruption.
    private ArrayList<Future<?>> pendingFutures;
    // Incremented per scheduled capture task and zeroed on cancellation; isCaptureRunning reports
    // whether it is non-zero.
    private AtomicInteger activeCaptureCount;
    // Wall-clock time of the last stored frame; its initial 0 makes the first all-idle tick look
    // long idle.
    private AtomicLong lastCaptureTime;
    // Frames still allowed while every window is idle; the idle timeout sets it to 1 and each
    // stored frame decrements it.
    private final AtomicInteger idleSkipCounter;
    // Screen name that the next startNewRecording applies, set independently of the recording
    // thread through setNextScreenName.
    private AtomicReference<String> nextScreenName;
    // Monitor for startNewRecording, so a batch check, close and restart never interleave between
    // callers.
    private final Object lock;
    private String initialScreenName;
    // Property references for the Lazy-backed getters, in the same order as the delegate fields.
    static final KProperty[] delegates;

    @NotNull
    public final AtomicLong getRecordStartTime() {
        return this.recordStartTime;
    }

    // Replaces the counter object itself; every method reads the field again on each use, so later
    // calls see the new instance.
    public final void setRecordStartTime(@NotNull final AtomicLong recordStartTime) {
        Intrinsics.checkParameterIsNotNull(recordStartTime, "<set-?>");
        this.recordStartTime = recordStartTime;
    }

    private final EventTracker getTracker() {
        return (EventTracker)this.tracker$delegate.getValue();
    }

    private final DataUploader getUploadApiHandler() {
        return (DataUploader)this.uploadApiHandler$delegate.getValue();
    }

    private final SsHandler getSsHandler() {
        return (SsHandler)this.ssHandler$delegate.getValue();
    }

    private final SessionTracker getSessionHandler() {
        return (SessionTracker)this.sessionHandler$delegate.getValue();
    }

    private final DisplaySize getScreenLifecycleHandler() {
        return (DisplaySize)this.screenLifecycleHandler$delegate.getValue();
    }

    private final VideoSize getMaxVideoSize() {
        return (VideoSize)this.maxVideoSize$delegate.getValue();
    }

    private final RenderTaskQueue getTaskQueueHandler() {
        return (RenderTaskQueue)this.taskQueueHandler$delegate.getValue();
    }

    // Only records the name; it takes effect at the next startNewRecording, either in
    // keepSameBatch or in setupNewBatch.
    public final void setNextScreenName(@NotNull final String screenName) {
        Intrinsics.checkParameterIsNotNull(screenName, "screenName");
        this.nextScreenName.set(screenName);
    }

    // Three cases are possible. On the first call the start time is still 0, so it is set and a
    // batch opens. A call made within the minimum batch duration of recordStartTime only renames
    // the current screen and leaves capture alone. Any later call closes or replaces the batch and
    // starts capturing. For example, with a minimum of 5000 and a start at 10,000, a call at
    // 12,000 keeps the batch, while a call at 16,000 opens a new one.
    public final void startNewRecording(final boolean forceNewBatch) {
        synchronized (this.lock) {
            final String logTag = VideoRecorder.tag;
            Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
            Logger.debug(logTag, "startNewRecording(): currentRecordedScreen=[" + this.currentScreenName.get() + "] screenName=[" + this.nextScreenName.get() + "]", new Object[0]);
            if (this.recordStartTime.get() == 0L) {
                this.recordStartTime.set(System.currentTimeMillis());
            }
            else if (System.currentTimeMillis() - this.recordStartTime.get() < SdkSettings.INSTANCE.getMinBatchDuration()) {
                this.keepSameBatch(this.nextScreenName.get());
                return;
            }
            // Runs setupNewBatch before startCaptureTask because setupNewBatch cancels capture,
            // and capturing has to be false for startCaptureTask to schedule a task.
            this.setupNewBatch(this.nextScreenName.get(), forceNewBatch);
            this.startCaptureTask();
        }
    }

    // Cancels capture and resets the counter and start time before checking the screen, so a batch
    // is closed with no tick still adding frames. An existing batch is written out when the screen
    // changes, or when forceNewBatch is set, but only if a screen was recorded at all. The session
    // start and the new chunk list come after that close, because closing consumes the chunk list
    // of the old batch.
    private final void setupNewBatch(final String screenName, final boolean forceNewBatch) {
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "setupNewBatch(): screenName=[" + screenName + "] forceNewBatch=[" + forceNewBatch + "]", new Object[0]);
        this.cancelVideoCapture();
        final long currentTimeMillis = System.currentTimeMillis();
        this.frameCounter.set(0);
        this.recordStartTime.set(currentTimeMillis);
        // The first batch has an empty current screen, so nothing is closed; a move from screen
        // "A" to screen "B", or a forced restart on "A", closes the batch for "A".
        if ((!Intrinsics.areEqual(this.currentScreenName.get(), "") && !this.currentScreenName.get().equals(screenName)) || (forceNewBatch && !Intrinsics.areEqual(this.currentScreenName.get(), ""))) {
            final String stopLogTag = VideoRecorder.tag;
            Intrinsics.checkExpressionValueIsNotNull(stopLogTag, "TAG");
            Logger.debug(stopLogTag, "setupNewBatch(): stop video capture and create video", new Object[0]);
            final String sessionName = this.getSessionHandler().getSessionId();
            Intrinsics.checkExpressionValueIsNotNull(sessionName, "sessionHandler.getSessionId()");
            this.stopVideoCaptureAndCreateVideo(false, sessionName, false);
        }
        this.getSessionHandler().setSessionStart(currentTimeMillis);
        this.chunks = new ArrayList<VideoChunk>();
        this.currentScreenName.set(screenName);
    }

    // Schedules a task only when none is flagged as capturing and the session allows recording,
    // which avoids a second fixed-rate task for the same batch.
    private final void startCaptureTask() {
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "captureVideoSequenceIfPossible()", new Object[0]);
        if (!this.capturing.get() && this.getSessionHandler().isRecordingEnabled()) {
            this.capturing.set(true);
            if (this.captureExecutor.isShutdown()) {
                this.captureExecutor = new ScheduledThreadPoolExecutor(2);
            }
            this.activeCaptureCount.incrementAndGet();
            // Uses an initial delay of 0, so the first frame is taken at once, followed by one
            // every frame interval.
            this.pendingFutures.add(this.captureExecutor.scheduleAtFixedRate(this.createCaptureRunnable(), 0L, this.getFrameIntervalMillis(), TimeUnit.MILLISECONDS));
        }
    }

    // Integer division of one second by the configured frames per second; for example, 2 fps gives
    // 500 ms and 3 fps gives 333 ms.
    private final long getFrameIntervalMillis() {
        return 1000L / InitResponseStore.getOptionFps();
    }

    // Each tick gathers the current view roots and builds one activity flag per root. With every
    // root idle it returns early, unless a frame is still owed after a long idle period. A tick is
    // also skipped while the screenshot handler is busy. Otherwise the frame is saved, its chunk
    // recorded, the duration limit checked and the idle bookkeeping updated.
    private final Runnable createCaptureRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                if (capturing.get()) {
                    try {
                        final List<SsHandler.ViewRoot> viewRoots = getSsHandler().getViewRoots(getSessionHandler().getCurrentActivity());
                        boolean[] activeWindows;
                        // Per-window frame timing is used only when the feature check passes and
                        // the platform is API 24 or newer.
                        if (FeatureChecker.INSTANCE.isEnabled(SdkSettings.INSTANCE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intrinsics.checkExpressionValueIsNotNull(viewRoots, "viewRoots");
                            activeWindows = getWindowActivityFlags(collectWindows(viewRoots));
                        }
                        else {
                            // Without frame timing every root counts as active.
                            Intrinsics.checkExpressionValueIsNotNull(viewRoots, "viewRoots");
                            // Builds one true per root, keeping the flag array the same length as
                            // viewRoots.
                            final Collection<Boolean> activeFlags = new ArrayList<Boolean>(CollectionsKt.collectionSizeOrDefault(viewRoots, 10));
                            for (final SsHandler.ViewRoot viewRoot : viewRoots) {
                                activeFlags.add(Boolean.TRUE);
                            }
                            activeWindows = CollectionsKt.toBooleanArray(activeFlags);
                        }
                        boolean anyActive = false;
                        for (final boolean active : activeWindows) {
                            if (active) {
                                anyActive = true;
                                break;
                            }
                        }
                        // Taking the idle timeout branch returns without capturing but sets the
                        // counter to 1, so the next tick passes this check, stores a frame and
                        // brings the counter back to 0. Within the timeout, an idle tick stores
                        // nothing.
                        if (!anyActive && idleSkipCounter.get() <= 0) {
                            // After a long idle period one frame is still captured.
                            if (System.currentTimeMillis() - lastCaptureTime.get() > idleTimeoutMillis) {
                                idleSkipCounter.set(1);
                                return;
                            }
                            Logger.debug("VIDEO_FRAME", "App is idle -> do not catch new frame.", new Object[0]);
                            return;
                        }
                        Logger.debug("VIDEO_FRAME", "Should capture new frame.", new Object[0]);
                        // saveBitmap runs before recordChunk because recordChunk increments
                        // frameCounter; the image file and its chunk therefore share one index.
                        if (!getSsHandler().isBusy()) {
                            captureFrameAndStore(viewRoots, activeWindows);
                            recordChunk();
                            checkMaxDuration();
                            reportSessionUrlToCrashlytics();
                            lastCaptureTime.set(System.currentTimeMillis());
                            // Can go below 0 while windows are active; only values above 0 matter
                            // in the idle check, so negatives act like 0.
                            idleSkipCounter.set(idleSkipCounter.get() - 1);
                        }
                    }
                    catch (Exception ex) {
                        // Catching here keeps the fixed-rate task alive: a
                        // ScheduledThreadPoolExecutor stops repeating a task whose run throws. The
                        // screenshot handler is reset so the next tick starts from a fresh state.
                        getSsHandler().reset();
                        final String logTag = VideoRecorder.tag;
                        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
                        DebugLog.logException(logTag, ex);
                    }
                }
            }
        };
    }

    // Builds a bitmap at the maximum video size filled with the given color and caches it, so
    // getFrameBitmap reuses it for every later blank frame whatever color was asked for.
    @NotNull
    public final Bitmap createFrameBitmap(@ColorInt final int color) {
        this.cachedBitmap = BitmapCreator.INSTANCE.createBitmap(this.getMaxVideoSize().getX(), this.getMaxVideoSize().getY(), color);
        final Bitmap cachedBitmap = this.cachedBitmap;
        if (cachedBitmap == null) {
            Intrinsics.throwNpe();
        }
        return cachedBitmap;
    }

    // The image path is derived from the session id, the session's record counter and the current
    // frame index, so each batch's frames land in a separate folder in index order.
    private final void captureFrameAndStore(final List<SsHandler.ViewRoot> viewRoots, final boolean[] activeWindows) throws Exception {
        final String sessionName = this.getSessionHandler().getSessionId();
        Intrinsics.checkExpressionValueIsNotNull(sessionName, "sessionHandler.getSessionId()");
        final File file = FileCache.getImageFile(true, sessionName, this.getSessionHandler().getRecordCounter(), this.frameCounter.get());
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        final String format = String.format("captureFrameAndStoreIt(): path=[%s]", Arrays.copyOf(new Object[] { file.getPath() }, 1));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        Logger.debug(logTag, format, new Object[0]);
        FileCache.INSTANCE.saveBitmap(this.getFrameBitmap(viewRoots, activeWindows), 30, file);
    }

    private final Bitmap getFrameBitmap(final List<SsHandler.ViewRoot> viewRoots, final boolean[] activeWindows) throws Exception {
        // While the blank-screen flag is set, no view is drawn and the cached frame is stored
        // instead.
        if (!this.getScreenLifecycleHandler().getBlankScreenFlag().get()) {
            final View view = this.getSessionHandler().getCurrentView();
            Intrinsics.checkExpressionValueIsNotNull(view, "sessionHandler.getCurrentView()");
            final int orientationDegrees = this.getSessionHandler().getOrientationDegrees();
            final List<WeakReference<View>> blacklistedViews = this.getSessionHandler().getViewRefs();
            Intrinsics.checkExpressionValueIsNotNull(blacklistedViews, "sessionHandler.getViewRefs()");
            final List<WeakReference<View>> whitelistedViews = this.getSessionHandler().getFragmentViewRefs();
            Intrinsics.checkExpressionValueIsNotNull(whitelistedViews, "sessionHandler.getFragmentViewRefs()");
            final List<Class> blacklistedClasses = this.getSessionHandler().getExcludedClasses();
            Intrinsics.checkExpressionValueIsNotNull(blacklistedClasses, "sessionHandler.getExcludedClasses()");
            return this.captureMaskedFrame(viewRoots, activeWindows, view, orientationDegrees, blacklistedViews, whitelistedViews, blacklistedClasses);
        }
        // Reuses the cached bitmap if one exists, whatever color it was made with.
        final Bitmap cachedBitmap = this.cachedBitmap;
        // Falls back to an opaque black frame.
        return cachedBitmap == null ? this.createFrameBitmap(Color.BLACK) : cachedBitmap;
    }

    // Stops capture first, so no tick adds frames during the close. When the session may record, a
    // non-final close flushes tracked events; in both cases the session is closed, and the batch
    // timing is written under index recordCounter - 1. Unless a crash is being handled, a render
    // task is queued for that same index. A session that may not record has its captured images
    // deleted instead.
    public final void stopVideoCaptureAndCreateVideo(final boolean handleCrash, @NotNull final String sessionKey, final boolean isFinal) {
        Intrinsics.checkParameterIsNotNull(sessionKey, "sessionKey");
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        final String format = String.format("stopVideoCaptureAndCreateVideo(): handleCrash=[%b] sessionKey=[%s] isFinal=[%b]", Arrays.copyOf(new Object[] { handleCrash, sessionKey, isFinal }, 3));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        Logger.debug(logTag, format, new Object[0]);
        this.cancelVideoCapture();
        if (this.getSessionHandler().getSession(sessionKey).canRecord()) {
            if (!isFinal) {
                this.getTracker().flush(isFinal, handleCrash, sessionKey);
            }
            final String saveLogTag = VideoRecorder.tag;
            Intrinsics.checkExpressionValueIsNotNull(saveLogTag, "TAG");
            Logger.debug(saveLogTag, "stopVideoCaptureAndCreateVideo(): going to save record", new Object[0]);
            this.getSessionHandler().getSession(sessionKey).closeSession(isFinal);
            final String configLogTag = VideoRecorder.tag;
            Intrinsics.checkExpressionValueIsNotNull(configLogTag, "TAG");
            Logger.debug(configLogTag, "stopVideoCaptureAndCreateVideo(): going to write configuration", new Object[0]);
            this.writeBatchConfiguration(sessionKey);
            if (!handleCrash) {
                final RenderTaskQueue taskQueueHandler = this.getTaskQueueHandler();
                final SessionInstance session = this.getSessionHandler().getSession(sessionKey);
                Intrinsics.checkExpressionValueIsNotNull(session, "sessionHandler.getSession(sessionKey)");
                taskQueueHandler.enqueue(sessionKey, false, session.getRecordCounter() - 1);
            }
        }
        else {
            this.deleteSessionImages(sessionKey);
        }
    }

    // Shares the instance monitor with recordChunk, so a tick cannot append while the list is
    // swapped out; frames after the swap go into the new list. Each chunk gives a text entry of
    // its file name and its elapsed time in seconds, and the whole list is also written as JSON.
    // An empty batch gives an empty text file and "[]".
    private synchronized void writeBatchConfiguration(final String sessionKey) {
        final List<VideoChunk> list = new ArrayList<VideoChunk>(this.chunks);
        this.chunks = new ArrayList<VideoChunk>();
        String configuration = "";
        for (final VideoChunk videoChunk : list) {
            // Converts the chunk's elapsed milliseconds to seconds; for example, 333 becomes
            // "0.333" and 500 becomes "0.5".
            final String duration = String.valueOf(videoChunk.getStartTimeMillis() / 1000.0f);
            configuration = configuration + "\nfileName '" + videoChunk.getFileName() + "'\nduration " + duration + " \n";
        }
        final SessionInstance session = this.getSessionHandler().getSession(sessionKey);
        Intrinsics.checkExpressionValueIsNotNull(session, "sessionHandler.getSession(sessionKey)");
        // Uses the record index just below the session's current counter, the same one
        // stopVideoCaptureAndCreateVideo passes to the render queue.
        final int recordIndex = session.getRecordCounter() - 1;
        FileCache.writeFile(configuration, FileCache.getConfigFile(true, sessionKey, recordIndex));
        final String json = new Gson().toJson(list);
        Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(tempSetup)");
        FileCache.writeFile(json, FileCache.getRawConfigFile(true, sessionKey, recordIndex));
    }

    // Returns at once; startNewRecording runs later on the callback executor, so a capture tick
    // can call this without taking lock itself.
    public final void startRecordingAsync(final boolean shouldForceStart) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                startNewRecording(shouldForceStart);
            }
        });
    }

    // shutdownNow interrupts running ticks and also stops further runs of the scheduled tasks, and
    // each future is cancelled as well. An executor that is already shut down leaves the futures
    // and the active count untouched. The capture flag, frame counter and start time are reset in
    // either case, so the minimum batch duration counts from this call.
    public final void cancelVideoCapture() {
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "cancelVideoCapture()", new Object[0]);
        if (!this.captureExecutor.isShutdown()) {
            this.captureExecutor.shutdownNow();
            final Iterator<Future<?>> iterator = this.pendingFutures.iterator();
            while (iterator.hasNext()) {
                iterator.next().cancel(true);
            }
            this.activeCaptureCount.set(0);
            this.pendingFutures = new ArrayList<Future<?>>();
        }
        this.capturing.set(false);
        this.frameCounter.set(0);
        this.recordStartTime.set(System.currentTimeMillis());
    }

    private final Bitmap captureMaskedFrame(final List<SsHandler.ViewRoot> viewRoots, final boolean[] activeWindows, final View view, final int orientationDegrees, final List<? extends WeakReference<View>> blacklistedViews, final List<? extends WeakReference<View>> whitelistedViews, final List<Class> blacklistedClasses) throws Exception {
        // Sensitive views are located before and after drawing so that moving views stay masked.
        final Map<SensitiveViewMasker.ViewMapKey, Rect> rectsBefore = SensitiveViewMasker.INSTANCE.findSensitiveRects(view, blacklistedViews, whitelistedViews, (List)blacklistedClasses);
        // Draws the frame only after the first scan of sensitive views, so the masking gets
        // regions from both before and after drawing.
        final Bitmap bitmap = this.getSsHandler().captureFrame(viewRoots, activeWindows);
        final Map<SensitiveViewMasker.ViewMapKey, Rect> rectsAfter = SensitiveViewMasker.INSTANCE.findSensitiveRects(view, blacklistedViews, whitelistedViews, (List)blacklistedClasses);
        Intrinsics.checkExpressionValueIsNotNull(bitmap, "sensitiveVideoFrame");
        final Bitmap maskedFrame = SensitiveViewMasker.INSTANCE.drawSensitiveAreas(bitmap, rectsBefore, rectsAfter);
        final Bitmap processedFrame = SensitiveViewMasker.INSTANCE.rotateFrame(maskedFrame, orientationDegrees);
        final VideoSize optimalVideoSize = SensitiveViewMasker.INSTANCE.fitVideoSize(this.getMaxVideoSize(), processedFrame);
        // Only the first frame with a 0 dimension fixes the video size and publishes it; later
        // frames are still scaled to their own fitted size, but the stored size stays as it is.
        if (this.videoHeight == 0 || this.videoWidth == 0) {
            this.videoWidth = optimalVideoSize.getX();
            this.videoHeight = optimalVideoSize.getY();
            InitResponseStore.setVideoSize(optimalVideoSize);
        }
        final Bitmap scaledFrame = SensitiveViewMasker.INSTANCE.scaleFrame(processedFrame, optimalVideoSize);
        Intrinsics.checkExpressionValueIsNotNull(scaledFrame, "SensitiveViewMasker.scaleFrame(processedFrame, optimalVideoSize)");
        return scaledFrame;
    }

    // Adds an entry for every root, null where a root has no window, so index i of the result and
    // of the flags still matches viewRoots.get(i).
    private final List<Window> collectWindows(final List<? extends SsHandler.ViewRoot> viewRoots) {
        final List<Window> windows = new ArrayList<Window>();
        for (final SsHandler.ViewRoot viewRoot : viewRoots) {
            final View rootView = viewRoot.view;
            Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView.view");
            final Window window = WindowUtils.getWindow(rootView);
            if (window != null) {
                windows.add(window);
            }
            else {
                windows.add(null);
            }
        }
        return windows;
    }

    // A window counts as active when it has no frame timing yet or drew recently.
    @TargetApi(Build.VERSION_CODES.N)
    private final boolean[] getWindowActivityFlags(final List<? extends Window> windows) {
        // One clock reading serves all windows, so every window is judged against the same
        // instant.
        final long currentTimeMillis = System.currentTimeMillis();
        final Collection<Boolean> activeFlags = new ArrayList<Boolean>(CollectionsKt.collectionSizeOrDefault(windows, 10));
        for (final Window window : windows) {
            final Long lastFrameTime = FrameMetricsCollector.INSTANCE.getWindowStart(window);
            // For example, at now 10,000 a last frame at 8,500 is 1,500 old and active, while one
            // at 6,000 is 4,000 old and idle.
            activeFlags.add(lastFrameTime == null || currentTimeMillis - lastFrameTime < recentFrameWindowMillis);
        }
        return CollectionsKt.toBooleanArray(activeFlags);
    }

    public final int getVideoHeight() {
        return this.videoHeight;
    }

    public final void setVideoHeight(final int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public final int getVideoWidth() {
        return this.videoWidth;
    }

    public final void setVideoWidth(final int videoWidth) {
        this.videoWidth = videoWidth;
    }

    // Deletes only the image folder of one record, named by its index as a string.
    public final void deleteRecordImages(@NotNull final String sessionKey, final int recordIndex) {
        Intrinsics.checkParameterIsNotNull(sessionKey, "sessionKey");
        FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionKey, String.valueOf(recordIndex)));
    }

    // With no record index given, the folder covers the whole session.
    public final void deleteSessionImages(@NotNull final String sessionKey) {
        Intrinsics.checkParameterIsNotNull(sessionKey, "sessionKey");
        FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionKey, new String[0]));
    }

    // Non-zero after startCaptureTask schedules a task and zero after cancelVideoCapture shuts
    // down a running executor.
    public final boolean isCaptureRunning() {
        return this.activeCaptureCount.get() != 0;
    }

    private final void uploadRecording(final String sessionKey, final int recordIndex) {
        this.getUploadApiHandler().uploadRecording(sessionKey, false, String.valueOf(recordIndex));
    }

    // A failed render removes that record's images and the session's upload files. On success the
    // record is uploaded if the session allows video for that index. Otherwise, if images are
    // allowed for it, the session's images and files are deleted. When neither is allowed, all
    // files are kept.
    public final void handleRenderResult(@NotNull final String sessionKey, final boolean success, final int recordIndex) {
        Intrinsics.checkParameterIsNotNull(sessionKey, "sessionKey");
        if (!success) {
            this.deleteRecordImages(sessionKey, recordIndex);
            this.getUploadApiHandler().deleteSessionFiles(sessionKey);
            return;
        }
        if (this.getSessionHandler().getSession(sessionKey).canRecordVideo(recordIndex)) {
            this.uploadRecording(sessionKey, recordIndex);
            return;
        }
        if (this.getSessionHandler().getSession(sessionKey).canRecordImages(recordIndex)) {
            this.deleteSessionImages(sessionKey);
            this.getUploadApiHandler().deleteSessionFiles(sessionKey);
        }
    }

    // Passes straight through to the render queue, with no checks of the session or its files.
    public final void enqueueRender(@NotNull final String sessionKey, final boolean handlingCachedSession, final int recordIndex) {
        Intrinsics.checkParameterIsNotNull(sessionKey, "sessionKey");
        this.getTaskQueueHandler().enqueue(sessionKey, handlingCachedSession, recordIndex);
    }

    // Keeps capture, the chunk list and the start time unchanged, so frames taken after the screen
    // change stay in the current batch.
    private final void keepSameBatch(final String screenName) {
        final String logTag = VideoRecorder.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "keepSameBatch(): screenName=[" + screenName + "]", new Object[0]);
        this.currentScreenName.set(screenName);
    }

    // The first chunk measures from the batch start and each later one from the end of the
    // previous chunk. For example, a start at 1,000 and frames at 1,500 and 1,833 give chunk 0
    // with 500 and chunk 1 with 333. The counter is incremented last, so the next frame's file and
    // chunk use the next index.
    private synchronized void recordChunk() {
        final long currentTimeMillis = System.currentTimeMillis();
        final ArrayList<VideoChunk> chunks = this.chunks;
        if (chunks.isEmpty()) {
            chunks.add(new VideoChunk(this.frameCounter.get(), currentTimeMillis - this.recordStartTime.get(), currentTimeMillis));
        }
        else {
            chunks.add(new VideoChunk(this.frameCounter.get(), currentTimeMillis - chunks.get(CollectionsKt.getLastIndex(chunks)).getEndTimeMillis(), currentTimeMillis));
        }
        this.frameCounter.incrementAndGet();
    }

    // A configured limit that is missing or outside the range from the minimum to the maximum
    // setting is replaced by the default. Once the batch has run longer than the limit, a forced
    // new batch is requested on the callback executor.
    private final void checkMaxDuration() {
        final CheckResponse.SDKOptions sdkOptions = InitResponseStore.getOptions();
        Long optionMaxDuration;
        if (sdkOptions != null) {
            optionMaxDuration = (long)sdkOptions.getMaxRecordDuration();
        }
        else {
            optionMaxDuration = null;
        }
        final Long maxDuration = optionMaxDuration == null || optionMaxDuration < SdkSettings.INSTANCE.getMinRecordDuration() || optionMaxDuration > SdkSettings.INSTANCE.getMaxRecordDuration()
                ? Long.valueOf(SdkSettings.INSTANCE.getDefaultRecordDuration()) : optionMaxDuration;
        // Measured from recordStartTime, which setupNewBatch resets, so the forced restart happens
        // once per batch rather than on every later tick.
        if (System.currentTimeMillis() - this.recordStartTime.get() > maxDuration) {
            this.startRecordingAsync(true);
        }
    }

    // Runs on every stored frame while enabled and a play URL is known. The reporting class is
    // looked up by name through reflection, so the app needs no build dependency on it; if it is
    // absent, the lookup throws and the exception is only logged.
    private final void reportSessionUrlToCrashlytics() {
        if (InitResponseStore.isCrashlyticsEnabled()) {
            final InitResponse initResponse = InitResponseStore.getInitResponse();
            if ((initResponse != null ? initResponse.getPlayUrl() : null) != null) {
                try {
                    final InitResponse currentResponse = InitResponseStore.getInitResponse();
                    if (currentResponse == null) {
                        Intrinsics.throwNpe();
                    }
                    Class.forName("com.crashlytics.android.Crashlytics").getMethod("setString", String.class, String.class).invoke(null, "Smartlook session URL: ", currentResponse.getPlayUrl());
                }
                catch (Exception ex) {
                    final String logTag = VideoRecorder.tag;
                    Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
                    DebugLog.logException(logTag, ex);
                }
            }
        }
    }

    static {
        // Order matches the getters' delegate fields; each entry names the getter and its return
        // type.
        delegates = new KProperty[] { Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/events/EventTracker;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "uploadApiHandler", "getUploadApiHandler()Lcom/cyvazo/sdk/smartlook/sync/rest/DataUploader;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "ssHandler", "getSsHandler()Lcom/cyvazo/sdk/smartlook/analytics/lifecycle/SsHandler;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionTracker;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/capture/DisplaySize;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "maxVideoSize", "getMaxVideoSize()Lcom/cyvazo/sdk/smartlook/analytics/lifecycle/VideoSize;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoRecorder.class), "taskQueueHandler", "getTaskQueueHandler()Lcom/cyvazo/sdk/smartlook/analytics/render/RenderTaskQueue;")) };
        tag = VideoRecorder.class.getSimpleName();
        Companion = new Companion(null);
        recentFrameWindowMillis = TimeUnit.SECONDS.toMillis(3L);
        // Both timing values are held in milliseconds so they compare directly with
        // System.currentTimeMillis differences.
        idleTimeoutMillis = TimeUnit.MINUTES.toMillis(2L);
    }

    // Collaborators are only wrapped in Lazy here and are resolved on first use. Each executor
    // starts with two core threads, and both screen names start empty, so the first batch has no
    // earlier screen to close.
    public VideoRecorder() {
        this.tracker$delegate = LazyKt.lazy(() -> DisplayInfoHolder.getTracker());
        this.uploadApiHandler$delegate = LazyKt.lazy(() -> DisplayInfoHolder.getUploadApiHandler());
        this.ssHandler$delegate = LazyKt.lazy(() -> DisplayInfoHolder.getSsHandler());
        this.sessionHandler$delegate = LazyKt.lazy(() -> DisplayInfoHolder.getSessionHandler());
        this.screenLifecycleHandler$delegate = LazyKt.lazy(() -> DisplayInfoHolder.getScreenLifecycleHandler());
        this.maxVideoSize$delegate = LazyKt.lazy(() -> SensitiveViewMasker.INSTANCE.getMaxVideoSize());
        this.taskQueueHandler$delegate = LazyKt.lazy(() -> new RenderTaskQueue());
        this.captureExecutor = new ScheduledThreadPoolExecutor(2);
        this.callbackExecutor = new ScheduledThreadPoolExecutor(2);
        this.currentScreenName = new AtomicReference<String>("");
        this.capturing = new AtomicBoolean(false);
        this.frameCounter = new AtomicInteger(0);
        this.recordStartTime = new AtomicLong(0L);
        this.chunks = new ArrayList<VideoChunk>();
        this.pendingFutures = new ArrayList<Future<?>>();
        this.activeCaptureCount = new AtomicInteger(0);
        this.lastCaptureTime = new AtomicLong(0L);
        this.idleSkipCounter = new AtomicInteger(0);
        this.initialScreenName = "";
        this.nextScreenName = new AtomicReference<String>(this.initialScreenName);
        this.lock = new Object();
    }

    // Holds no members, so it only serves as the static Companion instance.
    public static final class Companion
    {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }

    // One saved frame: its image file name, the time elapsed since the previous frame or the batch
    // start, and the wall-clock time it was taken.
    public static final class VideoChunk
    {
        // Gson writes these field names out as JSON keys.
        @NotNull
        private String a_4;
        /**
         * Set by recordChunk to the elapsed milliseconds since the previous chunk or the batch
         * start, not to an absolute time.
         */
        private long b;
        /**
         * Wall-clock time of the frame; the next chunk measures its elapsed time from this value.
         */
        private long c;

        /**
         * Returns the elapsed time that writeBatchConfiguration writes as a duration in seconds.
         */
        public final long getStartTimeMillis() {
            return this.b;
        }

        public final void setStartTimeMillis(final long startTimeMillis) {
            this.b = startTimeMillis;
        }

        /**
         * recordChunk reads this from the last chunk to work out the next chunk's elapsed time.
         */
        public final long getEndTimeMillis() {
            return this.c;
        }

        public final void setEndTimeMillis(final long endTimeMillis) {
            this.c = endTimeMillis;
        }

        @NotNull
        public final String getFileName() {
            return this.a_4;
        }

        public final void setFileName(@NotNull final String fileName) {
            Intrinsics.checkParameterIsNotNull(fileName, "<set-?>");
            this.a_4 = fileName;
        }

        /**
         * Stores the three values as given, with no check of order or sign.
         */
        public VideoChunk(@NotNull final String fileName, final long startTimeMillis, final long endTimeMillis) {
            Intrinsics.checkParameterIsNotNull(fileName, "fileName");
            this.a_4 = fileName;
            this.b = startTimeMillis;
            this.c = endTimeMillis;
        }

        /**
         * Builds the file name from the frame index; for example, index 7 gives "7.jpg".
         */
        public VideoChunk(final int frameIndex, final long startTimeMillis, final long endTimeMillis) {
            this(frameIndex + ".jpg", startTimeMillis, endTimeMillis);
        }
    }
}
