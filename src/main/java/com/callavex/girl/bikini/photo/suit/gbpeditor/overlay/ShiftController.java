/*
 * Owns the overlay views inside a RelativeLayout and routes each touch to the handler for the
 * current mode. Calling setBitmaps with a new pair rebuilds the linear view, its guide lines, the
 * radial view and its circle guide; each is drawn once at a default position, hidden, and then
 * handed with the bitmaps to both touch handlers. setMode shows the overlay for one mode and hides
 * the other shift view. The container must already be laid out, because the views take its height.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ShiftController {
    private Bitmap baseBitmap = null;
    private CircleGuideView circleGuideView = null;
    private Activity activity = null;
    private int canvasHeight = 0;
    private GuideLineView guideView = null;
    private int canvasWidth = 0;
    private Bitmap maskBitmap = null;
    private int mode = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private ScaleTouchHandler scaleHandler = null;
    /**
     * Screen width divided by canvas width; initState sets canvasWidth to the screen width, so
     * this comes to 1.
     */
    private double scaleRatio = 0.0;
    private RadialShiftView radialView = null;
    private Context context = null;
    private RotateScaleTouchHandler rotateHandler = null;
    private LinearShiftView linearView = null;
    private RelativeLayout container = null;

    public ShiftController(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        this.initActivity();
    }

    /**
     * Both handlers receive the base and mask bitmaps, and each stores the mask as secondBitmap,
     * which is drawn for layer 0.
     */
    public void applyBitmaps() {
        rotateHandler.setup(linearView, guideView, baseBitmap, maskBitmap);
        scaleHandler.setup(radialView, circleGuideView, baseBitmap, maskBitmap);
    }

    private void addGuideLineView() {
        guideView = new GuideLineView(context, canvasWidth, container.getHeight(), scaleRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        guideView.setLayoutParams(params);
        // The initial lines sit unrotated at the middle of a square as wide as the screen, at a
        // radius of 3/16 of that width.
        guideView.drawGuideLines(screenWidth / 2, screenWidth / 2, 0.0f, screenWidth * 0.1875f);
        guideView.setVisibility(View.GONE);
        container.addView(guideView);
    }

    /**
     * Views added later draw on top, so the radial view and circle guide sit above the linear view
     * and its guide lines.
     */
    private void addAllViews() {
        addLinearShiftView();
        addGuideLineView();
        addRadialShiftView();
        addCircleGuideView();
    }

    private void addCircleGuideView() {
        circleGuideView = new CircleGuideView(context, canvasWidth, container.getHeight(), scaleRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        circleGuideView.setLayoutParams(params);
        circleGuideView.drawCircle(screenWidth / 2, screenWidth / 2, screenWidth * 0.1875f);
        circleGuideView.setVisibility(View.GONE);
        container.addView(circleGuideView);
    }

    private void addLinearShiftView() {
        linearView = new LinearShiftView(context, canvasWidth, container.getHeight(), scaleRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        linearView.setLayoutParams(params);
        // Layer 1 draws the last argument, baseBitmap, so the initial linear layer shows the base
        // photo.
        linearView.drawShiftGradient(1, screenWidth / 2, screenWidth / 2, 0.0f, screenWidth * 0.1875f, maskBitmap, baseBitmap);
        linearView.setVisibility(View.GONE);
        container.addView(linearView);
    }

    private void addRadialShiftView() {
        radialView = new RadialShiftView(context, canvasWidth, container.getHeight(), scaleRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        radialView.setLayoutParams(params);
        // Mode 1 likewise draws baseBitmap under the initial circle mask.
        radialView.drawRadialGradient(1, screenWidth / 2, screenWidth / 2, screenWidth * 0.1875f, maskBitmap, baseBitmap);
        radialView.setVisibility(View.GONE);
        container.addView(radialView);
    }

    private void initActivity() {
        context = activity;
        initState();
    }

    /**
     * Both handlers are created before any views exist; they receive their views later, when
     * setBitmaps is called with isSame false.
     */
    private void initState() {
        scaleHandler = new ScaleTouchHandler(context);
        rotateHandler = new RotateScaleTouchHandler(context);
        mode = 0;
        screenWidth = EditorUtils.getScreenWidth(context);
        screenHeight = EditorUtils.getScreenHeight(context);
        canvasWidth = screenWidth;
        canvasHeight = screenHeight;
        scaleRatio = EditorUtils.getScreenWidth(context) / ((double) canvasWidth);
    }

    /**
     * Mode 0 consumes the event without handling it, and modes 1 and 2 return their handler's
     * result, which is always true.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = true;
        if (mode == 1) {
            handled = rotateHandler.onTouchEvent(motionEvent);
        } else if (mode == 2) {
            handled = scaleHandler.onTouchEvent(motionEvent);
        }
        return handled;
    }

    /**
     * With isSame true only these fields change, and the handlers keep the bitmaps from their last
     * setup. Each call with isSame false replaces the four views in the container.
     */
    public void setBitmaps(boolean isSame, Bitmap base, Bitmap mask) {
        baseBitmap = base;
        maskBitmap = mask;
        // The views are rebuilt before applyBitmaps, because setup passes the new views to the
        // handlers.
        if (!isSame) {
            container.removeView(linearView);
            container.removeView(guideView);
            container.removeView(radialView);
            container.removeView(circleGuideView);
            addAllViews();
            applyBitmaps();
        }
    }

    // 0: no overlay, 1: linear shift, 2: radial shift
    public void setMode(int mode) {
        // The mode is stored even when the views are missing, so touches still go to that mode's
        // handler; the visibility changes need the views created by setBitmaps.
        this.mode = mode;
        switch (mode) {
            case 0:
                if (radialView != null && linearView != null) {
                    radialView.setVisibility(View.GONE);
                    linearView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (radialView != null && rotateHandler != null) {
                    radialView.setVisibility(View.GONE);
                    rotateHandler.showOverlay();
                }
                break;
            case 2:
                if (linearView != null && scaleHandler != null) {
                    linearView.setVisibility(View.GONE);
                    scaleHandler.showOverlay();
                }
                break;
        }
    }

}
