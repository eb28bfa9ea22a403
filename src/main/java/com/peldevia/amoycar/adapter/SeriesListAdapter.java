/*
 * Turns a list of car series into list rows and inserts a group-name header before each run of
 * series that share a group. Header rows are not clickable. setSelectedPosition picks the series
 * row to highlight, and findPositionById maps a series id back to its row. getView inflates the
 * car_details layout and returns one of its TextViews, detached, as the row.
 */
package com.peldevia.amoycar.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.data.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系列表
 * 
 */
public class SeriesListAdapter extends BaseAdapter {
	
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_SERIES = 1;

	private List<SeriesListItem> items = new ArrayList<SeriesListItem>();

	/**
	 * Position of the highlighted series row; the starting value of -1 matches no row.
	 */
	private int selectedPosition = -1;

	private Context context;
	private LayoutInflater inflater;
	
	public SeriesListAdapter(Context context, List<SeriesInfo> seriesInfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		String currentGroup = "";
		// Groups are only merged when adjacent: groups A, A, B, A give headers A, B and then A
		// again.
		for (SeriesInfo seriesInfo : seriesInfos) {
			String group = seriesInfo.getSeriesGroupName();
			if (!currentGroup.equals(group)) {
				items.add(new SeriesListItem(group, TYPE_GROUP));
				currentGroup = group;
			}
			
			items.add(new SeriesListItem(seriesInfo, TYPE_SERIES));
		}
		
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (null != items && position >= 0 && position <  getCount()) {
			return items.get(position).value;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public int getViewTypeCount() {
        return 2;
    }
	
	@Override
	public int getItemViewType(int position) {
		if (null != items && position >= 0 && position <  getCount()) {
			return items.get(position).type;
		} else {
			return 0;
		}
	}
	
	/**
	 * Linear scan that skips headers; returns the position of the first series row with this id,
	 * or -1 when none has it.
	 */
	public int findPositionById(int seriesId) {
		for (int i = 0; i < items.size(); i++) {
			SeriesListItem item = items.get(i);
			if (item.type == TYPE_SERIES && ((SeriesInfo) item.value).getId() == seriesId) {
				return i;
			}
		}
		return -1;
	}
	
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_SERIES;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_details, null);
        }
        
        TextView tvGroup = null;
        TextView tvSeries = null;
        
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_GROUP:
			tvGroup = (TextView) convertView.findViewById(R.id.carGroup);
			tvGroup.setText(getItem(position).toString());
			// Header rows are 30dp tall; series rows are 40dp.
			tvGroup.setLayoutParams(new AbsListView.LayoutParams(
			        AbsListView.LayoutParams.MATCH_PARENT, dpToPx(30).intValue()));
			// The TextView itself becomes the row, which is why AbsListView layout params are set
			// on it; it leaves the inflated layout first, as a list row has no other parent.
			if (tvGroup.getParent() != null) ((ViewGroup) tvGroup.getParent()).removeView(tvGroup);
			return tvGroup;
		case TYPE_SERIES:
			tvSeries = (TextView) convertView.findViewById(R.id.carSeries);
			tvSeries.setText(((SeriesInfo) getItem(position)).getName());
			tvSeries.setLayoutParams(new AbsListView.LayoutParams(
			        AbsListView.LayoutParams.MATCH_PARENT, dpToPx(40).intValue()));
	        // The background is set on every bind, so a reused row that was highlighted gets the
	        // plain selector back through the else branch.
	        if (selectedPosition == position) {
	        	tvSeries.setBackgroundColor(context.getResources().getColor(R.color.text4));
	        } else {
	        	tvSeries.setBackgroundResource(R.drawable.selector_list_item);
	        }
			if (tvSeries.getParent() != null) ((ViewGroup) tvSeries.getParent()).removeView(tvSeries);
			return tvSeries;
		}
		return null;
	}
	
	/**
	 * Scales dp by the display density; for example, 30dp at density 2.0 gives 60px. The cast
	 * requires the context passed to the constructor to be an Activity.
	 */
	private Float dpToPx(int dp) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return dp * (displaymetrics.density);
	}
	
    /**
     * Does not call notifyDataSetChanged, so the highlight appears once the rows are next bound.
     */
    public void setSelectedPosition(int position) {
    	this.selectedPosition = position;
    }
    
    /**
     * Empties the rows and redraws, leaving selectedPosition unchanged.
     */
    public void clear() {
    	items.clear();
    	notifyDataSetChanged();
    }

	private static class SeriesListItem {
		Object value;
		int type;

		SeriesListItem(Object value, int type) {
			this.value = value;
			this.type = type;
		}
	}
	
}
