/*
 * Shows a bottom-sheet dialog with two tabs, stickers and emojis, and reports the user's choice
 * through three static callbacks. A tapped sticker's bitmap goes to PreviewCallback, a tapped
 * emoji's text goes to PathCallback, and hiding or cancelling the sheet calls CompleteCallback.
 * The sticker list comes from PNG files on disk if there are any. Failing that, it is fetched from
 * the emoji API after a short delay, or, when offline, a local zip is unpacked and the folder
 * listed again. setupDialog must run first, since it creates the AppHelper and the views that the
 * pager pages and the loading code use.
 */
package com.callavex.girl.bikini.photo.suit.tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;
import com.callavex.girl.bikini.photo.suit.gbputils.ClipArtUnzipper;
import com.callavex.girl.bikini.photo.suit.listener.CompleteCallback;
import com.callavex.girl.bikini.photo.suit.listener.PathCallback;
import com.callavex.girl.bikini.photo.suit.listener.PreviewCallback;
import com.callavex.girl.bikini.photo.suit.model.EmojiResponse;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToolsBottomSheet extends ViewPagerBottomSheetDialogFragment {

    /**
     * The three callbacks are static yet set through instance setters, so one value is shared by
     * every instance and the latest setter call wins.
     */
    private static CompleteCallback completeCallback;
    private static PathCallback pathCallback;
    private static PreviewCallback previewCallback;
    /**
     * An entry containing this text is read as a local file path. Any other entry is appended to
     * IMAGE_BASE_PATH and fetched over the network, both in loadSticker and when a row is bound.
     */
    private static String storageMarker = "storage";
    View rootView;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Starts empty, which makes the first loadStickers call look in the local folder before
     * anything else.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();
    AppHelper appHelper;
    /**
     * Hiding the sheet reports completion and then dismisses the dialog; other states are ignored.
     */
    private ViewPagerBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if (completeCallback != null)
                    completeCallback.onComplete();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Returns the bitmap for one entry of the given list. It may read a file or download one, so
     * callers run it off the UI thread, as the sticker row click does. decodeFile gives null for a
     * file that cannot be decoded, and a position outside the list throws.
     */
    public static Bitmap loadSticker(ArrayList<String> stickerPaths, int position) {
        File file;
        Bitmap bitmap;
        if (stickerPaths.get(position).contains(storageMarker)) {
            file = new File(stickerPaths.get(position));
            bitmap = BitmapFactory.decodeFile(file.getPath());

        } else {
            bitmap = AppHelper.downloadBitmap(AppConstants.IMAGE_BASE_PATH + stickerPaths.get(position));
        }

        return bitmap;
    }

    /**
     * Character.toChars yields one char for a code point up to 0xFFFF and a surrogate pair above
     * it; for example, 0x1F600 gives two chars.
     */
    private static String codePointToString(int i) {
        char[] charPair = Character.toChars(i);
        return new String(charPair);
    }

    /**
     * Drops the first two characters, whatever they are, and reads the rest as hex, so "U+1F600"
     * becomes 0x1F600. Bad hex gives an empty string, which still takes a slot in the list. A code
     * shorter than two characters, or a value above 0x10FFFF, throws, since only
     * NumberFormatException is caught.
     */
    private static String parseEmoji(String code) {
        String emoji = "";
        try {
            int i = Integer.parseInt(code.substring(2), 16);
            emoji = codePointToString(i);
        } catch (NumberFormatException e) {
            // invalid code: the emoji stays empty
        }
        return emoji;

    }

    /**
     * Builds one string per entry of the emoji_item array, in array order, so list positions match
     * the resource.
     */
    public static ArrayList<String> loadEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();
        String[] codes = context.getResources().getStringArray(R.array.emoji_item);
        for (String code : codes) {
            emojis.add(parseEmoji(code));
        }
        return emojis;
    }

    /**
     * Decides where stickers come from. An empty list is first refilled from the PNG files in the
     * emoji subfolder, while a null list skips that step. A non-empty list gets a new
     * StickerAdapter. Otherwise a progress dialog is shown and a worker thread calls fetchStickers
     * after 500 ms. fetchStickers calls back into this method once it has new data.
     */
    private void loadStickers(RecyclerView recyclerView) {

        if (stickerPaths != null && stickerPaths.size() <= 0) {
            stickerPaths = appHelper.listPngFiles(appHelper.getApkFolderPath() + AppConstants.EMOJI_FOLDER);
        }

        // load from package internal storage
        if (stickerPaths != null && stickerPaths.size() > 0) {
            recyclerView.setAdapter(new StickerAdapter());
        } else {
            // showing progress dialog
            appHelper.showProgress(getString(R.string.please_wait));

            // thread to fetch stickers after a short delay
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // The interruption is swallowed; the finally block makes fetchStickers run
                        // either way, on this worker thread rather than the UI thread.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    } finally {
                        fetchStickers(recyclerView);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs on the worker thread started by loadStickers. When online, it enqueues the emoji
     * request, and Retrofit delivers the result to the callbacks below on the main thread. When
     * offline, it unpacks the local archive if present, or else shows a no-internet message. Every
     * branch dismisses the progress dialog that loadStickers showed.
     */
    private void fetchStickers(final RecyclerView recyclerView) {
        // checking if internet connection available
        if (appHelper.isNetworkConnected()) {
            appHelper.apiService.getEmojis().enqueue(new Callback<EmojiResponse>() {
                @Override
                public void onResponse(@NonNull Call<EmojiResponse> call, @NonNull Response<EmojiResponse> response) {
                    try {
                        // Only response code "1" replaces the list. The progress is dismissed
                        // after any code and any exception, including a null body.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            stickerPaths = new ArrayList<>();
                            // The list is rebuilt from the response in the order sortByNumber
                            // returns, then loadStickers runs again with it on this callback's
                            // thread.
                            stickerPaths.addAll(appHelper.sortByNumber((ArrayList<String>) response.body().getEmojis()));
                            loadStickers(recyclerView);
                        }
                        appHelper.dismissProgress();
                    } catch (Exception e) {
                        appHelper.dismissProgress();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EmojiResponse> call, @NonNull Throwable t) {
                    //dismissing progress dialog
                    appHelper.dismissProgress();
                }
            });
        } else {
            // updating stickers if zip file present
            File zipFile = new File(AppConstants.APP_DIR_PATH + AppConstants.EMOJI_FOLDER + ".zip");
            // The old entries are cleared so that loadStickers, posted to the main thread after
            // extraction, lists the folder again instead of reusing them. Extraction itself runs
            // here on the worker thread.
            if (zipFile.exists()) {
                if (stickerPaths != null) {
                    stickerPaths.clear();
                }
                new ClipArtUnzipper(getActivity(), zipFile, AppConstants.EMOJI_FOLDER).extractFilesQuietly();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (stickerPaths == null) stickerPaths = new ArrayList<>();
                        loadStickers(recyclerView);
                    }
                });
                appHelper.dismissProgress();
            } else {
                // rootView is set in setupDialog; a snackbar is shown on it when present, and a
                // toast otherwise.
                if (rootView != null) {
                    appHelper.showSnackbar(rootView, getString(R.string.no_internet));
                } else {
                    appHelper.showToast(getString(R.string.no_internet));
                }
                appHelper.dismissProgress();
            }
        }
    }

    /**
     * With two pages and an off-screen limit of one, both pages stay created once built.
     * BottomSheetUtils is given the pager only after its adapter is set.
     */
    private void setupViewPager() {
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ToolsPagerAdapter(getContext()));
        tabLayout.setupWithViewPager(viewPager);

        BottomSheetUtils.setupViewPager(viewPager);
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void setPathCallback(PathCallback pathCallback) {
        this.pathCallback = pathCallback;
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;

    }

    /**
     * Cancelling, for example with the back key or a touch outside, also reports completion, just
     * as hiding the sheet does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (completeCallback != null)
            completeCallback.onComplete();
    }

    /**
     * Builds the sheet's content, and the order matters. appHelper is created before
     * setupViewPager because the sticker page calls loadStickers. The behavior is read from
     * rootView's parent, which exists only after setContentView has placed rootView in the dialog.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appHelper = new AppHelper(getActivity());

        rootView = View.inflate(getContext(), R.layout.gbpdialog_bottom_sheet, null);

        toolbar = rootView.findViewById(R.id.bottom_sheet_toolbar);
        toolbar.setVisibility(View.GONE);
        tabLayout = rootView.findViewById(R.id.bottom_sheet_tabs);
        viewPager = rootView.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        dialog.setContentView(rootView);

        ViewPagerBottomSheetBehavior<View> behavior = ViewPagerBottomSheetBehavior.from((View) rootView.getParent());
        behavior.setBottomSheetCallback(bottomSheetCallback);
        ((View) rootView.getParent()).setBackgroundColor(getResources().getColor(R.color.white_trans));

        setupViewPager();
    }

    /**
     * Builds each page directly as a view, not as a fragment: position 0 is the sticker grid and 1
     * the emoji grid. getCount is 2, so the pager never reaches the default branch, which builds a
     * sticker page.
     */
    class ToolsPagerAdapter extends PagerAdapter {

        private final Context context;

        public ToolsPagerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page;
            switch (position) {
                case 0:
                    page = LayoutInflater.from(container.getContext()).inflate(R.layout.gbpfragment_sticker, container, false);
                    RecyclerView rvStickers = page.findViewById(R.id.rvEmoji);

                    rvStickers.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    loadStickers(rvStickers);

                    // The page view is both added to the container and returned as the page key,
                    // which isViewFromObject compares by identity and destroyItem removes.
                    container.addView(page);
                    break;
                case 1:
                    page = LayoutInflater.from(container.getContext()).inflate(R.layout.gbpfragment_emoji, container, false);

                    RecyclerView rvEmojis = page.findViewById(R.id.rvEmoji);
                    rvEmojis.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    rvEmojis.setAdapter(new EmojiAdapter());

                    container.addView(page);
                    break;
                default:
                    page = LayoutInflater.from(container.getContext()).inflate(R.layout.gbpfragment_sticker, container, false);
                    RecyclerView rvStickers1 = page.findViewById(R.id.rvEmoji);

                    rvStickers1.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    loadStickers(rvStickers1);

                    container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull  ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }

        /**
         * Titles feed the tabs set up by setupWithViewPager; any position other than 0 or 1 gets a
         * single space.
         */
        @Override
        public CharSequence getPageTitle(int position) {
          String title = " ";
            switch (position) {
                case (0):
                    title = getString(R.string.sticker);
                    break;
                case (1):
                    title = getString(R.string.emoji);
                    break;
            }
            return title;
        }
    }

    /**
     * Reads the outer stickerPaths field on every call, so it shows whatever that list holds at
     * bind time, with positions indexing it directly.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        public StickerViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gbprow_sticker, parent, false);
            return new StickerViewHolder(view);
        }


        /**
         * Remote entries load through Glide, cached on disk in both source and transformed form.
         * Local entries are decoded here at full size on the UI thread.
         */
        public void bindHolder(@NonNull StickerViewHolder holder, int position) {
            if (!stickerPaths.get(position).contains(storageMarker)) {
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_PATH + stickerPaths.get(position))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(holder.imageView);
            } else {
                File imgFile = new File(stickerPaths.get(position));
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
                holder.imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StickerViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;


            StickerViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgSticker);
                // The sheet is dismissed right after the thread starts. The preview is still
                // delivered, because previewCallback is a static field not tied to this instance.
                // With no callback set, a tap only dismisses.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (previewCallback != null) {
                            // The layout position is used as the index into the current
                            // stickerPaths. A remote sticker is fetched off the UI thread, and
                            // the preview is handed on back on it.
                            final int position = getLayoutPosition();
                            new Thread() {
                                public void run() {
                                    final Bitmap sticker = loadSticker(stickerPaths, position);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            previewCallback.onPreview(sticker);
                                        }
                                    });
                                }
                            }.start();
                        }
                        dismiss();
                    }
                });
            }

        }
    }

    /**
     * The emoji strings are built once, when the adapter is created, so getActivity must be
     * non-null at that point; positions map straight to the emoji_item array.
     */
    public class EmojiAdapter extends RecyclerView.Adapter {

        ArrayList<String> emojis = loadEmojis(getActivity());

        public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gbprow_emoji, parent, false);
            return new EmojiViewHolder(view);
        }


        public void bindHolder(EmojiViewHolder holder, int position) {
            holder.textView.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EmojiViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView textView;


            EmojiViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txtEmoji);
                // A tap passes the emoji text, which may be empty for a bad code, to pathCallback,
                // and closes the sheet whether or not a callback is set.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pathCallback != null) {
                            pathCallback.onPath(emojis.get(getLayoutPosition()));
                        }
                        dismiss();
                    }
                });
            }

        }
    }
}
