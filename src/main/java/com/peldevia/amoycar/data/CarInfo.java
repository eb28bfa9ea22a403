/*
 * Models one used-car listing as a flat set of attributes (price, brand/series/model, location,
 * dates, mileage, seller contact, image URLs, display tags) with plain getters and setters and no
 * logic between them. Two fields carry Gson SerializedName annotations that map snake_case JSON
 * keys, and the class is Serializable, so an instance can be built from JSON and then handed on
 * through Java serialization. The Bitmap and Drawable fields are transient and come back null
 * after either route, while the URL strings and picList_ survive. Identity is the listing ID
 * alone: equals and hashCode both read carID_.
 */
package com.peldevia.amoycar.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every non-transient instance field is a String, int, boolean or ArrayList of String, all of
 * which Java serialization writes by value. Bitmap and Drawable do not implement Serializable, so
 * those two fields must stay transient or writing the object would throw NotSerializableException
 * once they hold a value.
 */
public class CarInfo implements Serializable {
    /**
     * Attribute key strings. Because they are static, Java serialization skips them, and so does
     * Gson's default exclusion, so they never appear in a serialized record. Their values are not
     * the field names Gson would use by default: ID is "id" while the field is carID_.
     */
    public static final String VPR = "vpr";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String PICURL = "picUrl";
    public static final String SELLER_TYPE = "sellerType";
    public static final String TAG = "tag";
    public static final String TAG_COLOR = "tagColor";
    public static final String PRICE = "price";
    public static final String QA = "qa";
    public static final String INSPECT = "inspect";
    public static final String CITY = "city";
    public static final String MILES = "miles";
    public static final String REGDATE = "regDate";
    public static final String UPDATE_TIME = "updateTime";

    /**
     * Fixed stream version, so objects serialized earlier still deserialize after compatible edits
     * such as adding a field, which then reads as null, 0 or false. Changing this number makes old
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -598906714772323560L;

    /**
     * Numeric-looking attributes such as price, miles and dates are kept as Strings, so any
     * sorting or arithmetic must parse them and must handle null for any attribute that was never
     * set.
     */
    private String carDetailURL_;
    private String carPrice_;
    private String postTime_;
    private String updateTime_;
    private String carModelName_;
    private String carSeriesName_;
    private String carBrandName_;
    private String carModelID_;
    private String carBrandID_;
    private String carSeriesID_;
    private String carCity_;
    private String carProvince_;
    private String carDescription_;
    private String title_;
    private String carID_;
    private String miles_;
    private String registerDate_;
    private String gearType_;
    private String carColor_;
    private String carLiter_;
    private String tel_;
    private String telUrl_;
    private String contactor_;
    private String dealerName_;
    private String evalPrice_;
    private String vpr_;
    private String carStatus_;
    private String tlciDate_;
    private String auditDate_;
    private String nextYearPrice_;
    private String assessmentLevel_;
    private String ownerComments_;
    private String discharge_;
    private String distName_;
    private String carUrl_;
    private String sellReason_;
    private String modelPrice_;
    private String carSource_;
    private String picURL_;

    /**
     * Marked transient, so it is null on any copy restored from a stream, and Gson skips it by
     * default too; the image lives only in the instance it was set on.
     */
    private transient Bitmap bitmap_;

    /**
     * Same transience as bitmap_: whatever setPictures stored is lost when the object is
     * serialized, so getPictures on a received copy returns null.
     */
    private transient ArrayList<Drawable> pictures_;

    /**
     * Unlike pictures_, this list of image URL strings is serialized with the object.
     */
    private ArrayList<String> picList_;

    /**
     * Not transient and outside equals/hashCode, so the selection flag travels with a serialized
     * copy, and toggling it never changes where the object sits in a hash set.
     */
    private boolean isSelect;           //是否已经选中
    /**
     * Int attributes default to 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int sellerType_;
    private int inspected;

    private String tag;
    private String tagColor;
    private int qa;

    public String getOptimumImg() {
        return optimumImg;
    }

    public void setOptimumImg(String optimumImg) {
        this.optimumImg = optimumImg;
    }

    /**
     * Under Gson's default naming, this binds the JSON key optimum_img to optimumImg; without the
     * annotation Gson would look for a key named optimumImg.
     */
    @SerializedName("optimum_img")
    private String optimumImg;// 图片地址

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private String desc;

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    /**
     * Same kind of mapping, from the JSON key price_desc onto priceDesc.
     */
    @SerializedName("price_desc")
    private String priceDesc;// 价格评估

    public boolean isHasVideo() {
        return isHasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        isHasVideo = hasVideo;
    }

    /**
     * The accessor pair is isHasVideo/setHasVideo, while Gson's default key for this field is the
     * field name itself, isHasVideo.
     */
    private boolean isHasVideo;
    
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Held separately from carCity_; the two are set independently and nothing here keeps them in
     * step.
     */
    private String city_name;// 城市

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Package-private, so classes in this package can write it directly without going through
     * setAuthorized.
     */
    int authorized;

    public int getAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    @Override
    public boolean equals(Object o) {
        // Two listings are equal exactly when both are CarInfo with non-null, identical ID
        // strings; all other fields, price included, are ignored. For example, two objects with
        // carID_ "42" but different prices are equal, so a HashSet keeps only one. The instanceof
        // check also admits subclasses.
        if (o instanceof CarInfo) {
            String objectID = ((CarInfo) o).getCarID();
            // An argument with no ID is never equal to this object. List contains and indexOf pass
            // the stored element as the argument, so an element stored without an ID is never
            // found that way.
            if (objectID == null) {
                return false;
            }
            // This also yields false when this object's own ID is null, because
            // String.equals(null) returns false.
            return objectID.equals(this.carID_);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use carID_ only. A record whose ID is unset
        // hashes to 0.
        return this.carID_ == null ? 0 : this.carID_.hashCode();
    }

    public String getCarUrl() {
        return carUrl_;
    }

    public void setCarUrl(String carUrl_) {
        this.carUrl_ = carUrl_;
    }

    public String getSellReason() {
        return sellReason_;
    }

    public void setSellReason(String sellReason_) {
        this.sellReason_ = sellReason_;
    }

    public String getDistName() {
        return distName_;
    }

    public void setDistName(String distName_) {
        this.distName_ = distName_;
    }

    public String getAssessmentLevel() {
        return assessmentLevel_;
    }

    public void setAssessmentLevel(String assessmentLevel_) {
        this.assessmentLevel_ = assessmentLevel_;
    }

    public String getOwnerComments() {
        return ownerComments_;
    }

    public void setOwnerComments(String ownerComments_) {
        this.ownerComments_ = ownerComments_;
    }

    public String getDischarge() {
        return discharge_;
    }

    public void setDischarge(String discharge_) {
        this.discharge_ = discharge_;
    }

    public String getCarStatus() {
        return carStatus_;
    }

    public void setCarStatus(String carStatus_) {
        this.carStatus_ = carStatus_;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getCarID() {
        return carID_;
    }

    /**
     * Changing the ID changes both equals and hashCode. An instance already in a HashSet, or used
     * as a HashMap key, stays in its old hash bucket and lookups stop finding it, so remove it
     * before calling this and re-add it afterwards.
     */
    public void setCarID(String carID_) {
        this.carID_ = carID_;
    }

    public String getCarDetailURL() {
        return carDetailURL_;
    }

    public void setCarDetailURL(String carDetailURL_) {
        this.carDetailURL_ = carDetailURL_;
    }

    public String getCarCity() {
        return carCity_;
    }

    public void setCarCity(String carCity_) {
        this.carCity_ = carCity_;
    }

    public String getCarProvince() {
        return carProvince_;
    }

    public void setCarProvince(String carProvince_) {
        this.carProvince_ = carProvince_;
    }

    public String getTitle() {
        return title_;
    }

    public void setTitle(String title_) {
        this.title_ = title_;
    }

    public String getCarDescription() {
        return carDescription_;
    }

    public void setCarDescription(String carDescription_) {
        this.carDescription_ = carDescription_;
    }

    public String getPicURL() {
        return picURL_;
    }

    public void setPicURL(String picURL_) {
        this.picURL_ = picURL_;
    }

    public String getCarBrandID() {
        return carBrandID_;
    }

    public void setCarBrandID(String carBrandID_) {
        this.carBrandID_ = carBrandID_;
    }

    public String getCarBrandName() {
        return carBrandName_;
    }

    public void setCarBrandName(String carBrandName_) {
        this.carBrandName_ = carBrandName_;
    }

    public String getCarSeriesID() {
        return carSeriesID_;
    }

    public void setCarSeriesID(String carSeriesID_) {
        this.carSeriesID_ = carSeriesID_;
    }

    public String getCarSeriesName() {
        return carSeriesName_;
    }

    public void setCarSeriesName(String carSeriesName_) {
        this.carSeriesName_ = carSeriesName_;
    }

    public String getCarModelID() {
        return carModelID_;
    }

    public void setCarModelID(String carModelID_) {
        this.carModelID_ = carModelID_;
    }

    public String getCarModelName() {
        return carModelName_;
    }

    public void setCarModelName(String carModelName_) {
        this.carModelName_ = carModelName_;
    }

    public String getCarPrice() {
        return carPrice_;
    }

    public void setCarPrice(String carPrice_) {
        this.carPrice_ = carPrice_;
    }

    public String getMiles() {
        return miles_;
    }

    public void setMiles(String miles_) {
        this.miles_ = miles_;
    }

    public String getRegisterDate() {
        return registerDate_;
    }

    public void setRegisterDate(String registerDate_) {
        this.registerDate_ = registerDate_;
    }

    public String getGearType() {
        return gearType_;
    }

    public void setGearType(String gearType_) {
        this.gearType_ = gearType_;
    }

    public String getCarColor() {
        return carColor_;
    }

    public void setCarColor(String carColor_) {
        this.carColor_ = carColor_;
    }

    public String getCarLiter() {
        return carLiter_;
    }

    public void setCarLiter(String carLiter_) {
        this.carLiter_ = carLiter_;
    }

    public String getTel() {
        return tel_;
    }

    public void setTel(String tel_) {
        this.tel_ = tel_;
    }

    public String getTelUrl() {
        return telUrl_;
    }

    public void setTelUrl(String telUrl_) {
        this.telUrl_ = telUrl_;
    }

    public String getContactor() {
        return contactor_;
    }

    public void setContactor(String contactor_) {
        this.contactor_ = contactor_;
    }

    public int getSellerType() {
        return sellerType_;
    }

    public void setSellerType(int sellerType) {
        this.sellerType_ = sellerType;
    }

    public String getDealerName() {
        return dealerName_;
    }

    public void setDealerName(String dealerName_) {
        this.dealerName_ = dealerName_;
    }

    /**
     * The getter keeps the trailing underscore while the setter is setCarSource, so code that
     * finds accessors by name must use these exact spellings.
     */
    public String getCarSource_() {
        return carSource_;
    }

    public void setCarSource(String carSource_) {
        this.carSource_ = carSource_;
    }

    public String getPostTime() {
        return postTime_;
    }

    public void setPostTime(String postTime) {
        this.postTime_ = postTime;
    }

    public String getUpdateTime() {
        return updateTime_;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime_ = updateTime;
    }

    public String getModelPrice() {
        return modelPrice_;
    }

    public void setModelPrice(String modelPrice_) {
        this.modelPrice_ = modelPrice_;
    }

    public String getEvalPrice() {
        return evalPrice_;
    }

    public void setEvalPrice(String evalPrice_) {
        this.evalPrice_ = evalPrice_;
    }

    public String getVpr() {
        return vpr_;
    }

    public void setVpr(String vpr_) {
        this.vpr_ = vpr_;
    }

    public String getTlciDate() {
        return tlciDate_;
    }

    public void setTlciDate(String tlciDate_) {
        this.tlciDate_ = tlciDate_;
    }

    public String getAuditDate() {
        return auditDate_;
    }

    public void setAuditDate(String auditDate_) {
        this.auditDate_ = auditDate_;
    }

    public String getNextYearPrice() {
        return nextYearPrice_;
    }

    public void setNextYearPrice(String nextYearPrice_) {
        this.nextYearPrice_ = nextYearPrice_;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every holder of
     * this object. It is null if never set.
     */
    public ArrayList<String> getPicList() {
        return picList_;
    }

    /**
     * Keeps the given reference rather than a copy; null is accepted.
     */
    public void setPicList(ArrayList<String> picList_) {
        this.picList_ = picList_;
    }

    public ArrayList<Drawable> getPictures() {
        return pictures_;
    }

    public void setPictures(ArrayList<Drawable> pictures_) {
        this.pictures_ = pictures_;
    }

    /**
     * When Gson creates the object it goes through the implicit no-argument constructor, so this 0
     * remains if the JSON has no sex_ key.
     */
    private int sex_ = 0;

    public void setSellerSex(int sex) {
        sex_ = sex;
    }

    public int getSellerSex() {
        return sex_;
    }

    public int getQa() {
        return qa;
    }

    public void setQa(int qa) {
        this.qa = qa;
    }

    public int getInspected() {
        return inspected;
    }

    public void setInspected(int inspected) {
        this.inspected = inspected;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    private String price_reduce_offset;

    public String getPrice_reduce_offset() {
        return price_reduce_offset;
    }

    public void setPrice_reduce_offset(String price_reduce_offset) {
        this.price_reduce_offset = price_reduce_offset;
    }

    private String comments;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Held separately from carSource_ (getCarSource_/setCarSource); the two are not linked.
     */
    private String source_name;

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }
}
