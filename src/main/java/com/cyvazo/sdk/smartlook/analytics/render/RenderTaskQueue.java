/*
 * Queues render tasks in arrival order and routes each outcome to a session handler. enqueue
 * appends a task that receives this queue as its listener, and executeHead starts the head on
 * AsyncTask's shared executor. The success and failure callbacks notify a handler, then
 * advanceQueue drops the head and may start the next task. The queue's monitor guards the pending
 * list.
 */
package com.cyvazo.sdk.smartlook.analytics.render;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("DefaultLocale")
public class RenderTaskQueue implements RenderTaskListener {
	
	private static final String TAG = "RenderTaskQueue";
	/**
	 * The head stays queued while it runs and is removed only by advanceQueue.
	 */
	private Queue<RenderTask> pendingTasks = new LinkedList<>();
	
	/**
	 * Called only from synchronized methods; dispatches only when exactly one task is queued, e.g.
	 * enqueue on an empty queue gives size 1 and dispatches, while a second enqueue gives size 2
	 * and does not.
	 */
	private void executeHead() {
		if (pendingTasks.size() == 1) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					RenderTask renderTask;
					// Peeks under the lock but executes outside it, so enqueue is not blocked
					// while rendering.
					synchronized (RenderTaskQueue.this) {
						renderTask = pendingTasks.peek();
					}
					if (renderTask != null) {
						renderTask.execute();
					}
				}
			});
		}
	}
	
	private void notifySessionHandlers(@NonNull String sessionKey, boolean handlingCachedSession, boolean rendered, int recordingOrder) {
		Logger.debug(TAG, String.format(
				"notifySessionHandlers(): sessionKey=[%s] handlingCachedSession=[%b] isRendered=[%b] recordingOrder=[%d]",
				sessionKey, handlingCachedSession, rendered, recordingOrder
		));
		
		// Cached sessions report only the rendered flag; live sessions also pass the key and
		// recording order.
		if (handlingCachedSession) {
			DisplayInfoHolder
					.getCacheHandler()
					.handleRecordingChange(rendered);
		}
		else {
			DisplayInfoHolder
					.getVideoCaptureHandler()
					.handleRenderResult(sessionKey, rendered, recordingOrder);
		}
	}
	
	private synchronized void advanceQueue() {
		// We are removing one element and advancing the queue
		pendingTasks.poll();
		// Execute the next one, if available
		executeHead();
	}
	
	public synchronized void enqueue(@NonNull String sessionKey, boolean handlingCachedSession, int recordingOrder) {
		// Add a render task into the pending task queue
		pendingTasks.add(new RenderTaskImpl(sessionKey, handlingCachedSession, this, recordingOrder));
		// and start execution, if it's not yet in progress
		executeHead();
	}
	
	@Override
	public void onRenderSucceeded(@NonNull String sessionKey, boolean isHandlingCachedSession, int recordingOrder) {
		Logger.debug(TAG, "Rendering task succeeded " + sessionKey);
		
		FileCache.getVideoImagesFolder(true, true, sessionKey, String.valueOf(recordingOrder));
		
		// Update session information
		notifySessionHandlers(
				sessionKey,
				isHandlingCachedSession,
				true,
				recordingOrder
		);
		
		// Handlers are notified before the head is removed.
		advanceQueue();
	}
	
	@Override
	public void onRenderFailed(@NonNull String sessionKey, boolean isHandlingCachedSession, int recordingOrder) {
		Logger.debug(TAG, "Rendering task failed " + sessionKey);
		
		// Update session information
		notifySessionHandlers(
				sessionKey,
				isHandlingCachedSession,
				false,
				recordingOrder
		);
		
		advanceQueue();
	}
}
