/*
 * Buffers analytics events in memory and periodically writes them to per-session files and uploads
 * them. Tracking calls add events to a shared list guarded by `this`, merging in the properties
 * registered for that event name plus global and session properties, which are loaded lazily from
 * InitResponseStore and saved back there whenever they change. The first tracked named event
 * starts a 20-second fixed-rate timer that drains the list, writes the batch to disk and uploads
 * it when a session response exists. `flush` drains and persists for an explicit key, then
 * re-reads every stored folder for the current session id and uploads each one. Once a session is
 * flushed as finished, tracking stays off until `resumeTracking`.
 */
package com.cyvazo.sdk.smartlook.analytics.events

import android.os.Bundle
import com.cyvazo.sdk.smartlook.analytics.SessionTracker
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingEvent
import com.cyvazo.sdk.smartlook.analytics.event.ErrorEvent
import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.analytics.event.ScreenEvent
import com.cyvazo.sdk.smartlook.analytics.event.SelectorEvent
import com.cyvazo.sdk.smartlook.sync.rest.DataUploader
import com.cyvazo.sdk.smartlook.api.model.EventsRequest
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder
import com.cyvazo.sdk.smartlook.util.DebugLog
import com.cyvazo.sdk.smartlook.util.FileCache
import com.cyvazo.sdk.smartlook.util.InitResponseStore
import com.cyvazo.sdk.smartlook.util.JsonFormatter
import com.cyvazo.sdk.smartlook.util.Logger
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EventTracker {
    
    companion object {
        private val TAG = EventTracker::class.java.simpleName
        /**
         * 20 seconds, i.e. 20000 ms, used as both the initial delay and the period of the flush
         * timer.
         */
        private val FLUSH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(20)
    }

    /**
     * Records its creation time so that a later event with the same name is stamped with the
     * registration moment rather than the tracking moment.
     */
    class EventTiming(val properties: JSONObject?) {
        val timestamp = System.currentTimeMillis()
    }

    private val uploadApiHandler: DataUploader by lazy { DisplayInfoHolder.getUploadApiHandler() }
    private val sessionHandler: SessionTracker by lazy { DisplayInfoHolder.getSessionHandler() }

    /**
     * Null means no timer is running; `startFlushTimer` creates one and `stopFlushTimer` shuts it
     * down and clears it.
     */
    private var flushExecutor: ScheduledThreadPoolExecutor? = null
    private var sessionFinished: Boolean = false

    private var globalProperties: JSONObject? = null
    private var sessionProperties: JSONObject? = null

    /**
     * Reassigned by `drainEvents` and `clearSessionEvents`, so every mutation must hold the lock
     * on `this`.
     */
    private var events: ArrayList<Event> = ArrayList()
    private val eventTimings = HashMap<String, EventTiming>()
    
    /**
     * Events are dropped unless analytics is enabled and no finished-session flush has happened
     * since the last `resumeTracking`.
     */
    private fun canTrack(): Boolean = sessionHandler.isAnalyticsEnabled && !sessionFinished

    /**
     * Parses the stored string only while the cached copy is null; if parsing throws, the error is
     * logged, null is returned and the next call tries again.
     */
    private fun getGlobalProperties(): JSONObject? {
        if (globalProperties == null) {
            try {
                InitResponseStore.getAnalyticsGlobalProps()?.let {
                    globalProperties = JSONObject(it)
                }
            } catch (e: Exception) {
                DebugLog.logException(TAG, e)
            }
        }
        return globalProperties
    }

    private fun getSessionProperties(): JSONObject? {
        if (sessionProperties == null) {
            try {
                InitResponseStore.getAnalyticsGlobalImmutableProps()?.let {
                    sessionProperties = JSONObject(it)
                }
            } catch (e: Exception) {
                DebugLog.logException(TAG, e)
            }
        }
        return sessionProperties
    }

    private fun saveGlobalProperties() {
        InitResponseStore.setAnalyticsGlobalProps(globalProperties.toString())
    }

    private fun saveSessionProperties() {
        InitResponseStore.setAnalyticsGlobalImmutableProps(sessionProperties.toString())
    }

    /**
     * Global and session properties merged into one object for selector and crash events.
     */
    private fun buildSessionProperties() = JsonFormatter.mergeAll(listOf(getGlobalProperties(), getSessionProperties()), false)

    private fun buildViewProperties(viewType: String) = JsonFormatter.mergeAll(listOf(
        ScreenEvent.Companion.generateViewTypeJson(viewType), getGlobalProperties(), getSessionProperties()), false)
    
    /**
     * Only the first call after a stop schedules anything; later calls build a runnable that is
     * then discarded.
     */
    private fun startFlushTimer(run: Runnable) {
        if (flushExecutor == null) {
            flushExecutor = ScheduledThreadPoolExecutor(2)
            (flushExecutor as ScheduledThreadPoolExecutor).scheduleAtFixedRate(run, FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS)
        }
    }

    private fun writeCachedEventsFile(events: ArrayList<Event>, sessionKey: String): File {
        val sessionName = sessionHandler.getSession(sessionKey).sessionName
        val cachedEventsFile = FileCache.getSessionAnalyticsDataFileByIndex(true, sessionName, sessionHandler.getSession(sessionKey).recordCounter)
        FileCache.saveAnalyticsEvents(cachedEventsFile, events)
        return cachedEventsFile
    }

    private fun writeEventsFile(events: ArrayList<Event>, sessionKey: String): File {
        val sessionName = sessionHandler.getSession(sessionKey).sessionName
        val eventsFile = FileCache.getAnalyticsDataFileByIndex(true, sessionName, sessionHandler.getSession(sessionKey).recordCounter)
        FileCache.saveAnalyticsEvents(eventsFile, events)
        return eventsFile
    }

    /**
     * An empty batch writes no files; the cached copy is written only while recording is enabled.
     */
    private fun persistEvents(events: ArrayList<Event>, sessionKey: String) {
        if (events.isNotEmpty()) {
            if (sessionHandler.isRecordingEnabled) {
                writeCachedEventsFile(events, sessionKey)
            }
            writeEventsFile(events, sessionKey)
        }
    }

    /**
     * A registered timing is consumed here, so it affects only the next event of that name;
     * without one, the Event is built without an explicit timestamp.
     */
    private fun enqueueEvent(eventName: String, properties: JSONObject?) {
        synchronized(this) {
            eventTimings.remove(eventName)?.apply {
                events.add(Event(eventName, properties, timestamp))
            } ?: events.add(Event(eventName, properties))
        }
    }
    
    /**
     * Swaps in a fresh list and returns the old contents, so callers write and upload a snapshot
     * while new events keep collecting.
     */
    private fun drainEvents(): ArrayList<Event> {
        synchronized(this) {
            val nextBatch = ArrayList(events)
            events = ArrayList()
            return nextBatch
        }
    }

    /**
     * Runs on the timer thread and also inline when the buffer grows large.
     */
    private fun flushEvents() {
        if (events.isEmpty()) {
            return
        }
        val pendingEvents = drainEvents()
        if (sessionHandler.isRecordingEnabled) {
            writeCachedEventsFile(pendingEvents, sessionHandler.getSession("").sessionName)
        }
        val eventsFile = writeEventsFile(pendingEvents, sessionHandler.getSession("").sessionName)
        // Files are written either way; the upload happens only when a current response exists and
        // analytics is still enabled.
        if (sessionHandler.hasCurrentResponse() && sessionHandler.isAnalyticsEnabled) {
            uploadApiHandler.uploadEvents(eventsFile, null, EventsRequest(pendingEvents), false, sessionHandler.getRecordCounter().toString())
        }
    }

    private fun stopFlushTimer() {
        flushExecutor?.shutdown()
        flushExecutor = null
    }

    private fun createFlushRunnable(): Runnable = Runnable { flushEvents() }
    
    /**
     * Returns only the custom events for the given session and record order, combining the events
     * loaded from that record's stored file with the events still buffered in memory.
     */
    fun getCustomEventsForSession(sessionKey: String, recordOrder: Int): ArrayList<Event> {
        Logger.debug(TAG, "getWholeSessionEventsStack(): sessionKey=[$sessionKey] recordOrder=[$recordOrder]")
        // flush to file to complete events queue
        val pendingEvents = drainEvents()
        writeEventsFile(pendingEvents, sessionKey)
        // load complete events queue from file
        val completeEventsQueueFilePath = FileCache.getSessionAnalyticsFolder(true, false, sessionKey, recordOrder.toString())
        val cachedEventsList = FileCache.loadAnalyticsEvents(completeEventsQueueFilePath)
        // The stored file is deleted after it is read, so a second call for the same record finds
        // only events buffered since the first call.
        FileCache.deleteFile(completeEventsQueueFilePath)
        cachedEventsList.addAll(pendingEvents)
        return ArrayList<Event>(cachedEventsList.filter { it.isCustomEvent })
    }
    
    fun resumeTracking() {
        sessionFinished = false
    }
    
    fun trackEvent(eventName: String) {
        trackEventWithProperties(eventName, null)
    }

    fun trackEventWithBundle(eventName: String, bundle: Bundle) {
        trackEventWithProperties(eventName, JsonFormatter.fromBundle(bundle))
    }
    
    fun trackEventWithProperties(eventName: String, properties: JSONObject?) {
        Logger.debug(TAG, "track(): eventName=[$eventName] canTrack=[${canTrack()}]")
        if (canTrack()) {
            // The registered properties are read here before `enqueueEvent` removes the timing, so
            // they are merged in together with its timestamp.
            enqueueEvent(eventName, JsonFormatter.mergeAll(listOf(eventTimings[eventName]?.properties, properties, getGlobalProperties(), getSessionProperties()), false))
            startFlushTimer(createFlushRunnable())
            // For example, the 101st buffered event triggers an immediate flush instead of waiting
            // for the timer.
            if (events.size > 100) {
                flushEvents()
            }
        }
    }
    
    /**
     * Unlike `trackEventWithProperties`, this does not start the flush timer, so these events wait
     * for a later timer run or an explicit flush.
     */
    fun trackViewEvent(id: String, screenName: String, duration: Long, viewType: String, viewState: String) {
        if (canTrack()) {
            val eventType = ScreenEvent.Companion.viewStateToEventType(viewState)
            synchronized(this) {
                events.add(ScreenEvent(id, screenName, duration, eventType, buildViewProperties(viewType)))
            }
        }
    }
    
    fun trackSelectorEvent(type: String, selector: RecordingEvent) {
        if (canTrack()) {
            synchronized(this) {
                events.add(SelectorEvent(type, selector, buildSessionProperties()))
            }
        }
    }
    
    fun trackCrash(crashStackTrace: String) {
        if (canTrack()) {
            synchronized(this) {
                events.add(ErrorEvent(crashStackTrace, buildSessionProperties()))
            }
        }
    }
    
    /**
     * A null argument changes nothing; otherwise the formatted values are merged into the chosen
     * set and written back to the store.
     */
    fun updateProperties(properties: JSONObject?, isSession: Boolean) {
        properties ?: return
        val formattedPropertiesJson = JsonFormatter.formatProperties(properties)
        if (isSession) {
            sessionProperties = JsonFormatter.mergeProperties(getSessionProperties(), formattedPropertiesJson, isSession)
            saveSessionProperties()
        } else {
            globalProperties = JsonFormatter.mergeProperties(getGlobalProperties(), formattedPropertiesJson, isSession)
            saveGlobalProperties()
        }
    }

    fun registerEventProperties(eventName: String, properties: JSONObject?) {
        eventTimings[eventName] = EventTiming(properties)
    }

    fun removeProperty(propertyKey: String) {
        // These calls load the stored sets first; otherwise a set not yet read into memory would
        // stay null and keep the key in the store.
        getGlobalProperties()
        getSessionProperties()
        globalProperties?.run {
            remove(propertyKey)
            saveGlobalProperties()
        }
        sessionProperties?.run {
            remove(propertyKey)
            saveSessionProperties()
        }
    }

    /**
     * Clears both cached sets and the stored copies, so the next read finds nothing to load.
     */
    fun reset() {
        sessionProperties = null
        globalProperties = null
        InitResponseStore.clearAnalyticsGlobalProps()
    }
    
    /**
     * If `sessionFinished` is true, the timer stops and `canTrack` turns false before the
     * remaining buffer is drained and written under `key`.
     */
    fun flush(sessionFinished: Boolean, isLogout: Boolean, key: String) {
        Logger.debug(TAG, String.format("Flushing events: isSessionFinished=[%b]", sessionFinished))
        if (sessionFinished) {
            this.sessionFinished = true
            stopFlushTimer()
        }
        val eventsCloned = drainEvents()
        persistEvents(eventsCloned, key)
        // If the session's analytics folder cannot be listed, nothing is uploaded.
        val sessionAnalyticsFiles = FileCache.getAnalyticsFolder(true, true, sessionHandler.getSessionId()).listFiles() ?: return
        sessionAnalyticsFiles.forEachIndexed { index, _ ->
            val analyticsFolderPath = FileCache.getAnalyticsFolder(true, true, sessionHandler.getSessionId(), sessionAnalyticsFiles[index].name)
            val analyticsEventsList = FileCache.loadAnalyticsEvents(analyticsFolderPath)
            val analyticsCachedEventsFiles: MutableCollection<File> = ArrayList()
            analyticsCachedEventsFiles += sessionAnalyticsFiles[index].listFiles()
            Logger.debug(TAG, "flush(): just before loadAnalyticsEventsFromFolder: isSessionFinished=[$sessionFinished]")
            // On logout, or when a folder holds no events, nothing is uploaded and the files are
            // left in place.
            if (!isLogout && !analyticsEventsList.isEmpty()) {
                Logger.debug(TAG, String.format("flush(): analyticsFolderPath=[%s]", analyticsFolderPath.path))
                DebugLog.logList(TAG, analyticsCachedEventsFiles, "flush(): cachedEventsFiles=[%s]")
                val sessionRoot = sessionAnalyticsFiles[index]
                // Each folder name is treated as a session name, and that session must have an
                // init response.
                if (sessionHandler.hasInitResponse(sessionRoot.name) && sessionHandler.isAnalyticsEnabled) {
                    // The events folder is passed only for a finished session; otherwise null is
                    // passed together with that folder's cached files.
                    uploadApiHandler.uploadEvents(if (sessionFinished) analyticsFolderPath else null, analyticsCachedEventsFiles.toTypedArray(), EventsRequest(analyticsEventsList), false, sessionAnalyticsFiles[index].name)
                }
            }
        }
    }
    
    /**
     * Deletes both stored folders for the current session id and drops the in-memory buffer, but
     * leaves the timer and the property sets as they are.
     */
    fun clearSessionEvents() {
        val sessionName = sessionHandler.getSessionId()
        FileCache.deleteFile(FileCache.getAnalyticsFolder(true, false, sessionName))
        FileCache.deleteFile(FileCache.getSessionAnalyticsFolder(true, false, sessionName))
        synchronized(this) {
            events = ArrayList()
        }
    }
}
