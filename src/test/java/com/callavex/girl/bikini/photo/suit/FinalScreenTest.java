/*
 * Drives the final editing screen under Robolectric. Each test writes a solid-colour photo to the
 * edit path, builds the screen, and then works it only through its bottom and header menus, the
 * tools sheet, the text dialog and touch events. It checks the editor's children, pixels, files in
 * storage and request counts on the test server. The helpers share the built activity and its
 * photoEditorView, so start must run first in each test. Every user action is followed by settle,
 * and idleUntil waits for work that outlasts one settle.
 */
package com.callavex.girl.bikini.photo.suit;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfinal_Activity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfoldActivity;
import com.callavex.girl.bikini.photo.suit.gbpeditor.TextInputDialog;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtView;
import com.callavex.girl.bikini.photo.suit.gbputils.TextArtView;
import com.callavex.girl.bikini.photo.suit.tools.ToolsBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The final screen's sticker, text, save, folder and reset jobs, run through its menus and sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest extends AppTestSupport {

    /**
     * Opaque colour of the whole test photo. A pixel that still shows it proves the photo
     * underneath was kept, and a changed centre pixel proves that a filter or an overlay covers
     * it.
     */
    private static final int PHOTO = 0xFF2040C0;
    /**
     * Path prefix of the server's endpoints, joined with a request path to count calls through
     * server.requestCount.
     */
    private static final String API = "/Suit_App/GirlBikiniPhotoSuit/";
    /**
     * Set by start and null until then, so every helper below relies on start having run.
     */
    private gbpfinal_Activity activity;
    /**
     * The photo editor container. Child 0 is the photo view and stickers, emoji and text follow
     * it, which the child counts in the tests rely on.
     */
    private ViewGroup editor;

    /**
     * The 200 by 300 photo is written before the activity is built, so it is already in place when
     * setup runs. settle then lets posted layout finish, so the editor has a size.
     */
    private void start() throws Exception {
        writePng(new File(AppConstants.EDITED_IMAGE_PATH), 200, 300, PHOTO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gbpfinal_Activity.class);
        activity = Robolectric.buildActivity(gbpfinal_Activity.class, intent).setup().get();
        settle();
        editor = activity.findViewById(R.id.photoEditorView);
    }

    /** Runs the main looper with its clock, so posted, delayed and layout work is done. */
    private static void settle() {
        // idleFor advances the fake clock by 600 ms and runs the tasks that fall due. Work posted
        // with a longer delay is not run by one call.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Clicks the row at the adapter position of the given menu's RecyclerView through tapItem,
     * then settles, so the menu's action and anything it posts have run before the caller checks.
     */
    private void tap(int menu, int position) {
        tapItem(activity.findViewById(menu), position);
        settle();
    }

    /**
     * Filtering on isAdded skips fragments that are no longer attached. After a dismiss this
     * returns null, which is how the tests tell that a sheet has closed.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.isAdded()).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Depth-first and pre-order: the root is tested before its children, and the first match in
     * child order wins. With two ClipArtViews, the one added first is returned. The unchecked cast
     * is the caller's promise that the predicate accepts only a T.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return (T) root;
        }
        // The instanceof test in the loop condition ends the loop at once for plain views, which
        // have no children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The open sheet's page list (rvEmoji) with the given adapter, once its items are laid out. */
    private RecyclerView sheetList(Class<?> adapter, int items) {
        // The sheet is a dialog fragment, so its views live in the dialog's own window and not in
        // the activity's view tree.
        View sheet = fragment(ToolsBottomSheet.class).getDialog().getWindow().getDecorView();
        // The sticker and emoji pages are both matched by the rvEmoji id, so the adapter type and
        // the item count tell them apart. A laid-out child is also required, so rows can be
        // clicked.
        Predicate<View> ready = v -> v.getId() == R.id.rvEmoji && adapter.isInstance(((RecyclerView) v).getAdapter())
                && ((RecyclerView) v).getAdapter().getItemCount() == items && ((RecyclerView) v).getChildCount() > 0;
        idleUntil("the sheet list", () -> find(sheet, ready) != null);
        // Searched again because idleUntil only reports that a match exists.
        return find(sheet, ready);
    }

    private static void clickItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so a
        // NullPointerException here means the position is off screen or past the list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Sends one down, one move and one up event at view-local coordinates, 100 ms apart. A handler
     * comparing the move to the down point sees the difference; for example, 100,100 to 130,120 is
     * 30 right and 20 down.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    /** The sticker at the list position, added through the sheet, once its picture shows. */
    private ClipArtView addSticker(int position) {
        // Bottom menu position 0 opens the tools sheet, whose sticker page is expected to list 4
        // items.
        tap(R.id.rv_bottom, 0);
        RecyclerView list = sheetList(ToolsBottomSheet.StickerAdapter.class, 4);
        ImageView thumb = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgSticker);
        idleUntil("the sticker thumbnail", () -> thumb.getDrawable() != null);
        clickItem(list, position);
        // The sticker view is added before its picture is set, so there are two waits: one for the
        // ClipArtView and one for a BitmapDrawable in its stikerimage.
        idleUntil("the sticker", () -> find(editor, v -> v instanceof ClipArtView) != null);
        settle();
        // find returns the first ClipArtView, so this helper only finds the new sticker while the
        // editor holds no other.
        ClipArtView sticker = find(editor, v -> v instanceof ClipArtView);
        ImageView picture = sticker.findViewById(R.id.stikerimage);
        idleUntil("the sticker's picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        settle();
        return sticker;
    }

    private View addEmoji(int position) {
        tap(R.id.rv_bottom, 0);
        // The emoji page has one row per entry of the emoji_item array. The new emoji is read as
        // the editor's last child.
        clickItem(sheetList(ToolsBottomSheet.EmojiAdapter.class, activity.getResources().getStringArray(R.array.emoji_item).length), position);
        return editor.getChildAt(editor.getChildCount() - 1);
    }

    /**
     * Middle pixel of the bitmap behind an ImageView. It throws ClassCastException if the view
     * shows anything but a BitmapDrawable.
     */
    private static int center(View view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int emojiColor(int number) {
        // Pixel 48,48 of a stub emoji file. The files are numbered one above the list position:
        // addSticker(1) is compared with file 2, addSticker(3) with file 4, and addSticker(0) with
        // file 1.
        return BitmapFactory.decodeFile("stubs/content/emoji/" + number + ".png").getPixel(48, 48);
    }

    private String snackbar() {
        // Null means no snackbar text view is in the window, which is the case when no snackbar is
        // shown.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The kind's zip from the server into the app folder, as the launcher's content update leaves it. */
    private void downloadZip(String kind) throws Exception {
        // The URL is the image base plus kind/kind.zip, for example emoji/emoji.zip. Files.copy
        // throws if the target already exists, so each kind can be downloaded only once per test.
        try (InputStream in = new URL(server.imageBaseUrl() + kind + "/" + kind + ".zip").openStream()) {
            Files.copy(in, new File(storage, kind + ".zip").toPath());
        }
    }

    /** The open text dialog, once its font list shows the font. */
    private TextInputDialog textDialog() {
        TextInputDialog dialog = fragment(TextInputDialog.class);
        RecyclerView fonts = dialog.getView().findViewById(R.id.add_text_color_picker_recycler_view);
        // Ready when the adapter has exactly one font and that one row is laid out; both counts
        // must be 1.
        idleUntil("the fonts", () -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 1 && fonts.getChildCount() == 1);
        return dialog;
    }

    /**
     * Types the text and presses Done. What an empty string does is left to the screen, and the
     * last text test checks it.
     */
    private static void done(TextInputDialog dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.add_text_edit_text)).setText(text);
        dialog.getView().findViewById(R.id.add_text_done_tv).performClick();
        settle();
    }

    @Test
    public void stickerFromTheServerMovesResizesRotatesFlipsAndDeletes() throws Exception {
        start();
        // Position 1 comes from the server list, so exactly one GetEmoji request and the colour of
        // emoji file 2 are expected. Picking also closes the sheet, so the fragment lookup is
        // null.
        ClipArtView sticker = addSticker(1);
        assertEquals(1, server.requestCount(API + "api/GetEmoji.php"));
        assertNull(fragment(ToolsBottomSheet.class));
        View picture = sticker.findViewById(R.id.stikerimage);
        assertEquals(emojiColor(2), center(picture));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sticker.getLayoutParams();
        int left = params.leftMargin, top = params.topMargin, width = sticker.getWidth();
        // Dragging the picture moves the whole sticker by its margins: 100,100 to 130,120 adds 30
        // to leftMargin and 20 to topMargin. The touch also leaves the close icon shown.
        drag(picture, 100, 100, 130, 120);
        assertEquals(left + 30, params.leftMargin);
        assertEquals(top + 20, params.topMargin);
        assertTrue(sticker.findViewById(R.id.close).isShown());

        // A 20 pixel drag to the right on the zoom handle is expected to widen the sticker by 40,
        // twice the drag.
        drag(sticker.findViewById(R.id.zoom), 100, 100, 120, 100);
        assertEquals(width + 40, sticker.getWidth());

        int[] at = new int[2];
        editor.getLocationOnScreen(at);
        // The rotate drag uses screen coordinates around the sticker's centre. Going from 50 right
        // of it to 50 below it is a quarter turn, so the rotation must come out within 1 degree of
        // 90.
        float cx = at[0] + sticker.getX() + sticker.getWidth() / 2f, cy = at[1] + sticker.getY() + sticker.getHeight() / 2f;
        drag(sticker.findViewById(R.id.rotate), cx + 50, cy, cx, cy + 50);
        assertEquals(90f, sticker.getRotation(), 1f);
        int height = sticker.getHeight(); // turned a quarter, a drag to the left grows the height
        drag(sticker.findViewById(R.id.zoom), 120, 100, 100, 100);
        // The 2 pixel delta absorbs rounding after the rotation.
        assertEquals(height + 40, sticker.getHeight(), 2f);

        // flip mirrors only the picture, as a 180 degree Y rotation. close then removes the
        // sticker from the editor.
        sticker.findViewById(R.id.flip).performClick();
        assertEquals(180f, picture.getRotationY(), 0f);
        sticker.findViewById(R.id.close).performClick();
        assertEquals(-1, editor.indexOfChild(sticker));
    }

    @Test
    public void emojiTabAddsTheEmojiAsTextRemovedByItsCloseIconAndCancelRefreshesMenus() throws Exception {
        start();
        RecyclerView bottom = activity.findViewById(R.id.rv_bottom);
        // Opening the sheet marks the tapped menu title in textLightIndigo, and cancelling the
        // sheet must bring it back to maincolor. The holder is looked up again after the cancel,
        // so a rebound row is read.
        tap(R.id.rv_bottom, 0);
        TextView title = bottom.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item);
        assertEquals(ContextCompat.getColor(activity, R.color.textLightIndigo), title.getCurrentTextColor());
        fragment(ToolsBottomSheet.class).getDialog().cancel();
        settle();
        title = bottom.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item);
        assertEquals(ContextCompat.getColor(activity, R.color.maincolor), title.getCurrentTextColor());

        View emoji = addEmoji(2);
        String code = activity.getResources().getStringArray(R.array.emoji_item)[2];
        // The characters after the first two of an emoji_item entry are parsed as hexadecimal and
        // turned into one code point. The shown text must be exactly that character.
        assertEquals(new String(Character.toChars(Integer.parseInt(code.substring(2), 16))),
                ((TextView) emoji.findViewById(R.id.tv_emoji)).getText().toString());
        View close = emoji.findViewById(R.id.iv_close);
        // The close icon stays hidden until the emoji is touched; touch, from the support class,
        // taps at 5,5 inside the view.
        assertFalse(close.isShown());
        touch(emoji, 5, 5);
        assertTrue(close.isShown());
        close.performClick();
        assertEquals(-1, editor.indexOfChild(emoji));
    }

    @Test
    public void typedTextInColourAndFontIsAddedMovedEditedAndDeleted() throws Exception {
        start();
        tap(R.id.rv_bottom, 1);
        TextInputDialog dialog = textDialog();
        RecyclerView fonts = dialog.getView().findViewById(R.id.add_text_color_picker_recycler_view);
        // Font row 0 is selected and its typeface kept. The check that it differs from DEFAULT
        // makes the later equality prove the font was really applied.
        clickItem(fonts, 0);
        Typeface font = ((TextView) fonts.getChildAt(0).findViewById(R.id.tv_font)).getTypeface();
        dialog.getView().findViewById(R.id.tv_add_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour picker's swatches are the clickable views tagged with an Integer. The first
        // one in view order is clicked, and its tag is the expected text colour.
        View swatch = find(picker.getWindow().getDecorView(), v -> v.getTag() instanceof Integer && v.isClickable());
        swatch.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        done(dialog, "Hello");

        TextArtView text = find(editor, v -> v instanceof TextArtView);
        TextView shown = text.findViewById(R.id.tv_emoji);
        assertEquals("Hello", shown.getText().toString());
        assertEquals((int) (Integer) swatch.getTag(), shown.getCurrentTextColor());
        assertFalse(Typeface.DEFAULT.equals(font));
        assertEquals(font, shown.getTypeface());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
        int left = params.leftMargin;
        // Dragging the text's stikerimage child moves it by margins like a sticker, here 25 to the
        // right.
        drag(text.findViewById(R.id.stikerimage), 100, 100, 125, 100);
        assertEquals(left + 25, params.leftMargin);

        // On a text view the flip control reopens the text dialog, filled with the current text,
        // and Done replaces the text in place.
        text.findViewById(R.id.flip).performClick();
        settle();
        TextInputDialog edit = textDialog();
        assertEquals("Hello", ((EditText) edit.getView().findViewById(R.id.add_text_edit_text)).getText().toString());
        done(edit, "Bye");
        assertEquals("Bye", shown.getText().toString());

        text.findViewById(R.id.close).performClick();
        assertEquals(-1, editor.indexOfChild(text));
        tap(R.id.rv_bottom, 1);
        // Done with empty text adds nothing, so only the photo view is left in the editor.
        done(textDialog(), "");
        assertEquals(1, editor.getChildCount());
    }

    @Test
    public void offlineTheStickersAndFontsComeFromTheirZips() throws Exception {
        // The zips are fetched while the server is reachable, and only then does the app go
        // offline. The sticker and the font must then come from the zips, extracted into the emoji
        // and font folders, with no GetEmoji call and no further font zip request.
        downloadZip("emoji");
        downloadZip("font");
        // Baseline taken after the test's own download, so the final check counts only requests
        // made by the screen.
        int fontZips = server.requestCount(API + "font/font.zip");
        setOffline();
        start();
        assertEquals(emojiColor(4), center(addSticker(3).findViewById(R.id.stikerimage)));
        assertTrue(new File(storage, "emoji/4.png").exists());
        tap(R.id.rv_bottom, 1);
        textDialog();
        assertTrue(new File(storage, "font/DejaVuSansMono.ttf").exists());
        assertEquals(0, server.requestCount(API + "api/GetEmoji.php"));
        assertEquals(fontZips, server.requestCount(API + "font/font.zip"));
    }

    @Test
    public void saveWritesTheImageWithItsStickerAsANewPng() throws Exception {
        // Storage permissions are granted up front so saving writes at once; the refusal path is
        // covered by the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        ClipArtView sticker = addSticker(0);
        File folder = new File(new AppHelper(activity).getAppFolderPath());
        tap(R.id.rv_bottom, 3);
        // The wait needs all three: exactly one file in the folder, with bytes in it, and the
        // snackbar text.
        idleUntil("the saved image", () -> folder.list().length == 1 && folder.listFiles()[0].length() > 0 && snackbar() != null);
        assertEquals(activity.getString(R.string.image_saved_successfully), snackbar());
        File saved = folder.listFiles()[0];
        // Only the pattern is checked: digits followed by .png.
        assertTrue(saved.getName().matches("\\d+\\.png"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The image is saved at the editor's width. Corner pixel 2,2 is still the photo, and the
        // sticker's centre in editor coordinates holds the colour of emoji file 1.
        assertEquals(editor.getWidth(), image.getWidth());
        assertEquals(PHOTO, image.getPixel(2, 2));
        assertEquals(emojiColor(1), image.getPixel((int) (sticker.getX() + sticker.getWidth() / 2), (int) (sticker.getY() + sticker.getHeight() / 2)));
    }

    @Test
    public void refusedSaveGoesThroughThePermissionDialogAndWritesNothing() throws Exception {
        start();
        // Without granted permissions, save shows a dialog first, and its positive button asks for
        // WRITE_EXTERNAL_STORAGE. The refusal is then fed back by calling
        // onRequestPermissionsResult directly with both results denied.
        tap(R.id.rv_bottom, 3);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(AppConstants.REQUEST_CODE_PRIMARY, AppConstants.STORAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(activity.getString(R.string.unable_to_get_permission), snackbar());
        // After the refusal the app folder must still be empty.
        assertEquals(0, new File(new AppHelper(activity).getAppFolderPath()).list().length);
    }

    @Test
    public void folderShowsTheSavedPngsInAGrid() throws Exception {
        File folder = new File(new AppHelper(RuntimeEnvironment.getApplication()).getAppFolderPath());
        // Two PNGs and one text file are placed in the app folder, and the grid must list only the
        // two images.
        writePng(new File(folder, "1000.png"), 30, 30, Color.RED);
        writePng(new File(folder, "2000.png"), 30, 30, Color.GREEN);
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        start();
        tap(R.id.rv_bottom, 4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(gbpfoldActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is built into its own activity so its grid can be inspected.
        RecyclerView grid = Robolectric.buildActivity(gbpfoldActivity.class, next).setup().get().findViewById(R.id.rv_folder);
        idleUntil("the thumbnails", () -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void resetDropsOverlaysShowsTheOriginalAndRewritesTheEditFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The cartoon filter was paid for earlier, so it changes the shown image at once.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.FILTER_TOON, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.FILTER_TOON, "true").commit();
        start();
        // Header position 2 applies the cartoon filter, which moves the photo view's centre pixel
        // away from PHOTO.
        tap(R.id.rv_header, 2);
        idleUntil("the cartoon image", () -> center(editor.getChildAt(0)) != PHOTO);
        addSticker(2);
        addEmoji(0);
        // Photo, sticker and emoji make three children.
        assertEquals(3, editor.getChildCount());

        // Header position 4 resets the image. The overlays go, the photo colour returns, and the
        // edit file is rewritten at the editor's size rather than the 200 by 300 it started as.
        tap(R.id.rv_header, 4);
        idleUntil("the reset notice", () -> activity.getString(R.string.image_reset_successfully).equals(snackbar()));
        assertEquals(1, editor.getChildCount());
        assertEquals(PHOTO, center(editor.getChildAt(0)));
        Bitmap written = BitmapFactory.decodeFile(AppConstants.EDITED_IMAGE_PATH);
        assertEquals(editor.getWidth(), written.getWidth());
        assertEquals(editor.getHeight(), written.getHeight());
        assertEquals(PHOTO, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
    }
}
