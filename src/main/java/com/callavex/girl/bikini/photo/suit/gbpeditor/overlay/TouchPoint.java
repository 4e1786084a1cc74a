/*
 * A mutable x/y pair that the handlers update in place during gestures.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

public class TouchPoint {
    public float x;
    public float y;

    public void setPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
