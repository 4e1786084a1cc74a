/*
 * Keeps gesture state across the events of one touch sequence. A first finger records its raw
 * screen position; a second finger snapshots the distance, scale, rotation and finger vector. Each
 * move then either pinches relative to that snapshot or drags by raw deltas. Raw coordinates are
 * used for dragging because the view itself moves under the finger, which would shift view-local
 * ones.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Moves the view it is set on with one finger, and scales and rotates it with two. A touch that
 * does not move is a tap, which toggles the view's border when the editor is selectable.
 */
class ViewTouchListener implements View.OnTouchListener {

    private boolean selectable;
    private BorderToggleListener borderToggleListener;
    private float lastX, lastY;
    /**
     * startDistance 0 means no pinch is active.
     */
    private float startDistance, startScale, startRotation;
    private VectorPoint startVector = new VectorPoint();
    /**
     * Set once a drag passes the touch slop or a second finger lands; it keeps the lifted finger
     * from counting as a tap.
     */
    private boolean moved;

    ViewTouchListener(View anchorView, RelativeLayout parentView, ImageView sourceView,
                      boolean selectable, EditorCallbacks editorListener) {
        this.selectable = selectable;
    }

    void setBorderToggleListener(BorderToggleListener borderToggleListener) {
        this.borderToggleListener = borderToggleListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                view.bringToFront();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger takes the snapshot; a third one changes nothing.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    startVector = vector(event);
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Scale is relative to the snapshot, so it does not drift: fingers 100 px
                    // apart at scale 1 that spread to 150 px give 1.5.
                    float scale = startScale * distance(event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    VectorPoint start = new VectorPoint();
                    start.set(startVector.x, startVector.y);
                    view.setRotation(startRotation + VectorPoint.angleBetween(start, vector(event)));
                } else if (event.getPointerCount() == 1) {
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // Until the slop is passed, lastX is not updated, so small moves add up. With
                    // a slop of 16, a first step of 10 px moves nothing, then a second step of 10
                    // px moves the view 20 px at once.
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true;
                        view.setTranslationX(view.getTranslationX() + dx);
                        view.setTranslationY(view.getTranslationY() + dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a touch that ended without a drag or pinch.
                if (!moved && selectable && borderToggleListener != null) {
                    borderToggleListener.toggleBorder();
                }
                break;
        }
        // Consuming every event keeps this view receiving the rest of the sequence.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static VectorPoint vector(MotionEvent event) {
        VectorPoint vector = new VectorPoint();
        vector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        return vector;
    }

    /**
     * Shows or hides the border and close icon of the touched view.
     */
    interface BorderToggleListener {
        void toggleBorder();

        void onBorderReset();
    }
}
