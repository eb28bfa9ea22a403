package com.ralrevel.price.data;

/**
 * 个人车源：车型、车况说明、估价与车主报价、发布时间与车主电话
 */
public class PersonalCar {
    private String infoId;
    private String modelName;
    private String info;
    private String evalPrice;
    private String price;
    private String time;
    private String tel;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getEvalPrice() {
        return evalPrice;
    }

    public void setEvalPrice(String evalPrice) {
        this.evalPrice = evalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
