/*
 * Lists apps by icon and name and opens an app's link when its row is tapped. The icon comes from
 * the item's image URL through Glide with disk caching, or from a bundled placeholder when the URL
 * is null or empty. Each bind attaches a click handler tied to the AppInfo at that row's position.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.model.AppInfo;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;

import java.util.List;

public class ExitAppAdapter extends RecyclerView.Adapter {

	private Activity activity;
	List<AppInfo> apps;
	AppHelper helper;

	public ExitAppAdapter(Activity activity, List<AppInfo> apps) {

		this.activity = activity;
		this.apps = apps;
		helper = new AppHelper(activity);
	}

	class ExitAppViewHolder extends RecyclerView.ViewHolder {

		TextView name;
		ImageView icon;
		LinearLayout container;

		ExitAppViewHolder(View view) {

			super(view);

			name = view.findViewById(R.id.tv_app_name);
			icon = view.findViewById(R.id.iv_app);
			container = view.findViewById(R.id.ll_app);
		}
	}

	public ExitAppViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gbpitem_exit_app_list, parent, false);

		return new ExitAppViewHolder(itemView);
	}

	public void bindHolder(final ExitAppViewHolder holder, int position) {

		// Declared final so the anonymous click listener below can capture this row's item.
		final AppInfo app = apps.get(position);

		if (app.getImageUrl() != null && !app.getImageUrl().isEmpty()) {
			Glide.with(activity)
					.load(app.getImageUrl())
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
					.into(holder.icon);
		}else {

			// Setting the default values if image field is empty
			Glide.with(activity)
					.load(R.drawable.gbpno_image)
					.into(holder.icon);
		}

		holder.name.setText(app.getName());

		// A new listener replaces the old one on each bind, so a recycled row opens the link of
		// the app it now shows rather than the one it showed before.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				// The link is handed to Uri.parse as it is. If no installed activity can handle
				// the resulting URI, startActivity throws ActivityNotFoundException.
				marketIntent.setData(Uri.parse(app.getLink()));
				activity.startActivity(marketIntent);

			}
		});

	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((ExitAppAdapter.ExitAppViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

}
