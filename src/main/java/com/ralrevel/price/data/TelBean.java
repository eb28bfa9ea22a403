/*
 * Pairs a tel string and an umeng string with a nested event/key/value bean, all set and read
 * through plain accessors.
 */
package com.ralrevel.price.data;

public class TelBean {

    private String tel;
    private String umeng;
    private ZhugeioBean zhugeio;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUmeng() {
        return umeng;
    }

    public void setUmeng(String umeng) {
        this.umeng = umeng;
    }

    public void setZhugeio(ZhugeioBean zhugeio) {
        this.zhugeio = zhugeio;
    }

    public ZhugeioBean getZhugeio() {
        return zhugeio;
    }

    /**
     * Declared inside TelBean, so the ZhugeioBean named above resolves to this class and not to
     * SplashInfo's nested one; this one has an event field in place of name and does not implement
     * Parcelable.
     */
    public static class ZhugeioBean {

        private String event;
        private String key;
        private String value;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getEvent() {
            return event;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
