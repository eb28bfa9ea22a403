/*
 * Shows one banner image at a time in an image switcher and keeps a row of indicator dots in step
 * with it. setBannerList stores the list and calls updateDots, which copies each item's image into
 * imageUrls, rebuilds one dot per URL and keeps currentPosition inside the new range. switchPage
 * then moves the index one step in either direction, wrapping at both ends, and sets the image and
 * the dot highlight together. Until a list has been set, imageUrls stays null and switchPage does
 * nothing.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.ralrevel.price.R;
import com.ralrevel.price.data.BannerPicInfo;
import com.peldevia.amoycar.util.CommonUtil;

import java.util.List;

public class BannerView extends FrameLayout {

    /**
     * One dot per entry of imageUrls, at the same index; rebuilt on every updateDots call.
     */
    private ImageView[] dotViews;
    private String[] imageUrls;
    /**
     * Index into both imageUrls and dotViews. A new list keeps it unless it falls out of range.
     */
    private int currentPosition=0;
    private MyImageSwitcher imageSwitcher;
    private List<BannerPicInfo> bannerList;

    /**
     * The other two constructors chain here, so inflation and switcher setup run once whichever
     * one is used. Inflating with attachToRoot true adds the layout's children to this frame,
     * which is what lets findViewById find imageSwitcher and viewGroup.
     */
    public BannerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_image_banner, this, true);
        initSwitcher();
    }

    public BannerView(@NonNull Context context) {
        this(context,null);
    }

    public BannerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initSwitcher() {
        imageSwitcher = findViewById(R.id.imageSwitcher);
        // The factory builds the views the switcher alternates between during a transition; FIT_XY
        // stretches each image to fill the whole banner.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        // This placeholder stays until a non-empty banner list is set.
        imageSwitcher.setImageResource(R.drawable.img_banner_default);
    }

    public void setBannerList(List<BannerPicInfo> bannerList) {
        this.bannerList=bannerList;
        // updateDots has to run first, because it rebuilds the imageUrls array that is checked
        // next. With an empty list no image is set, so the switcher keeps whatever it showed
        // before.
        updateDots();
        if (imageUrls.length > 0) {
            imageSwitcher.setImage(imageUrls[currentPosition]);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void updateDots() {
        for (BannerPicInfo info:bannerList){
        }
        imageUrls = new String[bannerList.size()];
        for(int i=0;i< bannerList.size();i++){
            imageUrls[i]= bannerList.get(i).getImage();
        }
        // Keeps the current slide when the new list is still long enough. For example, position 3
        // with a new list of 2 URLs resets to 0.
        if (currentPosition >= imageUrls.length) {
            currentPosition = 0;
        }

        LinearLayout group = findViewById(R.id.viewGroup);
        // Clears the old dots so repeated calls don't stack new dots after them.
        group.removeAllViews();

        dotViews = new ImageView[imageUrls.length];

        int margin = 0;
        float scale = CommonUtil.getScreenDensity(getContext());
        // Horizontal margins truncate while vertical ones round. With a scale of 1.5, left and
        // right get (int)7.5 = 7 and top and bottom get (int)(6 + 0.5) = 6.
        margin = (int) (5 * scale);
        if (dotViews != null && dotViews.length > 0) {
            for (int i = 0; i < dotViews.length; i++) {
                ImageView imageView = new ImageView(getContext());
                dotViews[i] = imageView;

                LinearLayout.LayoutParams margin_layout = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
                margin_layout.rightMargin = margin;
                margin_layout.leftMargin = margin;
                margin_layout.topMargin = margin_layout.bottomMargin = (int)(4 * scale + 0.5);
                // Every dot starts focused. The setImageBackground call after the loop unfocuses
                // all but the current one.
                imageView.setBackgroundResource(R.drawable.dots_focused);
                group.addView(imageView,margin_layout);
            }
        }



        setImageBackground(currentPosition);

    }

    /**
     * @param type 是否往前翻
     */
    public void switchPage(Boolean type) {
        // Returns early when no list has been set or the list is empty, so the index and
        // animations stay untouched.
        String[] mImageUrls = this.imageUrls;
        if (mImageUrls == null || mImageUrls.length == 0) {
            return;
        }

        if (type) {
            // 往前翻（动画从左进）
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_in));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_out));
            // Wraps backwards. With 4 URLs, stepping back from 0 goes to 3.
            if (currentPosition > 0) {
                --currentPosition;
                imageSwitcher.setImage(mImageUrls[currentPosition]);
            } else {
                currentPosition = mImageUrls.length - 1;
                imageSwitcher.setImage(mImageUrls[currentPosition]);
            }
        } else {
            // 往后翻（动画从右进）
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_in));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_out));

            // Wraps forwards. With 4 URLs, stepping forward from 3 goes to 0.
            if (currentPosition < mImageUrls.length - 1) {
                ++currentPosition;
                imageSwitcher.setImage(mImageUrls[currentPosition]);
            } else {
                currentPosition = 0;
                imageSwitcher.setImage(mImageUrls[currentPosition]);
            }
        }
        // 修改圆点的背景
        setImageBackground(currentPosition);
    }


    /**
     * Exactly one dot is focused when selectItems is a valid index. Any other value leaves every
     * dot unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < dotViews.length; i++) {
            if (i == selectItems) {
                dotViews[i].setBackgroundResource(R.drawable.dots_focused);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.dots_unfocused);
            }
        }
    }
}
