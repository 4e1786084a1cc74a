// Stand-in for RenderScript's allocation copy, which the host lacks: under Robolectric,
// Allocation.copyTo(Bitmap) does nothing. This Robolectric 4.18.1 shadow copies the pixels of
// the Bitmap the allocation was created from (Allocation.mBitmap) into the given Bitmap.
//
// It is the host's stand-in: `shadows=` in src/test/resources/robolectric.properties registers it,
// with its twin, for every run under the host.
package com.callavex.girl.bikini.photo.suit.shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Bitmap copy-out for allocations made with {@code Allocation.createFromBitmap}.
 */
@SuppressWarnings("deprecation")
@Implements(Allocation.class)
public class ShadowAllocation {

    @RealObject
    private Allocation realAllocation;

    /**
     * Copies the allocation's pixels into {@code bitmap}.
     *
     * @param bitmap a mutable bitmap of the allocation's size
     * @throws RSIllegalArgumentException when the allocation holds no bitmap or the sizes differ
     */
    @Implementation
    protected void copyTo(Bitmap bitmap) {
        // Unlike Android, whose copyTo copies whatever the allocation holds, this stub copies the
        // pixels of the bitmap the allocation was created from, and it throws for an allocation
        // that has no such bitmap.
        Bitmap source = ShadowScriptIntrinsicBlur.bitmapOf(realAllocation);
        if (source == bitmap) {
            return;
        }
        if (source.getWidth() != bitmap.getWidth() || source.getHeight() != bitmap.getHeight()) {
            throw new RSIllegalArgumentException("Cannot copy between bitmaps of different sizes.");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
