/*
 * Builds a RelativeLayout whose one child, created in init, is a centred, full-size ImageView
 * holding the base photo. Each constructor goes through init, which creates that ImageView, loads
 * a drawable from the photo_src styled attribute when one is given, and adds the ImageView to the
 * layout. getSource hands the ImageView out after switching it to FIT_XY scaling.
 * PhotoEditor.Builder gets the photo this way and then places stickers on top of it in the same
 * layout.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callavex.girl.bikini.photo.suit.R;

public class EditorView extends RelativeLayout {
    /**
     * The base photo, created in init, so it is non-null once any constructor returns.
     */
    private ImageView sourceView;

    public EditorView(Context context) {
        super(context);
        // With no attributes, init skips the styled lookup and the image starts empty.
        init(null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @SuppressLint("Recycle")
    private void init(@Nullable AttributeSet attrs) {

        sourceView = new ImageView(getContext());
        // Sibling layout rules can refer to this view by id 1, as the ALIGN_TOP and ALIGN_BOTTOM
        // rules below do.
        sourceView.setId(1);
        // Lets the view size itself to the drawable's aspect ratio when its own size is not fixed.
        sourceView.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams sourceImgParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sourceImgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditorView);
            // Index 0 is the first attribute in R.styleable.EditorView; if no drawable is given, the
            // image stays empty.
            Drawable drawable = typedArray.getDrawable(R.styleable.EditorView_photo_src);
            if (drawable != null) {
                sourceView.setImageDrawable(drawable);
            }
            // Recycling returns the TypedArray to the framework, so it must come after the
            // drawable has been read.
            typedArray.recycle();
        }

        LayoutParams relativeParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeParam.addRule(RelativeLayout.ALIGN_TOP, 1);
        relativeParam.addRule(RelativeLayout.ALIGN_BOTTOM, 1);


        addView(sourceView, sourceImgParam);
    }

    public ImageView getSource() {
        // FIT_XY is set on every call and overrides any earlier scale type, so the photo is
        // stretched to fill the view without keeping its aspect ratio.
        sourceView.setScaleType(ImageView.ScaleType.FIT_XY);
        return sourceView;
    }
}
