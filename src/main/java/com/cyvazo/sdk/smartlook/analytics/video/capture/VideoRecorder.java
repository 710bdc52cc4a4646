package com.cyvazo.sdk.smartlook.analytics.video.capture;

import a.d.b.g;
import a.d.b.k;
import a.d.b.m;
import a.d.b.o;
import a.e_2;
import a.f.e;
import a.f_2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.analytics.SessionHandler;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.event.TrackingHandler;
import com.cyvazo.sdk.smartlook.analytics.framerate.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.video.task.TaskQueueHandler;
import com.cyvazo.sdk.smartlook.analytics.video.util.SSHandler;
import com.cyvazo.sdk.smartlook.analytics.video.util.VideoFrameProcessingUtil;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.VideoSize;
import com.cyvazo.sdk.smartlook.api.handlers.UploadApiHandler;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.BitmapUtil;
import com.cyvazo.sdk.smartlook.util.DebugLog;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.FrameTimingSupport;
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
    public static final Companion Companion;
    private static final String tag;
    private static final long recentFrameWindowMillis;
    private static final long idleTimeoutMillis;
    private final e_2 tracker$delegate;
    private final e_2 uploadApiHandler$delegate;
    private final e_2 ssHandler$delegate;
    private final e_2 sessionHandler$delegate;
    private final e_2 screenLifecycleHandler$delegate;
    private final e_2 maxVideoSize$delegate;
    private final e_2 taskQueueHandler$delegate;
    private ScheduledThreadPoolExecutor captureExecutor;
    private ScheduledThreadPoolExecutor callbackExecutor;
    private AtomicReference<String> currentScreenName;
    private final AtomicBoolean capturing;
    private AtomicInteger frameCounter;
    @NotNull
    private AtomicLong recordStartTime;
    private Bitmap cachedBitmap;
    private ArrayList<VideoChunk> chunks;
    private int videoWidth;
    private int videoHeight;
    private ArrayList<Future<?>> pendingFutures;
    private AtomicInteger activeCaptureCount;
    private AtomicLong lastCaptureTime;
    private final AtomicInteger idleSkipCounter;
    private AtomicReference<String> nextScreenName;
    private final Object lock;
    private String initialScreenName;
    static final e[] delegates;

    @NotNull
    public final AtomicLong getRecordStartTime() {
        return this.recordStartTime;
    }

    public final void setRecordStartTime(@NotNull final AtomicLong atomicLong) {
        g.b(atomicLong, "<set-?>");
        this.recordStartTime = atomicLong;
    }

    private final TrackingHandler getTracker() {
        return (TrackingHandler)this.tracker$delegate.a();
    }

    private final UploadApiHandler getUploadApiHandler() {
        return (UploadApiHandler)this.uploadApiHandler$delegate.a();
    }

    private final SSHandler getSsHandler() {
        return (SSHandler)this.ssHandler$delegate.a();
    }

    private final SessionHandler getSessionHandler() {
        return (SessionHandler)this.sessionHandler$delegate.a();
    }

    private final ScreenLifecycleHandler getScreenLifecycleHandler() {
        return (ScreenLifecycleHandler)this.screenLifecycleHandler$delegate.a();
    }

    private final VideoSize getMaxVideoSize() {
        return (VideoSize)this.maxVideoSize$delegate.a();
    }

    private final TaskQueueHandler getTaskQueueHandler() {
        return (TaskQueueHandler)this.taskQueueHandler$delegate.a();
    }

    public final void setNextScreenName(@NotNull final String screenName) {
        g.b(screenName, "screenName");
        this.nextScreenName.set(screenName);
    }

    public final void startNewRecording(final boolean forceNewBatch) {
        synchronized (this.lock) {
            final String logTag = VideoRecorder.tag;
            g.a(logTag, "TAG");
            Logger.debug(logTag, "startNewRecording(): currentRecordedScreen=[" + this.currentScreenName.get() + "] screenName=[" + this.nextScreenName.get() + "]", new Object[0]);
            if (this.recordStartTime.get() == 0L) {
                this.recordStartTime.set(System.currentTimeMillis());
            }
            else if (System.currentTimeMillis() - this.recordStartTime.get() < SdkSettings.INSTANCE.getMinBatchDuration()) {
                this.keepSameBatch(this.nextScreenName.get());
                return;
            }
            this.setupNewBatch(this.nextScreenName.get(), forceNewBatch);
            this.startCaptureTask();
        }
    }

    private final void setupNewBatch(final String screenName, final boolean forceNewBatch) {
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
        Logger.debug(logTag, "setupNewBatch(): screenName=[" + screenName + "] forceNewBatch=[" + forceNewBatch + "]", new Object[0]);
        this.capturing.set(false);
        final long currentTimeMillis = System.currentTimeMillis();
        this.frameCounter.set(0);
        this.recordStartTime.set(currentTimeMillis);
        if ((!g.a((Object)this.currentScreenName.get(), (Object)"") && !this.currentScreenName.get().equals(screenName)) || (forceNewBatch && !g.a((Object)this.currentScreenName.get(), (Object)""))) {
            final String stopLogTag = VideoRecorder.tag;
            g.a(stopLogTag, "TAG");
            Logger.debug(stopLogTag, "setupNewBatch(): stop video capture and create video", new Object[0]);
            final String sessionName = this.getSessionHandler().getSessionName();
            g.a(sessionName, "sessionHandler.getSessionName()");
            this.stopVideoCaptureAndCreateVideo(false, sessionName, false);
        }
        this.getSessionHandler().setSessionStart(currentTimeMillis);
        this.chunks = new ArrayList<VideoChunk>();
        this.currentScreenName.set(screenName);
    }

    private final void startCaptureTask() {
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
        Logger.debug(logTag, "captureVideoSequenceIfPossible()", new Object[0]);
        if (!this.capturing.get() && this.getSessionHandler().isRecordingEnabled()) {
            this.capturing.set(true);
            if (this.captureExecutor.isShutdown()) {
                this.captureExecutor = new ScheduledThreadPoolExecutor(2);
            }
            this.activeCaptureCount.incrementAndGet();
            this.pendingFutures.add(this.captureExecutor.scheduleAtFixedRate(this.createCaptureRunnable(), 0L, this.getFrameIntervalMillis(), TimeUnit.MILLISECONDS));
        }
    }

    private final long getFrameIntervalMillis() {
        return 1000L / InitResponseStore.getFps();
    }

    private final Runnable createCaptureRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                if (capturing.get()) {
                    try {
                        final List<SSHandler.ViewRoot> viewRoots = getSsHandler().getViewRoots(getSessionHandler().getCurrentActivity());
                        boolean[] activeWindows;
                        if (FrameTimingSupport.INSTANCE.isAvailable(SdkSettings.INSTANCE.getApplication()) && Build.VERSION.SDK_INT >= 24) {
                            g.a(viewRoots, "viewRoots");
                            activeWindows = getWindowActivityFlags(collectWindows(viewRoots));
                        }
                        else {
                            // Without frame timing every root counts as active.
                            g.a(viewRoots, "viewRoots");
                            final Iterable<SSHandler.ViewRoot> iterable = viewRoots;
                            final Collection<Boolean> collection = new ArrayList<Boolean>(a.a.i.a(iterable));
                            for (final SSHandler.ViewRoot viewRoot : iterable) {
                                collection.add(Boolean.TRUE);
                            }
                            activeWindows = a.a.i.a((Collection)(List)collection);
                        }
                        boolean anyActive = false;
                        for (final boolean active : activeWindows) {
                            if (active) {
                                anyActive = true;
                                break;
                            }
                        }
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
                        if (!getSsHandler().isBusy()) {
                            captureFrameAndStore(viewRoots, activeWindows);
                            recordChunk();
                            checkMaxDuration();
                            reportSessionUrlToCrashlytics();
                            lastCaptureTime.set(System.currentTimeMillis());
                            idleSkipCounter.set(idleSkipCounter.get() - 1);
                        }
                    }
                    catch (Exception ex) {
                        getSsHandler().reset();
                        final String logTag = VideoRecorder.tag;
                        g.a(logTag, "TAG");
                        DebugLog.logException(logTag, (Throwable)ex);
                    }
                }
            }
        };
    }

    @NotNull
    public final Bitmap createFrameBitmap(@ColorInt final int color) {
        this.cachedBitmap = BitmapUtil.INSTANCE.createBitmap(this.getMaxVideoSize().getWidth(), this.getMaxVideoSize().getHeight(), color);
        final Bitmap cachedBitmap = this.cachedBitmap;
        if (cachedBitmap == null) {
            g.a();
        }
        return cachedBitmap;
    }

    private final void captureFrameAndStore(final List<SSHandler.ViewRoot> viewRoots, final boolean[] activeWindows) throws Exception {
        final String sessionName = this.getSessionHandler().getSessionName();
        g.a(sessionName, "sessionHandler.getSessionName()");
        final File file = FileCache.getImageFile(true, sessionName, this.getSessionHandler().getSessionFlags(), this.frameCounter.get());
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
        final o stringCompanion = o.a;
        final String format = String.format("captureFrameAndStoreIt(): path=[%s]", Arrays.copyOf(new Object[] { file.getPath() }, 1));
        g.a(format, "java.lang.String.format(format, *args)");
        Logger.debug(logTag, format, new Object[0]);
        FileCache.INSTANCE.saveBitmap(this.getFrameBitmap(viewRoots, activeWindows), 30, file);
    }

    private final Bitmap getFrameBitmap(final List<SSHandler.ViewRoot> viewRoots, final boolean[] activeWindows) throws Exception {
        if (!this.getScreenLifecycleHandler().getBlankScreenFlag().get()) {
            final View view = this.getSessionHandler().getCurrentActivityRootView();
            g.a(view, "sessionHandler.getCurrentActivityRootView()");
            final int sessionNumber = this.getSessionHandler().getSessionNumber();
            final List<WeakReference<View>> blacklistedViews = this.getSessionHandler().getBlacklistedViews();
            g.a(blacklistedViews, "sessionHandler.getBlacklistedViews()");
            final List<WeakReference<View>> whitelistedViews = this.getSessionHandler().getWhitelistedViews();
            g.a(whitelistedViews, "sessionHandler.getWhitelistedViews()");
            final List<Class> blacklistedClasses = this.getSessionHandler().getBlacklistedClasses();
            g.a(blacklistedClasses, "sessionHandler.getBlacklistedClasses()");
            return this.captureMaskedFrame(viewRoots, activeWindows, view, sessionNumber, blacklistedViews, whitelistedViews, blacklistedClasses);
        }
        final Bitmap cachedBitmap = this.cachedBitmap;
        // Falls back to an opaque black frame.
        return cachedBitmap == null ? this.createFrameBitmap(0xFF000000) : cachedBitmap;
    }

    public final void stopVideoCaptureAndCreateVideo(final boolean handleCrash, @NotNull final String sessionKey, final boolean isFinal) {
        g.b(sessionKey, "sessionKey");
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
        final o stringCompanion = o.a;
        final String format = String.format("stopVideoCaptureAndCreateVideo(): handleCrash=[%b] sessionKey=[%s] isFinal=[%b]", Arrays.copyOf(new Object[] { handleCrash, sessionKey, isFinal }, 3));
        g.a(format, "java.lang.String.format(format, *args)");
        Logger.debug(logTag, format, new Object[0]);
        this.cancelVideoCapture();
        if (this.getSessionHandler().getMemoryCachedSession(sessionKey).canRecord()) {
            if (!isFinal) {
                this.getTracker().flush(isFinal, handleCrash, sessionKey);
            }
            final String saveLogTag = VideoRecorder.tag;
            g.a(saveLogTag, "TAG");
            Logger.debug(saveLogTag, "stopVideoCaptureAndCreateVideo(): going to save record", new Object[0]);
            this.getSessionHandler().getMemoryCachedSession(sessionKey).closeSession(isFinal);
            final String configLogTag = VideoRecorder.tag;
            g.a(configLogTag, "TAG");
            Logger.debug(configLogTag, "stopVideoCaptureAndCreateVideo(): going to write configuration", new Object[0]);
            this.writeBatchConfiguration(sessionKey);
            if (!handleCrash) {
                final TaskQueueHandler taskQueueHandler = this.getTaskQueueHandler();
                final SessionInstance session = this.getSessionHandler().getMemoryCachedSession(sessionKey);
                g.a(session, "sessionHandler.getMemoryCachedSession(sessionKey)");
                taskQueueHandler.enqueue(sessionKey, false, session.getRecordCount() - 1);
            }
        }
        else {
            this.saveSessionKey(sessionKey);
        }
    }

    private final void writeBatchConfiguration(final String sessionKey) {
        final List<VideoChunk> list = new ArrayList<VideoChunk>(this.chunks);
        this.chunks = new ArrayList<VideoChunk>();
        String configuration = "";
        for (final VideoChunk videoChunk : list) {
            final String duration = String.valueOf(videoChunk.getStartTimeMillis() / 1000.0f);
            configuration = configuration + "\nfileName '" + videoChunk.getFileName() + "'\nduration " + duration + " \n";
        }
        final SessionInstance session = this.getSessionHandler().getMemoryCachedSession(sessionKey);
        g.a(session, "sessionHandler.getMemoryCachedSession(sessionKey)");
        final int recordIndex = session.getRecordCount() - 1;
        FileCache.writeFile(configuration, FileCache.getConfigFile(true, sessionKey, recordIndex));
        final String json = new Gson().toJson(list);
        g.a(json, "Gson().toJson(tempSetup)");
        FileCache.writeFile(json, FileCache.getRawConfigFile(true, sessionKey, recordIndex));
    }

    public final void startRecordingAsync(final boolean shouldForceStart) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                startNewRecording(shouldForceStart);
            }
        });
    }

    public final void cancelVideoCapture() {
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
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

    private final Bitmap captureMaskedFrame(final List<SSHandler.ViewRoot> viewRoots, final boolean[] activeWindows, final View view, final int sessionNumber, final List<? extends WeakReference<View>> blacklistedViews, final List<? extends WeakReference<View>> whitelistedViews, final List<Class> blacklistedClasses) throws Exception {
        // Sensitive views are located before and after drawing so that moving views stay masked.
        final Map<VideoFrameProcessingUtil.SensitiveView, Rect> rectsBefore = VideoFrameProcessingUtil.INSTANCE.findSensitiveViews(view, blacklistedViews, whitelistedViews, blacklistedClasses);
        final Bitmap bitmap = this.getSsHandler().captureFrame(viewRoots, activeWindows);
        final Map<VideoFrameProcessingUtil.SensitiveView, Rect> rectsAfter = VideoFrameProcessingUtil.INSTANCE.findSensitiveViews(view, blacklistedViews, whitelistedViews, blacklistedClasses);
        final VideoFrameProcessingUtil processingUtil = VideoFrameProcessingUtil.INSTANCE;
        g.a(bitmap, "sensitiveVideoFrame");
        final Bitmap maskedFrame = processingUtil.maskSensitiveViews(bitmap, rectsBefore, rectsAfter);
        final Bitmap processedFrame = VideoFrameProcessingUtil.INSTANCE.processFrame(maskedFrame, sessionNumber);
        final VideoSize optimalVideoSize = VideoFrameProcessingUtil.INSTANCE.getOptimalVideoSize(this.getMaxVideoSize(), processedFrame);
        if (this.videoHeight == 0 || this.videoWidth == 0) {
            this.videoWidth = optimalVideoSize.getWidth();
            this.videoHeight = optimalVideoSize.getHeight();
            InitResponseStore.setVideoSize(optimalVideoSize);
        }
        final Bitmap scaledFrame = VideoFrameProcessingUtil.INSTANCE.scaleFrame(processedFrame, optimalVideoSize);
        g.a(scaledFrame, "VideoFrameProcessingUtil\u2026dFrame, optimalVideoSize)");
        return scaledFrame;
    }

    private final List<Window> collectWindows(final List<? extends SSHandler.ViewRoot> viewRoots) {
        final List<Window> windows = new ArrayList<Window>();
        for (final SSHandler.ViewRoot viewRoot : viewRoots) {
            final View rootView = viewRoot.view;
            g.a(rootView, "rootView.view");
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
    @TargetApi(24)
    private final boolean[] getWindowActivityFlags(final List<? extends Window> windows) {
        final long currentTimeMillis = System.currentTimeMillis();
        final Iterable<? extends Window> iterable = windows;
        final Collection<Boolean> collection = new ArrayList<Boolean>(a.a.i.a(iterable));
        for (final Window window : iterable) {
            final Long lastFrameTime = FrameMetricsCollector.INSTANCE.getLastFrameTime(window);
            collection.add(lastFrameTime == null || currentTimeMillis - lastFrameTime < recentFrameWindowMillis);
        }
        return a.a.i.a((Collection)(List)collection);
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

    public final void saveSessionCount(@NotNull final String sessionKey, final int recordIndex) {
        g.b(sessionKey, "sessionKey");
        FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionKey, String.valueOf(recordIndex)));
    }

    public final void saveSessionKey(@NotNull final String sessionKey) {
        g.b(sessionKey, "sessionKey");
        FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionKey, new String[0]));
    }

    public final boolean isCaptureRunning() {
        return this.activeCaptureCount.get() != 0;
    }

    private final void reportSessionEvent(final String sessionKey, final int recordIndex) {
        this.getUploadApiHandler().uploadRecord(sessionKey, false, String.valueOf(recordIndex));
    }

    public final void handleSessionEvent(@NotNull final String sessionKey, final boolean success, final int recordIndex) {
        g.b(sessionKey, "sessionKey");
        if (!success) {
            this.saveSessionCount(sessionKey, recordIndex);
            this.getUploadApiHandler().deleteSessionFiles(sessionKey);
            return;
        }
        if (this.getSessionHandler().getMemoryCachedSession(sessionKey).canRecordVideo(recordIndex)) {
            this.reportSessionEvent(sessionKey, recordIndex);
            return;
        }
        if (this.getSessionHandler().getMemoryCachedSession(sessionKey).canRecordImages(recordIndex)) {
            this.saveSessionKey(sessionKey);
            this.getUploadApiHandler().deleteSessionFiles(sessionKey);
        }
    }

    public final void enqueueSessionEvent(@NotNull final String sessionKey, final boolean success, final int recordIndex) {
        g.b(sessionKey, "sessionKey");
        this.getTaskQueueHandler().enqueue(sessionKey, success, recordIndex);
    }

    private final void keepSameBatch(final String screenName) {
        final String logTag = VideoRecorder.tag;
        g.a(logTag, "TAG");
        Logger.debug(logTag, "keepSameBatch(): screenName=[" + screenName + "]", new Object[0]);
        this.currentScreenName.set(screenName);
    }

    private final void recordChunk() {
        final long currentTimeMillis = System.currentTimeMillis();
        final ArrayList<VideoChunk> chunks = this.chunks;
        if (chunks.isEmpty()) {
            final ArrayList<VideoChunk> list = chunks;
            final ArrayList<VideoChunk> list2 = list;
            final VideoChunk videoChunk = new VideoChunk(this.frameCounter.get(), currentTimeMillis - this.recordStartTime.get(), currentTimeMillis);
            final VideoChunk videoChunk2 = videoChunk;
            final boolean added = list2.add(videoChunk2);
        }
        else {
            final ArrayList<VideoChunk> list3 = chunks;
            final ArrayList<VideoChunk> list4 = list3;
            final VideoChunk videoChunk3 = new VideoChunk(this.frameCounter.get(), currentTimeMillis - list3.get(a.a.i.a((List)list3)).getEndTimeMillis(), currentTimeMillis);
            final VideoChunk videoChunk4 = videoChunk3;
            final boolean added2 = list4.add(videoChunk4);
        }
        this.frameCounter.incrementAndGet();
    }

    private final void checkMaxDuration() {
        final CheckResponse.SDKOptions sdkOptions = InitResponseStore.getSdkOptions();
        Long value;
        if (sdkOptions != null) {
            value = (long)sdkOptions.getMaxRecordDuration();
        }
        else {
            value = null;
        }
        final Long maxDuration = value == null || value < SdkSettings.INSTANCE.getMinRecordDuration() || value > SdkSettings.INSTANCE.getMaxRecordDuration()
                ? Long.valueOf(SdkSettings.INSTANCE.getDefaultRecordDuration()) : value;
        if (System.currentTimeMillis() - this.recordStartTime.get() > maxDuration) {
            this.startRecordingAsync(true);
        }
    }

    private final void reportSessionUrlToCrashlytics() {
        if (InitResponseStore.isCrashlyticsReportingEnabled()) {
            final InitResponse initResponse = InitResponseStore.getInitResponse();
            if ((initResponse != null ? initResponse.getPlayUrl() : null) != null) {
                try {
                    final InitResponse currentResponse = InitResponseStore.getInitResponse();
                    if (currentResponse == null) {
                        g.a();
                    }
                    Class.forName("com.crashlytics.android.Crashlytics").getMethod("setString", String.class, String.class).invoke(null, "Smartlook session URL: ", currentResponse.getPlayUrl());
                }
                catch (Exception ex) {
                    final String logTag = VideoRecorder.tag;
                    g.a(logTag, "TAG");
                    DebugLog.logException(logTag, (Throwable)ex);
                }
            }
        }
    }

    static {
        delegates = new e[] { (e)m.a(new k(m.a(VideoRecorder.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")), (e)m.a(new k(m.a(VideoRecorder.class), "uploadApiHandler", "getUploadApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/UploadApiHandler;")), (e)m.a(new k(m.a(VideoRecorder.class), "ssHandler", "getSsHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/util/SSHandler;")), (e)m.a(new k(m.a(VideoRecorder.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")), (e)m.a(new k(m.a(VideoRecorder.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/ScreenLifecycleHandler;")), (e)m.a(new k(m.a(VideoRecorder.class), "maxVideoSize", "getMaxVideoSize()Lcom/cyvazo/sdk/smartlook/analytics/video/util/VideoSize;")), (e)m.a(new k(m.a(VideoRecorder.class), "taskQueueHandler", "getTaskQueueHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/task/TaskQueueHandler;")) };
        tag = VideoRecorder.class.getSimpleName();
        Companion = new Companion(null);
        recentFrameWindowMillis = TimeUnit.SECONDS.toMillis(3L);
        idleTimeoutMillis = TimeUnit.MINUTES.toMillis(2L);
    }

    public VideoRecorder() {
        this.tracker$delegate = f_2.a((a.d.a.a_2)VideoRecorder$j.a);
        this.uploadApiHandler$delegate = f_2.a((a.d.a.a_2)VideoRecorder$k.a);
        this.ssHandler$delegate = f_2.a((a.d.a.a_2)VideoRecorder$g.a);
        this.sessionHandler$delegate = f_2.a((a.d.a.a_2)VideoRecorder$f.a);
        this.screenLifecycleHandler$delegate = f_2.a((a.d.a.a_2)VideoRecorder$e.a);
        this.maxVideoSize$delegate = f_2.a((a.d.a.a_2)VideoRecorder$d.a);
        this.taskQueueHandler$delegate = f_2.a((a.d.a.a_2)VideoRecorder$i.a);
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

    public static final class Companion
    {
        private Companion() {
        }

        public Companion(final a.d.b.e marker) {
            this();
        }
    }

    public static final class VideoChunk
    {
        // Gson writes these field names out as JSON keys.
        @NotNull
        private String a_4;
        private long b;
        private long c;

        public final long getStartTimeMillis() {
            return this.b;
        }

        public final void setStartTimeMillis(final long startTimeMillis) {
            this.b = startTimeMillis;
        }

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
            g.b(fileName, "<set-?>");
            this.a_4 = fileName;
        }

        public VideoChunk(@NotNull final String fileName, final long startTimeMillis, final long endTimeMillis) {
            g.b(fileName, "fileName");
            this.a_4 = fileName;
            this.b = startTimeMillis;
            this.c = endTimeMillis;
        }

        public VideoChunk(final int frameIndex, final long startTimeMillis, final long endTimeMillis) {
            this(frameIndex + ".jpg", startTimeMillis, endTimeMillis);
        }
    }
}
