/*
 * Base for the Robolectric screen tests. Before each test it creates a temporary app folder,
 * points the static AppConstants paths and URLs at that folder and at a local ContentServer, and
 * starts the server. After each test it stops the server and deletes the folder tree. Because the
 * AppConstants fields are static, each test's set-up overwrites the last test's values. The static
 * helpers drive the main looper and build touch events, so tests can wait for background work and
 * tap views as a finger would.
 */
package com.callavex.girl.bikini.photo.suit;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the screen tests: the content server stand-in on 127.0.0.1 serving
 * stubs/content, and the app's folders in a temporary folder whose path holds "storage".
 */
public abstract class AppTestSupport {

    protected ContentServer server;
    protected File storage;

    @Before
    public void startServerAndFolders() throws IOException {
        // The extra storage level gives the app folder a path containing storage; its parent, the
        // random temp folder, is what the tear-down removes.
        storage = Files.createTempDirectory("gbp").resolve("storage").toFile();
        storage.mkdirs();
        // APP_DIR_PATH ends in a slash so file names can be appended directly; EDITED_IMAGE_PATH
        // is composed from it and so must be set after it.
        AppConstants.APP_DIR_PATH = storage.getPath() + "/";
        AppConstants.EDITED_IMAGE_PATH = AppConstants.APP_DIR_PATH + AppConstants.EDITED_FILE_NAME + ".png";
        server = new ContentServer(new File("stubs/content"));
        server.start();
        AppConstants.BASE_URL = server.baseUrl();
        AppConstants.IMAGE_BASE_PATH = server.imageBaseUrl();
    }

    @After
    public void stopServerAndFolders() throws IOException {
        server.stop();
        // Walks from the temp root and deletes in reverse path order, so files and subfolders go
        // before the folders holding them; File.delete refuses non-empty folders.
        Files.walk(storage.getParentFile().toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock: background threads run in real
        // time, so the loop sleeps 20 ms between idle passes to give them time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            // Checked after each idle pass, so even a condition that already holds costs one pass.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked exception, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // JUnit's fail throws AssertionError, which ends the calling test here.
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the main looper for the given time, letting background work finish.
     */
    protected static void idleFor(long millis) {
        // Unlike idleUntil, always runs the full time; 100 ms allows about five idle passes with
        // the 20 ms sleeps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void setOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, code that reads the active network sees none.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * A bitmap of one colour, written as a PNG to the file.
     */
    protected static File writePng(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates missing parent folders, so tests can write into subfolders of storage that the
        // app has not made yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the pixels decode back to exactly
            // color.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A finger's tap on the list item at the position, as the RecyclerItemClickListener reads it.
     */
    protected static void tapItem(RecyclerView list, int position) {
        // Scrolling and then idling lets the layout manager attach the item; findViewByPosition
        // returns null for items that are not laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        if (item == null) {
            fail("no item at " + position);
        }
        // The item's left and top are relative to the list, which receives the event, so this is
        // the item's centre in the list's coordinates.
        touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    /**
     * A tap (down then up) at the point of the view.
     */
    protected static void touch(View view, float x, float y) {
        // A finger rests between taps; without it two taps on one list read as a double tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        // Both events share one downTime; the up comes 50 ms later, well under the long-press
        // timeout, so it reads as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the up event posted.
        shadowOf(getMainLooper()).idle();
    }
}
