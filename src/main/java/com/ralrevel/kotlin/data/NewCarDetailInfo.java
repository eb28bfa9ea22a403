/*
 * Holds the detail of one new-car listing as a mutable bean. Flat fields sit at the top level, and
 * nested static classes cover the card, picture-URL, message, share, car-info, video and consign
 * parts. Most fields carry no @SerializedName, so under Gson their JSON keys are the snake_case
 * field names themselves, and renaming a field changes the key it reads. Getters return the stored
 * objects and lists as they are, and setters keep the given references, so changing a returned
 * list changes this object. Keys missing from the JSON leave objects, lists and Strings null, and
 * leave primitives at false or 0.
 */
package com.ralrevel.kotlin.data;

import com.ralrevel.price.data.City;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewCarDetailInfo {

    /**
     * The card object and the show_card flag are separate fields with no link enforced between
     * them. A missing card key leaves this null, and a missing show_card key leaves the flag
     * false.
     */
    private CardBean card;
    private boolean show_card;
    private String highlight_config;
    /**
     * Holds a message plus a list of URL strings, and is null when its key is absent, so callers
     * check it before calling getList.
     */
    private PicUrlsBean pic_urls;
    private boolean show_install;
    private String contact_mobile;
    /**
     * Uses the City type from the price data package, so the JSON shape expected under this key
     * follows that class.
     */
    private City tel_location;

    /**
     * The stick field is declared below its accessors. Java places no order on members, so this
     * reads the same field that is filled from the stick key.
     */
    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    private boolean stick;

    public City getTel_location() {
        return tel_location;
    }

    public void setTel_location(City tel_location) {
        this.tel_location = tel_location;
    }

    /**
     * ShareInfoBean repeats ImMsgBean's four fields and adds shareType and text, but the two
     * classes share no base type. Code that handles one cannot take the other.
     */
    private ImMsgBean im_msg;
    private ShareInfoBean share_info;
    /**
     * Boolean getters follow the is-prefix bean style. For names that already start with is, this
     * doubles the prefix, as in isIs_owner and isIs_record.
     */
    private boolean is_owner;
    private String status;
    /**
     * Prices, balance and publish time stay as the server's text, and nothing here parses or
     * validates them. Any numeric or date use needs its own parsing and error handling.
     */
    private String wholesale_price;
    private String balance;
    private String publish_time;
    private String guiding_price;
    private String city_name;
    /**
     * The ids are Strings, so comparisons must use equals rather than ==, and a value such as "0"
     * is not treated specially here.
     */
    private String city_id;
    private String prov_id;
    private String title;
    private CarInfoBean car_info;

    public Consign getConsign() {
        return consign;
    }

    public void setConsign(Consign consign) {
        this.consign = consign;
    }

    /**
     * Null when the consign key is absent, so callers test it before reading getIs_show or getUrl.
     */
    private Consign consign;
    private String desc;
    private String reason;
    private boolean is_record;
    private String notice_msg;
    private String model_id;
    /**
     * Declared as ArrayList rather than List, so the setter only accepts an ArrayList, and Gson
     * builds an ArrayList for it.
     */
    private ArrayList<VideoInfo> video_info;
    /**
     * Both recommendation lists use the same item type. Each stays null, not empty, when its key
     * is missing, so iterating either needs a null check first.
     */
    private List<NewCarSaleItem> recommend_series;
    private List<NewCarSaleItem> recommend_price;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getProv_id() {
        return prov_id;
    }

    public void setProv_id(String prov_id) {
        this.prov_id = prov_id;
    }

    /**
     * Returns the stored list itself, with no copy, so adding or removing entries through it
     * alters this object.
     */
    public ArrayList<VideoInfo> getVideo_info() {
        return video_info;
    }

    /**
     * Stores the given reference. Later changes the caller makes to that list show up here.
     */
    public void setVideo_info(ArrayList<VideoInfo> video_info) {
        this.video_info = video_info;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isIs_record() {
        return is_record;
    }

    public void setIs_record(boolean is_record) {
        this.is_record = is_record;
    }

    public String getNotice_msg() {
        return notice_msg;
    }

    public void setNotice_msg(String notice_msg) {
        this.notice_msg = notice_msg;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWholesale_price() {
        return wholesale_price;
    }

    public void setWholesale_price(String wholesale_price) {
        this.wholesale_price = wholesale_price;
    }

    public String getGuiding_price() {
        return guiding_price;
    }

    public void setGuiding_price(String guiding_price) {
        this.guiding_price = guiding_price;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public CardBean getCard() {
        return card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }

    public boolean isShow_card() {
        return show_card;
    }

    public void setShow_card(boolean show_card) {
        this.show_card = show_card;
    }

    public String getHighlight_config() {
        return highlight_config;
    }

    public void setHighlight_config(String highlight_config) {
        this.highlight_config = highlight_config;
    }

    public PicUrlsBean getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(PicUrlsBean pic_urls) {
        this.pic_urls = pic_urls;
    }

    public boolean isShow_install() {
        return show_install;
    }

    public void setShow_install(boolean show_install) {
        this.show_install = show_install;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public ImMsgBean getIm_msg() {
        return im_msg;
    }

    public void setIm_msg(ImMsgBean im_msg) {
        this.im_msg = im_msg;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Same sharing rule as the video list: the returned list is the field, not a copy.
     */
    public List<NewCarSaleItem> getRecommend_series() {
        return recommend_series;
    }

    public void setRecommend_series(List<NewCarSaleItem> recommend_series) {
        this.recommend_series = recommend_series;
    }

    public List<NewCarSaleItem> getRecommend_price() {
        return recommend_price;
    }

    public void setRecommend_price(List<NewCarSaleItem> recommend_price) {
        this.recommend_price = recommend_price;
    }

    /**
     * One video entry holding two strings, thumbs and path, with no check that either is set.
     */
    public static class VideoInfo {

        private String thumbs;
        private String path;

        public String getThumbs() {
            return thumbs;
        }

        public void setThumbs(String thumbs) {
            this.thumbs = thumbs;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Counts and the is_cert flag are Strings here, so a value such as "12" must be parsed before
     * arithmetic. By contrast, is_focus is a boxed Boolean.
     */
    public static class CardBean {

        private String uuid;
        private String jump_url;
        private String user_name;
        private String corp_type;
        private String sale_count;
        private String is_cert;
        private String user_pic;
        private String corp_name;

        /**
         * Returns the boxed value, which is null when the key is missing. Assigning that to a
         * primitive boolean throws NullPointerException, so test for null first.
         */
        public Boolean getIs_focus() {
            return is_focus;
        }

        public void setIs_focus(Boolean is_focus) {
            this.is_focus = is_focus;
        }

        /**
         * Declared after its accessors, which Java allows. Being a Boolean rather than a boolean
         * is what lets it hold null.
         */
        private Boolean is_focus;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getCorp_type() {
            return corp_type;
        }

        public void setCorp_type(String corp_type) {
            this.corp_type = corp_type;
        }

        public String getSale_count() {
            return sale_count;
        }

        public void setSale_count(String sale_count) {
            this.sale_count = sale_count;
        }

        public String getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(String is_cert) {
            this.is_cert = is_cert;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }

        public String getCorp_name() {
            return corp_name;
        }

        public void setCorp_name(String corp_name) {
            this.corp_name = corp_name;
        }
    }

    /**
     * Pairs one message string with a list of strings. Both are null when their keys are absent.
     */
    public static class PicUrlsBean {

        private String msg;
        private List<String> list;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Returns the stored list without copying. It is null when the key is absent and may be
         * empty when the key is present.
         */
        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }

    public static class ImMsgBean {

        private String car_pic;
        private String title;
        private String sub_title;
        private String url;

        public String getCar_pic() {
            return car_pic;
        }

        public void setCar_pic(String car_pic) {
            this.car_pic = car_pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class ShareInfoBean {

        @SerializedName("share_type")
        private String shareType;
        @SerializedName("text")
        private String text;
        private String car_pic;
        private String title;
        private String sub_title;
        private String url;

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCar_pic() {
            return car_pic;
        }

        public void setCar_pic(String car_pic) {
            this.car_pic = car_pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Every attribute, delivery_day and sale_locations included, is a single String. A day count
     * or several locations therefore arrive as server-formatted text, and any splitting or parsing
     * is left to callers.
     */
    public static class CarInfoBean {

        private String location;
        private String general_color;
        private String interior_color;
        private String stock_type;
        private String delivery_day;
        private String sale_locations;

        public String getGeneral_color() {
            return general_color;
        }

        public void setGeneral_color(String general_color) {
            this.general_color = general_color;
        }

        public String getInterior_color() {
            return interior_color;
        }

        public void setInterior_color(String interior_color) {
            this.interior_color = interior_color;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getSale_locations() {
            return sale_locations;
        }

        public void setSale_locations(String sale_locations) {
            this.sale_locations = sale_locations;
        }

        public String getStock_type() {
            return stock_type;
        }

        public void setStock_type(String stock_type) {
            this.stock_type = stock_type;
        }

        public String getDelivery_day() {
            return delivery_day;
        }

        public void setDelivery_day(String delivery_day) {
            this.delivery_day = delivery_day;
        }
    }

    /**
     * is_show is an int, not a boolean, so the JSON value must be a number. An absent key leaves
     * it at 0.
     */
    public static class Consign {
        private int is_show;
        private String url;

        /**
         * Returns the raw int. Which values count as shown is decided by callers, not here.
         */
        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }


}
