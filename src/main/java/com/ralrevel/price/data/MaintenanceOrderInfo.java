/*
 * Holds one maintenance order record parsed by Gson. Each @SerializedName maps a JSON key onto a
 * field, which may have a different name, and unannotated fields are matched by their own names.
 * The class and its nested ButtonInfo, ZhugeIo and ShowButton types implement Serializable, so a
 * whole order can be written through Java serialization; every field type must stay Serializable
 * for that. The only logic is getId, which returns order_id, and isCanDelete, which derives a flag
 * from status.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MaintenanceOrderInfo implements Serializable {

    /**
     * The annotation pins the JSON key, so renaming this field keeps order_id mapped.
     */
    @SerializedName(value = "order_id")
    private String order_id;

    @SerializedName(value = "series_name")
    private String seriesName;


    @SerializedName("car_id")
    private String carId;

    @SerializedName("car_no")
    private String car_no;

    /**
     * The JSON key price lands in orderPrice, which getOrderPrice and setOrderPrice read and
     * write.
     */
    @SerializedName(value = "price")
    private String orderPrice;

    private String vin;

    private String engine_no;

    @SerializedName(value = "alipay_callback")
    private String alipayCallback;


    @SerializedName(value = "product_name")
    private String productName;

    @SerializedName(value = "product_desc")
    private String productDesc;

    /**
     * status is a numeric code, and order_status is a separate string held in statusStr. Both come
     * from the server, and neither is derived from the other here.
     */
    @SerializedName(value = "status")
    private int status;


    private String open_order_id;


    @SerializedName(value = "order_status")
    private String statusStr;

    @SerializedName(value = "update_time")
    private String updateTime;

    /**
     * action, hasPayed, canQuery and displayColor carry no annotation and are matched by name.
     * hasPayed and canQuery default to false when their keys are missing.
     */
    private String action;

    private boolean hasPayed;

    private boolean canQuery;

    private String displayColor;


    /**
     * The JSON key log_status is stored in logId and exposed through getLogId and setLogId.
     */
    @SerializedName(value = "log_status")
    private String logId;
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    /**
     * Primitive int, so an absent order_type key leaves 0.
     */
    @SerializedName("order_type")
    private int orderType;


    /**
     * Returns the object parsed from the show_button key, whose field is declared further down;
     * null when the key is absent.
     */
    public ShowButton getShowButton() {
        return showButton;
    }

    public void setShowButton(ShowButton showButton) {
        this.showButton = showButton;
    }

    public String getPopMsg() {
        return popMsg;
    }

    public void setPopMsg(String popMsg) {
        this.popMsg = popMsg;
    }

    @SerializedName("show_button")
    private ShowButton showButton;
    @SerializedName("pop_msg")
    private String popMsg;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int order_type) {
        this.orderType = order_type;
    }

    /**
     * report_url, requery_status and title have no annotation and rely on matching names.
     */
    private String report_url;
    /**
     * Filled from car_type; defaults to 0 when absent.
     */
    @SerializedName("car_type")
    private int carType;

    private String requery_status;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public ButtonInfo getButton_info() {
        return button_info;
    }

    public void setButton_info(ButtonInfo button_info) {
        this.button_info = button_info;
    }

    /**
     * Matched by name and holds a ButtonInfo, whose fields can be reached both directly and
     * through getters.
     */
    private ButtonInfo button_info;

    /**
     * Boxed Boolean, so a missing is_record key stays null rather than false.
     */
    private Boolean is_record;

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public Boolean getIs_record() {
        return is_record;
    }

    public void setIs_record(Boolean is_record) {
        this.is_record = is_record;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getRequery_status() {
        return requery_status;
    }

    public void setRequery_status(String requery_status) {
        this.requery_status = requery_status;
    }

    public String getOpen_order_id() {
        return open_order_id;
    }

    public void setOpen_order_id(String open_order_id) {
        this.open_order_id = open_order_id;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public void setFailed_reason(String failed_reason) {
        this.failed_reason = failed_reason;
    }

    private String failed_reason;

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String stroke_color) {
        this.strokeColor = stroke_color;
    }

    public String getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(String solid_color) {
        this.solidColor = solid_color;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String log_id) {
        this.logId = log_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Alias of getOrder_id that returns the same order_id field.
     */
    public String getId() {
        return order_id;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String series_name) {
        this.seriesName = series_name;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String price) {
        this.orderPrice = price;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    public String getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String product_name) {
        this.productName = product_name;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String product_desc) {
        this.productDesc = product_desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String status_str) {
        this.statusStr = status_str;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String update_time) {
        this.updateTime = update_time;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isHasPayed() {
        return hasPayed;
    }

    public void setHasPayed(boolean hasPayed) {
        this.hasPayed = hasPayed;
    }

    public boolean isCanQuery() {
        return canQuery;
    }

    public void setCanQuery(boolean canQuery) {
        this.canQuery = canQuery;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    @SerializedName("format_time")
    private String format_time;

    public String getFormat_time() {
        return format_time;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    @SerializedName("refund_msg")
    private String refundMsg;

    public String getRefundMsg() {
        return refundMsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    /**
     * Declared after its accessors; Gson maps it from the content key regardless of position.
     */
    @SerializedName("content")
    private String content;

    /**
     * Mapped from register_pic. For a List field Gson builds an ArrayList, and the field stays
     * null if the key is absent.
     */
    @SerializedName("register_pic")
    private List<String> register_pic;

    public List<String> getRegister_pic() {
        return register_pic;
    }

    public void setRegister_pic(List<String> register_pic) {
        this.register_pic = register_pic;
    }

    /**
     * Same rule as in InsuranceInfoDetail: returns true unless status is 2 or 5, so a default
     * status of 0 returns true.
     */
    public boolean isCanDelete() {
        return status != 2 && status != 5;
    }

    /**
     * Button data with a name, a url and a ZhugeIo record. The public fields and the getters refer
     * to the same values.
     */
    public static class ButtonInfo implements Serializable {
        public String name;
        public String url;
        public ZhugeIo zhugeio;

        public ZhugeIo getZhugeio() {
            return zhugeio;
        }

        public void setZhugeio(ZhugeIo zhugeio) {
            this.zhugeio = zhugeio;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Name, key and value strings nested under a button. ShowButton also uses this type, so a
         * change here affects both.
         */
        public static class ZhugeIo implements Serializable {
            public String name;
            public String key;
            public String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Like ButtonInfo, but with a show_type code and private fields. Its zhugeio field uses
     * ButtonInfo's nested ZhugeIo type.
     */
    public static class ShowButton implements Serializable {
       private int show_type;
       private String name;

       private String url;
       private ButtonInfo.ZhugeIo zhugeio;

        public int getShow_type() {
            return show_type;
        }

        public void setShow_type(int show_type) {
            this.show_type = show_type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public ButtonInfo.ZhugeIo getZhugeio() {
            return zhugeio;
        }

        public void setZhugeio(ButtonInfo.ZhugeIo zhugeio) {
            this.zhugeio = zhugeio;
        }
    }
}
