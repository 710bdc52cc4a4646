/*
 * A mutable pair of integer x and y values, both of which can be changed after construction.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

public final class VideoSize {
  private int x;
  private int y;

  public VideoSize(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final int getX() {
    return this.x;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final int getY() {
    return this.y;
  }

  public final void setY(int y) {
    this.y = y;
  }
}
