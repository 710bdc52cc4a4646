/*
 * Gives each activity lifecycle callback declared here an empty body, so a subclass registered
 * with an Application overrides only the events it cares about.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract, so it is used only through a subclass; any callback left un-overridden ignores its
 * event.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
	@Override
	public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

	@Override
    public void onActivityDestroyed(@NotNull Activity activity) {
    }

	@Override
    public void onActivityStarted(@NotNull Activity activity) {
    }

	@Override
    public void onActivityStopped(@NotNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
    }

	@Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @Nullable Bundle outState) {
    }
}
