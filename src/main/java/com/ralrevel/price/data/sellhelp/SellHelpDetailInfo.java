package com.ralrevel.price.data.sellhelp;

import java.io.Serializable;
import java.util.List;

/**
 * 帮卖详情：车辆信息（info）、常见问题与协议地址
 */
public class SellHelpDetailInfo {
    private Info info;
    private List<Questions> questions;
    private String protocol_url;

    public Info getInfo() {
        return info;
    }

    public List<Questions> getQuestions() {
        return questions;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    /** 帮卖的车辆，也用于生成分享海报 */
    public static class Info implements Serializable {
        private String sell_id;
        private String model_name;
        private String tel;
        private String orig_price;
        private String price;
        private String model_price;
        private String img_url;
        private String qrcode;
        private String city_name;
        private String car_city_name;
        private String reg_date;
        private String mile;

        public String getSell_id() {
            return sell_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getTel() {
            return tel;
        }

        public String getOrig_price() {
            return orig_price;
        }

        public String getPrice() {
            return price;
        }

        public String getModel_price() {
            return model_price;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setSell_id(String sell_id) {
            this.sell_id = sell_id;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCar_city_name() {
            return car_city_name;
        }

        public String getReg_date() {
            return reg_date;
        }

        public String getMile() {
            return mile;
        }
    }

    /** 一条常见问题：问与答 */
    public static class Questions {
        private String ques;
        private String ans;

        public String getQues() {
            return ques;
        }

        public String getAns() {
            return ans;
        }
    }
}
