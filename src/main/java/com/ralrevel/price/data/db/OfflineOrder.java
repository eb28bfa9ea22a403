package com.ralrevel.price.data.db;

import greenDao.DaoSession;
import greenDao.OfflineCarImgDao;
import greenDao.OfflineCheckItemDao;

import java.util.ArrayList;
import java.util.List;

/** An offline inspection order, stored by greenDao.OfflineOrderDao in table OFFLINE_ORDER. */
public class OfflineOrder {
    private Long id;
    private String commonId;
    private String orderId;
    private int orderStatus;
    private String vin;
    private int brandId;
    private String brandName;
    private int seriesId;
    private String seriesName;
    private int provId;
    private String provName;
    private int cityId;
    private String cityName;
    private int colorId;
    private String colorName;
    private String mile;
    private String engineNo;
    private String plateNo;
    private String locationAddress;
    private String locationProvId;
    private String locationCityId;
    private String locationCityLgt;
    private String locationCityLat;
    private int checkComp;
    private String rating;
    private String accident;
    private String carDesc;

    /** Set by the DAO when the entity is loaded or stored. */
    private transient DaoSession daoSession;

    public OfflineOrder(Long id, String commonId, String orderId, int orderStatus, String vin, int brandId, String brandName, int seriesId, String seriesName, int provId, String provName, int cityId, String cityName, int colorId, String colorName, String mile, String engineNo, String plateNo, String locationAddress, String locationProvId, String locationCityId, String locationCityLgt, String locationCityLat, int checkComp, String rating, String accident, String carDesc) {
        this.id = id;
        this.commonId = commonId;
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.vin = vin;
        this.brandId = brandId;
        this.brandName = brandName;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.provId = provId;
        this.provName = provName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.colorId = colorId;
        this.colorName = colorName;
        this.mile = mile;
        this.engineNo = engineNo;
        this.plateNo = plateNo;
        this.locationAddress = locationAddress;
        this.locationProvId = locationProvId;
        this.locationCityId = locationCityId;
        this.locationCityLgt = locationCityLgt;
        this.locationCityLat = locationCityLat;
        this.checkComp = checkComp;
        this.rating = rating;
        this.accident = accident;
        this.carDesc = carDesc;
    }

    public OfflineOrder() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCommonId() {
        return commonId;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getProvId() {
        return provId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationProvId() {
        return locationProvId;
    }

    public void setLocationProvId(String locationProvId) {
        this.locationProvId = locationProvId;
    }

    public String getLocationCityId() {
        return locationCityId;
    }

    public void setLocationCityId(String locationCityId) {
        this.locationCityId = locationCityId;
    }

    public String getLocationCityLgt() {
        return locationCityLgt;
    }

    public void setLocationCityLgt(String locationCityLgt) {
        this.locationCityLgt = locationCityLgt;
    }

    public String getLocationCityLat() {
        return locationCityLat;
    }

    public void setLocationCityLat(String locationCityLat) {
        this.locationCityLat = locationCityLat;
    }

    public int getCheckComp() {
        return checkComp;
    }

    public void setCheckComp(int checkComp) {
        this.checkComp = checkComp;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAccident() {
        return accident;
    }

    public void setAccident(String accident) {
        this.accident = accident;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }

    /** The check items stored for this order (empty before the DAO has set the session). */
    public List<OfflineCheckItem> getCheckItemList() {
        if (daoSession == null) return new ArrayList<>();
        return daoSession.getOfflineCheckItemDao().queryBuilder()
                .where(OfflineCheckItemDao.Properties.OrderId.eq(orderId)).list();
    }

    /** The car pictures stored for this order (empty before the DAO has set the session). */
    public List<OfflineCarImg> getCarImgList() {
        if (daoSession == null) return new ArrayList<>();
        return daoSession.getOfflineCarImgDao().queryBuilder()
                .where(OfflineCarImgDao.Properties.OrderId.eq(orderId)).list();
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
