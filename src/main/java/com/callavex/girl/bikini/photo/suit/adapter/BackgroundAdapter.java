/*
 * Fills a RecyclerView with image tiles from a list of path strings, in one of two layouts chosen
 * by mode. Each string is either a local file path, which is decoded straight into the ImageView,
 * or a remote name, which Glide loads from AppConstants.IMAGE_BASE_PATH with full disk caching. In
 * mode 2 the row at index 0 is a gallery tile drawn from a bundled icon instead of from the list.
 * The list still needs an entry at index 0 to hold that row's place in the count.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;

import java.io.File;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private List<String> paths;
	/**
	 * Mode 1 uses the suit layout and plain binding. Mode 2 uses the background layout, the
	 * gallery tile at index 0 and coloured tile backgrounds. Any other value uses the background
	 * layout with plain binding.
	 */
	int mode;
	// Paths containing this marker are local files rather than remote names
	private String storageMarker = "storage";
	AppHelper helper;

	public BackgroundAdapter(Activity activity, List<String> paths, int mode) {

		this.activity = activity;
		this.paths = paths;
		this.mode = mode;

		helper = new AppHelper(activity);

	}

	class BackgroundViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		LinearLayout background;

		BackgroundViewHolder(View view) {

			super(view);

			image = view.findViewById(R.id.iv_suit_small);
			background = view.findViewById(R.id.ll_back);
		}
	}

	public BackgroundViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = null;

		if (mode == 1)
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gbpitem_suit, parent, false);
		else
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gbpitem_background, parent, false);

		return new BackgroundViewHolder(itemView);
	}

	public void bindHolder(final BackgroundViewHolder holder, int position) {


		if (mode == 2) {

			// The first item in background mode opens the gallery
			if (position == 0) {

				// paths.get(0) is never read in this mode, whatever it holds.
				holder.background.setBackgroundColor(Color.BLACK);
				Glide.with(activity)
						.load(R.mipmap.ic_gallery)
						.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
						.into(holder.image);

			} else {

				// The colour is set on every non-gallery row so a recycled holder that last showed
				// the gallery tile does not stay black.
				holder.background.setBackgroundColor(activity.getResources()
						.getColor(R.color.maincolor));

				// A path without "storage" anywhere in it is treated as remote and appended to the
				// base URL. For example, "a.png" loads IMAGE_BASE_PATH + "a.png".
				if (!paths.get(position).contains(storageMarker)) {

					Glide.with(activity)
							.load(AppConstants.IMAGE_BASE_PATH + paths.get(position))
							.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
							.into(holder.image);

				} else {

					// Decoding runs synchronously at full size. If the file cannot be decoded,
					// decodeFile returns null and setImageBitmap(null) leaves the tile empty.
					Bitmap bitmap = BitmapFactory.decodeFile(new File(paths.
							get(position)).getPath());
					holder.image.setImageBitmap(bitmap);
				}
			}
		} else {

			// Outside mode 2 every index, including 0, is an image, and the tile background is
			// left as the layout defines it.
			if (!paths.get(position).contains(storageMarker)) {

				Glide.with(activity)
						.load(AppConstants.IMAGE_BASE_PATH + paths.get(position))
						.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
						.into(holder.image);

			} else {

				Bitmap bitmap = BitmapFactory.decodeFile(new File(paths.
						get(position)).getPath());
				holder.image.setImageBitmap(bitmap);
			}
		}


	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The cast holds because onCreateViewHolder only returns holders built by createHolder.
		bindHolder((BackgroundAdapter.BackgroundViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

}
