/*
 * Shows filter previews as a strip of named thumbnails and reports the chosen Filter to a
 * FilterListener. A tap passes the item's filter to the listener, stores the tapped index as the
 * selection and rebinds every row. Rebinding recolours each label: the selected one in light
 * indigo, every other one white.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

	private List<ThumbnailItem> thumbnails;
	/**
	 * Starts at 0, so the first thumbnail's label is highlighted before any tap.
	 */
	private int selectedPosition = 0;
	private Context context;
	/**
	 * Called on every tap without a null check, so the constructor needs a non-null listener.
	 */
	private FilterListener listener;

	public FilterAdapter(Context context, List<ThumbnailItem> thumbnails, FilterListener listener) {
		this.context = context;
		this.thumbnails = thumbnails;
		this.listener = listener;
	}

	public interface FilterListener{

		void onFilterSelected(Filter filter);
	}

	public class ThumbnailViewHolder extends RecyclerView.ViewHolder{

		ImageView thumbnail;
		TextView filterName;

		public ThumbnailViewHolder(View view) {

			super(view);

			thumbnail = view.findViewById(R.id.thumbnail);
			filterName = view.findViewById(R.id.filter_name);
		}
	}

	public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gbpthumbnail_list_item, parent, false);

		return new ThumbnailViewHolder(itemView);
	}


	/**
	 * position is final so the click listener can capture it; it holds the row's index as of this
	 * bind.
	 */
	public void bindHolder(final ThumbnailViewHolder holder, final int position) {

		final ThumbnailItem item = thumbnails.get(position);
		holder.thumbnail.setImageBitmap(item.image);

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listener.onFilterSelected(item.filter);
				selectedPosition = position;
				// Rebinding every row is what clears the highlight from the previously selected
				// label. Notifying only the tapped row would leave two labels highlighted.
				notifyDataSetChanged();
			}
		});

		holder.filterName.setText(item.filterName);

		// Both branches set a colour so a recycled holder never keeps the label colour of the row
		// it showed before.
		if (selectedPosition == position) {

			holder.filterName.setTextColor(ContextCompat.getColor(context,
					R.color.textLightIndigo));
		} else {
			holder.filterName.setTextColor(ContextCompat.getColor(context,
					R.color.white));
		}
	}

	@Override
	public int getItemCount() {
		return thumbnails.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((FilterAdapter.ThumbnailViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
