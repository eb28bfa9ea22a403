/*
 * Backs a sectioned brand list. The constructor flattens the brands into rows: a top header, one
 * hot-brands row, then a header for each initial followed by that initial's brands. It records
 * where each initial's header lands so positionOfInitial can jump to it. getView picks one of
 * three layouts by row type. The hot row is filled asynchronously: a worker thread loads hot
 * brands into a shared field and posts the row's view to a handler, which binds eight slots whose
 * taps call CarSelectorActivity.selectBrand.
 */
package com.ralrevel.price.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.price.R;
import com.ralrevel.price.activity.CarSelectorActivity;
import com.ralrevel.price.data.BrandInfo;
import com.ralrevel.price.data.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandListAdapter extends BaseAdapter{
    private static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * Header shares the value 0 with VIEW_TYPE_DEFAULT, so getItemViewType and isEnabled treat
     * out-of-range positions as headers.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BRAND = 1;
    private static final int VIEW_TYPE_HOT = 2;

    /**
     * The brand id fills the %s placeholder; both hot-row icons and ordinary brand icons are built
     * from this pattern.
     */
    private static final String brandImageUrl = "http://assets.brand-images.example/theme/images/brand/large/b%s.jpg";

    private CarSelectorActivity activity;
    /**
     * Flat row model in display order; only the constructor adds to it.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    //key是首字母，value是数组索引
    private Map<Object,Integer> initialPositions = new HashMap<Object,Integer>();
    /**
     * Compared with row positions in getView. INVALID_POSITION matches no row, so nothing is
     * highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = AdapterView.INVALID_POSITION;
    private LayoutInflater inflater;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the hot row's view in obj. Binding is skipped when the loader left
            // hotBrands null.
            if (msg.what == 0) {
                if (hotBrands == null) return;
                final View view = (View) msg.obj;
                // Slots 1 to 8 take the first eight entries in order, so the hot list needs at
                // least eight. Each slot gets an icon from the brand-id URL, a name and a click
                // listener that hands its brand to the activity.
                final BrandInfo hot1 = hotBrands.get(0);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot1.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_1));
                ((TextView) view.findViewById(R.id.tv_name_1)).setText(hot1.getName());
                // A new listener is set on every bind, replacing the earlier one, so a recycled
                // hot view selects the brands from the latest load.
                view.findViewById(R.id.ll_brand_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot1);
                    }
                });

                final BrandInfo hot2 = hotBrands.get(1);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot2.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_2));
                ((TextView) view.findViewById(R.id.tv_name_2)).setText(hot2.getName());
                view.findViewById(R.id.ll_brand_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot2);
                    }
                });

                final BrandInfo hot3 = hotBrands.get(2);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot3.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_3));
                ((TextView) view.findViewById(R.id.tv_name_3)).setText(hot3.getName());
                view.findViewById(R.id.ll_brand_3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot3);
                    }
                });

                final BrandInfo hot4 = hotBrands.get(3);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot4.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_4));
                ((TextView) view.findViewById(R.id.tv_name_4)).setText(hot4.getName());
                view.findViewById(R.id.ll_brand_4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot4);
                    }
                });

                final BrandInfo hot5 = hotBrands.get(4);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot5.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_5));
                ((TextView) view.findViewById(R.id.tv_name_5)).setText(hot5.getName());
                view.findViewById(R.id.ll_brand_5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot5);
                    }
                });

                final BrandInfo hot6 = hotBrands.get(5);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot6.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_6));
                ((TextView) view.findViewById(R.id.tv_name_6)).setText(hot6.getName());
                view.findViewById(R.id.ll_brand_6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot6);
                    }
                });

                final BrandInfo hot7 = hotBrands.get(6);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot7.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_7));
                ((TextView) view.findViewById(R.id.tv_name_7)).setText(hot7.getName());
                view.findViewById(R.id.ll_brand_7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot7);
                    }
                });

                final BrandInfo hot8 = hotBrands.get(7);
                ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, hot8.getId()), R.drawable.blank, R.drawable.blank, (ImageView) view.findViewById(R.id.iv_icon_8));
                ((TextView) view.findViewById(R.id.tv_name_8)).setText(hot8.getName());
                view.findViewById(R.id.ll_brand_8).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectBrand(hot8);
                    }
                });

            }
        }
    };

    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.blank)
            .showImageForEmptyUri(R.drawable.blank)
            .showImageOnFail(R.drawable.blank)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Expects allBrands grouped by initial, since a header is emitted whenever the initial differs
     * from the previous brand's. For initials A, A, B the rows are: top header 0, hot row 1,
     * header A 2, brands 3 and 4, header B 5, brand 6. initialPositions then maps A to 2 and B to
     * 5.
     */
    public BrandListAdapter(CarSelectorActivity activity, List<BrandInfo> allBrands) {
          this.activity = activity;

          // The top header and the hot row always sit at positions 0 and 1, ahead of every initial
          // group.
          items.add(new ListItem("热门", VIEW_TYPE_HEADER));

          items.add(new ListItem("", VIEW_TYPE_HOT));

          // Starts empty so the first brand opens a header. getInitial must not return null,
          // because equals is called on its result.
          String oldInitial = "";
           for(BrandInfo item: allBrands){
               String initial = item.getInitial();
               if(!initial.equals(oldInitial)){
                   //添加一个标题
                   initialPositions.put(initial, items.size());
                   items.add(new ListItem(initial, VIEW_TYPE_HEADER));
                   oldInitial = initial;
               }
               items.add(new ListItem(item, VIEW_TYPE_BRAND));
           }
          inflater = LayoutInflater.from(activity);
    }

    /**
     * One row: value is the header text, the placeholder for the hot row, or a BrandInfo for a
     * brand row, matching viewType.
     */
    private static class ListItem {
        Object value;
        int viewType;
        ListItem(Object value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }
    }

    //本列表为3种类型：头部、品牌子项、热门品牌
    @Override
    public int getViewTypeCount() {
        // Must cover the type values 0 to 2 returned by getItemViewType, so recycled views are
        // only reused within the same type.
        return 3;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null for out-of-range positions instead of throwing. For header rows the value is a
     * String; for brand rows it is a BrandInfo.
     */
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= getCount()) return null;
        return items.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= getCount()) return VIEW_TYPE_DEFAULT;
        return items.get(position).viewType;
    }

    /**
     * An initial with no brands returns 0, the top header, so a letter jump lands at the top
     * instead of failing.
     */
    public int positionOfInitial(String initial) {
        Integer pos = initialPositions.get(initial);
        return pos == null ? 0 : pos;
    }
    /**
     * Linear scan over brand rows only; returns the first row whose brand id matches, or -1.
     */
    public int positionOfBrand(int brandId){
        for(int i=0; i<items.size(); i++){
            ListItem item = items.get(i);
            if(item.viewType == VIEW_TYPE_BRAND){
               BrandInfo brand = (BrandInfo)item.value;
                if(brand.getId() == brandId){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Written by the worker thread started in getView and read by the handler; every bind of the
     * hot row replaces it.
     */
    private List<BrandInfo> hotBrands;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Each case inflates its own layout only when convertView is null. This relies on the list
        // recycling views per type.
        switch(getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_item_header, null);
                }
                // Header rows hold a String, so the getItem cast holds for them.
                TextView categorytitle = (TextView)convertView.findViewById(R.id.categorytitle);
                categorytitle.setText((String)getItem(position));
                int itemWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                // 30 dp scaled by screen density and truncated; at density 2.0 this gives 60 px.
                int itemHeight = dpToPx(30).intValue();

                categorytitle.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                break;
            }
            case VIEW_TYPE_BRAND: {
                // The holder on the view's tag caches the name and icon lookups across recycling.
                BrandViewHolder holder = null;

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.listview_item_content, null);

                    holder = new BrandViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.carbrand);
                    holder.iconView = (ImageView) convertView
                            .findViewById(R.id.carimage);
                    convertView.setTag(holder);
                } else {
                    holder = (BrandViewHolder) convertView.getTag();
                }

                BrandInfo brand = (BrandInfo)getItem(position);
                holder.nameView.setText(brand.getName());
                int brandId = brand.getId();
                // Ids of zero or below show the blank resource instead of requesting a URL.
                if(brandId > 0) {
                    ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, String.format(brandImageUrl, brandId), R.drawable.blank, R.drawable.blank, holder.iconView);
                }
                else {
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(activity, R.drawable.blank, holder.iconView);
                }

                // A recycled view may still be grey from another row, so the other branch must set
                // white explicitly.
                if (selectedPosition == position) {
                    convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                }
                break;
            }

            case VIEW_TYPE_HOT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.hot_brand, null);
                }

                // Each bind of the hot row starts a new thread that loads the hot brands and posts
                // this view to the handler, which fills it on the handler's thread.
                final View view = convertView;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        hotBrands = DataLoader.getInstance(activity).getHotBrandInfos();
                        handler.obtainMessage(0, view).sendToTarget();
                    }
                }).start();

                break;
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable. Because areAllItemsEnabled returns false, the list asks
        // this method for each row.
        return getItemViewType(position) != VIEW_TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private class BrandViewHolder {
        ImageView iconView;
        TextView nameView;
    }

    public void setSelectedPosition(int position) {
        // Does not notify observers, so the highlight appears only when the rows are next bound.
        selectedPosition = position;
    }

    private Float dpToPx(int dp) {
        // Returns dp times density as a Float; callers truncate it with intValue.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }
}
