package com.cyvazo.sdk.smartlook.analytics.render;

/**
 * One unit of work of the {@link RenderTaskQueue}: renders a record and reports the result to its listener.
 */
public interface RenderTask {
	/**
	 * Has no result: the outcome goes to the listener.
	 */
	void execute();
}
