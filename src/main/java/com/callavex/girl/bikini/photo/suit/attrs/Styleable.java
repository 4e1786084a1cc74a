package com.callavex.girl.bikini.photo.suit.attrs;

import com.callavex.girl.bikini.photo.suit.R;

/**
 * Attribute arrays of the app's custom views, as declared in res/values/attrs.xml.
 */
public class Styleable {

    /**
     * EditorView's attributes; index 0 is photo_src, the drawable shown as the source picture.
     */
    public static final int[] EditorView = R.styleable.EditorView;
}
