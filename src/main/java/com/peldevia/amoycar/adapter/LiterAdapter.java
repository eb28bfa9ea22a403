/*
 * Shows Liter options as fixed-size cells labelled with each Liter's name, with at most one cell
 * selected and drawn with a different background and white text. setSelectedIndex toggles the
 * choice and refreshes the list. setItems keeps the choice by finding an equal Liter in the new
 * list.
 */
package com.peldevia.amoycar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.data.LiterInfo.Liter;

import java.util.List;

public class LiterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int selectedIndex = -1;
	private List<Liter> items;
	private int columnWidth;

	public LiterAdapter(Context context, List<Liter> options, int columnWidth) {
		this.context = context;
		this.items = options;
		this.columnWidth = columnWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The match uses Liter.equals, so whether a selection survives depends on how that method
	 * compares. No match, or no previous selection, leaves -1. This method does not refresh the
	 * view.
	 */
	public void setItems(List<Liter> items) {
		Liter selectedOption = null;
		if (selectedIndex != -1) {
			selectedOption = this.items.get(selectedIndex);
		}
		this.items = items;
		this.selectedIndex = indexOfLiter(selectedOption);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Liter getLiter(int position) {
		// Negative positions such as -1 get a fresh Liter built from two empty strings instead of
		// null.
		if (position < 0) {
			return new Liter("","");
		}
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getLiter(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int indexOfLiter(Liter liter) {
		if (items == null) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(liter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_condition_item, null);
		}
		TextView itemView = (TextView) convertView;
		Liter text = getLiter(position);
		itemView.setText(text.getName());
		Resources resources = context.getResources();
		float textSize = resources.getDimension(R.dimen.text2);

		// The pixel size from getDimension, divided by density and set in DIP, keeps that pixel
		// size: 42px at density 3.0 becomes 14dip.
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / getDensity());
		// Width is columnWidth in dp and height is 30dp, both converted to whole pixels.
		itemView.setLayoutParams(new AbsListView.LayoutParams(dpToPx(columnWidth).intValue(), dpToPx(30)
				.intValue()));
		// Both branches set background and text colour, so a recycled cell loses any stale
		// selection style.
		if (position == selectedIndex) {
			itemView.setBackgroundResource(R.drawable.radiob);
			itemView.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			itemView.setBackgroundResource(R.drawable.radio_default);
			itemView.setTextColor(context.getResources().getColor(R.color.text2));
		}
		return convertView;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Passing the same index again clears the selection to -1; any other index replaces it.
	 */
	public void setSelectedIndex(int index) {
		if (index == selectedIndex) {
			selectedIndex = -1;
		} else {
			selectedIndex = index;
		}
		notifyDataSetChanged();
	}

	private float getDensity() {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	private Float dpToPx(int dp) {
		return dp * getDensity();
	}
}
