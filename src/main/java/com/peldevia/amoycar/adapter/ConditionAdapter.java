/*
 * Shows text options as fixed-size cells, with at most one option selected and drawn with a
 * different background and white text. setSelectedIndex toggles the choice and refreshes the list.
 * setItems swaps the options and carries the selection over by matching text.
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

import java.util.List;

public class ConditionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int selectedIndex = -1;
	private List<String> items;
	private int columnWidth;

	public ConditionAdapter(Context context, List<String> options, int columnWidth) {
		this.context = context;
		this.items = options;
		this.columnWidth = columnWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the selection by value, not by index. With old items A, B, C and B selected at 1, new
	 * items B, C move the selection to 0; if B is missing, the selection becomes -1. No refresh is
	 * triggered here.
	 */
	public void setItems(List<String> items) {
		String selectedOption = null;
		if (this.selectedIndex != -1) {
			selectedOption = this.items.get(this.selectedIndex);
		}
		this.items = items;
		this.selectedIndex = indexOfItem(selectedOption);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public String getItemText(int position) {
		// A negative position, such as an empty selection of -1, gives an empty string; positions
		// past the end still throw.
		if (position < 0) {
			return "";
		}
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int indexOfItem(String item) {
		if (this.items == null) {
			return -1;
		}
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).equals(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.car_condition_item, null);
		}
		TextView itemView = (TextView) convertView;
		String text = getItemText(position);
		itemView.setText(text);

		Resources resources = this.context.getResources();
		float textSize = resources.getDimension(R.dimen.text2);

		// getDimension already returns pixels, so dividing by density and setting the size in DIP
		// keeps that pixel size: 28px at density 2.0 becomes 14dip, which is drawn as 28px.
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / getDensity());
		itemView.setLayoutParams(new AbsListView.LayoutParams(dpToPx(this.columnWidth).intValue(), dpToPx(30)
				.intValue()));
		if (position == this.selectedIndex) {
			itemView.setBackgroundResource(R.drawable.radiob);
			itemView.setTextColor(this.context.getResources().getColor(R.color.white));
		} else {
			itemView.setBackgroundResource(R.drawable.radio_default);
			itemView.setTextColor(this.context.getResources().getColor(R.color.text2));
		}
		return convertView;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Choosing the selected index again clears it: with 2 selected, passing 2 gives -1 and
		// passing 3 gives 3.
		if (index == this.selectedIndex) {
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = index;
		}
		notifyDataSetChanged();
	}

	private float getDensity() {
		DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	private Float dpToPx(int dp) {
		return dp * getDensity();
	}
}
