/*
 * Three bitmaps work together. original is the photo as given and is never drawn on; base is the
 * starting point that strokes replay from; maskBitmap is base plus the applied strokes, and it is
 * what gets drawn. transform places the photo in the view, and inverseMatrix is recomputed after
 * each change so touches map into photo pixels. Strokes are recorded in photo pixels, so a later
 * zoom does not change what they cover. Undo, redo and reset rebuild maskBitmap by replaying the
 * remaining strokes onto a fresh copy of base.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callavex.girl.bikini.photo.suit.R;

import java.util.ArrayList;

/**
 * Shows the user's photo over the suit screen. With the cursor hidden, one finger moves the photo
 * and two fingers zoom it. With the cursor shown (erase mode), a touch erases the photo's pixels
 * under a round brush that sits cursorOffset pixels above the finger; each stroke can be undone
 * and redone.
 */
public class PhotoEditView extends View {

    /**
     * Brush outline and finger dot, drawn while erasing.
     */
    public Paint circlePaint, dotPaint;
    /**
     * The erase stroke; its width is the brush size.
     */
    public Paint strokePaint;
    /**
     * In view pixels. The cursor ring reads it at each draw, while strokePaint's width is set from
     * it only once, in the constructor.
     */
    public float brushRadius = 20;
    public int cursorOffset;
    /**
     * True while the brush cursor is drawn; a touch in erase mode sets it.
     */
    public boolean cursorShown;
    /**
     * Erase mode: touches erase instead of moving the photo.
     */
    public boolean eraseMode;
    /**
     * Maps the photo onto the view; inverseMatrix maps touches back onto the photo.
     */
    public Matrix transform = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    /**
     * The photo as shown, with its erased pixels cleared.
     */
    public Bitmap maskBitmap;
    private Bitmap original;
    private Bitmap base;
    /**
     * strokes holds the applied strokes in order; undone is the redo stack, newest last.
     */
    private ArrayList<Stroke> strokes = new ArrayList<>();
    private ArrayList<Stroke> undone = new ArrayList<>();
    private Stroke stroke;
    private Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * touchX and touchY are the last finger position in view pixels, used for the cursor; lastX
     * and lastY feed the drag; startDistance 0 means no pinch.
     */
    private float touchX, touchY, lastX, lastY, startDistance;
    private Matrix startTransform = new Matrix();
    /**
     * placed makes the fit happen only once, so later size changes keep the user's zoom and
     * position.
     */
    private boolean placed, moved;

    public PhotoEditView(Context context, Bitmap bitmap) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        original = bitmap;
        // Working on ARGB_8888 copies keeps the given bitmap untouched for reset and gives an
        // alpha channel, so erased pixels turn transparent. The copies are mutable because strokes
        // draw into them.
        base = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.RED);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(brushRadius * 2);
    }

    /**
     * Fits the photo into the view, centred, at the first layout.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (!placed && width > 0 && height > 0) {
            // For a 1080×1920 view and a 2160×2160 photo, scale is min(0.5, 0.889) = 0.5, showing
            // 1080×1080 with offsets x 0 and y (1920 − 1080) / 2 = 420.
            float scale = Math.min((float) width / maskBitmap.getWidth(), (float) height / maskBitmap.getHeight());
            transform.setScale(scale, scale);
            transform.postTranslate((width - maskBitmap.getWidth() * scale) / 2, (height - maskBitmap.getHeight() * scale) / 2);
            transform.invert(inverseMatrix);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(maskBitmap, transform, photoPaint);
        if (eraseMode && cursorShown) {
            // The ring marks where pixels are erased, cursorOffset above the dot that marks the
            // finger.
            canvas.drawCircle(touchX, touchY - cursorOffset, brushRadius, circlePaint);
            canvas.drawCircle(touchX, touchY, 6, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eraseMode) {
            erase(event);
        } else {
            move(event);
        }
        invalidate();
        return true;
    }

    private void erase(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // The brush point is cursorOffset above the finger, mapped into photo pixels: with an
        // offset of 100, a touch at (500, 800) erases at view point (500, 700).
        float[] point = {touchX, touchY - cursorOffset};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cursorShown = true;
                circlePaint.setAlpha(255);
                dotPaint.setAlpha(255);
                // The brush width is turned into photo pixels once, when the stroke starts: at
                // display scale 0.5, a 40 px brush becomes 80 photo pixels, and the stroke keeps
                // that width.
                stroke = new Stroke(inverseMatrix.mapRadius(strokePaint.getStrokeWidth()));
                stroke.path.moveTo(point[0], point[1]);
                // A tap without a move still erases one dot.
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.path.lineTo(point[0], point[1]);
                    // The whole path so far is drawn again on each move, not only the newest
                    // segment.
                    stroke.drawOn(maskBitmap);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke != null) {
                    strokes.add(stroke);
                    // A new stroke ends any redo chain.
                    undone.clear();
                    stroke = null;
                }
                break;
        }
    }

    private void move(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                startTransform.set(transform);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Scale is relative to the snapshot taken at the second finger, centred on the
                    // current midpoint: fingers moving from 200 to 300 px apart give 1.5.
                    float scale = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) / startDistance;
                    transform.set(startTransform);
                    transform.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                } else if (event.getPointerCount() == 1) {
                    transform.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Any move event marks the photo as moved, even one with no change.
                moved = true;
                transform.invert(inverseMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays carries the drag on from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // 0 ends the pinch, so further moves with one finger drag again.
                startDistance = 0;
                break;
        }
    }

    /**
     * True once the photo has been moved or zoomed from its fitted place.
     */
    public boolean isMoved() {
        return moved;
    }

    public void hideCursor() {
        cursorShown = false;
        circlePaint.setAlpha(0);
        dotPaint.setAlpha(0);
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            // Replays every remaining stroke onto a copy of base, so its cost grows with the
            // number of strokes.
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    /**
     * Keeps what is erased and forgets the strokes, so undo and redo start afresh.
     */
    public void clearStrokes() {
        // base becomes the current result, so a later undo cannot bring back pixels erased before
        // this call.
        base = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        strokes.clear();
        undone.clear();
    }

    /**
     * Asks first, then brings back the photo as it was given, with nothing erased.
     */
    public void resetWithConfirm() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.reset)
                .setMessage(R.string.reset_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts again from original, so what clearStrokes kept is lost too.
                        base = original.copy(Bitmap.Config.ARGB_8888, true);
                        strokes.clear();
                        undone.clear();
                        redraw();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Contrast of the shown photo; progress 100 leaves it as it is, 200 doubles it, 0 makes it
     * flat grey.
     */
    public void setContrast(int progress) {
        float contrast = progress / 100f;
        // Each colour channel becomes value × contrast + shift, which keeps 128 fixed. At progress
        // 150, contrast 1.5 and shift −64 turn 200 into 236 and leave 128 at 128. Alpha is
        // untouched, and results are clamped to 0–255.
        float shift = 128 * (1 - contrast);
        photoPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0})));
        // Only the drawing paint changes; maskBitmap's pixels are left as they are.
        invalidate();
    }

    private void redraw() {
        maskBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        for (Stroke each : strokes) {
            each.drawOn(maskBitmap);
        }
        invalidate();
    }

    /**
     * One erase stroke, in the photo's pixels.
     */
    private class Stroke {
        Path path = new Path();
        float width;

        Stroke(float width) {
            this.width = width;
        }

        void drawOn(Bitmap bitmap) {
            // A copy of strokePaint keeps its round caps and joins. The stored photo-pixel width
            // replaces its view-pixel width, and CLEAR makes the covered pixels transparent.
            Paint paint = new Paint(strokePaint);
            paint.setStrokeWidth(width);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            new Canvas(bitmap).drawPath(path, paint);
        }
    }
}
