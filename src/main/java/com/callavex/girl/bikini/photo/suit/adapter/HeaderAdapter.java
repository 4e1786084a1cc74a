/*
 * Draws a row of menu items, each an icon and a title, and highlights the item whose index equals
 * the selection. The selection is a static field, so every HeaderAdapter instance shares it, and
 * other code can change it through setSelectedPosition. A change shows only when rows are next
 * bound.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.model.MenuItemModel;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private List<MenuItemModel> items;
	/**
	 * -1 matches no index, so no item is highlighted.
	 */
	private static int selectedPosition = -1;

	public static void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public HeaderAdapter(Activity activity, List<MenuItemModel> items) {

		this.activity = activity;
		this.items = items;
		// Creating any new adapter clears the shared selection, including for instances already on
		// screen once their rows are rebound.
		selectedPosition = -1;
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		TextView title;
		ImageView icon;
		LinearLayout container;

		HeaderViewHolder(View view) {

			super(view);

			title = view.findViewById(R.id.tv_item);
			icon = view.findViewById(R.id.iv_item);
			container = view.findViewById(R.id.ll_item);
		}
	}

	public HeaderViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gbpitem_first_header, parent, false);

		return new HeaderViewHolder(itemView);
	}

	public void bindHolder(final HeaderViewHolder holder, int position) {

		MenuItemModel item = items.get(position);

		holder.title.setText(item.getTitle());

		// load images


		Glide.with(activity)
				.load(item.getIcon())
				.into(holder.icon);

		// Both branches set a colour filter and a text colour, so a recycled row never keeps the
		// tint of the row it showed before. The selected row uses light indigo and every other row
		// the main colour.
		if (selectedPosition == position) {

			holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
			holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
		} else {

			holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
			holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((HeaderAdapter.HeaderViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

}
