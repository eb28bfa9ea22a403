/*
 * Holds a fixed table from push page keys to in-app native route URLs, filled once in a static
 * initializer. PushHandleUtil.goPage looks keys up through getRouter, and isRouterContains reports
 * whether a key has a route. Several keys share one target. Some routes carry query parameters,
 * such as a tab name, or a title and an opt list.
 */
package com.ralrevel.price.util;

import java.util.HashMap;
import java.util.Map;

public class PushPageConfig {
    /**
     * A plain HashMap written only during class initialization. A second put for the same key
     * would replace the earlier route.
     */
    private static Map<String, String> sRouterTagConfig = new HashMap<>();

    static {
        /**
         * 估价历史记录
         */
        sRouterTagConfig.put("EVAL_HISTORY", "che300://open/native/price_his");
        /**
         * 保养查询
         */
        sRouterTagConfig.put("MTA_QUERY", "che300://open/native/maintenance");
        /**
         * 保养查询历史
         */
        sRouterTagConfig.put("MTA_QUERY_HIS", "che300://open/native/maintenance_his?tab_name=全部");
        // These three differ from MTA_QUERY_HIS only in the tab_name value, so all four reach the
        // same path.
        sRouterTagConfig.put("MTA_QUERY_HIS_ING", "che300://open/native/maintenance_his?tab_name=查询中");
        sRouterTagConfig.put("MTA_QUERY_HIS_OUT", "che300://open/native/maintenance_his?tab_name=报告已出");
        sRouterTagConfig.put("MTA_QUERY_HIS_FAIL", "che300://open/native/maintenance_his?tab_name=查询失败");
        /**
         * 卖车状态查询留言
         */
        sRouterTagConfig.put("CAR_REJECTED", "che300://open/native/my_car_list?title=审核车辆&opt=-2,10");
        // opt holds one value or several comma-separated values, as in "-2,10" and "-1,30".
        sRouterTagConfig.put("CAR_AUDITED", "che300://open/native/my_car_list?title=零售车辆&opt=20");
        sRouterTagConfig.put("CAR_OFFSALE", "che300://open/native/my_car_list?title=下架车辆&opt=-1,30");
        /**
         * 历史车况报告
         */
        sRouterTagConfig.put("PRO_INS_QUERY_HIS_FAIL", "che300://open/native/report_his?tab_name=查询失败");
        sRouterTagConfig.put("PRO_INS_QUERY_HIS_OUT", "che300://open/native/report_his?tab_name=报告已出");
        sRouterTagConfig.put("PRO_VH_HIS_OUT", "che300://open/native/history_query?tab_name=报告已出");
        sRouterTagConfig.put("PRO_VC_HIS_FAIL", "che300://open/native/history_query?tab_name=查询失败");

        /**
         * 我的优惠券列表
         */
        sRouterTagConfig.put("ENQUIRY_TIMEOUT_MSG", "che300://open/native/coupon_list");
        // Both enquiry message keys map to the same coupon-list route, so the lookup result cannot
        // tell them apart.
        sRouterTagConfig.put("BEST_ENQUIRY_PRICE_MSG", "che300://open/native/coupon_list");
        /**
         * 我的返利订单列表
         */
        sRouterTagConfig.put("REGISTER_INVITE_MSG", "che300://open/native/coin_order_list");
        /**
         * 服务商相关推送消息跳转
         * PRO_BIDDING_MSG 跳转：推广竞价列表
         * PRO_STICK_MSG 跳转：我的推广列表
         * CAR_OFF_SHELVE_MSG 跳转：我的车辆
         */
        sRouterTagConfig.put("PRO_BIDDING_MSG","che300://open/native/my_generalize?pager=1");
        sRouterTagConfig.put("PRO_STICK_MSG","che300://open/native/my_generalize?pager=0");
        // CAR_OFF_SHELVE_MSG uses the bare my_car_list route with no title or opt, unlike the
        // CAR_* keys above.
        sRouterTagConfig.put("CAR_OFF_SHELVE_MSG","che300://open/native/my_car_list");
        /**
         * 历史车况报告列表
         * PRO_VH_HIS_FAIL_MSG 跳转：查询失败tab
         * PRO_VH_HIS_SUCC_MSG 跳转：报告已出tab
         */
        sRouterTagConfig.put("PRO_VH_HIS_FAIL_MSG","che300://open/native/history_query?tab_name=查询失败");
        sRouterTagConfig.put("PRO_VH_HIS_SUCC_MSG","che300://open/native/history_query?tab_name=报告已出");
        /**
         * 车辆保险报告列表
         */
        sRouterTagConfig.put("PRO_INS_FAIL_MSG","che300://open/native/report_his");
        // Both insurance messages share the report_his route with no tab_name, unlike the
        // PRO_INS_QUERY_HIS_* keys.
        sRouterTagConfig.put("PRO_INS_SUCC_MSG","che300://open/native/report_his");
        /**
         * ENQUIRY_REPLY_MSG 跳转：卖家应答
         */
        sRouterTagConfig.put("ENQUIRY_REPLY_MSG","che300://open/native/enquiry_detail");
        /**
         * 审核中车辆,审核失败车辆
         */
        sRouterTagConfig.put("REJECTED_MSG", "che300://open/native/my_car_list");
        sRouterTagConfig.put("AUDITED_MSG", "che300://open/native/my_car_list");
        /**
         * 保养查询成功消息,失败消息
         */
        sRouterTagConfig.put("MTA_SUCC_MSG", "che300://open/native/maintenance_his");
        sRouterTagConfig.put("MTA_FAIL_MSG", "che300://open/native/maintenance_his");
        /**
         * 按揭贷款编码已返回,按揭贷款审核失败返回
         */
        sRouterTagConfig.put("PRO_MORTGAGE_SUCC_MSG", "che300://open/native/mortgageStatusQueryHistory");
        sRouterTagConfig.put("PRO_MORTGAGE_FAIL_MSG", "che300://open/native/mortgageStatusQueryHistory");

        /** 估价*/
        sRouterTagConfig.put("EVAL_PRICE", "che300://open/native/price");
    }

    /**
     * Returns true only for keys put in the static block. For any other key, including null, it
     * returns false, and getRouter returns null.
     */
    public static boolean isRouterContains(String key) {
        return sRouterTagConfig.containsKey(key);
    }

    public static String getRouter(String key) {
        return sRouterTagConfig.get(key);
    }
}
