/*
 * Robolectric tests of the final editing screen's effects. Each test writes a 240 by 300 photo of
 * vertical 8 px red and blue stripes to the edited-image file and opens the final screen on it.
 * Bottom list item 2 opens the filter screen; header items 0 to 3 are focus, oil paint, cartoon
 * and hue. Results are checked by comparing the shown and saved bitmaps with the same library
 * filters applied straight to the photo, and by measuring stripe contrast to tell sharp from
 * blurred. A sticker on the photo makes each effect ask first.
 */
package com.callavex.girl.bikini.photo.suit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpBlurActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpFilterActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpHueActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfinal_Activity;
import com.callavex.girl.bikini.photo.suit.gbpeditor.EditorView;
import com.callavex.girl.bikini.photo.suit.tools.EditFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The final screen's filters and effects (filter, focus, oil paint, cartoon, hue) on a photo
 * of 8 px red and blue stripes, sized unlike the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends AppTestSupport {

    /**
     * Red and blue differ by 170 in the red channel (200 against 30), so sharpness can tell blur
     * from the red channel alone.
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 200);
    /**
     * Pure green, far from both stripe colours, so hasSticker cannot mistake a photo pixel for the
     * sticker.
     */
    private static final int STICKER = Color.rgb(0, 220, 0);
    private Bitmap photo;
    private gbpfinal_Activity finalScreen;

    @Before
    public void openFinalScreenOnStripedPhoto() throws IOException {
        photo = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 300; y++) {
                // x / 8 is even for columns 0-7, 16-23 and so on, which are red, and the rest are
                // blue; so (3, 3) and (19, 100) are red, and column 24 is the next blue one.
                photo.setPixel(x, y, (x / 8) % 2 == 0 ? RED : BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(AppConstants.EDITED_IMAGE_PATH)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gbpfinal_Activity.savedBitmap = null; // a static: each test starts as a fresh process
        // Granted before setup, so the screen already holds the storage permissions when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        finalScreen = Robolectric.buildActivity(gbpfinal_Activity.class).setup().get();
        // Gives background work started by setup time to post its results to the main looper.
        idleFor(100);
    }

    @Test
    public void filterScreenShowsPackAppliesFilterAndEditsAndSaveHandsBack() {
        // next() asserts that the started intent names the filter screen, then builds that screen
        // from the intent.
        tapItem(finalScreen.findViewById(R.id.rv_bottom), 2);
        gbpFilterActivity screen = next(gbpFilterActivity.class);
        RecyclerView thumbs = screen.findViewById(R.id.recycler_view);
        List<Filter> pack = FilterPack.getFilterPack(screen);
        // One thumbnail for each pack filter plus the unfiltered one at position 0, hence
        // pack.size() + 1.
        idleUntil("thumbnails", () -> thumbs.getAdapter().getItemCount() == pack.size() + 1);
        idleFor(50);
        TextView first = thumbs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filter_name);
        assertEquals(screen.getString(R.string.filter_normal), first.getText().toString());

        // Vivid, the pack's first filter, is shown applied.
        thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        ImageView preview = screen.findViewById(R.id.image_preview);
        // Thumbnail 1 is the pack's filter 0, applied to a mutable copy so photo stays the plain
        // stripe reference for later checks.
        Bitmap vivid = pack.get(0).processFilter(photo.copy(Bitmap.Config.ARGB_8888, true));
        assertTrue(bitmapOf(preview).sameAs(vivid));

        // Edit tab: each bar previews its change, and its release applies all three.
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(50);
        slide(screen, R.id.seekbar_brightness, 150);
        assertTrue(Color.green(bitmapOf(preview).getPixel(4, 4)) > Color.green(vivid.getPixel(4, 4)));
        Bitmap brighter = bitmapOf(preview);
        slide(screen, R.id.seekbar_contrast, 5);
        assertFalse(bitmapOf(preview).sameAs(brighter));
        slide(screen, R.id.seekbar_saturation, 0);
        // Saturation 0 makes all three channels equal, so a grey pixel proves the bar reached the
        // preview.
        assertTrue(isGrey(bitmapOf(preview).getPixel(4, 4)));
        // Bar positions 150, 5 and 0 must give brightness 50, contrast 1.5 and saturation 0,
        // applied in that order to the Vivid result and not to the raw photo.
        Filter edits = new Filter();
        edits.addSubFilter(new BrightnessSubFilter(50));
        edits.addSubFilter(new ContrastSubFilter(1.5f));
        edits.addSubFilter(new SaturationSubfilter(0f));
        Bitmap expected = edits.processFilter(vivid);
        // Saving through the menu item must finish the screen and hand the edited image back,
        // where the final screen shows it and writes it to the file.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        assertTrue(screen.isFinishing());
        assertTrue(shown().sameAs(expected));
        // awaitSaved waits until the file has the editor's width, so this pixel comes from the
        // rewritten file and not from the 240 px photo.
        assertTrue(isGrey(awaitSaved().getPixel(160, 150)));
    }

    @Test
    public void focusBlursAroundMovableCircleOrTurnableBandAndDoneHandsBack() {
        tapItem(finalScreen.findViewById(R.id.rv_header), 0);
        gbpBlurActivity screen = next(gbpBlurActivity.class);
        ViewGroup area = screen.findViewById(R.id.layout_blur);
        // Index 2 is the circle overlay and index 0 the band overlay, as the rest of the test
        // reads them.
        idleUntil("circular focus", () -> area.getChildCount() == 4 && area.getChildAt(2).isShown());
        View first = area.getChildAt(2);
        screen.onStopTrackingTouch(screen.findViewById(R.id.sb_blur)); // released unmoved: views made anew, not added
        // Identity comparison: a different object at index 2 proves the views were rebuilt, and
        // the count check below shows none were added.
        idleUntil("new focus views", () -> area.getChildAt(2) != first && area.getChildAt(2).isShown());
        assertEquals(4, area.getChildCount());
        ImageView circle = (ImageView) area.getChildAt(2);
        ImageView band = (ImageView) area.getChildAt(0);
        // Points are given to sharpness as fractions of the area size, so an area point maps into
        // an overlay bitmap of a different size; a spread under 30 means the 170 red contrast is
        // blurred away.
        float w = area.getWidth();
        float h = area.getHeight();
        // Away from the focus the overlay is the blurred photo; the strength bar changes it.
        assertTrue(sharpness(bitmapOf(circle), 20 / w, 20 / h) < 30);
        SeekBar strength = screen.findViewById(R.id.sb_blur);
        // Progress 8 must leave the stripes sharper (spread over 60) and 40 must blur them again
        // (under 30), so strength grows with progress.
        strength.setProgress(8);
        screen.onStopTrackingTouch(strength);
        idleUntil("weaker blur", () -> sharpness(bitmapOf(circle), 20 / w, 20 / h) > 60);
        strength.setProgress(40);
        screen.onStopTrackingTouch(strength);
        idleUntil("stronger blur", () -> sharpness(bitmapOf(circle), 20 / w, 20 / h) < 30);
        // A tap, sent as the window sends a finger, clears the focus under it; a second one puts it back.
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // Window coordinates, with the area's offset added, are sent to the decor view, so
        // dispatch down to the area is part of the test.
        touch(screen.getWindow().getDecorView(), at[0] + 100, at[1] + 200);
        // Alpha 0 means the overlay is cleared at the tapped point, leaving the photo beneath
        // visible.
        idleUntil("focus under the tap", () -> Color.alpha(bitmapOf(circle).getPixel(100, 200)) == 0);
        touch(screen.getWindow().getDecorView(), at[0] + 160, at[1] + 160);

        // The band: clear across the middle, then turned upright by two fingers.
        screen.findViewById(R.id.iv_square).performClick();
        idleUntil("band", () -> band.isShown() && !circle.isShown());
        // The band starts horizontal through the middle: clear at (30, 160) on the centre row,
        // opaque at (160, 30) above it.
        assertEquals(0, Color.alpha(bitmapOf(band).getPixel(30, 160)));
        assertEquals(255, Color.alpha(bitmapOf(band).getPixel(160, 30)));
        // Two fingers going from a vertical pair to a horizontal pair turn the band 90 degrees
        // about (160, 160), so the clear and opaque points swap.
        gesture(area, new float[][]{{160, 110}, {160, 210}}, new float[][]{{110, 160}, {210, 160}});
        assertEquals(255, Color.alpha(bitmapOf(band).getPixel(30, 160)));
        assertEquals(0, Color.alpha(bitmapOf(band).getPixel(160, 30)));

        // Back to the circle: dragged from (160, 160) to (80, 200), then spread to twice its size.
        screen.findViewById(R.id.iv_circular).performClick();
        idleUntil("circle", () -> circle.isShown() && !band.isShown());
        // One finger moves the circle's centre 80 px left and 40 px down.
        gesture(area, new float[][]{{160, 160}}, new float[][]{{80, 200}});
        // The fingers centre on (80, 200) and go from 60 px apart to 120 px apart, so the circle
        // doubles about its new centre.
        gesture(area, new float[][]{{50, 200}, {110, 200}}, new float[][]{{20, 200}, {140, 200}});
        // Gives the overlay time to redraw before done is tapped.
        idleFor(200);
        screen.findViewById(R.id.iv_done).performClick();
        assertTrue(screen.isFinishing());
        for (Bitmap result : new Bitmap[]{shown(), awaitSaved()}) {
            // (80, 200) is the new centre and (130, 200) lies 50 px from it, so both must stay
            // sharp, while (290, 40), far from the circle, must be blurred.
            assertTrue(sharpness(result, 80 / w, 200 / h) > 150);
            assertTrue(sharpness(result, 130 / w, 200 / h) > 150);
            assertTrue(sharpness(result, 290 / w, 40 / h) < 30);
        }
    }

    @Test
    public void lockedEffectsOfferVideoAndSayNoneAvailable() {
        RecyclerView header = finalScreen.findViewById(R.id.rv_header);
        Bitmap before = shown();
        // Each locked item asks first; with no ad loaded, Yes shows the no-video toast instead of
        // a video.
        for (int item = 1; item <= 3; item++) { // oil, cartoon, hue
            tapItem(header, item);
            AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(finalScreen.getString(R.string.filter_locked_message),
                    ((TextView) locked.findViewById(android.R.id.message)).getText().toString());
            locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(50);
            // The toast count equals the item number, so each Yes showed exactly one toast.
            assertEquals(item, ShadowToast.shownToastCount());
            assertEquals(finalScreen.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        }
        idleFor(100);
        assertNull(shadowOf(finalScreen).getNextStartedActivity());
        assertEquals("", unlocked(AppConstants.FILTER_OIL) + unlocked(AppConstants.FILTER_TOON) + unlocked(AppConstants.FILTER_HUE));
        // Reference equality: the editor still holds the very same bitmap, so no effect replaced
        // it.
        assertTrue(shown() == before);
    }

    @Test
    public void oilPaintUnlocksByVideoAndPaintsThePhoto() {
        // Header item 1 is oil paint; only its unlock is stored, and the cartoon stays locked.
        watchVideoFor(1);
        assertEquals("true", unlocked(AppConstants.FILTER_OIL));
        assertEquals("", unlocked(AppConstants.FILTER_TOON));
        // The expected result is the Kuwahara filter with radius 5 on the raw photo; idleUntil
        // waits until the shown image matches it.
        Bitmap painted = new GPUImageKuwaharaFilter(5).apply(photo);
        idleUntil("oil paint", () -> shown().sameAs(painted));
        // Column 19 is red but within 5 px of blue column 24, so the paint must change it.
        assertNotEquals(photo.getPixel(19, 100), shown().getPixel(19, 100));
    }

    @Test
    public void cartoonUnlocksByVideoAndQuantizesThePhoto() {
        watchVideoFor(2);
        assertEquals("true", unlocked(AppConstants.FILTER_TOON));
        Bitmap toon = new GPUImageToonFilter(0.5f, 10f).apply(photo);
        idleUntil("cartoon", () -> shown().sameAs(toon));
        // The toon filter with quantization 10 rounds each channel to tenths: 200/255 becomes 0.8,
        // or 204, and 30/255 becomes 0.1, or 26, at a point away from stripe edges.
        assertEquals(Color.rgb(204, 26, 26), shown().getPixel(3, 3));
    }

    @Test
    public void hueUnlocksByVideoAndItsBarTurnsTheColours() {
        // Item 3 is hue; after the reward it opens the hue screen instead of applying at once.
        watchVideoFor(3);
        assertEquals("true", unlocked(AppConstants.FILTER_HUE));
        gbpHueActivity screen = next(gbpHueActivity.class);
        ImageView preview = (ImageView) ((ViewGroup) screen.findViewById(R.id.gpuImageView)).getChildAt(0);
        assertEquals(Color.rgb(30, 200, 200), bitmapOf(preview).getPixel(3, 3)); // opens at 180°: red is cyan
        ((SeekBar) screen.findViewById(R.id.seekBar_cursor)).setProgress(33);
        // Progress 33 must turn the red stripe mostly green.
        int green = bitmapOf(preview).getPixel(3, 3);
        assertTrue(Color.green(green) > 150 && Color.red(green) < 60 && Color.blue(green) < 60);

        screen.findViewById(R.id.iv_apply).performClick();
        idleUntil("hue applied", screen::isFinishing);
        GPUImageHueFilter hue = new GPUImageHueFilter();
        // Progress 33 at 3.6 degrees per step gives 118.8, the hue the applied image must match.
        hue.setHue(118.8f);
        assertTrue(shown().sameAs(hue.apply(photo)));
        // The file is rewritten at the editor's size, so one point inside a stripe is compared
        // instead of the whole bitmap.
        assertEquals(hue.apply(photo).getPixel(3, 3), awaitSaved().getPixel(3, 3));
    }

    @Test
    public void stickerMakesEffectAskFirstNoAppliesDirectlyYesSavesFirst() {
        addSticker();
        watchVideoFor(2); // the reward applies the cartoon at once, so it asks
        // No applies the effect to the plain photo without saving; the sticker view stays over the
        // result.
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Bitmap toon = new GPUImageToonFilter(0.5f, 10f).apply(photo);
        idleUntil("cartoon", () -> shown().sameAs(toon));
        assertEquals(2, editor().getChildCount()); // the sticker stays
        // The file still holds the plain photo, proving No saved nothing.
        assertTrue(saved().sameAs(photo));

        tapItem(finalScreen.findViewById(R.id.rv_header), 2);
        // Yes merges the sticker into the file, clears the sticker view and applies the effect to
        // the merged image.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("sticker cleared", () -> editor().getChildCount() == 1);
        Bitmap merged = saved();
        assertTrue(hasSticker(merged));
        assertTrue(shown().sameAs(new GPUImageToonFilter(0.5f, 10f).apply(merged)));
    }

    @Test
    public void stickerMakesFilterAndFocusSaveFirstAndLeavingThemRestores() {
        addSticker();
        // Filter and focus open a new screen, so Yes must have written the sticker into the file
        // before that screen starts.
        tapItem(finalScreen.findViewById(R.id.rv_bottom), 2);
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("filter screen", () -> shadowOf(finalScreen).peekNextStartedActivity() != null);
        assertTrue(hasSticker(saved()));
        gbpFilterActivity filter = next(gbpFilterActivity.class);
        assertTrue(hasSticker(bitmapOf(filter.findViewById(R.id.image_preview))));
        filter.onBackPressed();
        assertTrue(filter.isFinishing());
        // Leaving without saving puts the plain photo back in the file.
        assertTrue(saved().sameAs(photo));

        tapItem(finalScreen.findViewById(R.id.rv_header), 0);
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("focus screen", () -> shadowOf(finalScreen).peekNextStartedActivity() != null);
        assertTrue(hasSticker(saved()));
        gbpBlurActivity focus = next(gbpBlurActivity.class);
        idleFor(200);
        focus.findViewById(R.id.iv_close).performClick();
        assertTrue(focus.isFinishing());
        assertTrue(saved().sameAs(photo));
    }

    /** Moves an edit bar (its preview shows) and lets go (the edits apply). */
    private static void slide(gbpFilterActivity screen, int bar, int progress) {
        SeekBar seekBar = screen.findViewById(bar);
        // setProgress only previews; onStopTrackingTouch is called by hand below, and fragment 1
        // is the edit tab's fragment.
        seekBar.setProgress(progress);
        ((EditFragment) screen.getSupportFragmentManager().getFragments().get(1)).onStopTrackingTouch(seekBar);
    }

    /** Makes the ad stand-in load, taps the locked header item, says Yes, and pays out. */
    private void watchVideoFor(int headerItem) {
        // Loading the ad first makes Yes show the video rather than the no-video toast.
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(finalScreen);
        video.simulateLoaded();
        tapItem(finalScreen.findViewById(R.id.rv_header), headerItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        // The reward is delivered before the close, as in a fully watched video, so the unlock is
        // stored.
        assertTrue(video.deliverReward());
        video.simulateClosed();
        idleFor(50);
    }

    /** A green square handed over as the sticker sheet hands a picked sticker. */
    private void addSticker() {
        Bitmap sticker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(STICKER);
        // onPreview is the final screen's entry for a picked sticker; it becomes child 1 of the
        // editor.
        finalScreen.onPreview(sticker);
        ImageView image = editor().getChildAt(1).findViewById(R.id.stikerimage);
        idleUntil("sticker image", () -> { // shown 500 ms after Glide hands it over
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        assertEquals(2, editor().getChildCount());
    }

    private AlertDialog prompt() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(finalScreen.getString(R.string.sticker_added_on_image),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(finalScreen).getNextStartedActivity();
        // getNextStartedActivity also consumes the intent, so each call sees the next start; a
        // different screen fails here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String unlocked(String filter) {
        // Each filter's unlock flag is kept in a preferences file named after the filter, under a
        // key of the same name.
        return finalScreen.getSharedPreferences(filter, Context.MODE_PRIVATE).getString(filter, "");
    }

    private EditorView editor() {
        return finalScreen.findViewById(R.id.photoEditorView);
    }

    /** The image on the final screen. */
    private Bitmap shown() {
        return bitmapOf(editor().getSource());
    }

    private static Bitmap saved() {
        // Decodes the file again on every call, so it reflects saves made since the last read.
        return BitmapFactory.decodeFile(AppConstants.EDITED_IMAGE_PATH);
    }

    /** The file once the final screen's own save of a handed-back image has rewritten it. */
    private Bitmap awaitSaved() {
        // The file counts as rewritten once the latest dialog is closed and the file's width
        // matches the editor's.
        idleUntil("final screen's save", () -> !ShadowDialog.getLatestDialog().isShowing()
                && saved() != null && saved().getWidth() == editor().getWidth());
        return saved();
    }

    private static Bitmap bitmapOf(View view) {
        // Requires an ImageView holding a BitmapDrawable; any other view or drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    /** Spread of red over 16 px of the row at the fraction (fx, fy): high where stripes are sharp. */
    private static int sharpness(Bitmap b, float fx, float fy) {
        int min = 255;
        int max = 0;
        int y = (int) (fy * b.getHeight());
        // x runs from 8 px left of the point to 7 px right, so on the unscaled photo the span
        // always crosses a stripe edge and gives 200 - 30 = 170.
        for (int x = (int) (fx * b.getWidth()) - 8; x < (int) (fx * b.getWidth()) + 8; x++) {
            min = Math.min(min, Color.red(b.getPixel(x, y)));
            max = Math.max(max, Color.red(b.getPixel(x, y)));
        }
        return max - min;
    }

    private static boolean hasSticker(Bitmap b) {
        // Only the centre pixel is checked, where the sticker is expected to land.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == STICKER;
    }

    private static boolean isGrey(int color) {
        // Exact equality, so channels that differ by one after rounding count as colour.
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    /** Fingers, each (x, y), pressed at {@code from}, moved in six steps to {@code to}, lifted. */
    private static void gesture(View view, float[][] from, float[][] to) {
        // Pointer index 1 shifted into the action's index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int n = from.length;
        // DOWN carries only the first finger; a second finger joins by POINTER_DOWN and leaves by
        // POINTER_UP before the final UP, the order Android expects.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, from, to, 0));
        if (n == 2) {
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, from, to, 0));
        }
        for (int step = 1; step <= 6; step++) {
            // Fractions run from 1/6 to 6/6, so the last move lands exactly on to.
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, n, from, to, step / 6f));
        }
        if (n == 2) {
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 2, from, to, 1));
        }
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, from, to, 1));
        shadowOf(getMainLooper()).idle();
    }

    private static MotionEvent fingers(int action, int n, float[][] from, float[][] to, float f) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Linear interpolation: at f = 0.5 a finger going from x 160 to 80 is at 120.
            coords[i].x = from[i][0] + (to[i][0] - from[i][0]) * f;
            coords[i].y = from[i][1] + (to[i][1] - from[i][1]) * f;
        }
        long t = SystemClock.uptimeMillis();
        // Down and event times are the same; meta and button state 0, precision 1, and device,
        // edge flags, source and flags 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
