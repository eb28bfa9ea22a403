// Stand-in for the server's sign-in, user, permission, message, device and feedback paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Verification codes are sent per phone number and used up by the login that matches one; a number's first
 * login makes its user, later ones return the same user (registering makes it with a name and company;
 * rebinding moves it to another number). Devices and feedback are kept as they come.
 */
final class StartPaths {

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        Map<String, String> codes = (Map<String, String>)
                server.store.computeIfAbsent("start.codes", k -> new ConcurrentHashMap<String, String>());
        Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("start.users", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        List<String> devices = (List<String>) server.store.computeIfAbsent("start.devices", k -> new ArrayList<String>());
        List<String> feedback = (List<String>) server.store.computeIfAbsent("start.feedback", k -> new ArrayList<String>());
        AtomicInteger lastUserId = (AtomicInteger) server.store.computeIfAbsent("start.lastUserId", k -> new AtomicInteger());
        Random random = new Random();

        // The online params the app asks for at start until it has them, as kept under "start.online_params": the switches
        // of the features that run here with the desc entries they read (the others stay off: README), cache versions 0 but
        // highlight_config's 1 (the highlight features held, CarPaths), the agreements' and sample reports' pages on the stand-in.
        server.store.computeIfAbsent("start.online_params", k -> CarSourcePaths.row("cache_version", CarSourcePaths.row("highlight_config", 1), "on_off", CarSourcePaths.row("car_viewer", true,
                "vin_error", true, "car_mortgage", true, "register_ins", true, "register_comp", true, "register_mtnc", true,
                "register_accident", true, "invite", true, "unpay_notice", true, "cntt_circle", true, "guide_contact", true, "people_know", true, "stick", true),
                "desc", CarSourcePaths.row("car_viewer", CarSourcePaths.row("pop_time", 5, "url", "carViewer"),
                        "vin_error", CarSourcePaths.row("title", "纠错\n有奖"),
                        "register", CarSourcePaths.row("title", "什么是登记证？", "icon_url", picture(server, "登记证"),
                                "url", PagePaths.url(server, "h5pages/H5pages/carRegisterCertificate"), "desc", "上传登记证提高查询成功率，无额外费用"),
                        "invite", CarSourcePaths.row("title", "邀请好友注册", "sub_title", "每邀1人得10金币，好友首单再得20金币",
                                "icon_url", picture(server, "邀请"), "url", "myInvite"),
                        "unpay_notice", CarSourcePaths.row("count", 3, "desc", "放弃支付后，此订单变为待支付，可在订单列表中点击重新付款"),
                        "cntt_circle", CarSourcePaths.row("type", "1", "step", 2),
                        "guide_contact_config", CarSourcePaths.row("icon", picture(server, "通讯录"), "title", "开启通讯录",
                                "subtitle", "查看通讯录好友的卖车动态", "url", "mobileContacts", "step", 8)),
                "agreements", CarSourcePaths.row("base", PagePaths.url(server, "h5pages/H5pages/")), "sample_report", CarSourcePaths.row("base", PagePaths.url(server, "h5pages/H5pages/"))));
        server.register("pro/v1/home/online_params", r -> StubServer.Reply.ok("", server.store.get("start.online_params"), "2000"));

        server.register("pro/v1/home/send-code", r -> {
            String tel = r.param("receive_tel");
            if (!tel.matches("1\\d{10}")) {
                return StubServer.Reply.fail("请输入正确的手机号");
            }
            codes.put(tel, String.format("%06d", random.nextInt(1000000)));
            return StubServer.Reply.ok("验证码已发送", null);
        });
        server.register("pro/v2/home/login", r -> {
            String tel = r.param("tel");
            if (!"2".equals(r.param("type"))) {
                return StubServer.Reply.fail("暂不支持该登录方式");
            }
            String code = codes.get(tel);
            if (code == null || !code.equals(r.param("params"))) {
                return StubServer.Reply.fail("验证码错误");
            }
            codes.remove(tel);
            Map<String, Object> user = users.computeIfAbsent(tel, t -> newUser(t, lastUserId.incrementAndGet()));
            return StubServer.Reply.ok("登录成功", user);
        });
        // Registration takes the code sent to tel and makes the user with the name and company given.
        server.register("pro/v1/home/register", r -> {
            String tel = r.param("tel");
            if (users.containsKey(tel)) return StubServer.Reply.fail("该手机号已注册");
            if (!r.param("code").equals(codes.remove(tel))) return StubServer.Reply.fail("验证码错误");
            Map<String, Object> u = newUser(tel, lastUserId.incrementAndGet());
            u.put("user_name", r.param("user_name"));
            u.put("shop_name", r.param("company_name"));
            users.put(tel, u);
            return StubServer.Reply.ok("注册成功", u);
        });
        server.register("pro/v1/home/login", r -> users.containsKey(r.param("tel"))
                ? StubServer.Reply.ok("", users.get(r.param("tel"))) : StubServer.Reply.fail("用户不存在"));
        // The logged-in user (tel, added to every request) moves to rebind_tel with the code sent there.
        server.register("pro/v1/home/rebind", r -> {
            String to = r.param("rebind_tel");
            if (!users.containsKey(r.param("tel"))) return StubServer.Reply.fail("请先登录");
            if (users.containsKey(to)) return StubServer.Reply.fail("该手机号已绑定其他账号");
            if (!r.param("code").equals(codes.remove(to))) return StubServer.Reply.fail("验证码错误");
            Map<String, Object> u = users.remove(r.param("tel"));
            u.put("tel", to);
            users.put(to, u);
            return StubServer.Reply.ok("修改成功", u);
        });
        server.register("pro/v2/home/user-info", r -> {
            Map<String, Object> u = users.get(r.param("tel"));
            if (u == null) return StubServer.Reply.fail("请先登录");
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, Object> info = new LinkedHashMap<>(u);
            info.putIfAbsent("user_pic", "");
            info.putIfAbsent("user_name", "");
            info.putIfAbsent("shop_name", "");
            // the mark of his certificate (2 passed); he owns a shop once he certified one (商家认证 or the shop's licence)
            Map<String, Object> cert = AccountPaths.certs(server, "cert.user").getOrDefault(r.param("tel"), new LinkedHashMap<>());
            info.put("cert_status", AccountPaths.toInt(cert.get("cert_status"), 0));
            info.put("is_shop_owner", cert.containsKey("shop_name") || AccountPaths.certs(server, "cert.shop").containsKey(r.param("tel")));
            data.put("user_info", info);
            data.put("car_viewer", java.util.Collections.singletonMap("new_count", newViewers(server, r.param("tel"))));
            // 我的's account cells: the user's coins (PayPaths, its paid recharges booked first with their gift coupons), the coupons he
            // holds, each opening its page, and his optional packages (套餐, no page: the remaining-packages dialog)
            int coins = PayPaths.balance(server, r), held = 0;
            synchronized (AccountPaths.list(server, "coupons")) {
                for (Map<String, Object> c : AccountPaths.list(server, "coupons")) if (AccountPaths.toInt(c.get("count"), 0) > 0 && c.get("state") == null && VinPaths.owner(c, r)) held++;
            }
            data.put("account", java.util.Arrays.asList(CarSourcePaths.row("title", "金币", "content", String.valueOf(coins), "url", "coin"),
                    CarSourcePaths.row("title", "优惠券", "content", String.valueOf(held), "url", "coupon"),
                    CarSourcePaths.row("title", "套餐", "content", String.valueOf(CarSourcePaths.packagesOf(server, r.param("tel")).size()), "url", "")));
            // 我的's figures: the user's follows, fans and peer-circle posts, as SocialPaths keeps them
            Map<String, Object> statistic = new LinkedHashMap<>();
            statistic.put("follow_number", String.valueOf(((Map<String, Map<?, ?>>) server.store.getOrDefault("social.follows", new LinkedHashMap<>())).getOrDefault(r.param("tel"), new LinkedHashMap<>()).size()));
            statistic.put("fans_number", String.valueOf(((Map<String, List<?>>) server.store.getOrDefault("social.fans", new LinkedHashMap<>())).getOrDefault(r.param("tel"), new ArrayList<>()).size()));
            List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.getOrDefault("social.posts", new ArrayList<>());
            synchronized (posts) {
                statistic.put("article_number", String.valueOf(posts.stream().filter(p -> p.get("uuid") != null && p.get("uuid").equals(u.get("uuid"))).count()));
            }
            data.put("statistic", statistic);
            return StubServer.Reply.ok("", data);
        });
        // "start.privileges": the permissions the settings page explains (key, title, desc, jump_url).
        server.register("pro/v1/home/system-privileges", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "为了给您提供服务，我们会在以下场景使用这些权限");
            data.put("privileges_info", AccountPaths.list(server, "start.privileges"));
            return StubServer.Reply.ok("", data);
        });
        // "start.messages": each with user_id and payload.b (its kind); asked for by user and kinds, 20 a page.
        server.register("api/push/get_msg_record", r -> {
            List<String> kinds = java.util.Arrays.asList(r.param("business_key").split(","));
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (AccountPaths.list(server, "start.messages")) {
                for (Map<String, Object> m : AccountPaths.list(server, "start.messages")) {
                    if (r.param("user_id").equals(m.get("user_id"))
                            && kinds.contains(((Map<?, ?>) m.get("payload")).get("b"))) mine.add(m);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", true);
            List<Map<String, Object>> page = AccountPaths.page(mine, r);
            body.put("data", page);
            // is_read=yes: the page listed is read from now on (status "0")
            if ("yes".equals(r.param("is_read"))) {
                List<Map<String, Object>> messages = AccountPaths.list(server, "start.messages");
                synchronized (messages) {
                    for (Map<String, Object> m : page) {
                        Map<String, Object> read = new LinkedHashMap<>(m);
                        read.put("status", "0");
                        if (messages.indexOf(m) >= 0) messages.set(messages.indexOf(m), read);
                    }
                }
            }
            return StubServer.Reply.raw(body);
        });
        server.register("pro/v1/home/register_device", r -> {
            if (r.param("device_sign").isEmpty()) {
                return StubServer.Reply.fail("签名错误");
            }
            synchronized (devices) {
                devices.add(r.param("device_sign"));
            }
            return StubServer.Reply.ok("", null);
        });
        server.register("api/app/feedback", r -> {
            String content = r.param("content").trim();
            if (content.isEmpty()) {
                return StubServer.Reply.fail("请输入反馈内容");
            }
            synchronized (feedback) {
                feedback.add(content);
            }
            return StubServer.Reply.ok("感谢您的反馈", null);
        });
        registerHome(server);
        registerPlainStart(server);
    }

    /** text, route of the app's tools (the catalogue custom tools picks from; ids from 1 in this order). */
    private static final String[][] TOOLS = {{"VIN识车", "vin"}, {"发布报价", "make_price"},
            {"维保查询", "maintenance"}, {"出险查询", "insurance_claim"}, {"违章查询", "illegal"}, {"库存查询", "inventory"},
            {"平台车源", "car"}, {"寻车", "seekCarList"}, {"同行圈", "peerCircle"}, {"发布车辆", "release_car"},
            {"新车", "newCarList"}, {"线下检测", "inspection"}, {"拍卖行", "auction"}, {"线索", "clue"}, {"优惠券", "coupon"},
            {"赚个人车", "car_thread"}, {"优质车源", "carSourceList"}, {"悬赏求购", "seekCar"}, {"新车大厅", "newCar"},
            {"直营门店", "businessshop"}, {"自营品质", "quality"}, {"同步代理人车源", "sync_car"}, {"海报", "poster"},
            {"晒出神车", "circleHelper"}, {"寻找同行", "findPeer"}, {"套牌车查询", "replacePlate"},
            {"综合车况查询", "vehicle_situation"}, {"事故车查询", "accident"}, {"抵押状态核验", "mortgageStatusQuery"},
            {"淘宝数据", "taoBaoQuery"}, {"个人信息查询", "phoneInfoQuery"}, {"被执行人查询", "dishonestQuery"},
            {"车辆信息查询", "carInfoSearch"}, {"伽马反欺诈", "personalInfoQuery"}, {"实名验证", "auth"}, {"征信地图", "credit"},
            {"发现商机", "seekBusiness"}, {"悬赏车辆", "cuishou"}, {"条件选车", "newCarPrice"}};
    /** text, route of the EPC tools (the home's EPC section). */
    private static final String[][] EPC_TOOLS = {{"EPC免费查询", "epc"}, {"原厂配件OEM查询", "oem"}, {"车辆故障码查询", "faultCode"}};
    /** prov_id, prov_name, prov initial, city_id, city_name, city initial, city_code, plate_prefix */
    static final String[][] CITIES = {{"1", "北京", "B", "1", "北京", "B", "110100", "京"},
            {"19", "广东", "G", "1901", "广州", "G", "440100", "粤A"}, {"19", "广东", "G", "1903", "深圳", "S", "440300", "粤B"},
            {"2", "上海", "S", "2", "上海", "S", "310100", "沪"}, {"11", "浙江", "Z", "1101", "杭州", "H", "330100", "浙A"}};
    /** key, title, desc of the permissions the app asks for (PermissionActivity's keys). */
    private static final String[][] PRIVILEGES = {{"message_remind", "通知", "推送订单进度、消息提醒"},
            {"contact", "通讯录", "邀请好友、查找同行"}, {"address", "位置", "定位所在城市、推荐附近车源"},
            {"camera", "相机", "拍摄车辆照片、扫描车架号"}, {"storage", "存储", "保存和上传车辆图片"},
            {"telephone", "电话", "联系车商和客服"}, {"voice", "麦克风", "录制车辆视频的声音"}};

    /** The route of the catalogue's tool for a query (its tool's text starts with the query's name), "" if none. */
    static String toolRoute(String query) {
        for (String[] t : TOOLS) if (!query.isEmpty() && t[0].startsWith(query)) return t[1];
        return "";
    }

    static Map<String, Object> tool(Object id, String text, String url, boolean needLogin) {
        Map<String, Object> t = CarSourcePaths.row("id", String.valueOf(id), "text", text, "key", url, "url", url,
                "enabled", true, "need_login", needLogin, "pic_url", "");
        t.put("zhugeio", CarSourcePaths.row("name", "点击" + text, "key", "来源", "value", "我的"));
        return t;
    }

    /**
     * The home layout (the tool catalogue "tools", the user's own (toolsOf) as its vehicle tools, then the way to
     * custom tools), the city list ("start.cities"), the permission list, the business notes by business_type
     * ("start.business": tip, label, recharge, url, query_desc), 我的 (menus "mine.orders"/"mine.records"; the tel's
     * used cars posted, its wholesale cars, its new cars on sale; membership per CarSourcePaths.member) and
     * message deletion.
     */
    @SuppressWarnings("unchecked")
    static void registerHome(StubServer server) {
        List<Map<String, Object>> tools = AccountPaths.list(server, "tools");
        for (int i = 0; i < TOOLS.length; i++) tools.add(tool(i + 1, TOOLS[i][0], TOOLS[i][1], false));
        List<Map<String, Object>> epc = AccountPaths.list(server, "tools.epc");
        for (String[] t : EPC_TOOLS) epc.add(tool(t[1], t[0], t[1], false));
        server.store.computeIfAbsent("tools.mine", k -> new ArrayList<>(java.util.Arrays.asList("1", "3", "4", "5", "6")));
        server.register("pro/v1/home/home", r -> {
            List<Map<String, Object>> all = new ArrayList<>(), mine = new ArrayList<>();
            synchronized (AccountPaths.list(server, "tools")) {
                for (Map<String, Object> t : AccountPaths.list(server, "tools")) {
                    Map<String, Object> shown = new LinkedHashMap<>(t);
                    shown.putIfAbsent("pic_url", "");
                    all.add(shown);
                }
            }
            for (Object id : toolsOf(server, r.param("tel"))) {
                for (Map<String, Object> t : all) if (String.valueOf(t.get("id")).equals(id)) mine.add(t);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("banner", new ArrayList<>());
            data.put("main", CarSourcePaths.row("title", "工具", "msg", "", "btn", all));
            data.put("tool", CarSourcePaths.row("title", "车辆工具", "msg", ""));
            data.put("epc_button", CarSourcePaths.row("key", "汽配、汽修必备", "btn", new ArrayList<>(epc)));
            mine.add(tool("customTools", "全部工具", "customTools", false));
            data.put("mine_tools", mine);
            List<Map<String, Object>> more = new ArrayList<>(); // the message kinds, each opening its list
            for (Map<String, Object> t : AccountPaths.list(server, "start.message_types")) more.add(tool(t.get("type"), String.valueOf(t.get("name")),
                    "messageList?msg_type=" + t.get("type") + "&title=" + t.get("name"), true));
            data.put("top_more", more);
            data.put("article_module", CarSourcePaths.row("title", "行业学院", "look_more",
                    tool("college", "查看更多", "industryCollegeList", false), "api_url", "pro/v2/article/index"));
            data.put("my_account", tool("account", "我的账户", "coin", true));
            data.put("post_car", CarSourcePaths.row("show", true)); // the buyers' cards (客源管理 / 买车客源)
            data.put("vin_query", CarSourcePaths.row("is_show", true, "desc", "输入17位车架号查询")); // 车架号查询 (VinQueryGuideActivity) runs here
            return StubServer.Reply.ok("", data);
        });

        List<Map<String, Object>> cities = AccountPaths.list(server, "start.cities");
        for (String[] c : CITIES) {
            cities.add(CarSourcePaths.row("prov_id", Integer.valueOf(c[0]), "prov_name", c[1], "prov_initial", c[2],
                    "city_id", Integer.valueOf(c[3]), "city_name", c[4], "initial", c[5], "city_code", c[6], "plate_prefix", c[7]));
        }
        // Provinces by their initial, each with its cities.
        server.register("api/util/citySelector", r -> {
            Map<String, List<Map<String, Object>>> provinces = new java.util.TreeMap<>();
            Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
            synchronized (cities) {
                for (Map<String, Object> c : cities) {
                    Map<String, Object> p = byId.computeIfAbsent(c.get("prov_id"), id -> {
                        Map<String, Object> np = CarSourcePaths.row("prov_id", id, "prov_name", c.get("prov_name"),
                                "initial", c.get("prov_initial"), "city_list", new ArrayList<>());
                        provinces.computeIfAbsent(String.valueOf(c.get("prov_initial")), k -> new ArrayList<>()).add(np);
                        return np;
                    });
                    Map<String, Object> city = new LinkedHashMap<>(c);
                    city.remove("prov_initial");
                    city.put("all_plate_prefix", c.get("plate_prefix"));
                    ((List<Object>) p.get("city_list")).add(city);
                }
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("initial", new ArrayList<>(provinces.keySet()), "provinces", provinces), "2000");
        });

        List<Map<String, Object>> privileges = AccountPaths.list(server, "start.privileges");
        for (String[] p : PRIVILEGES) {
            privileges.add(CarSourcePaths.row("key", p[0], "title", p[1], "desc", p[2],
                    "jump_url", "che300://open/webv/" + server.url() + "h5pages/H5pages/bappPrivacyPolicy"));
        }

        Map<String, Map<String, Object>> business = new ConcurrentHashMap<>();
        server.store.put("start.business", business);
        business.put("", CarSourcePaths.row("tip", "估值基于近期成交数据，仅供参考", "query_desc",
                CarSourcePaths.row("declare_msg", "价格随车况、地区和时间变化，以实际成交为准")));
        business.put("1", CarSourcePaths.row("tip", "每次识别消耗1次查询", "recharge", "开通会员", "url",
                server.url() + "h5pages/H5pages/newPackage?type=3"));
        business.put("21", CarSourcePaths.row("tip", "每次查询消耗5金币", "recharge", "充值", "url", server.url() + "h5pages/H5pages/newPackage?type=1"));
        // The note of a business_type; a series of the car catalogue gets its guide price as the label (else the tip).
        server.register("pro/v2/home/business-url-msg", r -> {
            Map<String, Object> note = business.get(r.param("business_type"));
            if (note == null) return StubServer.Reply.fail("暂无说明");
            Map<String, Object> data = new LinkedHashMap<>(note);
            for (String[] s : CarPaths.SERIES) {
                if (s[0].equals(r.param("series_id"))) data.put("label", s[3] + " 新车指导价" + s[4] + "-" + s[5] + "万");
            }
            data.putIfAbsent("label", note.get("tip"));
            return StubServer.Reply.ok("", data);
        });

        List<Map<String, Object>> orders = AccountPaths.list(server, "mine.orders"), records = AccountPaths.list(server, "mine.records");
        for (String[] t : new String[][]{{"维保订单", "maintenance_his"}, {"出险订单", "report_his"}, {"VIN识车记录", "vinRecord"},
                {"历史查询", "history_query"}, {"违章订单", "illegalOrder"}, {"线下验车", "inspection"}, {"竞拍记录", "auctionList"}}) {
            Map<String, Object> icon = tool(t[1], t[0], t[1], true);
            icon.put("needLogin", true);
            icon.put("picUrl", "");
            orders.add(icon);
        }
        for (String[] t : new String[][]{{"估价记录", "price_his"}, {"报价记录", "pricingRecord"}, {"我的收藏", "myCollection"},
                {"我的同行圈", "myPeerCircle?owner=1"}, {"订阅通知", "subscribeList"}, {"工作日志", "workLogList"}}) {
            records.add(tool(t[1], t[0], t[1], true));
        }
        server.register("pro/v1/home/my-info", r -> StubServer.Reply.ok("", CarSourcePaths.row(
                "my_order", CarSourcePaths.row("title", "我的订单", "icons", orders),
                "my_record", CarSourcePaths.row("title", "我的记录", "icons", records))));
        server.register("pro/v1/car/my-car-count", r -> {
            if (!((Map<?, ?>) server.store.get("start.users")).containsKey(r.param("tel"))) return StubServer.Reply.fail("请先登录");
            int retail = 0, wholesale = 0, newCars = 0;
            List<Map<String, Object>> cars = AccountPaths.list(server, "carsource.platformCars");
            synchronized (cars) {
                for (Map<String, Object> c : cars) {
                    if (!r.param("tel").equals(c.get("tel"))) continue;
                    retail++;
                }
            }
            // the user's wholesale cars (VinPaths' "enquiry.mine")
            List<Map<String, Object>> enquiries = AccountPaths.list(server, "enquiry.mine");
            synchronized (enquiries) {
                for (Map<String, Object> e : enquiries) if (VinPaths.owner(e, r)) wholesale++;
            }
            Map<String, Map<String, Object>> news = (Map<String, Map<String, Object>>) server.store.getOrDefault("newcar.cars", new LinkedHashMap<>());
            synchronized (news) {
                for (Map<String, Object> c : news.values()) if (r.param("tel").equals(c.get("tel")) && "10".equals(c.get("status"))) newCars++;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(count("二手零售", retail, "retailCarList"));
            list.add(count("二手批发", wholesale, "wholeSaleCarList"));
            list.add(count("新车批售", newCars, "newCarList"));
            return StubServer.Reply.ok("", CarSourcePaths.row("list", list));
        });
        // Status 2 a member (the asker, tel), else 1 not yet.
        server.register("pro/v1/home/my-membership", r -> {
            if (!((Map<?, ?>) server.store.get("start.users")).containsKey(r.param("tel"))) return StubServer.Reply.fail("请先登录");
            boolean member = CarSourcePaths.member(server, r.param("tel"));
            Map<String, Object> data = CarSourcePaths.row("status", member ? 2 : 1,
                    "roll_text", java.util.Arrays.asList("会员查询享折扣", "会员发车不限量"),
                    "jump_url", "che300://open/webv/" + server.url() + "h5pages/H5pages/newPackage?type=3&hiddenTitleBar=true");
            if (member) data.put("detail", CarSourcePaths.row("saved", "会员权益生效中", "expired", "到期时间以账户为准"));
            return StubServer.Reply.ok("", data);
        });

        // "delete_message": the user's messages of the record_ids given are removed.
        server.register("api/push/update_msg_status", r -> {
            if (!"delete_message".equals(r.param("status"))) return StubServer.Reply.fail("不支持的操作");
            List<String> ids = java.util.Arrays.asList(r.param("record_id").split(","));
            List<Map<String, Object>> messages = AccountPaths.list(server, "start.messages");
            synchronized (messages) {
                messages.removeIf(m -> r.param("user_id").equals(m.get("user_id")) && ids.contains(String.valueOf(m.get("record_id"))));
            }
            return StubServer.Reply.ok("删除成功", null, "2000");
        });
    }

    /** The address of a plain picture the stand-in draws for text (its colour from the text), e.g. a QR code or a car. */
    static String picture(StubServer server, String text) {
        try {
            return server.url() + "pic/plain.png?text=" + java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of w x h in one colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            java.io.ByteArrayOutputStream rows = new java.io.ByteArrayOutputStream(), out = new java.io.ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                rows.write(0);
                for (int x = 0; x < w; x++) rows.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
            java.io.ByteArrayOutputStream idat = new java.io.ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat)) {
                z.write(rows.toByteArray());
            }
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The message kinds the message centre lists (type, tracking key and value, name). */
    private static final String[][] MESSAGE_TYPES = {{"system_msg_pro", "来源", "系统消息", "系统消息"},
            {"coupon_expire_msg", "来源", "优惠券消息", "优惠券消息"}, {"prize_impv", "来源", "活动消息", "活动消息"}};

    /**
     * The server's own message (a 系统消息, unread) to the user of tel, on an event it plays itself, with what a tap on it opens
     * (payload t OPEN and tag a, or URL and link u); none for a tel of no user.
     */
    static void notify(StubServer server, String tel, String title, String content, Map<String, Object> payload) {
        notify(server, tel, MESSAGE_TYPES[0][0], title, content, payload);
    }

    /** The same, of the message kind given (one of MESSAGE_TYPES). */
    @SuppressWarnings("unchecked")
    static void notify(StubServer server, String tel, String kindOf, String title, String content, Map<String, Object> payload) {
        Map<String, Object> user = ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).get(tel);
        if (user == null) return;
        AtomicInteger last = (AtomicInteger) server.store.computeIfAbsent("start.lastMessage", k -> new AtomicInteger());
        List<Map<String, Object>> messages = AccountPaths.list(server, "start.messages");
        Map<String, Object> kind = new LinkedHashMap<>(payload);
        kind.put("b", kindOf);
        synchronized (messages) {
            messages.add(0, CarSourcePaths.row("record_id", "s" + last.incrementAndGet(), "title", title, "content", content, "status", "1",
                    "create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "user_id", user.get("user_id"),
                    "payload", kind));
        }
    }

    /** A clue of the plate sent: each reward asking for that plate tells its poster. */
    @SuppressWarnings("unchecked")
    static void clueSent(StubServer server, String plate) {
        Map<String, Map<String, Object>> rewards = (Map<String, Map<String, Object>>) server.store.getOrDefault("seekcar.rewards", new LinkedHashMap<>());
        synchronized (rewards) {
            for (Map<String, Object> reward : rewards.values()) {
                if (plate.equals(reward.get("car_number"))) notify(server, String.valueOf(reward.get("tel")), "悬赏有新线索", "您悬赏的" + plate + "有人上传了线索",
                        CarSourcePaths.row("t", "URL", "u", "che300://open/native/seekCarDetail?reward_id=" + reward.get("reward_id")));
            }
        }
    }

    /**
     * What the start, login and the main tabs ask besides: plain pictures, the unread count of "start.messages" (status
     * "1" unread), the user's info, new personal cars, the app version (the asking version is the latest), the home popup
     * ("start.popup"), the new-user gift ("start.register_gift": content, tips), banners ("start.banners" by from), share
     * offers ("start.share" by business_type), push groups ("push.groups" by user_id), the post success page's copy
     * ("start.copywrite" by type) and the register page's settings ("start.login_info").
     */
    @SuppressWarnings("unchecked")
    static void registerPlainStart(StubServer server) {
        server.register("pic/plain.png", r -> StubServer.Reply.bytes("image/png", png(Math.min(800, AccountPaths.toInt(r.param("w"), 240)),
                Math.min(800, AccountPaths.toInt(r.param("h"), 180)), r.param("text").hashCode() & 0x7f7f7f)));
        List<Map<String, Object>> types = AccountPaths.list(server, "start.message_types");
        for (String[] t : MESSAGE_TYPES) types.add(CarSourcePaths.row("type", t[0], "key", t[1], "value", t[2], "name", t[3]));
        server.register("api/push/get_unread_count", r -> {
            int unread = 0;
            synchronized (AccountPaths.list(server, "start.messages")) {
                for (Map<String, Object> m : AccountPaths.list(server, "start.messages")) {
                    if (r.param("user_id").equals(m.get("user_id")) && "1".equals(String.valueOf(m.get("status")))) unread++;
                }
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("total", unread, "types", types), "2000");
        });
        server.register("pro/v1/home/user-info", r -> {
            Map<String, Object> u = ((Map<String, Map<String, Object>>) server.store.get("start.users")).get(r.param("tel"));
            return u == null ? StubServer.Reply.fail("请先登录") : StubServer.Reply.ok("", new LinkedHashMap<>(u));
        });
        // New personal cars: those of the pool the user has not taken yet, while the user has a condition.
        server.register("pro/v2/car-src/count", r -> {
            List<Map<String, Object>> pool = AccountPaths.list(server, "personalcar.pool"), mine = AccountPaths.list(server, "personalcar.mine");
            long fresh = pool.stream().filter(c -> mine.stream().noneMatch(m -> r.param("tel").equals(m.get("buyer")) // the asker's own
                    && String.valueOf(m.get("infoId")).equals(String.valueOf(c.get("infoId"))))).count();
            return StubServer.Reply.ok("", CarSourcePaths.row("count", fresh, "show_dot", fresh > 0
                    && AccountPaths.list(server, "personalcar.conditions").stream().anyMatch(c -> VinPaths.owner(c, r))));
        });
        // The home card's figures: the user's new viewers and new personal cars.
        server.register("pro/v1/home/post-car", r -> {
            Map<String, Object> u = ((Map<String, Map<String, Object>>) server.store.get("start.users")).get(r.param("tel"));
            if (u == null) return StubServer.Reply.fail("请先登录");
            Object fresh = ((Map<?, ?>) server.handler("pro/v2/car-src/count").handle(r).data).get("count");
            return StubServer.Reply.ok("", CarSourcePaths.row("customer", CarSourcePaths.row("customer_num", String.valueOf(newViewers(server, r.param("tel"))),
                    "source_num", String.valueOf(fresh))));
        });
        server.register("api/app/version", r -> StubServer.Reply.ok("当前已是最新版本", CarSourcePaths.row("update_status", 0,
                "version", r.param("version"), "app_type", r.param("app_sub_type"), "title", "当前已是最新版本"), "2000"));
        server.register("pro/v1/home/popup", r -> server.store.get("start.popup") instanceof Map
                ? StubServer.Reply.ok("", CarSourcePaths.row("popup", server.store.get("start.popup"))) : StubServer.Reply.fail("暂无活动"));
        // The new-user gift held from the start: its words and its coupons (as "coupons" keeps them, with the gift popup's num and sign).
        server.store.putIfAbsent("start.register_gift", CarSourcePaths.row("content", "新用户专享<font color='#ff5a00'>20元</font>查询优惠券",
                "tips", "填写姓名和店铺名称即可领取", "coupons", java.util.Arrays.asList(
                        giftCoupon("车辆信息查询券", "27", "无门槛", "carInfoSearch"), giftCoupon("综合车况查询券", "26", "无门槛", "vehicle_situation"))));
        AtomicInteger lastCoupon = (AtomicInteger) server.store.computeIfAbsent("coupons.lastId", k -> new AtomicInteger(5000));
        // Claiming the gift (name 2 to 10 characters, a shop name of 3 to 30) gives the user its coupons, once.
        server.register("pro/v1/home/get_register_gift", r -> {
            Map<String, Object> u = ((Map<String, Map<String, Object>>) server.store.get("start.users")).get(r.param("tel"));
            Object gift = server.store.get("start.register_gift");
            if (u == null || !(gift instanceof Map)) return StubServer.Reply.fail("暂无新用户礼包");
            if (r.param("name").length() < 2 || r.param("name").length() > 10 || r.param("shop_name").length() < 3 || r.param("shop_name").length() > 30)
                return StubServer.Reply.fail("请填写姓名和公司/店铺名称");
            synchronized (u) {
                if (Boolean.TRUE.equals(u.get("has_ticket"))) return StubServer.Reply.ok("此账号已领过券", CarSourcePaths.row("has_ticket", true));
                u.put("has_ticket", true);
                u.put("gift_time", java.time.LocalDate.now().toString());
            }
            List<Map<String, Object>> coupons = AccountPaths.list(server, "coupons");
            synchronized (coupons) {
                for (Object c : (List<?>) ((Map<?, ?>) gift).get("coupons")) {
                    Map<String, Object> coupon = new LinkedHashMap<>((Map<String, Object>) c);
                    coupon.put("id", lastCoupon.incrementAndGet());
                    coupon.put("tel", r.param("tel"));
                    coupons.add(coupon);
                }
            }
            String expires = String.valueOf(((Map<?, ?>) ((List<?>) ((Map<?, ?>) gift).get("coupons")).get(0)).get("expire_time"));
            notify(server, r.param("tel"), MESSAGE_TYPES[1][0], "优惠券到账", "新用户礼包的优惠券已放入您的账户，" + expires + "到期",
                    CarSourcePaths.row("t", "URL", "u", "che300://open/native/coupon_list", "c", new com.google.gson.Gson().toJson(CarSourcePaths.row("date", expires))));
            return StubServer.Reply.ok("领取成功", CarSourcePaths.row("has_ticket", false));
        });
        // The coupons the user's gift gave, as its popup shows them.
        server.register("pro/v1/home/pkg_gifts", r -> {
            Map<String, Object> u = ((Map<String, Map<String, Object>>) server.store.get("start.users")).get(r.param("tel"));
            if (u == null || !Boolean.TRUE.equals(u.get("has_ticket"))) return StubServer.Reply.fail("暂无礼包");
            List<Map<String, Object>> given = new ArrayList<>();
            for (Object c : (List<?>) ((Map<?, ?>) server.store.get("start.register_gift")).get("coupons")) {
                Map<?, ?> coupon = (Map<?, ?>) c;
                given.add(CarSourcePaths.row("name", coupon.get("name"), "num", coupon.get("count"), "type", ((Map<?, ?>) coupon.get("type")).get("name"),
                        "valid_time", "30", "expire_time", coupon.get("expire_time"), "sign", "1"));
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("give_time", u.get("gift_time"), "coupons", given));
        });
        server.register("pro/v1/home/gift_config", r -> {
            Object gift = server.store.get("start.register_gift");
            Map<String, Object> u = ((Map<String, Map<String, Object>>) server.store.get("start.users")).get(r.param("tel"));
            if (!(gift instanceof Map) || u == null) return StubServer.Reply.fail("暂无新用户礼包");
            Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) gift);
            data.put("has_ticket", Boolean.TRUE.equals(u.get("has_ticket")));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/home/banner", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (AccountPaths.list(server, "start.banners")) {
                for (Map<String, Object> b : AccountPaths.list(server, "start.banners")) if (r.param("from").equals(String.valueOf(b.get("from")))) shown.add(b);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("lists", shown));
        });
        server.register("pro/v1/home/share", r -> {
            Object share = ((Map<String, Object>) server.store.getOrDefault("start.share", new LinkedHashMap<>())).get(r.param("business_type"));
            Map<String, Object> data = share instanceof Map ? new LinkedHashMap<>((Map<String, Object>) share) : new LinkedHashMap<>();
            data.put("need_show", share instanceof Map);
            for (String key : new String[]{"msg", "title", "desc", "pic_url", "app_url"}) data.putIfAbsent(key, ""); // no offer held: nothing to share
            return StubServer.Reply.ok("", data);
        });
        server.register("api/push/get_groups", r -> StubServer.Reply.ok("", CarSourcePaths.row("groups", new com.google.gson.Gson().toJson(
                ((Map<String, Object>) server.store.getOrDefault("push.groups", new LinkedHashMap<>())).getOrDefault(r.param("user_id"), new ArrayList<>()))), 2000));
        Map<String, Object> copywrite = (Map<String, Object>) server.store.computeIfAbsent("start.copywrite", k -> new ConcurrentHashMap<String, Object>());
        copywrite.put("1", CarSourcePaths.row("title", "车源发布成功", "desc", "审核通过后车源将展示在平台车源和您的店铺中", "url", "promotion", "btn_name", "我要置顶"));
        // The certified feature's check (pro/v1/home/check_permission) with the copy of the page that asks.
        server.register("pro/v2/home/check-permission", r -> {
            StubServer.Reply reply = server.handler("pro/v1/home/check_permission").handle(r);
            if (reply.data instanceof Map) ((Map<String, Object>) reply.data).put("copywrite", copywrite.getOrDefault(r.param("type"), new LinkedHashMap<>()));
            return reply;
        });
        server.store.putIfAbsent("start.login_info", CarSourcePaths.row("show_invite_code_input", false, "show_hint", false, "hint", ""));
        server.register("demo/userService/loginInfo", r -> StubServer.Reply.ok("", server.store.get("start.login_info")));
    }

    /** A coupon of the new-user gift: 10 yuan off an order of the business, for 30 days from the start; its row opens the query (url) it pays. */
    static Map<String, Object> giftCoupon(String name, String business, String use, String url) {
        String expires = java.time.LocalDate.now().plusDays(30).toString();
        return CarSourcePaths.row("name", name, "count", 1, "business_type", business, "min_price", 0, "reduce", 10, "dis_type", 1, "url", url,
                "type", CarSourcePaths.row("id", 2, "name", "￥10", "desc", use), "desc", CarSourcePaths.row("content",
                        expires + "到期", "style", 1), "expire_time", expires);
    }

    /** The tool ids the user (tel) keeps on home ("tools.mineOf"), else those every user starts with ("tools.mine"). */
    @SuppressWarnings("unchecked")
    static List<?> toolsOf(StubServer server, String tel) {
        Map<String, List<String>> mineOf = (Map<String, List<String>>) server.store.computeIfAbsent("tools.mineOf", k -> new ConcurrentHashMap<String, List<String>>());
        return mineOf.containsKey(tel) ? mineOf.get(tel) : (List<?>) server.store.getOrDefault("tools.mine", new ArrayList<>());
    }

    private static Map<String, Object> count(String title, int n, String url) {
        return CarSourcePaths.row("title", title, "content", String.valueOf(n), "url", url,
                "zhugeio", CarSourcePaths.row("name", "进入" + title, "key", "来源", "value", "我的-我的车辆"));
    }

    /** The user's (tel) new 客源线索: viewers of his cars he has not contacted yet (CarSourcePaths' "carsource.carViewers", red_point). */
    static int newViewers(StubServer server, String tel) {
        int fresh = 0;
        synchronized (AccountPaths.list(server, "carsource.carViewers")) {
            for (Map<String, Object> v : AccountPaths.list(server, "carsource.carViewers")) if (tel.equals(v.get("tel")) && Boolean.TRUE.equals(v.get("red_point"))) fresh++;
        }
        return fresh;
    }

    static Map<String, Object> newUser(String tel, int id) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("user_id", String.valueOf(id));
        u.put("uuid", UUID.randomUUID().toString());
        u.put("tel", tel);
        u.put("common_id", "c" + id);
        u.put("zhuge_id", "z" + id);
        return u;
    }
}
