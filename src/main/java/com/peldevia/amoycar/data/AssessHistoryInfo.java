/*
 * Holds one past valuation record: brand, series and model ids, title, series name, prices,
 * registration date, city, mileage and valuation date, each with a getter and setter. The string
 * constants hold one key per field, each equal to that field's name, so changing a field name and
 * its constant separately breaks any code that looks fields up by key.
 */
package com.peldevia.amoycar.data;

import java.util.Date;

/**
 * 
 * 历史评估数据
 *
 */
public class AssessHistoryInfo {

	public static final String ID = "id";
	public static final String BRANDID = "brandId";
	public static final String SERIESID = "seriesId";
	public static final String MODELID = "modelId";
	public static final String TITLE = "title";
	public static final String SERIESNAME = "seriesName";
	public static final String REGDATE = "regDate";
	public static final String CITY = "city";
	public static final String MILESTR = "mileStr";
	public static final String ASSDATE = "assDate";
	public static final String DEALER_PRICE = "dealerPrice";
	public static final String PRICE = "price";

	/**
	 * The record id is a long, while the brand, series and model ids are ints.
	 */
	private long id;
	private int brandId;
	private int seriesId;
	private int modelId;
	private String title;
	/**
	 * Defaults to "" so getSeriesName gives an empty string, not null, until set; every other
	 * String field starts as null.
	 */
	private String seriesName = "";
	/**
	 * Both prices are kept as strings with no numeric parsing or format rule in this class.
	 */
	private String price;
	private String dealerPrice;
	/**
	 * The registration date is a Date, but the valuation date is a plain string whose format this
	 * class does not fix.
	 */
	private Date regDate;
	private String city;
	private String mileStr;
	private String assDate;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDealerPrice() {
		return dealerPrice;
	}

	public void setDealerPrice(String dealerPrice) {
		this.dealerPrice = dealerPrice;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public Date getRegDate() {
		return regDate;
	}

	public void setMileStr(String mileStr) {
		this.mileStr = mileStr;
	}

	public String getMileStr() {
		return mileStr;
	}

	public void setAssDate(String assDate) {
		this.assDate = assDate;
	}

	public String getAssDate() {
		return assDate;
	}

}
