/*
 * Supplies rows for a navigation list, each showing a NavInfo's icon and title. The list passed to
 * the constructor is held as is, so the count follows it. navType chooses between the car and the
 * plain row layout, and the choice applies only when a row is inflated. Rows are recycled through
 * a ViewHolder stored in the view's tag and bound by ButterKnife.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.data.NavInfo;

import java.util.List;

public class NavAdapter extends BaseAdapter {

    /**
     * The two layout choices for navType. Any value other than TYPE_CAR falls back to the plain
     * layout.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CAR = 1;
    private List<NavInfo> navItems;
    private LayoutInflater inflater;
    private int navType = TYPE_NORMAL;

    public NavAdapter(Context context, List<NavInfo> navItems) {
        inflater = LayoutInflater.from(context);
        this.navItems = navItems;
    }

    public int getNavType() {
        return navType;
    }

    /**
     * A change reaches only rows inflated afterwards. Reused views keep the layout they were
     * created with.
     */
    public void setNavType(int navType) {
        this.navType = navType;
    }

    @Override
    public int getCount() {
        return navItems.size();
    }

    public NavInfo getNavInfo(int position) {
        return navItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNavInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and bound only when there is no view to reuse. Otherwise the
        // holder is taken back from the tag.
        if (convertView == null) {
            if (navType == TYPE_CAR)
                convertView = inflater.inflate(R.layout.car_nav_item, parent, false);
            else
                convertView = inflater.inflate(R.layout.nav_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavInfo info = getNavInfo(position);
        // The icon comes from a resource id held by the NavInfo, not from a URL or bitmap.
        holder.icon.setImageResource(info.getIconResId());
        holder.title.setText(info.getTitle());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.title)
        TextView title;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
