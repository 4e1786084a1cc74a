/*
 * Loads the image at AppConstants.EDITED_IMAGE_PATH into an EditorView and lets the user add
 * clip-art and text overlays, run oil-paint (Kuwahara) or toon GPUImage filters, open the focus,
 * hue and filter screens, reset the picture, or save it. Clicks on the two five-column menus go by
 * index and menu position into applyMenuAction. Before the focus, oil, toon, hue and filter
 * actions, a prompt offers to save first when overlays or an earlier filter result are on the
 * canvas; the exact test differs per action. The chosen step is kept in pendingAction so that the
 * permission callbacks and onSaveSuccess can finish it. Other screens and the tools sheet report
 * back through the callback interfaces: new images replace the canvas and are saved as
 * "filterApplied", and new pieces become overlays.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.HeaderAdapter;
import com.callavex.girl.bikini.photo.suit.adapter.ImageHeaderAdapter;
import com.callavex.girl.bikini.photo.suit.tools.ToolsBottomSheet;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.model.MenuItemModel;
import com.callavex.girl.bikini.photo.suit.gbpeditor.ElementType;
import com.callavex.girl.bikini.photo.suit.gbpeditor.EditorCallbacks;
import com.callavex.girl.bikini.photo.suit.gbpeditor.EditorView;
import com.callavex.girl.bikini.photo.suit.gbpeditor.PhotoEditor;
import com.callavex.girl.bikini.photo.suit.gbpeditor.TextInputDialog;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtView;
import com.callavex.girl.bikini.photo.suit.gbputils.ItemFactory;
import com.callavex.girl.bikini.photo.suit.gbputils.ScreenScale;
import com.callavex.girl.bikini.photo.suit.gbputils.TextArtView;
import com.callavex.girl.bikini.photo.suit.listener.BitmapCallback;
import com.callavex.girl.bikini.photo.suit.listener.CompleteCallback;
import com.callavex.girl.bikini.photo.suit.listener.ImageCallback;
import com.callavex.girl.bikini.photo.suit.listener.PathCallback;
import com.callavex.girl.bikini.photo.suit.listener.PreviewCallback;
import com.callavex.girl.bikini.photo.suit.listener.RecyclerItemClickListener;
import com.callavex.girl.bikini.photo.suit.listener.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * Shows the edited image with sticker and text overlays. A header bar holds filters, three
 * of them unlocked by a rewarded video, and a bottom bar holds tools. Every save goes through the
 * storage-permission flow in saveImage.
 */
public class gbpfinal_Activity extends AppCompatActivity implements BitmapCallback, CompleteCallback, PathCallback, ImageCallback, ResultCallback, PreviewCallback, EditorCallbacks {

    /**
     * These are static, so the bitmaps outlive this instance. savedBitmap is refreshed from
     * disk before each save-and-continue. originalBitmap is replaced by each onCreate that
     * loads an image.
     */
    public static Bitmap savedBitmap;
    public static Bitmap originalBitmap;
    /**
     * Keys for the three lockable header filters. They are compared against pendingFilter with
     * equalsIgnoreCase, and their values differ, so onRewarded can match at most one of them. They
     * are static but not final, so any code can reassign them.
     */
    public static String oilFilterKey = "oil";
    public static String toonFilterKey = "toon";
    public static String hueFilterKey = "hue";
    /**
     * The header and bottom menus. setupHeaderMenu and setupBottomMenu give each one a new adapter
     * every time refreshMenus runs.
     */
    RecyclerView headerRecycler, bottomRecycler;
    /**
     * Its listener is swapped often. loadInterstitialAd installs a listener that does nothing, and
     * the navigation paths install one that opens a screen on close. Each of those calls
     * loadInterstitialAd before navigating, which puts the empty listener back, so each navigation
     * listener fires once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Assigned only inside the editorView.post runnable in onCreate, after the first layout pass.
     * Until then it is null, and addClipArt and addTextArt pass that null value to the new overlay
     * views.
     */
    ScreenScale layoutHelper;
    /**
     * The activity's content frame (android.R.id.content), which serves as the anchor view for
     * every snackbar this screen shows.
     */
    View rootView;
    ToolsBottomSheet toolsSheet;
    /**
     * Holds the id of the newest text overlay, or of the text overlay the user last clicked. Ids
     * come from stickerCounter, so the value is 0 until the first text overlay is added.
     */
    int lastStickerId;
    /**
     * These three objects are built with new in onCreate only so that this activity can register
     * itself on them as a listener. The screens that startActivity opens are separate instances
     * created by the system.
     */
    gbpFilterActivity filterActivity;
    gbpBlurActivity blurActivity;
    gbpHueActivity hueActivity;
    ImageHeaderAdapter headerAdapter;
    HeaderAdapter bottomAdapter;
    /**
     * Menu entries for the header. setupHeaderMenu clears and refills this list, and the order of
     * entries fixes the indices that applyMenuAction tests.
     */
    List<MenuItemModel> headerItems = new ArrayList<>();
    List<MenuItemModel> bottomItems = new ArrayList<>();
    /**
     * Obtained in onCreate from the MobileAds singleton. loadRewardedAd gives it a new listener on
     * each call, and that listener's onRewarded unlocks a filter.
     */
    RewardedVideoAd rewardedVideoAd;
    /**
     * Source of view ids for both clip-art and text overlays. It is pre-incremented, so the first
     * overlay gets id 1. Because it is shared by both kinds, ids are unique across all overlays in
     * this instance, and the delete loops rely on that to find one match.
     */
    int stickerCounter = 0;
    private EditorView editorView;
    private PhotoEditor photoEditor;
    private AppHelper loadingHelper;
    /**
     * Each of these is looked up by name in onCreate. The filter ones are fetched again on each
     * header click. Each filter has its own preferences file, and the key inside it has the same
     * name as the file.
     */
    private SharedPreferences permissionPrefs;
    private SharedPreferences oilPrefs;
    private SharedPreferences toonPrefs;
    private SharedPreferences huePrefs;
    /**
     * Every clip-art and text overlay added in this instance. clearSelections walks both lists to
     * hide each overlay's controls before any menu action runs.
     */
    ArrayList<ClipArtView> clipArts = new ArrayList<>();
    ArrayList<TextArtView> textArts = new ArrayList<>();
    /**
     * Which step saveImage should finish. It is set on every saveImage call and replayed by the
     * permission callbacks. The save callbacks read the field when they fire, not when the save
     * was started, so a later saveImage call changes which branch they take.
     */
    private String pendingAction = "";
    /**
     * Set on the UI thread once a Kuwahara or toon result is on screen, and cleared only by the
     * reset action. Together with the overlay count, they decide whether the save-first prompt
     * appears.
     */
    private boolean kuwaharaApplied = false;
    private boolean toonApplied = false;
    /**
     * Set when header items 1 to 3 are clicked, and again just before the rewarded video is shown.
     * onRewarded reads it to pick which preference to write and which menu index to run again.
     * Nothing clears it after a reward.
     */
    public String pendingFilter = "";


    /**
     * Dispatches a menu click. Top indices are 0 focus, 1 oil, 2 toon, 3 hue and 4 reset; bottom
     * indices are 0 sticker, 1 text, 2 filter, 3 save and 4 folder, matching the order the setup
     * methods add items. The whole body sits in a try that swallows any Exception, so a failure,
     * including a null menuType, just ends the click silently.
     */
    private void applyMenuAction(int clickedItemIndex, String menuType) {
        try {
            // Hides handles and borders on every overlay before any branch runs.
            clearSelections();
            if (menuType.equalsIgnoreCase(AppConstants.POSITION_TOP)) {
                //--- FOR HEADER CLICK EVENT ---//
                if (clickedItemIndex == 0) {
                    // The prompt appears when the canvas holds overlays or a filter result. Yes
                    // refreshes savedBitmap from disk and saves under the "focus" action, and
                    // onSaveSuccess then opens the blur screen. No skips saving and opens the blur
                    // screen directly.
                    if ((photoEditor.addedViews.size() > 0) || toonApplied || kuwaharaApplied) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refreshes savedBitmap from the edited file.
                                // BitmapFactory.decodeFile returns null when the file is missing
                                // or cannot be decoded, and in that case savedBitmap keeps its
                                // earlier value.
                                String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
                                if (!path.isEmpty()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        savedBitmap = bitmap;
                                    }
                                }
                                // Any save needs storage permission. Without it, saveImage shows a
                                // dialog or a system request and stores "focus" in pendingAction,
                                // and the blur screen opens only once a later save succeeds.
                                saveImage("focus");
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(gbpfinal_Activity.this, gbpBlurActivity.class));
                            }
                        });
                        builder.create().show();
                    } else {
                        startActivity(new Intent(gbpfinal_Activity.this, gbpBlurActivity.class));
                    }
                } else if (clickedItemIndex == 1) {
                    // Set before the lock check so that, if the filter is locked and a reward is
                    // earned, onRewarded knows to unlock oil and run index 1 again.
                    pendingFilter = oilFilterKey;
                    oilPrefs = getSharedPreferences(AppConstants.FILTER_OIL, MODE_PRIVATE);
                    // A missing key returns "", which means locked. Only the string "true", in any
                    // letter case, unlocks; the first part of the test is already covered by the
                    // second.
                    String isOilUnlocked = oilPrefs.getString(AppConstants.FILTER_OIL, "");
                    if (!isOilUnlocked.equalsIgnoreCase("") && isOilUnlocked.equalsIgnoreCase("true")) {
                        //----- UNLOCK ------//
                        if ((photoEditor.addedViews.size() > 0) || toonApplied) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                            builder.setMessage(getString(R.string.sticker_added_on_image));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            savedBitmap = bitmap;
                                        }
                                    }
                                    // After the save succeeds, onSaveSuccess runs the Kuwahara
                                    // filter on the edited file and then clears the overlays.
                                    saveImage("oil");
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The progress dialog is shown on the UI thread before the
                                    // worker starts. The worker sleeps 500 ms, and an interrupt is
                                    // ignored, because the finally block runs the filter either
                                    // way.
                                    loadingHelper.showProgress(getString(R.string.please_wait));
                                    Thread thread = new Thread() {
                                        public void run() {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            } finally {
                                                // The input is decoded fresh from the edited
                                                // file each time, not taken from the on-screen
                                                // image. The filter sees whatever that file holds at
                                                // this moment.
                                                final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                                GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                                // A new GPUImage is built per run, with a Kuwahara
                                                // filter of radius 5.
                                                gpuImage.setFilter(new GPUImageKuwaharaFilter(5));
                                                gpuImage.setImage(selectedImage);
                                                // Renders the filtered image into a new bitmap on
                                                // this worker thread, leaving the main thread free
                                                // while the work runs.
                                                final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                                // View changes are posted through runOnUiThread
                                                // because Android views may only be touched on the
                                                // main thread. The flag is set first, then the image
                                                // is swapped, and refreshMenus rebuilds both menus
                                                // to clear the highlight.
                                                if ((editorView != null) && (resultBitmap != null)) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            kuwaharaApplied = true;
                                                            editorView.getSource().setImageBitmap(resultBitmap);
                                                            loadingHelper.dismissProgress();
                                                            refreshMenus();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            });
                            builder.create().show();
                        } else {
                            // No overlays and no toon result: the same Kuwahara run starts
                            // straight away, without a prompt.
                            loadingHelper.showProgress(getString(R.string.please_wait));
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    } finally {
                                        final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                        GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                        gpuImage.setFilter(new GPUImageKuwaharaFilter(5));
                                        gpuImage.setImage(selectedImage);
                                        final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                        if ((editorView != null) && (resultBitmap != null)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kuwaharaApplied = true;
                                                    editorView.getSource().setImageBitmap(resultBitmap);
                                                    loadingHelper.dismissProgress();
                                                    refreshMenus();
                                                }
                                            });

                                        }
                                    }
                                }
                            };
                            thread.start();
                        }
                    } else {
                        //---- LOCK ----//
                        AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(getString(R.string.filter_locked_title));
                        builder.setMessage(getString(R.string.filter_locked_message));
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A connection is required. If no video is loaded yet, a load is
                                // started and a toast is shown, and the user must tap the filter
                                // again once the video is ready.
                                if (loadingHelper.isNetworkConnected()) {
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                        pendingFilter = oilFilterKey;
                                        rewardedVideoAd.show();
                                    } else {
                                        loadRewardedAd();
                                        loadingHelper.showToast(getString(R.string.no_video_available));
                                    }
                                } else {
                                    loadingHelper.showToast(getString(R.string.no_internet));
                                }
                                // Called on every outcome, including No, so the header item
                                // highlighted by the click is cleared.
                                refreshMenus();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshMenus();
                            }
                        });
                        builder.show();
                    }

                } else if (clickedItemIndex == 2) {
                    // Same unlock test as oil, but with the FILTER_TOON preferences file and key.
                    pendingFilter = toonFilterKey;
                    toonPrefs = getSharedPreferences(AppConstants.FILTER_TOON, MODE_PRIVATE);
                    String isToonUnlocked = toonPrefs.getString(AppConstants.FILTER_TOON, "");
                    if (!isToonUnlocked.equalsIgnoreCase("") && isToonUnlocked.equalsIgnoreCase("true")) {
                        //----- UNLOCK ------//
                        if ((photoEditor.addedViews.size() > 0) || kuwaharaApplied) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                            builder.setMessage(getString(R.string.sticker_added_on_image));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            savedBitmap = bitmap;
                                        }
                                    }
                                    saveImage("toon");
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    loadingHelper.showProgress(getString(R.string.please_wait));
                                    Thread thread = new Thread() {
                                        public void run() {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            } finally {
                                                final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                                GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                                // Toon filter with an edge threshold of 0.5 and 10
                                                // colour quantization levels, applied to the file as
                                                // decoded at this moment.
                                                gpuImage.setFilter(new GPUImageToonFilter(0.5f, 10.0f));
                                                gpuImage.setImage(selectedImage);
                                                final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                                if ((editorView != null) && (resultBitmap != null)) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            toonApplied = true;
                                                            editorView.getSource().setImageBitmap(resultBitmap);
                                                            loadingHelper.dismissProgress();
                                                            refreshMenus();
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            });
                            builder.create().show();
                        } else {
                            // No overlays and no Kuwahara result: the toon filter runs directly on
                            // the edited file.
                            loadingHelper.showProgress(getString(R.string.please_wait));
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    } finally {
                                        final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                        GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                        gpuImage.setFilter(new GPUImageToonFilter(0.5f, 10.0f));
                                        gpuImage.setImage(selectedImage);
                                        final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                        if ((editorView != null) && (resultBitmap != null)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toonApplied = true;
                                                    editorView.getSource().setImageBitmap(resultBitmap);
                                                    loadingHelper.dismissProgress();
                                                    refreshMenus();
                                                }
                                            });

                                        }
                                    }
                                }
                            };
                            thread.start();
                        }
                    } else {
                        //---- LOCK ----//
                        AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(getString(R.string.filter_locked_title));
                        builder.setMessage(getString(R.string.filter_locked_message));
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (loadingHelper.isNetworkConnected()) {
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                        pendingFilter = toonFilterKey;
                                        rewardedVideoAd.show();
                                    } else {
                                        loadRewardedAd();
                                        loadingHelper.showToast(getString(R.string.no_video_available));
                                    }
                                } else {
                                    loadingHelper.showToast(getString(R.string.no_internet));
                                }
                                refreshMenus();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshMenus();
                            }
                        });
                        builder.show();
                    }

                } else if (clickedItemIndex == 3) {
                    // Hue is lockable like oil and toon, but once unlocked it opens gbpHueActivity
                    // instead of filtering here.
                    pendingFilter = hueFilterKey;
                    huePrefs = getSharedPreferences(AppConstants.FILTER_HUE, MODE_PRIVATE);
                    String isHueUnlocked = huePrefs.getString(AppConstants.FILTER_HUE, "");
                    if (!isHueUnlocked.equalsIgnoreCase("") && isHueUnlocked.equalsIgnoreCase("true")) {
                        //----- UNLOCK ------//
                        if ((photoEditor.addedViews.size() > 0) || toonApplied || kuwaharaApplied) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                            builder.setMessage(getString(R.string.sticker_added_on_image));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            savedBitmap = bitmap;
                                        }
                                    }
                                    saveImage("hue");
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(gbpfinal_Activity.this, gbpHueActivity.class));
                                }
                            });
                            builder.create().show();
                        } else {
                            // Nothing to bake in, so the hue screen opens at once. onResult is the
                            // ResultCallback method this activity registers on hueActivity in
                            // onCreate.
                            startActivity(new Intent(gbpfinal_Activity.this, gbpHueActivity.class));
                        }
                    } else {
                        //---- LOCK ----//
                        AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(getString(R.string.filter_locked_title));
                        builder.setMessage(getString(R.string.filter_locked_message));
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (loadingHelper.isNetworkConnected()) {
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                        pendingFilter = hueFilterKey;
                                        rewardedVideoAd.show();
                                    } else {
                                        loadRewardedAd();
                                        loadingHelper.showToast(getString(R.string.no_video_available));
                                    }
                                } else {
                                    loadingHelper.showToast(getString(R.string.no_internet));
                                }
                                refreshMenus();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshMenus();
                            }
                        });
                        builder.show();
                    }
                } else if (clickedItemIndex == 4) {
                    try {
                        // Removes all overlays and shows originalBitmap, which onCreate decoded
                        // from the edited file. Both filter flags are cleared so the next actions
                        // skip the prompt. The "reset" save then writes the canvas over
                        // EDITED_FILE_NAME.png in the apk folder. Any exception is swallowed.
                        photoEditor.clearAll();
                        editorView.getSource().setImageBitmap(originalBitmap);
                        toonApplied = false;
                        kuwaharaApplied = false;
                        saveImage("reset");
                    } catch (Exception ex) {
                    }
                }
            } else if (menuType.equalsIgnoreCase(AppConstants.POSITION_BOTTOM)) {
                //--- FOR BOTTOM CLICK EVENT ---//

                if (clickedItemIndex == 0) {
                    // Each click builds a new ToolsBottomSheet and shows it.
                    showToolsSheet();
                } else if (clickedItemIndex == 1) {
                    // Opens the text dialog. On Done, a text overlay is added with style 1, which
                    // keeps the chosen colour.
                    TextInputDialog.newInstance(gbpfinal_Activity.this).setListener(new TextInputDialog.OnTextDoneListener() {
                        @Override
                        public void onTextDone(String inputText, int selectedColor, Typeface typeface) {
                            addTextArt(ItemFactory.createTextItem(""), inputText, 1, selectedColor, typeface);
                        }
                    });
                } else if (clickedItemIndex == 2) {

                    // Yes saves under "filter", and onSaveSuccess then shows the interstitial and
                    // opens the filter screen. No skips the save and does the same navigation
                    // directly.
                    if ((photoEditor.addedViews.size() > 0) || toonApplied || kuwaharaApplied) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
                                if (!path.isEmpty()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        savedBitmap = bitmap;
                                    }
                                }
                                saveImage("filter");
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    // Set after show() so that closing this ad reloads a new one
                                    // and then opens the filter screen. loadInterstitialAd
                                    // replaces this listener, so it fires only for this one ad.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            loadInterstitialAd();
                                            startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                                        }
                                    });
                                } else {
                                    startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        // With no loaded interstitial, the filter screen opens without an ad.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadInterstitialAd();
                                    startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                                }
                            });
                        } else {
                            startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                        }
                    }

                } else if (clickedItemIndex == 3) {
                    // "save" matches none of the internal actions in saveImage, so the image goes
                    // to a new, timestamp-named file in the app folder.
                    saveImage("save");
                } else if (clickedItemIndex == 4) {
                    // The folder screen opens after the interstitial is closed, or at once if none
                    // is loaded.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                startActivity(new Intent(gbpfinal_Activity.this, gbpfoldActivity.class));
                            }
                        });
                    } else {
                        startActivity(new Intent(gbpfinal_Activity.this, gbpfoldActivity.class));
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Wraps a sticker bitmap in a ClipArtView and adds it to the editor. It registers the view
     * both through addExistingView and in photoEditor.addedViews, and the size of addedViews is
     * what the save prompts test.
     */
    private void addClipArt(ItemFactory.ImageItem imageItem, Bitmap sticker) {
        final ClipArtView clipArt = new ClipArtView(gbpfinal_Activity.this, layoutHelper);
        clipArt.bind(imageItem, sticker, AppConstants.STICKER_TYPE, "");
        // The id comes from the shared counter, so the delete handler can find this view in
        // addedViews by id.
        stickerCounter++;
        clipArt.setId(stickerCounter);
        clipArts.add(clipArt);
        photoEditor.addExistingView(clipArt, ElementType.IMAGE);
        photoEditor.addedViews.add(clipArt);

        clipArt.setOnClipArtListener(new ClipArtView.ClipArtListener() {
            @Override
            public void onClipArtSelected(View view) {
            }

            @Override
            public void onClipArtDeleted(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                if (photoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                        if (photoEditor.addedViews.get(i).getId() == view.getId()) {
                            photoEditor.addedViews.remove(i);
                        }
                    }
                }
            }
        });


        // A tap raises this overlay above its siblings in the parent's drawing order.
        clipArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipArt.bringToFront();
            }
        });
    }

    /**
     * Adds a text overlay. Style 2 binds the text with a transparent colour and ignores color; any
     * other style uses color as given. The style is captured so that edits reuse it.
     */
    private void addTextArt(final ItemFactory.TextItem textItem, String text, final int style, int color, Typeface typeface) {
        final TextArtView textArt = new TextArtView(this, layoutHelper);

        if (style == 2) {
            textArt.bind(textItem, text, getResources().getColor(
                    android.R.color.transparent), typeface, style);
        } else {
            textArt.bind(textItem, text, color, typeface, style);
        }

        // Ids come from the same counter as clip-art, and the new id also becomes lastStickerId.
        stickerCounter++;
        textArt.setId(stickerCounter);
        textArts.add(textArt);
        lastStickerId = stickerCounter;
        photoEditor.addExistingView(textArt, ElementType.IMAGE);
        photoEditor.addedViews.add(textArt);

        textArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View touchedView) {
                // Records the id of the text overlay the user touched last.
                lastStickerId = touchedView.getId();
            }
        });

        textArt.setOnTextArtListener(new TextArtView.TextArtListener() {
            @Override
            public void onTextArtDeleted(View view) {
                // Only the addedViews entry is removed here, so this overlay no longer counts
                // toward the save prompts.
                if (photoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                        if (photoEditor.addedViews.get(i).getId() == view.getId()) {
                            photoEditor.addedViews.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onTextArtEdited(final View view, String text, int color, Typeface typeface) {
                // Reopens the text dialog with the current text, colour and typeface. On Done, the
                // same view is updated in place with its original style, and any exception is
                // swallowed.
                TextInputDialog.newInstance(gbpfinal_Activity.this, text, color, typeface).setListener(new TextInputDialog.OnTextDoneListener() {
                    @Override
                    public void onTextDone(String inputText, int selectedColor, Typeface typeface) {
                        try {
                            textArt.updateText(inputText, selectedColor, typeface, style);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Rebuilds the bottom menu: 0 sticker, 1 text, 2 filter, 3 save, 4 folder. These positions
     * must stay in step with the bottom branch of applyMenuAction. Five grid columns keep all five
     * items on one row.
     */
    private void setupBottomMenu() {
        if (bottomItems.size() > 0) {
            bottomItems.clear();
        }
        bottomItems.add(new MenuItemModel(getString(R.string.sticker), "", R.drawable.sticker_btn));
        bottomItems.add(new MenuItemModel(getString(R.string.text), "", R.mipmap.ic_text));
        bottomItems.add(new MenuItemModel(getString(R.string.filter), "", R.mipmap.ic_filter));
        bottomItems.add(new MenuItemModel(getString(R.string.save), "", R.drawable.save_btn));
        bottomItems.add(new MenuItemModel(getString(R.string.folder), "", R.drawable.folder_btn));

        bottomAdapter = new HeaderAdapter(gbpfinal_Activity.this, bottomItems);
        bottomRecycler.setAdapter(bottomAdapter);
        bottomRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        // On a click, the header selection is reset and this item is highlighted. Both adapters
        // are then notified before the action is dispatched. headerAdapter is already built here
        // because refreshMenus sets up the header before the bottom menu.
        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(gbpfinal_Activity.this, bottomRecycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The selection is set through a static method on each adapter class, and
                        // -1 means no item is highlighted.
                        ImageHeaderAdapter.setSelectedPosition(-1);
                        HeaderAdapter.setSelectedPosition(position);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        applyMenuAction(position, AppConstants.POSITION_BOTTOM);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
    }

    /**
     * Saves the canvas after the storage-permission checks, or starts the permission flow. Both
     * permission callbacks call this method again with pendingAction, so the step chosen by the
     * user is carried through a grant.
     */
    private void saveImage(String action) {
        // Stored before the permission check so a later grant can replay the same action.
        this.pendingAction = action;
        //--- CHECK FOR STORAGE PERMISSION ---//
        if (!loadingHelper.hasStoragePermission()) {
            // This branch is taken when both storage permissions ask for a rationale, or when an
            // earlier pass set the flag (a refusal for good asks for none). With the flag set, the
            // user is sent to app settings. Otherwise the system request is made at once.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[0])
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[1]))
                    || permissionPrefs.getBoolean(AppConstants.STORAGE_PERMISSIONS[0], false)) {
                // The flag is set, so a direct request may no longer show a system prompt; instead
                // the app's settings page is offered.
                if (permissionPrefs.getBoolean(AppConstants.STORAGE_PERMISSIONS[0], false)) {
                    //--- [ PERMISSION WAS ASKED BEFORE, OFFER THE APP SETTINGS ] ---//
                    AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));

                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // On return, onActivityResult checks STORAGE_PERMISSIONS[0] and repeats
                            // the pending save if it is granted.
                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SECONDARY);
                            loadingHelper.showToast(getString(R.string.go_to_setting_grant_location_permission));
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                } else {
                    //--- [ NOT ASKED BEFORE, REQUEST THE PERMISSION DIRECTLY ] ---//
                    ActivityCompat.requestPermissions(this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                }
            } else {
                //--- [ DEFAULT EVENT, ASK FOR PERMISSION ] ---//
                AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.suit_need_storage_permission));

                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(gbpfinal_Activity.this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }

            // Written on every pass that lacks permission, whichever dialog was shown. For
            // example, the first attempt shows the explanation and sets the flag, and the second
            // attempt without permission goes to the settings dialog.
            SharedPreferences.Editor permissionStatusEditor = permissionPrefs.edit();
            permissionStatusEditor.putBoolean(AppConstants.STORAGE_PERMISSIONS[0], true);
            permissionStatusEditor.apply();
        } else {
            //--- [ PERMISSION IS GRANTED BY USER ]---//

            loadingHelper.showProgress(getString(R.string.please_wait));

            // The file name is appended directly to the folder string returned by the helper.
            String mypath = loadingHelper.getApkFolderPath();
            File file;
            // Every internal action writes to the one file EDITED_FILE_NAME.png in the apk folder,
            // so each replaces the last. Any other action, such as "save", gets a new file in the
            // app folder named by System.currentTimeMillis(). Two saves in the same millisecond
            // would share that name.
            if (pendingAction.equalsIgnoreCase("filter")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("focus")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("hue")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("oil")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("toon")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("reset")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                file = new File(mypath + AppConstants.EDITED_FILE_NAME + ".png");
            } else {
                mypath = loadingHelper.getAppFolderPath();
                file = new File(mypath + System.currentTimeMillis() + ".png");
            }

            try {
                // createNewFile returns false, without an error, when the file already exists, so
                // repeated internal saves write over the same file. Only an IOException leads to
                // the failure snackbar below.
                file.createNewFile();
                // The editor writes only when WRITE_EXTERNAL_STORAGE is granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    photoEditor.saveImage(file.getAbsolutePath(), new PhotoEditor.OnSaveListener() {
                        @Override
                        public void onSaveFailed(@NonNull Exception e) {
                            // The progress is closed and the menus reset before the
                            // action-specific message is shown. Internal actions show a generic
                            // error, and a user save shows the image-saving-failed text.
                            loadingHelper.dismissProgress();
                            refreshMenus();
                            if (pendingAction.equalsIgnoreCase("filter")) {
                                loadingHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                            } else if (pendingAction.equalsIgnoreCase("reset")) {
                                refreshMenus();
                                loadingHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                            } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                                loadingHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                            } else {
                                loadingHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
                            }
                        }

                        @Override
                        public void onSaveSuccess(@NonNull String imagePath) {
                            // Finishes the step that asked for the save: filter, focus and hue
                            // navigate, oil and toon run their filter on the edited file, and
                            // reset shows a confirmation.
                            loadingHelper.dismissProgress();
                            refreshMenus();
                            if (pendingAction.equalsIgnoreCase("filter")) {
                                // Same interstitial-then-navigate sequence as the direct filter
                                // path, with the listener set after show().
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            loadInterstitialAd();
                                            startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                                        }
                                    });
                                } else {
                                    startActivity(new Intent(gbpfinal_Activity.this, gbpFilterActivity.class));
                                }
                            } else if (pendingAction.equalsIgnoreCase("focus")) {
                                startActivity(new Intent(gbpfinal_Activity.this, gbpBlurActivity.class));
                            } else if (pendingAction.equalsIgnoreCase("hue")) {
                                startActivity(new Intent(gbpfinal_Activity.this, gbpHueActivity.class));
                            } else if (pendingAction.equalsIgnoreCase("oil")) {
                                // Runs the oil filter on the edited file just written. Once the
                                // result is on screen, the overlays are cleared from the editor.
                                loadingHelper.showProgress(getString(R.string.please_wait));
                                Thread thread = new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        } finally {
                                            final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                            GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                            gpuImage.setFilter(new GPUImageKuwaharaFilter(5));
                                            gpuImage.setImage(selectedImage);
                                            final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                            if ((editorView != null) && (resultBitmap != null)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        kuwaharaApplied = true;
                                                        editorView.getSource().setImageBitmap(resultBitmap);
                                                        loadingHelper.dismissProgress();
                                                        refreshMenus();
                                                        if (photoEditor != null) {
                                                            photoEditor.clearAll();
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                                };
                                thread.start();
                            } else if (pendingAction.equalsIgnoreCase("toon")) {
                                // Same as the oil branch, with the toon filter.
                                loadingHelper.showProgress(getString(R.string.please_wait));
                                Thread thread = new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        } finally {
                                            final Bitmap selectedImage = BitmapFactory.decodeFile(new File(AppConstants.EDITED_IMAGE_PATH).getPath());
                                            GPUImage gpuImage = new GPUImage(gbpfinal_Activity.this);
                                            gpuImage.setFilter(new GPUImageToonFilter(0.5f, 10.0f));
                                            gpuImage.setImage(selectedImage);
                                            final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
                                            if ((editorView != null) && (resultBitmap != null)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        toonApplied = true;
                                                        editorView.getSource().setImageBitmap(resultBitmap);
                                                        loadingHelper.dismissProgress();
                                                        refreshMenus();
                                                        if (photoEditor != null) {
                                                            photoEditor.clearAll();
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                                };
                                thread.start();
                            } else if (pendingAction.equalsIgnoreCase("reset")) {
                                // "filterApplied" comes from the callbacks of other screens and
                                // finishes silently. Every other action not named above, such as
                                // "save", gets the saved-successfully snackbar.
                                loadingHelper.showSnackbar(rootView, getString(R.string.image_reset_successfully));
                            } else if (!pendingAction.equalsIgnoreCase("filterApplied")) {
                                loadingHelper.showSnackbar(rootView, getString(R.string.image_saved_successfully));
                            }


                        }
                    });
                }

            } catch (IOException e) {
                // Only an IOException from creating the file reaches here.
                loadingHelper.dismissProgress();
                loadingHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
            }
        }
    }

    /**
     * Rebuilds the header menu: 0 focus, 1 oil paint, 2 cartoon, 3 hue, 4 reset. These positions
     * must stay in step with the top branch of applyMenuAction and with the indices onRewarded
     * passes.
     */
    private void setupHeaderMenu() {
        if (headerItems.size() > 0) {
            headerItems.clear();
        }
        headerItems.add(new MenuItemModel(getString(R.string.focus), "", R.mipmap.ic_focus));
        headerItems.add(new MenuItemModel(getString(R.string.oil_paint), "", R.mipmap.ic_paint));
        headerItems.add(new MenuItemModel(getString(R.string.cartoon), "", R.mipmap.ic_cartoon));
        headerItems.add(new MenuItemModel(getString(R.string.hue), "", R.mipmap.ic_hue));
        headerItems.add(new MenuItemModel(getString(R.string.reset), "", R.mipmap.ic_refresh));

        headerAdapter = new ImageHeaderAdapter(gbpfinal_Activity.this, headerItems, "final");
        headerRecycler.setAdapter(headerAdapter);
        headerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        headerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(gbpfinal_Activity.this, headerRecycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Mirror of the bottom handler: the header item is highlighted and the
                        // bottom selection is cleared.
                        ImageHeaderAdapter.setSelectedPosition(position);
                        HeaderAdapter.setSelectedPosition(-1);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        applyMenuAction(position, AppConstants.POSITION_TOP);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

    }

    /**
     * The sheet is shown through the support fragment manager, using its own tag.
     */
    private void showToolsSheet() {
        ToolsBottomSheet toolsBottomSheet = new ToolsBottomSheet();
        toolsBottomSheet.show(getSupportFragmentManager(), toolsBottomSheet.getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the app settings page. The result code is ignored; the pending save is
        // replayed only if STORAGE_PERMISSIONS[0] is now granted.
        if (requestCode == AppConstants.REQUEST_CODE_SECONDARY) {
            if (ActivityCompat.checkSelfPermission(this, AppConstants.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                saveImage(pendingAction);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears both static selections first, so the rebuilt adapters show no item highlighted, then
     * rebuilds the header before the bottom menu.
     */
    private void refreshMenus() {
        ImageHeaderAdapter.setSelectedPosition(-1);
        HeaderAdapter.setSelectedPosition(-1);
        setupHeaderMenu();
        setupBottomMenu();
    }

    /**
     * Hides the selection controls on all overlays: the clip-art and text views tracked in this
     * activity and the emoji views held by photoEditor.
     */
    private void clearSelections() {
        if ((clipArts != null) && (clipArts.size() > 0)) {
            for (int i = 0; i < clipArts.size(); i++) {
                if (clipArts.get(i) != null) {
                    clipArts.get(i).controlsShown = false;
                    clipArts.get(i).hideControls();
                }
            }
        }

        if ((textArts != null) && (textArts.size() > 0)) {
            for (int i = 0; i < textArts.size(); i++) {
                if (textArts.get(i) != null) {
                    textArts.get(i).controlsShown = false;
                    textArts.get(i).hideControls();
                }
            }
        }

        // For each emoji view, the close button is made invisible (it keeps its space) and the
        // border background is removed by setting resource 0.
        ArrayList<View> views = new ArrayList<>();
        if (photoEditor != null) {
            views = photoEditor.getEmojiViews();
            if (views != null) {
                if (views.size() > 0) {
                    for (int i = 0; i < views.size(); i++) {
                        View addedEmojiView = views.get(i);
                        TextView emojiText = addedEmojiView.findViewById(R.id.tv_emoji);
                        FrameLayout emojiBorder = addedEmojiView.findViewById(R.id.fl_border);
                        ImageView emojiClose = addedEmojiView.findViewById(R.id.iv_close);
                        emojiClose.setVisibility(View.INVISIBLE);
                        emojiBorder.setBackgroundResource(0);

                    }
                }
            }
        }

    }

    /**
     * Reads the edited image, sets up ads, preferences, the editor, callbacks and menus, and
     * finishes the activity if no image can be decoded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts every StrictMode thread check, so file reads and decodes on the main thread, such
        // as those in the dialog handlers, are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.gbpactivity_final);
        loadingHelper = new AppHelper(gbpfinal_Activity.this);
        // The rewarded video singleton is fetched here; its first load happens in onResume.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(gbpfinal_Activity.this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();
        // Each lockable filter has its own preferences file. applyMenuAction reads the unlock flag
        // there, and onRewarded writes it.
        permissionPrefs = getSharedPreferences(AppConstants.STORAGE_PERMISSION_KEY, Context.MODE_PRIVATE);
        oilPrefs = getSharedPreferences(AppConstants.FILTER_OIL, Context.MODE_PRIVATE);
        toonPrefs = getSharedPreferences(AppConstants.FILTER_TOON, Context.MODE_PRIVATE);
        huePrefs = getSharedPreferences(AppConstants.FILTER_HUE, Context.MODE_PRIVATE);
        rootView = findViewById(android.R.id.content);
        headerRecycler = findViewById(R.id.rv_header);
        bottomRecycler = findViewById(R.id.rv_bottom);
        editorView = findViewById(R.id.photoEditorView);
        // Registers this activity as the listener on the helper objects and on the tools sheet
        // field, as the callback interfaces require.
        hueActivity = new gbpHueActivity();
        toolsSheet = new ToolsBottomSheet();
        toolsSheet.setPathCallback(gbpfinal_Activity.this);
        toolsSheet.setPreviewCallback(gbpfinal_Activity.this);
        toolsSheet.setCompleteCallback(gbpfinal_Activity.this);
        filterActivity = new gbpFilterActivity();
        blurActivity = new gbpBlurActivity();
        hueActivity.setResultListener(gbpfinal_Activity.this);
        filterActivity.setResultListener(gbpfinal_Activity.this);
        blurActivity.setCallback(gbpfinal_Activity.this);
        // Selectable editor with an emoji typeface loaded from the app's assets.
        photoEditor = new PhotoEditor.Builder(this, editorView)
                .setSelectable(true)
                .setDefaultEmojiTypeface(Typeface.createFromAsset(getAssets(), "emojione-android.ttf"))
                .build();
        // Posted so it runs after layout, when the editor has real width and height. The same size
        // is passed for both arguments of ScreenScale.init.
        editorView.post(new Runnable() {
            @Override
            public void run() {
                layoutHelper = ScreenScale.init(gbpfinal_Activity.this,
                        new int[]{editorView.getWidth(), editorView.getHeight()},
                        new int[]{editorView.getWidth(), editorView.getHeight()});
            }
        });
        // The menus are built before the image is read, and onResume rebuilds them again.
        refreshMenus();
        String path = new File(AppConstants.EDITED_IMAGE_PATH).getPath();
        if (!path.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Typeface emojiFont = Typeface.createFromAsset(getAssets(), "emojione-android.ttf");
                // originalBitmap is what the reset action restores, and the editor listener is
                // attached only when decoding succeeds.
                originalBitmap = bitmap;
                editorView.getSource().setImageBitmap(bitmap);
                photoEditor.setEditorListener(gbpfinal_Activity.this);
            } else {
                // Decoding failed: a message is shown, and the activity then finishes.
                if (rootView != null) {
                    loadingHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                } else {
                    loadingHelper.showToast(getString(R.string.image_invalid));
                }
                finish();
            }
        } else {
            if (rootView != null) {
                loadingHelper.showSnackbar(rootView, getString(R.string.image_invalid));
            } else {
                loadingHelper.showToast(getString(R.string.image_invalid));
            }
            finish();
        }
    }

    /**
     * Handles the answer to the storage request. It replays pendingAction when every permission is
     * granted. Otherwise it shows a message, or a dialog that asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.REQUEST_CODE_PRIMARY) {
            // True only if grantResults is non-empty and each entry is granted. For example,
            // [GRANTED, DENIED] turns true and then false at the second entry, and an empty array,
            // as from a cancelled request, stays false.
            boolean allPermissionGranted = false;
            for (int permissionState : grantResults) {
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                } else {
                    allPermissionGranted = true;
                }
            }
            if (allPermissionGranted) {
                saveImage(pendingAction);

            } else {
                // Neither permission asks for a rationale after a refusal, so a system request
                // would show no prompt, and only a message is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.STORAGE_PERMISSIONS[1])) {
                    if (rootView != null) {
                        loadingHelper.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                    } else {
                        loadingHelper.showToast(getString(R.string.unable_to_get_permission));
                    }

                } else {
                    //--- [ ALL PERMISSIONS NOT GRANTED THEREFORE YOU CAN SHOW USER A INTERFACE THAT THIS IS WHY YOU NEED PERMISSIONS ] ---//
                    AlertDialog.Builder builder = new AlertDialog.Builder(gbpfinal_Activity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            ActivityCompat.requestPermissions(gbpfinal_Activity.this, AppConstants.STORAGE_PERMISSIONS, AppConstants.REQUEST_CODE_PRIMARY);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * The tools sheet has finished, so the menus are rebuilt to clear any highlight.
     */
    @Override
    public void onComplete() {
        refreshMenus();
    }

    @Override
    public void onEditorIndexChanged(int index) {

    }

    /**
     * A bitmap picked in the tools sheet becomes a new clip-art overlay.
     */
    @Override
    public void onPreview(Bitmap bitmap) {
        refreshMenus();
        addClipArt(ItemFactory.createImageItem(""), bitmap);
    }

    @Override
    public void onItemAdded(ElementType elementType) {

    }


    @Override
    public void onItemLayerChanged(ElementType elementType, int i) {

    }

    /**
     * The string from the tools sheet is added to the canvas as text through photoEditor.addText.
     */
    @Override
    public void onPath(String name) {
        photoEditor.addText(name);
    }

    /**
     * An edited image from another screen replaces the canvas. Overlays are cleared, and the
     * result is saved under "filterApplied", which writes the shared edited file and shows nothing
     * on success.
     */
    @Override
    public void onImage(Bitmap bImage) {
        if (photoEditor != null) {
            photoEditor.clearAll();
            editorView.getSource().setImageBitmap(bImage);
            saveImage("filterApplied");
        }
    }


    @Override
    public void onItemRemoved(ElementType elementType) {

    }

    /**
     * Same flow as onImage, for a bitmap that arrives through BitmapCallback.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAll();
            editorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }


    /**
     * Same flow again for ResultCallback, which this activity registers on the hue and filter
     * helpers in onCreate.
     */
    @Override
    public void onResult(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAll();
            editorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }


    /**
     * Starts loading an interstitial, with a few devices marked for test ads. It also installs a
     * listener whose overrides only call super, which replaces any navigation listener set
     * earlier.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                .addTestDevice("AFFEEE345BF1E0DA1FC11CFD69C378DF")
                .addTestDevice("3802D9FBAC4A1C6D367C51CC188FDE03")
                .addTestDevice("A86A7F3FBEFD0D493199369C897690DF").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Starts a load only when no video is ready, so a loaded video is kept. The listener is
     * replaced on every call, including from onResume, and only onRewarded does any work.
     */
    private void loadRewardedAd() {
        if (!rewardedVideoAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().
                    addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                    .addTestDevice("7FA66442EE0D543BBDBA4E36AF5DAFF9").build();
            rewardedVideoAd.loadAd(getString(R.string.reward_ad_id), adRequest);
        }
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Writes "true" into the matching filter's preferences and then runs that header
                // index again. The filter now counts as unlocked, so it is applied or opened at
                // once. The three tests are separate ifs, but the keys differ, so at most one
                // matches.
                if (!pendingFilter.equalsIgnoreCase("")) {
                    if (pendingFilter.equalsIgnoreCase(oilFilterKey) && oilPrefs != null) {
                        try {
                            SharedPreferences.Editor oilEditor = oilPrefs.edit();
                            oilEditor.putString(AppConstants.FILTER_OIL, "true");
                            oilEditor.apply();
                            applyMenuAction(1, AppConstants.POSITION_TOP);
                        } catch (Exception ex) {
                        }
                    }
                    if (pendingFilter.equalsIgnoreCase(toonFilterKey) && toonPrefs != null) {
                        try {
                            SharedPreferences.Editor toonEditor = toonPrefs.edit();
                            toonEditor.putString(AppConstants.FILTER_TOON, "true");
                            toonEditor.apply();
                            applyMenuAction(2, AppConstants.POSITION_TOP);
                        } catch (Exception ex) {
                        }
                    }
                    if (pendingFilter.equalsIgnoreCase(hueFilterKey) && huePrefs != null) {
                        try {
                            SharedPreferences.Editor hueEditor = huePrefs.edit();
                            hueEditor.putString(AppConstants.FILTER_HUE, "true");
                            hueEditor.apply();
                            applyMenuAction(3, AppConstants.POSITION_TOP);
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });
    }

    /**
     * Each time the screen resumes, a rewarded load is tried and the menus are rebuilt, so the
     * highlight left by a screen opened from here is cleared. The first resume follows onCreate.
     */
    @Override
    protected void onResume() {
        loadRewardedAd();
        refreshMenus();
        super.onResume();
    }
}
