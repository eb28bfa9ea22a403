// Stand-in for the Umeng Share SDK's platform key registry: keeps the keys, no service is contacted.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    public static final Map<String, String> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) { configs.put("weixin", appId); }

    public static void setQQZone(String appId, String appKey) { configs.put("qq", appId); }

    public static void setQQFileProvider(String authority) { configs.put("qq.fileprovider", authority); }

    public static void setDing(String appId) { configs.put("ding", appId); }
}
