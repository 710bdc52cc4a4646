/*
 * Maps session keys and record numbers to files under the app's sessions directory, reads and
 * writes text and Gson JSON there, and estimates disk pressure. Every path getter ends in
 * getPathFile, which joins SESSIONS_PATH, the session key, a category folder and the suffixes
 * through buildPathString, and can create the needed folder first. Most read, write and delete
 * helpers catch and log exceptions and return null, false, zero or a partial list instead of
 * throwing. isLowDiskSpace compares the sessions folder size, taken from a lazily created
 * FolderSizeCache that keeps its value in InitResponseStore, with the free space on the filesystem
 * holding ROOT_PATH.
 */
package com.cyvazo.sdk.smartlook.util

import android.graphics.Bitmap
import android.os.StatFs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.SdkSettings
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

internal object FileCache {

    private val TAG = FileCache::class.java.simpleName
    /**
     * Created on the first isLowDiskSpace call and reused after that, so its executor and pending
     * task outlive single calls.
     */
    private var cachedFolder: FolderSizeCache? = null

    @JvmField
    val ROOT_PATH: String = SdkSettings.INSTANCE.application!!.filesDir.toString()
    @JvmField
    val SEPARATOR: String = File.separator
    @JvmField
    val SESSIONS_PATH: String = ROOT_PATH + SEPARATOR + "sessions"

    @JvmStatic
    fun getSessionInitInfoFile(autocreate: Boolean, sessionKey: String): File {
        // Passes isDirectory=false, so autocreate only makes sessions/<key>/session_setting/ and
        // never a folder named after the file.
        return getSettingFolder(false, autocreate, sessionKey, "session_init_info.txt")
    }

    @JvmStatic
    fun getSessionFileByRecord(shouldCreateDir: Boolean, sessionKey: String, recordNumber: Int): File {
        // Record 3 resolves to sessions/<key>/session/3/session.txt.
        return getRecordSessionFile(shouldCreateDir, sessionKey, "$recordNumber")
    }

    @JvmStatic
    fun getImageFile(shouldCreateDir: Boolean, sessionKey: String, videoNumber: Int, imageNumber: Int): File {
        return getVideoImagesFolder(false, shouldCreateDir, sessionKey, "$videoNumber", "$imageNumber.jpg")
    }

    @JvmStatic
    fun getRecordSessionFile(shouldCreateDir: Boolean, sessionKey: String, recordNumber: String): File {
        return getSessionDirectory(false, shouldCreateDir, sessionKey, recordNumber, "session.txt")
    }

    @JvmStatic
    fun getSessionFolder(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        // Adds no category folder, so the suffixes sit directly under sessions/<key>.
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, suffixes)
    }

    @JvmStatic
    fun <T> loadFromCache(cacheFile: File, desiredClass: Class<T>): Any? {
        var loaded: Any? = null
        val content = readFile(cacheFile)
        if (content != null) {
            Logger.debug("Cache", "Load object from cache: desiredClass=[${desiredClass.simpleName}] filePath=[${cacheFile.path}]")
            Logger.verbose("Cache", "Cached object content:\n$content")
            try {
                loaded = Gson().fromJson(content, desiredClass)
            } catch (e: Exception) {
                DebugLog.logException(TAG, e)
            }
        }
        return loaded
    }

    @JvmStatic
    fun readFile(fileToRead: File): String? {
        Logger.debug(TAG, "Reading file from path=[${fileToRead.path}")
        var content: String? = null
        try {
            // A missing file gives null, not an empty string, so callers can tell an absent file
            // from an empty one.
            if (fileToRead.exists()) {
                content = fileToRead.readText()
            }
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }
        Logger.verbose(TAG, "Content read:\n${content ?: "null"}")
        return content
    }

    @JvmStatic
    fun saveAnalyticsEvents(file: File, events: ArrayList<Event>) {
        Logger.debug("Cache", "Save analytics events to cache: path=[${file.path}]")
        // The whole list is written as one JSON array, which is the shape loadAnalyticsEvents
        // reads back with its List<Event> TypeToken.
        val eventsJson = Gson().toJson(events)
        writeFile(eventsJson, file)
    }

    @JvmStatic
    fun writeFile(content: String, file: File) {
        Logger.debug(TAG, "Writing file to path=[${file.path}]")
        Logger.verbose(TAG, "Content to write:\n$content")
        try {
            // createNewFile does not make parent folders; if the parent is missing it throws
            // IOException, which is only logged, so nothing is written. writeText replaces any
            // earlier content.
            file.createNewFile()
            file.writeText(content)
        } catch (e: IOException) {
            Logger.error("writeContentToFile: ${file.path} FAILED")
        }
    }

    @JvmStatic
    fun deleteFiles(files: Array<File>?) {
        if (files == null) {
            return
        }
        try {
            // deleteFile catches its own exceptions, so one failing file does not stop the
            // remaining deletions.
            for (file in files) {
                deleteFile(file)
            }
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }
    }

    /**
     * Returns true once the SDK folder takes 40 % or more of the free storage.
     */
    @JvmStatic
    fun isLowDiskSpace(): Boolean {
        var folder = cachedFolder

        if (folder == null) {
            folder = FolderSizeCache(SESSIONS_PATH)
        }

        cachedFolder = folder

        val usedMemory = folder.getFolderSize()
        val freeMemory = getFreeMemory()
        // This is a share of free space, not of total space: 2000 MB used with 5000 MB free gives
        // 2000 / 50 = 40, which counts as low. With zero free bytes the float division yields
        // Infinity, which is low, unless usage is also zero, where NaN compares false.
        val usedMemPercent = usedMemory / (freeMemory / 100f)

        val isLowDiskSpace = (usedMemPercent >= 40)

        Logger.debug(TAG, DebugLog.describeDiskUsage(usedMemory, freeMemory, usedMemPercent, isLowDiskSpace))

        return isLowDiskSpace
    }

    // Flattens strings and string arrays from the given parts into one array.
    private fun toStringArray(parts: List<Any>): Array<String> {
        // Only Strings and the Strings inside arrays are kept, one level deep; an Int part is
        // dropped, which is why callers turn numbers into "$n" first. For example, ["k",
        // "session", ["3", "session.txt"]] becomes ["k", "session", "3", "session.txt"].
        val strings: ArrayList<String> = ArrayList()
        for (part in parts) {
            if (part is String) {
                strings.add(part)
            } else if (part is Array<*>) {
                for (item in part) {
                    if (item is String) {
                        strings.add(item)
                    }
                }
            }
        }
        return strings.toTypedArray()
    }

    @JvmStatic
    fun getTotalMemory(): Long {
        val stat = StatFs(ROOT_PATH)
        // Product of the block count and the block size reported by StorageInfo for ROOT_PATH.
        // Unlike most helpers here, any exception from StatFs reaches the caller.
        val total = StorageInfo.totalBlocks(stat) * StorageInfo.blockSize(stat)
        Logger.info("Memory", "Total memory [${DebugLog.formatBytes(total)}]")
        return total
    }

    @JvmStatic
    fun getRecordVideoFileByIndex(autocreate: Boolean, sessionKey: String, index: Int): File {
        return getRecordVideoFile(autocreate, sessionKey, index.toString())
    }

    @JvmStatic
    fun getRecordingInfoFile(autocreate: Boolean, sessionKey: String, key: String): File {
        // Resolves to sessions/<sessionKey>/session_setting/<key>/session_recording_info.txt.
        return getSettingFolder(false, autocreate, sessionKey, key, "session_recording_info.txt")
    }

    @JvmStatic
    fun getSessionDirectory(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        // Resolves to sessions/<key>/session/<suffixes>.
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, "session", suffixes)
    }

    @JvmStatic
    fun loadAnalyticsEvents(folder: File): ArrayList<Event> {
        val events = ArrayList<Event>()

        Logger.debug("Cache", "Load analytics events from folder=[${folder.path}]")

        try {
            // listFiles returns null when the folder is missing or is not a directory, which gives
            // an empty result.
            val files = folder.listFiles()

            if (files == null) {
                return events
            }

            for (file in files) {
                // Each file must hold one JSON array as written by saveAnalyticsEvents. Any
                // exception jumps to the catch, so the events read so far are returned and the
                // remaining files are skipped. The order follows listFiles, which does not promise
                // any order.
                readFile(file)?.let {
                    val type = object : TypeToken<List<Event>>() {}.type
                    val newEvents = Gson().fromJson<List<Event>>(it, type)

                    events.addAll(newEvents)
                }
            }
        } catch (e: Exception) {
            DebugLog.logException("Cache", e)
        }

        return events
    }

    private fun createDirectory(isDirectory: Boolean, requiredPath: String) {
        try {
            // For a file path, buildPath strips the file name, so mkdirs creates only the parent
            // chain.
            File(buildPath(isDirectory, requiredPath)).apply {
                if (!exists()) {
                    mkdirs()
                }
            }
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }
    }

    // Paths not marked as directories get their parent folder created.
    private fun buildPath(isDirectory: Boolean, path: String): String {
        return if (isDirectory) {
            path
        } else {
            // "/x/sessions/k/session/3/session.txt" becomes "/x/sessions/k/session/3/". A
            // directory path from buildPathString already ends with the separator and is kept
            // whole.
            path.substringBeforeLast(SEPARATOR) + SEPARATOR
        }
    }

    @JvmStatic
    fun deleteFile(file: File) {
        try {
            if (file.exists()) {
                // Also removes folder contents. A partial delete returns false, and that result is
                // ignored.
                file.deleteRecursively()
            }
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }
    }

    @JvmStatic
    fun getFolderSize(folder: File?): Long {
        var totalSize = 0L

        try {
            folder?.let {
                if (it.exists()) {
                    // walk visits the folder and subfolders too, and File.length for a directory
                    // is unspecified, so those entries also add to the total. A missing or null
                    // folder gives 0.
                    it.walk().forEach { file ->
                        totalSize += file.length()
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }

        return totalSize
    }

    @JvmStatic
    fun getRawConfigFile(autocreate: Boolean, sessionKey: String, number: Int): File {
        // The image, config and video getters all share the sessions/<key>/video_images/<number>/
        // folder and differ only in the file name.
        return getVideoImagesFolder(false, autocreate, sessionKey, "$number", "config_raw.txt")
    }

    @JvmStatic
    private fun getFreeMemory(): Long {
        val stat = StatFs(ROOT_PATH)
        // Uses available blocks, the space usable by this app, rather than all free blocks.
        val free = StorageInfo.availableBlocks(stat) * StorageInfo.blockSize(stat)
        Logger.info("Memory", "Free memory [${DebugLog.formatBytes(free)}]")
        return free
    }

    @JvmStatic
    fun getConfigFile(shouldCreateDir: Boolean, sessionKey: String, number: Int): File {
        return getVideoImagesFolder(false, shouldCreateDir, sessionKey, "$number", "config.txt")
    }

    @JvmStatic
    fun getRecordVideoFile(autocreate: Boolean, sessionKey: String, recordNumber: String): File {
        return getVideoImagesFolder(false, autocreate, sessionKey, recordNumber, "session_record.mp4")
    }

    @JvmStatic
    fun getSettingFolder(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, "session_setting", suffixes)
    }

    @JvmStatic
    fun getDurationConfigFile(autocreate: Boolean, sessionKey: String, recordNumber: String): File {
        return getVideoImagesFolder(false, autocreate, sessionKey, recordNumber, "config_duration.txt")
    }

    @JvmStatic
    fun getVideoImagesFolder(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, "video_images", suffixes)
    }

    @JvmStatic
    fun getAnalyticsFolderByIndex(shouldCreateDir: Boolean, sessionKey: String, index: Int): File {
        // isDirectory=true, so autocreate makes the whole sessions/<key>/analytics/<index>/
        // folder, not just its parent.
        return getAnalyticsFolder(true, shouldCreateDir, sessionKey, "$index")
    }

    @JvmStatic
    fun getAnalyticsDataFile(shouldCreateDir: Boolean, sessionKey: String, recordNumber: String): File {
        val folder = getAnalyticsFolder(true, shouldCreateDir, sessionKey, recordNumber)
        // The new name comes from the number of entries already there: with 0_analytics_data and
        // 1_analytics_data present, the next file is 2_analytics_data. A missing folder gives 0.
        val count = countFiles(folder)
        return File(folder, "${count}_analytics_data")
    }

    @JvmStatic
    fun getAnalyticsFolder(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, "analytics", suffixes)
    }

    @JvmStatic
    fun fileExists(file: File): Boolean {
        var exists = false

        try {
            Logger.debug(TAG, "Check if file exists: file=[${file.name} (${file.path})] exists=[${file.exists()}]")

            exists = file.exists()
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }

        return exists
    }

    @JvmStatic
    fun getAnalyticsDataFileByIndex(autocreate: Boolean, sessionKey: String, number: Int): File {
        return getAnalyticsDataFile(autocreate, sessionKey, "$number")
    }

    @JvmStatic
    fun getSessionAnalyticsDataFile(autocreate: Boolean, sessionKey: String, recordNumber: String): File {
        val folder = getSessionAnalyticsFolder(true, autocreate, sessionKey, recordNumber)
        val count = countFiles(folder)
        return File(folder, "${count}_analytics_data")
    }

    @JvmStatic
    fun getSessionAnalyticsFolder(isDirectory: Boolean, shouldCreateDir: Boolean, sessionKey: String, vararg suffixes: String): File {
        // Resolves to sessions/<key>/session/analytics/<suffixes>, unlike getAnalyticsFolder's
        // sessions/<key>/analytics/.
        return getPathFile(isDirectory, shouldCreateDir, sessionKey, "session", "analytics", suffixes)
    }

    @JvmStatic
    fun isFolderWorthHandling(folder: File): Boolean {
        var worthHandling = false

        try {
            // Needs at least one entry. A path that is not a directory makes listFiles return
            // null, which counts as not worth handling.
            worthHandling = folder.exists() && (folder.listFiles()?.isNotEmpty() == true)

            Logger.debug(TAG, "Check if folder is worth handling: folder=[${folder.path}] worthHandling=[${worthHandling}]")
        } catch (e: Exception) {
            DebugLog.logException(TAG, e)
        }

        return worthHandling
    }

    @JvmStatic
    fun getSessionAnalyticsDataFileByIndex(autocreate: Boolean, sessionKey: String, number: Int): File {
        return getSessionAnalyticsDataFile(autocreate, sessionKey, "$number")
    }

    private fun countFiles(folder: File): Any {
        val list = folder.listFiles()
        // Gives an Int size or a Long 0, hence Any; both print as plain numbers in the file-name
        // templates.
        return list?.size ?: 0L
    }

    /**
     * pathParts is typed Any so category Strings and forwarded vararg String arrays can be mixed;
     * toStringArray flattens them.
     */
    fun getPathFile(isDirectory: Boolean, shouldCreateDir: Boolean, vararg pathParts: Any): File {
        val path = buildPathString(isDirectory, pathParts.toList())
        if (shouldCreateDir) {
            createDirectory(isDirectory, path)
        }
        return File(path)
    }

    fun buildPathString(isDirectory: Boolean, pathParts: List<Any>): String {
        val sb = StringBuilder()
        // Every path is rooted at SESSIONS_PATH; callers pass the session key as the first part.
        sb.append(SESSIONS_PATH)

        toStringArray(pathParts).forEach {
            sb.append(SEPARATOR).append(it)
        }

        if (isDirectory) {
            // The trailing separator marks a directory, and buildPath relies on it to keep the
            // path whole.
            sb.append(SEPARATOR)
        }

        return sb.toString()
    }

    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, quality: Int, file: File) {
        // use closes the stream even if compress throws. The parent folder must already exist,
        // otherwise FileOutputStream throws; an existing file is truncated.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            fos.flush()
        }
    }

    /**
     * Extends File so the instance itself can be passed to FileCache.getFolderSize(File).
     */
    private class FolderSizeCache(folderPath: String) : File(folderPath) {

        companion object {
            private val CACHE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30)
        }

        private val executor: ExecutorService = Executors.newFixedThreadPool(2)
        private var pendingTask: Future<*>? = null
        private val updateTask = createUpdateTask()

        /**
         * When the stored size is missing or older than 30 s it is recomputed on the calling
         * thread and stored. Otherwise the stored value is returned at once and a background
         * recount is queued, replacing any still pending, so steady callers mostly take the fast
         * path.
         */
        fun getFolderSize(): Long {
            val currentCache = InitResponseStore.getFolderSize()
            if (isExpired(currentCache)) {
                cancelPending()
                val size = getFolderSize(this)
                InitResponseStore.setFolderSize(FolderSize(size))
                Logger.verboseUntagged("[Slow] SDK folder size calculated: ${DebugLog.formatBytes(size)}")
                return size
            } else {
                cancelPending()
                pendingTask = executor.submit(updateTask)
                // Non-null here, because isExpired returns true for null.
                val size = currentCache!!.size
                Logger.verboseUntagged("[Fast] SDK folder size loaded from cache: ${DebugLog.formatBytes(size)}")
                return size
            }
        }

        private fun isExpired(folderSize: FolderSize?): Boolean {
            // A size stored at 1,000 ms and read at 32,000 ms is 31,000 ms old, more than 30,000,
            // so it is expired.
            return folderSize == null || System.currentTimeMillis() - folderSize.timestamp > CACHE_TIMEOUT_MS
        }

        private fun cancelPending() {
            // cancel(true) may interrupt a running recount; a task that has already finished is
            // not affected.
            pendingTask?.cancel(true)
            pendingTask = null
        }

        private fun createUpdateTask(): Runnable {
            return object : Runnable {
                override fun run() {
                    // Inside the anonymous Runnable, plain this would mean the Runnable, so the
                    // labeled this passes the folder. The one-argument call resolves to
                    // FileCache.getFolderSize(File), not the no-argument method above.
                    InitResponseStore.setFolderSize(FolderSize(getFolderSize(this@FolderSizeCache)))
                }
            }
        }
    }

    /**
     * timestamp defaults to the time of construction, so each new FolderSize marks a freshly
     * counted size for isExpired.
     */
    data class FolderSize(
        var size: Long,
        var timestamp: Long = System.currentTimeMillis()
    )
}
