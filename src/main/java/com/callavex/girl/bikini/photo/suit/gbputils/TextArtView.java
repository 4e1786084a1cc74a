/*
 * Turns a ClipArtView into an editable text sticker: the inherited emoji text view shows the text,
 * and the inherited flip button becomes an edit button. The current text, colour and typeface are
 * kept in fields, so an edit tap can hand them to the TextArtListener. Deleting detaches the view
 * from its parent before the listener hears of it. bind fills the frame and the fields; updateText
 * changes only the text and the fields.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;

/**
 * A text sticker. It moves, resizes and rotates like a ClipArtView; its close button deletes it
 * and the button that mirrors a picture edits the text instead.
 */
public class TextArtView extends ClipArtView {

    /**
     * Receives edit and delete events; while it is null, both events are handled only locally.
     */
    private TextArtListener textArtListener;
    private String text;
    private int color;
    private Typeface typeface;

    public TextArtView(Context context, ScreenScale screenUtil) {
        super(context, screenUtil);
        flipButton.setText(R.string.edit);
        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A frozen sticker ignores the edit tap. The stored fields, not the view's current
                // state, are passed, so the listener gets what updateText last set.
                if (!frozen && textArtListener != null)
                    textArtListener.onTextArtEdited(TextArtView.this, text, color, typeface);
            }
        });
        // The text grows and shrinks with the sticker's frame.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(emojiText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Replaces any clip-art listener set earlier with one that reacts only to deletion;
        // selection does nothing here.
        setOnClipArtListener(new ClipArtListener() {
            @Override
            public void onClipArtSelected(View view) {
            }

            // The view is removed before the listener is called, so the listener sees it already
            // detached; the sticker must still sit in a ViewGroup when delete is tapped.
            @Override
            public void onClipArtDeleted(View view) {
                ((ViewGroup) getParent()).removeView(TextArtView.this);
                if (textArtListener != null)
                    textArtListener.onTextArtDeleted(TextArtView.this);
            }
        });
    }

    /**
     * Shows the text on the item's frame. The empty picture view stays over the text as the area
     * that takes the drag.
     */
    public void bind(ItemFactory.TextItem item, String text, int color, Typeface typeface, int style) {
        // Binds through the base class's emoji type, passing no picture and the text as content.
        bind(item, null, AppConstants.EMOJI_TYPE, text);
        imageView.setVisibility(View.VISIBLE);
        // Also stores the values, so the first edit tap hands back what was bound.
        updateText(text, color, typeface, style);
    }

    /**
     * Writes the fields and the text view together, so the next edit tap starts from these values.
     */
    public void updateText(String text, int color, Typeface typeface, int style) {
        this.text = text;
        this.color = color;
        this.typeface = typeface;
        emojiText.setText(text);
        emojiText.setTextColor(color);
        emojiText.setTypeface(typeface);
    }

    public void setOnTextArtListener(TextArtListener listener) {
        this.textArtListener = listener;
    }

    public interface TextArtListener {
        void onTextArtDeleted(View view);

        void onTextArtEdited(View view, String text, int color, Typeface typeface);
    }
}
