/*
 * Manages stickers (emoji and text) layered over the photo inside an EditorView. The Builder takes
 * the EditorView as both the container and the source of the base ImageView, and build copies its
 * settings into the editor. addEmoji, which addText also goes through, inflates a view with
 * createView, attaches a ViewTouchListener whose border toggle shows or hides a gray frame and a
 * close icon, and centres the view with addViewToCanvas. addedViews tracks what is on the canvas,
 * and removedViews tracks what the close icon took off. saveImage hides every border, grabs the
 * layout's drawing cache on the UI thread, and writes it as a PNG on a background thread,
 * reporting the result through OnSaveListener.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor {

    private static final String TAG = PhotoEditor.class.getSimpleName();

    private Context context;
    private RelativeLayout rootView;
    private ImageView sourceImageView;
    private View anchorView;
    private boolean selectable;
    private final LayoutInflater inflater;
    /**
     * Stickers currently on the canvas, in the order they were added; its size is the layer count
     * passed to the editor callbacks.
     */
    public List<View> addedViews;
    private EditorCallbacks editorListener;
    /**
     * Views taken off the canvas by their close icon; clearAll empties this list too.
     */
    private List<View> removedViews;
    private Typeface textTypeface, emojiTypeface;

    /**
     * Every view made by addEmoji; neither removeView nor clearAll takes entries out of this list.
     */
    private ArrayList<View> emojiViews = new ArrayList<>();


    /**
     * Interface callback to retrieving image save events, Success or failure
     */
    public interface OnSaveListener {
        void onSaveSuccess(@NonNull String imagePath);

        void onSaveFailed(@NonNull Exception e);
    }

    @SuppressLint("ClickableViewAccessibility")
    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.rootView = builder.container;
        this.sourceImageView = builder.sourceImage;
        this.anchorView = builder.anchorView;
        this.selectable = builder.selectable;
        this.textTypeface = builder.textTypeface;
        this.emojiTypeface = builder.emojiTypeface;
        // The inflater comes from the builder's context, so that context must be non-null when
        // build is called.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addedViews = new ArrayList<>();
        removedViews = new ArrayList<>();
    }

    /**
     * Acts only on a view tracked in addedViews: it moves the view to removedViews and reports the
     * new count. An untracked or already removed view is ignored, so a second tap on the same
     * close icon does nothing.
     */
    private void removeView(View v) {



        if (addedViews.size() > 0) {
            if (addedViews.contains(v)) {

                rootView.removeView(v);
                addedViews.remove(v);
                removedViews.add(v);
                if (editorListener != null) editorListener.onEditorIndexChanged(addedViews.size());
            }
        }
    }

    @UiThread
    private void hideBorders() {
        // Clears the gray border and hides the close icon on each child of the root; children
        // without those ids, such as the base photo, find nothing and are skipped.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View viewAt = rootView.getChildAt(i);

            FrameLayout border = viewAt.findViewById(R.id.fl_border);
            if (border != null) {
                border.setBackgroundResource(0);
            }

            ImageView closeIcon = viewAt.findViewById(R.id.iv_close);
            if (closeIcon != null) {
                closeIcon.setVisibility(View.GONE);
            }
        }
    }

    private void onCleared() {

    }

    @NonNull
    private ViewTouchListener createTouchListener() {
        // Each sticker gets its own listener, built from the editor's current fields.
        // editorListener is read at this moment, so setEditorListener must be called before
        // stickers are added if their touch events are to reach it.
        return new ViewTouchListener(anchorView, rootView,
                sourceImageView, selectable,editorListener);
    }


    /**
     * Inflates the layout for the given type; BRUSH_DRAWING has no case, so for it this returns
     * null.
     */
    public View createView(@NonNull ElementType element) {
        View endView = null;
        switch (element) {
            case IMAGE:
                endView = inflater.inflate(R.layout.gbpview_photo_editor_image, null);
                break;
            case EMOJI:
                endView = inflater.inflate(R.layout.gbpemoji_text_layout, null);
                TextView emojiTextView = endView.findViewById(R.id.tv_emoji);
                if (emojiTextView != null) {
                    if (emojiTypeface != null) {
                        emojiTextView.setTypeface(emojiTypeface);
                    }
                    emojiTextView.setGravity(Gravity.CENTER);
                    emojiTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                }
                break;

            case TEXT:
                endView = inflater.inflate(R.layout.gbpemoji_text_layout, null);
                TextView editTextView = endView.findViewById(R.id.tv_emoji);
                if (editTextView != null && textTypeface != null) {
                    editTextView.setGravity(Gravity.CENTER);
                    if (emojiTypeface != null) {
                        editTextView.setTypeface(textTypeface);
                    }
                }

                break;

        }


        if (endView != null) {
            ImageView closeView = endView.findViewById(R.id.iv_close);
            if (closeView != null) {

                // Copied into a final local so that the anonymous listener removes the whole
                // sticker, not just the close icon it is attached to.
                final View itemView = endView;

                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        removeView(itemView);

                    }
                });
            }
        }

        return endView;
    }

    public ArrayList<View> getEmojiViews() {
        return emojiViews;
    }

    /**
     * Adds a centred sticker showing emojiName at 56sp. A null typeface keeps whatever createView
     * applied: the builder's emoji typeface, or the layout's default.
     */
    public void addEmoji(Typeface emojiTypeface, String emojiName) {
        final View emojiView = createView(ElementType.EMOJI);

        final TextView emojiTextView = emojiView.findViewById(R.id.tv_emoji);
        final FrameLayout frmBorder = emojiView.findViewById(R.id.fl_border);
        final ImageView imgClose = emojiView.findViewById(R.id.iv_close);
        if (emojiTypeface != null) {
            emojiTextView.setTypeface(emojiTypeface);
        }


        emojiTextView.setTextSize(56);
        emojiTextView.setText(emojiName);

        final ViewTouchListener touchListener = createTouchListener();
        touchListener.setBorderToggleListener(new ViewTouchListener.BorderToggleListener() {
            @Override
            public void toggleBorder() {
                // The border's tag records whether the sticker is selected, and no tag counts as
                // unselected. The first toggle shows the border and close icon and stores true;
                // the next one hides them and stores false.
                boolean selected = false;
                if (frmBorder.getTag() != null) {
                    selected = (boolean) frmBorder.getTag();
                }

                frmBorder.setBackgroundResource(selected ? 0 : R.drawable.gbprounded_border_gray);
                imgClose.setVisibility(selected ? View.GONE : View.VISIBLE);
                frmBorder.setTag(!selected);
            }

            @Override
            public void onBorderReset() {


            }
        });


        emojiViews.add(emojiView);
        emojiView.setOnTouchListener(touchListener);
        addViewToCanvas(emojiView, ElementType.EMOJI);

    }


    public void addViewToCanvas(View resultingView, final ElementType elementType) {


        // Every sticker starts centred at its wrapped size.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


        rootView.addView(resultingView, layoutParams);
        addedViews.add(resultingView);
        // The callback gets the new layer count, for example 3 after the third sticker is added.
        if (editorListener != null) editorListener.onItemLayerChanged(elementType, addedViews.size());

    }

    public void setEditorListener(@NonNull EditorCallbacks editorListener) {

        this.editorListener = editorListener;
    }

    public void addText(String text) {
        // Text takes the same path as an emoji, so it is created as an EMOJI element, drawn at
        // 56sp, and gets the emoji typeface that createView picked.
        addEmoji(null, text);
    }


    /**
     * A builder class to help when instantiating {@link PhotoEditor} in a
     * typical way (i.e. chaining calls to setters).
     */
    public static class Builder {
        private View anchorView;
        private Context context;
        private RelativeLayout container;
        private ImageView sourceImage;
        /**
         * Stickers are selectable unless setSelectable(false) is called.
         */
        private boolean selectable = true;
        private Typeface textTypeface, emojiTypeface;

        /**
         * Build a new {@link PhotoEditor}
         *
         * @param context context
         * @param photoEditorView photo editor view
         */
        public Builder(Context context, EditorView photoEditorView) {
            this.context = context;
            container = photoEditorView;
            // Calling getSource here also switches the photo to FIT_XY scaling.
            sourceImage = photoEditorView.getSource();
        }


        public Builder setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        /**
         * The font of the emoji that addEmoji and addText place.
         */
        public Builder setDefaultEmojiTypeface(Typeface emojiTypeface) {
            this.emojiTypeface = emojiTypeface;
            return this;
        }


        /**
         * @return {@link PhotoEditor} built with parameters of this {@link PhotoEditor.Builder}
         */
        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }


    /**
     * onPreExecute runs on the UI thread before doInBackground, so borders are hidden, the old
     * drawing cache is dropped and the layout is captured there; the background only writes it.
     */
    @SuppressLint("StaticFieldLeak")
    @RequiresPermission(allOf= Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveImage( @NonNull final String imagePath, @NonNull final OnSaveListener onSaveListener) {


        // The capture Bitmap is set in onPreExecute and read in doInBackground. The exception the
        // task returns, or null, decides which listener callback onPostExecute calls.
        new AsyncTask<String, String, Exception>() {
            private Bitmap capture;

            @SuppressLint("MissingPermission")
            @Override
            @RequiresPermission(allOf= Manifest.permission.WRITE_EXTERNAL_STORAGE)
            protected Exception doInBackground(String... strings) {

                File imageFile = new File(imagePath);

                Exception exception = null;

                try {
                    // Passing false truncates any existing file at imagePath instead of appending
                    // to it.
                    FileOutputStream fileOut = new FileOutputStream(imageFile, false);
                    try {
                        if (rootView != null) {
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            capture.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                        }

                        fileOut.flush();
                    } finally {
                        // Closing in finally releases the file even when compress or flush throws;
                        // that exception is then caught below and reported as a failure.
                        fileOut.close();
                    }


                } catch (Exception e) {
                    exception = e;
                }

                return exception;
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);

                if (e == null) {
                    onSaveListener.onSaveSuccess(imagePath);
                } else {
                    onSaveListener.onSaveFailed(e);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                hideBorders();
                rootView.setDrawingCacheEnabled(false);
                rootView.setDrawingCacheEnabled(true);
                capture = rootView.getDrawingCache();

            }
        }.execute();


    }

    public void clearAll() {
        // Removes only the tracked stickers from the root, so the base photo stays, and then
        // resets both lists.
        for (int i = 0; i < addedViews.size(); i++) {
            rootView.removeView(addedViews.get(i));
        }
        addedViews.clear();
        removedViews.clear();
        onCleared();
    }

    public void addExistingView(View view, final ElementType elementType) {

        // Uses the root's default layout params and leaves addedViews unchanged, so the reported
        // count does not include this view.
        rootView.addView(view);
        if (editorListener != null) editorListener.onItemLayerChanged(elementType, addedViews.size());

    }


}
