/*
 * Each instance wraps one Context for dialogs, toasts, connectivity and permission checks, and
 * owns its own Retrofit client; the static members need no instance. A single static Handler on
 * the main looper both runs Retrofit callbacks and carries UI work posted from other threads, so
 * anything these helpers show reaches the screen on the main thread. The file helpers create the
 * app's folders on demand and return plain path strings.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.api.SuitApi;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared helpers of the screens: the app's folders and files, network state and permissions,
 * messages and the progress dialog, and the server API.
 */
public class AppHelper {

    /**
     * Retrofit client of AppConstants.BASE_URL as it is when this helper is made. Callbacks run on
     * the main thread, since they touch views.
     */
    public SuitApi apiService;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Static and shared by every instance, so all helpers post to the same main-thread queue.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppHelper(Context context) {
        this.context = context;
        apiService = new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting means each callback runs as its own task on the main thread.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(SuitApi.class);
    }

    /**
     * The app's data folder, AppConstants.APP_DIR_PATH as it is at call time, made if missing.
     */
    public String getApkFolderPath() {
        // The path is returned whether or not mkdirs succeeds, so writing into it can still fail.
        new File(AppConstants.APP_DIR_PATH).mkdirs();
        return AppConstants.APP_DIR_PATH;
    }

    /**
     * The public folder that the user's saved images go to, made if missing; ends with "/".
     */
    public String getAppFolderPath() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return folder.getPath() + "/";
    }

    /**
     * Paths of the PNG files in the folder, in numeric order; empty when there are none.
     */
    public ArrayList<String> listPngFiles(String folderPath) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, which yields an empty list;
        // subfolders are not searched.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-cased so .PNG and .Png also match.
                if (file.getName().toLowerCase().endsWith(".png")) {
                    paths.add(file.getPath());
                }
            }
        }
        return sortByNumber(paths);
    }

    /**
     * Sorts names by the number in their file name, so "2.png" comes before "10.png".
     */
    public ArrayList<String> sortByNumber(ArrayList<String> names) {
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byNumber = Long.compare(numberOf(a), numberOf(b));
                // Equal numbers fall back to full path order, so "a2.png" comes before "b2.png"
                // and the order is always the same.
                return byNumber != 0 ? byNumber : a.compareTo(b);
            }
        });
        return names;
    }

    private static long numberOf(String path) {
        // All non-digits are dropped and the rest joined, so "img_3_v2.png" counts as 32. A name
        // with no digits, or with more than 18 that might overflow a long, sorts last as
        // Long.MAX_VALUE.
        String digits = new File(path).getName().replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 18 ? Long.MAX_VALUE : Long.parseLong(digits);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when every permission of AppConstants.STORAGE_PERMISSIONS is granted.
     */
    public boolean hasStoragePermission() {
        // An empty permission list counts as granted.
        for (String permission : AppConstants.STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the progress dialog with the message. Like the other messages here, it may be called
     * from any thread and runs on the main one.
     */
    public void showProgress(final String message) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Made once and reused, so a later call only changes the message. It cannot be
                // cancelled with back, so each show needs a matching dismissProgress.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    public void dismissProgress() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the dialog was never made or is already hidden.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showToast(final String message) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showSnackbar(final View view, final String message) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        // On the main thread the work runs at once, keeping it in order with the caller's own UI
        // changes; from other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Path of the file behind a picked image's Uri. A content Uri without a file path is copied
     * into the cache folder first. Null when nothing can be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already names its path.
            return uri.getPath();
        }
        // The DATA column is read first. An empty cursor or a null value falls through to copying,
        // and the finally block closes the cursor even on the early return.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        try {
            // The time stamp gives each pick its own cache file; earlier copies are not removed
            // here.
            File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
            saveStream(context.getContentResolver().openInputStream(uri), copy);
            return copy.getPath();
        } catch (Exception e) {
            // Any failure to open or copy the stream ends in null.
            return null;
        }
    }

    /**
     * Writes everything the stream holds to the file, then closes both.
     */
    public static void saveStream(InputStream input, File file) throws IOException {
        OutputStream output = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the stream. Only count bytes are written, so the last
        // partial buffer adds nothing extra.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.close();
        input.close();
    }

    /**
     * Downloads and decodes the image at the URL; null on any failure.
     */
    public static Bitmap downloadBitmap(String url) {
        // Runs the request on the calling thread, so it must not be called from the main thread,
        // where Android rejects network access.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // decodeStream gives null for data it cannot decode; disconnect runs whether
                // decoding succeeds or not.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Free bytes on the storage that holds AppConstants.APP_DIR_PATH.
     */
    public static long getAvailableSpace() {
        File file = new File(AppConstants.APP_DIR_PATH);
        // Walks up to the nearest existing folder, since usable space is read from a file that
        // exists; the result is 0 when no ancestor exists.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /**
     * Loads every .ttf and .otf font of the folder; empty when there are none.
     */
    public ArrayList<Typeface> loadTypefaces(String folderPath) {
        ArrayList<Typeface> typefaces = new ArrayList<>();
        // listFiles order is not defined, so the typefaces come in no fixed order; a missing
        // folder gives an empty list.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    typefaces.add(Typeface.createFromFile(file));
                }
            }
        }
        return typefaces;
    }
}
