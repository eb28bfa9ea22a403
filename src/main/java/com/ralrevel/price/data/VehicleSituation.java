/*
 * Holds one vehicle-situation record that Gson fills through the @SerializedName keys, and carries
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor move the
 * same sixteen fields in the same order, so the two must be edited together. The nested ShowButton
 * and its ZhugeIo are written through writeParcelable and rebuilt by their own CREATOR fields.
 * canDel derives a single flag from status.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleSituation implements Parcelable {

    /**
     * 订单id
     */
    @SerializedName("order_id")
    private String orderId;

    @SerializedName("title")
    private String title;//title

    @SerializedName("vin")
    private String vin;

    /**
     * A plain int, so a missing "status" key leaves 0, which canDel treats as deletable.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("stroke_color")
    private String strokeColor;

    @SerializedName("solid_color")
    private String solidColor;

    @SerializedName("report_url")
    private String reportUrl;

    /**
     * 退款的文案
     */
    @SerializedName("refund_msg")
    private String refundMsg;

    @SerializedName("content")
    private String content;

    /**
     * A boxed Boolean can be null when the key is absent, but the parceled form keeps only true or
     * false.
     */
    @SerializedName("is_record")
    private Boolean is_record;

    /**
     * Parceled with writeStringList and rebuilt as an ArrayList by createStringArrayList; a null
     * list is written as a null marker and reads back as null.
     */
    @SerializedName("register_pic")
    private List<String> register_pic;

    @SerializedName("engine_no")
    private String engine_no;

    @SerializedName("car_no")
    private String carNo;

    @SerializedName("order_msg")
    private String orderMsg;

    public String getOrderMsg() {
        return orderMsg;
    }

    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

    /**"show_button":{"show_type":0,"name":"","url":"","zhugeio":{"name":"","key":"","value":""}}*/
    @SerializedName("show_button")
    private ShowButton show_button;

    public ShowButton getShow_button() {
        return show_button;
    }

    public void setShow_button(ShowButton show_button) {
        this.show_button = show_button;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public List<String> getRegister_pic() {
        return register_pic;
    }

    public void setRegister_pic(List<String> register_pic) {
        this.register_pic = register_pic;
    }

    public Boolean getIs_record() {
        return is_record;
    }

    public void setIs_record(Boolean is_record) {
        this.is_record = is_record;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(String solidColor) {
        this.solidColor = solidColor;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns false only when status is 2. For example, status 0, 1 or 3 gives true, and so does
     * the default 0 from a missing key.
     */
    public boolean canDel() {
        return status != 2;
    }


    /**
     * The write order is the wire format. The Parcel constructor reads the same types in the same
     * sequence, so adding, removing or reordering a field here without mirroring it there shifts
     * every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.title);
        dest.writeString(this.vin);
        dest.writeInt(this.status);
        dest.writeString(this.timestamp);
        dest.writeString(this.strokeColor);
        dest.writeString(this.solidColor);
        dest.writeString(this.reportUrl);
        dest.writeString(this.refundMsg);
        dest.writeString(this.content);
        // Boolean.TRUE.equals turns both null and false into 0, so a null is_record comes back as
        // false, never null.
        dest.writeByte((byte) (Boolean.TRUE.equals(this.is_record) ? 1 : 0));
        dest.writeStringList(this.register_pic);
        dest.writeString(this.engine_no);
        dest.writeString(this.carNo);
        dest.writeString(this.orderMsg);
        // writeParcelable records the class name before the content. When show_button is null it
        // writes a null marker, which readParcelable turns back into null.
        dest.writeParcelable(this.show_button, flags);
    }

    /**
     * An empty constructor; every field keeps its Java default until it is set.
     */
    public VehicleSituation() {
    }

    /**
     * Mirrors writeToParcel step for step; CREATOR calls it to rebuild an instance.
     */
    protected VehicleSituation(Parcel in) {
        this.orderId = in.readString();
        this.title = in.readString();
        this.vin = in.readString();
        this.status = in.readInt();
        this.timestamp = in.readString();
        this.strokeColor = in.readString();
        this.solidColor = in.readString();
        this.reportUrl = in.readString();
        this.refundMsg = in.readString();
        this.content = in.readString();
        // Any nonzero byte means true; writeToParcel only writes 0 or 1.
        this.is_record = in.readByte() != 0;
        this.register_pic = in.createStringArrayList();
        this.engine_no = in.readString();
        this.carNo = in.readString();
        this.orderMsg = in.readString();
        // Passing ShowButton's class loader lets the Parcel resolve the nested class named in the
        // written data.
        this.show_button = in.readParcelable(ShowButton.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to unparcel the class; newArray supplies correctly
     * typed arrays.
     */
    public static final Parcelable.Creator<VehicleSituation> CREATOR = new Parcelable.Creator<VehicleSituation>() {
        @Override
        public VehicleSituation createFromParcel(Parcel source) {
            return new VehicleSituation(source);
        }

        @Override
        public VehicleSituation[] newArray(int size) {
            return new VehicleSituation[size];
        }
    };

    /**
     * 0 means no file descriptors are among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public static class ShowButton implements Parcelable {
        private int show_type;
        private String name;
        private String url;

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

        public ZhugeIo getZhugeio() {
            return zhugeio;
        }

        public void setZhugeio(ZhugeIo zhugeio) {
            this.zhugeio = zhugeio;
        }

        /**
         * Declared after its accessors; source position affects neither Gson nor the parcel order,
         * which writeToParcel fixes explicitly.
         */
        private ZhugeIo zhugeio;

        /**
         * Three public strings, readable directly or through the accessors. The only constructor
         * takes a Parcel and is protected, so it is usable from the package, from subclasses and
         * through CREATOR.
         */
        public static class ZhugeIo implements Parcelable {
            public String name;
            public String key;
            public String value;

            /**
             * Reads name, key and value in exactly the order writeToParcel writes them.
             */
            protected ZhugeIo(Parcel in) {
                name = in.readString();
                key = in.readString();
                value = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(key);
                dest.writeString(value);
            }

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

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ZhugeIo> CREATOR = new Creator<ZhugeIo>() {
                @Override
                public ZhugeIo createFromParcel(Parcel in) {
                    return new ZhugeIo(in);
                }

                @Override
                public ZhugeIo[] newArray(int size) {
                    return new ZhugeIo[size];
                }
            };
        }

        /**
         * Must read an int, two strings and a parcelable, matching writeToParcel below.
         */
        protected ShowButton(Parcel in) {
            show_type = in.readInt();
            name = in.readString();
            url = in.readString();
            // ZhugeIo's class loader resolves the nested class named in the parcel; a null written
            // by writeParcelable reads back as null.
            zhugeio = in.readParcelable(ZhugeIo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(show_type);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeParcelable(zhugeio, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The static CREATOR field Android requires by name to unparcel ShowButton.
         */
        public static final Creator<ShowButton> CREATOR = new Creator<ShowButton>() {
            @Override
            public ShowButton createFromParcel(Parcel in) {
                return new ShowButton(in);
            }

            @Override
            public ShowButton[] newArray(int size) {
                return new ShowButton[size];
            }
        };
    }
}
