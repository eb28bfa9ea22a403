/*
 * Feeds a ListView of car brands from one flat list of rows. The list opens with a 热门 header and
 * one row of hot brands; after that, each run of brands sharing an initial gets a letter header
 * followed by its brands. getView picks one of three layouts by each row's view type, and headers
 * are disabled so that only brand rows and the hot row respond to taps. The hot row is handed to
 * SharedCache.loadHotBrands together with hotBrandsHandler, which reads SharedCache.hotBrandList
 * and binds eight brands into it. Taps on hot brands go to the fragment's selectBrand.
 */
package com.peldevia.amoycar.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.data.BrandInfo;
import com.peldevia.amoycar.fragment.CarSelectorFragment;
import com.peldevia.retrofit.image.ImageConfigeBuilder;
import com.peldevia.retrofit.image.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示品牌的ListView的Adapter
 *
 * <p>
 * 包含首字母、热门品牌、品牌名称三种View Type
 * </p>
 */
public class BrandListAdapter extends BaseAdapter {

    /**
     * Brand image address; %s is filled with the brand id, and the same pattern serves both list
     * rows and hot brands.
     */
    private static final String BRAND_IMAGE_URL_FORMAT = "http://assets.ralrevel.com/theme/images/brand/large/b%s.jpg";

    /**
     * 首字母View
     */
    private static final int TYPE_HEADER = 0;
    /**
     * 品牌View
     */
    private static final int TYPE_BRAND = 1;
    /**
     * 热门品牌的View
     */
    private static final int TYPE_HOT = 2;
    /**
     * Returned by getItemViewType for positions outside the list.
     */
    private static final int DEFAULT_VIEW_TYPE = TYPE_HEADER;

    /**
     * 热门品牌
     */
    private List<BrandInfo> brands;

    /**
     * 包括了首字母Header、热门品牌、和具体的品牌
     */
    private List<ListItem> items = new ArrayList<BrandListAdapter.ListItem>();

    /**
     * 保存首字母以及它们所在的位置
     */
    private Map<Object, Integer> sectionPositions = new HashMap<Object, Integer>();
    private LayoutInflater inflater;
    private CarSelectorFragment fragment;
    /**
     * Row drawn with the highlight colour; -1 means none.
     */
    private int selectedPosition = -1;

    @SuppressLint("HandlerLeak")
    private Handler hotBrandsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                brands = SharedCache.hotBrandList;
                if (brands != null) {
                    View view = (View) msg.obj;
                    // Each brand is held in its own final local, so its click listener keeps that
                    // brand after the handler returns.
                    final BrandInfo brand = brands.get(0);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon_1);
                    String brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name_1);
                    tv_name.setText(brand.getName());

                    View ll_brand = view.findViewById(R.id.ll_brand_1);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand);
                        }
                    });

                    final BrandInfo brand2 = brands.get(1);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_2);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand2.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_2);
                    tv_name.setText(brand2.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_2);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand2);
                        }
                    });

                    final BrandInfo brand3 = brands.get(2);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_3);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand3.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_3);
                    tv_name.setText(brand3.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_3);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand3);
                        }
                    });

                    final BrandInfo brand4 = brands.get(3);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_4);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand4.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_4);
                    tv_name.setText(brand4.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_4);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand4);
                        }
                    });

                    final BrandInfo brand5 = brands.get(4);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_5);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand5.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_5);
                    tv_name.setText(brand5.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_5);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand5);
                        }
                    });

                    final BrandInfo brand6 = brands.get(5);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_6);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand6.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_6);
                    tv_name.setText(brand6.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_6);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand6);
                        }
                    });

                    final BrandInfo brand7 = brands.get(6);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_7);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand7.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_7);
                    tv_name.setText(brand7.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_7);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand7);
                        }
                    });

                    final BrandInfo brand8 = brands.get(7);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon_8);
                    brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brand8.getId());
                    ImageUtil.load(brandUrl, iv_icon, imageConfig);

                    tv_name = (TextView) view.findViewById(R.id.tv_name_8);
                    tv_name.setText(brand8.getName());

                    ll_brand = view.findViewById(R.id.ll_brand_8);
                    ll_brand.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand8);
                        }
                    });
                }
            }
        }
    };
    /**
     * Shared by every image load in this adapter; the constructor sets blank placeholders for
     * loading and for errors.
     */
    private ImageConfigeBuilder imageConfig = new ImageConfigeBuilder();

    /**
     * Builds the row list once from brands, which must be grouped by initial for each letter to
     * get a single header. A letter that appears again later gets a second header, and
     * sectionPositions then keeps the later position. Example: initials A, A, B give rows 热门
     * header 0, hot 1, A header 2, brands 3 and 4, B header 5 and brand 6, with sectionPositions A
     * to 2 and B to 5. The fragment must be attached, because the inflater comes from its
     * activity.
     */
    public BrandListAdapter(CarSelectorFragment fragment, List<BrandInfo> brands) {
        imageConfig.loading(R.drawable.blank);
        imageConfig.error(R.drawable.blank);
        this.fragment = fragment;
        // Starts empty, so the first brand opens a header unless its initial is also empty;
        // getInitial must not return null, or equals throws.
        String currentLetter = "";
        items.add(new ListItem("热门", TYPE_HEADER));
        // Placeholder row with empty data; its content comes from the hot brand handler.
        items.add(new ListItem("", TYPE_HOT));// 热门头像
        for (BrandInfo brand : brands) {
            final String letter = brand.getInitial();
            if (!letter.equals(currentLetter)) {
                // Recorded before the add, so the stored value is the header's own index.
                sectionPositions.put(letter, items.size());
                items.add(new ListItem(letter, TYPE_HEADER));
                currentLetter = letter;
            }
            items.add(new ListItem(brand, TYPE_BRAND));
        }
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the largest type value, 2, so that ListView recycles convert views
        // by type.
        return 3;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (items != null && position >= 0 && position < getCount()) {
            item = items.get(position).data;
        }
        return item;
    }

    /**
     * 默认显示类型为 DEFAULT_VIEW_TYPE
     */
    @Override
    public int getItemViewType(int position) {
        int type = DEFAULT_VIEW_TYPE;
        if (items != null && position >= 0 && position < getCount()) {
            type = items.get(position).viewType;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unknown sections, including 热门, map to 0, which is also where the 热门 header sits.
     */
    public int getSectionPosition(String section) {
        Integer position = sectionPositions.get(section);
        if (position == null) {
            position = 0;
        }
        return position;
    }

    /**
     * 查询具有brandId的品牌所在的位置
     */
    public int getBrandPosition(int brandId) {
        int position = -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListItem item = items.get(i);
            if (item.viewType == TYPE_BRAND && ((BrandInfo) item.data).getId() == brandId) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands over a convert view made for the same type, so each builder can
        // reuse it as its own layout.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                convertView = getHeaderView(position, convertView, parent);
                break;
            case TYPE_HOT:
                convertView = getHotBrandView(position, convertView, parent);
                break;
            case TYPE_BRAND:
                convertView = getBrandView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * 显示首字母的View
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are dropped; the
            // title's height is set in code instead.
            convertView = inflater.inflate(R.layout.listview_item_header, null);
        }
        TextView lettersView = (TextView) convertView.findViewById(R.id.categorytitle);
        lettersView.setText((String) getItem(position));
        // 30dp converted to pixels, e.g. 60px at density 2.0.
        lettersView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(30).intValue()));
        return convertView;
    }

    /**
     * 显示品牌的View，包括品牌名称和品牌图标
     */
    private View getBrandView(int position, View convertView, ViewGroup parent) {
        BrandHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listview_item_content, null);
            holder = new BrandHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.carbrand);
            holder.iconView = (ImageView) convertView.findViewById(R.id.carimage);
            // The holder in the tag saves the two findViewById calls each time the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (BrandHolder) convertView.getTag();
        }

        BrandInfo brand = (BrandInfo) getItem(position);
        holder.nameView.setText(brand.getName());

        int brandId = brand.getId();
        // Ids of 0 or below get the blank drawable. Both branches load an image, so the image left
        // over from the row's previous use is always replaced.
        if (brandId > 0) {
            String brandUrl = String.format(BRAND_IMAGE_URL_FORMAT, brandId);
            ImageUtil.load(brandUrl, holder.iconView, imageConfig);
        } else {
            ImageUtil.load(R.drawable.blank, holder.iconView, imageConfig);
        }
        // Both branches set a background, so a recycled row does not keep another row's highlight.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(this.fragment.getResources().getColor(R.color.text4));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_list_item);
        }
        return convertView;
    }

    /**
     * 显示热门品牌，只显示<strong>前8个热门品牌</strong>
     */
    private View getHotBrandView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_brand, null);
        }
        // Called on every bind; the row is filled once hotBrandsHandler receives what 0 with this
        // view as obj.
        SharedCache.loadHotBrands(hotBrandsHandler, convertView);
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the new highlight appears only when rows are next
     * drawn.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Multiplies by screen density, so 30dp at density 3.0 gives 90px; the result is boxed as a
     * Float.
     */
    private Float dpToPx(int dp) {
        DisplayMetrics dm = this.fragment.getResources().getDisplayMetrics();
        return dp * dm.density;
    }

    /**
     * data holds a letter String, an empty String for the hot row or a BrandInfo, matching
     * viewType.
     */
    private static class ListItem {
        Object data;
        int viewType;

        ListItem(Object data, int viewType) {
            this.data = data;
            this.viewType = viewType;
        }
    }

    /**
     * Cached child views of a brand row, kept in the row's tag.
     */
    private static class BrandHolder {
        TextView nameView;
        ImageView iconView;
    }
}
