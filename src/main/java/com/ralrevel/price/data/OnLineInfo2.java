/*
 * Holds remote app settings that Gson reads from JSON, with each @SerializedName key binding one
 * JSON field to one Java field. The root object splits the payload into sections: on/off switches,
 * integer cache versions, base URLs, phone numbers, prompt text, and DescBean's per-feature
 * display settings. Most fields start with a built-in default, and Gson builds each bean through
 * its implicit no-argument constructor, so a key the payload leaves out keeps that default after
 * parsing. No state is shared and no call order is needed. Only CopywriterBean.getTimestamp does
 * any work beyond returning a stored field.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Root of the payload. All seven sections are created eagerly, so a freshly built instance, or one
 * parsed from JSON that omits a section, returns non-null beans from every getter. A JSON null for
 * an object section, or a setter call with null, replaces the bean with null instead.
 */
public class OnLineInfo2 {
    @SerializedName("on_off")
    private OnOffBean onOff = new OnOffBean();
    @SerializedName("cache_version")
    private CacheVersionBean cacheVersion = new CacheVersionBean();
    /**
     * agreements and sample_report share the BaseUrlBean type, so both start with the same base
     * value until the payload sets each one on its own.
     */
    @SerializedName("agreements")
    private BaseUrlBean agreements = new BaseUrlBean();
    @SerializedName("sample_report")
    private BaseUrlBean sampleReport = new BaseUrlBean();
    @SerializedName("tels")
    private TelsBean tels = new TelsBean();
    @SerializedName("copywriter")
    private CopywriterBean copywriter= new CopywriterBean();
    @SerializedName("desc")
    private DescBean desc=new DescBean();

    public OnOffBean getOnOff() {
        return onOff;
    }

    /**
     * Stores whatever it is given, null included. After a null, getOnOff returns null and the
     * eager default is lost.
     */
    public void setOnOff(OnOffBean onOff) {
        this.onOff = onOff;
    }

    public CacheVersionBean getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(CacheVersionBean cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public BaseUrlBean getAgreements() {
        return agreements;
    }

    public void setAgreements(BaseUrlBean agreements) {
        this.agreements = agreements;
    }

    public BaseUrlBean getSampleReport() {
        return sampleReport;
    }

    public void setSampleReport(BaseUrlBean sampleReport) {
        this.sampleReport = sampleReport;
    }

    public TelsBean getTels() {
        return tels;
    }

    public void setTels(TelsBean tels) {
        this.tels = tels;
    }

    public CopywriterBean getCopywriter() {
        return copywriter;
    }

    public void setCopywriter(CopywriterBean copywriter) {
        this.copywriter = copywriter;
    }

    public DescBean getDesc() {
        return desc;
    }

    public void setDesc(DescBean desc) {
        this.desc = desc;
    }

    /**
     * Wraps a single string under the key base. The default ends with a slash, so a page path
     * joined to it needs no separator of its own.
     */
    public static class BaseUrlBean {
        @SerializedName("base")
        private String base = "https://pricing.autovalue.example/h5pages/H5pages/";

        public String getBase() {
            return base;
        }

        public void setBase(String base) {
            this.base = base;
        }
    }

    /**
     * Six int values under their own keys, each starting at 0. Because these are primitives, Gson
     * skips a JSON null for them, so a missing or null key both leave 0 in place; only a number in
     * the payload changes a value.
     */
    public static class CacheVersionBean {
        @SerializedName("brand")
        private int brand = 0;
        @SerializedName("article_tag")
        private int articleTag = 0;
        @SerializedName("circle_tag")
        private int circleTag = 0;
        @SerializedName("highlight_config")
        private int highlightConfig = 0;
        @SerializedName("city")
        private int city =0;
        @SerializedName("privacy")
        private int privacy =0;

        public int getBrand() {
            return brand;
        }

        public void setBrand(int brand) {
            this.brand = brand;
        }

        public int getArticleTag() {
            return articleTag;
        }

        public void setArticleTag(int articleTag) {
            this.articleTag = articleTag;
        }

        public int getCircleTag() {
            return circleTag;
        }

        public void setCircleTag(int circleTag) {
            this.circleTag = circleTag;
        }

        public int getHighlightConfig() {
            return highlightConfig;
        }

        public void setHighlightConfig(int highlightConfig) {
            this.highlightConfig = highlightConfig;
        }

        public int getCity() {
            return city;
        }

        public void setCity(int city) {
            this.city = city;
        }

        public int getPrivacy() {
            return privacy;
        }

        public void setPrivacy(int privacy) {
            this.privacy = privacy;
        }
    }

    /**
     * Boolean switches, one per JSON key. Five start true (im, publish_circle, show_more_date,
     * engine_no and vin_pic) and all the others start false. A payload that omits a key therefore
     * leaves that switch at this default rather than turning it off.
     */
    public static class OnOffBean {
        @SerializedName("cntt_home")
        private boolean cnttHome = false;
        @SerializedName("cntt_friends")
        private boolean cnttFriends = false;
        @SerializedName("autologin")
        private boolean autologin = false;
        @SerializedName("people_know")
        private boolean peopleKnow = false;
        @SerializedName("im")
        private boolean im = true;
        @SerializedName("publish_circle")
        private boolean publishCircle = true;
        /**
         * The key vin_error also names a PostCarBean section inside DescBean. The two are parsed
         * from different JSON objects, so this flag and that text are separate values that this
         * class does not link.
         */
        @SerializedName("vin_error")
        private boolean vinError = false;
        @SerializedName("register_ins")
        private boolean registerIns = false;
        @SerializedName("register_comp")
        private boolean registerComp = false;
        @SerializedName("register_mtnc")
        private boolean registerMtnc = false;
        @SerializedName("register_accident")
        private boolean registerAccident = false;
        @SerializedName("invite")
        private boolean invite = false;
        @SerializedName("invite_mtnc")
        private boolean inviteMtnc = false;
       @SerializedName("car_viewer")
        private boolean carViewer = false;
       @SerializedName("show_more_date")
        private boolean showMoreDate = true;
       @SerializedName("eval_share")
        private boolean evalShare = false;
       @SerializedName("car_mortgage")
        private boolean  carMortgage = false;
       @SerializedName("engine_no")
        private boolean engineNo = true;
       private boolean stick =false;
       @SerializedName("vin_pic")
       private boolean vinPic = true;

       @SerializedName("unpay_notice")
       private boolean unPayNotice = false;
       @SerializedName("guide_contact")
       private boolean guideContact = false;
       /**
        * cntt_circle appears both here, as a boolean, and in DescBean, as a CnttCircle object.
        * Each is parsed from its own section.
        */
       @SerializedName("cntt_circle")
       private boolean cnttCircle = false;
       @SerializedName("epc_share")
       private boolean epcShare = false;
       @SerializedName("vin_identify")
       private boolean vinIdentify = false;

        public boolean isVinIdentify() {
            return vinIdentify;
        }

        public void setVinIdentify(boolean vinIdentify) {
            this.vinIdentify = vinIdentify;
        }

        public boolean isEpcShare() {
            return epcShare;
        }

        public void setEpcShare(boolean epcShare) {
            this.epcShare = epcShare;
        }

        public boolean isCnttCircle() {
            return cnttCircle;
        }

        public void setCnttCircle(boolean cnttCircle) {
            this.cnttCircle = cnttCircle;
        }

        public boolean isGuideContact() {
            return guideContact;
        }

        public void setGuideContact(boolean guideContact) {
            this.guideContact = guideContact;
        }

        public boolean isVinPic() {
            return vinPic;
        }

        public void setVinPic(boolean vinPic) {
            this.vinPic = vinPic;
        }

        public boolean isUnPayNotice() {
            return unPayNotice;
        }

        public void setUnPayNotice(boolean unPayNotice) {
            this.unPayNotice = unPayNotice;
        }

        public boolean isStick() {
            return stick;
        }

        public void setStick(boolean stick) {
            this.stick = stick;
        }

        public boolean isCnttHome() {
            return cnttHome;
        }

        public void setCnttHome(boolean cnttHome) {
            this.cnttHome = cnttHome;
        }

        public boolean isCnttFriends() {
            return cnttFriends;
        }

        public void setCnttFriends(boolean cnttFriends) {
            this.cnttFriends = cnttFriends;
        }

        public boolean isAutologin() {
            return autologin;
        }

        public void setAutologin(boolean autologin) {
            this.autologin = autologin;
        }

        public boolean isPeopleKnow() {
            return peopleKnow;
        }

        public void setPeopleKnow(boolean peopleKnow) {
            this.peopleKnow = peopleKnow;
        }

        public boolean isIm() {
            return im;
        }

        public void setIm(boolean im) {
            this.im = im;
        }

        public boolean isPublishCircle() {
            return publishCircle;
        }

        public void setPublishCircle(boolean publishCircle) {
            this.publishCircle = publishCircle;
        }

        public boolean isVinError() {
            return vinError;
        }

        public void setVinError(boolean vinError) {
            this.vinError = vinError;
        }

        public boolean isRegisterIns() {
            return registerIns;
        }

        public void setRegisterIns(boolean registerIns) {
            this.registerIns = registerIns;
        }

        public boolean isRegisterComp() {
            return registerComp;
        }

        public void setRegisterComp(boolean registerComp) {
            this.registerComp = registerComp;
        }

        public boolean isRegisterMtnc() {
            return registerMtnc;
        }

        public void setRegisterMtnc(boolean registerMtnc) {
            this.registerMtnc = registerMtnc;
        }

        public boolean isRegisterAccident() {
            return registerAccident;
        }

        public void setRegisterAccident(boolean registerAccident) {
            this.registerAccident = registerAccident;
        }

        public boolean isInvite() {
            return invite;
        }

        public void setInvite(boolean invite) {
            this.invite = invite;
        }

        public boolean isInviteMtnc() {
            return inviteMtnc;
        }

        public void setInviteMtnc(boolean inviteMtnc) {
            this.inviteMtnc = inviteMtnc;
        }

        public boolean isCarViewer() {
            return carViewer;
        }

        public void setCarViewer(boolean carViewer) {
            this.carViewer = carViewer;
        }

        public boolean isShowMoreDate() {
            return showMoreDate;
        }

        public void setShowMoreDate(boolean showMoreDate) {
            this.showMoreDate = showMoreDate;
        }

        public boolean isEvalShare() {
            return evalShare;
        }

        public void setEvalShare(boolean evalShare) {
            this.evalShare = evalShare;
        }

        public boolean isCarMortgage() {
            return carMortgage;
        }

        public void setCarMortgage(boolean carMortgage) {
            this.carMortgage = carMortgage;
        }

        public boolean isEngineNo() {
            return engineNo;
        }

        public void setEngineNo(boolean engineNo) {
            this.engineNo = engineNo;
        }
    }

    /**
     * Display text and related values. vin_identify and timestamp have no initializer, so they
     * stay null until the payload supplies them; every other field here has a default.
     */
    public static class CopywriterBean {
        @SerializedName("vin_identify")
        private String vinIdentify;
        @SerializedName("down")
        private String down = "暂不支持该链接，点击下载最新版本";
        /**
         * The two default lines are joined into one string with \n between them, so they render as
         * separate lines only where line breaks are honoured.
         */
        @SerializedName("vin_precision")
        private String vinPrecision = "厂方数据：通过各厂商的车架号规则匹配\n" + "人工校验：通过AutoValue人工校验，得到唯一精准结果";
        @SerializedName("down_url")
        private String downUrl = "http://www.shareinstall.com/demo.html?appkey=YOUR_SHAREINSTALL_APPKEY&channel=update";
        /**
         * Five lines joined with \n. Every line after the first keeps its leading spaces, and
         * those spaces become part of the stored text.
         */
        @SerializedName("publish_circle")
        private String publishCircle = "为了更好的为广大二手车同行提供服务，请您遵守以下规则：\n" +
                "         1  禁止发布一切违法、涉政、色情、恐怖、暴力或威胁到公众、个人安全的言论\n" +
                "         2  禁止诋毁或骚扰其他用户，发布不正当的言论\n" +
                "         3 禁止发布与平台业务无关的广告\n" +
                "         4  禁止推广或鼓励用户加入各种群，或其他任何形式的组织";
        /**
         * A long with a default of 5. Being primitive, it keeps 5 when the key is absent or sent
         * as JSON null.
         */
        @SerializedName("people_know_days")
        private long peopleKnowDays = 5;
        /**
         * Stored as the raw string from the payload. Gson fills and writes this field directly,
         * not through the accessors, so the Date conversion in getTimestamp never affects what is
         * parsed or serialized.
         */
        @SerializedName("timestamp")
        private String timestamp;

       public String getVinIdentify() {
           return vinIdentify;
       }

       public void setVinIdentify(String vinIdentify) {
           this.vinIdentify = vinIdentify;
       }

       public long getPeopleKnowDays() {
            return peopleKnowDays;
        }

        public void setPeopleKnowDays(long peopleKnowDays) {
            this.peopleKnowDays = peopleKnowDays;
        }

        public String getDown() {
            return down;
        }

        public void setDown(String down) {
            this.down = down;
        }

        public String getVinPrecision() {
            return vinPrecision;
        }

        public void setVinPrecision(String vinPrecision) {
            this.vinPrecision = vinPrecision;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getPublishCircle() {
            return publishCircle;
        }

        public void setPublishCircle(String publishCircle) {
            this.publishCircle = publishCircle;
        }

       /**
        * Parses the stored text with the pattern yyyy-MM-dd HH:mm:ss in the JVM's default time
        * zone. A new SimpleDateFormat is built on every call because that class keeps mutable
        * parse state and must not be shared across threads. The parser is lenient by default, so a
        * month of 13 rolls into January of the next year, and text after the seconds is ignored.
        */
       public Date getTimestamp() {
           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           // A null timestamp makes parse throw, and so does text that does not begin with the
           // pattern. The catch prints the trace and returns the current time. Callers therefore
           // never get null, but they cannot tell a parsed value from this fallback.
           try {
               return format.parse(timestamp);

           } catch (Exception e) {
               e.printStackTrace();
               return new Date();
           }
       }

       /**
        * Takes the raw string while the getter returns a Date. Values are stored unchecked, and
        * any format problem only shows up later in getTimestamp.
        */
       public void setTimestamp(String timestamp) {
           this.timestamp = timestamp;
       }
   }

    /**
     * Two phone numbers kept as plain strings with defaults. Nothing here checks their format.
     */
    public static class TelsBean {
        /**
         * 客服电话
         */
        @SerializedName("service")
        private String service = "400-000-0000";
        /**
         * Like service, this is replaced by whatever string the payload sends, including an empty
         * one.
         */
        @SerializedName("ensure_sale")
        private String ensureSale = "13800000000";

        public String getService() {
            return service;
        }

        public void setService(String service) {
            this.service = service;
        }

        public String getEnsureSale() {
            return ensureSale;
        }

        public void setEnsureSale(String ensureSale) {
            this.ensureSale = ensureSale;
        }
    }
    /**
     * Per-feature settings grouped by key. Several types serve more than one key: CnttBean for
     * cntt_home and cntt_friends, InviteBean for invite and invite_mtnc, PostCarBean for post_car,
     * vin_error and new_car, and EvalShareBean for eval_share and epc_share. Each group therefore
     * starts with identical defaults, and editing a shared class's default changes every key that
     * uses it. feedback_type is the only field left null.
     */
    public static class DescBean{
        @SerializedName("feedback_type")
        private String feedBackType;
        @SerializedName("vin_share")
        private VinShareBean vinShare =new VinShareBean();
        @SerializedName("cntt_home")
        private CnttBean cnttHome =new CnttBean();
        @SerializedName("cntt_friends")
        private CnttBean cnttFriends =new CnttBean();
        @SerializedName("invite")
        private InviteBean  invite =new InviteBean();
        @SerializedName("invite_mtnc")
        private InviteBean inviteMtnc =new InviteBean();
        @SerializedName("post_car")
        private PostCarBean postCar =new PostCarBean();
        @SerializedName("vin_error")
        private PostCarBean vinError =new PostCarBean();
        /**
         * The section object exists from the start, but GammaBean sets no defaults, so its title
         * and url are null until the payload sends them.
         */
        @SerializedName("gamma")
        private GammaBean gamma =new GammaBean();
        @SerializedName("new_car")
        private PostCarBean newCar=new PostCarBean();
        @SerializedName("eval_share")
        private EvalShareBean evalShare=new EvalShareBean();
        @SerializedName("car_video")
        private CarVideoBean carVideo=new CarVideoBean();
        @SerializedName("car_viewer")
        private CarViewerBean carViewer=new CarViewerBean();
        @SerializedName("register")
        private RegisterBean register=new RegisterBean();
        @SerializedName("share_config")
        private ShareConfigBean shareConfig=new ShareConfigBean();

        /**
         * Created eagerly, but UnPayNotice has no defaults: count is 0 and desc is null until the
         * payload fills them.
         */
        @SerializedName("unpay_notice")
        private UnPayNotice unPayNotice = new UnPayNotice();
        @SerializedName("im_config")
        private ImConfig imConfig= new ImConfig();
        /**
         * The JSON key car_audit_standard differs from the field name. The section has a getter
         * but no setter, so only parsing replaces it.
         */
        @SerializedName("car_audit_standard")
        private CarAuditBean carAudit = new CarAuditBean();
        /**
         * These two fields are public, unlike the rest, so code can read or replace them directly
         * as well as through their getters and setters.
         */
        @SerializedName("guide_contact_config")
        public GuideContactConfig guideContactConfig = new GuideContactConfig();
        @SerializedName("cntt_circle")
        public CnttCircle cnttCircle = new CnttCircle();
        /**
         * Uses the same type as evalShare, so epc_share starts with exactly the eval_share
         * defaults until the payload overrides them.
         */
        @SerializedName("epc_share")
        private EvalShareBean epcShare = new EvalShareBean();

        public ImConfig getImConfig() {
              return imConfig;
          }


        public String getFeedBackType() {
              return feedBackType;
          }

        public void setFeedBackType(String feedBackType) {
              this.feedBackType = feedBackType;
          }

        public EvalShareBean getEpcShare() {
            return epcShare;
        }

        public void setEpcShare(EvalShareBean epcShare) {
            this.epcShare = epcShare;
        }

        public static class CnttCircle{
             private String type;
             private long step;
             private String cntt_type;

             public String getType() {
                 return type;
             }

             public void setType(String type) {
                 this.type = type;
             }

             /**
              * A long, so a JSON null for step leaves 0 rather than clearing it.
              */
             public long getStep() {
                 return step;
             }

             public void setStep(long step) {
                 this.step = step;
             }

             public String getCntt_type() {
                 return cntt_type;
             }

             public void setCntt_type(String cntt_type) {
                 this.cntt_type = cntt_type;
             }
         }

         public CnttCircle getCnttCircle() {
              return cnttCircle;
          }

         public void setCnttCircle(CnttCircle cnttCircle) {
              this.cnttCircle = cnttCircle;
          }

         public GuideContactConfig getGuideContactConfig() {
                return guideContactConfig;
            }

         public void setGuideContactConfig(GuideContactConfig guideContactConfig) {
                this.guideContactConfig = guideContactConfig;
            }

        /**
         * No field has an annotation or an initializer. JSON keys therefore equal the field names,
         * and a fresh instance holds four nulls and a step of 0 until the payload fills it.
         */
        public static class GuideContactConfig{
                private String icon;
                private String title;
                private String subtitle;
                private String url;
                private long   step;

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSubtitle() {
                    return subtitle;
                }

                public void setSubtitle(String subtitle) {
                    this.subtitle = subtitle;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public long getStep() {
                    return step;
                }

                public void setStep(long step) {
                    this.step = step;
                }
            }

        /**
         * Accepts null. getImConfig then returns null instead of the eager default.
         */
        public void setImConfig(ImConfig imConfig) {
          this.imConfig = imConfig;
      }

        public UnPayNotice getUnPayNotice() {
            return unPayNotice;
        }

        public void setUnPayNotice(UnPayNotice unPayNotice) {
            this.unPayNotice = unPayNotice;
        }

        public VinShareBean getVinShare() {
            return vinShare;
        }

        public void setVinShare(VinShareBean vinShare) {
            this.vinShare = vinShare;
        }

        public CnttBean getCnttHome() {
            return cnttHome;
        }

        public void setCnttHome(CnttBean cnttHome) {
            this.cnttHome = cnttHome;
        }

        public CnttBean getCnttFriends() {
            return cnttFriends;
        }

        public void setCnttFriends(CnttBean cnttFriends) {
            this.cnttFriends = cnttFriends;
        }

        public InviteBean getInvite() {
            return invite;
        }

        public void setInvite(InviteBean invite) {
            this.invite = invite;
        }

        public InviteBean getInviteMtnc() {
            return inviteMtnc;
        }

        public void setInviteMtnc(InviteBean inviteMtnc) {
            this.inviteMtnc = inviteMtnc;
        }

        public PostCarBean getPostCar() {
            return postCar;
        }

        public void setPostCar(PostCarBean postCar) {
            this.postCar = postCar;
        }

        public PostCarBean getVinError() {
            return vinError;
        }

        public void setVinError(PostCarBean vinError) {
            this.vinError = vinError;
        }

        public GammaBean getGamma() {
            return gamma;
        }

        public void setGamma(GammaBean gamma) {
            this.gamma = gamma;
        }

        public PostCarBean getNewCar() {
            return newCar;
        }

        public void setNewCar(PostCarBean newCar) {
            this.newCar = newCar;
        }

        public EvalShareBean getEvalShare() {
            return evalShare;
        }

        public void setEvalShare(EvalShareBean evalShare) {
            this.evalShare = evalShare;
        }

        public CarVideoBean getCarVideo() {
            return carVideo;
        }

        public void setCarVideo(CarVideoBean carVideo) {
            this.carVideo = carVideo;
        }

        public CarViewerBean getCarViewer() {
            return carViewer;
        }

        public void setCarViewer(CarViewerBean carViewer) {
            this.carViewer = carViewer;
        }

        public RegisterBean getRegister() {
            return register;
        }

        public void setRegister(RegisterBean register) {
            this.register = register;
        }

        public ShareConfigBean getShareConfig() {
            return shareConfig;
        }

        public void setShareConfig(ShareConfigBean shareConfig) {
            this.shareConfig = shareConfig;
        }

        /**
         * Returns the eagerly created bean even when the payload has no car_audit_standard key. In
         * that case its url is the empty default, not null.
         */
        public CarAuditBean getCarAudit() {
            return carAudit;
        }

        /**
         * Defaults are a type of 2 and a time of 2000. This class fixes no unit for time and
         * stores both values without range checks.
         */
        public static class VinShareBean{
            @SerializedName("type")
            private int type=2;
            @SerializedName("time")
            private int time=2000;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }
        }

        /**
         * Both fields start unset: count is 0 and desc is null. Code that reads desc before the
         * payload sets it gets null.
         */
        public static class UnPayNotice {
            @SerializedName("count")
            private int count;
            @SerializedName("desc")
            private String desc;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }


        /**
         * tips has no default and stays null until the payload sends it.
         */
        public static class ImConfig{
            @SerializedName("tips")
            private String tips;

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }
        }

        /**
         * url starts as an empty string rather than null. With no setter, only Gson's reflective
         * field writes can change it.
         */
        public static class CarAuditBean{
            @SerializedName("url")
            private String url = "";

            public String getUrl() {
                return url;
            }
        }

        /**
         * Defaults are type 1, step 1 and sn true. All three are primitives, so a JSON null for
         * any of them keeps the default instead of clearing it.
         */
        public static class CnttBean{
           @SerializedName("type")
            private int type=1;
            @SerializedName("step")
            private int step=1;
            @SerializedName("sn")
            private boolean sn=true;

            public boolean isSn() {
                return sn;
            }

            public void setSn(boolean sn) {
                this.sn = sn;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }
        }

        /**
         * All four strings have non-empty defaults, so every getter returns text before any
         * payload is applied. The url default is an app-scheme link that wraps a web page address.
         */
        public static class InviteBean{
            @SerializedName("title")
            private String title="邀请好友，立得30元";
            @SerializedName("sub_title")
            private String subTitle="邀请你的朋友使用AutoValue专业版\n" +
                    "你和他（她）都可以得到奖励";
            @SerializedName("icon_url")
            private String iconUrl="https://ssl-img.autovalue.example/pro/201911/1217/5dca74d7b5800543480.png";
            /**
             * Replaced as one whole string. The web address inside the scheme link is not parsed
             * or checked here.
             */
            @SerializedName("url")
            private String url="autovalue://open/webv/https://pricing.autovalue.example//h5pages/H5pages/invitePartner?need_login=true";

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * title, desc and tips all default to text, and desc is two lines joined with \n. Since
         * post_car, vin_error and new_car all use this class, each starts with the same three
         * texts.
         */
        public static class PostCarBean{
            @SerializedName("title")
            private String title="发车置顶推广";
            @SerializedName("desc")
            private String desc="可在『我的-我的车辆』中置顶车辆\n" +
                    "置顶车辆后，可获得更多曝光，成交机会大幅提升！";

            @SerializedName("tips")
            private String tips="点击发布后，即视为您同意他人通过您注册时填写的手机号联系您";

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * No defaults. Both fields are null until the payload provides them, even though DescBean
         * always creates the section.
         */
        public static class GammaBean{
            @SerializedName("title")
            private String title;
            @SerializedName("url")
            private String url;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * type is an int and share_type is a String, both defaulting to two. Comparing the first
         * needs ==, and comparing the second needs equals. text starts empty rather than null.
         */
        public static class EvalShareBean{
            @SerializedName("time")
            private int time=10;
            @SerializedName("title")
            private String title="注册AutoValue专业版得50元奖励";
            @SerializedName("sub_title")
            private String subTitle="80%汽车交易和汽车金融行业用户都在用的APP";
            @SerializedName("icon_url")
            private String iconUrl="http://img.autovalue.example/boss/201903/2116/5c9352232c852499498.png";
            @SerializedName("url")
            private String url="http://pricing.autovalue.example/h5pages/H5pages/inviteShare";
            @SerializedName("type")
            private int type=2;
            @SerializedName("text")
            private String text ="";
            /**
             * Gson fills a String field from either a JSON string or a JSON number, so a payload
             * may send share_type in either form.
             */
            @SerializedName("share_type")
            private String shareType="2";

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getShareType() {
                return shareType;
            }

            public void setShareType(String shareType) {
                this.shareType = shareType;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
        /**
         * The defaults bound a range of 5 to 45, with no unit fixed here. The setters store each
         * bound as given, one at a time.
         */
        public static class CarVideoBean{
            @SerializedName("title")
            private String title="添加车型视频";
            @SerializedName("sub_title")
            private String subTitle="仅可添加1个视频，添加视频可提高车型排名";
            @SerializedName("max")
            private int max=45;
            @SerializedName("min")
            private int min=5;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public int getMax() {
                return max;
            }

            public void setMax(int max) {
                this.max = max;
            }

            public int getMin() {
                return min;
            }

            public void setMin(int min) {
                this.min = min;
            }
        }
        /**
         * popTime defaults to 5 and url to an empty string. A missing key therefore yields an
         * empty url, not null.
         */
        public static class CarViewerBean{
            @SerializedName("pop_time")
            private int popTime = 5;
            @SerializedName("url")
            private String url ="";

            public int getPopTime() {
                return popTime;
            }

            public void setPopTime(int popTime) {
                this.popTime = popTime;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
        /**
         * Four string defaults: a title, an icon link, a page link and a description. Each is
         * replaced whole by the matching payload key.
         */
        public static class RegisterBean{
            @SerializedName("title")
            private String title="什么是登记证？";
            @SerializedName("icon_url")
            private String iconUrl ="https://ssl-img.autovalue.example/boss/202003/0609/5e61a65bb4a45732998.png";
            @SerializedName("url")
            private String url ="http://pricing.autovalue.example/h5pages/H5pages/carRegisterCertificate";
            @SerializedName("desc")
            private String desc ="上传登记证提高查询成功率，无额外费用";

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
        /**
         * Two int values under wx_friend_time and wx_circle_time, defaulting to 2500 and 1500.
         * This class fixes no unit, and as primitives they keep their defaults on a JSON null.
         */
        public static class ShareConfigBean{
            @SerializedName("wx_friend_time")
            private int wxFriendTime = 2500;
            @SerializedName("wx_circle_time")
            private int wxCircleTime = 1500;

            public int getWxFriendTime() {
                return wxFriendTime;
            }

            public void setWxFriendTime(int wxFriendTime) {
                this.wxFriendTime = wxFriendTime;
            }

            public int getWxCircleTime() {
                return wxCircleTime;
            }

            public void setWxCircleTime(int wxCircleTime) {
                this.wxCircleTime = wxCircleTime;
            }
        }
    }

}
