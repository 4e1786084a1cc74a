/*
 * Builds filter preview thumbnails of the saved edited image and shows them in a horizontal list;
 * a tap passes the chosen Filter on to a FilterListener. onCreateView creates the list and
 * adapter, then starts generateThumbnails with the decoded image, or with the launcher icon if the
 * file cannot be decoded. The worker thread fills the shared ThumbnailsManager and processes it.
 * It then swaps the result into the adapter's list on the UI thread.
 */
package com.callavex.girl.bikini.photo.suit.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.FilterAdapter;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbputils.SpacingDecoration;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment implements FilterAdapter.FilterListener {
    RecyclerView recyclerView;
    FilterAdapter adapter;
    List<ThumbnailItem> thumbnails;
    FilterListener listener;

    /**
     * Runs on a background thread. Call it only after onCreateView, because the thumbnails list
     * and the adapter must already exist. ThumbnailsManager is static, so it is cleared first to
     * keep repeated calls from stacking thumbnails. The activity and the name of the first entry
     * are read here, while the fragment is attached.
     */
    public void generateThumbnails(Bitmap bitmap) {
        final Activity activity = getActivity();
        final String normalName = getString(R.string.filter_normal);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Every thumbnail shares this one 600 by 600 bitmap, and the aspect ratio is not
                // kept: a 1200 by 800 source is scaled by 0.5 across and 0.75 down. A false filter
                // flag means no bilinear filtering is applied while scaling.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                if (scaledBitmap != null) {
                    ThumbnailsManager.clearThumbs();

                    // No filter is assigned to this first entry, only the filter_normal name, and
                    // it is placed ahead of all the pack's filters.
                    ThumbnailItem item = new ThumbnailItem();
                    item.image = scaledBitmap;
                    item.filterName = normalName;
                    ThumbnailsManager.addThumb(item);
                    // After the first entry, items follow the pack's order, each carrying its
                    // filter and that filter's name.
                    List<Filter> filters = FilterPack.getFilterPack(activity);
                    for (Filter tmpFilter : filters) {
                        ThumbnailItem tmpItem = new ThumbnailItem();
                        tmpItem.image = scaledBitmap;
                        tmpItem.filter = tmpFilter;
                        tmpItem.filterName = tmpFilter.getName();
                        ThumbnailsManager.addThumb(tmpItem);
                    }

                    // processThumbs runs on this worker thread, and its result replaces, rather
                    // than extends, the adapter's list.
                    final List<ThumbnailItem> processed = ThumbnailsManager.processThumbs(activity);
                    // The adapter's list changes on the UI thread only. The fragment may have
                    // detached while the thread ran; then the list and the adapter stay as they are.
                    if (getActivity() != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnails != null)
                                    thumbnails.clear();
                                thumbnails.addAll(processed);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
        new Thread(r).start();

    }

    /**
     * Must be set for taps to reach the host; until then onFilterSelected drops the selection.
     */
    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter's callback, since this fragment is passed to the adapter as its
     * listener, and forwards it to the outer listener.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        if (listener != null)
            listener.onFilterSelected(filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The list and adapter are created before generateThumbnails runs, because the worker's
     * UI-thread step fills that same list and notifies that same adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gbpfragment_filters_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        thumbnails = new ArrayList<>();
        adapter = new FilterAdapter(getActivity(), thumbnails, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Converts 8 dp to pixels for the gap between items; at a density of 2.0 that is 16 px,
        // and the cast drops any fraction.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
        recyclerView.setAdapter(adapter);

        String path = AppConstants.EDITED_IMAGE_PATH;
        String uri = new File(path).getPath();
        Bitmap bitmap = null;
        if (!uri.isEmpty()) {
            // decodeFile returns null when the file is missing or cannot be decoded. The launcher
            // icon is then used, and if that also fails, no thumbnails are built.
            bitmap = BitmapFactory.decodeFile(uri);
            if (bitmap != null)
                generateThumbnails(bitmap);
            else {
                Bitmap launcherBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                if (launcherBitmap != null)
                    generateThumbnails(launcherBitmap);
            }
        }
        return view;
    }

    /**
     * Implemented by the host to receive the Filter of a tapped thumbnail.
     */
    public interface FilterListener {
        void onFilterSelected(Filter filter);
    }

}
