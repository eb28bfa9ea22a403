/*
 * Shows a list of image URLs as image rows, one per URL, caching each row's ImageView in a holder
 * kept in the view's tag. Every getView call asks the loader from ImageLoaderProvider to fetch the
 * URL for that position into the holder's view. As a result, a recycled view gets a fresh request
 * each time it is bound.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.price.R;

import java.util.List;

public class MaintenanceImageAdapter extends BaseAdapter{

    private Context context;
    private List<String> urls;

    public MaintenanceImageAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply;
            // the view lookup happens only once per new view.
            convertView = LayoutInflater.from(context).inflate(R.layout.maintenance_image_item, parent, false);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        ImageLoaderProvider.INSTANCE.getLoader().load(context,getUrl(position),holder.imageView);
        return convertView;
    }

    /**
     * Also backs getItem; the position must lie inside the list or List.get throws.
     */
    public String getUrl(int pos) {
        return urls.get(pos);
    }

    static class ImageViewHolder {
        ImageView imageView;
    }




}
