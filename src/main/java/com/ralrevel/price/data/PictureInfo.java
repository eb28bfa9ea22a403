package com.ralrevel.price.data;

/**
 * 上传图片的回应：是否成功，图片地址为 data.domain + data.pic
 */
public class PictureInfo {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    /** 图片所在域名与路径 */
    public static class Data {
        private String domain;
        private String pic;

        public String getDomain() {
            return domain;
        }

        public String getPic() {
            return pic;
        }
    }
}
