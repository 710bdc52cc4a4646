/*
 * Static helpers for naming activities and fragments and for placing views on the screen.
 * getViewRect builds on getPositionOnScreen, and intersectRects compares two such rects. The
 * shared ViewFinder collects views of a class from a subtree.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Names of screens and where their views are on the screen.
public final class ActivityNames {

    /**
     * One shared stateless finder; each call builds its own result list.
     */
    @NotNull
    public static final ViewFinder viewFinder = new ViewFinder();

    private ActivityNames() {
    }

    @NotNull
    public static String getActivityName(@NotNull Activity activity) {
        // Simple names drop the package, so same-named classes in different packages give the same
        // name, and an anonymous activity class gives an empty string.
        return activity.getClass().getSimpleName();
    }

    @NotNull
    public static String getFragmentName(@NotNull Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    // The view itself when it lies in the root's hierarchy, otherwise null
    @Nullable
    public static View findDescendant(@NotNull ViewGroup root, @NotNull View view) {
        // The root itself counts as part of its hierarchy.
        if (view == root) {
            return view;
        }
        // Depth-first search by identity, not equals; the result is the view passed in or null, so
        // it works as a membership test.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child == view) {
                return view;
            }
            if (child instanceof ViewGroup) {
                View found = findDescendant((ViewGroup) child, view);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @NotNull
    public static Point getPositionOnScreen(@NotNull View view) {
        int[] location = new int[2];
        // Fills the top-left corner of the view in screen coordinates.
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    // The view's bounds in screen coordinates
    @NotNull
    public static Rect getViewRect(@NotNull View view) {
        Point position = getPositionOnScreen(view);
        // Right and bottom are exclusive: a view at (10,20) sized 100x50 gives Rect(10,20,110,70).
        return new Rect(position.x, position.y, position.x + view.getWidth(), position.y + view.getHeight());
    }

    // The area both rects cover, or null when they do not overlap
    @Nullable
    public static Rect intersectRects(@NotNull Rect first, @NotNull Rect second) {
        // Copies first because Rect.intersect changes its receiver. Rects that only share an edge
        // count as not overlapping. For example, (0,0,100,100) and (50,50,150,150) give
        // (50,50,100,100).
        Rect intersection = new Rect(first);
        return intersection.intersect(second) ? intersection : null;
    }

    public static final class ViewFinder {

        // The view and all its descendants that are instances of the class
        @NotNull
        public List<View> findViewsByClass(@NotNull View view, @NotNull Class<?> clazz) {
            // The starting view is included when it matches, ahead of its descendants.
            List<View> found = new ArrayList<>();
            collect(view, clazz, found);
            return found;
        }

        private void collect(View view, Class<?> clazz, List<View> found) {
            // Pre-order: a parent is added before its children, and children in index order.
            if (clazz.isInstance(view)) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), clazz, found);
                }
            }
        }
    }
}
