/*
 * Both factories return an item with only its tag set: layout params and bitmap are null, rotation
 * is 0 and it is not mirrored, until the view writes them. TextItem adds nothing, so text and
 * image stickers share one state shape.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * Makes the items behind the sticker and text views. An item keeps the view's frame, rotation and
 * mirror state as the view writes them, so the view can be bound again from it.
 */
public class ItemFactory {

    public static ImageItem createImageItem(String tag) {
        return new ImageItem(tag);
    }

    public static TextItem createTextItem(String tag) {
        return new TextItem(tag);
    }

    /**
     * A sticker's state. A new item's frame starts at 30% of the area's width and height and
     * spans 40% of each.
     */
    public static class ImageItem {
        private String tag;
        /**
         * Null on a new item, so a caller binding a view must handle that before setLayoutParams
         * is called.
         */
        private RelativeLayout.LayoutParams layoutParams;
        private float rotation;
        private boolean mirrored;
        private boolean locked;
        private int zOrder;
        private Bitmap bitmap;

        ImageItem(String tag) {
            this.tag = tag;
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            return layoutParams;
        }

        public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
        }

        /**
         * Left edge, in percent of the area's width.
         */
        public float getLeftPercent() {
            // Fixed for every item: in an area 1000 px wide, the frame's left edge is at 300 px
            // and, with getBorderWidth at 40, it ends at 700 px.
            return 30;
        }

        /**
         * Top edge, in percent of the area's height.
         */
        public float getTopPercent() {
            return 30;
        }

        /**
         * Width and height of the frame, in percent of the area; both fixed at 40.
         */
        public float getBorderWidth() {
            return 40;
        }

        public float getBorderHeight() {
            return 40;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        /**
         * The mirror flag; flip toggles it.
         */
        public boolean isMirrored() {
            return mirrored;
        }

        /**
         * Two toggles restore the flag.
         */
        public void toggleMirrored() {
            mirrored = !mirrored;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setZOrder(int zOrder) {
            this.zOrder = zOrder;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Returns the bitmap last given to saveBitmap, held in memory on the item, or null if none
         * was saved.
         */
        public Bitmap loadBitmap(Context context) {
            return bitmap;
        }

        public void saveBitmap(Context context, Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * A text sticker's state, kept like a sticker's.
     */
    public static class TextItem extends ImageItem {

        TextItem(String tag) {
            super(tag);
        }
    }
}
