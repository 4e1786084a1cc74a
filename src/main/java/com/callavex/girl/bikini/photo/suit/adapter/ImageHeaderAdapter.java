/*
 * Draws a row of menu items, each an icon and a title, and highlights the item whose index equals
 * a static selection set from outside through setSelectedPosition. Icons are decoded synchronously
 * from a resource id with BitmapFactory. Any exception while binding is caught and reported with a
 * toast. This selection is separate from HeaderAdapter's and the constructor does not reset it, so
 * a new instance starts with whatever value was last set.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.model.MenuItemModel;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;

import java.util.List;

public class ImageHeaderAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private List<MenuItemModel> items;
	private static int selectedPosition = -1;
	private String type;
	/**
	 * Used to show the error toast in bindHolder.
	 */
	private AppHelper helper;

	public static void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public ImageHeaderAdapter(Activity activity, List<MenuItemModel> items, String type) {

		this.activity = activity;
		this.items = items;
		this.type = type;

		helper = new AppHelper(activity);
	}

	class ImageHeaderViewHolder extends RecyclerView.ViewHolder {

		TextView title;
		ImageView icon;
		LinearLayout container;

		ImageHeaderViewHolder(View view) {

			super(view);

			title = view.findViewById(R.id.tv_item);
			icon = view.findViewById(R.id.iv_item);
			container = view.findViewById(R.id.ll_item);
		}
	}

	public ImageHeaderViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = null;

		try {
			// type is compared with "first" ignoring case; either outcome inflates
			// gbpitem_first_header.
			if (type.equalsIgnoreCase("first"))
				itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.gbpitem_first_header, parent, false);
			else
				itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.gbpitem_first_header, parent, false);
		}catch (Exception ex){

		}

		return new ImageHeaderViewHolder(itemView);
	}

	public void bindHolder(final ImageHeaderViewHolder holder, int position) {

		try {

			MenuItemModel item = items.get(position);

			holder.title.setText(item.getTitle());

			//load images
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
					item.getIcon());

			holder.icon.setImageBitmap(bitmap);

			// Colours are set in both branches so a recycled row never keeps the tint of its
			// previous item: light indigo when selected, the main colour otherwise.
			if (selectedPosition == position) {

				holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
				holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
			} else {

				holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
				holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
			}

		}catch (Exception ex){
			// A toast is shown for each row whose bind fails. The row keeps whatever was set
			// before the failing step.
			helper.showToast(activity.getString(R.string.something_went_wrong));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((ImageHeaderAdapter.ImageHeaderViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

}
