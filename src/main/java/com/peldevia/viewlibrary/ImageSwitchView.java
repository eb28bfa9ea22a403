/*
 * Builds an image carousel: a ViewPager fills the layout, and a page counter and a hidden hint
 * label sit over its bottom edge. The constructor reads the counter alignment attribute and then
 * builds the children. setImages fills two parallel lists, one URL and one ImageView per entry,
 * and then installs a fresh adapter. The adapter hands those prebuilt views to the pager and loads
 * each image when its page is created, either through a caller-supplied ImageShowListener or
 * through ImageUtil with a placeholder. Page changes update the counter and are passed to an
 * optional PageSelectedListener, and a tap on an image reports its index to an ItemClickListener.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldevia.retrofit.image.ImageConfigeBuilder;
import com.peldevia.retrofit.image.ImageUtil;
import com.peldevia.utillibrary.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageSwitchView extends RelativeLayout {
    /**
     * Set from the num_align_right attribute before initView runs, because initView reads it to
     * place and size the counter.
     */
    private boolean numAlignRight = false;
    /**
     * imageUrls and imageViews are parallel: setImages rebuilds both together, so index i in one
     * matches index i in the other, and the adapter relies on that.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<ImageView> imageViews = new ArrayList<>();
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    TextView numTextView;
    TextView hintTextView;
    Context context;

    /**
     * Returns the live list, so changes made by a caller show up in the counter total and in later
     * page loads.
     */
    public ArrayList<String> getList() {
        return imageUrls;
    }

    public ImageSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute is read and the TypedArray recycled before initView, so numAlignRight
        // already holds its final value when the counter's layout rules are built.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageSwitchView);
        numAlignRight = array.getBoolean(R.styleable.ImageSwitchView_num_align_right, false);
        array.recycle();
        initView(context);
    }

    public ImageSwitchView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so inflation from XML goes through the same
        // attribute reading and view setup.
        this(context, attrs, 0);

    }


    /**
     * Children are added in order (pager, counter, hint), so the two labels are drawn above the
     * pager.
     */
    void initView(final Context context) {
        this.context = context;
        this.viewPager = new ViewPager(context);
        this.viewPager.setId(R.id.ImageSwichView_viewpagerID);
        addView(this.viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        numTextView = new TextView(context);
        numTextView.setTextColor(getResources().getColor(R.color.white));
        numTextView.setTextSize(16.0f);
        numTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_num_back));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Without this rule the counter sits bottom-left, which is RelativeLayout's default
        // horizontal placement. When right-aligned it also uses the smaller 12sp text.
        if (numAlignRight) {
            params.addRule(ALIGN_PARENT_RIGHT);
            numTextView.setTextSize(12.0f);
        }

        // The 20dp left and right margins both apply, so the counter keeps its inset whichever
        // side it is aligned to.
        params.setMargins(DensityUtil.dp2px(context, 20.0f), 0, DensityUtil.dp2px(context, 20.0f), DensityUtil.dp2px(context, 20.0f));
        numTextView.setGravity(Gravity.CENTER);
        numTextView.setPadding(DensityUtil.dp2px(context, 10.0f), DensityUtil.dp2px(context, 5.0f), DensityUtil.dp2px(context, 10.0f), DensityUtil.dp2px(context, 5.0f));
        addView(numTextView, params);

        // The hint starts GONE and is always bottom-left. Callers reach it through getHintTextView
        // to set its text and show it.
        hintTextView = new TextView(context);
        hintTextView.setVisibility(GONE);
        hintTextView.setTextColor(getResources().getColor(R.color.white));
        hintTextView.setTextSize(12.0f);
        hintTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_num_back));
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(ALIGN_PARENT_BOTTOM);
        params1.setMargins(DensityUtil.dp2px(context, 20.0f), 0, 0, DensityUtil.dp2px(context, 20.0f));
        hintTextView.setGravity(Gravity.CENTER);
        hintTextView.setPadding(DensityUtil.dp2px(context, 10.0f), DensityUtil.dp2px(context, 5.0f), DensityUtil.dp2px(context, 10.0f), DensityUtil.dp2px(context, 5.0f));
        addView(hintTextView, params1);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page indices are zero-based, so selecting index 2 of 5 images shows "3/5".
                numTextView.setText((i + 1) + "/" + imageUrls.size());
                // The listener is read at each selection, so it can be set before or after the
                // images.
                if (pageSelectedListener != null) {

                    pageSelectedListener.onPageSelected3(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    public TextView getNumTextView() {
        return numTextView;
    }

    public TextView getHintTextView() {
        return hintTextView;
    }

    /**
     * Each call replaces all pages: both lists are cleared and rebuilt, and a new adapter is
     * installed.
     */
    public void setImages(String[] urls, ImageView.ScaleType scaleType) {
        imageUrls.clear();
        imageViews.clear();
        for (int i = 0; i < urls.length; i++) {
            imageUrls.add(urls[i]);

            // Captured per iteration so each click listener reports its own index.
            // itemClickListener is looked up only at click time, so setItemClick may come after
            // this call.
            final int position = i;
            ImageView imageView = new ImageView(context);
            // A null scaleType keeps the ImageView's default scaling.
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            }
            imageViews.add(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.click(position);
                    }

                }
            });
        }
        adapter = new ViewPagerAdapter(context, imageViews);
        viewPager.setAdapter(adapter);
        // A single entry equal to this marker string hides the counter, and any other input shows
        // it.
        if (urls.length == 1 && urls[0].equals("enquiry_default_img")) {
            numTextView.setVisibility(GONE);
        } else {
            numTextView.setVisibility(VISIBLE);

        }

        // Resets the counter to the first page. With 4 URLs it reads "1/4", and with an empty
        // array "1/0".
        numTextView.setText(1 + "/" + imageUrls.size());

    }

    public void setItemClick(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


    ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void click(int position);
    }

    /**
     * Read in instantiateItem, so it affects only pages created after it is set. Pages already
     * created keep the image they loaded.
     */
    ImageShowListener imageShowListener;

    public void setmOnImageViewShowListener(ImageShowListener listener) {
        this.imageShowListener = listener;
    }

    public interface ImageShowListener {
        void onShowImage(String uri, ImageView imageView, int position);
    }

    PageSelectedListener pageSelectedListener;

    public void setOnImageSwitchChangeListener(PageSelectedListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    public interface PageSelectedListener {
        void onPageSelected3(int position);

    }

    /**
     * Inner class, so it reads the outer imageUrls and imageShowListener directly. It receives the
     * outer imageViews list itself, so both hold the same list.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        ImageConfigeBuilder imageConfig = new ImageConfigeBuilder();
        private ArrayList<ImageView> imageViews = null;
        private HashMap<Integer, ImageView> viewCache = null;
        private Context context;

        public ViewPagerAdapter(Context context, ArrayList<ImageView> imageViews) {
            this.context = context;
            this.imageViews = imageViews;
            viewCache = new HashMap<Integer, ImageView>();
            // Loading and error states both show the same placeholder drawable.
            imageConfig.loading(R.drawable.image_replace);//图片加载等待时显示的图片
            imageConfig.error(R.drawable.image_replace);//图片下载失败显示的图片
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        /**
         * Reuses the ImageView built in setImages for this position instead of creating one,
         * attaches it full-size, and then starts the image load. The view is returned as the page
         * key.
         */
        @Override
        public Object instantiateItem(View container, final int position) {

            ImageView imageView = imageViews.get(position);

            ((ViewPager) container).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A set ImageShowListener takes over loading entirely, and ImageUtil and its
            // placeholder config are then not used.
            if (imageShowListener != null) {
                imageShowListener.onShowImage(imageUrls.get(position), imageView, position);
            } else {
                ImageUtil.load(imageUrls.get(position), imageView, imageConfig);
            }
            return imageView;
        }

        /**
         * Only detaches the view. The ImageView stays in the list and is attached again if the
         * page is recreated.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        /**
         * POSITION_NONE tells the pager that no existing page keeps its place, so on a data change
         * every page is destroyed and rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Identity check works because instantiateItem returns the page view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


}
