package com.ralrevel.price;

/**
 * 常量类
 */

public final class AppConstants {

    /**
     * 权限相关
     */
    public static final  class  Permissions{
        //推送权限
        public static final String PERMISSION_MIPUSH_RECEIVE = "com.ralrevel.price.permission.MIPUSH_RECEIVE";
        //推送权限
        public static final String PERMISSION_C2D_MESSAGE = "com.ralrevel.price.permission.C2D_MESSAGE";
        //推送权限
        public static final String PUSH_PERMISSION_MESSAGE = "com.ralrevel.price.push.permission.MESSAGE";
        //推送权限
        public static final String PERMISSION_PROCESS_PUSH_MSG = "com.ralrevel.price.permission.PROCESS_PUSH_MSG";
    }

}
