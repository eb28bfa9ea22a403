/*
 * Renders car listings as rows with a model name, a slash-separated detail line, a price and a
 * picture, reusing row views through a ViewHolder kept in each view's tag. getView builds the
 * detail line from the listing's fields, passing each through formatValue so a missing value shows
 * placeholder text instead. Image loading is handed to ImageUtil with a fallback drawable.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.NetCarSourceInfo;
import com.ralrevel.price.util.Util;
import com.peldevia.retrofit.image.ImageUtil;

import java.util.List;

public class CarSourceAdapter extends BaseAdapter {

    private Context context;
    private List<NetCarSourceInfo> carSources;
    private LayoutInflater inflater;

    public CarSourceAdapter(Context context, List<NetCarSourceInfo> carSources) {
        this.context = context;
        this.carSources = carSources;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return carSources.size();
    }

    @Override
    public Object getItem(int position) {
        return carSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the listing's id parsed as a number, so a null or non-numeric id throws
        // NumberFormatException here.
        return Long.parseLong(carSources.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // First use of a row view: inflate against the parent for its layout params without
        // attaching, look up the four child views once and cache them in the tag so recycled views
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_item, parent, false);
            holder = new ViewHolder();
            holder.carNameText = (TextView) convertView.findViewById(R.id.tv_car);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NetCarSourceInfo sourceInfo = carSources.get(position);
        String info;
        // The colour segment is included only when present, giving city/date/mileage/colour/source
        // or the same without colour; for example, fields A, B, 3, red and C give
        // "A/B/3万公里/red/C". Mileage always gets the 万公里 unit suffix.
        if (Util.isEmpty(sourceInfo.getColor())) {
            info = formatValue(sourceInfo.getCity_name()) + "/" +
                    formatValue(sourceInfo.getRegister_date()) + "/" +
                    formatValue(sourceInfo.getMile_age()) + "万公里" + "/" +
                    formatValue(sourceInfo.getSource_name());
        } else {
            info = formatValue(sourceInfo.getCity_name()) + "/" +
                    formatValue(sourceInfo.getRegister_date()) + "/" +
                    formatValue(sourceInfo.getMile_age()) + "万公里" + "/" +
                    formatValue(sourceInfo.getColor()) + "/" +
                    formatValue(sourceInfo.getSource_name());
        }
        holder.carNameText.setText(sourceInfo.getModel_name());
        holder.infoText.setText(info);
        // The raw price value is shown with the 万 unit suffix appended.
        holder.priceText.setText(sourceInfo.getPrice() + "万");
        // R.drawable.image_replace is passed for both drawable arguments, and the picture goes
        // into the view held as favoriteIcon.
        ImageUtil.load(sourceInfo.getPic_url(), R.drawable.image_replace, R.drawable.image_replace, holder.favoriteIcon);
        return convertView;
    }

    /**
     * Returns the value unchanged when Util.isValid accepts it, otherwise the fixed placeholder
     * text 暂无数据.
     */
    private String formatValue(String data) {
        if (!Util.isValid(data)) {
            return "暂无数据";
        }
        return data;
    }

    static class ViewHolder {
        TextView carNameText;
        TextView infoText;
        TextView priceText;
        ImageView favoriteIcon;
    }
}
