/*
 * Holds the main, attach and other card values, the currently chosen price and three boolean
 * switches for coupons and an engine number. Identity rests on the three card fields alone. equals
 * and hashCode ignore currentprice and the booleans, so two instances that differ only in price or
 * switches are equal.
 */
package com.ralrevel.price.data;

public class TwoInfo {
    //主卡
    private String main;
    //附加卡
    private String attach;
    //亲友卡和一些别的
    private String other;
    //当前选中的价格
    private String currentprice;
    //优惠券是否可用
    private boolean use_coupon;

    /**
     * 理赔金额是否使用优惠券
     */
    private boolean insurance_use_coupon;

    /**
     * 是否需要引擎号
     */
    private boolean need_engine_no;

    /**
     * This getter uses the get prefix while the other two booleans use is; callers must use the
     * names as written.
     */
    public boolean getNeed_engine_no() {
        return need_engine_no;
    }

    public void setNeed_engine_no(boolean need_engine_no) {
        this.need_engine_no = need_engine_no;
    }

    public boolean isInsurance_use_coupon() {
        return insurance_use_coupon;
    }

    public void setInsurance_use_coupon(boolean insurance_use_coupon) {
        this.insurance_use_coupon = insurance_use_coupon;
    }

    public boolean isUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(boolean use_coupon) {
        this.use_coupon = use_coupon;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getCurrentprice() {
        return currentprice;
    }

    public void setCurrentprice(String currentprice) {
        this.currentprice = currentprice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwoInfo twoInfo = (TwoInfo) o;
        // main is compared with a direct equals call, while attach and other go through the
        // null-aware ternaries so that two nulls match.
        if (!main.equals(twoInfo.main)) return false;
        if (attach != null ? !attach.equals(twoInfo.attach) : twoInfo.attach != null)
            return false;
        return other != null ? other.equals(twoInfo.other) : twoInfo.other == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with the usual 31 multiplier, and a null attach or
        // other adds 0; for example, main "A" with both others null gives 961 * 65 = 62465.
        int result = main.hashCode();
        result = 31 * result + (attach != null ? attach.hashCode() : 0);
        result = 31 * result + (other != null ? other.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes currentprice and use_coupon for logging even though equals ignores them; the
        // other two booleans are left out.
        return "TwoInfo{" +
                "main='" + main + '\'' +
                ", attach='" + attach + '\'' +
                ", other='" + other + '\'' +
                ", currentprice='" + currentprice + '\'' +
                ", use_coupon=" + use_coupon +
                '}';
    }
}
