/*
 * Turns the MotionEvent stream of one view into tap, scroll, multi-touch and release callbacks
 * that subclasses implement. onTouchEvent sends each masked action to a handler. ACTION_DOWN
 * resets the per-gesture state: the down and last positions per pointer id, the travelled
 * distance, the tap flag and the raw-minus-local offset. Later handlers read and update that
 * state. Moves add up the travelled distance across all pointers, clearing the tap flag past a
 * small slop and emitting a scroll each time a larger slop is crossed. Points passed to callbacks
 * are shifted by the offset into raw screen coordinates.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.MotionEvent;

import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.TouchPoint;
import com.cyvazo.sdk.smartlook.util.DeviceMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MultiTouchTracker {
  /**
   * Sum of the path lengths of all pointers since the last down or the last emitted scroll.
   */
  private float distance;
  /**
   * Position of each pointer id when it went down; it stays null until the first ACTION_DOWN, so
   * other handlers ignore events before that.
   */
  private Map<Integer, FloatPoint> downPoints;
  /**
   * Most recent position of each pointer id, used as the start of that pointer's next move
   * segment.
   */
  private Map<Integer, FloatPoint> lastPoints;
  // difference between raw screen coordinates and view-local coordinates
  private float offsetX;
  private float offsetY;
  /**
   * True from ACTION_DOWN until the accumulated distance reaches moveSlop; it decides tap versus
   * scroll on ACTION_UP.
   */
  private boolean tapCandidate;
  // travelled distance after which a gesture is no longer a tap / emits a scroll
  private static final float moveSlop = DeviceMetrics.getScreenSize() * 0.03F;
  /**
   * If getScreenSize returns 1000, moveSlop is 30 and scrollSlop is 70, so the tap flag clears
   * before the first scroll fires.
   */
  private static final float scrollSlop = DeviceMetrics.getScreenSize() * 0.07F;
  public static final MultiTouchTracker.Companion Companion = new MultiTouchTracker.Companion((DefaultConstructorMarker)null);

  protected abstract void onTap(@NotNull FragmentEvent event);

  protected abstract void onScroll(@NotNull FragmentEvent event);

  protected abstract void onMultiTouch(@NotNull FragmentEvent event);

  protected abstract void onRelease(@NotNull FragmentEvent event);

  /**
   * Straight-line length between two points; from (0,0) to (3,4) it returns 5.
   */
  private final float distance(FloatPoint prev, FloatPoint cur) {
    return (float)Math.hypot(Math.abs(cur.getX() - prev.getX()), Math.abs(cur.getY() - prev.getY()));
  }

  /**
   * Converts stored positions to screen-space TouchPoints by adding the offset and truncating to
   * int; null entries are skipped.
   */
  private final List<TouchPoint> toPoints(Map<Integer, FloatPoint> map) {
    Collection points = new ArrayList();
    Iterator iterator = map.entrySet().iterator();

    while(iterator.hasNext()) {
      Entry entry = (Entry)iterator.next();
      int id = ((Number)entry.getKey()).intValue();
      FloatPoint pos = (FloatPoint)entry.getValue();
      if (pos != null) {
        points.add(new TouchPoint((int)(pos.getX() + this.offsetX), (int)(pos.getY() + this.offsetY), id));
      }
    }

    return (List)points;
  }

  /**
   * Starts a gesture from pointer index 0 with fresh maps, so any state left from the previous
   * gesture is dropped.
   */
  private final void onDown(MotionEvent event) {
    int pointerId = event.getPointerId(0);
    float x = event.getX(0);
    float y = event.getY(0);
    // The offset is taken once here and reused for every pointer and every later event; rawX 500
    // with local x 120 gives 380.
    this.offsetX = event.getRawX() - x;
    this.offsetY = event.getRawY() - y;
    this.downPoints = new HashMap<>();
    this.lastPoints = new HashMap<>();
    Map downs = this.downPoints;
    if (downs == null) {
      Intrinsics.throwNpe();
    }

    downs.put(pointerId, new FloatPoint(x, y));
    Map lasts = this.lastPoints;
    if (lasts == null) {
      Intrinsics.throwNpe();
    }

    lasts.put(pointerId, new FloatPoint(x, y));
    this.distance = (float)0;
    this.tapCandidate = true;
  }

  /**
   * Walks every pointer in the event; a move seen before any ACTION_DOWN stops at the null check
   * and does nothing.
   */
  private final void onMove(MotionEvent event) {
    Iterable indices = this.pointerIndices(event);
    Iterator iterator = indices.iterator();

    while(iterator.hasNext()) {
      int index = ((IntIterator)iterator).nextInt();
      if (this.downPoints == null) {
        break;
      }

      if (this.lastPoints == null) {
        break;
      }

      int id = event.getPointerId(index);
      FloatPoint cur = new FloatPoint(event.getX(index), event.getY(index));
      Map lasts = this.lastPoints;
      if (lasts == null) {
        Intrinsics.throwNpe();
      }

      // A pointer with no previous position adds no distance this time, but it is stored below so
      // its next move counts.
      FloatPoint prev = (FloatPoint)lasts.get(id);
      if (prev != null) {
        this.distance += this.distance(prev, cur);
      }

      // Once cleared, the tap flag stays false for the rest of the gesture, because only onDown
      // sets it again.
      if (this.tapCandidate && this.distance >= moveSlop) {
        this.tapCandidate = false;
      }

      // Distance restarts at zero after each scroll and any excess is discarded; with a slop of
      // 70, moving 150 in steps of 10 emits scrolls at 70 and 140.
      if (this.distance >= scrollSlop) {
        this.distance = (float)0;
        List points = this.collectPoints(event);
        this.onScroll(new FragmentEvent(points));
      }

      lasts = this.lastPoints;
      if (lasts == null) {
        Intrinsics.throwNpe();
      }

      // Stored after the checks so the next event measures from this position.
      lasts.put(id, cur);
    }

  }

  /**
   * Handles both ACTION_UP and ACTION_CANCEL and does nothing if no gesture was started; the maps
   * are kept until the next ACTION_DOWN replaces them.
   */
  private final void onUp(MotionEvent event) {
    if (this.downPoints == null) {
      return;
    }

    // a gesture that never moved past the slop is reported as a tap at the down positions
    if (this.tapCandidate) {
      Map downs = this.downPoints;
      if (downs == null) {
        Intrinsics.throwNpe();
      }

      List points = this.toPoints(downs);
      this.onTap(new FragmentEvent(points));
    } else {
      // Otherwise the final positions from this event are reported as a scroll.
      List points = this.collectPoints(event);
      this.onScroll(new FragmentEvent(points));
    }

  }

  /**
   * Registers an extra finger only inside a started gesture, at its action index, then reports all
   * current pointers, including the new one, as multi-touch.
   */
  private final void onPointerDown(MotionEvent event) {
    if (this.downPoints != null && this.lastPoints != null) {
      int index = event.getActionIndex();
      int id = event.getPointerId(index);
      FloatPoint pos = new FloatPoint(event.getX(index), event.getY(index));
      Map downs = this.downPoints;
      if (downs == null) {
        Intrinsics.throwNpe();
      }

      downs.put(id, pos);
      Map lasts = this.lastPoints;
      if (lasts == null) {
        Intrinsics.throwNpe();
      }

      // Both maps hold the same FloatPoint object, but onMove replaces the lastPoints entry rather
      // than changing it, so downPoints keeps the start position.
      lasts.put(id, pos);
      this.onMultiTouch(new FragmentEvent(this.collectPoints(event)));
    }

  }

  /**
   * Reports every pointer in the event, including the one being lifted, and leaves that pointer in
   * the maps.
   */
  private final void onPointerUp(MotionEvent event) {
    this.onRelease(new FragmentEvent(this.collectPoints(event)));
  }

  /**
   * Current positions of all pointers in the event, moved into screen coordinates with the offset
   * taken at down.
   */
  private final List<TouchPoint> collectPoints(MotionEvent event) {
    Collection points = new ArrayList();
    Iterable indices = this.pointerIndices(event);
    Iterator iterator = indices.iterator();

    while(iterator.hasNext()) {
      int index = ((IntIterator)iterator).nextInt();
      int id = event.getPointerId(index);
      TouchPoint point = new TouchPoint((int)(event.getX(index) + this.offsetX), (int)(event.getY(index) + this.offsetY), id);
      points.add(point);
    }

    return (List)points;
  }

  /**
   * Half-open range of pointer indices; with two pointers it yields 0 and 1.
   */
  private final IntRange pointerIndices(MotionEvent event) {
    return RangesKt.until(0, event.getPointerCount());
  }

  protected final void onTouchEvent(@NotNull MotionEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP for any finger each
    // reach a single case.
    switch(event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        this.onDown(event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        this.onUp(event);
        break;
      case MotionEvent.ACTION_MOVE:
        this.onMove(event);
        break;
      // ACTION_OUTSIDE and any other action are ignored.
      case MotionEvent.ACTION_OUTSIDE:
      default:
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        this.onPointerDown(event);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        this.onPointerUp(event);
    }

  }

  /**
   * Empty holder with no members.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Mutable float pair for view-local pointer positions, with value equality.
   */
  private static final class FloatPoint {
    private float x;
    private float y;

    public FloatPoint(float x, float y) {
      this.x = x;
      this.y = y;
    }

    public final float getX() {
      return this.x;
    }

    public final void setX(float x) {
      this.x = x;
    }

    public final float getY() {
      return this.y;
    }

    public final void setY(float y) {
      this.y = y;
    }

    public final float component1() {
      return this.x;
    }

    public final float component2() {
      return this.y;
    }

    @NotNull
    public final FloatPoint copy(float x, float y) {
      return new FloatPoint(x, y);
    }

    @NotNull
    public static FloatPoint copy$default(FloatPoint point, float x, float y, int mask, Object marker) {
      if ((mask & 1) != 0) {
        x = point.x;
      }

      if ((mask & 2) != 0) {
        y = point.y;
      }

      return point.copy(x, y);
    }

    @Override
    @NotNull
    public final String toString() {
      return "FloatPoint(x=" + this.x + ", y=" + this.y + ")";
    }

    @Override
    public final int hashCode() {
      // Hashes the bit patterns, consistent with equals, which uses Float.compare; so NaN equals
      // NaN and 0.0 differs from -0.0.
      return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }

    @Override
    public final boolean equals(@Nullable Object other) {
      if (this != other) {
        if (other instanceof FloatPoint) {
          FloatPoint point = (FloatPoint)other;
          if (Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }
  }
}
