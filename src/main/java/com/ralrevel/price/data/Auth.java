/*
 * Models an authorization payload read from JSON and passed between Android components. Gson maps
 * keys to fields through @SerializedName, and fields without it, such as user_type and manage, use
 * their own names as keys. Every class here implements Parcelable the same way: writeToParcel
 * writes fields in a fixed order, a protected Parcel constructor reads them back in that same
 * order, and a public static CREATOR is what Android calls to build instances and arrays. Auth
 * nests two InfoBean objects, InfoBean nests an IdNoPicBean, and that holds two PicBean objects,
 * so each level hands its children to their own parceling code.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Auth is the outer object; writing it into a Parcel also writes both InfoBean objects and both
 * lists, so its size grows with everything they hold.
 */
public class Auth implements Parcelable {
    @SerializedName("user")
    private InfoBean user;
    @SerializedName("shop")
    private InfoBean shop;
    /**
     * is_owner is kept as a String, not a boolean, so it holds whatever text the JSON carries and
     * callers compare strings.
     */
    @SerializedName("is_owner")
    private String isOwner;
    private List<UserTypeBean> user_type;
    private List<ManageType> manage;

    public InfoBean getUser() {
        return user;
    }

    public void setUser(InfoBean user) {
        this.user = user;
    }

    public InfoBean getShop() {
        return shop;
    }

    public void setShop(InfoBean shop) {
        this.shop = shop;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    public List<UserTypeBean> getUser_type() {
        return user_type;
    }

    public void setUser_type(List<UserTypeBean> user_type) {
        this.user_type = user_type;
    }

    public List<ManageType> getManage() {
        return manage;
    }

    public void setManage(List<ManageType> manage) {
        this.manage = manage;
    }

    /**
     * Leaves every field null; Gson can build an instance through this constructor and then fill
     * its fields.
     */
    public Auth() {
    }

    /**
     * The same type holds both the user and the shop entries. Its fields go into a Parcel in
     * declaration order, so a new field needs a write and a read at the same position in both
     * methods.
     */
    public static class InfoBean implements Parcelable {
        /**
         * Keys such as cert_status and id_no are snake_case in the JSON and camelCase here; the
         * annotation, not the field name, decides the key, so renaming a field leaves parsing
         * unchanged but editing an annotation changes which key is read.
         */
        @SerializedName("cert_status")
        private String certStatus;
        @SerializedName("name")
        private String name;
        @SerializedName("id_no")
        private String idNo;
        @SerializedName("user_type")
        private String userType;
        @SerializedName("id_no_pic")
        private IdNoPicBean idNoPic;
        @SerializedName("reject_comments")
        private String rejectComments;
        @SerializedName("shop_name")
        private String shopName;
        /**
         * location is a City written with writeParcelable, so City has to implement Parcelable for
         * this class to compile.
         */
        @SerializedName("location")
        private City location;
        @SerializedName("cert_pic")
        private String certPic;
        @SerializedName("door_pic")
        private String doorPic;
        @SerializedName("dealer_url")
        private String dealerUrl;
        @SerializedName("permissions")
        private String permissions;
        @SerializedName("export_idcard_msg")
        private String exportIdCardMsg;
        /**
         * The only primitive here: it defaults to false when the JSON lacks show_dealer and
         * travels through a Parcel as a single byte.
         */
        @SerializedName("show_dealer")
        private boolean showDealer;

        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public String getDealerUrl() {
            return dealerUrl;
        }

        public void setDealerUrl(String dealerUrl) {
            this.dealerUrl = dealerUrl;
        }

        public String getCertStatus() {
            return certStatus;
        }

        public void setCertStatus(String certStatus) {
            this.certStatus = certStatus;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdNo() {
            return idNo;
        }

        public void setIdNo(String idNo) {
            this.idNo = idNo;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public IdNoPicBean getIdNoPic() {
            return idNoPic;
        }

        public void setIdNoPic(IdNoPicBean idNoPic) {
            this.idNoPic = idNoPic;
        }

        public String getRejectComments() {
            return rejectComments;
        }

        public void setRejectComments(String rejectComments) {
            this.rejectComments = rejectComments;
        }

        public City getLocation() {
            return location;
        }

        public void setLocation(City location) {
            this.location = location;
        }

        public String getCertPic() {
            return certPic;
        }

        public void setCertPic(String certPic) {
            this.certPic = certPic;
        }

        public String getDoorPic() {
            return doorPic;
        }

        public void setDoorPic(String doorPic) {
            this.doorPic = doorPic;
        }

        public String getExportIdCardMsg() {
            return exportIdCardMsg;
        }

        public void setExportIdCardMsg(String exportIdCardMsg) {
            this.exportIdCardMsg = exportIdCardMsg;
        }

        public boolean isShowDealer() {
            return showDealer;
        }

        public void setShowDealer(boolean showDealer) {
            this.showDealer = showDealer;
        }

        /**
         * Groups the enable text with two PicBean entries, front and reverse, each parceled as its
         * own object.
         */
        public static class IdNoPicBean implements Parcelable {
            @SerializedName("enable")
            private String enable;
            @SerializedName("front")
            private PicBean front;
            @SerializedName("reverse")
            private PicBean reverse;

            public String getEnable() {
                return enable;
            }

            public void setEnable(String enable) {
                this.enable = enable;
            }

            public PicBean getFront() {
                return front;
            }

            public void setFront(PicBean front) {
                this.front = front;
            }

            public PicBean getReverse() {
                return reverse;
            }

            public void setReverse(PicBean reverse) {
                this.reverse = reverse;
            }

            /**
             * Innermost bean of three strings, written and read as text in the order text, pic,
             * sample.
             */
            public static class PicBean implements Parcelable {
                @SerializedName("text")
                private String text;
                @SerializedName("pic")
                private String pic;
                @SerializedName("sample")
                private String sample;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getPic() {
                    return pic;
                }

                public void setPic(String pic) {
                    this.pic = pic;
                }

                public String getSample() {
                    return sample;
                }

                public void setSample(String sample) {
                    this.sample = sample;
                }


                /**
                 * Returns 0 because nothing written here is a file descriptor; the same holds for
                 * every describeContents in this file.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {
                    parcel.writeString(this.text);
                    parcel.writeString(this.pic);
                    parcel.writeString(this.sample);
                }

                /**
                 * The no-arg constructor leaves all three strings null; the Parcel constructor
                 * below is what CREATOR uses.
                 */
                public PicBean() {}

                protected PicBean(Parcel in) {
                    this.text = in.readString();
                    this.pic = in.readString();
                    this.sample = in.readString();
                }

                public static final Creator<PicBean> CREATOR = new Creator<PicBean>() {
                    @Override
                    public PicBean createFromParcel(Parcel source) {return new PicBean(source);}

                    @Override
                    public PicBean[] newArray(int size) {return new PicBean[size];}
                };
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.enable);
                // writeParcelable stores the class name before the contents and a null marker for
                // a null field, so a missing front or reverse is read back as null.
                parcel.writeParcelable(this.front, 0);
                parcel.writeParcelable(this.reverse, 0);
            }

            public IdNoPicBean() {
            }

            protected IdNoPicBean(Parcel in) {
                this.enable = in.readString();
                // PicBean's class loader lets the Parcel find that class by the name written
                // above.
                this.front = in.readParcelable(PicBean.class.getClassLoader());
                this.reverse = in.readParcelable(PicBean.class.getClassLoader());
            }

            public static final Creator<IdNoPicBean> CREATOR = new Creator<IdNoPicBean>() {
                @Override
                public IdNoPicBean createFromParcel(Parcel source) {return new IdNoPicBean(source);}

                @Override
                public IdNoPicBean[] newArray(int size) {return new IdNoPicBean[size];}
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.certStatus);
            parcel.writeString(this.name);
            parcel.writeString(this.idNo);
            parcel.writeString(this.userType);
            // The caller's flags are passed through to the nested IdNoPicBean and City writes.
            parcel.writeParcelable(this.idNoPic, i);
            parcel.writeString(this.rejectComments);
            parcel.writeString(this.shopName);
            parcel.writeParcelable(this.location, i);
            parcel.writeString(this.certPic);
            parcel.writeString(this.doorPic);
            parcel.writeString(this.dealerUrl);
            parcel.writeString(this.permissions);
            parcel.writeString(this.exportIdCardMsg);
            // The boolean becomes byte 1 for true and 0 for false.
            parcel.writeByte(this.showDealer ? (byte) 1 : (byte) 0);
        }

        public InfoBean() {
        }

        /**
         * Reads the fourteen values in the order writeToParcel wrote them; strings written as null
         * come back null.
         */
        protected InfoBean(Parcel in) {
            this.certStatus = in.readString();
            this.name = in.readString();
            this.idNo = in.readString();
            this.userType = in.readString();
            this.idNoPic = in.readParcelable(IdNoPicBean.class.getClassLoader());
            this.rejectComments = in.readString();
            this.shopName = in.readString();
            this.location = in.readParcelable(City.class.getClassLoader());
            this.certPic = in.readString();
            this.doorPic = in.readString();
            this.dealerUrl = in.readString();
            this.permissions = in.readString();
            this.exportIdCardMsg = in.readString();
            // Any nonzero byte reads as true, so the 1 written above round-trips to true.
            this.showDealer = in.readByte() != 0;
        }

        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {return new InfoBean(source);}

            @Override
            public InfoBean[] newArray(int size) {return new InfoBean[size];}
        };
    }

    public static class UserTypeBean implements Parcelable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.id);
            parcel.writeString(this.name);
        }

        public UserTypeBean() {
        }

        /**
         * Reads id then name, matching writeToParcel above.
         */
        protected UserTypeBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public static final Creator<UserTypeBean> CREATOR = new Creator<UserTypeBean>() {
            @Override
            public UserTypeBean createFromParcel(Parcel source) {return new UserTypeBean(source);}

            @Override
            public UserTypeBean[] newArray(int size) {return new UserTypeBean[size];}
        };
    }

    /**
     * Android locates this public static field by the name CREATOR when rebuilding an Auth from a
     * Parcel, so renaming it breaks unparceling.
     */
    public static final Creator<Auth> CREATOR = new Creator<Auth>() {
        @Override
        public Auth createFromParcel(Parcel source) {return new Auth(source);}

        @Override
        public Auth[] newArray(int size) {return new Auth[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each InfoBean is written with its class name, so a null user or shop is read back as
        // null rather than as an empty bean.
        parcel.writeParcelable(this.user, i);
        parcel.writeParcelable(this.shop, i);
        parcel.writeString(this.isOwner);
        // writeList writes the size and then each element through writeValue; a null list is
        // written as size -1.
        parcel.writeList(this.user_type);
        parcel.writeList(this.manage);
    }

    protected Auth(Parcel in) {
        this.user = in.readParcelable(InfoBean.class.getClassLoader());
        this.shop = in.readParcelable(InfoBean.class.getClassLoader());
        this.isOwner = in.readString();
        // Both lists are created before reading because readList appends into an existing list. A
        // list written as null has size -1, adds no items and comes back empty, so after
        // unparceling user_type and manage are never null.
        this.user_type = new ArrayList<UserTypeBean>();
        this.manage = new ArrayList<ManageType>();
        // Reads must follow the write order exactly: user, shop, isOwner, user_type, manage; a
        // swap shifts every later read onto the wrong bytes.
        in.readList(this.user_type, UserTypeBean.class.getClassLoader());
        in.readList(this.manage, ManageType.class.getClassLoader());
    }
}
