/*
 * Service locator for the SDK: each collaborator, from the SmartlookApi and REST managers to
 * trackers, recorders and caches, sits in a kotlin Lazy built from its factory's INSTANCE. The
 * Lazy fields are created during class initialization but hold only the factory, so no
 * collaborator is constructed until its first provide call. Static get methods forward to the
 * INSTANCE's provide methods, which call getValue and cast the result to the expected type.
 * Because lazy without a mode argument is synchronized, concurrent first calls still yield one
 * shared object per field, and later calls return that same object.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.cyvazo.sdk.smartlook.SmartlookApi;
import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;
import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.analytics.exception.CrashHandler;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.video.capture.DisplaySize;
import com.cyvazo.sdk.smartlook.analytics.video.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.SsHandler;
import com.cyvazo.sdk.smartlook.sync.rest.DataUploader;
import com.cyvazo.sdk.smartlook.sync.rest.SessionRestManager;

import org.jetbrains.annotations.NotNull;

// singleton
public final class DisplayInfoHolder {

    /**
     * Each field pairs with exactly one provide method; the cast there must match the type its
     * factory's create returns, or the getValue result fails with ClassCastException.
     */
    @NotNull
    private static final Lazy smartlookApi = LazyKt.lazy(SmartlookApiFactory.INSTANCE);

    @NotNull
    private static final Lazy recorderApiHandler = LazyKt.lazy(RecorderApiHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy uploadApiHandler = LazyKt.lazy(UploadApiHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy crashTrackingHandler = LazyKt.lazy(CrashTrackingHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy tracker = LazyKt.lazy(TrackerFactory.INSTANCE);
    /**
     * Holds the DisplaySize built by ScreenLifecycleHandlerFactory, which
     * provideScreenLifecycleHandler returns.
     */
    @NotNull
    private static final Lazy screenLifecycleHandler = LazyKt.lazy(ScreenLifecycleHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy videoCaptureHandler = LazyKt.lazy(VideoCaptureHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy ssHandler = LazyKt.lazy(SsHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy sessionHandler = LazyKt.lazy(SessionHandlerFactory.INSTANCE);
    @NotNull
    private static final Lazy cacheHandler = LazyKt.lazy(CacheHandlerFactory.INSTANCE);

    ////////////////////////
    // PROVIDERS
    ////////////////////////

    public static final DisplayInfoHolder INSTANCE = new DisplayInfoHolder();

    /**
     * The empty private constructor stops outside code from making more holders; with nothing to
     * set up, the static getters work as soon as the class loads.
     */
    private DisplayInfoHolder() {
    }

    @NotNull
    public static final SmartlookApi getSmartlookApi() {
        // The static getters give Java callers a one-step path that lands on the same cached
        // objects as the provide methods.
        return INSTANCE.provideSmartlookApi();
    }

    @NotNull
    public static final SessionRestManager getRecorderApiHandler() {
        return INSTANCE.provideRecorderApiHandler();
    }

    @NotNull
    public static final DataUploader getUploadApiHandler() {
        return INSTANCE.provideUploadApiHandler();
    }

    @NotNull
    public static final CrashHandler getCrashTrackingHandler() {
        return INSTANCE.provideCrashTrackingHandler();
    }

    @NotNull
    public static final EventTracker getTracker() {
        return INSTANCE.provideTracker();
    }

    @NotNull
    public static final DisplaySize getScreenLifecycleHandler() {
        return INSTANCE.provideScreenLifecycleHandler();
    }

    @NotNull
    public static final VideoRecorder getVideoCaptureHandler() {
        return INSTANCE.provideVideoCaptureHandler();
    }

    @NotNull
    public static final SsHandler getSsHandler() {
        return INSTANCE.provideSsHandler();
    }

    @NotNull
    public static final SessionTracker getSessionHandler() {
        return INSTANCE.provideSessionHandler();
    }

    @NotNull
    public static final CachedSessionManager getCacheHandler() {
        return INSTANCE.provideCacheHandler();
    }

    @NotNull
    public final SmartlookApi provideSmartlookApi() {
        // getValue invokes SmartlookApiFactory on the first call only; every later call, from any
        // thread, returns that object.
        return (SmartlookApi) smartlookApi.getValue();
    }

    ////////////////////////
    // HANDLERS
    ////////////////////////

    @NotNull
    public final SessionRestManager provideRecorderApiHandler() {
        return (SessionRestManager) recorderApiHandler.getValue();
    }

    @NotNull
    public final DataUploader provideUploadApiHandler() {
        return (DataUploader) uploadApiHandler.getValue();
    }

    @NotNull
    public final CrashHandler provideCrashTrackingHandler() {
        return (CrashHandler) crashTrackingHandler.getValue();
    }

    @NotNull
    public final EventTracker provideTracker() {
        return (EventTracker) tracker.getValue();
    }

    @NotNull
    public final DisplaySize provideScreenLifecycleHandler() {
        return (DisplaySize) screenLifecycleHandler.getValue();
    }

    @NotNull
    public final VideoRecorder provideVideoCaptureHandler() {
        return (VideoRecorder) videoCaptureHandler.getValue();
    }

    ///////////////////////
    // OTHER
    ///////////////////////

    @NotNull
    public final SsHandler provideSsHandler() {
        return (SsHandler) ssHandler.getValue();
    }

    @NotNull
    public final SessionTracker provideSessionHandler() {
        // Every provide call resolves to the same SessionTracker, since nothing in this class
        // resets the Lazy.
        return (SessionTracker) sessionHandler.getValue();
    }

    @NotNull
    public final CachedSessionManager provideCacheHandler() {
        return (CachedSessionManager) cacheHandler.getValue();
    }
}
