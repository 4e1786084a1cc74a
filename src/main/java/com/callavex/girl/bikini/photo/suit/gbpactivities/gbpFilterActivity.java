/*
 * Shows a decoded image in a preview and lets the user pick a preset filter on one pager tab and
 * adjust brightness, contrast and saturation on another, then writes the result as a PNG. onCreate
 * decodes the image at AppConstants.EDITED_IMAGE_PATH, loadBitmap keeps three bitmaps, and
 * setupViewPager wires both fragments back to this activity as their listener. Choosing a preset
 * rebuilds filterBitmap and previewBitmap from originalBitmap and resets the edit values. Slider
 * callbacks only redraw the view from previewBitmap, while onEditsApplied folds all three stored
 * values into previewBitmap. Saving hands previewBitmap to the static resultListener and closes
 * the screen; leaving by back or home writes gbpfinal_Activity.savedBitmap to the same file
 * instead.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.TabPagerAdapter;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.tools.EditFragment;
import com.callavex.girl.bikini.photo.suit.tools.FilterFragment;
import com.callavex.girl.bikini.photo.suit.listener.ImageCallback;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as listener for both pager fragments, so every preset choice and slider movement lands in
 * the callbacks below.
 */
public class gbpFilterActivity extends AppCompatActivity implements EditFragment.EditListener, FilterFragment.FilterListener {

    /**
     * Static, so one listener is shared by every instance of this activity and stays set after the
     * instance that set it finishes; saveImage calls it only when non-null.
     */
    static ImageCallback resultListener;
    /**
     * originalBitmap is the decoded image and is not itself passed to a filter here; filterBitmap
     * is a mutable copy that a preset is run on; previewBitmap is what saving writes and what the
     * slider previews start from.
     */
    Bitmap originalBitmap;
    Bitmap filterBitmap;
    Bitmap previewBitmap;
    ImageView previewImage;
    TabLayout tabLayout;
    ViewPager viewPager;
    CoordinatorLayout coordinatorLayout;
    View anchorView;
    /**
     * Neutral edit values are 0 for brightness and a factor of 1.0 for saturation and contrast;
     * resetEdits restores them and onEditsApplied combines them.
     */
    int brightness = 0;
    float saturation = 1.0f;
    float contrast = 1.0f;
    EditFragment editFragment;
    private AppHelper dialogHelper;
    FilterFragment filterFragment;


    static {
        // Loads the native image-processing library once, when the class is loaded, so it is
        // present before any Filter here runs.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Load a new bitmap into the preview
     */
    private void loadBitmap(Bitmap inputBitmap) {
        originalBitmap = inputBitmap;
        // Both copies are mutable ARGB_8888 bitmaps, so filters can work on them without altering
        // inputBitmap; the view first shows the unfiltered input.
        filterBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(originalBitmap);
    }

    /**
     * Setup ViewPager and Tabs
     */
    private void setupViewPager(ViewPager viewPager) {

        /**
         * Wire up Fragments & their data
         */
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Registering this activity as listener routes preset picks to onFilterSelected and slider
        // changes to the edit callbacks.
        filterFragment = new FilterFragment();
        filterFragment.setFilterListener(this);
        editFragment = new EditFragment();
        editFragment.setEditListener(this);

        /**
         * Add Fragments which will appear in pager
         */
        adapter.addFragment(filterFragment, getString(R.string.tab_filters));
        adapter.addFragment(editFragment, getString(R.string.tab_edit));

        /**
         * Setup pager
         */
        viewPager.setAdapter(adapter);
    }

    /**
     * Reset the edit fragment controls and the edit values
     */
    private void resetEdits() {
        // editFragment is only created in setupViewPager, so the null check covers calls made
        // before the pager was set up.
        if (editFragment != null) {
            editFragment.resetSeekBars();
        }
        // Values return to neutral so a newly picked preset is not combined with the previous
        // slider settings in onEditsApplied.
        brightness = 0;
        saturation = 1.0f;
        contrast = 1.0f;
    }

    /**
     * Save Image
     */
    private void saveImage() {
        try {
            // While previewBitmap is null nothing is written and the screen stays open.
            if (previewBitmap != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                File f = new File(dialogHelper.getApkFolderPath(), AppConstants.EDITED_FILE_NAME + ".png");
                String path = f.getPath();
                // The output goes to EDITED_FILE_NAME plus .png in the helper's folder;
                // createNewFile only creates the file when absent, and FileOutputStream then
                // replaces any earlier contents.
                f.createNewFile();
                // PNG is lossless, so the quality argument 0 does not lower image quality.
                previewBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapData = bytes.toByteArray();
                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bitmapData);
                    fos.flush();
                } finally {
                    // Closing in finally releases the file even if write or flush throws; that
                    // IOException then reaches the outer catch.
                    fos.close();
                }

                if (!path.equalsIgnoreCase("")) {
                    // The listener receives the in-memory bitmap, not a reread of the file, and
                    // the activity finishes only after the write finished without an IOException.
                    if (resultListener != null)
                        resultListener.onImage(previewBitmap);
                    finish();
                }
            }
        } catch (IOException e) {
            // Any IOException from creating, writing or closing the file leaves the activity open
            // and shows a toast.
            dialogHelper.showToast(getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onEditsReset() {

    }

    /**
     * On saturation changed
     */
    @Override
    public void onSaturationChanged(float saturation) {
        // Stores the value for onEditsApplied, then previews only saturation on a copy of
        // previewBitmap; the stored brightness and contrast are not part of this preview and
        // previewBitmap itself is unchanged.
        this.saturation = saturation;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        previewImage.setImageBitmap(myFilter.processFilter(previewBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /**
     * On brightness changed
     */
    @Override
    public void onBrightnessChanged(int brightness) {
        // Same pattern as saturation: the preview shows only this brightness value over
        // previewBitmap.
        this.brightness = brightness;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        previewImage.setImageBitmap(myFilter.processFilter(previewBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /**
     * Writes the static field, so the listener applies to whichever instance of this activity
     * saves next.
     */
    public void setResultListener(ImageCallback listener) {
        this.resultListener = listener;
    }

    @Override
    public void onFilterSelected(Filter myFilter) {
        // Edits are reset first, then a fresh mutable copy of originalBitmap gets the preset, so
        // picking presets one after another never stacks them.
        resetEdits();
        filterBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(myFilter.processFilter(filterBitmap));
        // previewBitmap is copied from filterBitmap after processing, so saving and later slider
        // previews start from the preset result.
        previewBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void onEditsApplied() {
        // Starts from filterBitmap, not previewBitmap, so repeated applies do not compound:
        // applying brightness 20 twice still gives the preset plus 20. Sub-filters run in the
        // order added (brightness, contrast, saturation), and the view is not updated here.
        Bitmap bitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(brightness));
        filter.addSubFilter(new ContrastSubFilter(contrast));
        filter.addSubFilter(new SaturationSubfilter(saturation));
        previewBitmap = filter.processFilter(bitmap);

    }

    @Override
    public void onContrastChanged(float contrast) {
        // Contrast previews follow the same single-sub-filter pattern as the other slider
        // callbacks.
        this.contrast = contrast;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        previewImage.setImageBitmap(myFilter.processFilter(previewBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onBackPressed() {

        // Back writes gbpfinal_Activity.savedBitmap, not this screen's edits, to the same output
        // file when it is non-null, then closes; the progress dialog is dismissed whether or not
        // the write succeeds.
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
        setContentView(R.layout.gbpactivity_filter);

        // The helper must exist before any callback runs, since saving, toasts and progress
        // dialogs all go through it.
        dialogHelper = new AppHelper(this);

        previewImage = findViewById(R.id.image_preview);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /**
         * Set Action Bar properties
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));

        // The image always comes from the fixed path in AppConstants, not from the launching
        // Intent.
        String filePath = AppConstants.EDITED_IMAGE_PATH;
        File file = new File(filePath);
        String fpath = file.getPath();
        try {

            // An empty path or a null decode result reports an invalid image and finishes; the
            // pager and tabs are set up only after a successful decode.
            if (!fpath.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeFile(fpath);
                if (bitmap != null) {
                    loadBitmap(bitmap);
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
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
        } catch (Exception e) {
            // Any exception during decoding or pager setup closes the screen without a message.
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;
        // Save consumes the event directly; home runs the same savedBitmap write as onBackPressed,
        // finishes, and still passes the item to the superclass; other items go straight to the
        // superclass.
        if (id == R.id.action_save) {
            saveImage();
            handled = true;
        } else {
            switch (id) {
                case android.R.id.home:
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
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
