/*
 * Drives gbpFirst_activity under Robolectric the way a user would. It writes a single-colour PNG
 * as the photo, starts the activity with that file's path in the filePath extra, then taps list
 * items, sends built touch events and answers dialogs. Every test calls open first, because open
 * sets the shared activity field that the view, snackbar and dialog helpers read. Images are
 * recognised by their middle pixel: content reads it from the files under stubs/content, and
 * centre and thumb read it from what the views show. These comparisons are what idleUntil is given
 * as its conditions.
 */
package com.callavex.girl.bikini.photo.suit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpFirst_activity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfinal_Activity;
import com.callavex.girl.bikini.photo.suit.gbputils.PhotoEditView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The suit editor (gbpFirst_activity) as a user runs it, online against the content server
 * stand-in or offline: suits and backgrounds, move, erase, opacity and contrast, and done.
 */
@RunWith(RobolectricTestRunner.class)
public class SuitEditorTest extends AppTestSupport {

    /**
     * The flat colour of every photo that open writes; a pixel of this colour in a drawn view or a
     * saved file is taken to be the photo.
     */
    private static final int PHOTO = Color.rgb(0x60, 0x40, 0x20);
    /**
     * Set by open; view, snackbars, clickPositive and the shadowOf(activity) calls all read it, so
     * each test must open before using them.
     */
    private gbpFirst_activity activity;

    @After
    public void releaseGlide() {
        // Glide keeps one instance per process; tearing it down after each test keeps one test's
        // loaded or pending images from reaching the next.
        Glide.tearDown();
    }

    @Test
    public void online_thumbsShowTheTappedSuitAndBackground_galleryTilePicksTheBackground() throws Exception {
        open(200, 200);
        pickSuitAndBackground(1, 2);
        RecyclerView thumbs = view(R.id.rv_suit_back);
        // After pickSuitAndBackground the list holds the background menu, whose position 0 is the
        // gallery tile rather than a background.
        tapItem(thumbs, 0);
        // The tile starts a content picker; its result is fed back below as if the user had chosen
        // picked.png.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = writePng(new File(storage, "picked.png"), 40, 40, Color.GREEN);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idleUntil("picked background", () -> centre(view(R.id.iv_background)) == Color.GREEN);
    }

    @Test
    public void offline_suitsAndBackgroundsComeFromTheZipsAndTheirFolders() throws Exception {
        // Copies both zips into storage as an online run would have left them, so after going
        // offline the editor has only these to read.
        download("suit/suit.zip");
        download("background/background.zip");
        setOffline();
        open(200, 200);
        pickSuitAndBackground(2, 1);
    }

    @Test
    public void offline_withNoSuitAnywhere_noInternet_andDoneCannotGoOn() throws Exception {
        setOffline();
        open(200, 200);
        // With nothing downloaded and no network, the message comes up on its own, before any tap.
        idleUntil("no internet message", () -> snackbars().contains(activity.getString(R.string.no_internet)));
        // Bottom item 4 is done; with no suit shown it only shows a message, and assertNull checks
        // that no activity was started.
        tapItem(view(R.id.rv_bottom), 4);
        idleUntil("no suit message", () -> snackbars().contains(activity.getString(R.string.cant_go_without_suit)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void move_dragMovesAndPinchZoomsThePhoto() throws Exception {
        PhotoEditView photo = open(100, 100);
        View capture = view(R.id.rl_all);
        // Bottom item 0 is tapped before dragging; the drag below relies on the mode it selects.
        tapItem(view(R.id.rv_bottom), 0);
        RectF start = shown(photo);
        // A one-finger drag from (100, 150) to (130, 170) is a shift of (30, 20), which the
        // photo's rectangle must follow to within half a pixel.
        finger(capture, MotionEvent.ACTION_DOWN, 100, 150);
        finger(capture, MotionEvent.ACTION_MOVE, 130, 170);
        finger(capture, MotionEvent.ACTION_UP, 130, 170);
        RectF moved = shown(photo);
        assertEquals(start.left + 30, moved.left, 0.5);
        assertEquals(start.top + 20, moved.top, 0.5);
        assertEquals(PHOTO, seen(photo, moved.left + 2, moved.top + 2));

        float cx = moved.centerX(), cy = moved.centerY();
        // Before the zoom, the photo does not reach y 10, so the drawn pixel there is transparent.
        assertEquals(0, Color.alpha(seen(photo, cx, 10)));
        // Encodes pointer index 1 in the action, so POINTER_DOWN and POINTER_UP below refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 40 apart at cx ± 20 and spread to 80 apart at cx ± 40. That is a ratio
        // of 2, symmetric about cx, so the width doubles and the centre stays put.
        finger(capture, MotionEvent.ACTION_DOWN, cx - 20, cy);
        finger(capture, MotionEvent.ACTION_POINTER_DOWN | second, cx - 20, cy, cx + 20, cy);
        finger(capture, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        finger(capture, MotionEvent.ACTION_POINTER_UP | second, cx - 40, cy, cx + 40, cy);
        finger(capture, MotionEvent.ACTION_UP, cx - 40, cy);
        RectF zoomed = shown(photo);
        assertEquals(moved.width() * 2, zoomed.width(), 0.5);
        assertEquals(cx, zoomed.centerX(), 0.5);
        // Once doubled, the photo reaches up to y 10 and shows there.
        assertEquals(PHOTO, seen(photo, cx, 10));
    }

    @Test
    public void erase_offsetBrushErases_undoRedo_resetAsksThenRestores() throws Exception {
        PhotoEditView photo = open(100, 100);
        RecyclerView header = view(R.id.rv_header);
        tapItem(header, 0);
        // Bottom item 1 is the eraser, and its panel with the size and distance bars must show.
        tapItem(view(R.id.rv_bottom), 1);
        assertEquals(View.VISIBLE, view(R.id.ll_erase).getVisibility());
        ((SeekBar) view(R.id.sb_erase)).setProgress(60);
        ((SeekBar) view(R.id.sb_distance)).setProgress(40);
        RectF r = shown(photo);
        float cx = r.centerX(), cy = r.centerY();
        View capture = view(R.id.rl_all);
        // The finger runs 80 below the photo's centre, from cx - 40 to cx + 40. The asserts show
        // that the brush lands 80 above the finger: it erases at cy and cy + 25, but not at cy +
        // 40 or under the finger at cy + 80.
        finger(capture, MotionEvent.ACTION_DOWN, cx - 40, cy + 80);
        finger(capture, MotionEvent.ACTION_MOVE, cx + 40, cy + 80);
        finger(capture, MotionEvent.ACTION_UP, cx + 40, cy + 80);
        assertEquals(0, alpha(photo, cx, cy));
        assertEquals(0, alpha(photo, cx, cy + 25));
        assertEquals(255, alpha(photo, cx, cy + 40));
        assertEquals(255, alpha(photo, cx, cy + 80));

        // Header 1 undoes the stroke and header 2 redoes it.
        tapItem(header, 1);
        assertEquals(255, alpha(photo, cx, cy));
        tapItem(header, 2);
        assertEquals(0, alpha(photo, cx, cy));

        // Header 3 asks before resetting, so the stroke stays until the dialog's positive button
        // is clicked.
        tapItem(header, 3);
        assertEquals(0, alpha(photo, cx, cy));
        clickPositive(activity.getString(R.string.reset));
        assertEquals(255, alpha(photo, cx, cy));
    }

    @Test
    public void opacityAndContrastBarsChangeThePhoto() throws Exception {
        PhotoEditView photo = open(100, 100);
        RectF r = shown(photo);
        tapItem(view(R.id.rv_header), 0);
        assertEquals(View.VISIBLE, view(R.id.ll_opacity_contrast).getVisibility());
        ((SeekBar) view(R.id.sb_opacity)).setProgress(40);
        // Opacity progress 40 gives a view alpha of 0.4, that is, progress / 100.
        assertEquals(0.4f, photo.getAlpha(), 0.001);
        ((SeekBar) view(R.id.sb_contrast)).setProgress(200);
        // The expected colour is each channel's distance from 128 scaled by progress / 100 and
        // clamped. At 200, 0x60 becomes 0x40, 0x40 becomes 0, and 0x20 would be -0x40, so it is
        // clamped to 0.
        assertColor(Color.rgb(0x40, 0, 0), seen(photo, r.centerX(), r.centerY()));
        ((SeekBar) view(R.id.sb_contrast)).setProgress(50);
        // At 50 the factor is 0.5, which pulls each channel halfway to 128: 0x60 becomes 0x70,
        // 0x40 becomes 0x60 and 0x20 becomes 0x50.
        assertColor(Color.rgb(0x70, 0x60, 0x50), seen(photo, r.centerX(), r.centerY()));
    }

    @Test
    public void done_withPermission_savesBackgroundSuitAndPhoto_andOpensTheFinalScreen() throws Exception {
        // A photo 20 wide and 100 tall leaves the corners of the saved image to the background.
        open(20, 100);
        pickSuitAndBackground(0, 1);
        // Permissions are granted before done, so no permission dialog comes up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.STORAGE_PERMISSIONS);

        tapItem(view(R.id.rv_bottom), 4);
        // The test waits for the final screen to start before it reads the saved file.
        idleUntil("final screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(gbpfinal_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConstants.EDITED_IMAGE_PATH, next.getStringExtra("editedFile"));
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.EDITED_IMAGE_PATH);
        View capture = view(R.id.rl_all);
        // The saved image has the size of rl_all, the view that the test also sends its touches
        // to.
        assertEquals(capture.getWidth(), saved.getWidth());
        assertEquals(capture.getHeight(), saved.getHeight());
        // a corner shows the background, the middle the suit, the top middle (clear of the suit) the photo
        assertColor(content("background/large/1.png"), saved.getPixel(2, 2));
        assertColor(content("suit/large/1.png"), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertColor(PHOTO, saved.getPixel(saved.getWidth() / 2, 4));
    }

    @Test
    public void done_refused_explainsAsks_thenSendsToSettings_andSavesOnceGranted() throws Exception {
        open(100, 100);
        // Waiting for the suit keeps done from giving the no-suit message instead of starting the
        // permission flow.
        idleUntil("suit", () -> ((ImageView) view(R.id.iv_suit)).getDrawable() != null);
        tapItem(view(R.id.rv_bottom), 4);
        // Robolectric grants no permission unless told to, so done first explains the need;
        // clicking the positive button makes the request that is checked below.
        clickPositive(activity.getString(R.string.need_storage_permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_CODE_PRIMARY, asked.requestCode);
        // Clears earlier starts, so each getNextStartedActivity further down sees only the intents
        // that come after this point.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleUntil("refusal message", () -> snackbars().contains(activity.getString(R.string.unable_to_get_permission)));
        tapItem(view(R.id.rv_bottom), 4); // refused for good: no rationale, so the settings are offered
        clickPositive(activity.getString(R.string.need_storage_permission));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Even with a rationale now due for every permission, done still leads to the settings, as
        // asserted below.
        for (String permission : AppConstants.STORAGE_PERMISSIONS) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        tapItem(view(R.id.rv_bottom), 4);
        clickPositive(activity.getString(R.string.need_storage_permission));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Granting before the settings screen reports back plays the user switching storage on
        // there. The result code is RESULT_CANCELED, yet the editor goes on to save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idleUntil("final screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(gbpfinal_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(AppConstants.EDITED_IMAGE_PATH).length() > 0);
    }

    private PhotoEditView open(int width, int height) throws Exception {
        // Writes the photo beside storage rather than inside it, then starts the activity with its
        // path and runs it through create, start and resume with setup.
        File photo = writePng(new File(storage.getParentFile(), "photo.png"), width, height, PHOTO);
        activity = Robolectric.buildActivity(gbpFirst_activity.class, new Intent(RuntimeEnvironment.getApplication(),
                gbpFirst_activity.class).putExtra("filePath", photo.getPath())).setup().get();
        idleFor(50);
        // The edit view is taken to be rl_main's first child; the helpers below read its
        // maskBitmap, transform and inverseMatrix directly.
        return (PhotoEditView) ((ViewGroup) view(R.id.rl_main)).getChildAt(0);
    }

    /** The first suit shows; the suit menu's thumb s shows suit s + 1, the background menu's thumb b background b. */
    private void pickSuitAndBackground(int s, int b) {
        ImageView suit = view(R.id.iv_suit), background = view(R.id.iv_background);
        RecyclerView thumbs = view(R.id.rv_suit_back);
        idleUntil("first suit", () -> centre(suit) == content("suit/large/1.png"));
        tapItem(view(R.id.rv_bottom), 2);
        // Waiting on thumb 2 makes sure the suit list has bound its third item before any tap.
        idleUntil("suit thumbs", () -> thumb(thumbs, 2) == content("suit/small/3.png"));
        assertTrue(thumbs.isShown());
        tapItem(thumbs, s);
        idleUntil("suit", () -> centre(suit) == content("suit/large/" + (s + 1) + ".png"));
        tapItem(view(R.id.rv_bottom), 3);
        // Background thumb 3 shows background 3 and there are four items, so position 0 is the
        // gallery tile rather than a background.
        idleUntil("background thumbs", () -> thumb(thumbs, 3) == content("background/small/3.png"));
        assertEquals(4, thumbs.getAdapter().getItemCount());
        tapItem(thumbs, b);
        idleUntil("background", () -> centre(background) == content("background/large/" + b + ".png"));
    }

    private <T extends View> T view(int id) {
        // T is inferred from the assignment, so a wrong type for the id fails at the caller with a
        // ClassCastException.
        return activity.findViewById(id);
    }

    /** A kind's zip from the server into APP_DIR_PATH, as the launcher's content update leaves it. */
    private void download(String name) throws Exception {
        try (InputStream in = new URL(AppConstants.IMAGE_BASE_PATH + name).openStream()) {
            // Keeps only the last path segment, so suit/suit.zip lands as storage/suit.zip.
            // Files.copy throws if the target exists, so each name can be downloaded only once per
            // test.
            Files.copy(in, new File(storage, new File(name).getName()).toPath());
        }
    }

    /** The middle pixel of a content image. */
    private static int content(String name) {
        // The path is relative to the directory the tests run in. The middle pixel alone stands
        // for the image, so content images are told apart only by their middle colour.
        Bitmap b = BitmapFactory.decodeFile("stubs/content/" + name);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The middle pixel of what the image view shows; 0 when it shows nothing. */
    private static int centre(ImageView v) {
        // Any drawable that is not a bitmap counts as nothing shown.
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int thumb(RecyclerView list, int position) {
        // The holder is null while that position is not laid out; thumb then gives 0, so a wait on
        // it keeps going.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : centre(holder.itemView.findViewById(R.id.iv_suit_small));
    }

    /** The texts of the snackbars on the screen. */
    private List<String> snackbars() {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<String> texts(View v, List<String> out) {
        // Walks the whole tree depth first and collects the text of every view with the design
        // library's snackbar_text id; the instanceof test in the loop stops at leaves before the
        // cast.
        if (v.getId() == android.support.design.R.id.snackbar_text) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private void clickPositive(String title) {
        // The latest dialog must be up and carry the given title before its positive button is
        // clicked; idling afterwards lets the click take effect.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    /** Where the photo shows in the view. */
    private static RectF shown(PhotoEditView v) {
        // Maps the mask bitmap's bounds through transform into view coordinates. For example, a
        // scale of 2 with a shift of (10, 0) turns a 100 by 100 mask into (10, 0, 210, 200).
        RectF r = new RectF(0, 0, v.maskBitmap.getWidth(), v.maskBitmap.getHeight());
        v.transform.mapRect(r);
        return r;
    }

    /** The alpha of the photo's pixel under the point of the view. */
    private static int alpha(PhotoEditView v, float x, float y) {
        float[] p = {x, y};
        // inverseMatrix takes the view point back to mask pixels. The casts truncate, and a point
        // off the mask makes getPixel throw.
        v.inverseMatrix.mapPoints(p);
        return Color.alpha(v.maskBitmap.getPixel((int) p[0], (int) p[1]));
    }

    /** The view's pixel at the point, as drawn. */
    private static int seen(View v, float x, float y) {
        // Draws the view afresh into a bitmap of its own size and reads the pixel at the truncated
        // point.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel((int) x, (int) y);
    }

    private static void assertColor(int expected, int actual) {
        // Compares blue, green, red and alpha in turn (shifts 0, 8, 16 and 24), each within 2. So
        // an expected red of 0x40 passes with 0x42 but not with 0x43; the failure message is the
        // actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 255, (actual >>> shift) & 255, 2);
        }
    }

    /** Fingers down at the points (x, y pairs) of the view, as one touch event. */
    private static void finger(View v, int action, float... xy) {
        // Pointer ids run from 0 to n - 1 in pair order, and a trailing odd value is dropped. The
        // caller supplies the pointer index in the action, which is enough for both drags and
        // pinches.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].setAxisValue(MotionEvent.AXIS_X, xy[2 * i]);
            coords[i].setAxisValue(MotionEvent.AXIS_Y, xy[2 * i + 1]);
        }
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, and the event goes through dispatchTouchEvent, so the
        // view's touch handling sees it as touchscreen input.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
