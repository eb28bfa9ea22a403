package com.ralrevel.price.data.home;

import java.util.List;

/**
 * 购买套餐后赠送的优惠券及赠送时间
 */
public class PkgGiftInfo {
    private String give_time;
    private List<Coupon> coupons;

    public String getGive_time() {
        return give_time;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    /** 一张优惠券：名称、张数、类型、有效天数或到期日；sign 决定券面样式（"1"、"2"） */
    public static class Coupon {
        private String name;
        private String num;
        private String type;
        private String valid_time;
        private String expire_time;
        private String sign;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getType() {
            return type;
        }

        public String getValid_time() {
            return valid_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getSign() {
            return sign;
        }
    }
}
