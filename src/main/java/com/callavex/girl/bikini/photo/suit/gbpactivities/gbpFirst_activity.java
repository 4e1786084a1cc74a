/*
 * Combines a photo, shown in an editable PhotoEditView, with a chosen suit image and background
 * image, and saves the composed picture for the next screen. onCreate finds the views and builds a
 * top menu (opacity, undo, redo, reset) and a bottom menu (move, erase, suit, background, done).
 * It then loads a suit and adds the edit view for the photo named in the intent; taps in either
 * menu go through handleMenuAction. Suit and background lists come from a server call when online,
 * from an extracted zip when offline, or from PNG files already on disk. They feed one shared
 * horizontal thumb strip whose meaning is switched by mode. Saving needs storage permission and at
 * least one suit path, then draws the capture layout into a bitmap, writes it as a PNG and opens
 * gbpfinal_Activity, after an interstitial ad if one is loaded.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.BackgroundAdapter;
import com.callavex.girl.bikini.photo.suit.adapter.HeaderAdapter;
import com.callavex.girl.bikini.photo.suit.adapter.ImageHeaderAdapter;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.listener.RecyclerItemClickListener;
import com.callavex.girl.bikini.photo.suit.model.BackgroundResponse;
import com.callavex.girl.bikini.photo.suit.model.MenuItemModel;
import com.callavex.girl.bikini.photo.suit.model.SuitResponse;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtUnzipper;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.PhotoEditView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class gbpFirst_activity extends AppCompatActivity {

    /**
     * Content root used as the anchor for snackbars; each message site falls back to a toast when
     * it is null.
     */
    View rootView;
    /**
     * Path of the photo to edit, read from the "filePath" intent extra in onCreate and decoded
     * into the PhotoEditView.
     */
    private String filePath;
    private AppHelper helper;
    /**
     * Private preferences file named by STORAGE_PERMISSION_KEY; it holds one boolean, keyed by the
     * first storage permission name, recording that the save action has already asked for storage
     * access.
     */
    private SharedPreferences prefs;
    List<MenuItemModel> headerItems = new ArrayList<>();
    List<MenuItemModel> bottomItems = new ArrayList<>();
    private String className = getClass().getSimpleName();
    /**
     * suitNames holds thumbnail entries and suitPaths the full-size images; both are sorted with
     * sortByNumber, so thumb position n is used directly as an index into suitPaths.
     */
    ArrayList<String> suitNames = new ArrayList<>();
    ArrayList<String> suitPaths = new ArrayList<>();
    /**
     * backgroundNames is filled with a "Gallery" entry ahead of the thumbnails, while
     * backgroundPaths has no such entry, so thumb position n maps to backgroundPaths[n - 1].
     */
    ArrayList<String> backgroundNames = new ArrayList<>();
    ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Which list the shared thumb strip holds: 0 before any strip is shown, 1 for suits, 2 for
     * backgrounds. Click listeners read it at tap time, so the current value decides how a tap is
     * handled.
     */
    private int mode = 0;
    /**
     * Never changed in this class; -1 is the load methods' signal for the first image in a list.
     */
    int selectedIndex = -1;
    /**
     * A path containing this text is treated as a file on the device; any other path is appended
     * to IMAGE_BASE_PATH and downloaded with Glide.
     */
    private String storageMarker = "storage";

    //view
    PhotoEditView editView;
    /**
     * thumbRecycler is one strip shared by suits and backgrounds; mode tells which list its
     * current adapter holds.
     */
    RecyclerView headerRecycler, bottomRecycler, thumbRecycler;
    ImageHeaderAdapter headerAdapter;
    HeaderAdapter bottomAdapter;
    BackgroundAdapter thumbAdapter;
    /**
     * captureLayout is the layout drawn into the saved bitmap; mainLayout is where the
     * PhotoEditView is added.
     */
    RelativeLayout mainLayout, captureLayout;
    ImageView suitImage, backgroundImage;
    /**
     * distanceSeek sets the cursor offset, eraseSeek the brush size, opacitySeek the photo's alpha
     * and contrastSeek its contrast; their listeners are attached in setupSeekBars.
     */
    AppCompatSeekBar distanceSeek, eraseSeek, opacitySeek, contrastSeek;
    LinearLayout opacityContrastLayout, eraseLayout;
    /**
     * Created and first loaded in onCreate; saveAndOpenFinal shows it only when isLoaded reports
     * true.
     */
    public InterstitialAd interstitialAd;

    /**
     * Method to set header menu items
     */
    private void setupHeaderMenu() {
        // Clearing first lets resetMenus call this again without duplicating the four entries.
        if (headerItems != null && headerItems.size() > 0) {
            headerItems.clear();
        }

        try {
            headerItems.add(new MenuItemModel(getString(R.string.opacity), "", R.mipmap.ic_opacity));
            headerItems.add(new MenuItemModel(getString(R.string.undo), "", R.mipmap.ic_undo));
            headerItems.add(new MenuItemModel(getString(R.string.redo), "", R.mipmap.ic_redo));
            headerItems.add(new MenuItemModel(getString(R.string.reset), "", R.mipmap.ic_refresh));

            // The selected item lives in a static value set through
            // ImageHeaderAdapter.setSelectedPosition, so it is shared by every adapter of that
            // class and survives rebuilding the adapter.
            headerAdapter = new ImageHeaderAdapter(this, headerItems, "first");
            headerRecycler.setAdapter(headerAdapter);
            // Four columns for four entries, so the whole header fits on one row.
            headerRecycler.setLayoutManager(new GridLayoutManager(this, 4));

            // RecyclerItemClickListener reports taps as adapter positions; long presses are
            // ignored.
            headerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, headerRecycler,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Marking the tapped header item and clearing the bottom selection
                            // with -1 keeps at most one item highlighted across both menus; both
                            // adapters are refreshed so the old highlight disappears.
                            ImageHeaderAdapter.setSelectedPosition(position);
                            HeaderAdapter.setSelectedPosition(-1);
                            headerAdapter.notifyDataSetChanged();
                            bottomAdapter.notifyDataSetChanged();
                            // POSITION_TOP tells handleMenuAction to read the position against the
                            // header's order.
                            handleMenuAction(position, AppConstants.POSITION_TOP);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
        } catch (Exception e) {
            // helper is used here, so it must exist before this runs; onCreate creates it before
            // calling setupHeaderMenu.
            helper.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Method to handle menu items
     *
     * @param position position of menu items
     * @param menuType menu type
     */
    private void handleMenuAction(int position, String menuType) {
        try {
            // Every action first hides the erase, opacity/contrast and thumb panels, so only the
            // panel the chosen action opens stays visible; undo, redo and reset therefore also
            // close any open panel.
            hideAllPanels();
            if (menuType.equalsIgnoreCase(AppConstants.POSITION_TOP)) {
                // Top positions follow setupHeaderMenu: 0 opacity, 1 undo, 2 redo, 3 reset.
                if (position == 0) {
                    // opacity
                    showOpacityMode();
                    // hideMaskLayers turns erase mode off and makes the cursor and stroke paints
                    // transparent, so the opacity and contrast panel works without the brush
                    // overlay.
                    hideMaskLayers();
                } else if (position == 1) {
                    //undo
                    undoStroke();
                } else if (position == 2) {
                    //redo
                    redoStroke();
                } else if (position == 3) {
                    //reset
                    resetEdit();
                }
            } else if (menuType.equalsIgnoreCase(AppConstants.POSITION_BOTTOM)) {
                // Bottom positions follow setupBottomMenu: 0 move, 1 erase, 2 suit, 3 background,
                // 4 done, which saves.
                if (position == 0) {
                    // move
                    enableMove();
                } else if (position == 1) {
                    // erase
                    showEraseMode();
                } else if (position == 2) {
                    //suit
                    hideMaskLayers();
                    // If no suit thumbnails are known yet, this starts a delayed fetch that shows
                    // the strip once the data arrives.
                    showSuitThumbs();
                } else if (position == 3) {
                    //background
                    hideMaskLayers();
                    showBackgroundThumbs();
                } else if (position == 4) {
                    //save
                    hideMaskLayers();
                    // check permissions and then save
                    if (suitPaths != null && suitPaths.size() > 0) {
                        if (!helper.hasStoragePermission()) {
                            // scenario when do not allow permission for asking for permission
                            // triggered after 1st time asking for permission; a refusal for good
                            // shows no rationale, so the flag alone also leads here

                            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[0])
                                    && ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[1]))
                                    || prefs.getBoolean(AppConstants.STORAGE_PERMISSIONS[0], false)) {
                                // With the flag set, the dialog's grant button opens the system
                                // app details screen for this package instead of requesting again.
                                if (prefs.getBoolean(AppConstants.STORAGE_PERMISSIONS[0], false)) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                                    // Setting Dialog Title
                                    alertDialog.setTitle(getString(R.string.need_storage_permission));
                                    // Setting Dialog Message
                                    alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                                    // On pressing Settings button
                                    alertDialog.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            // The result comes back to onActivityResult under
                                            // REQUEST_CODE_SECONDARY, which retries the save if
                                            // the first storage permission is now granted.
                                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SECONDARY);
                                            helper.showToast(getString(R.string.go_to_setting_grant_location_permission));
                                        }
                                    });

                                    // on pressing cancel button
                                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    // Showing Alert Message
                                    alertDialog.show();
                                } else {
                                    // Reached only when the system would show a rationale for both
                                    // permissions and the flag is still false; the answer arrives
                                    // in onRequestPermissionsResult under REQUEST_CODE_PRIMARY.
                                    ActivityCompat.requestPermissions(this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                                }
                            } else {
                                // otherwise explain why the permission is needed and ask for it
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                                // Setting Dialog Title
                                alertDialog.setTitle(getString(R.string.need_storage_permission));
                                // Setting Dialog Message
                                alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                                // On pressing Settings button
                                alertDialog.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Inside the dialog listener this refers to the listener,
                                        // so the activity is named explicitly as
                                        // gbpFirst_activity.this.
                                        ActivityCompat.requestPermissions(gbpFirst_activity.this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                                    }
                                });

                                // on pressing cancel button
                                alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                // Showing Alert Message
                                alertDialog.show();
                            }

                            // The flag is written on every tap that lacks permission. The dialogs
                            // above do not block, so it is set on the first tap. That is why
                            // every later tap leads to the settings screen.
                            SharedPreferences.Editor editor = prefs.edit();
                            // The flag's key reuses the first storage permission name inside the
                            // preferences file opened in onCreate.
                            editor.putBoolean(AppConstants.STORAGE_PERMISSIONS[0], true);
                            editor.apply();
                        } else {
                            // have all the perm so go further
                            helper.showProgress(getString(R.string.please_wait));
                            // The 500 ms sleep runs on a worker thread and the save is posted back
                            // to the UI thread, because saveAndOpenFinal draws views and rebuilds
                            // adapters. The post sits in finally, so it still runs when the sleep
                            // is interrupted; a return inside catch does not skip the finally
                            // block.
                            new Thread() {
                                public void run() {
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        return;
                                    } finally {
                                        gbpFirst_activity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveAndOpenFinal();
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }
                    } else {
                        // Saving needs at least one suit path; the list is empty until a suit has
                        // been loaded from disk or from the server.
                        if (rootView != null) {
                            helper.showSnackbar(rootView, getString(R.string.cant_go_without_suit));
                        } else {
                            helper.showToast(getString(R.string.cant_go_without_suit));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method to load suit image.
     *
     * @param index index of images list
     */
    private void loadSuitImage(int index) {
        // An empty list is first refilled from large PNGs already on disk; a null list skips this
        // scan and falls through to the fetch branch below.
        if (suitPaths != null && suitPaths.size() <= 0) {
            // image names not there so either offline or no internet
            // check locl folder if images are there or not
            suitPaths = helper.listPngFiles(helper.getApkFolderPath() + AppConstants.SUIT_FOLDER + "/" + AppConstants.SIZE_LARGE);

        }

        // Only the first entry is checked, so every entry in the list is handled as the same kind,
        // local or remote.
        if (suitPaths != null && suitPaths.size() > 0) {
            // we have suit images in path
            // so we check if path is locl ot online based on image url
            if (suitPaths.get(0).contains(storageMarker)) {
                // apk folder path so it is local path
                // so we get image from file

                File img = null;
                try {
                    // index -1 means the first suit; otherwise it is a thumb position used
                    // directly as a suitPaths index. An out-of-range index throws here and leaves
                    // img null, so the next block fails on img.getPath() and only dismisses
                    // progress.
                    if (index == -1) {
                        img = new File(suitPaths.get(0));
                    } else {
                        img = new File(suitPaths.get(index));
                    }
                } catch (Exception e) {
                    helper.dismissProgress();
                }
                try {
                    // now inflate bitmap from this file
                    Bitmap bitmap = BitmapFactory.decodeFile(img.getPath());

                    // now display this bitmap
                    suitImage.setImageBitmap(bitmap);
                    helper.dismissProgress();
                } catch (Exception e) {
                    helper.dismissProgress();
                }
            } else {
                // image path is external
                // so load image from glide
                if (index == -1) {
                    try {
                        // Glide.with(this) ties the load to this activity's lifecycle; the
                        // callback sets the suit on success and dismisses progress on success and
                        // failure alike.
                        Glide.with(this)
                                .asBitmap()
                                .load(AppConstants.IMAGE_BASE_PATH + suitPaths.get(0))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        suitImage.setImageBitmap(bitmap);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                    }
                                });
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        // Same load as the -1 branch, for the tapped thumb position.
                        Glide.with(this)
                                .asBitmap()
                                .load(AppConstants.IMAGE_BASE_PATH + suitPaths.get(index))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        suitImage.setImageBitmap(bitmap);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                    }
                                });
                    } catch (Exception e) {
                    }
                }

            }

        } else {
            // No suit paths in memory or on disk, so fetch the large list. After the pause,
            // fetchSuits runs on this worker thread; when online its success path comes back to
            // loadSuitImage with the same index.
            helper.showProgress(getString(R.string.please_wait));
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        fetchSuits(AppConstants.SIZE_LARGE, index);
                    }
                }
            }.start();
        }
    }

    /**
     * Method to get suit data. this is offline and online both
     *
     * @param type  folder type deciding whether thumbs or the image are shown afterwards
     * @param index position index of image source
     */
    private void fetchSuits(String type, int index) {
        // type says what to do once data is ready: SIZE_SMALL shows the thumb strip, any other
        // value loads one full image. When called from the delayed fetches this runs on a worker
        // thread.
        if (helper.isNetworkConnected()) {
            // online suits
            Call<SuitResponse> call = helper.apiService.getSuits();
            // enqueue runs the request asynchronously, and Retrofit on Android delivers these
            // callbacks on the main thread, so they may update views.
            call.enqueue(new Callback<SuitResponse>() {
                @Override
                public void onFailure(@NonNull Call<SuitResponse> call, @NonNull Throwable t) {
                    helper.dismissProgress();
                    if (rootView != null) {
                        helper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                    } else {
                        helper.showToast(getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<SuitResponse> call, @NonNull Response<SuitResponse> response) {
                    try {
                        // A response code of "1" means success. Any other code shows the server's
                        // message. A null body throws here, and the outer catch dismisses the
                        // progress indicator and reports the failure.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            // Fresh lists replace the old ones instead of being appended to, so a
                            // repeated fetch does not duplicate entries; small images fill
                            // suitNames and large ones suitPaths.
                            suitPaths = new ArrayList<>();
                            suitNames = new ArrayList<>();

                            suitNames.addAll(helper.sortByNumber((ArrayList<String>) response.body().getSuit().getSmall()));
                            suitPaths.addAll(helper.sortByNumber((ArrayList<String>) response.body().getSuit().getLarge()));

                            // Success does not dismiss progress here; showSuitThumbs and
                            // loadSuitImage dismiss it when they show the data.
                            if (type.equalsIgnoreCase(AppConstants.SIZE_SMALL)) {
                                showSuitThumbs();
                            } else {
                                loadSuitImage(index);
                            }
                        } else {
                            helper.dismissProgress();
                            try {
                                if (rootView != null) {
                                    helper.showSnackbar(rootView, response.body().getResponseMsg());
                                } else {
                                    helper.showToast(response.body().getResponseMsg());
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        helper.dismissProgress();
                        helper.showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            // offline suits
            File suitZip = new File(AppConstants.APP_DIR_PATH + AppConstants.SUIT_FOLDER + ".zip");
            // Offline, a suit zip under APP_DIR_PATH is used if it exists; otherwise the
            // no-internet message is shown.
            if (suitZip.exists()) {
                if (suitNames != null) {
                    // suitNames is emptied so showSuitThumbs rebuilds it from the extracted small
                    // images; suitPaths is not emptied, so a list already in memory is kept.
                    suitNames.clear();
                }

                // now we need to unzip this file
                ClipArtUnzipper clipArtUnzipper = new ClipArtUnzipper(this, suitZip, AppConstants.SUIT_FOLDER);
                // Extraction runs on the calling thread, the worker thread for the delayed
                // fetches, and finishes before the UI update is posted.
                clipArtUnzipper.extractFilesQuietly();

                // now show the thumbs or load the selected suit image, as the type asks
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (suitPaths == null) {
                            suitPaths = new ArrayList<>();
                        }
                        if (type.equalsIgnoreCase(AppConstants.SIZE_SMALL)) {
                            showSuitThumbs();
                        } else {
                            // selectedIndex is used here instead of index; it stays -1, so this
                            // path shows the first suit.
                            loadSuitImage(selectedIndex);
                        }
                    }
                });
                // This can run before the posted Runnable; showing the data then dismisses
                // progress again, which the helper is expected to tolerate.
                helper.dismissProgress();
            } else {
                // no internet
                if (rootView != null) {
                    helper.showSnackbar(rootView, getString(R.string.no_internet));
                } else {
                    helper.showToast(getString(R.string.no_internet));
                }

                helper.dismissProgress();
            }
        }
    }

    /**
     * Method to setup bottom menu items
     */
    private void setupBottomMenu() {
        // Cleared before adding so resetMenus can rebuild the five entries without duplicates.
        if (bottomItems.size() > 0) {
            bottomItems.clear();
        }

        bottomItems.add(new MenuItemModel(getString(R.string.move), "", R.drawable.zoom));
        bottomItems.add(new MenuItemModel(getString(R.string.erase), "", R.mipmap.ic_erase));
        bottomItems.add(new MenuItemModel(getString(R.string.suit), "", R.mipmap.ic_suit));
        bottomItems.add(new MenuItemModel(getString(R.string.background), "", R.drawable.bg_btn));
        bottomItems.add(new MenuItemModel(getString(R.string.done), "", R.drawable.done_btn));

        // HeaderAdapter's selection is static like ImageHeaderAdapter's; onCreate selects position
        // 0, move, right after the menus are built.
        bottomAdapter = new HeaderAdapter(this, bottomItems);
        bottomRecycler.setAdapter(bottomAdapter);
        // Five columns for five entries, so the bottom bar is one row.
        bottomRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, bottomRecycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Mirror of the header listener: the tapped bottom item is marked and the
                        // header selection cleared.
                        ImageHeaderAdapter.setSelectedPosition(-1);
                        HeaderAdapter.setSelectedPosition(position);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        handleMenuAction(position, AppConstants.POSITION_BOTTOM);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    /**
     * Method to load background image.
     *
     * @param index position index of image source
     */
    private void loadBackgroundImage(int index) {

        // Same on-disk fallback as loadSuitImage, reading the large background folder.
        if (backgroundPaths.size() <= 0) {
            // background images not there so either offline or no internet
            // check locl folder if images are there or not
            backgroundPaths = helper.listPngFiles(helper.getApkFolderPath() + AppConstants.BACKGROUND + "/" + AppConstants.SIZE_LARGE);

        }
        if (backgroundPaths != null && backgroundPaths.size() > 0) {
            // we have background images in path
            // so we check if path is locl ot online based on image url
            if (backgroundPaths.get(0).contains(storageMarker)) {

                File img = null;
                try {
                    if (index == -1) {
                        img = new File(backgroundPaths.get(0));
                    } else {
                        // Thumb position 0 is the Gallery entry, so backgrounds start one later:
                        // tapping position 3 loads backgroundPaths[2]. -1 still means the first
                        // path.
                        img = new File(backgroundPaths.get(index - 1));
                    }
                } catch (Exception e) {
                    helper.dismissProgress();
                }
                try {
                    // now inflate bitmap from this file
                    Bitmap bitmap = BitmapFactory.decodeFile(img.getPath());

                    // now display this bitmap
                    backgroundImage.setImageBitmap(bitmap);
                    helper.dismissProgress();
                } catch (Exception e) {
                    helper.dismissProgress();
                }
            } else {
                try {
                    // The remote branch shows progress itself, because background thumb taps call
                    // this without showing it, unlike suit taps.
                    helper.showProgress(getString(R.string.please_wait));
                } catch (Exception e) {
                    helper.dismissProgress();
                    return;
                }
                if (index == -1) {
                    try {
                        Glide.with(this)
                                .asBitmap()
                                .load(AppConstants.IMAGE_BASE_PATH + backgroundPaths.get(0))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        backgroundImage.setImageBitmap(bitmap);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                    }
                                });
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Glide.with(this)
                                .asBitmap()
                                .load(AppConstants.IMAGE_BASE_PATH + backgroundPaths.get(index - 1))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        backgroundImage.setImageBitmap(bitmap);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        helper.dismissProgress();
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                    }
                                });
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            // no data so show error
            if (rootView != null) {
                // Reached when neither memory nor disk holds backgrounds; unlike the suit loader,
                // no fetch is started from here.
                helper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else {
                helper.showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Method to get set of background data.
     * This is for loading offline and online both.
     *
     * @param type  folder type deciding whether thumbs or the image are shown afterwards
     * @param index index of background source.
     */
    private void fetchBackgrounds(String type, int index) {

        // Mirrors fetchSuits, except the thumb names get a leading Gallery entry and progress is
        // dismissed once at the end of onResponse, whatever the outcome.
        if (helper.isNetworkConnected()) {
            // online backgrounds
            Call<BackgroundResponse> call = helper.apiService.getBackgrounds();
            call.enqueue(new Callback<BackgroundResponse>() {
                @Override
                public void onFailure(@NonNull Call<BackgroundResponse> call, @NonNull Throwable t) {
                    helper.dismissProgress();
                    if (rootView != null) {
                        helper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                    } else {
                        helper.showToast(getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<BackgroundResponse> call, @NonNull Response<BackgroundResponse> response) {
                    try {
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            backgroundPaths = new ArrayList<>();
                            backgroundNames = new ArrayList<>();

                            // Gallery goes first so thumb position 0 opens the image cropper;
                            // backgroundPaths is not shifted, which is why loadBackgroundImage
                            // subtracts one.
                            backgroundNames.add("Gallery");
                            backgroundNames.addAll(helper.sortByNumber((ArrayList<String>) response.body().getBackgrounds().getSmall()));
                            backgroundPaths.addAll(helper.sortByNumber((ArrayList<String>) response.body().getBackgrounds().getLarge()));

                            if (type.equalsIgnoreCase(AppConstants.SIZE_SMALL)) {
                                showBackgroundThumbs();
                            } else {
                                loadBackgroundImage(index);

                            }
                        } else {
                            // no data so show the server message
                            if (rootView != null) {
                                helper.showSnackbar(rootView, response.body().getResponseMsg());
                            } else {
                                helper.showToast(response.body().getResponseMsg());
                            }
                        }
                    } catch (Exception e) {
                        // A null body or missing fields end here with a toast; progress is still
                        // dismissed below.
                        helper.showToast(getString(R.string.something_went_wrong));
                    }

                    helper.dismissProgress();
                }
            });
        } else {
            // offline backgrounds
            File backgroundZip = new File(AppConstants.APP_DIR_PATH + AppConstants.BACKGROUND + ".zip");
            // Offline, the zip is extracted and the thumb strip is shown whatever type was asked
            // for.
            if (backgroundZip.exists()) {
                if (backgroundNames != null) {
                    // Emptying the names makes showBackgroundThumbs rebuild them, Gallery first,
                    // from the extracted small images.
                    backgroundNames.clear();
                }

                // now we need to unzip this file
                ClipArtUnzipper clipArtUnzipper = new ClipArtUnzipper(this, backgroundZip, AppConstants.BACKGROUND);
                clipArtUnzipper.extractFilesQuietly();

                // now show the background thumbs
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBackgroundThumbs();
                    }
                });
                helper.dismissProgress();
            } else {
                // no internet
                if (rootView != null) {
                    helper.showSnackbar(rootView, getString(R.string.no_internet));
                } else {
                    helper.showToast(getString(R.string.no_internet));
                }
                helper.dismissProgress();
            }
        }
    }

    /**
     * Method to show suit thumbs in suit layout.
     */
    private void showSuitThumbs() {
        // Only an empty list triggers the disk scan; a null list skips it and also fails the next
        // check, which leads to a fetch.
        if (suitNames != null && suitNames.size() <= 0) {
            // image names not there so either offline or no internet
            // check locl folder if images are there or not
            suitNames = helper.listPngFiles(helper.getApkFolderPath() + AppConstants.SUIT_FOLDER + "/" + AppConstants.SIZE_SMALL);
        }

        // At least one thumbnail is needed; otherwise a delayed fetch of the small list starts,
        // and on success it calls back into this method.
        if (suitNames != null && suitNames.size() > 0) {
            helper.dismissProgress();

            // now show recycler for image thumb list
            thumbRecycler.setVisibility(View.VISIBLE);

            // which list the thumb recycler shows (1 - suit, 2 - background)
            mode = 1;

            // A new adapter is built each time the strip is shown, and mode tells it which kind of
            // list it holds.
            thumbAdapter = new BackgroundAdapter(this, suitNames, mode);
            thumbRecycler.setAdapter(thumbAdapter);
            thumbRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // The listener branches on mode at tap time, not at creation, so it handles a tap
            // correctly for whichever list the strip currently shows.
            thumbRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, thumbRecycler,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Suit taps show progress before loading; loadSuitImage dismisses it
                            // once the image is set or fails.
                            if (mode == 1) {
                                helper.showProgress(getString(R.string.please_wait));
                                loadSuitImage(position);
                            } else if (mode == 2 && position == 0) {
                                // CropImage.activity().start returns its result to
                                // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE, where
                                // the cropped file becomes the background.
                                CropImage.activity().start(gbpFirst_activity.this);
                            } else if (mode == 2) {
                                loadBackgroundImage(position);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
        } else {
            helper.showProgress(getString(R.string.please_wait));
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        fetchSuits(AppConstants.SIZE_SMALL, -1);
                    }
                }
            }.start();
        }
    }

    /**
     * Method to show background thumbs here.
     */
    private void showBackgroundThumbs() {
        // An empty list gets Gallery plus any small backgrounds on disk; a failed scan leaves just
        // Gallery.
        if (backgroundNames.size() <= 0) {
            // image names not there so either offline or no internet
            // check locl folder if images are there or not
            backgroundNames.add("Gallery");
            try {
                backgroundNames.addAll(helper.listPngFiles(helper.getApkFolderPath() + AppConstants.BACKGROUND + "/" + AppConstants.SIZE_SMALL));
            } catch (Exception e) {
            }
        }
        // More than one entry is needed because Gallery is always added: a list of only Gallery
        // holds no backgrounds, so a fetch starts instead.
        if (backgroundNames != null && backgroundNames.size() > 1) {
            // now show recycler for image thumb list
            thumbRecycler.setVisibility(View.VISIBLE);

            // which list the thumb recycler shows (1 - suit, 2 - background)
            mode = 2;

            thumbAdapter = new BackgroundAdapter(this, backgroundNames, mode);
            thumbRecycler.setAdapter(thumbAdapter);
            thumbRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            thumbRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, thumbRecycler,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Position 0 is the Gallery entry and opens the cropper instead of
                            // loading a background.
                            if (position == 0 && mode == 2) {
                                CropImage.activity()
                                        .start(gbpFirst_activity.this);
                            } else if (mode == 2) {
                                loadBackgroundImage(position);
                            } else if (mode == 1) {
                                helper.showProgress(getString(R.string.please_wait));
                                loadSuitImage(position);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
        } else {
            helper.showProgress(getString(R.string.please_wait));
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        fetchBackgrounds(AppConstants.SIZE_SMALL, -1);
                    }
                }
            }.start();
        }
    }

    /**
     * Perform redo service
     */
    private void redoStroke() {
        // redo moves forward in editView's stroke history; afterwards, if the photo has been moved
        // and a mask bitmap exists, Matrix.invert recomputes inverseMatrix from transform so the
        // two stay consistent.
        if (editView != null) {
            editView.redo();
            if (editView.isMoved() && editView.maskBitmap != null) {
                editView.transform.invert(editView.inverseMatrix);
            }
        }
    }

    /**
     * Perform undo service
     */
    private void undoStroke() {
        // Same follow-up as redoStroke, for a step back in the history.
        if (editView != null) {
            editView.undo();
            if (editView.isMoved() && editView.maskBitmap != null) {
                editView.transform.invert(editView.inverseMatrix);
            }
        }
    }

    /**
     * Perform reset service
     */
    private void resetEdit() {
        // Resetting, and any confirmation it asks for, is left entirely to editView.
        if (editView != null) {
            editView.resetWithConfirm();
        }
    }

    /**
     * Turns erase mode on with an empty stroke list, refreshes the inverse matrix like undo and
     * redo do, and shows the brush-size panel, which appears only when editView exists.
     */
    private void showEraseMode() {
        if (editView != null) {
            editView.eraseMode = true;
            editView.clearStrokes();
            if (editView.isMoved() && editView.maskBitmap != null) {
                editView.transform.invert(editView.inverseMatrix);
            }
            eraseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to show opacity controls
     */
    private void showOpacityMode() {
        // The panel is shown even without an editView; the opacity and contrast listeners catch
        // the failure in that case.
        if (editView != null) {
            editView.eraseMode = false;
            editView.cursorShown = false;
        }
        opacityContrastLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Move mode is erase mode off with the cursor hidden; the same inverse-matrix refresh follows,
     * inside its own catch.
     */
    private void enableMove() {
        if (editView != null) {
            editView.eraseMode = false;
            editView.hideCursor();
            try {
                if (editView.isMoved() && editView.maskBitmap != null) {
                    editView.transform.invert(editView.inverseMatrix);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called at the start of every menu action, so panels never stack.
     */
    private void hideAllPanels() {
        eraseLayout.setVisibility(View.GONE);
        opacityContrastLayout.setVisibility(View.GONE);
        thumbRecycler.setVisibility(View.GONE);
    }

    /**
     * Method to setup seekbars and all
     */
    private void setupSeekBars() {
        // cursorOffset is twice the progress: progress 60 gives 120, the value onCreate starts
        // with. Calling invalidate before the assignment still works, because the redraw happens
        // after this callback returns.
        distanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editView != null) {
                    try {
                        editView.invalidate();
                        editView.cursorOffset = progress * 2;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editView != null) {
                    try {
                        // The raw progress goes to setContrast unchanged; what scale it expects is
                        // decided inside PhotoEditView.
                        editView.setContrast(progress);
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        eraseSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editView != null) {
                    try {
                        // Values of 25 or less are ignored, so the brush keeps its last width.
                        // Above that the stroke width equals the progress and the radius is half
                        // of it: 40 gives width 40 and radius 20. The view is redrawn either way.
                        if (progress > 25) {
                            editView.strokePaint.setStrokeWidth(progress);
                            editView.brushRadius = (float) progress / 2;
                        }
                        editView.invalidate();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress becomes an alpha fraction: 50 gives 0.5 and 100 full opacity. With
                    // no editView the call throws and is ignored.
                    editView.setAlpha(progress / 100.0f);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs on the UI thread, posted from the three permission-granted paths, with progress already
     * shown.
     */
    private void saveAndOpenFinal() {
        Bitmap editedBitmap = captureEditedBitmap();
        if (editedBitmap != null) {
            try {
                //i need to save this file in apk data folder
                //first i need to get the path for that
                String apkDataPath = helper.getApkFolderPath();
                //create a file
                File file = new File(apkDataPath, AppConstants.EDITED_FILE_NAME + ".png");
                final String editedPath = file.getPath();
                // create the png if it does not exist yet
                file.createNewFile();

                // convert bitmap to byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bitmapData);
                    fos.flush();
                } finally {
                    // close sits in finally so the stream is released even when the write fails;
                    // the IOException still reaches the outer catch.
                    fos.close();
                }

                // Both menus are rebuilt with no selection, so nothing stays highlighted when the
                // user returns from the final screen.
                resetMenus();

                helper.dismissProgress();

                if (!editedPath.equalsIgnoreCase("")) {
                    // A loaded ad is shown and the final screen opens when it closes; otherwise
                    // the final screen opens at once. The listener set here replaces the one from
                    // loadInterstitialAd, and its onAdClosed reloads the ad, which installs that
                    // listener again.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                // The saved path travels in the "editedFile" extra.
                                Intent intent = new Intent(gbpFirst_activity.this, gbpfinal_Activity.class);
                                intent.putExtra("editedFile", editedPath);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, gbpfinal_Activity.class);
                        intent.putExtra("editedFile", editedPath);
                        startActivity(intent);
                    }
                }
            } catch (IOException e) {
                helper.dismissProgress();
                helper.showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    private Bitmap captureEditedBitmap() {
        Bitmap bitmap = null;
        try {
            // The bitmap matches captureLayout's current size; before layout that size is zero,
            // createBitmap throws, and the method returns null.
            bitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
            // The cursor circle and dot paints are made transparent so they do not appear in the
            // saved image.
            editView.circlePaint.setAlpha(0);
            editView.dotPaint.setAlpha(0);
            Canvas canvas = new Canvas(bitmap);
            // draw renders captureLayout and its child views into the bitmap through the canvas.
            captureLayout.draw(canvas);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Hides every overlay the edit view draws for erasing: cursor flag off, erase mode off, and
     * the circle, dot and stroke paints fully transparent, then redraws. Used before the opacity,
     * suit, background and save actions.
     */
    private void hideMaskLayers() {
        if (editView != null) {
            editView.cursorShown = false;
            editView.eraseMode = false;
            editView.circlePaint.setAlpha(0);
            editView.dotPaint.setAlpha(0);
            editView.strokePaint.setAlpha(0);
            editView.invalidate();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes are handled: the cropper's, whose result becomes the background, and
        // REQUEST_CODE_SECONDARY, the return from the app settings screen.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // now we have the cropped image
            helper.showProgress(getString(R.string.please_wait));

            String path = null;
            try {
                // getFilePath turns the crop result URI into a file path; any failure leaves path
                // null and shows the invalid-image message.
                path = AppHelper.getFilePath(this, result.getUri());
            } catch (Exception e) {
            }
            if (path != null) {
                File newFile = new File(path);

                // A file that decodes to null clears the background image.
                Bitmap bitmap = BitmapFactory.decodeFile(newFile.getPath());
                backgroundImage.setImageBitmap(bitmap);
            } else {
                if (rootView != null) {
                    helper.showSnackbar(rootView, getString(R.string.image_invalid));
                } else {
                    helper.showToast(getString(R.string.image_invalid));
                }
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_SECONDARY) {
            // this is for storage
            if (ActivityCompat.checkSelfPermission(gbpFirst_activity.this,
                    AppConstants.STORAGE_PERMISSIONS[0])
                    == PackageManager.PERMISSION_GRANTED) {
                // If the permission was granted in settings, the save is retried with the same
                // delayed post back to the UI thread that the other grant paths use.
                helper.showProgress(getString(R.string.please_wait));
                new Thread() {
                    public void run() {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        } finally {
                            gbpFirst_activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndOpenFinal();
                                }
                            });
                        }
                    }
                }.start();
            }
        }
        // Progress is dismissed on every result; in the crop branch this follows the synchronous
        // decode above.
        helper.dismissProgress();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts StrictMode thread checks, so file decoding and writing on the UI thread,
        // as in saveAndOpenFinal, are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_gbp_first_activity);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // The first ad request starts here; saveAndOpenFinal only shows the ad once it has loaded.
        loadInterstitialAd();

        // helper must exist before setupHeaderMenu and the loads below, which use it for messages,
        // progress and file listings.
        helper = new AppHelper(this);
        // These preferences keep the save-permission flag across launches.
        prefs = getSharedPreferences(AppConstants.STORAGE_PERMISSION_KEY, Context.MODE_PRIVATE);

        rootView = findViewById(android.R.id.content);

        //get the edited path
        filePath = getIntent().getStringExtra("filePath");
        // new File(path).getPath() normalizes the extra, for example dropping duplicate or
        // trailing separators.
        filePath = new File(filePath).getPath();

        //views
        headerRecycler = findViewById(R.id.rv_header);
        bottomRecycler = findViewById(R.id.rv_bottom);
        thumbRecycler = findViewById(R.id.rv_suit_back);
        mainLayout = findViewById(R.id.rl_main);
        captureLayout = findViewById(R.id.rl_all);
        suitImage = findViewById(R.id.iv_suit);
        backgroundImage = findViewById(R.id.iv_background);
        distanceSeek = findViewById(R.id.sb_distance);
        eraseSeek = findViewById(R.id.sb_erase);
        opacitySeek = findViewById(R.id.sb_opacity);
        contrastSeek = findViewById(R.id.sb_contrast);
        opacityContrastLayout = findViewById(R.id.ll_opacity_contrast);
        eraseLayout = findViewById(R.id.ll_erase);

        // setup menus
        setupHeaderMenu();
        setupBottomMenu();

        // now we set the suit
        loadSuitImage(selectedIndex);

        // set header and bottom item
        ImageHeaderAdapter.setSelectedPosition(-1);
        HeaderAdapter.setSelectedPosition(0);
        headerAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();
        handleMenuAction(0, AppConstants.POSITION_BOTTOM);

        // extract bitmap from edited image and add the edit view for it
        if (filePath != null && !filePath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                // The edit view is created only when the file decodes; it starts with the cursor
                // hidden and an offset of 120, which the distance bar gives at progress 60.
                editView = new PhotoEditView(this, bitmap);
                mainLayout.addView(editView);
                editView.hideCursor();
                editView.cursorOffset = 120;
                editView.invalidate();
            } else {
                // An undecodable file shows a message and closes the activity.
                if (rootView != null) {
                    helper.showSnackbar(rootView, getString(R.string.image_invalid));
                } else {
                    helper.showToast(getString(R.string.image_invalid));
                }
                // we need to redirect back from here
                finish();
            }
        } else {
            if (rootView != null) {
                helper.showSnackbar(rootView, getString(R.string.image_invalid));
            } else {
                helper.showToast(getString(R.string.image_invalid));
            }
            // we need to redirect back from here
            finish();
        }

        // now we set the seekbar listeners
        setupSeekBars();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.REQUEST_CODE_PRIMARY) {
            // allGranted becomes true only if every result is granted; one denial stops the loop,
            // and an empty result array, as for an interrupted request, leaves it false.
            boolean allGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                helper.showProgress(getString(R.string.please_wait));
                new Thread() {
                    public void run() {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        } finally {
                            gbpFirst_activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndOpenFinal();
                                }
                            });
                        }
                    }
                }.start();
            } else {
                // After a denial, the explanation dialog returns if the system would show a
                // rationale for either permission; otherwise a message says permission could not
                // be obtained.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[1])) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    // Setting Dialog Title
                    alertDialog.setTitle(getString(R.string.need_storage_permission));
                    // Setting Dialog Message
                    alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                    // On pressing Settings button
                    alertDialog.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(gbpFirst_activity.this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                        }
                    });

                    // on pressing cancel button
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();
                } else {
                    if (rootView != null) {
                        helper.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                    } else {
                        helper.showToast(getString(R.string.unable_to_get_permission));
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a request with a fixed set of registered test devices, starts loading, and installs a
     * listener whose callbacks only call the base class. saveAndOpenFinal swaps in its own
     * listener and calls this again after the ad closes.
     */
    private void loadInterstitialAd() {
        // Create an ad request with the test devices registered
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                .addTestDevice("AFFEEE345BF1E0DA1FC11CFD69C378DF")
                .addTestDevice("3802D9FBAC4A1C6D367C51CC188FDE03")
                .addTestDevice("A86A7F3FBEFD0D493199369C897690DF")
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                //Called when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //Called when the ad is closed.
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                //Called when an ad request failed.
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                //Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                //Called when the user has left the application.
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                //Called when an ad is received.
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                //Called when an ad opens an overlay that covers the screen.
            }
        });
    }

    /**
     * Clears both static selections and rebuilds both menus, which also replaces their adapters
     * and entries.
     */
    private void resetMenus() {
        ImageHeaderAdapter.setSelectedPosition(-1);
        HeaderAdapter.setSelectedPosition(-1);
        // setup menus
        setupHeaderMenu();
        setupBottomMenu();
    }
}
