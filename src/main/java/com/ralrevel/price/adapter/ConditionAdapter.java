/*
 * Shows option strings as fixed-size, radio-style cells with at most one selected. toggleSelection
 * selects or clears a position. setItems swaps the list and keeps the previously selected string
 * selected if it is still present. Cell width comes in dp from the constructor; the height is
 * fixed at 30 dp, and both are scaled by screen density.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;

import java.util.List;

public class ConditionAdapter extends BaseAdapter {
	/**
	 * -1 means nothing is selected; getItemAt turns any negative position into an empty string.
	 */
	private int selectedPosition = -1;
	private int itemWidthDp;

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;

	public ConditionAdapter(Context context, List<String> items, int itemWidth) {
		this.context = context;
		this.items = items;
		this.itemWidthDp = itemWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Carries the selection over by value. With old items [a, b, c] and position 1 selected, new
	 * items [b, c] give position 0, and [c] gives -1. Does not notify observers, so the caller
	 * must refresh the view.
	 */
	public void setItems(List<String> items) {
		String selectedItem = null;
		if (selectedPosition != -1) {
			// Read before the list is replaced, so the old position must still be valid in the old
			// list.
			selectedItem = this.items.get(selectedPosition);
		}
		this.items = items;
		this.selectedPosition = this.indexOfItem(selectedItem);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public String getItemAt(int position) {
		// Lets the -1 selection be read as text without throwing; positions past the end still
		// throw.
		if (position < 0) {
			return "";
		} else {
			return items.get(position);
		}
	}

	private int indexOfItem(String item) {
		if (items == null) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			// A null item equals no element, so a cleared selection stays -1. With duplicates, the
			// first equal string wins.
			if (items.get(i).equals(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_condition_item, null);
		}

		// The layout's root must be a TextView, because the view is cast and styled directly.
		TextView tv = ((TextView) convertView);
		tv.setText(getItemAt(position));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Size is reapplied on every bind; for example, itemWidthDp 80 at density 1.5 gives 120 by
		// 45 px.
		tv.setLayoutParams(new AbsListView.LayoutParams(dpToPx(itemWidthDp)
				.intValue(), dpToPx(30).intValue()));

		if (position == selectedPosition) {
			tv.setBackgroundResource(R.drawable.radiob);
			tv.setTextColor(context.getResources().getColor(
					R.color.blue_009eff));
		} else {
			tv.setBackgroundResource(R.drawable.radio_default);
			tv.setTextColor(Color.parseColor("#666666"));
		}

		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void toggleSelection(int position) {
		// Toggling the selected position clears it; any other position replaces the selection.
		if (position == selectedPosition) {
			selectedPosition = -1;
		} else {
			selectedPosition = position;
		}
		notifyDataSetChanged();
	}

	private float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	private Float dpToPx(int dp) {
		return (dp * getDensity());
	}
}
