/*
 * Restores the cached image base URL, hooks the pick button to the crop screen and, only when a
 * network is present, starts three independent requests whose callbacks arrive on the main thread
 * in no fixed order. The update callback compares each content kind's server record with the one
 * kept in that kind's own preferences file, and enqueues a zip download for each kind that
 * changed; every zip is saved and unpacked on a worker thread. The other-apps response is cached
 * as JSON that only the back-press dialog reads. A crop result becomes a file path passed to the
 * editor screen.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.ExitAppAdapter;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtUnzipper;
import com.callavex.girl.bikini.photo.suit.model.AppInfo;
import com.callavex.girl.bikini.photo.suit.model.AppJsonResponse;
import com.callavex.girl.bikini.photo.suit.model.AppUrlResponse;
import com.callavex.girl.bikini.photo.suit.model.ClipArtSettings;
import com.callavex.girl.bikini.photo.suit.model.UpdateRecordsResponse;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Its button picks a photo and opens the suit editor on it. Online, at start, it
 * takes the image base URL, fetches the content zips whose update record changed, and keeps the
 * list of other apps that back shows before leaving.
 */
public class gbpMainActivity extends AppCompatActivity {

    private AppHelper helper;
    /**
     * Default preferences, kept across launches; they hold the image base URL and the other-apps
     * JSON.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gbpactivity_main);
        helper = new AppHelper(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Applies the URL saved by an earlier run before any request, so remote image names
        // resolve offline too; with nothing saved, the constant keeps its current value.
        AppConstants.IMAGE_BASE_PATH = prefs.getString(AppConstants.PREF_APP_URL, AppConstants.IMAGE_BASE_PATH);

        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop screen reports back to this activity, and its result arrives in
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().start(gbpMainActivity.this);
            }
        });

        // Offline, the cached URL, the content already extracted and the cached app list stay as
        // they were.
        if (helper.isNetworkConnected()) {
            fetchAppUrl();
            fetchUpdates();
            fetchOtherApps();
        }
    }

    /**
     * Stores the server's image base URL and uses it as the prefix of remote image names.
     */
    private void fetchAppUrl() {
        HashMap<String, String> param = new HashMap<>();
        param.put(AppConstants.PREF_APP_NAME, getString(R.string.app_name));
        helper.apiService.getAppUrl(param).enqueue(new Callback<AppUrlResponse>() {
            @Override
            public void onResponse(@NonNull Call<AppUrlResponse> call, @NonNull Response<AppUrlResponse> response) {
                // Every level is checked; if any is missing, both the in-memory path and the
                // stored one stay unchanged.
                if (response.body() != null && response.body().getAppUrl() != null
                        && response.body().getAppUrl().getAppUrl() != null) {
                    // The static field changes at once for all code of this process that reads it;
                    // the preference carries the value to the next launch.
                    AppConstants.IMAGE_BASE_PATH = response.body().getAppUrl().getAppUrl();
                    prefs.edit().putString(AppConstants.PREF_APP_URL, AppConstants.IMAGE_BASE_PATH).apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppUrlResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Downloads and extracts each kind's zip whose record differs from the one stored after its
     * last extraction.
     */
    private void fetchUpdates() {
        helper.apiService.getUpdateRecords().enqueue(new Callback<UpdateRecordsResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateRecordsResponse> call, @NonNull Response<UpdateRecordsResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so a server error also ends
                // here without downloading anything.
                if (response.body() == null || response.body().getCheckUpdatedRecords() == null) {
                    return;
                }
                ClipArtSettings settings = response.body().getCheckUpdatedRecords();
                // The four arrays and the call list are parallel: index 0 is suit, 1 emoji, 2
                // background and 3 font. Reordering one of them pairs a record with the wrong
                // folder or zip.
                String[] folders = {AppConstants.SUIT_FOLDER, AppConstants.EMOJI_FOLDER, AppConstants.BACKGROUND, AppConstants.FONT_FOLDER};
                String[] prefsNames = {AppConstants.SUIT_UPDATE, AppConstants.EMOJI_UPDATE, AppConstants.BACKGROUND_UPDATE, AppConstants.FONT_UPDATE};
                String[] records = {settings.getClipArtData(), settings.getStickerData(), settings.getPhotoData(), settings.getFontData()};
                // All four calls are created, but only those for changed kinds are enqueued.
                List<Call<ResponseBody>> downloads = Arrays.asList(helper.apiService.downloadSuitZip(),
                        helper.apiService.downloadEmojiZip(), helper.apiService.downloadBackgroundZip(),
                        helper.apiService.downloadFontZip());
                for (int i = 0; i < folders.length; i++) {
                    // Each kind has its own preferences file, keyed by its folder name. A kind
                    // never stored yields "", so its first non-null record differs unless that
                    // record is itself empty.
                    String stored = getSharedPreferences(prefsNames[i], Context.MODE_PRIVATE).getString(folders[i], "");
                    // A null record skips the kind. For example, a server record "7" against a
                    // stored "6" downloads, while "7" against "7" does not.
                    if (records[i] != null && !records[i].equals(stored)) {
                        downloadZip(downloads.get(i), folders[i], settings);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateRecordsResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Writes the zip to APP_DIR_PATH/<folder>.zip and extracts it there, off the main thread.
     */
    private void downloadZip(Call<ResponseBody> download, final String folder, final ClipArtSettings settings) {
        download.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                // A non-2xx or empty response writes nothing for this kind.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Callbacks run on the main thread, so the file write and the extraction move to a
                // new thread to keep the UI responsive.
                new Thread() {
                    public void run() {
                        // getApkFolderPath creates the data folder if needed. A folder name X
                        // gives the file X.zip in it, replacing any earlier download of that name.
                        File zip = new File(helper.getApkFolderPath(), folder + ".zip");
                        try {
                            AppHelper.saveStream(response.body().byteStream(), zip);
                            new ClipArtUnzipper(gbpMainActivity.this, zip, settings).extractAndStoreKeys();
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Keeps the other apps as JSON, for the exit dialog, online or not.
     */
    private void fetchOtherApps() {
        helper.apiService.getAppJson(AppConstants.PACKAGE_NAME).enqueue(new Callback<AppJsonResponse>() {
            @Override
            public void onResponse(@NonNull Call<AppJsonResponse> call, @NonNull Response<AppJsonResponse> response) {
                if (response.body() != null && response.body().getAppList() != null) {
                    // The whole response is stored, not just the list, so onBackPressed can parse
                    // it back as AppJsonResponse; a null body or null list keeps the previous
                    // cache.
                    prefs.edit().putString(AppConstants.CLOSE_APP_JSON, new Gson().toJson(response.body())).apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppJsonResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Shows the other apps, and asks whether to leave.
     */
    @Override
    public void onBackPressed() {
        // With nothing cached, the list stays empty and the dialog shows only its title, message
        // and buttons.
        List<AppInfo> apps = new ArrayList<>();
        String json = prefs.getString(AppConstants.CLOSE_APP_JSON, "");
        if (!json.isEmpty()) {
            apps = new Gson().fromJson(json, AppJsonResponse.class).getAppList();
        }
        // A new list view is built for each back press, since a view can have only one parent
        // dialog.
        RecyclerView appList = new RecyclerView(this);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new ExitAppAdapter(this, apps));
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setView(appList)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Yes leaves the screen; No has no listener, so it only closes the
                        // dialog.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The picked photo opens the suit editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A null result and a Uri that getFilePath cannot resolve both end in the
            // invalid-image toast.
            String path = result == null ? null : AppHelper.getFilePath(this, result.getUri());
            if (path != null) {
                Intent intent = new Intent(this, gbpFirst_activity.class);
                // The editor screen must read the path under this same key.
                intent.putExtra("filePath", path);
                startActivity(intent);
            } else {
                helper.showToast(getString(R.string.image_invalid));
            }
        }
    }
}
