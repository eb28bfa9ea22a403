// Stand-in for the server's vehicle-query paths (query orders: create, list, detail, delete; illegal monitors; part of StubServer).
package com.ralrevel.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every query posts its input and gets an order computed from it, kept in {@link StubServer#store} under
 * {@link #ORDERS}. A new order waits for payment (status {@link #UNPAID}); payment's stand-in answers unpaid,
 * so only a test's own call to {@link #markPaid} moves an order on, to {@link #REPORTED}.
 */
public final class QueryPaths {

    public static final String ORDERS = "query_orders";
    public static final String MONITORS = "illegal_monitors";
    public static final String CREDIT_OFFICES = "credit_offices";
    public static final int UNPAID = 1;
    public static final int REPORTED = 2;
    static final int MONITOR_LIMIT = 10;
    /** The mortgage query's choices (id, name ...); its order keeps the chosen ones as {id, name}. */
    private static final String[] CAR_TYPES = {"1", "小型汽车", "2", "大型汽车", "3", "新能源汽车"};
    private static final String[] MORTGAGE_STATUS = {"1", "抵押", "2", "解押"};

    /** kind (business_type), path prefix, success code of create-order, param naming the orders to delete */
    private static final String[][] KINDS = {
            {"22", "pro/v1/dishonest/", "0", "orders"}, {"28", "pro/v1/car-mortgage/", "0", "orders"},
            {"20", "pro/v1/carrier/", "0", "orders"}, {"17", "pro/v1/personal/", "0", "orders"},
            {"21", "pro/v1/taobao/", "0", "orders"}, {"24", "pro/v1/checkupi/", "2000", "orders"},
            {"26", "pro/v1/comp-vehicle/", "0", "order_ids"},
    };
    /** The older list paths of the kinds created through pro/v2/order/create: kind, list, recent list, delete, detail */
    /** The kinds pro/v2/order/create makes here: insurance, maintenance, vehicle history, accident, vehicle situation, car info. */
    private static final List<String> V2_CREATED = Arrays.asList("6", "3", "7", "25", "26", "27");
    private static final String[][] V2_KINDS = {
            {"6", "api/inception/order_authorized/get_insurance_order_list", "api/inception/order_authorized/recent_insurance_order_list",
                    "api/inception/order_authorized/delete_insurance_order", "pro/v1/insurance/order-info"},
            {"3", "api/inception/maintenance_query/maintenance_query_authorized/list", "api/inception/maintenance_query/maintenance_query_authorized/recent_list",
                    "api/inception/maintenance_query/maintenance_query_authorized/delete", "api/inception/maintenance_query/maintenance_query_authorized/order_info"},
            {"7", "pro/v1/estimate/vh-order", "", "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", "pro/v1/estimate/vh-order-info"},
            {"25", "pro/v2/order/list", "pro/v2/order/recent", "pro/v1/accident/delete", "pro/v2/order/detail"},
    };

    static void register(StubServer s) {
        for (String[] k : KINDS) {
            s.register(k[1] + "create-order", r -> create(s, k[0], r).put("code", k[2]));
            s.register(k[1] + "order-list", r -> list(s, k[0], r, false));
            s.register(k[1] + "recent-list", r -> list(s, k[0], r, true));
            s.register(k[1] + "recent_list", r -> list(s, k[0], r, true));
            s.register(k[1] + "delete", r -> delete(s, k[0], r, r.param(k[3])));
            s.register(k[1] + "order-detail", r -> detail(s, r.param("order_id")));
            s.register(k[1] + "get-order-status", r -> detail(s, r.param("order_id")));
            s.register(k[1] + "order-info", r -> detail(s, r.param("order_id")));
        }
        // pro/v2/order/delete of the kinds made here by pro/v2/order/create (car info): the EPC part, registered after, hands them on here
        s.register("pro/v2/order/delete", r -> delete(s, r.param("business_type"), r, r.param("order_ids")));
        // pro/v2/order/create is shared with the VIN part (registered before) and the EPC part (after): VIN orders of kinds
        // not kept here go on to the VIN part; orders without a VIN (coins ...) are made here
        StubServer.Handler other = s.handler("pro/v2/order/create");
        s.register("pro/v2/order/create", r -> other != null && !V2_CREATED.contains(r.param("business_type")) && !r.param("vin").isEmpty()
                ? other.handle(r) : create(s, r.param("business_type"), r));
        // 添加业务日志 from an order: what the log starts with, from the asker's order named (insurance 9, maintenance 8,
        // vehicle situation 10), his valuation report (free 3, precise 4), the new car on sale named (7; its customer is
        // its poster) or his clue named (the other kinds: the car, used or new, its viewer saw, the viewer its customer).
        s.register("pro/v1/record/origin-info", r -> {
            String no = r.param("order_no"), type = r.param("origin_type");
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> newCars = (Map<String, Map<String, Object>>) s.store.getOrDefault("newcar.cars", new LinkedHashMap<>());
            Map<String, Object> o = null;
            if ("7".equals(type)) o = newCars.get(no);
            else if ("3".equals(type) || "4".equals(type)) o = CarSourcePaths.find(AccountPaths.list(s, "price.history"), "report_id", no);
            else if (Arrays.asList("8", "9", "10").contains(type)) o = find(s, no);
            else for (Map<String, Object> v : AccountPaths.list(s, "carsource.carViewers")) {
                Map<String, Object> car = "3".equals(v.get("type")) ? newCars.get(String.valueOf(v.get("car_id")))
                        : CarSourcePaths.find(AccountPaths.list(s, "carsource.platformCars"), "id", String.valueOf(v.get("car_id")));
                if (o == null && car != null && no.equals(String.valueOf(v.get("id"))) && VinPaths.owner(v, r))
                    o = CarSourcePaths.row("tel", v.get("tel"), "model_id", car.get("model_id"), "title", car.get("title"), "vin", car.getOrDefault("vin", ""), "inquire_tel", v.get("viewer_tel"));
            }
            if (o == null || !"7".equals(type) && !VinPaths.owner(o, r)) return StubServer.Reply.fail("订单不存在");
            String[] m = CarPaths.model(String.valueOf(o.getOrDefault("model_id", "")));
            return StubServer.Reply.ok("", CarSourcePaths.row("origin_info", CarSourcePaths.row("origin_type", type, "order_no", no,
                    "model_id", o.getOrDefault("model_id", ""), "model_name", m != null ? m[2] + " " + m[3] : o.getOrDefault("model_name", o.getOrDefault("title", "")),
                    "vin", o.getOrDefault("vin", ""), "customer_name", o.getOrDefault("name", ""),
                    "customer_tel", o.getOrDefault("7".equals(type) ? "tel" : "inquire_tel", ""))));
        });
        // What the mortgage query offers to choose from: car types and the mortgage status to verify.
        s.register("pro/v1/car-mortgage/configs", r -> {
            Map<String, Object> data = CarSourcePaths.row("car_type", choices(CAR_TYPES));
            data.put("mortgage_status", choices(MORTGAGE_STATUS));
            return StubServer.Reply.ok("", data);
        });
        // What the shop may do: type the mortgage query's VIN and plate by hand (the licence scan recognises nothing here).
        s.register("pro/v1/home/shop-authority", r -> StubServer.Reply.ok("",
                CarSourcePaths.row("mortage_info", CarSourcePaths.row("is_show_input", true))));
        s.register("pro/v1/personal/configs", r -> StubServer.Reply.ok("", CarSourcePaths.row("types", choices("1", "个人信息核验", "2", "风险名单"))));
        // A migration-limit correction is kept for review.
        s.register("pro/v1/correct/migration", r -> {
            if (r.param("vin").length() != 17) return StubServer.Reply.fail("请输入正确的车架号");
            corrections(s).add(new LinkedHashMap<>(r.params));
            return StubServer.Reply.ok("提交成功，等待审核", null);
        });
        // The data channels offered for an order before payment: those of its kind (held from the start: 车况定价's, business type 7),
        // each its own price (PayPaths prices the order by the one picked); for a kind with none, payment comes next.
        List<Map<String, Object>> channels = AccountPaths.list(s, "order.channels");
        if (channels.isEmpty()) for (String[] c : new String[][]{{"7", "71", "标准渠道", "9.9", "4S店维修保养与保险出险记录"}, {"7", "72", "优选渠道", "19", "在标准渠道之外核验过户与抵押记录，报告更全"}})
            channels.add(CarSourcePaths.row("business_type", c[0], "id", c[1], "name", c[2], "price", c[3], "desc", c[4]));
        s.register("pro/v1/order/channel-price", r -> {
            Map<String, Object> order = find(s, r.param("order_id"));
            if (order == null || !VinPaths.owner(order, r)) return StubServer.Reply.fail("订单不存在");
            List<Map<String, Object>> offered = new ArrayList<>();
            StringBuilder about = new StringBuilder();
            for (Map<String, Object> c : channels) if (c.get("business_type").equals(order.get("business_type"))) {
                offered.add(CarSourcePaths.row("id", c.get("id"), "name", c.get("name"), "price", "￥" + c.get("price"), "desc", c.get("desc")));
                about.append(about.length() == 0 ? "" : "\n").append(c.get("name")).append("：").append(c.get("desc"));
            }
            Object brand = CarPaths.names(String.valueOf(order.get("brand_id")), String.valueOf(order.get("series_id"))).getOrDefault("brand_name", PayPaths.name(String.valueOf(order.get("business_type"))));
            return StubServer.Reply.ok("", CarSourcePaths.row("base_info", CarSourcePaths.row("brand_icon", StartPaths.picture(s, String.valueOf(brand)), "brand_name", brand,
                    "subtitle", order.getOrDefault("model_name", "")), "channel_list", offered, "tips", CarSourcePaths.row("desc", "各渠道的数据来源不同，请选择查询渠道",
                    "explain", "渠道说明", "title", "渠道说明", "content", about.toString())));
        });
        s.register("pro/v1/common/server-time", r -> StubServer.Reply.ok("", CarSourcePaths.row("timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
        // A dealer's operating-years correction: the new start date with the licence picture, kept for review.
        s.register("pro/v1/dealer/year-error", r -> {
            if (r.param("dealer_id").isEmpty() || r.param("start_time").isEmpty() || r.param("pic").isEmpty())
                return StubServer.Reply.fail("请上传营业执照");
            corrections(s).add(new LinkedHashMap<>(r.params));
            return StubServer.Reply.ok("提交成功", null);
        });

        for (String[] k : V2_KINDS) {
            StubServer.Handler earlierList = s.handler(k[1]), earlierDetail = s.handler(k[4]);
            // the insurance order list answers a bare array
            s.register(k[1], r -> earlierList != null && ownedElsewhere(r, k[0]) ? earlierList.handle(r)
                    : k[0].equals("6") ? StubServer.Reply.raw(page(select(s, k[0], r), r)) : list(s, k[0], r, false));
            if (!k[2].isEmpty()) s.register(k[2], r -> list(s, k[0], r, true));
            s.register(k[3], r -> delete(s, k[0], r, r.param("orders")));
            s.register(k[4], r -> earlierDetail != null && find(s, r.param("order_id")) == null ? earlierDetail.handle(r) : detail(s, r.param("order_id")));
        }
        // Illegal monitors: each user's cars, one a VIN (7200 when already watched); past MONITOR_LIMIT watched cars a new one
        // (or one only queried) is kept stopped (code 7201).
        s.register("pro/v1/illegal/create-illegal-control", r -> {
            Map<String, Object> m = monitor(s, r, r.param("vin"));
            boolean edit = !r.param("check_id").isEmpty();
            if (m != null && Boolean.TRUE.equals(m.get("is_control")) && !edit) return StubServer.Reply.ok("", CarSourcePaths.row("code", "7200"));
            if (m == null) m = findMonitor(monitors(s, r), r.param("check_id"));
            long watched = monitors(s, r).stream().filter(x -> Boolean.TRUE.equals(x.get("is_control"))).count();
            if (m == null) {
                m = new LinkedHashMap<>();
                m.put("check_id", String.valueOf(nextId(s, "query.lastCheckId", monitors(s).size())));
                m.put("illegal_info", "");
                m.put("result_url", "");
                m.put("tel", r.param("tel"));
                monitors(s).add(0, m);
            }
            if (!edit) m.put("is_control", watched < MONITOR_LIMIT);
            m.put("license_no", r.param("license_no"));
            m.put("engine_no", r.param("engine_no"));
            m.put("vin", r.param("vin"));
            m.put("illegal_info", illegalInfo(r.param("license_no")));
            m.put("update_time", now());
            // empty data is success; a code tells why the car is not watched
            return Boolean.TRUE.equals(m.get("is_control")) ? StubServer.Reply.ok("添加成功", new LinkedHashMap<>())
                    : StubServer.Reply.ok("", CarSourcePaths.row("code", "7201"));
        });
        s.register("pro/v1/illegal/control-list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : monitors(s, r)) if (m.get("is_control").equals("1".equals(r.param("is_control")))) list.add(m);
            return StubServer.Reply.ok("", CarSourcePaths.row("lists", page(list, r)));
        });
        s.register("pro/v1/illegal/check-vin-already", r ->
                StubServer.Reply.ok("", CarSourcePaths.row("is_vin_already", monitor(s, r, r.param("vin")) != null && Boolean.TRUE.equals(monitor(s, r, r.param("vin")).get("is_control")))));
        s.register("pro/v1/illegal/illegal-control-count", r -> StubServer.Reply.ok("", CarSourcePaths.row("count", monitors(s, r).size(),
                "content", "违章监控（" + monitors(s, r).stream().filter(m -> Boolean.TRUE.equals(m.get("is_control"))).count() + "辆）",
                "url", "illegalMonitor")));
        s.register("pro/v1/illegal/lists", r -> StubServer.Reply.ok("", CarSourcePaths.row("lists", page(monitors(s, r), r))));
        s.register("pro/v1/illegal/delete", r -> {
            List<String> ids = Arrays.asList(r.param("check_ids").split(","));
            monitors(s).removeIf(m -> ids.contains(String.valueOf(m.get("check_id"))) && VinPaths.owner(m, r));
            return StubServer.Reply.ok("删除成功", null);
        });
        // A series' stock: the platform cars kept (CarSourcePaths) of its brand and series, in the country, the province and the city asked.
        s.register("pro/v2/estimate/stock", r -> {
            List<Map<String, Object>> stock = new ArrayList<>();
            for (String[] area : new String[][]{{"全国", "", ""}, {"全省", "prov_id", r.param("prov")}, {"本市", "city_id", r.param("city")}}) {
                if (!area[1].isEmpty() && (area[2].isEmpty() || "0".equals(area[2]))) continue;
                long n = AccountPaths.list(s, "carsource.platformCars").stream().filter(c -> r.param("brand").equals(String.valueOf(c.get("brand_id")))
                        && r.param("series").equals(String.valueOf(c.get("series_id"))) && (area[1].isEmpty() || area[2].equals(String.valueOf(c.get(area[1]))))).count();
                Map<String, Object> one = CarSourcePaths.row("name", area[0]);
                one.put("num", String.valueOf(n));
                one.put("prov_id", area[1].isEmpty() ? "0" : r.param("prov"));
                one.put("city_id", "city_id".equals(area[1]) ? r.param("city") : "0");
                stock.add(one);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("stock", stock));
        });
        // Won auctions the dealer keeps, under "auctions" (the auction platform reports them); paged, deleted by ids.
        s.register("demo/auction/get_auction_list", r -> StubServer.Reply.ok("", CarSourcePaths.row("record", page(auctions(s, r), r))));
        s.register("demo/auction/delete", r -> {
            List<String> ids = Arrays.asList(r.param("ids").split(","));
            synchronized (auctions(s)) {
                auctions(s).removeIf(a -> ids.contains(String.valueOf(a.get("id"))) && VinPaths.owner(a, r));
            }
            return StubServer.Reply.ok("操作成功", null);
        });
        // A won auction's payment page: what is due on the platform (paid there, not here).
        s.register("auction/pay", r -> {
            for (Map<String, Object> a : auctions(s)) if (r.param("id").equals(a.get("id")) && r.param("order_id").equals(a.get("order_id")))
                return PagePaths.page("竞拍付款", a.get("car_name"), "订单号 " + a.get("order_id"), "保证金抵扣 ￥" + a.get("deduction_bond"), "请在" + a.get("auctionPlat") + "完成付款");
            return PagePaths.page("竞拍付款", "订单不存在");
        });
        // The credit offices kept under CREDIT_OFFICES (name, address, phone, hours, lat, lng, city_id, city_name) of the city asked, nearest first.
        s.register("api/util/credit", r -> {
            double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> o : offices(s)) if (r.param("city_id").equals(String.valueOf(o.get("city_id")))) near.add(new LinkedHashMap<>(o));
            near.sort(java.util.Comparator.comparingDouble(o -> metres(lat, lng, (Double) o.get("lat"), (Double) o.get("lng"))));
            for (Map<String, Object> o : near) o.put("distance", String.format(java.util.Locale.ROOT, "%.1fkm", metres(lat, lng, (Double) o.get("lat"), (Double) o.get("lng")) / 1000));
            String city = near.isEmpty() ? "" : String.valueOf(near.get(0).get("city_name"));
            Map<String, Object> data = CarSourcePaths.row("title", city + "共" + near.size() + "个征信网点");
            data.put("city_name", city);
            data.put("credit", near);
            return StubServer.Reply.ok("", data);
        });
        // A violation query of any car (the tool sends the VIN without a name): it joins the queried cars, watched or not.
        s.register("pro/v1/illegal/query", r -> {
            String vin = r.param("vin").isEmpty() ? r.param("") : r.param("vin");
            if (vin.length() != 17 || r.param("license_no").length() < 7) return StubServer.Reply.fail("请输入正确的车辆信息");
            Map<String, Object> m = monitor(s, r, vin);
            if (m == null) {
                m = new LinkedHashMap<>(CarSourcePaths.row("check_id", String.valueOf(nextId(s, "query.lastCheckId", monitors(s).size()))));
                m.put("tel", r.param("tel"));
                m.put("is_control", false);
                m.put("illegal_info", "");
                m.put("vin", vin);
                monitors(s).add(0, m);
            }
            m.put("license_no", r.param("license_no"));
            m.put("engine_no", r.param("engine_no"));
            m.put("illegal_info", illegalInfo(r.param("license_no")));
            m.put("check_time", now());
            // the result page: the app's web view route on this stand-in's result of the query
            m.put("result_url", "SimpleWebView?url=" + java.net.URLEncoder.encode(s.url() + "pro/v1/illegal/result?check_id=" + m.get("check_id"), java.nio.charset.StandardCharsets.UTF_8));
            return StubServer.Reply.ok("查询成功", m);
        });
        // The result page: the plate's violations from VIOLATIONS, as a plain page.
        s.register("pro/v1/illegal/result", r -> {
            Map<String, Object> m = findMonitor(monitors(s), r.param("check_id"));
            if (m == null) return StubServer.Reply.fail("查询记录不存在");
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>违章查询结果</title></head><body><h3>")
                    .append(m.get("license_no")).append(" ").append(illegalInfo(String.valueOf(m.get("license_no")))).append("</h3>");
            for (String[] v : VIOLATIONS) {
                if (!v[0].equals(m.get("license_no"))) continue;
                page.append("<p>").append(v[1]).append("<br>").append(v[2]).append("<br>").append(v[3])
                        .append("<br>罚款").append(v[4]).append("元 扣").append(v[5]).append("分</p>");
            }
            return StubServer.Reply.bytes("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** The violations the server knows: plate, time, place, act, fine (yuan), points. */
    private static final String[][] VIOLATIONS = {
            {"京A12345", "2026-10-12 08:31", "北京市朝阳区建国路与东三环路口", "机动车不按交通信号灯规定通行", "200", "6"},
            {"京A12345", "2026-11-03 18:05", "北京市海淀区中关村大街", "机动车违反规定停放", "200", "0"},
            {"沪B67890", "2026-09-21 07:50", "上海市浦东新区世纪大道", "机动车超过规定时速未达20%", "200", "3"},
            {"浙A88888", "2026-08-16 12:10", "杭州市西湖区文三路", "机动车违反禁止标线指示", "100", "3"},
            {"粤B12345", "2026-11-20 21:40", "深圳市福田区深南大道", "机动车不按规定车道行驶", "100", "3"}};

    /** The plate's violations in one line: count, fines and points, or that it has none. */
    private static String illegalInfo(String plate) {
        int count = 0, fine = 0, points = 0;
        for (String[] v : VIOLATIONS) {
            if (!v[0].equals(plate)) continue;
            count++;
            fine += Integer.parseInt(v[4]);
            points += Integer.parseInt(v[5]);
        }
        return count == 0 ? "暂无违章记录" : "违章" + count + "次 罚款" + fine + "元 扣" + points + "分";
    }

    /** What a test does in place of payment: the order's report is out. */
    public static void markPaid(StubServer s, String orderId) {
        Map<String, Object> order = find(s, orderId);
        if (order == null) return;
        order.put("status", REPORTED);
        order.put("report_url", "report?order_id=" + orderId);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> orders(StubServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent(ORDERS, k -> new ArrayList<Map<String, Object>>());
    }

    /** The order keeps every field posted (vin, car_number, name, id_no, inquire_tel ...) besides its own. */
    private static StubServer.Reply create(StubServer s, String kind, StubServer.Request r) {
        Map<String, Object> order = new LinkedHashMap<>(r.params);
        String orderId = kind + "-" + nextId(s, "query.lastOrderId", orders(s).size()); // never one of an order deleted
        order.remove("price"); // what it costs is the server's (PayPaths)
        order.put("business_type", kind);
        order.put("order_id", orderId);
        order.put("status", UNPAID);
        order.put("canDelete", true); // the asker may delete his order, as a VIN order (VinPaths)
        order.put("timestamp", now());
        order.put("format_time", order.get("timestamp"));
        if (order.containsKey("car_number")) order.put("car_no", order.get("car_number"));
        order.put("tel", r.param("tel")); // the asker's order; the phone queried is its inquire_tel
        if ("24".equals(kind)) order.put("inquire_tel", r.param("user_mobile")); // the phone checked
        if ("21".equals(kind)) order.put("name", "淘宝数据查询"); // what a Taobao order's row is named by
        if ("7".equals(kind)) { // a condition pricing order's row names its car and its time
            String[] m = CarPaths.model(r.param("model_id"));
            Object series = CarPaths.names(r.param("brand_id"), r.param("series_id")).get("series_name");
            order.put("model_name", ((series == null ? "" : series + " ") + (m == null ? "" : m[2] + " " + m[3])).trim());
            order.put("update_time", order.get("timestamp"));
        }
        if ("3".equals(kind)) // a maintenance order gives its registration pictures (posted comma-joined) as a list
            order.put("register_pic", r.param("register_pic").isEmpty() ? new ArrayList<>() : Arrays.asList(r.param("register_pic").split(",")));
        if ("28".equals(kind)) {
            order.put("car_type", choice(CAR_TYPES, r.param("car_type")));
            order.put("mortgage_status", choice(MORTGAGE_STATUS, r.param("mortgage_status")));
        }
        if (!order.containsKey("vin") && order.containsKey("")) order.put("vin", order.get("")); // the VIN is the last value some screens send without a name
        Map<String, Object> car = "25".equals(kind) ? VinPaths.decode(String.valueOf(order.get("vin"))) : null;
        if (car != null) order.put("title", car.get("brand_name") + " " + car.get("series_name")); // an accident order is titled by its car
        if (Arrays.asList("26", "27", "28").contains(kind)) order.put("title", PayPaths.name(kind)); // a situation, car info or mortgage order by its query
        orders(s).add(0, order);
        Map<String, Object> data = CarSourcePaths.row("order_id", orderId);
        data.put("status", String.valueOf(UNPAID));
        return StubServer.Reply.ok("下单成功", data);
    }

    /**
     * data.lists (and, for the older paths, lists beside data); the recent list is the newest three; data's show_more
     * when there are orders past the ones answered (a page of the list, or the recent three).
     */
    private static StubServer.Reply list(StubServer s, String kind, StubServer.Request r, boolean recent) {
        List<Map<String, Object>> mine = select(s, kind, r);
        List<Map<String, Object>> lists = recent ? new ArrayList<>(mine.subList(0, Math.min(3, mine.size()))) : page(mine, r);
        Map<String, Object> data = CarSourcePaths.row("lists", lists);
        data.put("show_more", !lists.isEmpty() && mine.indexOf(lists.get(lists.size() - 1)) < mine.size() - 1);
        if (!recent) data.put("query_time_msg", "");
        return StubServer.Reply.ok("", data).put("lists", lists).put("show_more", mine.size() > 3).put("count", mine.size());
    }

    /** The asker's orders of the kind, newest first; status "0" or none is every status, vin_like (or vin) a part of the VIN. */
    private static List<Map<String, Object>> select(StubServer s, String kind, StubServer.Request r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        String status = r.param("status");
        String vinLike = r.param("vin_like").isEmpty() ? r.param("vin") : r.param("vin_like");
        for (Map<String, Object> o : orders(s)) {
            if (!kind.equals(o.get("business_type")) || !VinPaths.owner(o, r)) continue;
            if (!status.isEmpty() && !"0".equals(status) && !status.equals(String.valueOf(o.get("status")))) continue;
            if (!vinLike.isEmpty() && !String.valueOf(o.get("vin")).contains(vinLike)) continue;
            mine.add(shown(o));
        }
        return mine;
    }

    /**
     * An order as its list and detail show it: tel is the phone queried (as the carrier's and the identity check's lists read it);
     * its status badge's colours, as the valuation orders' (AccountPaths).
     */
    private static Map<String, Object> shown(Map<String, Object> order) {
        Map<String, Object> shown = new LinkedHashMap<>(order);
        if (order.containsKey("inquire_tel")) shown.put("tel", order.get("inquire_tel"));
        shown.putIfAbsent("stroke_color", String.valueOf(UNPAID).equals(String.valueOf(order.get("status"))) ? "#FF6600" : "#999999");
        shown.putIfAbsent("solid_color", "#FFFFFF");
        return shown;
    }

    private static StubServer.Reply delete(StubServer s, String kind, StubServer.Request r, String ids) {
        List<String> list = Arrays.asList(ids.split(","));
        orders(s).removeIf(o -> kind.equals(o.get("business_type")) && list.contains(String.valueOf(o.get("order_id"))) && VinPaths.owner(o, r));
        return StubServer.Reply.ok("删除成功", null);
    }

    private static StubServer.Reply detail(StubServer s, String orderId) {
        Map<String, Object> order = find(s, orderId);
        return order == null ? StubServer.Reply.fail("订单不存在") : StubServer.Reply.ok("", shown(order));
    }

    /** EPC queries (33) and fault codes (34) are the EPC part's orders. */
    /** A list request of another kind (car info, coin orders, EPC ...) goes on to the part that registered the path before. */
    private static boolean ownedElsewhere(StubServer.Request r, String kind) {
        String asked = r.param("business_type");
        return !asked.isEmpty() && !asked.equals(kind);
    }

    /** A new id past the last one given under the key and past the held count: an id once given is never given again. */
    static int nextId(StubServer s, String key, int held) {
        return (Integer) s.store.merge(key, held + 1, (a, b) -> Math.max((Integer) a + 1, (Integer) b));
    }

    private static Map<String, Object> find(StubServer s, String orderId) {
        for (Map<String, Object> o : orders(s)) if (orderId.equals(o.get("order_id"))) return o;
        return null;
    }

    /** The credit offices the server holds from the start: name, address, phone, hours, lat, lng, city_id, city_name. */
    private static final Object[][] OFFICES = {
            {"西湖区征信查询点", "杭州市西湖区文三路90号", "0571-87000001", "9:00-17:00", 30.26, 120.13, 1101, "杭州"},
            {"滨江区征信查询点", "杭州市滨江区江南大道588号", "0571-87000002", "9:00-17:00", 30.21, 120.21, 1101, "杭州"},
            {"西城区征信查询点", "北京市西城区月坛南街1号", "010-68000001", "9:00-17:00", 39.91, 116.34, 1, "北京"},
            {"朝阳区征信查询点", "北京市朝阳区建国路88号", "010-68000002", "9:00-17:00", 39.91, 116.46, 1, "北京"},
            {"黄浦区征信查询点", "上海市黄浦区中山东一路18号", "021-58000001", "9:00-17:00", 31.24, 121.49, 2, "上海"},
            {"越秀区征信查询点", "广州市越秀区沿江西路137号", "020-83000001", "9:00-17:00", 23.12, 113.27, 1901, "广州"},
            {"福田区征信查询点", "深圳市福田区深南中路2001号", "0755-82000001", "9:00-17:00", 22.54, 114.06, 1903, "深圳"}};

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> offices(StubServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent(CREDIT_OFFICES, k -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String[] keys = {"name", "address", "phone", "hours", "lat", "lng", "city_id", "city_name"};
            for (Object[] o : OFFICES) {
                Map<String, Object> one = new LinkedHashMap<>();
                for (int i = 0; i < keys.length; i++) one.put(keys[i], o[i]);
                list.add(one);
            }
            return list;
        });
    }

    /** The great-circle distance in metres between two points. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> auctions(StubServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent("auctions", k -> new ArrayList<Map<String, Object>>());
    }

    /** The won auctions the server holds: id, order, VIN, time, car, status, its words and colour, deposit deducted, platform. */
    private static final String[][] WON = {
            {"1", "A1001", "LSVAU2180N2100012", "2026-12-01", "宝马3系 2020款 325Li", "1", "待付款", "#FF6600", "500", "同城拍卖"},
            {"2", "A1002", "LFV3A23C7K3012345", "2026-11-20", "大众帕萨特 2019款 330TSI", "2", "已完成", "#999999", "0", "全国拍卖"}};

    /** The asker's won auctions: the held ones are his once he holds a deposit. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> auctions(StubServer s, StubServer.Request r) {
        List<Map<String, Object>> all = auctions(s), mine = new ArrayList<>();
        java.util.Set<String> given = (java.util.Set<String>) s.store.computeIfAbsent("auctions.given", k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        synchronized (all) {
            if (AccountPaths.toDouble(AccountPaths.auction(s, r).get("bond")) > 0 && given.add(r.param("tel")))
                for (String[] w : WON) all.add(CarSourcePaths.row("id", w[0], "order_id", w[1], "vin", w[2], "time", w[3], "car_name", w[4], "status", w[5],
                        "status_msg", w[6], "stroke_color", w[7], "solid_color", "#FFFFFF", "deduction_bond", w[8], "auctionPlat", w[9],
                        "payUrl", PagePaths.url(s, "auction/pay?id=" + w[0] + "&order_id=" + w[1]), "tel", r.param("tel")));
            for (Map<String, Object> a : all) if (VinPaths.owner(a, r)) mine.add(a);
        }
        return mine;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> monitors(StubServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent(MONITORS, k -> new ArrayList<Map<String, Object>>());
    }

    /** The asker's cars, watched or only queried. */
    private static List<Map<String, Object>> monitors(StubServer s, StubServer.Request r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : monitors(s)) if (VinPaths.owner(m, r)) mine.add(m);
        return mine;
    }

    private static Map<String, Object> monitor(StubServer s, StubServer.Request r, String vin) {
        for (Map<String, Object> m : monitors(s, r)) if (vin.equals(m.get("vin"))) return m;
        return null;
    }

    private static Map<String, Object> findMonitor(List<Map<String, Object>> monitors, String checkId) {
        for (Map<String, Object> m : monitors) if (checkId.equals(m.get("check_id"))) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> corrections(StubServer s) {
        return (List<Map<String, String>>) s.store.computeIfAbsent("migration_corrections", k -> new ArrayList<Map<String, String>>());
    }

    /** id, name pairs as a list of {id, name} */
    private static List<Map<String, Object>> choices(String... idNames) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i + 1 < idNames.length; i += 2) {
            Map<String, Object> one = CarSourcePaths.row("id", idNames[i]);
            one.put("name", idNames[i + 1]);
            list.add(one);
        }
        return list;
    }

    /** The {id, name} of id among the choices, null when it is none of them. */
    private static Map<String, Object> choice(String[] idNames, String id) {
        for (Map<String, Object> one : choices(idNames)) if (one.get("id").equals(id)) return one;
        return null;
    }

    /** page from 1, page_size 10 when not given. */
    private static <T> List<T> page(List<T> all, StubServer.Request r) {
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        int size = r.param("page_size").isEmpty() ? 10 : Integer.parseInt(r.param("page_size"));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
