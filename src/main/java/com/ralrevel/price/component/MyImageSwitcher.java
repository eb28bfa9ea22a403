/*
 * Image switcher that loads a picture into its hidden view and then flips to it. The next view
 * comes from the switcher's factory and is cast to ImageView, so the factory must produce
 * ImageViews.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.price.R;

public class MyImageSwitcher extends ImageSwitcher {

    private Context context;

    public MyImageSwitcher(Context context) {
        super(context);
        this.context = context;
    }

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setImage(String url) {// 将图片显示在下一个ImageView中
        // Any string beginning with http, including https, gets a fixed query suffix appended.
        // Other strings, such as local paths, pass through unchanged.
        if (url.startsWith("http")) { // 以http开头的字符串为网络地址
            url += "?imageView2/1/w/750/h/450";
        }
        ImageView imageView = (ImageView) getNextView(); // 获取下一个ImageView组件
        // The same banner drawable is passed for both of the loader's fallback images.
        ImageLoaderProvider.INSTANCE.getLoader().loadImage(getContext(), url, R.drawable.img_banner_default, R.drawable.img_banner_default, imageView);
        showNext(); // 切换显示下一个ImageView组件
    }

}
