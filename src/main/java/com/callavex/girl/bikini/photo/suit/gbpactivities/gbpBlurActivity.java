/*
 * Shows the edited image as the background of a layout and hands a blurred copy, with a circular
 * or square mode, to a ShiftController that receives every touch on that layout. onCreate reads
 * the image from AppConstants.EDITED_IMAGE_PATH, then a posted runnable builds the controller,
 * attaches listeners and starts a BlurTask that blurs a copy off the main thread. Releasing the
 * strength bar reruns BlurTask with the new radius. Done captures the layout, writes it as PNG,
 * passes it to the static listener and finishes; close and back instead rewrite that file from
 * gbpfinal_Activity.savedBitmap.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbpeditor.overlay.ShiftController;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.listener.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class gbpBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so one callback is shared by every instance of this activity and outlives it;
     * setCallback writes it and saveBitmap reads it after a successful write.
     */
    public static BitmapCallback listener;
    ImageView circularIcon;
    TextView circularLabel;
    ImageView closeIcon;
    ImageView doneIcon;
    View contentView;
    AppCompatSeekBar blurSeekBar;
    RelativeLayout mainLayout;
    RelativeLayout blurLayout;
    RelativeLayout saveLayout;
    ImageView squareIcon;
    TextView squareLabel;
    AppHelper utils;
    /**
     * Built in the posted runnable of onCreate before the touch listener is attached, so
     * handleTouch never sees it null.
     */
    private ShiftController editor;
    private Bitmap blurredBitmap;
    /**
     * Set once the strength bar moves and never cleared, so every later BlurTask passes true to
     * the controller.
     */
    private boolean blurChanged;
    private boolean originalMode;
    /**
     * Raw strength bar value from 0 to 70; blurBitmap clamps it to 25, so every value from 25
     * through 70 gives the same blur.
     */
    private int blurRadius = 30;
    /**
     * The mode flags are set together by the mode buttons and read by BlurTask to choose the
     * controller mode; circular is the starting mode.
     */
    private boolean circularMode = true;
    private boolean squareMode;
    private String tag = getClass().getSimpleName();
    private Bitmap originalBitmap;
    private Bitmap workingBitmap;

    /**
     * Resets both mode buttons to the normal color; the click handlers then tint the chosen one.
     */
    public void applyColorFilters() {
        this.circularIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        this.squareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        this.circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        this.squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    }

    /**
     * Returns a new ARGB_8888 bitmap of the input's size blurred by ScriptIntrinsicBlur, which
     * accepts only radii above 0 and up to 25. For example, a radius of 0 becomes 0.1 and 70
     * becomes 25.
     */
    @TargetApi(17)
    private Bitmap blurBitmap(Bitmap inputBitmap, float radius) {

        if (radius <= 0) {
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A fresh RenderScript context is created on each call and destroyed after the copy.
        RenderScript rs = RenderScript.create(this);
        Allocation allIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
        // U8_4 matches the ARGB_8888 layout of both allocations; BlurTask copies the source into
        // ARGB_8888 first so that the input matches too.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(allIn);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(allOut);
        allOut.copyTo(outputBitmap);
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Writes the static field, so the callback reaches whichever instance later saves.
     */
    public void setCallback(BitmapCallback callback) {
        listener = callback;
    }

    /**
     * Writes gbpfinal_Activity.savedBitmap, if set, over the edited PNG in the app folder and then
     * closes; a write error shows a toast, but the activity still finishes.
     */
    public void onBackPressed() {

        utils.showProgress(getString(R.string.please_wait));

        /*--- write the final image back to the working file ---*/
        if (gbpfinal_Activity.savedBitmap != null) {
            try {
                String root = utils.getApkFolderPath();
                File currentFile = new File(root, AppConstants.EDITED_FILE_NAME + ".png");
                // createNewFile leaves an existing file alone; the FileOutputStream below
                // truncates it, so the old contents are fully replaced.
                currentFile.createNewFile();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality argument of 0.
                gbpfinal_Activity.savedBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] byteArray = bytes.toByteArray();
                FileOutputStream fos = new FileOutputStream(currentFile);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                utils.dismissProgress();
                utils.showToast(getString(R.string.something_went_wrong));
            }
        }
        // Reached after both success and an IOException, so the progress dialog closes before
        // finish.
        utils.dismissProgress();

        finish();
        super.onBackPressed();
    }

    /**
     * Routes the four buttons: close mirrors onBackPressed, done saves, and the two mode buttons
     * retint themselves and switch the blur shape.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_close:
                utils.showProgress(getString(R.string.please_wait));

                /*--- write the final image back to the working file ---*/
                if (gbpfinal_Activity.savedBitmap != null) {
                    try {
                        String root = utils.getApkFolderPath();
                        File currentFile = new File(root, AppConstants.EDITED_FILE_NAME + ".png");
                        currentFile.createNewFile();

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        gbpfinal_Activity.savedBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                        byte[] byteArray = bytes.toByteArray();
                        FileOutputStream fos = new FileOutputStream(currentFile);
                        try {
                            fos.write(byteArray);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        utils.dismissProgress();
                        utils.showToast(getString(R.string.something_went_wrong));
                    }
                }
                utils.dismissProgress();

                finish();
                break;

            case R.id.iv_done:
                // Hides the strength bar before capture; saveBitmap shows it again only if the
                // write fails.
                this.blurSeekBar.setVisibility(View.GONE);
                blurLayout.buildDrawingCache();
                // The drawing cache is scaled back to the source image's size, so a 720x960 layout
                // showing a 1080x1440 image saves a 1080x1440 PNG.
                saveBitmap(Bitmap.createScaledBitmap(blurLayout.getDrawingCache(), originalBitmap.getWidth(), originalBitmap.getHeight(), true));
                break;

            case R.id.iv_circular:
                applyColorFilters();
                this.circularIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                this.circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                this.originalMode = false;
                this.circularMode = true;
                this.squareMode = false;
                // If blurLayout has no children yet, a BlurTask runs and, when it finishes, sets
                // the mode from the flags just set; otherwise the mode is switched directly.
                if (blurLayout.getChildCount() <= 0) {
                    new BlurTask().execute();
                } else {
                    // 2 = circular blur mode
                    this.editor.setMode(2);
                }
                break;

            case R.id.iv_square:
                applyColorFilters();
                this.squareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                this.squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                this.originalMode = false;
                this.circularMode = false;
                this.squareMode = true;
                if (blurLayout.getChildCount() <= 0) {
                    new BlurTask().execute();
                } else {
                    // 1 = square blur mode
                    this.editor.setMode(1);
                }
                break;
        }
    }

    /**
     * Loads the edited image, makes it the layout background and defers the rest of the setup to a
     * runnable posted on the layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gbpactivity_blur);

        this.utils = new AppHelper(this);
        this.contentView = findViewById(android.R.id.content);

        this.blurLayout = findViewById(R.id.layout_blur);
        this.mainLayout = findViewById(R.id.rl_main);
        this.saveLayout = findViewById(R.id.rl_save);
        this.closeIcon = findViewById(R.id.iv_close);
        this.doneIcon = findViewById(R.id.iv_done);
        this.squareIcon = findViewById(R.id.iv_square);
        this.circularIcon = findViewById(R.id.iv_circular);
        this.circularLabel = findViewById(R.id.tv_circular);
        this.squareLabel = findViewById(R.id.tv_square);
        this.blurSeekBar = findViewById(R.id.sb_blur);

        // A null path throws inside new File. That is caught below, leaving originalBitmap
        // null.
        try {
            String path = AppConstants.EDITED_IMAGE_PATH;

            // File normalizes the path string, for example by collapsing doubled separators.
            path = (new File(path)).getPath();

            if (!path.isEmpty()) {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    originalBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                } else {

                    /*--- image not found ----*/
                    if (this.contentView != null)
                        this.utils.showSnackbar(contentView, getString(R.string.image_invalid));
                    else
                        this.utils.showToast(getString(R.string.image_invalid));
                    // finish only schedules the close: onCreate carries on, skips the background
                    // because originalBitmap is null, and still posts the setup runnable.
                    finish();
                }
            } else {

                /*--- image not found ----*/
                if (this.contentView != null)
                    this.utils.showSnackbar(contentView, getString(R.string.image_invalid));
                else
                    this.utils.showToast(getString(R.string.image_invalid));
                finish();
            }
        } catch (Throwable e) {
            originalBitmap = null;
        }

        // The unblurred image is the layout background; the blurred copy reaches the controller
        // later through setBitmaps.
        if (originalBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(originalBitmap);
            this.blurLayout.setBackgroundDrawable(drawable);
        }

        // post queues this behind the current layout pass, so the controller is built against the
        // attached layout, and the first BlurTask starts from here.
        this.blurLayout.post(new Runnable() {
            @SuppressLint({"ClickableViewAccessibility"})
            public void run() {
                editor = new ShiftController(gbpBlurActivity.this, blurLayout);
                blurLayout.setOnTouchListener(new TouchListener(gbpBlurActivity.this));
                new BlurTask().execute();
                closeIcon.setOnClickListener(gbpBlurActivity.this);
                doneIcon.setOnClickListener(gbpBlurActivity.this);
                circularIcon.setOnClickListener(gbpBlurActivity.this);
                squareIcon.setOnClickListener(gbpBlurActivity.this);
                // Progress 30 is set before the max of 70; the default max of 100 already admits
                // it, so it is not clamped.
                blurSeekBar.setProgress(blurRadius);
                blurSeekBar.setMax(70);
                blurSeekBar.setOnSeekBarChangeListener(gbpBlurActivity.this);
                circularIcon.setColorFilter(ContextCompat.getColor(gbpBlurActivity.this, R.color.textLightIndigo));
                circularLabel.setTextColor(ContextCompat.getColor(gbpBlurActivity.this, R.color.textLightIndigo));
            }
        });
    }

    /**
     * On IOException a message is shown, the strength bar comes back and the activity stays open.
     * On success the callback runs and then the activity finishes.
     */
    private void saveBitmap(Bitmap finalBitmap) {
        // A null bitmap is ignored silently, leaving the activity open with the strength bar
        // hidden.
        if (finalBitmap != null) {
            try {
                String root = utils.getApkFolderPath();
                File currentFile = new File(root, AppConstants.EDITED_FILE_NAME + ".png");
                String imagePath = currentFile.getPath();
                currentFile.createNewFile();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG ignores the quality of 100; the file overwrites the same path that close and
                // back write to.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] byteArray = bytes.toByteArray();
                FileOutputStream fos = new FileOutputStream(currentFile);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }

                if (!imagePath.equalsIgnoreCase("")) {
                    if (listener != null) {
                        listener.onBitmap(finalBitmap);
                    }
                    finish();
                }
            } catch (IOException e) {
                this.blurSeekBar.setVisibility(View.VISIBLE);
                utils.showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Only records the value; the blur is redone once, in onStopTrackingTouch, when the user lets
     * go.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.blurRadius = progress;
        this.blurChanged = true;
    }

    protected void onResume() {
        super.onResume();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * execute runs tasks one at a time on AsyncTask's serial executor, so repeated releases queue
     * blurs that finish in the order they were started.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        new BlurTask().execute();
    }

    /**
     * Forwards every touch on blurLayout to the controller; its return value decides whether the
     * gesture is consumed.
     */
    final boolean handleTouch(View view, MotionEvent motionEvent) {
        return this.editor.onTouchEvent(motionEvent);
    }

    /**
     * Blurs a copy of originalBitmap off the main thread and hands the result to the controller on
     * the main thread.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {
        protected Bitmap[] blurInBackground(Void... params) {
            Bitmap[] bitmaps = null;
            try {
                // The copy is ARGB_8888 to match the U8_4 element blurBitmap uses; if
                // originalBitmap is null this throws, and the catch below returns null.
                workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                blurredBitmap = blurBitmap(workingBitmap, blurRadius);
                // The same blurred bitmap fills both slots passed to setBitmaps.
                bitmaps = new Bitmap[]{blurredBitmap, blurredBitmap};
            } catch (Throwable e) {
            }

            return bitmaps;
        }

        protected void showResult(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // A null result from any failure in the background step skips the update entirely.
            if (bitmaps != null) {
                editor.setBitmaps(blurChanged, bitmaps[0], bitmaps[1]);
                editor.applyBitmaps();
                // modes: 0 = none, 2 = circular, 1 = square
                if (originalMode) {
                    editor.setMode(0);
                } else if (circularMode) {
                    editor.setMode(2);
                } else if (squareMode) {
                    editor.setMode(1);
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap[] doInBackground(Void[] params) {
            return blurInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            showResult(result);
        }
    }

    /**
     * Sends layout touches to the enclosing activity's handleTouch.
     */
    final class TouchListener implements View.OnTouchListener {
        private final Activity activity;

        TouchListener(Activity input) {
            this.activity = input;
        }

        public boolean onTouch(View v, MotionEvent event) {
            return gbpBlurActivity.this.handleTouch(v, event);
        }
    }
}
