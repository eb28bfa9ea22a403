/*
 * Shows each TwoInfo as one option row, with getMain as the label, and styles the row as checked
 * only when getOther is exactly the word check.
 */
package com.peldevia.amoycar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.data.TwoInfo;

import java.util.List;

public class TwoInfoAdapter extends BaseAdapter {
    
	private Context context;
	/**
	 * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	private List<TwoInfo> items;
	
	public TwoInfoAdapter (Context context, List<TwoInfo> items) {
		this.context = context;
		this.items   = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.car_type_item, null);
		TextView item = (TextView) view.findViewById(R.id.item);
		item.setText(items.get(position).getMain());
		// Checked rows get the radiob background with blue text; all others get radio_default with
		// gray text.
		if ("check".equals(items.get(position).getOther())) {
			item.setBackgroundResource(R.drawable.radiob);
			item.setTextColor(Color.parseColor("#009eff"));
		} else {
			item.setBackgroundResource(R.drawable.radio_default);
			item.setTextColor(Color.parseColor("#666666"));
		}
		return view;
	}
}
