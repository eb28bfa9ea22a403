/*
 * Shows a strip of thumbnail images from a list of URLs. Each image loads through the shared image
 * loader, and a selection background is drawn behind the one selected position. Changing the
 * selection refreshes the list after a short delay.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.price.R;

import java.util.List;

public class CarImageThumbAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Read directly by getCount and getUrl, so a null list or an out-of-range position throws.
	 */
	private List<String> urls;
	private Context context;
	/**
	 * Starts at 0, so the first thumbnail is highlighted before setSelectedPosition is ever
	 * called.
	 */
	private int selectedPosition;

	public CarImageThumbAdapter(Context context, List<String> urls) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.urls = urls;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// 延时100毫秒后刷新列表
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		}, 100);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	public String getUrl(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with the parent and false gives the item the parent's layout params
			// without attaching it.
			convertView = inflater.inflate(R.layout.car_image_thumb_item,
					parent, false);
			viewHolder = new ThumbViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}
		ImageView imageView = viewHolder.imageView;

		ImageLoaderProvider.INSTANCE.getLoader().load(context,getUrl(position), imageView);

		// 仅选择的条目有 选中的背景
		if (position == selectedPosition) {
			imageView.setBackgroundResource(R.drawable.car_img_select_bg);
		} else {
			// Clears a highlight that a recycled view may still carry from the selected row.
			imageView.setBackgroundResource(0);
		}

		return convertView;
	}

	static class ThumbViewHolder {
		ImageView imageView;
	}
}
