/*
 * Gathers account data for one user: coin and coupon balances, expiry and certification strings,
 * shop and dealer names, display flags, and nested groups for auctions, account menu entries, a
 * viewer count and certification states. Most fields carry no annotation, so a name-based mapper
 * such as Gson matches them to identical JSON keys. The nested @SerializedName annotations mostly
 * repeat the field name; the exceptions are MyAccount.pack_age and the camelCase fields in
 * CarViewer and NCerts. Everything is plain getters and setters with no derived values.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

public class WalletNumInfo {
    /**
     * Coin and coupon amounts are kept as Strings, so no arithmetic or number format is applied
     * here.
     */
    private String coin;
    private String coupon;
    private String expire_date;
    private String cert_status;
    private String shop_name;
    private Membership member_info;
    private boolean optional_package;
    private Auction auction;
    private boolean show_dealer;
    /**
     * A String, not a boolean, unlike show_dealer and optional_package.
     */
    private String is_shop_owner;

    /**
     * This boolean getter uses get rather than is, unlike isOptional_package and isExpire_warn.
     */
    public boolean getShow_dealer() {
        return show_dealer;
    }

    public void setShow_dealer(boolean show_dealer) {
        this.show_dealer = show_dealer;
    }

    /**
     * Declared between accessors; a field's position in the class has no effect on mapping.
     */
    private MyAccount my_account;

    public MyAccount getMy_account() {
        return my_account;
    }

    public void setMy_account(MyAccount my_account) {
        this.my_account = my_account;
    }

    private CarViewer car_viewer;

    public CarViewer getCar_viewer() {
        return car_viewer;
    }

    public void setCar_viewer(CarViewer car_viewer) {
        this.car_viewer = car_viewer;
    }

    public String getIs_shop_owner() {
        return is_shop_owner;
    }

    public void setIs_shop_owner(String is_shop_owner) {
        this.is_shop_owner = is_shop_owner;
    }

    public NCerts getN_certs() {
        return n_certs;
    }

    public void setN_certs(NCerts n_certs) {
        this.n_certs = n_certs;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    private String dealer_name;//商户的店铺名称
    /**
     * Package-private, unlike the other fields, so classes in com.ralrevel.price.data can reach it
     * without getN_certs.
     */
    NCerts n_certs;

    public Membership getMember_info() {
        return member_info;
    }

    public void setMember_info(Membership member_info) {
        this.member_info = member_info;
    }

    public boolean isOptional_package() {
        return optional_package;
    }

    public void setOptional_package(boolean optional_package) {
        this.optional_package = optional_package;
    }

    public Auction getAuction() {
        return auction;
    }

    public void setAuction(Auction auction) {
        this.auction = auction;
    }

    /**
     * Defaults to false when absent.
     */
    private boolean expire_warn;

    public boolean isExpire_warn() {
        return expire_warn;
    }

    public void setExpire_warn(boolean expire_warn) {
        this.expire_warn = expire_warn;
    }

    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getCert_status() {
        return cert_status;
    }

    public void setCert_status(String cert_status) {
        this.cert_status = cert_status;
    }

    /**
     * Auction bond figures, all three kept as Strings under the keys each_bond, bond and count.
     */
    public static class Auction {
        @SerializedName("each_bond")
        private String each_bond;
        @SerializedName("bond")
        private String bond;
        @SerializedName("count")
        private String count;

        public String getEach_bond() {
            return each_bond;
        }

        public void setEach_bond(String each_bond) {
            this.each_bond = each_bond;
        }

        public void setBond(String bond) {
            this.bond = bond;
        }

        /**
         * 数量
         *
         * @param count
         */
        public void setCount(String count) {
            this.count = count;
        }

        public String getBond() {
            return bond;
        }

        public String getCount() {
            return count;
        }
    }

    /**
     * Four AccountMenu entries keyed coin, package, member and coupon.
     */
    public static class MyAccount {
        private AccountMenu coin;
        @SerializedName("package")
        private AccountMenu pack_age;
        private AccountMenu member;
        private AccountMenu coupon;

        public AccountMenu getCoin() {
            return coin;
        }

        public void setCoin(AccountMenu coin) {
            this.coin = coin;
        }

        public AccountMenu getPack_age() {
            return pack_age;
        }

        public void setPack_age(AccountMenu pack_age) {
            this.pack_age = pack_age;
        }

        public AccountMenu getMember() {
            return member;
        }

        public void setMember(AccountMenu member) {
            this.member = member;
        }

        public AccountMenu getCoupon() {
            return coupon;
        }

        public void setCoupon(AccountMenu coupon) {
            this.coupon = coupon;
        }
    }

    /**
     * Holds the title, content, url and key strings. The only constructor takes all four, and the
     * setters allow later changes.
     */
    public static class AccountMenu {
        private String title;
        private String content;
        private String url;
        private String key;

        public AccountMenu(String title, String content, String url, String key) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

/**
 * Maps the JSON key new_count to newCount; it is an int, so an absent key gives 0.
 */
public static class CarViewer {
    @SerializedName("new_count")
    private int newCount;

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }
}

    /**
     * Three status strings whose JSON keys are snake_case while the fields are camelCase.
     */
    public static class NCerts {
        @SerializedName("user_status")
        private String userStatus;
        /**
         * This annotation still applies to shopStatus across the blank line, mapping it to
         * "shop_status".
         */
        @SerializedName("shop_status")

        private String shopStatus;
        @SerializedName("user_type")
        private String userType;

        public String getUserStatus() {
            return userStatus;
        }

        public void setUserStatus(String userStatus) {
            this.userStatus = userStatus;
        }

        public String getShopStatus() {
            return shopStatus;
        }

        public void setShopStatus(String shopStatus) {
            this.shopStatus = shopStatus;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
