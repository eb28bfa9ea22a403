/*
 * Displays remark items as text cells in a single layout, drawing each item's checked state with a
 * blue text colour and check background and other items with plain styling. The holder caches the
 * one TextView per cell. setItems swaps the whole list and redraws, so the caller owns the list
 * and its checked flags.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.RemarkItem;

import java.util.List;

public class RemarkAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RemarkItem.Items> items;
    private boolean checkable;




    public RemarkAdapter(Context context, boolean checkable, List<RemarkItem.Items> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkable=checkable;

    }
    /**
     * Replaces the reference rather than copying it, so later changes to the caller's list show up
     * on the next redraw.
     */
    public void setItems(List<RemarkItem.Items> items){
        this.items=items;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RemarkViewHolder holder;

        if (convertView == null) {
            holder=new RemarkViewHolder();
            convertView = inflater.inflate(R.layout.car_type_item, parent, false);
            holder.textView=(TextView)convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        }else{
            holder=(RemarkViewHolder)convertView.getTag();
        }
        // Text and colours are set for every position, so a recycled view shows this item's data.
        {
            // Both branches set colour and background, so a recycled cell never keeps the previous
            // item's checked look.
            if (items.get(position).is_checked()) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                holder.textView.setBackgroundResource(R.drawable.check_bg);
            }
            else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.text3));
                holder.textView.setBackgroundResource(R.drawable.button_bg_r_2);
            }
            holder.textView.setText(items.get(position).getItem_name());
        }
        return convertView;
    }

    static class RemarkViewHolder{
        TextView textView;
    }

}
