/*
 * Lists fonts, each row showing the same sample string in its own typeface, and reports a tapped
 * font to an optional TypefaceListener. The click handler is attached once per holder. It looks up
 * the font by the holder's adapter position at tap time, so it stays correct after the holder is
 * recycled.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callavex.girl.bikini.photo.suit.R;

import java.util.List;

public class TypefaceAdapter extends RecyclerView.Adapter {

	private List<Typeface> fonts;
	private Context context;
	/**
	 * May stay null, and taps are then ignored. It can be set through setListener at any time,
	 * since the click handler reads the field only when clicked.
	 */
	private TypefaceListener listener;

	public TypefaceAdapter(Context context, List<Typeface> fonts) {
		this.context = context;
		this.fonts = fonts;
	}

	class TypefaceViewHolder extends RecyclerView.ViewHolder {

			TextView label;

		public TypefaceViewHolder(View itemView) {

			super(itemView);

			label = itemView.findViewById(R.id.tv_font);

			// Attached once here, not in bindHolder, because the position is read when clicked
			// rather than captured at bind time.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (listener != null) {

						listener.onFontSelected(fonts.get(getAdapterPosition()));
					}
				}
			});
		}
	}

	public TypefaceViewHolder createHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gbpitem_typeface_font, parent, false);

		return new TypefaceViewHolder(itemView);
	}

	public void setListener(TypefaceListener listener) {

		this.listener = listener;
	}


	public void bindHolder(final TypefaceViewHolder holder, int position) {

		Typeface typeface = fonts.get(position);
		// Every row shows identical text, so only the typeface differs between rows.
		holder.label.setText(context.getResources().getString(R.string.abc));
		holder.label.setTypeface(typeface);
	}

	@Override
	public int getItemCount() {
		return fonts.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((TypefaceAdapter.TypefaceViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

	public interface TypefaceListener{

		void onFontSelected(Typeface typeface);
	}

}
