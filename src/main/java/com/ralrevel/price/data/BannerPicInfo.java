package com.ralrevel.price.data;

/**
 * 轮播图的一张图片
 */
public class BannerPicInfo {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
