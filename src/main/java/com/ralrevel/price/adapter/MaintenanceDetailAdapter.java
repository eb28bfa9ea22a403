/*
 * Supplies list rows for maintenance records, turning each MaintenanceDetailInfo into a row
 * showing its date, mileage, type, detail and other text. The list passed to the constructor is
 * held as is, so count and positions follow whatever that list contains. Rows are recycled: the
 * ViewHolder is stored in each view's tag, and ButterKnife binds its fields once when the row is
 * first inflated.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.data.MaintenanceDetailInfo;

import java.util.List;

public class MaintenanceDetailAdapter extends BaseAdapter {

    private List<MaintenanceDetailInfo> details;
    private LayoutInflater inflater;

    public MaintenanceDetailAdapter(Context context, List<MaintenanceDetailInfo> details) {
        inflater = LayoutInflater.from(context);
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    public MaintenanceDetailInfo getInfo(int position) {
        return details.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. The holder rides in the tag
        // so reused views skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.maintenance_history_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MaintenanceDetailInfo info = getInfo(position);
        String dateStr = info.getDate();
        // Only the part before the first space is kept, so a value such as "day time" shows as
        // "day". A value without a space is shown unchanged.
        if (dateStr.contains(" ")) {
            String[] parts = dateStr.split(" ");
            dateStr = parts[0];
        }
        holder.time.setText(dateStr);
        // The mileage gets the kilometre unit appended, so 1200 shows as "1200公里".
        holder.mile.setText(info.getMile() + "公里");
        holder.type.setText(info.getType());
        // The check reads back the text just set. The accident-repair type turns orange and every
        // other type grey. Setting the colour in both branches matters because a reused row keeps
        // its previous colour.
        if (holder.type.getText().toString().equals("事故维修"))
            holder.type.setTextColor(Color.rgb(255, 102, 0));
        else
            holder.type.setTextColor(Color.rgb(153, 153, 153));
        holder.item.setText(info.getDetail());
        holder.part.setText(info.getOther());
        return convertView;
    }

    /**
     * Fields are filled by the generated binding when the constructor calls ButterKnife.bind.
     */
    static class ViewHolder {
        @BindView(butterknife.R.id.time)
        TextView time;
        @BindView(R.id.mile)
        TextView mile;
        @BindView(R.id.type)
        TextView type;
        @BindView(R.id.item)
        TextView item;
        @BindView(R.id.part)
        TextView part;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
