/*
 * Plain holder for one poster: dealer name, QR code image address, prompt text, poster address,
 * original width and hight, and a sort string. It has only getters and setters and does not
 * implement Parcelable, so it cannot be passed through a Parcel as it stands.
 */
package com.ralrevel.price.data.poster;

public class PosterInfo {

    /**
     * 商户名称
     */
    private String dealer_name;
    /**
     * 二维码图片地址
     */
    private String qrcode;
    /**
     * 提示语
     */
    private String prompt;
    /**
     * 海报地址
     */
    private String poster_url;

    /**
     * 原始宽
     */
    private int width;

    /**
     * 原始高
     */
    private int hight;

    /**
     * Held as a String; nothing here parses or compares it.
     */
    private String sort;

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPoster_url() {
        return poster_url;
    }

    public void setPoster_url(String poster_url) {
        this.poster_url = poster_url;
    }

    /**
     * Defaults to 0 when never set, so an integer ratio such as width / hight would throw
     * ArithmeticException if hight was never filled.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
