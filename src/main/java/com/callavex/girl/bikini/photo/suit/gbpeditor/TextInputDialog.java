/*
 * Full-screen dialog where the user types a text, picks its colour from a colour-wheel dialog, and
 * picks its font from a horizontal list. newInstance stores the activity and typeface in static
 * fields, puts the text and colour into the arguments, and shows the fragment at once.
 * onViewCreated binds the views and calls loadFonts. loadFonts fills the list from fonts on disk;
 * if it finds none, it shows a progress bar and, after a short pause, calls fetchFonts. fetchFonts
 * downloads the font zip in a background task, where downloadZip writes and extracts it and then
 * calls loadFonts again. Done hides the keyboard, dismisses the dialog, and passes non-empty text
 * with its colour and typeface to OnTextDoneListener.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.TypefaceAdapter;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.model.DownloadProgress;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtUnzipper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextInputDialog extends DialogFragment {

    public static final String TAG = TextInputDialog.class.getSimpleName();

    /**
     * Shared by all instances and set by newInstance. The helper, the colour picker, the font
     * adapter and the UI-thread posts all use it, so newInstance must run before the dialog's view
     * is created.
     */
    static Activity activity;
    AppHelper fontManager;

    private EditText editText;
    private TextView colorView;
    TypefaceAdapter fontAdapter;
    /**
     * Static, so the last font chosen carries over to the next dialog opened through the
     * one-argument newInstance.
     */
    public static Typeface selectedTypeface = null;
    private TextView doneView;
    private int textColor;
    private InputMethodManager inputMethodManager;
    private OnTextDoneListener listener;
    ArrayList<Typeface> typefaces = new ArrayList<>();
    ProgressBar progressBar;
    RecyclerView fontRecycler;
    /**
     * Size of the current download in whole megabytes; set back to 0 when the stream ends.
     */
    private int totalMb;
    private int retryCount = 0;

    public static TextInputDialog newInstance(@NonNull AppCompatActivity activity) {
        TextInputDialog.activity = activity;

        // Opens with empty text in white and the most recently selected font.
        return newInstance(activity, "", ContextCompat.getColor(activity, R.color.white), selectedTypeface);
    }


    public static TextInputDialog newInstance(@NonNull AppCompatActivity activity,
                                              @NonNull String inputText,
                                              @ColorInt int colorCode,
                                              @NonNull Typeface typeface) {
        TextInputDialog.activity = activity;
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        selectedTypeface = typeface;
        TextInputDialog fragment = new TextInputDialog();
        fragment.setArguments(args);

        // The factory shows the dialog itself, so callers only need the returned fragment to
        // attach a listener.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }


    /**
     * Only the OK button applies a colour: it tints the text and its hint and stores the colour
     * for Done. Picking on the wheel alone, or pressing Cancel, changes nothing. An exception
     * while the dialog is built is swallowed, and then no picker appears.
     */
    private void showColorPicker() {

        try {

            ColorPickerDialogBuilder
                    .with(activity)
                    .setTitle("Choose color")
                    .initialColor(getResources().getColor(R.color.textLightIndigo))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {

                        }
                    })
                    .setPositiveButton(
                            getString(R.string.ok),
                            new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] integers) {
                                    editText.setTextColor(selectedColor);
                                    editText.setHintTextColor(selectedColor);
                                    textColor = selectedColor;
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    )
                    .build()
                    .show();

        } catch (Exception e) {

        }
    }

    /**
     * Writes the body in 4096-byte chunks to filename plus .zip in the helper's apk folder. It
     * does this only when free space exceeds the body length plus 50,000,000 bytes; otherwise it
     * returns without writing or loading anything.
     */
    private void downloadZip(ResponseBody body, String filename) throws IOException {
        int count;
        byte data[] = new byte[4096];
        long total = body.contentLength();
        long available = AppHelper.getAvailableSpace();

        if (available > (50000000 + total)) {
            // Reads through an 8192-byte buffer so that each 4096-byte read usually needs no new
            // trip to the network stream.
            InputStream input = new BufferedInputStream(body.byteStream(), 8192);
            String zipPath = fontManager.getApkFolderPath();
            File zipFile = new File(zipPath, filename + ".zip");
            OutputStream output = new FileOutputStream(zipFile);
            long downloaded = 0;
            long startTime = System.currentTimeMillis();
            int timeCount = 1;
            while ((count = input.read(data)) != -1) {
                downloaded += count;
                // Truncates to whole megabytes: a 5,767,168-byte body (5.5 MB) gives 5.
                totalMb = (int) (total / (Math.pow(1024, 2)));
                // Rounds to the nearest megabyte, so 1.5 MB downloaded shows as 2.
                double current = Math.round(downloaded / (Math.pow(1024, 2)));

                // Multiplying before dividing keeps the integer percentage exact enough: 3,000,000
                // of 6,000,000 bytes gives 50.
                int progress = (int) ((downloaded * 100) / total);

                long elapsed = System.currentTimeMillis() - startTime;

                DownloadProgress download = new DownloadProgress();
                download.setTotalMb(totalMb);

                // progress is filled in at most once per second
                if (elapsed > 1000 * timeCount) {
                    download.setDownloadedMb((int) current);
                    download.setPercent(progress);
                    timeCount++;
                }

                output.write(data, 0, count);
            }
            totalMb = 0;

            // An exception while unzipping or loading is passed on as a failed download.
            try {
                new ClipArtUnzipper(activity, zipFile).extractFiles();
                output.flush();
                output.close();
                input.close();
                // Reloading after extraction lets the newly unpacked fonts fill the list.
                loadFonts();

            } catch (Exception e) {
                throw new IOException(e);
            }

        }
    }

    /**
     * Reads every typeface in the font folder under the apk folder path. When at least one is
     * found, the adapter is built inside runOnUiThread, because loadFonts is also reached from the
     * background download task. Selecting a font applies it to the edit text and makes it the
     * static selection that Done sends.
     */
    private void loadFonts() {
        final ArrayList<Typeface> fonts = fontManager.loadTypefaces(fontManager.getApkFolderPath()
                + AppConstants.FONT_FOLDER);

        if (fonts != null && fonts.size() > 0) {

            try {


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            progressBar.setVisibility(View.GONE);
                            fontAdapter = new TypefaceAdapter(activity, fonts);
                            fontAdapter.setListener(new TypefaceAdapter.TypefaceListener() {
                                @Override
                                public void onFontSelected(Typeface typeface) {
                                    selectedTypeface = typeface;
                                    editText.setTypeface(typeface);
                                }
                            });
                            fontRecycler.setAdapter(fontAdapter);
                        } catch (Exception e) {

                        }

                    }
                });
            } catch (Exception e) {

            }
        } else {

            // With no fonts on disk, the bar stays visible while a new thread calls fetchFonts, so
            // the network check and any offline unzip happen off the UI thread.
            progressBar.setVisibility(View.VISIBLE);
            Thread fontThread = new Thread() {
                @Override
                public void run() {
                    // short pause before fetching the fonts
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        //Do nothing here
                    } finally {
                        // now start fetching the fonts
                        fetchFonts();
                    }
                }
            };

            fontThread.start();

        }
    }


    /**
     * With a network, downloads the fonts zip. Without one, it falls back to a zip already at
     * AppConstants.APP_DIR_PATH, or else shows a no-internet toast.
     */
    private void fetchFonts() {
        if (fontManager.isNetworkConnected()) {
            // Retrofit's enqueue runs the call asynchronously and, on Android, calls back on the
            // main thread, so both callbacks can touch the progress bar directly.
            fontManager
                    .apiService
                    .downloadFontZip()
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            progressBar.setVisibility(View.GONE);

                        }

                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                            if (response.isSuccessful()) {

                                // Reading the body blocks, so it is streamed in an AsyncTask
                                // instead of in the main-thread callback.
                                AsyncTask<Void, Integer, Void> threadTask = new AsyncTask<Void, Integer, Void>() {
                                    protected Void doInBackground(Void... voids) {
                                        try {
                                            downloadZip(response.body(), AppConstants.FONT_FOLDER);

                                        } catch (IOException e) {

                                            // retryCount starts at 0 and is incremented after
                                            // every failure. Failures seen at counts 0 and 1
                                            // retry; the failure at count 2 hides the bar instead,
                                            // so at most two retries follow the first attempt.
                                            if (retryCount <= 1) {
                                                fetchFonts();
                                            } else {
                                                try {
                                                    // This runs on the background thread, so the
                                                    // bar is hidden on the UI thread.
                                                    progressBar.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });

                                                } catch (Exception ignored) {

                                                }
                                            }

                                            retryCount++;
                                        }


                                        return null;
                                    }
                                };

                                threadTask.execute();
                            } else {
                                // A response that is not successful hides the bar without any
                                // retry.
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });

        } else {

            // The offline path reads the zip that downloadZip wrote to AppConstants.APP_DIR_PATH.
            File zipFile = new File(AppConstants.APP_DIR_PATH + AppConstants.FONT_FOLDER + ".zip");
            if (zipFile.exists()) {

                if (typefaces != null) {
                    typefaces.clear();
                }

                try {
                    new ClipArtUnzipper(activity, zipFile, AppConstants.FONT_FOLDER).extractFilesQuietly();
                    // loadFonts is posted to the main looper, so it runs only after extraction has
                    // returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {



                            if (typefaces == null) {
                                typefaces = new ArrayList<>();
                            }
                            loadFonts();

                        }
                    });


                } catch (Exception e) {

                }

                // The helper's progress is dismissed whether or not extraction threw.
                fontManager.dismissProgress();


            } else {

                // With no network and no saved zip, the user only sees the no-internet message.
                fontManager.showToast(getString(R.string.no_internet));
                fontManager.dismissProgress();

            }


        }


    }


    public interface OnTextDoneListener {

        /**
         * Receives the entered text, the last colour confirmed with OK (or the starting colour),
         * and the selected typeface.
         */
        void onTextDone(String text, int color, Typeface typeface);
    }

    public void setListener(OnTextDoneListener listener) {
        this.listener = listener;
    }

    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gbpadd_text_dialog, container, false);
    }

    @Override
    public void onStart() {
        // Stretching the window to match its parent and clearing the window background makes the
        // dialog full screen, showing only the inflated layout. This is done here because the
        // dialog's window exists by onStart.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception while binding views is swallowed, which leaves the dialog partly wired
        // instead of crashing.
        try {
            // Built from the static activity, so it depends on newInstance having run first.
            fontManager =  new AppHelper(activity);
            editText = view.findViewById(R.id.add_text_edit_text);
            progressBar = view.findViewById(R.id.pb_fonts);
            colorView =  view.findViewById(R.id.tv_add_color);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            doneView =  view.findViewById(R.id.add_text_done_tv);
            fontRecycler = view.findViewById(R.id.add_text_color_picker_recycler_view);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            fontRecycler.setLayoutManager(layoutManager);
            fontRecycler.setHasFixedSize(true);

            // Starts filling the font list; when no fonts are on disk, this also starts the
            // download.
            loadFonts();




            editText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
            textColor = getArguments().getInt(EXTRA_COLOR_CODE);
            editText.setTextColor(textColor);
            editText.setTypeface(selectedTypeface);
            // SHOW_FORCED opens the keyboard as soon as the view is ready; Done hides it again.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dismiss();
                    String inputText = editText.getText().toString();
                    // Empty text, or no listener set through setListener, closes the dialog
                    // without reporting anything.
                    if (!TextUtils.isEmpty(inputText) && listener != null) {
                        listener.onTextDone(inputText, textColor, selectedTypeface);
                    }
                }
            });

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showColorPicker();

                }
            });


        } catch (Exception e) {
        }
    }
}
