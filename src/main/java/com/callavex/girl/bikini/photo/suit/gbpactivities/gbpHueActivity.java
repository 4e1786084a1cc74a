/*
 * Shows the edited image in a GPUImage view with a hue filter driven by a seek bar whose progress
 * is treated as a percentage. On apply it writes the filtered result as a PNG and passes it to the
 * static resultListener. onCreate decodes the image from AppConstants.EDITED_IMAGE_PATH, starts
 * the bar at 50 and replaces the filter on every bar change. The apply button shows a progress
 * dialog, waits one second on a background thread, then runs saveFilteredImage on the UI thread.
 * Back writes gbpfinal_Activity.savedBitmap to the same output file instead of the hue result.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.listener.ResultCallback;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class gbpHueActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by all instances; it is only called when non-null, after a
     * successful write.
     */
    static ResultCallback resultListener;
    Bitmap originalBitmap;
    ImageView applyButton;
    AppCompatSeekBar seekBar;
    View anchorView;
    private AppHelper dialogHelper;
    private GPUImageView gpuImageView;

    private void saveFilteredImage() {
        // The hue filter is rendered into a new bitmap; if that is null, nothing is saved, the
        // progress dialog is dismissed and the screen stays open.
        Bitmap bitmapWithFilterApplied = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        if (bitmapWithFilterApplied != null) {
            try {
                // The dialog is dismissed before writing, so it is gone on every path through this
                // method: here, in the catch and in the else branch.
                dialogHelper.dismissProgress();

                File f = new File(dialogHelper.getApkFolderPath(), AppConstants.EDITED_FILE_NAME + ".png");
                String path = f.getPath();
                f.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG ignores the quality value 0, so the output is lossless; FileOutputStream
                // overwrites the file whether or not createNewFile created it.
                bitmapWithFilterApplied.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapData = bytes.toByteArray();
                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bitmapData);
                    fos.flush();
                } finally {
                    fos.close();
                }

                if (!path.equalsIgnoreCase("")) {
                    // Callers get the in-memory filtered bitmap, and the screen closes only after
                    // the file was written without an IOException.
                    if (resultListener != null)
                        resultListener.onResult(bitmapWithFilterApplied);
                    finish();
                }
            } catch (IOException e) {
                dialogHelper.dismissProgress();
                dialogHelper.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            dialogHelper.dismissProgress();
        }
    }

    /**
     * Linear map from a percentage onto a range: progress 50 with 0 and 360 gives 360 * 50 / 100 +
     * 0 = 180, progress 0 gives startValue and 100 gives endValue; values outside 0 to 100
     * extrapolate beyond the range.
     */
    protected float interpolate(int progress, float startValue, float endValue) {
        return (endValue - startValue) * progress / 100.0f + startValue;
    }

    /**
     * Sets the static field, so it affects every instance.
     */
    public void setResultListener(ResultCallback listener) {
        this.resultListener = listener;
    }

    @Override
    public void onBackPressed() {

        // As on the filter screen, this writes gbpfinal_Activity.savedBitmap when present, not the
        // hue result, then dismisses the dialog and closes.
        dialogHelper.showProgress(getString(R.string.please_wait));
        if (gbpfinal_Activity.savedBitmap != null) {
            try {
                File f = new File(dialogHelper.getApkFolderPath(), AppConstants.EDITED_FILE_NAME + ".png");
                f.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                gbpfinal_Activity.savedBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapData = bytes.toByteArray();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bitmapData);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                dialogHelper.dismissProgress();
            }
        }

        dialogHelper.dismissProgress();
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gbpactivity_hue);

        // Created before the decode so the invalid-image messages below can use it.
        dialogHelper = new AppHelper(this);

        gpuImageView = findViewById(R.id.gpuImageView);
        applyButton = findViewById(R.id.iv_apply);
        seekBar = findViewById(R.id.seekBar_cursor);


        String filePath = AppConstants.EDITED_IMAGE_PATH;
        File file = new File(filePath);
        String fpath = file.getPath();
        // On an empty path or a failed decode the screen reports an invalid image and calls
        // finish, but onCreate keeps running, so the button and seek bar listeners are still
        // installed.
        if (!fpath.isEmpty()) {
            originalBitmap = BitmapFactory.decodeFile(fpath);
            if (originalBitmap != null) {
                gpuImageView.setImage(originalBitmap);
            } else {
                if (anchorView != null)
                    dialogHelper.showSnackbar(anchorView, getString(R.string.image_invalid));
                else
                    dialogHelper.showToast(getString(R.string.image_invalid));
                finish();
            }
        } else {
            if (anchorView != null)
                dialogHelper.showSnackbar(anchorView, getString(R.string.image_invalid));
            else
                dialogHelper.showToast(getString(R.string.image_invalid));
            finish();
        }


        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpuImageView != null) {
                    try {
                        // The dialog is shown on the UI thread first; the one-second sleep on a
                        // background thread gives it time to appear before saveFilteredImage,
                        // which touches views and so is posted back to the UI thread.
                        dialogHelper.showProgress(getString(R.string.please_wait));
                        // Short delay so the progress dialog is shown before saving on the UI thread
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                } finally {
                                    // Posting from finally means the save still runs if the sleep
                                    // is interrupted.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveFilteredImage();
                                        }
                                    });

                                }
                            }
                        };

                        thread.start();
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Initial state: progress 50 maps to hue 180 through interpolate, applied before any user
        // input.
        seekBar.setProgress(50);
        GPUImageHueFilter filter = new GPUImageHueFilter();
        filter.setHue(interpolate(50, 0.0f, 360.0f));
        gpuImageView.setFilter(filter);
        gpuImageView.requestRender();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A new filter is built and set on every change, then requestRender redraws the
                // view; fromUser is ignored, so changes made by code also re-render.
                GPUImageHueFilter filter = new GPUImageHueFilter();
                filter.setHue(interpolate(progress, 0.0f, 360.0f));
                gpuImageView.setFilter(filter);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
