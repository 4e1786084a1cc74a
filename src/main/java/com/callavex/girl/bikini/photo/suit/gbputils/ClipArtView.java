/*
 * A sticker that can be moved, resized and rotated inside a parent RelativeLayout, showing either
 * an image or emoji text, with close, rotate, zoom, flip and outline controls. Position and size
 * are held in the view's RelativeLayout margins, width and height. Every change is copied into the
 * bound ItemFactory.ImageItem, so that entity holds the current placement, rotation, mirror flag,
 * colour and bitmap. bind must run before any touch handler or setter, because they all write to
 * that entity. Dragging the image moves the view, the zoom button resizes it about its centre, and
 * the rotate button turns it about its centre. A ClipArtListener, if set, is told about taps and
 * delete presses.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;

import java.io.Serializable;

public class ClipArtView extends RelativeLayout implements Serializable {
    Context context;
    RelativeLayout container;
    public LayoutInflater inflater;
    ImageView imageView;
    TextView emojiText;
    Button closeButton;
    Button rotateButton;
    Button zoomButton;
    Button flipButton;
    Button outringButton;
    private ClipArtListener listener;
    /**
     * When true, the drag, zoom, rotate and close handlers do nothing, although the touch handlers
     * still consume their events; flip and setColor are not blocked.
     */
    boolean frozen;
    /**
     * Shared by three handlers with a different meaning in each, set again on every ACTION_DOWN:
     * the finger's offset from the margins when dragging, the raw start point when zooming, and
     * the start vector from the centre (y pointing up) when rotating.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * Snapshot of size, margins, centre and rotation taken on ACTION_DOWN by the zoom and rotate
     * handlers, used as the base for every following move.
     */
    int startWidth, startHeight;
    int startLeftMargin, startTopMargin;
    int centerX, centerY;
    float startRotation;
    ScreenScale screenUtil;
    /**
     * Read again from getParent on each use; the parent must be a RelativeLayout, or the cast in
     * the handlers throws ClassCastException.
     */
    RelativeLayout parentLayout;
    public ItemFactory.ImageItem clipArtEntity;
    /**
     * Records whether the last tap showed the controls; a tap flips it no matter what the buttons
     * currently show.
     */
    public boolean controlsShown = false;

    public ClipArtView(Context context, ScreenScale screenUtil) {
        super(context);
        frozen = false;
        this.context = context;
        this.screenUtil = screenUtil;
        container = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view itself, so the lookups below find its children here.
        inflater.inflate(R.layout.gbpclipart, this, true);

        imageView = findViewById(R.id.stikerimage);

        emojiText = findViewById(R.id.tv_emoji);

        // The tag holds the last colour applied by setColor and is 0 until then.
        imageView.setTag(0);
        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        flipButton = findViewById(R.id.flip);
        outringButton = findViewById(R.id.outring);

        imageView.setOnTouchListener(new OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Every tap passes this view to the listener and toggles the controls. ACTION_DOWN
                // has already shown them, so a tap while controlsShown is true hides them again.
                public boolean onSingleTapUp(MotionEvent e) {
                    if (listener != null)
                        listener.onClipArtSelected(container);
                    if (controlsShown) {
                        hideControls();
                        controlsShown = false;
                    } else {
                        showControls();
                        controlsShown = true;
                    }
                    return false;
                }

                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            public boolean onTouch(View view, MotionEvent event) {
                if (!frozen) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // Masking removes the pointer index, so events from a second finger match
                    // their cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            container.performClick();
                            container.bringToFront();
                            showControls();
                            // The finger's offset from the margins, kept during the drag so the
                            // grab point stays under the finger: margin 100 and a touch at raw 150
                            // give offset 50, and a move to raw 200 sets the margin to 150.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();
                            // Each axis moves only while no more than half of the view leaves the
                            // parent. For a 200 px wide view in a 1000 px parent, the left margin
                            // must stay between -100 and 900; outside that range the margin on
                            // that axis stays as it was.
                            if (x - touchOffsetX > -(container.getWidth() * 1 / 2) && x - touchOffsetX < parentLayout.getWidth() - container.getWidth() / 2)
                                layoutParams.leftMargin = x - touchOffsetX;
                            if (y - touchOffsetY > -(container.getHeight() * 1 / 2) && y - touchOffsetY < parentLayout.getHeight() - container.getHeight() / 2)
                                layoutParams.topMargin = y - touchOffsetY;
                            // Large negative right and bottom margins stop RelativeLayout from
                            // shrinking the view when it is pushed past the parent's right or
                            // bottom edge.
                            layoutParams.rightMargin = -1000;
                            layoutParams.bottomMargin = -1000;
                            container.setLayoutParams(layoutParams);
                            // Keeps the entity's stored placement in step with the view.
                            clipArtEntity.setLayoutParams(layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                    }
                    container.invalidate();
                    // The detector receives every event after the move logic, so a tap still
                    // toggles the controls.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                return frozen;
            }
        });

        zoomButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!frozen) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The start point, size and margins recorded here serve as the base
                            // for every move, so each move computes the size again from the start
                            // rather than adding to the last one.
                            touchOffsetX = x;
                            touchOffsetY = y;
                            startWidth = container.getWidth();
                            startHeight = container.getHeight();
                            int[] location = new int[2];
                            container.getLocationOnScreen(location);
                            startLeftMargin = layoutParams.leftMargin;
                            startTopMargin = layoutParams.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The drag vector is converted to an angle and a length, and the
                            // view's rotation is taken off the angle, which gives the drag along
                            // the view's own axes. At rotation 90, a straight downward drag of 50
                            // px has angle 90, which becomes 0, so the width grows by 100 and the
                            // height stays the same.
                            float degrees = (float) Math.toDegrees(Math.atan2((y - touchOffsetY), (x - touchOffsetX)));
                            if (degrees < 0) {
                                degrees += 360;
                            }
                            int diffXNew = (x - touchOffsetX);
                            int diffYNew = (y - touchOffsetY);

                            double dragLength = Math.sqrt(diffXNew * diffXNew + diffYNew * diffYNew);
                            diffXNew = (int) (dragLength * Math.cos(Math.toRadians(degrees - container.getRotation())));
                            diffYNew = (int) (dragLength * Math.sin(Math.toRadians(degrees - container.getRotation())));

                            // Each size grows by twice the drag while its margin moves back by one
                            // drag, so the centre stays fixed. With no rotation, dragging 30 right
                            // and 40 down adds 60 to the width and 80 to the height, and moves the
                            // left and top margins back by 30 and 40.
                            int newWidth = startWidth + 2 * diffXNew;
                            int newHeight = startHeight + 2 * diffYNew;
                            // A side changes only while it stays within bounds: width above a
                            // seventh of the screen width and below 1.25 times it, height above a
                            // seventh of the screen width and below 1.25 times the screen height;
                            // outside these, that side keeps its last value.
                            if (newWidth > screenUtil.getWidth() / 7 && newWidth < screenUtil.getWidth() + screenUtil.getWidth() / 4) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = startLeftMargin - diffXNew;
                            }
                            if (newHeight > screenUtil.getWidth() / 7 && newHeight < screenUtil.getHeight() + screenUtil.getHeight() / 4) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = startTopMargin - diffYNew;
                            }
                            container.setLayoutParams(layoutParams);
                            clipArtEntity.setLayoutParams(layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Ending the gesture fires the view's long-click handling.
                            container.performLongClick();
                            break;
                    }
                    container.invalidate();
                    return true;
                }
                return frozen;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!frozen) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] parentLocation = new int[2];
                    parentLayout.getLocationOnScreen(parentLocation);
                    // The touch point relative to the parent, which is the same frame as the
                    // margins.
                    int x = (int) event.getRawX() - parentLocation[0];
                    int y = (int) event.getRawY() - parentLocation[1];

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startRotation = container.getRotation();
                            // The centre comes from the margins plus half the size; rotating turns
                            // the view about its centre and does not change these values.
                            centerX = layoutParams.leftMargin + getWidth() / 2;
                            centerY = layoutParams.topMargin + getHeight() / 2;
                            touchOffsetX = x - centerX;
                            // y is measured upward from the centre, so atan2 gives the usual
                            // counter-clockwise angle.
                            touchOffsetY = centerY - y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int diffX = x - centerX;
                            int diffY = centerY - y;
                            // Start angle minus current angle gives a clockwise turn, which
                            // matches View rotation. Starting right of the centre (angle 0) and
                            // moving below it (angle -90) gives 90, so the view turns 90 degrees
                            // clockwise from where it started.
                            int angleNew = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX)) -
                                    Math.toDegrees(Math.atan2(diffY, diffX)));
                            // A negative result is moved into 0..359, and the modulo after adding
                            // startRotation keeps the final angle below 360.
                            if (angleNew < 0)
                                angleNew += 360;
                            container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            float rotation = (angleNew + startRotation) % 360;
                            rotate(rotation);
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    container.invalidate();
                    return true;
                }
                return frozen;
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is not removed here; the listener receives it.
                if (!frozen && listener != null)
                    listener.onClipArtDeleted(container);
            }
        });

        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flip();
            }
        });

        // The controls start hidden.
        hideControls();
    }

    /**
     * Builds new params with the given size and margins; the last argument is applied negated to
     * both the right and bottom margins.
     */
    private void applyBounds(int width, int height, int leftMargin, int topMargin, float rightMargin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = (int) -rightMargin;
        layoutParams.bottomMargin = (int) -rightMargin;
        setParams(layoutParams);
    }

    /**
     * After 500 ms on the calling thread's Looper, shrinks one side of the view to match the
     * bitmap's aspect ratio, shifts the margins by half the removed length to keep the view
     * centred, then shows the bitmap. For a 400×200 view and a 100×100 bitmap the view is wider,
     * so the height stays 200, the width becomes 200, and the left and right margins each grow by
     * 100. A side that would fall below 20% of its current length is set to 50 dp instead.
     */
    private void fitBitmap(Bitmap bitmap) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                float bitmapScale = (float) bitmap.getWidth() / bitmap.getHeight();
                float clipArtScale = (float) container.getWidth() / container.getHeight();

                int newWidth, newHeight;
                int dWidth = 0, dHeight = 0;

                if (clipArtScale > bitmapScale) {
                    newHeight = container.getHeight();
                    newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
                    if (newWidth < container.getWidth() * 0.2f) {
                        newWidth = (int) (container.getWidth() * 0.2f);
                        newWidth = screenUtil.dpToPx(context,50);
                    }
                    dWidth = container.getWidth() - newWidth;
                } else {
                    newWidth = container.getWidth();
                    newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
                    if (newHeight < container.getHeight() * 0.2f) {
                        newHeight = (int) (container.getHeight() * 0.2f);
                        newHeight = screenUtil.dpToPx(context,50);
                    }
                    dHeight = container.getHeight() - newHeight;
                }

                // Only a side that changed is written; a matching ratio leaves both size fields as
                // they were.
                if (newWidth != container.getWidth())
                    layoutParams.width = newWidth;
                if (newHeight != container.getHeight())
                    layoutParams.height = newHeight;
                if (dHeight != 0) {
                    layoutParams.topMargin += dHeight / 2;
                    layoutParams.bottomMargin += dHeight / 2;
                }
                if (dWidth != 0) {
                    layoutParams.leftMargin += dWidth / 2;
                    layoutParams.rightMargin += dWidth / 2;
                }

                container.setLayoutParams(layoutParams);
                clipArtEntity.setLayoutParams(layoutParams);
                container.invalidate();
                imageView.setImageBitmap(bitmap);
            }
        }, 500);
    }

    /**
     * A non-empty string is shown as text; null or empty locks the entity and shows the loading
     * image instead.
     */
    private void setEmoji(String emoji) {
        if (emoji != null && !emoji.equalsIgnoreCase("")) {
            emojiText.setText(emoji);
            clipArtEntity.setZOrder(-1);
        } else {
            clipArtEntity.setLocked(true);
            imageView.setImageResource(R.drawable.gbpic_loading);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * A bitmap the entity has already stored takes priority, and newBitmap is then ignored. Only
     * when none is stored is newBitmap loaded through Glide; the result is saved into the entity,
     * so the next bind takes the first path.
     */
    private void setImageNew(Bitmap newBitmap) {
        Bitmap bitmap = clipArtEntity.loadBitmap(context);
        if (bitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            fitBitmap(bitmap);
        } else {
            Glide.with(context).asBitmap().load(newBitmap).into(new SimpleTarget() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onResourceReady(Object resource, Transition glideAnimation) {
                    applyBitmap((Bitmap) resource, glideAnimation);
                }

                private void applyBitmap(Bitmap bitmap, Transition glideAnimation) {
                    if (bitmap != null) {
                        fitBitmap(bitmap);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        clipArtEntity.saveBitmap(context, bitmap);
                        clipArtEntity.setZOrder(-1);
                    } else {
                        // A null result gets the same locked placeholder as an empty emoji.
                        clipArtEntity.setLocked(true);
                        imageView.setImageResource(R.drawable.gbpic_loading);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            });
        }
    }

    /**
     * Applies the params to the view and records them in the entity, so a later bind can restore
     * the same placement.
     */
    private void setParams(RelativeLayout.LayoutParams params) {
        container.setLayoutParams(params);
        container.invalidate();
        clipArtEntity.setLayoutParams(params);
    }

    /**
     * The image is mirrored with rotationY, and the entity's mirror flag is toggled with it,
     * so that flag records the mirror state.
     */
    public void flip() {
        if (imageView.getRotationY() == 180) {
            imageView.setRotationY(0);
        } else {
            imageView.setRotationY(180);
        }
        clipArtEntity.toggleMirrored();
    }

    /**
     * Sets the angle in clockwise degrees on the view and stores it in the entity; the view is
     * drawn through a hardware layer.
     */
    public void rotate(float rotation) {
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        container.setRotation(rotation);
        container.invalidate();
        clipArtEntity.setRotation(rotation);
    }

    /**
     * Attaches the entity and restores its saved params. Without saved params, placement comes
     * from the entity's percent-based position and size, padded by 12 dp on each side for the
     * controls. For example, a box that converts to 300 px wide with 36 px of padding (12 dp at
     * density 3) gives a width of 372 and a left margin 36 px left of the box.
     */
    public void bind(ItemFactory.ImageItem entity, Bitmap bitmap, String stickerType, String emoji) {
        clipArtEntity = entity;

        if (clipArtEntity.getLayoutParams() != null) {
            setParams(clipArtEntity.getLayoutParams());
        } else {
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            float left = clipArtEntity.getLeftPercent();
            float top = clipArtEntity.getTopPercent();
            float width = clipArtEntity.getBorderWidth();
            float height = clipArtEntity.getBorderHeight();

            applyBounds((int) (screenUtil.percentOfWidth(width) + 2 * margin), (int) (screenUtil.percentOfHeight(height) + 2 * margin),
                    (int) (screenUtil.percentOfWidth(left) - margin), (int) (screenUtil.percentOfHeight(top) - margin), margin);

        }

        // stickerType must be non-null. Any other value leaves both content views at their current
        // visibility.
        if (stickerType.equalsIgnoreCase(AppConstants.STICKER_TYPE)) {
            imageView.setVisibility(View.VISIBLE);
            emojiText.setVisibility(View.GONE);
            setImageNew(bitmap);
        } else if (stickerType.equalsIgnoreCase(AppConstants.EMOJI_TYPE)) {
            imageView.setVisibility(View.GONE);
            emojiText.setVisibility(View.VISIBLE);
            setEmoji(emoji);
        }
        rotate(clipArtEntity.getRotation());
        // Applies the saved mirror state. The flag is switched off first because flip switches it
        // back, so the flag ends as stored and the image is mirrored.
        if (clipArtEntity.isMirrored()) {
            clipArtEntity.toggleMirrored();
            flip();
        }
    }

    public void hideControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        outringButton.setVisibility(View.INVISIBLE);
    }

    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        flipButton.setVisibility(View.VISIBLE);
        outringButton.setVisibility(View.VISIBLE);
    }

    public ItemFactory.ImageItem getClipArtEntity() {
        return clipArtEntity;
    }

    /**
     * Alpha in 0..1 scaled to 0..255 and rounded; for example, 0.5 gives 128.
     */
    public int getImageOpacity() {

        return Math.round(imageView.getAlpha() * 255);
    }

    public float getOpacity() {
        return imageView.getAlpha();
    }

    /**
     * Each of red, green and blue becomes 0.33 times the sum of the source channels plus the
     * matching channel of color, and alpha is left as it is, so the image turns grey and then
     * takes the tint. A black pixel becomes exactly color; a white one sums to about 252 plus the
     * tint and is clamped to 255. The image view must already have a drawable.
     */
    public void setColor(int color) {
        imageView.getDrawable().setColorFilter(null);
        float greyWeight = 0.33f;
        float[] colorMatrix = new float[]{
                greyWeight, greyWeight, greyWeight, 0, Color.red(color),
                greyWeight, greyWeight, greyWeight, 0, Color
                .green(color),
                greyWeight, greyWeight, greyWeight, 0, Color.blue
                (color),
                0, 0, 0, 1, 0};

        imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        imageView.setTag(color);
        container.performLongClick();
        clipArtEntity.setTag(screenUtil.toHexColor(color));
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, before
        // anything has changed.
        setColor(Color.parseColor(color));
    }

    public void setFreeze(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * The entity stores the bitmap at once, while the view resizes and shows it only after
     * fitBitmap's delay.
     */
    public void setImage(Bitmap bitmap) {
        clipArtEntity.saveBitmap(context, bitmap);
        fitBitmap(bitmap);
        container.performLongClick();
    }

    public void setOnClipArtListener(ClipArtListener listener) {
        this.listener = listener;
    }

    public void setScaleType(ImageView.ScaleType type) {
        imageView.setScaleType(type);
    }

    /**
     * Both callbacks receive this ClipArtView.
     */
    public interface ClipArtListener {
        void onClipArtSelected(View view);

        void onClipArtDeleted(View view);
    }

}
