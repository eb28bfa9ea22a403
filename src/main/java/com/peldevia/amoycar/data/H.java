/*
 * Holds named int codes as public static final constants and nothing else: no methods and no
 * state. Every value is distinct, ranging from -9999 up to 96, with gaps such as 31 and 33 through
 * 39. Because of that, code that switches on these codes gets no clashing case labels. Declaration
 * order does not follow value order, so check a new code against the whole list, not just its
 * neighbours.
 */
package com.peldevia.amoycar.data;

public class H {
    /**
     * The only zero value, so a zero int, such as an unset field, matches this code.
     */
    public static final int MSG_FAIL = 0;
    public static final int LOAD_CAR_OK = 13; //获取车源成功
    public static final int LOAD_CAR_FAIL = 14; //获取车源失败
    public static final int TEXT_DIALOG_CLICK = 15;
    public static final int LIST_ITEM_CLICK = 16;
    public static final int DUP_RESULT = 17;
    public static final int EVAL_RESULT = 18;
    public static final int USERS_LOADED = 19;
    public static final int GROUP_LOADED = 20;
    public static final int GROUP_UPDATED = 21;
    public static final int LOADMORE_CAR_OK = 22;
    public static final int LOAD_CAR_BEGIN = 23;
    public static final int OCR_SUCCESS = 24;
    public static final int ClOSE_MODEL_SELECTOR = 25;
    public static final int CHANGE_CARVIEW = 26;
    public static final int LOAD_CARS = 27;
    public static final int LOAD_CITY_SUCCESS = 28;
    public static final int LOAD_CHANNEL_SUCCESS = 29;
    public static final int GOTO_CITY_ACTIVITY = 30;
    /**
     * Skips 31; no constant here uses it.
     */
    public static final int LOAD_NEAR_CAR_SUCCESS = 32;
    public static final int CHECK_SUBMIT_BUTTON = 40;
    public static final int COMMIT_REQUEST = 41;
    public static final int SEARCH_REQUEST = 42;
    public static final int DOWNLOADING = 51;
    public static final int DOWNLOAD_FINISH = 52;
    public static final int EDITTEXT_DISABLE = 60;
    public static final int LOAD_PriceDistribution_SUCCESS = 61;
    public static final int LOAD_EVALREUSLT_SUCCESS = 62;
    public static final int LOAD_BASEEVALREUSLT_SUCCESS = 63;
    public static final int LOAD_DELRECORD_SUCCESS = 64;
    public static final int LOAD_PRICE_SUCCESS = 65;
    public static final int LOAD_SCALE_SUCCESS = 66;
    public static final int UPDATE_QUEUE_RIGHT = 67;
    public static final int UPDATE_QUEUE_LEFT = 68;
    public static final int LOAD_RESIDUAL_SUCCESS = 69;
    public static final int LOAD_CARPRICE_SUCCESS = 70;
    public static final int LOAD_SUCCESS = 71;
    /**
     * Declared between 71 and 72 but valued 95, which sits after the 80 to 94 block further down;
     * no other constant uses 95.
     */
    public static final int LOAD_FAIL = 95;
    public static final int LOAD_CARCOLOR_SUCCESS = 72;
    public static final int LOAD_PROCURMENT_SUCCESS = 73;
    public static final int LOAD_RETAIL_SUCCESS = 74;
    public static final int LOAD_COUPON_SUCCESS = 76;
    /**
     * 96 is the highest value here, so the next number above every existing code is 97.
     */
    public static final int LOAD_NEW_PROCURMENT_SUCCESS = 96;

    public static final int SHOW_SHARE = 75;

    public static final int SHOW_TOAST = 77;

    public static final int UPDATE_QUEUE_ISSELL = 78;
    public static final int UPDATE_QUEUE_ISBUY = 79;

    public static final int FIRST_INITIAL_PRICE_EDIT = 80;
    public static final int GET_CITY_LIST_4_BUY = 81;
    public static final int GET_CITY_LIST_4_300_LOAN = 82;
    public static final int ADD_LIKE_COMMENTS = 83;
    public static final int ADD_REMARK_4FAVORITE = 84;
    public static final int EDIT_REMARK_4FAVORITE = 85;
    public static final int GET_CITY_LIST_4_CHECK = 86;
    public static final int GET_4S_SHOP4_ASK_LOW_PRICE = 87;
    public static final int GET_ALL_PLATFORM4_ASK_LOW_PRICE = 88;
    public static final int GET_PLATFORM4_ASK_LOW_PRICE = 89;
    public static final int GET_CITI_LIST4_ASK_LOW_PRICE = 90;
    public static final int SUBMIT_LOW_PRICE_QUEST = 91;
    public static final int NEW_TEXT_DIALOG_CLICK = 92;
    /**
     * The only negative value, far from the positive range; it differs from NEW_TEXT_DIALOG_CLICK
     * (92) despite the shared prefix.
     */
    public static final int NEW_TEXT_DIALOG_CLICK_NOT_NEED_RECALL = -9999;
    public static final int NEED_RESELECT_CITY_4ASK_LOW_PRICE = 93;
    public static final int NEED_RESUBMIT_4ASK_LOW_PRICE = 94;
}
