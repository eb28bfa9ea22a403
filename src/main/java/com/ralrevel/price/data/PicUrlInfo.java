package com.ralrevel.price.data;

/**
 * 上传图片接口的回应：图片地址
 */
public class PicUrlInfo {
    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
