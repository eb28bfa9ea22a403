/*
 * Flattens series into group header rows and series rows, starting a new header each time the
 * group name changes from the previous series. Every row uses the car_details layout, and getView
 * shows either the carGroup or the carSeries TextView and hides the other. selectedPosition marks
 * one series row with a grey background. findPositionById lets a caller locate a series row to
 * select.
 */
package com.ralrevel.price.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SERIES = 1;
    private List<SeriesRow>rows=new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * A row index, with -1 meaning no highlight. It is read only during getView.
     */
    private int selectedPosition=-1;


    public SeriesAdapter(Context context, List<SeriesInfo> series) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        String groupName="";
        for (SeriesInfo info:series
             ) {
            String curGroupName=info.getSeriesGroupName();
            // Groups only consecutive series, so input that is not sorted by group repeats
            // headers.
            if(!groupName.equals(curGroupName)) {
                groupName=curGroupName;
                rows.add(new SeriesRow(groupName,TYPE_HEADER));
            }
            rows.add(new SeriesRow(info,TYPE_SERIES));
        }
    }



    @Override
    public Object getItem(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).value;
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).viewType;
        return TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (rows != null)
            return rows.size();
        return 0;
    }

    /**
     * Scans only series rows and returns the row index, headers included, or -1 when no series has
     * that id.
     */
    public int findPositionById(int id) {
        for (int i=0;i<rows.size();i++){
            SeriesRow row=rows.get(i);
            if(row.viewType==TYPE_SERIES){
                SeriesInfo info=(SeriesInfo)row.value;
                if(info.getId()==id){
                    return i;
                }
            }
        }
        return -1;
    }




    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TextView textView=null;
        if (convertView == null) {
            // One layout serves both types, so visibility and height are reset on every bind to
            // undo the recycled row's previous type.
            convertView = inflater.inflate(R.layout.car_details, null);

        }
        switch (getItemViewType(position)){
            case TYPE_HEADER:
                textView=(TextView)convertView.findViewById(R.id.carGroup);
                textView.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.carSeries).setVisibility(View.GONE);
                textView.setText(getItem(position).toString());
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpToPx(30).intValue()));
                break;
            case TYPE_SERIES:
                textView=convertView.findViewById(R.id.carSeries);
                textView.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.carGroup).setVisibility(View.GONE);
                textView.setText(((SeriesInfo)getItem(position)).getName());
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpToPx(40).intValue()));

                // The background is set in both branches so a recycled row does not keep a stale
                // highlight.
                if(selectedPosition==position){
                    textView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }else {
                    textView.setBackgroundColor(Color.WHITE);
                }

                break;
        }
        return convertView;
    }
    /**
     * The context must be an Activity, otherwise the cast throws. At density 2, 30dp becomes 60px.
     */
    private Float dpToPx(int dp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return dp * displaymetrics.density;
    }
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position)!=TYPE_HEADER;
    }
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Does not notify the list, so the caller must trigger a redraw for the highlight to change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    public void clear(){
        rows.clear();
        notifyDataSetChanged();
    }

    private static class SeriesRow{
        Object value;
        int viewType;

        SeriesRow(Object value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }
    }
}
