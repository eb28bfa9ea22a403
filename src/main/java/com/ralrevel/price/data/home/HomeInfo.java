/*
 * Holds a large set of display settings as plain fields with getters and setters: lists of
 * buttons, titled groups of buttons, headline blocks with tags, show flags, message strings and
 * several small option objects, all declared as nested types. Every type here implements
 * Parcelable, so a whole HomeInfo can be flattened into an Android Parcel and rebuilt from it.
 * Serialization is strictly positional: each writeToParcel emits its fields in a fixed order, and
 * the protected Parcel constructor, reached through the static CREATOR, reads them back in that
 * same order, so the two lists must always change together. Nested objects are written through
 * their own writeToParcel, so one HomeInfo parcel holds ToolsModel, TopLine, ToolsBtnBean and the
 * rest inline. ToolsBtnBean, the most reused type, compares and hashes by id alone.
 */
package com.ralrevel.price.data.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Root object. Its fields are package-private, so classes in this package can set them directly,
 * while other code goes through the accessors. Each field declared below is part of the parcel
 * layout, and the declaration order matches the write order, which makes the two easy to check
 * against each other; a new field needs an entry in both writeToParcel and the Parcel constructor,
 * at the same position.
 */
public class HomeInfo implements Parcelable {

    /**
     * Lists of ToolsBtnBean are parcelled with writeTypedList and rebuilt with
     * ToolsBtnBean.CREATOR, so every element must be exactly that type; a null list stays null
     * after a round trip.
     */
    List<ToolsBtnBean> banner;
    /**
     * The four ToolsModel fields share one type and are written one after another; swapping two of
     * them in only one of writeToParcel or the constructor would quietly exchange their contents
     * after a round trip instead of failing.
     */
    ToolsModel pay_car;
    ToolsModel main;
    ToolsModel money;
    ToolsModel tool;
    /**
     * Three fields of the same TopLine type; the same ordering care applies to them as to the
     * ToolsModel group above.
     */
    TopLine top_line;
    TopLine home_ownbusiness_car;
    TopLine dealer_circle;
    PostCar post_car;
    /**
     * Plain int written with writeInt; the code gives it no unit and does no conversion, and it is
     * 0 until set.
     */
    int car_source_update_time;
    String vin_msg;
    /**
     * The four show_ booleans default to false and are parcelled as 1 or 0. They sit before
     * collection in the parcel, while the message strings declared after collection come after it.
     */
    boolean show_vin;
    boolean show_personal;
    boolean show_carrier;
    boolean show_dishonest;
    /**
     * Refers to the nested HomeInfo.Collection declared below, not java.util.Collection; only
     * java.util.List is imported, so the simple name resolves to the member class.
     */
    Collection collection;
    String illegal_msg;
    String personal_msg;
    String carrier_msg;
    String dishonest_msg;
    List<ToolsBtnBean> mine_tools;
    List<ToolsBtnBean> top_more;
    ArticleModuleBean article_module;
    ToolsBtnBean my_account;
    LoginTip login_tip;
    GammaToRight gamma_to_right;
    List<ToolsBtnBean> dealer_button;
    List<ToolsBtnBean> car_vin;
    String car_transaction_name;
    EpcButton epc_button;
    VinQuery vin_query;
    /**
     * Kept as an opaque String; nothing in this class parses or checks it.
     */
    String button_sort;
    List<ToolsBtnBean> banner_under;


    public String getButton_sort() {
        return button_sort;
    }

    public void setButton_sort(String button_sort) {
        this.button_sort = button_sort;
    }

    public List<ToolsBtnBean> getBanner_under() {
        return banner_under;
    }

    public void setBanner_under(List<ToolsBtnBean> banner_under) {
        this.banner_under = banner_under;
    }

    public VinQuery getVin_query() {
        return vin_query;
    }

    public void setVin_query(VinQuery vin_query) {
        this.vin_query = vin_query;
    }

    public EpcButton getEpc_button() {
        return epc_button;
    }

    public void setEpc_button(EpcButton epc_button) {
        this.epc_button = epc_button;
    }

    public String getCar_transaction_name() {
        return car_transaction_name;
    }

    public void setCar_transaction_name(String car_transaction_name) {
        this.car_transaction_name = car_transaction_name;
    }

    public LoginTip getLogin_tip() {
        return login_tip;
    }

    public void setLogin_tip(LoginTip login_tip) {
        this.login_tip = login_tip;
    }

    /**
     * Getters hand back the stored reference itself, so a caller that edits a returned list edits
     * this HomeInfo's list too; setters likewise keep the caller's object rather than a copy.
     */
    public List<ToolsBtnBean> getBanner() {
        return banner;
    }

    public void setBanner(List<ToolsBtnBean> banner) {
        this.banner = banner;
    }

    public ToolsModel getPay_car() {
        return pay_car;
    }

    public boolean isShow_dishonest() {
        return show_dishonest;
    }

    public void setShow_dishonest(boolean show_dishonest) {
        this.show_dishonest = show_dishonest;
    }

    public String getDishonest_msg() {
        return dishonest_msg;
    }

    public void setDishonest_msg(String dishonest_msg) {
        this.dishonest_msg = dishonest_msg;
    }

    public String getCarrier_msg() {
        return carrier_msg;
    }

    public void setCarrier_msg(String carrier_msg) {
        this.carrier_msg = carrier_msg;
    }

    public boolean isShow_carrier() {
        return show_carrier;
    }

    public void setShow_carrier(boolean show_carrier) {
        this.show_carrier = show_carrier;
    }

    public void setPay_car(ToolsModel pay_car) {
        this.pay_car = pay_car;
    }

    public ToolsModel getMain() {
        return main;
    }

    public void setMain(ToolsModel main) {
        this.main = main;
    }

    public ToolsModel getMoney() {
        return money;
    }

    public void setMoney(ToolsModel money) {
        this.money = money;
    }

    public ToolsModel getTool() {
        return tool;
    }

    public void setTool(ToolsModel tool) {
        this.tool = tool;
    }

    public TopLine getTop_line() {
        return top_line;
    }

    public void setTop_line(TopLine top_line) {
        this.top_line = top_line;
    }

    public TopLine getDealer_circle() {
        return dealer_circle;
    }

    public void setDealer_circle(TopLine dealer_circle) {
        this.dealer_circle = dealer_circle;
    }

    public GammaToRight getGamma_to_right() {
        return gamma_to_right;
    }

    public void setGamma_to_right(GammaToRight gamma_to_right) {
        this.gamma_to_right = gamma_to_right;
    }

    public TopLine getHome_ownbusiness_car() {
        return home_ownbusiness_car;
    }

    public void setHome_ownbusiness_car(TopLine home_ownbusiness_car) {
        this.home_ownbusiness_car = home_ownbusiness_car;
    }

    public PostCar getPost_car() {
        return post_car;
    }

    public void setPost_car(PostCar post_car) {
        this.post_car = post_car;
    }

    public int getCar_source_update_time() {
        return car_source_update_time;
    }

    public void setCar_source_update_time(int car_source_update_time) {
        this.car_source_update_time = car_source_update_time;
    }

    public String getVin_msg() {
        return vin_msg;
    }

    public void setVin_msg(String vin_msg) {
        this.vin_msg = vin_msg;
    }

    public boolean isShow_vin() {
        return show_vin;
    }

    public void setShow_vin(boolean show_vin) {
        this.show_vin = show_vin;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public String getIllegal_msg() {
        return illegal_msg;
    }

    public void setIllegal_msg(String illegal_msg) {
        this.illegal_msg = illegal_msg;
    }

    public boolean isShow_personal() {
        return show_personal;
    }

    public void setShow_personal(boolean show_personal) {
        this.show_personal = show_personal;
    }

    public String getPersonal_msg() {
        return personal_msg;
    }

    public void setPersonal_msg(String personal_msg) {
        this.personal_msg = personal_msg;
    }

    public List<ToolsBtnBean> getMine_tools() {
        return mine_tools;
    }

    public void setMine_tools(List<ToolsBtnBean> mine_tools) {
        this.mine_tools = mine_tools;
    }

    public List<ToolsBtnBean> getTop_more() {
        return top_more;
    }

    public void setTop_more(List<ToolsBtnBean> top_more) {
        this.top_more = top_more;
    }

    public List<ToolsBtnBean> getDealer_button() {
        return dealer_button;
    }

    public void setDealer_button(List<ToolsBtnBean> dealer_button) {
        this.dealer_button = dealer_button;
    }

    public List<ToolsBtnBean> getCar_vin() {
        return car_vin;
    }

    public void setCar_vin(List<ToolsBtnBean> car_vin) {
        this.car_vin = car_vin;
    }

    public ArticleModuleBean getArticle_module() {
        return article_module;
    }

    public void setArticle_module(ArticleModuleBean article_module) {
        this.article_module = article_module;
    }

    public ToolsBtnBean getMy_account() {
        return my_account;
    }

    public void setMy_account(ToolsBtnBean my_account) {
        this.my_account = my_account;
    }

    /**
     * Groups a title, an api_url string and a single look_more button; in the parcel these are two
     * strings followed by the nested ToolsBtnBean with its class name.
     */
    public static class ArticleModuleBean implements Parcelable {

        private String title;
        private String api_url;
        private ToolsBtnBean look_more;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getApi_url() {
            return api_url;
        }

        public void setApi_url(String api_url) {
            this.api_url = api_url;
        }

        public ToolsBtnBean getLook_more() {
            return look_more;
        }

        public void setLook_more(ToolsBtnBean look_more) {
            this.look_more = look_more;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.api_url);
            // writeParcelable records the object's class name before its contents, so a null
            // look_more is written as a null marker and reads back as null.
            dest.writeParcelable(this.look_more, flags);
        }

        public ArticleModuleBean() {
        }

        /**
         * Reads title, api_url and look_more in exactly the order writeToParcel wrote them.
         */
        protected ArticleModuleBean(Parcel in) {
            this.title = in.readString();
            this.api_url = in.readString();
            // The class loader given here is used to resolve the class name stored in the parcel,
            // so the nested ToolsBtnBean type can be found.
            this.look_more = in.readParcelable(ToolsBtnBean.class.getClassLoader());
        }

        /**
         * Returning 0 declares that the parcelled data carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel readers find this field by reflection, so it must stay public, static and named
         * CREATOR; createFromParcel delegates to the Parcel constructor, and newArray only
         * allocates an array of nulls of the requested size.
         */
        public static final Creator<ArticleModuleBean> CREATOR = new Creator<ArticleModuleBean>() {
            @Override
            public ArticleModuleBean createFromParcel(Parcel source) {
                return new ArticleModuleBean(source);
            }

            @Override
            public ArticleModuleBean[] newArray(int size) {
                return new ArticleModuleBean[size];
            }
        };
    }

    /**
     * A titled group: title and msg strings plus a btn list of ToolsBtnBean. HomeInfo uses it for
     * pay_car, main, money and tool.
     */
    public static class ToolsModel implements Parcelable {
        String title;
        String msg;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<ToolsBtnBean> getBtn() {
            return btn;
        }

        public void setBtn(List<ToolsBtnBean> btn) {
            this.btn = btn;
        }

        /**
         * Declared after its accessors but still part of the parcel, written last after title and
         * msg.
         */
        List<ToolsBtnBean> btn;

        public ToolsModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.msg);
            // writeTypedList writes the element count, or -1 for a null list, then each element's
            // contents without its class name, so the reader must know the element type in
            // advance.
            dest.writeTypedList(this.btn);
        }

        protected ToolsModel(Parcel in) {
            this.title = in.readString();
            this.msg = in.readString();
            // createTypedArrayList uses ToolsBtnBean.CREATOR for every element; it returns null
            // when the writer recorded a null list and an empty ArrayList for an empty one.
            this.btn = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        }

        public static final Creator<ToolsModel> CREATOR = new Creator<ToolsModel>() {
            @Override
            public ToolsModel createFromParcel(Parcel source) {
                return new ToolsModel(source);
            }

            @Override
            public ToolsModel[] newArray(int size) {
                return new ToolsModel[size];
            }
        };
    }

    /**
     * Describes one button or entry: display strings, picture and link URLs, four flags, a nested
     * ZhugeIO object and an id. It is reused for banners, tool groups, look_more links, account
     * entries and EPC buttons across the other types.
     */
    public static class ToolsBtnBean implements Parcelable {

        private String text;
        private String key;
        private String label;
        private String number;
        /**
         * These two flags are package-private while the rest are private; both still travel
         * through the parcel as bytes, like need_login and enabled.
         */
        boolean show_dot;
        boolean need_identify;
        private String pic_url;
        private String url;
        private boolean need_login;
        private boolean enabled;
        private String umeng_event_id;
        private ZhugeIO zhugeio;
        private String id;
        private String title;
        private String dot_pic_url;
        private String desc;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isShow_dot() {
            return show_dot;
        }

        public void setShow_dot(boolean show_dot) {
            this.show_dot = show_dot;
        }

        public boolean isNeed_identify() {
            return need_identify;
        }

        public void setNeed_identify(boolean need_identify) {
            this.need_identify = need_identify;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getUmeng_event_id() {
            return umeng_event_id;
        }

        public void setUmeng_event_id(String umeng_event_id) {
            this.umeng_event_id = umeng_event_id;
        }

        public ZhugeIO getZhugeio() {
            return zhugeio;
        }

        public void setZhugeio(ZhugeIO zhugeio) {
            this.zhugeio = zhugeio;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDot_pic_url() {
            return dot_pic_url;
        }

        public void setDot_pic_url(String dot_pic_url) {
            this.dot_pic_url = dot_pic_url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public ToolsBtnBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is four strings, two flag bytes, pic_url and url, two more flag bytes,
            // umeng_event_id, the nested zhugeio, then id, title, dot_pic_url and desc; the
            // constructor below must match this sequence field for field.
            dest.writeString(this.text);
            dest.writeString(this.key);
            dest.writeString(this.label);
            dest.writeString(this.number);
            // Each boolean becomes one value in the parcel: 1 for true, 0 for false.
            dest.writeByte(this.show_dot ? (byte) 1 : (byte) 0);
            dest.writeByte(this.need_identify ? (byte) 1 : (byte) 0);
            dest.writeString(this.pic_url);
            dest.writeString(this.url);
            dest.writeByte(this.need_login ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeString(this.umeng_event_id);
            // zhugeio is written with flags fixed at 0 instead of the incoming flags;
            // ZhugeIO.writeToParcel does not read flags, so the output is the same either way.
            dest.writeParcelable(this.zhugeio, 0);
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.dot_pic_url);
            dest.writeString(this.desc);
        }

        /**
         * Mirrors writeToParcel step by step; reading any field out of turn shifts every later
         * value, for example swapping the pic_url and url reads would swap those two strings on
         * every rebuilt bean.
         */
        protected ToolsBtnBean(Parcel in) {
            this.text = in.readString();
            this.key = in.readString();
            this.label = in.readString();
            this.number = in.readString();
            // Any non-zero byte reads as true, so the 1/0 encoding above round-trips exactly.
            this.show_dot = in.readByte() != 0;
            this.need_identify = in.readByte() != 0;
            this.pic_url = in.readString();
            this.url = in.readString();
            this.need_login = in.readByte() != 0;
            this.enabled = in.readByte() != 0;
            this.umeng_event_id = in.readString();
            // Returns null when zhugeio was null at write time, since writeParcelable stored a
            // null marker.
            this.zhugeio = in.readParcelable(ZhugeIO.class.getClassLoader());
            this.id = in.readString();
            this.title = in.readString();
            this.dot_pic_url = in.readString();
            this.desc = in.readString();
        }

        /**
         * Equality uses only id and ignores every other field: two beans with the same id but
         * different text or url count as equal, which affects List.contains, indexOf and remove as
         * well as membership in hash-based sets and maps.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means an instance of a subclass is
            // never equal to a plain ToolsBtnBean.
            if (o == null || getClass() != o.getClass()) return false;

            ToolsBtnBean that = (ToolsBtnBean) o;

            // Two null ids are equal, one null id is not. Example: id "a" against id "a" gives
            // true, null against "a" gives false, null against null gives true.
            return id != null ? id.equals(that.id) : that.id == null;

        }

        @Override
        public int hashCode() {
            // Derived from id alone so that beans equal under equals always hash alike; every bean
            // with a null id hashes to 0.
            return id != null ? id.hashCode() : 0;
        }

        public static final Creator<ToolsBtnBean> CREATOR = new Creator<ToolsBtnBean>() {
            @Override
            public ToolsBtnBean createFromParcel(Parcel source) {
                return new ToolsBtnBean(source);
            }

            @Override
            public ToolsBtnBean[] newArray(int size) {
                return new ToolsBtnBean[size];
            }
        };
    }

    /**
     * A name, key and value triple of strings, parcelled in that order and carried inside
     * ToolsBtnBean.
     */
    public static class ZhugeIO implements Parcelable {

        String name;
        String key;
        String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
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

        public ZhugeIO() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        /**
         * Reads name, key and value in the order writeToParcel wrote them.
         */
        protected ZhugeIO(Parcel in) {
            this.name = in.readString();
            this.key = in.readString();
            this.value = in.readString();
        }

        public static final Creator<ZhugeIO> CREATOR = new Creator<ZhugeIO>() {
            @Override
            public ZhugeIO createFromParcel(Parcel source) {
                return new ZhugeIO(source);
            }

            @Override
            public ZhugeIO[] newArray(int size) {
                return new ZhugeIO[size];
            }
        };
    }

    /**
     * A titled block with an api_url, a look_more button and a list of TagBean entries. HomeInfo
     * uses it for top_line, home_ownbusiness_car and dealer_circle.
     */
    public static class TopLine implements Parcelable {

        String api_url;
        String title;
        ToolsBtnBean look_more;
        List<TagBean> tag;

        public String getApi_url() {
            return api_url;
        }

        public void setApi_url(String api_url) {
            this.api_url = api_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ToolsBtnBean getLook_more() {
            return look_more;
        }

        public void setLook_more(ToolsBtnBean look_more) {
            this.look_more = look_more;
        }

        public List<TagBean> getTag() {
            return tag;
        }

        public void setTag(List<TagBean> tag) {
            this.tag = tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.api_url);
            dest.writeString(this.title);
            // look_more goes through writeParcelable with its class name, while tag, a typed list,
            // does not; the constructor must use readParcelable for the first and
            // createTypedArrayList for the second to match.
            dest.writeParcelable(this.look_more, flags);
            dest.writeTypedList(this.tag);
        }

        public TopLine() {
        }

        /**
         * Same order as writeToParcel: api_url, title, look_more, tag.
         */
        protected TopLine(Parcel in) {
            this.api_url = in.readString();
            this.title = in.readString();
            this.look_more = in.readParcelable(ToolsBtnBean.class.getClassLoader());
            this.tag = in.createTypedArrayList(TagBean.CREATOR);
        }

        public static final Creator<TopLine> CREATOR = new Creator<TopLine>() {
            @Override
            public TopLine createFromParcel(Parcel source) {
                return new TopLine(source);
            }

            @Override
            public TopLine[] newArray(int size) {
                return new TopLine[size];
            }
        };

        /**
         * Carries text, url, pic_url and icon_url through the parcel in that order, plus a zhugeio
         * holder reachable through its accessors. Its only constructor takes a Parcel, so
         * instances come from CREATOR or from that constructor.
         */
        public static class TagBean implements Parcelable {

            private String text;
            private String url;
            private String pic_url;
            private String icon_url;
            private ZhugeioBean zhugeio;

            /**
             * Four readString calls matching the four writeString calls below, in the same order.
             */
            protected TagBean(Parcel in) {
                this.text = in.readString();
                this.url = in.readString();
                this.pic_url = in.readString();
                this.icon_url = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.text);
                dest.writeString(this.url);
                dest.writeString(this.pic_url);
                dest.writeString(this.icon_url);
            }

            public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
                @Override
                public TagBean createFromParcel(Parcel source) {
                    return new TagBean(source);
                }

                @Override
                public TagBean[] newArray(int size) {
                    return new TagBean[size];
                }
            };

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }

            public String getIcon_url() {
                return icon_url;
            }

            public void setIcon_url(String icon_url) {
                this.icon_url = icon_url;
            }

            public ZhugeioBean getZhugeio() {
                return zhugeio;
            }

            public void setZhugeio(ZhugeioBean zhugeio) {
                this.zhugeio = zhugeio;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * A plain name, key and value holder with no parcel methods of its own.
             */
            public static class ZhugeioBean {

                private String name;
                private String key;
                private String value;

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
    }

    /**
     * Pairs a show flag with a Car that holds two Bean entries, wholesale and retail; its fields
     * are public as well as having accessors.
     */
    public static class PostCar implements Parcelable {
        public boolean show;
        public Car car;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public Car getCar() {
            return car;
        }

        public void setCar(Car car) {
            this.car = car;
        }

        /**
         * In the parcel, wholesale comes first, then retail, each with its class name, so either
         * one may be null.
         */
        public static class Car implements Parcelable {
            public Bean wholesale;
            public Bean retail;

            public Car() {
            }

            public Bean getWholesale() {
                return wholesale;
            }

            public void setWholesale(Bean wholesale) {
                this.wholesale = wholesale;
            }

            public Bean getRetail() {
                return retail;
            }

            public void setRetail(Bean retail) {
                this.retail = retail;
            }

            /**
             * A name and description pair, written as two strings in that order.
             */
            public static class Bean implements Parcelable {

                public String name;
                public String description;

                public Bean() {
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.name);
                    dest.writeString(this.description);
                }

                protected Bean(Parcel in) {
                    this.name = in.readString();
                    this.description = in.readString();
                }

                public static final Creator<Bean> CREATOR = new Creator<Bean>() {
                    @Override
                    public Bean createFromParcel(Parcel source) {
                        return new Bean(source);
                    }

                    @Override
                    public Bean[] newArray(int size) {
                        return new Bean[size];
                    }
                };
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Nested beans are written with flags 0; Bean.writeToParcel does not read flags,
                // so the bytes match what the caller's flags would give.
                dest.writeParcelable(this.wholesale, 0);
                dest.writeParcelable(this.retail, 0);
            }

            protected Car(Parcel in) {
                // Reads in the order written, wholesale first; reversing these two lines would
                // swap the wholesale and retail entries.
                this.wholesale = in.readParcelable(Bean.class.getClassLoader());
                this.retail = in.readParcelable(Bean.class.getClassLoader());
            }

            public static final Creator<Car> CREATOR = new Creator<Car>() {
                @Override
                public Car createFromParcel(Parcel source) {
                    return new Car(source);
                }

                @Override
                public Car[] newArray(int size) {
                    return new Car[size];
                }
            };
        }

        public PostCar() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // show goes first, then car with its class name; the constructor below reads them back
            // in this order.
            dest.writeByte(this.show ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.car, 0);
        }

        protected PostCar(Parcel in) {
            this.show = in.readByte() != 0;
            this.car = in.readParcelable(Car.class.getClassLoader());
        }

        public static final Creator<PostCar> CREATOR = new Creator<PostCar>() {
            @Override
            public PostCar createFromParcel(Parcel source) {
                return new PostCar(source);
            }

            @Override
            public PostCar[] newArray(int size) {
                return new PostCar[size];
            }
        };
    }

    /**
     * Holds a show flag and a url, parcelled as the flag followed by the string.
     */
    public static class Collection implements Parcelable {
        public boolean show;
        public String url;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.show ? (byte) 1 : (byte) 0);
            dest.writeString(this.url);
        }

        public Collection() {
        }

        protected Collection(Parcel in) {
            this.show = in.readByte() != 0;
            this.url = in.readString();
        }

        public static final Creator<Collection> CREATOR = new Creator<Collection>() {
            @Override
            public Collection createFromParcel(Parcel source) {
                return new Collection(source);
            }

            @Override
            public Collection[] newArray(int size) {
                return new Collection[size];
            }
        };
    }

    /**
     * Leaves every reference null, every boolean false and car_source_update_time at 0; getters
     * return these defaults until setters or a parcel fill them in.
     */
    public HomeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 33 fields in declaration order. Single objects go through writeParcelable, which
     * stores each one's class name, while lists go through writeTypedList, which stores only a
     * count and the element contents; this is why the constructor pairs readParcelable with the
     * first kind and createTypedArrayList with the second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.banner);
        // The caller's flags are passed on to each nested object written here.
        dest.writeParcelable(this.pay_car, flags);
        dest.writeParcelable(this.main, flags);
        dest.writeParcelable(this.money, flags);
        dest.writeParcelable(this.tool, flags);
        dest.writeParcelable(this.top_line, flags);
        dest.writeParcelable(this.home_ownbusiness_car, flags);
        dest.writeParcelable(this.dealer_circle, flags);
        dest.writeParcelable(this.post_car, flags);
        // Sits between post_car and vin_msg; moving it in only one of writeToParcel and the
        // constructor misaligns every value read after it.
        dest.writeInt(this.car_source_update_time);
        dest.writeString(this.vin_msg);
        // Four flags in a row; their order must match the four readByte calls in the constructor,
        // because a swap would still parse without error yet give each flag another's value.
        dest.writeByte(this.show_vin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_personal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_carrier ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_dishonest ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.collection, flags);
        dest.writeString(this.illegal_msg);
        dest.writeString(this.personal_msg);
        dest.writeString(this.carrier_msg);
        dest.writeString(this.dishonest_msg);
        dest.writeTypedList(this.mine_tools);
        dest.writeTypedList(this.top_more);
        dest.writeParcelable(this.article_module, flags);
        // my_account is a single ToolsBtnBean written with its class name, unlike the ToolsBtnBean
        // lists around it.
        dest.writeParcelable(this.my_account, flags);
        dest.writeParcelable(this.login_tip, flags);
        dest.writeParcelable(this.gamma_to_right, flags);
        dest.writeTypedList(this.dealer_button);
        dest.writeTypedList(this.car_vin);
        dest.writeString(this.car_transaction_name);
        dest.writeParcelable(this.epc_button, flags);
        dest.writeParcelable(this.vin_query, flags);
        dest.writeString(this.button_sort);
        dest.writeTypedList(this.banner_under);
    }

    /**
     * Rebuilds a HomeInfo by reading fields in the same order writeToParcel wrote them; each
     * readParcelable call gets the class loader of the expected type so the stored class name can
     * be resolved.
     */
    protected HomeInfo(Parcel in) {
        this.banner = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        this.pay_car = in.readParcelable(ToolsModel.class.getClassLoader());
        this.main = in.readParcelable(ToolsModel.class.getClassLoader());
        this.money = in.readParcelable(ToolsModel.class.getClassLoader());
        this.tool = in.readParcelable(ToolsModel.class.getClassLoader());
        this.top_line = in.readParcelable(TopLine.class.getClassLoader());
        this.home_ownbusiness_car = in.readParcelable(TopLine.class.getClassLoader());
        this.dealer_circle = in.readParcelable(TopLine.class.getClassLoader());
        this.post_car = in.readParcelable(PostCar.class.getClassLoader());
        // Pairs with writeInt(car_source_update_time) and must stay at this position between
        // post_car and vin_msg.
        this.car_source_update_time = in.readInt();
        this.vin_msg = in.readString();
        // Each stored byte turns back into a boolean with != 0.
        this.show_vin = in.readByte() != 0;
        this.show_personal = in.readByte() != 0;
        this.show_carrier = in.readByte() != 0;
        this.show_dishonest = in.readByte() != 0;
        this.collection = in.readParcelable(Collection.class.getClassLoader());
        this.illegal_msg = in.readString();
        this.personal_msg = in.readString();
        this.carrier_msg = in.readString();
        this.dishonest_msg = in.readString();
        this.mine_tools = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        this.top_more = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        this.article_module = in.readParcelable(ArticleModuleBean.class.getClassLoader());
        // Uses readParcelable to match the writeParcelable call for my_account, while the
        // ToolsBtnBean lists around it use createTypedArrayList.
        this.my_account = in.readParcelable(ToolsBtnBean.class.getClassLoader());
        this.login_tip = in.readParcelable(LoginTip.class.getClassLoader());
        this.gamma_to_right = in.readParcelable(GammaToRight.class.getClassLoader());
        this.dealer_button = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        this.car_vin = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        this.car_transaction_name = in.readString();
        this.epc_button = in.readParcelable(EpcButton.class.getClassLoader());
        this.vin_query = in.readParcelable(VinQuery.class.getClassLoader());
        this.button_sort = in.readString();
        // banner_under is the last value in the parcel, so a field appended after it in
        // writeToParcel needs its read placed after this line.
        this.banner_under = in.createTypedArrayList(ToolsBtnBean.CREATOR);
    }

    /**
     * Used by Parcel readers such as readParcelable to rebuild a HomeInfo through the Parcel
     * constructor; newArray returns an array of nulls of the given size.
     */
    public static final Creator<HomeInfo> CREATOR = new Creator<HomeInfo>() {
        @Override
        public HomeInfo createFromParcel(Parcel source) {
            return new HomeInfo(source);
        }

        @Override
        public HomeInfo[] newArray(int size) {
            return new HomeInfo[size];
        }
    };


    /**
     * Holds a single is_show flag, written as 1 or 0.
     */
    public static class GammaToRight implements Parcelable {
        boolean is_show;

        public boolean isIs_show() {
            return is_show;
        }

        public void setIs_show(boolean is_show) {
            this.is_show = is_show;
        }

        public GammaToRight() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        }

        protected GammaToRight(Parcel in) {
            this.is_show = in.readByte() != 0;
        }

        public static final Creator<GammaToRight> CREATOR = new Creator<GammaToRight>() {
            @Override
            public GammaToRight createFromParcel(Parcel source) {
                return new GammaToRight(source);
            }

            @Override
            public GammaToRight[] newArray(int size) {
                return new GammaToRight[size];
            }
        };
    }

    /**
     * Holds a key and a btn list of ToolsBtnBean; its only constructor is the protected one that
     * reads from a Parcel, so instances come through CREATOR or from code allowed to call that
     * constructor.
     */
    public static class EpcButton implements Parcelable {

        String key;
        List<ToolsBtnBean> btn;

        /**
         * Reads key then btn, the same order writeToParcel uses.
         */
        protected EpcButton(Parcel in) {
            key = in.readString();
            btn = in.createTypedArrayList(ToolsBtnBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeTypedList(btn);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<ToolsBtnBean> getBtn() {
            return btn;
        }

        public void setBtn(List<ToolsBtnBean> btn) {
            this.btn = btn;
        }

        public static final Creator<EpcButton> CREATOR = new Creator<EpcButton>() {
            @Override
            public EpcButton createFromParcel(Parcel in) {
                return new EpcButton(in);
            }

            @Override
            public EpcButton[] newArray(int size) {
                return new EpcButton[size];
            }
        };
    }

    /**
     * Holds an is_show flag and a desc string; like EpcButton, its only constructor is the
     * protected one that reads from a Parcel.
     */
    public static class VinQuery implements Parcelable {

        private boolean is_show;
        private String desc;


        protected VinQuery(Parcel in) {
            is_show = in.readByte() != 0;
            desc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The cast is applied to the int result of the conditional, giving the same 1 or 0
            // value the other classes write for a boolean.
            dest.writeByte((byte) (is_show ? 1 : 0));
            dest.writeString(desc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean isIs_show() {
            return is_show;
        }

        public void setIs_show(boolean is_show) {
            this.is_show = is_show;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public static final Creator<VinQuery> CREATOR = new Creator<VinQuery>() {
            @Override
            public VinQuery createFromParcel(Parcel in) {
                return new VinQuery(in);
            }

            @Override
            public VinQuery[] newArray(int size) {
                return new VinQuery[size];
            }
        };
    }

    /**
     * Holds an icon string, a msg string and an is_show flag.
     */
    public static class LoginTip implements Parcelable {


        private String icon;
        private String msg;
        private boolean is_show;

        public boolean isIs_show() {
            return is_show;
        }

        public void setIs_show(boolean is_show) {
            this.is_show = is_show;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public LoginTip() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is icon, msg, then the flag; the constructor below reads them back in this
            // order.
            dest.writeString(this.icon);
            dest.writeString(this.msg);
            dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        }

        protected LoginTip(Parcel in) {
            this.icon = in.readString();
            this.msg = in.readString();
            this.is_show = in.readByte() != 0;
        }

        public static final Creator<LoginTip> CREATOR = new Creator<LoginTip>() {
            @Override
            public LoginTip createFromParcel(Parcel source) {
                return new LoginTip(source);
            }

            @Override
            public LoginTip[] newArray(int size) {
                return new LoginTip[size];
            }
        };
    }
}
