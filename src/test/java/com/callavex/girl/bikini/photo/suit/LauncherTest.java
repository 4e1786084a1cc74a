/*
 * Exercises the launcher and every screen under Robolectric, against the test server from the
 * support class. It covers picking a photo, the content update that downloads and extracts four
 * zips, the image base URL online and offline, and the back dialog with its list of other apps. It
 * also opens each screen from an intent. Tests observe the app through views, shared preferences,
 * files under storage and server request counts, waiting with idleUntil or idleFor while
 * background work completes.
 */
package com.callavex.girl.bikini.photo.suit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpBlurActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpFilterActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpFirst_activity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpHueActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpMainActivity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfinal_Activity;
import com.callavex.girl.bikini.photo.suit.gbpactivities.gbpfoldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's jobs (pick a photo, content update, exit list, image base URL), and every screen
 * of the manifest opening from its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

    /**
     * Zip paths under the app prefix, one per content kind. Each must be requested exactly once
     * across two launches.
     */
    private static final String[] ZIPS = {"suit/suit.zip", "emoji/emoji.zip", "background/background.zip", "font/font.zip"};

    /**
     * Default preferences, where the launcher keeps the image base URL and the app list.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives an empty string when the key is absent, so isEmpty means the record is not stored yet.
     */
    private static String stored(String prefsName, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void pickedPhotoOpensTheSuitEditorWithItsPath() throws Exception {
        File photo = writePng(new File(storage, "picked.png"), 40, 40, 0xFF00FF00);
        Activity launcher = Robolectric.buildActivity(gbpMainActivity.class).setup().get();
        launcher.findViewById(R.id.btn_pick).performClick();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // The picker is answered with a file Uri, and the launcher must pass that file's path on
        // to gbpFirst_activity as the filePath extra.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(gbpFirst_activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("filePath"));
    }

    @Test
    public void changedContentIsDownloadedAndExtractedOnce() {
        Robolectric.buildActivity(gbpMainActivity.class).setup();
        // Each content kind stores a record under its own preferences file and key. All four being
        // non-empty marks the whole update done.
        idleUntil("all four records stored", () -> !stored(AppConstants.SUIT_UPDATE, AppConstants.SUIT_FOLDER).isEmpty()
                && !stored(AppConstants.EMOJI_UPDATE, AppConstants.EMOJI_FOLDER).isEmpty()
                && !stored(AppConstants.BACKGROUND_UPDATE, AppConstants.BACKGROUND).isEmpty()
                && !stored(AppConstants.FONT_UPDATE, AppConstants.FONT_FOLDER).isEmpty());
        // The downloaded zip stays in storage, and sample files from each kind's extracted folders
        // must exist.
        assertTrue(new File(storage, "suit.zip").exists());
        assertTrue(new File(storage, "suit/small/1.png").exists());
        assertTrue(new File(storage, "suit/large/3.png").exists());
        assertTrue(new File(storage, "emoji/4.png").exists());
        assertTrue(new File(storage, "background/large/2.png").exists());
        assertTrue(new File(storage, "font/DejaVuSansMono.ttf").exists());

        // A second start finds every record unchanged and downloads nothing again.
        Robolectric.buildActivity(gbpMainActivity.class).setup();
        // Waiting for the second records request proves the second launch checked; the extra 500
        // ms gives any download it might start time to be counted.
        idleUntil("the records asked again",
                () -> server.requestCount("/Suit_App/GirlBikiniPhotoSuit/api/CheckUpdatedRecords.php") == 2);
        idleFor(500);
        for (String zip : ZIPS) {
            // Every zip count must still be 1 from the first launch.
            assertEquals(zip, 1, server.requestCount("/Suit_App/GirlBikiniPhotoSuit/" + zip));
        }
    }

    @Test
    public void offlineStartFetchesNothingAndUsesTheStoredImageBase() {
        // Offline, the launcher must copy this stored URL into IMAGE_BASE_PATH without making any
        // request.
        prefs().edit().putString(AppConstants.PREF_APP_URL, "http://127.0.0.1:1/stored/").apply();
        // IMAGE_BASE_PATH is static, so it is cleared here; otherwise a value left by an earlier
        // test could pass the check.
        AppConstants.IMAGE_BASE_PATH = "";
        setOffline();
        Robolectric.buildActivity(gbpMainActivity.class).setup();
        idleFor(300);
        assertTrue(server.requests().isEmpty());
        assertEquals("http://127.0.0.1:1/stored/", AppConstants.IMAGE_BASE_PATH);
    }

    @Test
    public void onlineStartTakesTheServersImageBase() {
        AppConstants.IMAGE_BASE_PATH = "";
        Robolectric.buildActivity(gbpMainActivity.class).setup();
        // Online, the server's image base becomes both the static field and the stored preference.
        idleUntil("the image base", () -> server.imageBaseUrl().equals(AppConstants.IMAGE_BASE_PATH));
        assertEquals(server.imageBaseUrl(), prefs().getString(AppConstants.PREF_APP_URL, ""));
    }

    @Test
    public void backShowsTheOtherAppsAndATapOpensTheLink() {
        Activity launcher = Robolectric.buildActivity(gbpMainActivity.class).setup().get();
        // Back is pressed only after the app list has been stored.
        idleUntil("the app list", () -> !prefs().getString(AppConstants.CLOSE_APP_JSON, "").isEmpty());

        launcher.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView apps = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // The dialog's list is measured and laid out by hand at 300 by 400, so its rows exist to
        // be read.
        apps.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        apps.layout(0, 0, 300, 400);
        assertEquals(2, apps.getAdapter().getItemCount());
        View first = apps.getChildAt(0);
        assertEquals("Pebble Collage Maker", ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());

        // Tapping a row must start a VIEW intent for that app's store link.
        first.findViewById(R.id.ll_app).performClick();
        Intent link = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.pebblecollage", link.getDataString());

        // The negative button keeps the launcher running; a second back followed by the positive
        // button finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void everyScreenOpensFromItsIntentLaidOut() throws Exception {
        // One photo at the edit path, also passed as filePath, lets every screen start whether it
        // reads the extra or the fixed path.
        File photo = writePng(new File(AppConstants.EDITED_IMAGE_PATH), 80, 100, 0xFF3366CC);
        Class<?>[] screens = {gbpMainActivity.class, gbpFirst_activity.class, gbpfinal_Activity.class,
                gbpBlurActivity.class, gbpFilterActivity.class, gbpHueActivity.class, gbpfoldActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("filePath", photo.getPath());
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // A screen passes if it has not finished itself and its content view has a width after
            // layout.
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            assertTrue(screen.getSimpleName(), activity.findViewById(android.R.id.content).getWidth() > 0);
        }
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
