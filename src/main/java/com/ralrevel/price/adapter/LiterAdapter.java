/*
 * Shows ModelListInfo.Liter entries by name as fixed-size, radio-style cells with at most one
 * selected, in the same way as ConditionAdapter but holding Liter objects. toggleSelection selects
 * or clears a position. setLiters replaces the list and looks for the previous selection again
 * using Liter.equals. Each cell's size comes from a dp width and a fixed 30 dp height, scaled by
 * screen density.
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
import com.ralrevel.price.data.ModelListInfo;

import java.util.List;

public class LiterAdapter extends BaseAdapter {
	/**
	 * -1 means no selection; getLiterAt answers it with a placeholder instead of reading the list.
	 */
	private int selectedPosition = -1;
	private int itemWidthDp;

	private Context context;
	private LayoutInflater inflater;
	private List<ModelListInfo.Liter> liters;

	public LiterAdapter(Context context, List<ModelListInfo.Liter> items, int itemWidth) {
		this.context = context;
		this.liters = items;
		this.itemWidthDp = itemWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the selection when the new list holds an element equal to the old selected Liter;
	 * otherwise it resets to -1. Observers are not notified here, so the caller must refresh.
	 */
	public void setLiters(List<ModelListInfo.Liter> items) {
		ModelListInfo.Liter selectedItem = null;
		if (selectedPosition != -1) {
			// The old position must still index the old list, because it is read before the list
			// is replaced.
			selectedItem = this.liters.get(selectedPosition);
		}
		this.liters = items;
		this.selectedPosition = this.indexOfLiter(selectedItem);
	}

	@Override
	public int getCount() {
		return liters.size();
	}

	@Override
	public Object getItem(int position) {
		return getLiterAt(position);
	}

	public ModelListInfo.Liter getLiterAt(int position) {
		if (position < 0) {
			// Negative positions get a new placeholder Liter on every call instead of an element,
			// so getView and callers of the selection always receive an object.
			return new ModelListInfo.Liter("", "");
		} else {
			return liters.get(position);
		}
	}

	private int indexOfLiter(ModelListInfo.Liter item) {
		if (liters == null) {
			return -1;
		}
		for (int i = 0; i < liters.size(); i++) {
			// Calls each element's equals with the old selection as the argument; the first match
			// wins.
			if (liters.get(i).equals(item)) {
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
		tv.setText(getLiterAt(position).getName());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Size is reapplied on every bind; for example, 100 dp at density 2.0 gives a width of 200
		// px and a height of 60 px.
		tv.setLayoutParams(new AbsListView.LayoutParams(dpToPx(itemWidthDp)
				.intValue(), dpToPx(30).intValue()));

		if (position == selectedPosition) {
			tv.setBackgroundResource(R.drawable.radiob);
			tv.setTextColor(context.getResources().getColor(R.color.blue_009eff));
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
		// Toggling the selected position clears it; any other position replaces the selection and
		// triggers a refresh.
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
		// Reads the current density on every call; callers truncate the Float with intValue, so 30
		// dp at density 1.33 becomes 39 px.
		return (dp * getDensity());
	}
}
