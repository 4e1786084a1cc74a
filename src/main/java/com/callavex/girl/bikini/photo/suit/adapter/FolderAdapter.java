/*
 * Shows a grid of local image files, one thumbnail per path, which Glide loads straight from the
 * file. A null or empty path shows a bundled placeholder instead.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.callavex.girl.bikini.photo.suit.R;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private ArrayList<String> paths;

	public FolderAdapter(Activity activity, ArrayList<String> paths) {

		this.activity = activity;
		this.paths = paths;
	}

	class FolderViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;

		FolderViewHolder(View view) {

			super(view);

			thumbnail = view.findViewById(R.id.iv_image);
		}
	}


	public FolderViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gbpitem_folder, parent, false);

		return new FolderViewHolder(itemView);
	}

	public void bindHolder(final FolderViewHolder holder, final int position) {

		String path = paths.get(position);

		// Each bind builds a new millisecond key, so a cached result for the file is never reused
		// and scrolling a row back into view reads the file again. A file changed under the same
		// path therefore shows its new content.
		if (path != null && !path.isEmpty()) {
			// The time-based signature forces Glide to reload the file each time
			Glide.with(activity)
					.load(new File(path))
					.apply(new RequestOptions().signature(new ObjectKey(String
							.valueOf(System.currentTimeMillis())))).into(holder.thumbnail);
		} else {
			// Loading the placeholder through Glide into the same view also replaces any file
			// request still pending on a recycled holder.
			Glide.with(activity)
					.load(R.drawable.gbpno_image)
					.into(holder.thumbnail);
		}

	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((FolderAdapter.FolderViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

}
