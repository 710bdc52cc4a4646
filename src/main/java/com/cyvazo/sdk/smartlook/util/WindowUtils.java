package com.cyvazo.sdk.smartlook.util;

import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WindowUtils {

    private WindowUtils() {
    }

    // The window a view root belongs to: a window's DecorView keeps it in mWindow
    // (as this$0 where DecorView was PhoneWindow's inner class). Other roots, e.g. popups, have none.
    @Nullable
    public static Window getWindow(@NotNull View rootView) {
        // The search goes from the root's own class up through its superclasses and stops before
        // View. The first Window found, from the most specific class, wins.
        for (Class<?> clazz = rootView.getClass(); clazz != null && clazz != View.class; clazz = clazz.getSuperclass()) {
            for (String fieldName : new String[]{"mWindow", "this$0"}) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    // A missing field or a refused access is skipped, and so is a value that is
                    // not a Window. The next name or superclass is tried.
                    Object value = field.get(rootView);
                    if (value instanceof Window) {
                        return (Window) value;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
