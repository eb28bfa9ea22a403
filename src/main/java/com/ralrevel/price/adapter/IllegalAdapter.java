/*
 * Fills a ListView with one row per entry of a given list, showing each entry's content, amount
 * with a 元 suffix, score with a 分 suffix, address and time. Rows are reused through convertView,
 * and each one stores its ViewHolder as the view tag. The holder's TextViews are looked up by
 * ButterKnife when the holder is built.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.data.IllegalInfo;

import java.util.List;

/**
 * 违章信息适配器
 */
public class IllegalAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so adding or removing entries there changes
     * getCount; callers then need notifyDataSetChanged.
     */
    private List<IllegalInfo> illegalList;

    private LayoutInflater inflater;

    public IllegalAdapter(Context context, List<IllegalInfo> illegalList) {
        inflater = LayoutInflater.from(context);
        this.illegalList = illegalList;
    }

    @Override
    public int getCount() {
        return illegalList.size();
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public IllegalInfo getInfo(int position) {
        return illegalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with the parent but without attaching keeps the parent's layout params. The
        // holder is built only for new rows and reused through the tag afterwards.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.illegal_item, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IllegalInfo illegalInfo = getInfo(position);
        holder.tvContent.setText(illegalInfo.getContent());
        holder.tvPrice.setText(illegalInfo.getPrice() + "元");
        holder.tvScore.setText(illegalInfo.getScore() + "分");
        holder.tvAddress.setText(illegalInfo.getAddress());
        holder.tvTime.setText(illegalInfo.getTime());
        return convertView;
    }

    static class ViewHolder {
        @BindView(com.peldevia.amoycar.R.id.tv_content)
        TextView tvContent;
        @BindView(com.peldevia.amoycar.R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_score)
        TextView tvScore;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.tv_time)
        TextView tvTime;

        /**
         * Looks up the annotated TextViews in the row view once, so getView only sets text.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
