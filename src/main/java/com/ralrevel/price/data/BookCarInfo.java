package com.ralrevel.price.data;

/**
 * 询价列表的一条：车型、描述与图片；show_type 为 "2" 时是一张引导图（params）
 */
public class BookCarInfo {
    private String car_id;
    private String model_name;
    private String desc;
    private String pic;
    private String priceDesc;
    private String create_time;
    private String year;
    private int type;
    private boolean is_has_video;
    private boolean stick;
    private String show_type;
    private GuideParams params;

    public String getCar_id() {
        return car_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getYear() {
        return year;
    }

    public int getType() {
        return type;
    }

    public boolean isIs_has_video() {
        return is_has_video;
    }

    public boolean isStick() {
        return stick;
    }

    public String getShow_type() {
        return show_type;
    }

    public GuideParams getParams() {
        return params;
    }
}
