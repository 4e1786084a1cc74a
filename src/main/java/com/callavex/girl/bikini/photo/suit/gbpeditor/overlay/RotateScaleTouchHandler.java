/*
 * Turns touches into the center, angle and radius of the linear shift, and keeps the linear view
 * and its guide lines in step with them. A one-finger drag moves the center. A two-finger move
 * rotates by the angle between the old and new finger vectors and scales the radius by the change
 * in finger distance. A tap without a drag moves the center to the tap. Guide visibility is driven
 * by animations whose listener reads animState, and setup must run before any touch or
 * showOverlay.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.callavex.girl.bikini.photo.suit.R;

public class RotateScaleTouchHandler {

    private long downTime;
    private Bitmap firstBitmap = null;
    private Animation alphaInAnim = null;
    private TouchPoint pointer1 = new TouchPoint();
    private boolean dragging;
    // Phase that started the current guide animation: 1 tap or show, 2 drag, 3 fade-out
    private int animState;
    private float angle;
    private TouchPoint center = new TouchPoint();
    private int screenSize;
    private Animation photoAlphaOutAnim = null;
    private LinearShiftView linearView = null;
    /**
     * Finger positions at the last pinch step. Each two-finger move measures its rotation from
     * these points and then replaces them.
     */
    private TouchPoint pinchStart1 = new TouchPoint();
    private float radius;
    /**
     * Raw screen position at the last drag step; (-1, -1) means a finger lifted, so the next move
     * only re-anchors.
     */
    private TouchPoint downPoint = new TouchPoint();
    private TouchPoint pinchStart2 = new TouchPoint();
    private Context context = null;
    /**
     * Finger distance at the last pinch step, set when a second pointer goes down and updated
     * after each scale.
     */
    private double lastDistance;
    private GuideLineView guideView = null;
    private TouchPoint dragPoint = new TouchPoint();
    private Bitmap secondBitmap = null;
    private Animation photoAlphaInAnim = null;
    private TouchPoint pointer2 = new TouchPoint();

    public RotateScaleTouchHandler(Context context) {
        this.context = context;
        screenSize = EditorUtils.getScreenWidth(context);
        // By default the center is the middle of a square as wide as the screen and the radius is
        // three eighths of that width. For example, a 720 px screen gives center (360, 360) and
        // radius 270.
        center.setPoint(screenSize / 2, screenSize / 2);
        angle = 0.0f;
        radius = screenSize * 0.375f;
    }


    public void showOverlay() {
        linearView.setVisibility(View.VISIBLE);
        // Plays the fade-in as state 1: its start redraws and shows the guides, and its end chains
        // into the fade-out.
        startAnimation(guideView, photoAlphaInAnim, 1);
    }

    public void setup(LinearShiftView linearShiftView, GuideLineView guideLineView, Bitmap bitmap, Bitmap bitmap2) {
        linearView = linearShiftView;
        guideView = guideLineView;
        firstBitmap = bitmap;
        secondBitmap = bitmap2;
        loadAnimations();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates anchor drags in screen space, while getX/getY seed the pinch in
                // view space.
                downPoint.x = motionEvent.getRawX();
                downPoint.y = motionEvent.getRawY();
                pinchStart1.x = motionEvent.getX(0);
                pinchStart1.y = motionEvent.getY(0);
                if (motionEvent.getPointerCount() >= 2) {
                    pinchStart2.x = motionEvent.getX(1);
                    pinchStart2.y = motionEvent.getY(1);
                }
                if (motionEvent.getPointerCount() == 1) {
                    dragging = false;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift without a drag moves the center to the finger; after a drag the guides
                // fade out and layer 1 is drawn at once.
                if (motionEvent.getPointerCount() == 1) {
                    if (!dragging) {
                        center.x = motionEvent.getX();
                        center.y = motionEvent.getY();
                        startAnimation(guideView, alphaInAnim, 1);
                    } else {
                        startAnimation(guideView, photoAlphaOutAnim, 3);
                        refreshOverlays(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a pointer goes up, the first move only re-anchors the drag, so the center
                // does not jump by the gap to the remaining finger.
                if (downPoint.x == -1.0f && downPoint.y == -1.0f) {
                    downPoint.x = motionEvent.getRawX();
                    downPoint.y = motionEvent.getRawY();
                } else if (motionEvent.getPointerCount() != 1 && motionEvent.getPointerCount() == 2) {
                    dragging = true;
                    pointer1.x = motionEvent.getX(0);
                    pointer1.y = motionEvent.getY(0);
                    pointer2.x = motionEvent.getX(1);
                    pointer2.y = motionEvent.getY(1);
                    float startDX = pinchStart2.x - pinchStart1.x;
                    float startDY = pinchStart2.y - pinchStart1.y;
                    float curDX = pointer2.x - pointer1.x;
                    float curDY = pointer2.y - pointer1.y;
                    // Uses the normalized dot product of the start and current finger vectors,
                    // converted to degrees. The cosine is clamped to 0..1, so one step turns at
                    // most 90 degrees.
                    float deltaAngle = (float) ((float) Math.acos(Math.max(Math.min((startDX * curDX + startDY * curDY) / Math.sqrt((startDX * startDX) + (startDY * startDY)) / Math.sqrt((curDX * curDX) + (curDY * curDY)), 1.0d), 0.0d)) * 180.0f / Math.acos(-1.0d));
                    // The sign of the 2D cross product gives the direction. For example, start
                    // (1,0) and current (0,1) give +1, so the angle changes by +90 degrees.
                    if (startDX * curDY - startDY * curDX < 0.0f) {
                        deltaAngle = -deltaAngle;
                    }
                    angle = angle + deltaAngle;
                    // Keeps the angle within 0..360, so 370 becomes 10 and -30 becomes 330.
                    while (angle > 360.0f) {
                        angle -= 360.0f;
                    }
                    while (angle < 0.0f) {
                        angle += 360.0f;
                    }
                    double distance = EditorUtils.pinchDistance(motionEvent);
                    // The radius is scaled by the ratio of distances since the last step and never
                    // drops below 40. For example, radius 200 with fingers moving from 100 to 150
                    // px apart becomes 300.
                    radius = (float) (radius * (distance / lastDistance));
                    radius = Math.max(radius, 40.0f);
                    refreshOverlays(0);
                    lastDistance = distance;
                    // Replacing the start points means each move adds only its own increment of
                    // rotation.
                    pinchStart1.x = pointer1.x;
                    pinchStart1.y = pointer1.y;
                    pinchStart2.x = pointer2.x;
                    pinchStart2.y = pointer2.y;
                } else {
                    dragPoint.x = motionEvent.getRawX();
                    dragPoint.y = motionEvent.getRawY();
                    // Only the first drag move starts the fade-in, as state 2; when it ends, layer
                    // 0 is redrawn and the guides are hidden.
                    if (!dragging) {
                        dragging = true;
                        startAnimation(guideView, alphaInAnim, 2);
                    }
                    dragPoint.x = motionEvent.getRawX();
                    dragPoint.y = motionEvent.getRawY();
                    // The center moves by the raw delta since the last step, and then the anchor
                    // moves to the current position.
                    center.x += dragPoint.x - downPoint.x;
                    center.y += dragPoint.y - downPoint.y;
                    downPoint.x = dragPoint.x;
                    downPoint.y = dragPoint.y;
                    refreshOverlays(0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStart1.x = motionEvent.getX(0);
                pinchStart1.y = motionEvent.getY(0);
                if (motionEvent.getPointerCount() >= 2) {
                    pinchStart2.x = motionEvent.getX(1);
                    pinchStart2.y = motionEvent.getY(1);
                    lastDistance = EditorUtils.pinchDistance(motionEvent);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                downPoint.x = -1.0f;
                downPoint.y = -1.0f;
                break;
        }
        return true;
    }
    private void loadAnimations() {
        alphaInAnim = AnimationUtils.loadAnimation(context, R.anim.smrtalpha_in);
        photoAlphaOutAnim = AnimationUtils.loadAnimation(context, R.anim.smrtphoto_alpha_out);
        photoAlphaInAnim = AnimationUtils.loadAnimation(context, R.anim.smrtphoto_alpha_in);
        configureAnimation(photoAlphaInAnim);
        configureAnimation(alphaInAnim);
        configureAnimation(photoAlphaOutAnim);
    }
    /**
     * Fill-after keeps each fade's final alpha on the guide view, and every animation gets a
     * listener that calls back into this handler.
     */
    private void configureAnimation(Animation animation) {
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new RotateAnimationCallback());
    }

    /**
     * Redraws at the current center and radius, also after a tap or a new blur, before any drag.
     * Layer 0 shows secondBitmap and any other layer shows firstBitmap.
     */
    private void refreshOverlays(int layer) {
        try {
            linearView.drawShiftGradient(layer, center.x, center.y, angle, radius, secondBitmap, firstBitmap);
            linearView.invalidate();
            guideView.drawGuideLines(center.x, center.y, angle, radius);
            guideView.invalidate();
        } catch (Throwable e2) {

        }
    }

    /**
     * When state 1 ends it starts the fade-out as state 3. States 2 and 3 redraw and hide the
     * guides, and state 3 switches to layer 1.
     */
    private void onAnimationEnded() {
        switch (animState) {
            case 2:
                refreshOverlays(0);
                guideView.setVisibility(View.GONE);
                return;
            case 3:
                refreshOverlays(1);
                guideView.setVisibility(View.GONE);
                return;
            case 1:
                startAnimation(guideView, photoAlphaOutAnim, 3);
                return;
            default:
                return;
        }
    }

    /**
     * State 1 redraws layer 0 and shows the guides, state 2 only shows them, and state 3 redraws
     * layer 0 as the fade-out begins.
     */
    private void onAnimationStarted() {
        switch (animState) {
            case 1:
                refreshOverlays(0);
                guideView.setVisibility(View.VISIBLE);
                return;
            case 2:
                guideView.setVisibility(View.VISIBLE);
                return;
            case 3:
                refreshOverlays(0);
                return;
            default:
                return;
        }
    }

    private void startAnimation(View view, Animation animation, int state) {
        // The state is set before the animation starts, so the callbacks of whichever animation is
        // running read the state set most recently.
        animState = state;
        try {
            view.startAnimation(animation);
        } catch (Exception e) {}
    }

    class RotateAnimationCallback implements Animation.AnimationListener {
        RotateAnimationCallback() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            onAnimationStarted();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onAnimationEnded();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
