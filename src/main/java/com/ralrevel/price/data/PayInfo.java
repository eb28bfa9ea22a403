package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

/**
 * 支付订单，由 Gson 或 DataUtil.covertPayInfoFromJson 从下单接口的回应读出
 */
public class PayInfo {
    private String id;
    private String content;
    private String active;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_desc")
    private String productDesc;
    private String amount;
    @SerializedName("base_fee")
    private String baseFee;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("device_num")
    private String deviceNum;
    private String discount;
    @SerializedName("mouth")
    private String month;
    @SerializedName("tariff_code")
    private String tariffCode;
    @SerializedName("order_number")
    private String orderNumber;
    @SerializedName("alipay_callback")
    private String alipayCallback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(String baseFee) {
        this.baseFee = baseFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }
}
