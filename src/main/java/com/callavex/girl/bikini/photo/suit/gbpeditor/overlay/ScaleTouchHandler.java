/*
 * Turns touches into the center and radius of the radial shift, and keeps the radial view and its
 * circle guide in step with them. A one-finger drag moves the center, a two-finger pinch scales
 * the radius, and a tap without a drag moves the center to the tap; there is no rotation. Guide
 * visibility follows the same animation chain as the linear handler, with animState telling the
 * shared listener what to redraw or hide. setup must run before any touch or showOverlay.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.callavex.girl.bikini.photo.suit.R;

public class ScaleTouchHandler {

    private long downTime;
    private Animation alphaInAnim = null;
    private boolean dragging;
    // Phase that started the current guide animation: 1 tap or show, 2 drag, 3 fade-out
    private int animState;
    private Animation photoAlphaOutAnim = null;
    private TouchPoint downPoint = new TouchPoint();
    private float radius;
    private TouchPoint center = new TouchPoint();
    private CircleGuideView guideView = null;
    private TouchPoint dragPoint = new TouchPoint();
    private Context context = null;
    private RadialShiftView radialView = null;
    private int screenSize;
    private Bitmap secondBitmap = null;
    private Animation photoAlphaInAnim = null;
    private double lastDistance;
    private Bitmap firstBitmap = null;


    public ScaleTouchHandler(Context context) {
        this.context = context;
        screenSize = EditorUtils.getScreenWidth(context);
        // By default the center is the middle of a square as wide as the screen and the radius is
        // three sixteenths of that width, for example 135 on a 720 px screen.
        center.setPoint(screenSize / 2, screenSize / 2);
        radius = screenSize * 0.1875f;
    }

    public void showOverlay() {
        radialView.setVisibility(View.VISIBLE);
        startAnimation(guideView, photoAlphaInAnim, 1);
    }

    /**
     * base is stored as firstBitmap and fade as secondBitmap; layer 0 redraws use secondBitmap.
     */
    public void setup(RadialShiftView radial, CircleGuideView guide, Bitmap base, Bitmap fade) {
        radialView = radial;
        guideView = guide;
        firstBitmap = base;
        secondBitmap = fade;

        loadAnimations();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only raw coordinates are kept, because this handler needs no rotation start
                // points.
                downPoint.x = motionEvent.getRawX();
                downPoint.y = motionEvent.getRawY();
                if (motionEvent.getPointerCount() == 1) {
                    dragging = false;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift without a drag moves the center to the finger in view coordinates and
                // plays the fade-in as state 1; after a drag the guide fades out and layer 1 is
                // drawn.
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
                // The (-1, -1) marker left by a pointer lift makes the next move re-anchor instead
                // of moving the center.
                if (downPoint.x == -1.0f && downPoint.y == -1.0f) {
                    downPoint.x = motionEvent.getRawX();
                    downPoint.y = motionEvent.getRawY();
                } else if (motionEvent.getPointerCount() != 1 && motionEvent.getPointerCount() == 2) {
                    dragging = true;
                    double distance = EditorUtils.pinchDistance(motionEvent);
                    // The radius is scaled by the ratio of distances since the last step and never
                    // drops below 40. For example, radius 135 with fingers moving from 200 to 100
                    // px apart becomes 67.5.
                    radius = (float) (radius * (distance / lastDistance));
                    radius = Math.max(radius, 40.0f);
                    refreshOverlays(0);
                    // Storing the distance makes each step scale relative to the previous step
                    // rather than to the start of the pinch.
                    lastDistance = distance;
                } else {
                    dragPoint.x = motionEvent.getRawX();
                    dragPoint.y = motionEvent.getRawY();
                    // Only the first drag move starts the fade-in, as state 2.
                    if (!dragging) {
                        dragging = true;
                        try {
                            startAnimation(guideView, alphaInAnim, 2);
                        } catch (Exception e) {
                        }
                    }
                    // The center moves by the raw delta since the last step. For example, from
                    // (360,360) a move of 10 right and 5 up gives (370,355).
                    center.x += dragPoint.x - downPoint.x;
                    center.y += dragPoint.y - downPoint.y;
                    downPoint.x = dragPoint.x;
                    downPoint.y = dragPoint.y;
                    refreshOverlays(0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline distance is taken only when exactly two fingers are down.
                if (motionEvent.getPointerCount() == 2) {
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
        configureAnimation(alphaInAnim);
        configureAnimation(photoAlphaOutAnim);
        configureAnimation(photoAlphaInAnim);
    }

    /**
     * Fill-after holds each fade's final alpha on the guide, and all three animations get a
     * listener that routes callbacks back here.
     */
    private void configureAnimation(Animation animation) {
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new ScaleAnimationCallback());
    }

    /**
     * Redraws at the current center and radius, also after a tap or a new blur, before any drag.
     * Layer 0 shows secondBitmap and any other layer shows firstBitmap.
     */
    private void refreshOverlays(int layer) {
        // Drawing errors are caught and dropped, so touch handling carries on.
        try {
            radialView.drawRadialGradient(layer, center.x, center.y, radius, secondBitmap, firstBitmap);
            radialView.invalidate();
            guideView.drawCircle(center.x, center.y, radius);
            guideView.invalidate();
        } catch (Throwable th) {}
    }

    private void onAnimationEnded() {

        // When state 1 ends it starts the fade-out as state 3. States 2 and 3 redraw and hide the
        // guide, and state 3 uses layer 1.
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

    private void onAnimationStarted() {

        // State 1 redraws layer 0 and shows the guide, state 2 only shows it, and state 3 redraws
        // layer 0 as the fade-out begins.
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
        // The state is set before the animation starts, so its start callback sees the new phase.
        animState = state;
        try {
            view.startAnimation(animation);
        } catch (Exception e) {
        }
    }

    class ScaleAnimationCallback implements Animation.AnimationListener {
        ScaleAnimationCallback() {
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
