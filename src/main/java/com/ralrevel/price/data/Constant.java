package com.ralrevel.price.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储键、Intent 参数名与消息类型
 */
public class Constant {

    public static String APP_VERSION = "";
    /** 本次启动是否已请求过版本更新 */
    public static boolean KEY_HAS_REQ_UPDATE = false;

    public static final String HOME_INFO = "home_info";
    public static final String FLAG_CHECK_REGISTER_DIALOG = "flag_check_register_dialog";
    public static final String FLAG_SHOW_NEW_CAR_TOP_DIALOG = "flag_show_new_car_top_dialog";
    public static final String SP_KEY_LAST_SHOW_RECOMMEND_DIALOG = "sp_key_last_show_recommend_dialog";
    public static final String KEY_LAST_SHOW_CONTACT_GUIDE = "key_last_show_contact_guide";
    public static final String KEY_NO_PAY_LATEST_DATE = "key_no_pay_latest_date";
    public static final String KEY_UPLOAD_CONTACTS_LAST_TIME = "key_upload_contacts_last_time";
    public static final String KEY_UPLOAD_CONTACTS_LAST_TIME_CIRCLE = "key_upload_contacts_last_time_circle";
    public static final String KEY_CIRCLE_NEED_UPLOAD_CONTACTS = "key_circle_need_upload_contacts";
    public static final String KEY_HAS_REQUEST_CONTACT_PERMISSION = "key_has_request_contact_permission";
    public static final String REFRESH_DISCOVER_BUSINESS_TAG = "refresh_discover_business_tag";
    public static final String SHOW_ADD_JOB_LOG = "show_add_job_log";
    public static final String SHOW_ADD_JOB_LOG_VERSION = "show_add_job_log_version";

    public static final String VIDEO_DURATION = "video_duration";
    public static final String VIDEO_MINIMUM = "video_minimum";
    public static final String VIDEO_PATH = "video_path";
    public static final String THUMB_PATH = "thumb_path";

    /** 消息类型（服务端 business_key） */
    public static class MSG {
        public static final String SYSTEM_MSG_PRO = "system_msg_pro";
        public static final String PRIZE_IMPV = "prize_impv";
        public static final String COUPON_EXPIRE_MSG = "coupon_expire_msg";
        public static final String DELETE_MESSAGE = "delete_message";
        /** 有未读推送的消息类型，读后移除 */
        public static final Map<String, String> msgMap = new HashMap<>();
    }
}
