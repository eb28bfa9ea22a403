/*
 * Holds the details of one car enquiry and moves them between Android components. Gson fills the
 * fields from JSON, and @SerializedName binds the few keys that differ from field names.
 * writeToParcel and the protected Parcel constructor are two halves of one byte layout: they must
 * handle the same fields in the same order with the same types. The dealer card, picture,
 * consignment, float window, template and video types have their own CREATORs and are embedded in
 * that layout through writeParcelable or writeTypedList. ShareBean follows the same Parcelable
 * pattern on its own.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 询价信息页提交询价获取车辆信息参数展示除了price、get外
 */
public class Enquirydetailinfo implements Parcelable {

    /**
     * Android calls createFromParcel when it unpacks an extra or saved state. newArray backs typed
     * arrays of this class.
     */
    public static final Creator<Enquirydetailinfo> CREATOR = new Creator<Enquirydetailinfo>() {
        @Override
        public Enquirydetailinfo createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the parcel from its current
            // position in the order writeToParcel produced.
            return new Enquirydetailinfo(source);
        }

        @Override
        public Enquirydetailinfo[] newArray(int size) {
            // Returns an array of nulls; the caller fills each slot.
            return new Enquirydetailinfo[size];
        }
    };
    /**
     * Most values here, including identifiers, prices and counts, are kept as strings just as the
     * JSON gives them, and nothing in the class parses or validates them. Only prov_id, city_id,
     * new_car_price_type, status_type and deal_status are ints.
     */
    private String car_id;
    private String brand_name;
    private String series_name;
    private String model_name;
    private String price;
    /**
     * The annotation maps the JSON key price_desc onto this camel-case field. Renaming the field
     * keeps the binding; changing the annotation value breaks it.
     */
    @SerializedName("price_desc")
    private String priceDesc;//结束字符串 如 已结束
    /**
     * The class has a public no-argument constructor, so this initializer runs before Gson fills
     * fields, and a response without the key leaves the value false.
     */
    private boolean stick = false;//是否置顶
    /**
     * Bound to the JSON key price_talk in the same way as priceDesc.
     */
    @SerializedName("price_talk")
    private String priceTalk;//结束文案
    private String reg_date;
    private String city_name;
    private String mile_age;
    private String color;
    private String gear_type;
    private String liter;
    private String discharge_standard;
    private String discharge_standard_exception_tips;//报错车辆无效
    private String user_tel;
    /**
     * Declared as a List but rebuilt as an ArrayList of PicList when read back from a parcel. It
     * stays null if the JSON had no such key.
     */
    private List<PicList> pic_list;
    private String min_reg_year;//最小上牌年
    private String max_reg_year;
    /**
     * Ints default to 0 when the key is missing, so 0 is indistinguishable from an absent province
     * or city.
     */
    private int prov_id;
    private int city_id;
    private String guide_car_price;
    private String new_car_price_value;
    private int new_car_price_type;
    private String car_desc;
    private String declare;
    /**
     * Parceled with writeStringList and read back with createStringArrayList, so a null list
     * round-trips as null and an empty list as empty.
     */
    private ArrayList<String> model_diff_config;//车型差异配置
    private String bid_count;  //当前出价人数
    private String brand_id;
    private String series_id;
    private String model_id;
    private String user_id;
    private String surface;
    private String interior;
    private String work_state;
    private String surface_color;
    private String interior_color;
    private String work_state_color;
    private String view_count;
    private String reward_coin;
    private String status;
    /**
     * Nested parcelable. It is written after discharge_standard_exception_tips and before consign.
     */
    private DealerInfo card_info;
    private boolean show_card;
    /**
     * Parceled as a plain int between declare and my_price.
     */
    private int status_type; // 询价状态
    private boolean is_owner;//询价是否是自己的
    private String vin;
    private String pic_url;
    private String share_url;
    private TemplateInfoBean template_info;//当前引导模版的信息
    private String my_price;//我的出价
    private String create_time;
    private int deal_status;//收车状态等
    private boolean is_record;//录入筛选信息
    private FloatWin float_win;//是否显示浮层信息
    private Consign consign;
    private City tel_location;
    /**
     * Starts as an empty list, so a freshly constructed object returns a non-null list. Gson or
     * the Parcel constructor replaces this reference, and a parcel that carried a null list yields
     * null here.
     */
    private ArrayList<VideoInfo> video_info = new ArrayList<>();
    /**
     * Bound to the JSON key share; the field and key happen to match, so the annotation only pins
     * the name.
     */
    @SerializedName("share")
    private ShareBean share;

    /**
     * Needed by Gson to create instances with field initializers applied, and for building an
     * object by hand before calling setters.
     */
    public Enquirydetailinfo() {
    }

    /**
     * Each read consumes the next value in the parcel, so this sequence must match writeToParcel
     * line for line. For example, if stick were read before priceTalk, the byte read would be
     * taken from the start of priceTalk's string, and every field after it would shift.
     */
    protected Enquirydetailinfo(Parcel in) {
        this.car_id = in.readString();
        this.model_name = in.readString();
        this.price = in.readString();
        this.priceDesc = in.readString();
        this.priceTalk = in.readString();
        // Booleans travel as one byte: 1 for true, 0 for false. Any nonzero byte reads back as
        // true.
        this.stick = in.readByte() != 0;
        this.brand_name = in.readString();
        this.series_name = in.readString();
        this.min_reg_year = in.readString();
        this.max_reg_year = in.readString();
        this.prov_id = in.readInt();
        this.city_id = in.readInt();
        this.guide_car_price = in.readString();
        this.new_car_price_value = in.readString();
        this.new_car_price_type = in.readInt();
        this.car_desc = in.readString();
        this.reg_date = in.readString();
        this.city_name = in.readString();
        this.mile_age = in.readString();
        this.color = in.readString();
        this.gear_type = in.readString();
        this.liter = in.readString();
        this.discharge_standard = in.readString();
        this.user_tel = in.readString();
        this.user_id = in.readString();
        this.surface = in.readString();
        this.surface_color = in.readString();
        this.interior = in.readString();
        this.interior_color = in.readString();
        this.work_state = in.readString();
        this.work_state_color = in.readString();
        this.bid_count = in.readString();
        this.view_count = in.readString();
        this.reward_coin = in.readString();
        this.status = in.readString();
        this.pic_url = in.readString();
        this.vin = in.readString();
        this.declare = in.readString();
        this.status_type = in.readInt();
        this.my_price = in.readString();
        this.create_time = in.readString();
        // Pairs with writeStringList. A list written as null comes back null rather than empty.
        this.model_diff_config = in.createStringArrayList();
        // The class loader lets the parcel resolve the nested class name written by
        // writeParcelable. A null written there reads back as null.
        this.float_win = in.readParcelable(FloatWin.class.getClassLoader());
        // Pairs with writeTypedList, which writes no class name, so PicList.CREATOR must be
        // supplied here. A null list (length written as -1) returns null.
        this.pic_list = in.createTypedArrayList(PicList.CREATOR);
        this.brand_id = in.readString();
        this.series_id = in.readString();
        this.model_id = in.readString();
        this.discharge_standard_exception_tips = in.readString();
        // Same mechanism as float_win. The card is rebuilt through DealerInfo.CREATOR after its
        // class name is resolved.
        this.card_info = in.readParcelable(DealerInfo.class.getClassLoader());
        this.consign = in.readParcelable(Consign.class.getClassLoader());
        this.template_info = in.readParcelable(DealerInfo.class.getClassLoader());
        // The three flags are read as bytes in the order is_owner, is_record, show_card, mirroring
        // the write side.
        this.is_owner = in.readByte() != 0;
        this.is_record = in.readByte() != 0;
        this.show_card = in.readByte() != 0;
        this.share_url = in.readString();
        this.deal_status = in.readInt();
        // Last value in the layout. New fields should be appended after this read and after the
        // matching write, not inserted in between.
        this.video_info = in.createTypedArrayList(VideoInfo.CREATOR);
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public String getPriceTalk() {
        return priceTalk;
    }

    public void setPriceTalk(String priceTalk) {
        this.priceTalk = priceTalk;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public City getTel_location() {
        return tel_location;
    }

    public void setTel_location(City tel_location) {
        this.tel_location = tel_location;
    }


    /**
     * Returns the held list itself, not a copy, so changes made by the caller show up in this
     * object and in its next parcel write.
     */
    public ArrayList<VideoInfo> getVideo_info() {
        return video_info;
    }

    public void setVideo_info(ArrayList<VideoInfo> video_info) {
        this.video_info = video_info;
    }

    public FloatWin getFloat_win() {
        return float_win;
    }

    public void setFloat_win(FloatWin float_win) {
        this.float_win = float_win;
    }

    public TemplateInfoBean getTemplate_info() {
        return template_info;
    }

    public void setTemplate_info(TemplateInfoBean template_info) {
        this.template_info = template_info;
    }

    public Consign getConsign() {
        return consign;
    }

    public void setConsign(Consign consign) {
        this.consign = consign;
    }

    public boolean isIs_record() {
        return is_record;
    }

    public void setIs_record(boolean is_record) {
        this.is_record = is_record;
    }

    public boolean isShow_card() {
        return show_card;
    }

    public void setShow_card(boolean show_card) {
        this.show_card = show_card;
    }

    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getMin_reg_year() {
        return min_reg_year;
    }

    public void setMin_reg_year(String min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public String getMax_reg_year() {
        return max_reg_year;
    }

    public void setMax_reg_year(String max_reg_year) {
        this.max_reg_year = max_reg_year;
    }

    public int getProv_id() {
        return prov_id;
    }

    public void setProv_id(int prov_id) {
        this.prov_id = prov_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public String getCar_desc() {
        return car_desc;
    }

    public void setCar_desc(String car_desc) {
        this.car_desc = car_desc;
    }

    public String getGuide_car_price() {
        return guide_car_price;
    }

    public void setGuide_car_price(String guide_car_price) {
        this.guide_car_price = guide_car_price;
    }

    public String getNew_car_price_value() {
        return new_car_price_value;
    }

    public void setNew_car_price_value(String new_car_price_value) {
        this.new_car_price_value = new_car_price_value;
    }

    public int getNew_car_price_type() {
        return new_car_price_type;
    }

    public void setNew_car_price_type(int new_car_price_type) {
        this.new_car_price_type = new_car_price_type;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getStatus_type() {
        return status_type;
    }

    public void setStatus_type(int status_type) {
        this.status_type = status_type;
    }

    public int getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(int deal_status) {
        this.deal_status = deal_status;
    }

    public String getMy_price() {
        return my_price;
    }

    public void setMy_price(String my_price) {
        this.my_price = my_price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDischarge_standard_exception_tips() {
        return discharge_standard_exception_tips;
    }

    public void setDischarge_standard_exception_tips(String discharge_standard_exception_tips) {
        this.discharge_standard_exception_tips = discharge_standard_exception_tips;
    }

    public String getBid_count() {
        return bid_count;
    }

    public void setBid_count(String bid_count) {
        this.bid_count = bid_count;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    public String getGear_type() {
        return gear_type;
    }

    public void setGear_type(String gear_type) {
        this.gear_type = gear_type;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    /**
     * May return null when the JSON had no pic_list or the parcel carried a null list. Callers
     * should check before iterating.
     */
    public List<PicList> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<PicList> pic_list) {
        this.pic_list = pic_list;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getWork_state() {
        return work_state;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public String getSurface_color() {
        return surface_color;
    }

    public void setSurface_color(String surface_color) {
        this.surface_color = surface_color;
    }

    public String getInterior_color() {
        return interior_color;
    }

    public void setInterior_color(String interior_color) {
        this.interior_color = interior_color;
    }

    public String getWork_state_color() {
        return work_state_color;
    }

    public void setWork_state_color(String work_state_color) {
        this.work_state_color = work_state_color;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getReward_coin() {
        return reward_coin;
    }

    public void setReward_coin(String reward_coin) {
        this.reward_coin = reward_coin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DealerInfo getCard_info() {
        return card_info;
    }

    public void setCard_info(DealerInfo card_info) {
        this.card_info = card_info;
    }

    /**
     * Returns the live list; it may be null for the same reasons as pic_list.
     */
    public ArrayList<String> getModel_diff_config() {
        return model_diff_config;
    }

    public void setModel_diff_config(ArrayList<String> model_diff_config) {
        this.model_diff_config = model_diff_config;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel, here or in the nested
     * types.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order below is the contract the Parcel constructor reads against. It follows no
     * declaration order, so compare both methods side by side when editing. flags is passed on to
     * each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.car_id);
        dest.writeString(this.model_name);
        dest.writeString(this.price);
        dest.writeString(this.priceDesc);
        dest.writeString(this.priceTalk);
        // Encodes stick as 1 or 0 so the reader's nonzero check restores it.
        dest.writeByte(this.stick ? (byte) 1 : (byte) 0);
        dest.writeString(this.brand_name);
        dest.writeString(this.series_name);
        dest.writeString(this.min_reg_year);
        dest.writeString(this.max_reg_year);
        // prov_id and city_id go as ints, so they must be read with readInt, not readString.
        dest.writeInt(this.prov_id);
        dest.writeInt(this.city_id);
        dest.writeString(this.guide_car_price);
        dest.writeString(this.new_car_price_value);
        dest.writeInt(this.new_car_price_type);
        dest.writeString(this.car_desc);
        dest.writeString(this.reg_date);
        dest.writeString(this.city_name);
        dest.writeString(this.mile_age);
        dest.writeString(this.color);
        dest.writeString(this.gear_type);
        dest.writeString(this.liter);
        dest.writeString(this.discharge_standard);
        dest.writeString(this.user_tel);
        dest.writeString(this.user_id);
        dest.writeString(this.surface);
        dest.writeString(this.surface_color);
        dest.writeString(this.interior);
        dest.writeString(this.interior_color);
        dest.writeString(this.work_state);
        dest.writeString(this.work_state_color);
        dest.writeString(this.bid_count);
        dest.writeString(this.view_count);
        dest.writeString(this.reward_coin);
        dest.writeString(this.status);
        dest.writeString(this.pic_url);
        dest.writeString(this.vin);
        dest.writeString(this.declare);
        dest.writeInt(this.status_type);
        dest.writeString(this.my_price);
        dest.writeString(this.create_time);
        // Writes the list length followed by each string. A null list is written as a -1 length
        // marker.
        dest.writeStringList(this.model_diff_config);
        // Writes the nested class name and then lets FloatWin write its own fields. A null
        // float_win is written as a null marker.
        dest.writeParcelable(this.float_win, flags);
        // Writes the length and each element's fields without class names, which is why the reader
        // must name PicList.CREATOR.
        dest.writeTypedList(this.pic_list);
        dest.writeString(this.brand_id);
        dest.writeString(this.series_id);
        dest.writeString(this.model_id);
        dest.writeString(this.discharge_standard_exception_tips);
        // The three nested objects follow in the order card_info, consign, template_info, and the
        // reader takes them in that same order.
        dest.writeParcelable(this.card_info, flags);
        dest.writeParcelable(this.consign, flags);
        dest.writeParcelable(this.template_info, flags);
        dest.writeByte(this.is_owner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_record ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_card ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_url);
        dest.writeInt(this.deal_status);
        // Typed list of VideoInfo. An empty list writes length 0 and reads back as an empty list.
        dest.writeTypedList(this.video_info);
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    /**
     * The dealer or user card shown with the enquiry. It is parceled as a nested object inside the
     * outer layout, with its own field order between its constructor and writeToParcel.
     */
    public static class DealerInfo implements Parcelable {
        public static final Creator<DealerInfo> CREATOR = new Creator<DealerInfo>() {
            @Override
            public DealerInfo createFromParcel(Parcel source) {
                return new DealerInfo(source);
            }

            @Override
            public DealerInfo[] newArray(int size) {
                return new DealerInfo[size];
            }
        };
        private String dealer_id;
        private String dealer_name;
        private String tel;
        private String address;
        private String detail_url;
        /**
         * Backs two accessor pairs: getDealer_score/setDealer_score and getScore/setScore both
         * read and write this same field.
         */
        private String dealer_score;
        String door_pic;
        int sale_count;
        private String uuid;
        int is_cert;//是否加V认证   0未认证  1认证
        /**
         * A Boolean wrapper, so it can be null when Gson finds no is_focus key. It can be null
         * only until a parcel round trip.
         */
        private Boolean is_focus;
        private String user_name;
        private String crop_type;
        private String crop_name;
        private String jump_url;
        private String user_pic;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * May return null on an object filled by Gson. After reconstruction from a parcel it is
         * always TRUE or FALSE, never null.
         */
        public Boolean getIs_focus() {
            return is_focus;
        }

        public void setIs_focus(Boolean is_focus) {
            this.is_focus = is_focus;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        public String getDealer_id() {
            return dealer_id;
        }

        public void setDealer_id(String dealer_id) {
            this.dealer_id = dealer_id;
        }

        public String getDealer_name() {
            return dealer_name;
        }

        public String getDealer_score() {
            return dealer_score;
        }

        public void setDealer_score(String dealer_score) {
            this.dealer_score = dealer_score;
        }

        public String getDoor_pic() {
            return door_pic;
        }

        public void setDoor_pic(String door_pic) {
            this.door_pic = door_pic;
        }

        public int getSale_count() {
            return sale_count;
        }

        public void setSale_count(int sale_count) {
            this.sale_count = sale_count;
        }

        public int getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(int is_cert) {
            this.is_cert = is_cert;
        }

        public void setDealer_name(String dealer_name) {
            this.dealer_name = dealer_name;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Alias of getDealer_score; both return the same field.
         */
        public String getScore() {
            return dealer_score;
        }

        /**
         * Writes the same field as setDealer_score, so the later of the two calls wins.
         */
        public void setScore(String dealer_score) {
            this.dealer_score = dealer_score;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getCrop_type() {
            return crop_type;
        }

        public void setCrop_type(String crop_type) {
            this.crop_type = crop_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }

        public String getCrop_name() {
            return crop_name;
        }

        public void setCrop_name(String crop_name) {
            this.crop_name = crop_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order: five strings, then dealer_score and door_pic, two ints, five more strings, and
         * finally the focus byte. The Parcel constructor must follow it exactly.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dealer_id);
            dest.writeString(this.dealer_name);
            dest.writeString(this.tel);
            dest.writeString(this.address);
            dest.writeString(this.detail_url);
            dest.writeString(this.dealer_score);
            dest.writeString(this.door_pic);
            dest.writeInt(this.sale_count);
            dest.writeInt(this.is_cert);
            dest.writeString(this.user_name);
            dest.writeString(this.crop_type);
            dest.writeString(this.crop_name);
            dest.writeString(this.jump_url);
            dest.writeString(this.user_pic);
            // is_focus may be absent from the response; a missing value is written as false
            dest.writeByte((byte) (Boolean.TRUE.equals(this.is_focus) ? 1 : 0));
        }

        public DealerInfo() {
        }

        /**
         * Mirrors writeToParcel; each readString or readInt consumes the value written at the same
         * position.
         */
        protected DealerInfo(Parcel in) {
            this.dealer_id = in.readString();
            this.dealer_name = in.readString();
            this.tel = in.readString();
            this.address = in.readString();
            this.detail_url = in.readString();
            this.dealer_score = in.readString();
            this.door_pic = in.readString();
            this.sale_count = in.readInt();
            this.is_cert = in.readInt();
            this.user_name = in.readString();
            this.crop_type = in.readString();
            this.crop_name = in.readString();
            this.jump_url = in.readString();
            this.user_pic = in.readString();
            // Any nonzero byte gives true. A null is_focus was written as 0, so it comes back as
            // false, not null.
            this.is_focus = in.readByte() != 0;
        }
    }

    /**
     * One picture entry. It travels inside the outer parcel as an element of a typed list, so it
     * has no class-name header of its own.
     */
    public static class PicList implements Parcelable {
        public static final Creator<PicList> CREATOR = new Creator<PicList>() {
            @Override
            public PicList createFromParcel(Parcel source) {
                return new PicList(source);
            }

            @Override
            public PicList[] newArray(int size) {
                return new PicList[size];
            }
        };
        private String pic_id;
        private String pic;
        private String status;

        public String getPic_id() {
            return pic_id;
        }

        public void setPic_id(String pic_id) {
            this.pic_id = pic_id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings in the order pic_id, pic, status, read back in the same order.
            dest.writeString(this.pic_id);
            dest.writeString(this.pic);
            dest.writeString(this.status);
        }

        public PicList() {
        }

        protected PicList(Parcel in) {
            this.pic_id = in.readString();
            this.pic = in.readString();
            this.status = in.readString();
        }
    }

    /**
     * Two values parceled as an int followed by a string.
     */
    public static class Consign implements Parcelable {
        public static final Creator<Consign> CREATOR = new Creator<Consign>() {
            @Override
            public Consign createFromParcel(Parcel source) {
                return new Consign(source);
            }

            @Override
            public Consign[] newArray(int size) {
                return new Consign[size];
            }
        };
        /**
         * A plain int flag taken from JSON as given. No value range is checked here, so code that
         * tests it must handle values other than 0 and 1.
         */
        private int is_show;
        private String url;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.is_show);
            dest.writeString(this.url);
        }

        public Consign() {
        }

        protected Consign(Parcel in) {
            this.is_show = in.readInt();
            this.url = in.readString();
        }
    }

    /**
     * Float window data. show travels as a byte, followed by three strings.
     */
    public static class FloatWin implements Parcelable {
        public static final Creator<FloatWin> CREATOR = new Creator<FloatWin>() {
            @Override
            public FloatWin createFromParcel(Parcel source) {
                return new FloatWin(source);
            }

            @Override
            public FloatWin[] newArray(int size) {
                return new FloatWin[size];
            }
        };

        /**
         * These fields are package-private, so code in this package can set them without the
         * setters. Both paths store the same values.
         */
        boolean show;
        String msg;
        String icon_text;
        String action;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getIcon_text() {
            return icon_text;
        }

        public void setIcon_text(String icon_text) {
            this.icon_text = icon_text;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public FloatWin() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // show becomes 1 or 0. The Parcel constructor reads it first, before the three
            // strings.
            dest.writeByte(this.show ? (byte) 1 : (byte) 0);
            dest.writeString(this.msg);
            dest.writeString(this.icon_text);
            dest.writeString(this.action);
        }

        protected FloatWin(Parcel in) {
            this.show = in.readByte() != 0;
            this.msg = in.readString();
            this.icon_text = in.readString();
            this.action = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Template id and name, parceled as two strings in declaration order.
     */
    public static class TemplateInfoBean implements Parcelable {
        public static final Creator<TemplateInfoBean> CREATOR = new Creator<TemplateInfoBean>() {
            @Override
            public TemplateInfoBean createFromParcel(Parcel source) {
                return new TemplateInfoBean(source);
            }

            @Override
            public TemplateInfoBean[] newArray(int size) {
                return new TemplateInfoBean[size];
            }
        };
        private String template_id;
        private String template_name;

        public String getTemplate_id() {
            return template_id;
        }

        public void setTemplate_id(String template_id) {
            this.template_id = template_id;
        }

        public String getTemplate_name() {
            return template_name;
        }

        public void setTemplate_name(String template_name) {
            this.template_name = template_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The read side must take template_id before template_name. Swapping them would
            // exchange the two values silently.
            dest.writeString(this.template_id);
            dest.writeString(this.template_name);
        }

        public TemplateInfoBean() {
        }

        protected TemplateInfoBean(Parcel in) {
            this.template_id = in.readString();
            this.template_name = in.readString();
        }
    }

    /**
     * Video entry with a thumbnail string and a path string. Its only constructor takes a Parcel
     * and is protected, so outside this class an instance comes from CREATOR.
     */
    public static class VideoInfo implements Parcelable {
        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
        private String thumbs;
        private String path;

        /**
         * Reads thumbs then path, matching writeToParcel below.
         */
        protected VideoInfo(Parcel in) {
            thumbs = in.readString();
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thumbs);
            dest.writeString(path);
        }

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

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class ShareBean implements Parcelable {

        public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
            @Override
            public ShareBean createFromParcel(Parcel source) {
                return new ShareBean(source);
            }

            @Override
            public ShareBean[] newArray(int size) {
                return new ShareBean[size];
            }
        };
        /**
         * Bound to the JSON key share_type. The field name differs from the key, so the annotation
         * is required for Gson to fill it.
         */
        @SerializedName("share_type")
        private String shareType;
        @SerializedName("text")
        private String text;
        /**
         * Bound to the JSON key sub_title; without the annotation Gson would look for a key
         * matching the field name.
         */
        @SerializedName("sub_title")
        private String subTitle;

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

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes subTitle first, which differs from declaration order. The Parcel constructor
         * follows this order, not the field order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.subTitle);
            dest.writeString(this.shareType);
            dest.writeString(this.text);
        }

        public ShareBean() {
        }

        /**
         * Reads subTitle, shareType, text, matching writeToParcel. Swapping any two would assign
         * one string to the other's field.
         */
        protected ShareBean(Parcel in) {
            this.subTitle = in.readString();
            this.shareType = in.readString();
            this.text = in.readString();
        }
    }
}
