/*
 * Holds one car listing as plain Serializable fields with getters and setters. Most field names
 * match snake_case JSON keys directly, while optimumImg and priceDesc use Gson's @SerializedName
 * to bind the keys optimum_img and price_desc to camel-case fields. Prices, mileage and dates stay
 * strings exactly as received, with no parsing or validation here.
 */
package com.peldevia.amoycar.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 车源信息对象
 */
public class CarBean implements Serializable{
	private String id;
	private String title;
	private String car_source; // 车源
	private String price; // 价格
	private String model_name; // 车名
	private String update_time; // 更新时间
	private String source_name; // 车商类别名

	private String model_id;
	private String register_date; // 上牌 日期
	private String mile_age; // 里程
	private String city_name; // 所在地

	private String seller_type; // 卖方类型
	/**
	 * A missing key leaves int fields such as this one, inspected and qa_flag at 0 when read with
	 * Gson.
	 */
	private int authorized;
	private String tag; // 标签内容
	private String tag_bg_color; // 标签背景色
	private int inspected; // 是否检车
	private String desc; // 描述
	private String pic_url;
	private String eval_price; // 估价
	/**
	 * Stays 0.0 when the key is absent, since a primitive double has no null.
	 */
	private double vpr;
	/**
	 * Defaults to false when absent; its getter is named isIs_has_video because JavaBeans boolean
	 * getters add an "is" prefix to the field name.
	 */
	private boolean is_has_video; // 是否有视频

	/**
	 * Held as a string, not a boolean, so callers compare its text rather than test a flag.
	 */
	private String is_show; // 是否显示
	private String url;

	private int qa_flag;
	private String type; // 类型
	/**
	 * Without this annotation Gson would look for the key "optimumImg" and leave the field null.
	 */
	@SerializedName("optimum_img")
	private String optimumImg;
	@SerializedName("price_desc")
	private String priceDesc;

	public String getOptimumImg() {
		return optimumImg;
	}

	public void setOptimumImg(String optimumImg) {
		this.optimumImg = optimumImg;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isIs_has_video() {
		return is_has_video;
	}

	public void setIs_has_video(boolean is_has_video) {
		this.is_has_video = is_has_video;
	}

	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getInspected() {
		return inspected;
	}

	public void setInspected(int inspected) {
		this.inspected = inspected;
	}

	public int getQa_flag() {
		return qa_flag;
	}

	public void setQa_flag(int qa_flag) {
		this.qa_flag = qa_flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeller_type() {
		return seller_type;
	}

	public void setSeller_type(String seller_type) {
		this.seller_type = seller_type;
	}

	public String getModel_id() {
		return model_id;
	}

	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}

	public String getMile_age() {
		return mile_age;
	}

	public void setMile_age(String mile_age) {
		this.mile_age = mile_age;
	}

	public String getRegister_date() {
		return register_date;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEval_price() {
		return eval_price;
	}

	public void setEval_price(String eval_price) {
		this.eval_price = eval_price;
	}

	public double getVpr() {
		return vpr;
	}

	public void setVpr(double vpr) {
		this.vpr = vpr;
	}

	public String getCar_source() {
		return car_source;
	}

	public void setCar_source(String car_source) {
		this.car_source = car_source;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag_bg_color() {
		return tag_bg_color;
	}

	public void setTag_bg_color(String tag_bg_color) {
		this.tag_bg_color = tag_bg_color;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

}
