// Stand-in for the server's car-source paths: tourists, car visitors, synced numbers, platform cars, subscriptions (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Buyers and sellers (tourists) with a status (0 new, 1/2 contacted, -1 deleted), visitors of the dealer's cars,
 * the numbers whose cars are synced (each added with the code sent to it), posted platform cars and their
 * subscriptions.
 */
final class CarSourcePaths {

    static final int PAGE_SIZE = 20;

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The page'th slice (from 1) of the rows kept, under data.record. */
    static StubServer.Reply page(List<Map<String, Object>> rows, String page) {
        int p = page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        int from = Math.min(rows.size(), (p - 1) * PAGE_SIZE);
        List<Map<String, Object>> slice = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
        return StubServer.Reply.ok("", row("record", slice, "code", 0));
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String idKey, String id) {
        for (Map<String, Object> m : rows) if (String.valueOf(m.get(idKey)).equals(id)) return m;
        return null;
    }

    /** The asker's 专业版置顶 counts (SocialPaths' promo.sticks) when one is left; null when none. */
    static Map<String, Object> stickCount(StubServer server, StubServer.Request r) {
        for (Map<String, Object> s : AccountPaths.list(server, "promo.sticks"))
            if ("1".equals(s.get("type")) && VinPaths.owner(s, r) && AccountPaths.toInt(s.get("left_counts"), 0) > 0) return s;
        return null;
    }

    /** A reply of status true or false (not 1 or 0), as the stick's callers read it. */
    private static StubServer.Reply stickReply(boolean done, String msg, Object data) {
        return StubServer.Reply.raw(row("status", done, "msg", msg, "data", data));
    }

    /** Whether a car (or a wholesale car) is stuck now (pro/v1/car/stick). */
    static boolean stuck(Map<String, Object> car) {
        return car.get("stick_until") instanceof Long && (Long) car.get("stick_until") > System.currentTimeMillis();
    }

    /** Whether a posted car passes the list's filter params; an empty or "0" param doesn't filter. */
    static boolean matches(Map<String, Object> car, StubServer.Request r) {
        for (String[] k : new String[][]{{"brand", "brand_id"}, {"series", "series_id"}, {"city", "city_id"}, {"prov", "prov_id"}}) {
            String want = r.param(k[0]);
            if (!want.isEmpty() && !want.equals("0") && !want.equals(String.valueOf(car.get(k[1])))) return false;
        }
        if (!r.param("model_name").isEmpty() && !String.valueOf(car.get("title")).contains(r.param("model_name"))) return false;
        // the highlight features picked (ids, CarPaths.FEATURES), each held by the car's model
        for (String id : r.param("highlight_config").split(",")) if (!id.isEmpty() && !CarPaths.holds(String.valueOf(car.get("model_id")), id)) return false;
        // A car posted by a dealer comes from the platform's dealers unless its source is given.
        String source = String.valueOf(car.getOrDefault("car_source", "")).isEmpty() ? "dealer" : String.valueOf(car.get("car_source"));
        if (!r.param("carSource").isEmpty() && !java.util.Arrays.asList(r.param("carSource").split(",")).contains(source)) return false;
        String[] range = r.param("price").split("-");
        if (!r.param("price").isEmpty()) {
            double price = Double.parseDouble(String.valueOf(car.get("price")));
            if (!range[0].isEmpty() && price < Double.parseDouble(range[0])) return false;
            if (range.length > 1 && !range[1].isEmpty() && price > Double.parseDouble(range[1])) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        List<Map<String, Object>> customers = AccountPaths.list(server, "carsource.customers");
        List<Map<String, Object>> sellers = AccountPaths.list(server, "carsource.sellers");
        if (customers.isEmpty()) {
            customers.add(row("source_id", "1", "tel", "13800001234", "series_name", "帕萨特", "city_name", "北京",
                    "price", "15-20万", "extra_info", "", "create_time", "2026-12-01", "status", "0"));
            customers.add(row("source_id", "2", "tel", "13900005678", "series_name", "卡罗拉", "city_name", "天津",
                    "price", "8-10万", "extra_info", "自动挡", "create_time", "2026-12-02", "status", "0"));
            sellers.add(row("car_id", "11", "tel", "13700002468", "car_name", "宝马3系 2019款 320i 运动套装", "mile_age", "3.5",
                    "reg_date", "2019-06", "city_name", "上海", "price", "22.5", "new_car_price", "29.39", "model_price", "29.39",
                    "create_date", "2026-12-03", "brandpic", "", "status", "0"));
            sellers.add(row("car_id", "12", "tel", "13600001357", "car_name", "帕萨特 2018款 330TSI 豪华版", "mile_age", "5.2",
                    "reg_date", "2018-09", "city_name", "北京", "price", "14.8", "new_car_price", "22.99", "model_price", "22.99",
                    "create_date", "2026-12-04", "brandpic", "", "status", "0"));
        }
        // Each user's subscription (sub_type -> the sub_data last sent with his list) and his status of each row (sub_type:id -> status).
        Map<String, Map<String, String>> buyerSubs = (Map<String, Map<String, String>>) server.store.computeIfAbsent("carsource.buyerSubscriptions", k -> new java.util.concurrent.ConcurrentHashMap<>());
        Map<String, Map<String, String>> statuses = (Map<String, Map<String, String>>) server.store.computeIfAbsent("carsource.statuses", k -> new java.util.concurrent.ConcurrentHashMap<>());
        // opt "contact" lists the new ones, "contacted" those already called; deleted ones are never listed. A buyer is listed when
        // his series is of a subscribed brand, his price range meets a subscribed one (CarConfigureUtil.priceList's, by id from 1)
        // and his city is the subscribed one (city_id 0: any); a seller's car likewise, by its series (car_name's first word) and price.
        double[][] ranges = {{0, 5}, {5, 10}, {10, 20}, {20, 30}, {30, 50}, {50, 1e9}};
        StubServer.Handler tourists = r -> {
            boolean cust = "demo/source/get_customer_list".equals(r.path);
            List<Map<String, Object>> rows = cust ? customers : sellers;
            Map<String, String> subs = buyerSubs.computeIfAbsent(r.param("tel"), k -> new java.util.concurrent.ConcurrentHashMap<>());
            if (!r.param("sub_data").isEmpty()) subs.put(cust ? "cust" : "car", r.param("sub_data"));
            Map<?, ?> sub = new com.google.gson.Gson().fromJson(subs.getOrDefault(cust ? "cust" : "car", "{}"), Map.class);
            Map<String, String> own = statuses.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            boolean contacted = "contacted".equals(r.param("opt"));
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (rows) {
                for (Map<String, Object> m : rows) {
                    String s = own.getOrDefault((cust ? "cust:" + m.get("source_id") : "car:" + m.get("car_id")), "0");
                    if (s.equals("-1")) continue;
                    String series = cust ? String.valueOf(m.get("series_name")) : String.valueOf(m.get("car_name")).split(" ")[0];
                    if (sub.get("brands") != null && !((List<?>) sub.get("brands")).contains(brandOf(series))) continue;
                    if (AccountPaths.toInt(sub.get("city_id"), 0) != 0 && !String.valueOf(m.get("city_name")).equals(cityName(String.valueOf(AccountPaths.toInt(sub.get("city_id"), 0))))) continue;
                    if (sub.get("prices") != null) {
                        String[] wants = String.valueOf(m.get("price")).replace("万", "").split("-");
                        double lo = AccountPaths.toDouble(wants[0]), hi = AccountPaths.toDouble(wants[wants.length - 1]);
                        boolean meets = false;
                        for (Object id : (List<?>) sub.get("prices")) {
                            double[] p = ranges[Math.max(0, Math.min(5, AccountPaths.toInt(id, 1) - 1))];
                            meets |= lo < p[1] && hi > p[0];
                        }
                        if (!meets) continue;
                    }
                    Map<String, Object> one = new LinkedHashMap<>(m);
                    one.put("status", s);
                    if (contacted == !s.equals("0")) shown.add(one);
                }
            }
            return page(shown, r.param("page"));
        };
        server.register("demo/source/get_customer_list", tourists);
        server.register("demo/source/get_car_list", tourists);
        server.register("demo/source/update_status", r -> {
            boolean cust = "cust".equals(r.param("sub_type"));
            Map<String, Object> m = find(cust ? customers : sellers, cust ? "source_id" : "car_id", r.param("id"));
            if (m == null) return StubServer.Reply.fail("信息不存在");
            statuses.computeIfAbsent(r.param("tel"), k -> new java.util.concurrent.ConcurrentHashMap<>()).put((cust ? "cust:" : "car:") + r.param("id"), r.param("status"));
            return StubServer.Reply.ok("操作成功", null);
        });
        // The asker's subscription as the 客源管理 / 收车管理 form fills itself: brands, prices {id, name}, prov_id, city_id, user_name.
        String[] priceNames = {"5万以下", "5-10万", "10-20万", "20-30万", "30-50万", "50万以上"};
        server.register("demo/source/get_subscribe", r -> {
            String kept = buyerSubs.getOrDefault(r.param("tel"), new LinkedHashMap<>()).get("cust".equals(r.param("sub_type")) ? "cust" : "car");
            if (kept == null) return StubServer.Reply.ok("", row());
            Map<String, Object> sub = new com.google.gson.Gson().fromJson(kept, Map.class);
            List<Map<String, Object>> prices = new ArrayList<>();
            for (Object id : (List<?>) sub.getOrDefault("prices", new ArrayList<>()))
                prices.add(row("id", String.valueOf(AccountPaths.toInt(id, 1)), "name", priceNames[Math.max(0, Math.min(5, AccountPaths.toInt(id, 1) - 1))]));
            Map<String, Object> user = ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new LinkedHashMap<>())).getOrDefault(r.param("tel"), new LinkedHashMap<>());
            String name = String.valueOf(user.getOrDefault("user_name", "")); // the subscriber, by his name or else his number
            return StubServer.Reply.ok("", row("brands", sub.get("brands"), "prices", prices, "prov_id", String.valueOf(AccountPaths.toInt(sub.get("prov_id"), 0)),
                    "city_id", String.valueOf(AccountPaths.toInt(sub.get("city_id"), 0)), "user_name", name.isEmpty() ? r.param("tel") : name));
        });

        // Visitors of the cars of one number (car_tel): each user who opened one of its platform cars (type 2, "看过"; see
        // pro/v2/platform-car/detail), asked for by the number's own user or one who synced it; opt "contact" with type, or "contacted".
        List<Map<String, Object>> visitors = AccountPaths.list(server, "carsource.visitors");
        server.register("demo/customer/get_car_visitor_list", r -> {
            boolean contacted = "contacted".equals(r.param("opt"));
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (visitors) {
                for (Map<String, Object> m : visitors) {
                    if (!r.param("sync_tel").equals(m.get("car_tel")) || !syncedBy(server, r, r.param("sync_tel"))) continue;
                    String s = String.valueOf(m.get("status"));
                    if (s.equals("-1") || contacted == s.equals("0")) continue;
                    if (!contacted && !r.param("type").isEmpty() && !r.param("type").equals(m.get("type"))) continue;
                    shown.add(m);
                }
            }
            return page(shown, r.param("page"));
        });
        // Membership: enabled for the asker (tel) once he paid a membership's order (member).
        server.register("api/inception/membership_authorized", r -> StubServer.Reply.ok("",
                row("enable", member(server, r.param("tel")) ? 1 : 0)));
        // Optional packages: in use only for the types the asker paid for (tel -> types, "account.optionalPackages", PayPaths).
        server.register("pro/v1/optional-package/check-customer-authority", r -> StubServer.Reply.ok("",
                row("is_use", packagesOf(server, r.param("tel")).contains(r.param("optional_type")) ? "1" : "0")));
        // What is left of them: each package he paid for, named as on sale, with how many of it he bought.
        server.register("pro/v2/optional-package/remain", r -> {
            List<Map<String, Object>> left = new ArrayList<>();
            for (Map<String, Object> p : AccountPaths.list(server, "optional.packages")) {
                int count = java.util.Collections.frequency(packagesOf(server, r.param("tel")), p.get("id"));
                if (count > 0) left.add(row("name", p.get("name"), "count", count));
            }
            return StubServer.Reply.ok("", row("list", left));
        });
        // The optional packages on sale (id = optional_type: 4 the buyers', 5 the car sources'), listed on the packages page; an order
        // made for one is the asker's ("package.orders"), in the shape the page hands the app's bridge (pay).
        if (AccountPaths.list(server, "optional.packages").isEmpty()) for (String[] p : new String[][]{{"4", "客源管理套餐（30天）", "10"}, {"5", "车源管理套餐（30天）", "10"}})
            AccountPaths.list(server, "optional.packages").add(row("id", p[0], "name", p[1], "price", p[2]));
        server.register("pro/v1/optional-package/create-order", r -> packageOrder(server, r, "optional.packages", "10", "自选套餐"));
        // The membership on sale ("membership.packages"), listed there too: its order (business type 5) pays as 会员充值 and makes its orderer a member.
        if (AccountPaths.list(server, "membership.packages").isEmpty())
            AccountPaths.list(server, "membership.packages").add(row("id", "1", "name", "会员（30天）", "price", "10"));
        server.register("pro/v1/membership/create-order", r -> packageOrder(server, r, "membership.packages", "5", "会员充值"));
        server.register("demo/customer/update_car_visitor_status", r -> {
            Map<String, Object> m = find(visitors, "id", r.param("id"));
            if (m == null || !syncedBy(server, r, String.valueOf(m.get("car_tel")))) return StubServer.Reply.fail("访客不存在");
            m.put("status", r.param("status"));
            return StubServer.Reply.ok("操作成功", null);
        });

        // Viewers of the dealer's cars (car viewer clues, kept for the car's owner, tel, when another user opens it; see
        // pro/v2/platform-car/detail): the asker's own, listed newest first, "type" a source filter, "status" 1 those not
        // contacted, 2 those contacted; del drops his by id.
        List<Map<String, Object>> viewers = AccountPaths.list(server, "carsource.carViewers");
        server.register("pro/v2/car_viewer/list", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (viewers) {
                for (Map<String, Object> m : viewers) {
                    if (!VinPaths.owner(m, r) || !r.param("status").isEmpty() && !r.param("status").equals(m.getOrDefault("status", "1"))) continue;
                    if (r.param("type").isEmpty() || r.param("type").equals(String.valueOf(m.get("type")))) shown.add(m);
                }
            }
            int size = r.param("page_size").isEmpty() ? PAGE_SIZE : Integer.parseInt(r.param("page_size"));
            int from = Math.min(shown.size(), (Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page"))) - 1) * size);
            int to = Math.min(shown.size(), from + size);
            return StubServer.Reply.ok("", row("list", new ArrayList<>(shown.subList(from, to)), "show_more", to < shown.size()));
        });
        // Contacting a clue of his: for a member it is marked contacted (status 2); a non-member gets the packages page.
        server.register("pro/v1/car_viewer/get_viewer_info", r -> {
            Map<String, Object> m = find(viewers, "id", r.param("id"));
            if (m == null || !VinPaths.owner(m, r)) return StubServer.Reply.fail("线索不存在");
            if (!member(server, r.param("tel"))) return StubServer.Reply.ok("", row("is_member", false,
                    "url", "SimpleWebView?url=" + java.net.URLEncoder.encode(server.url() + "h5pages/H5pages/newPackage?type=3", java.nio.charset.StandardCharsets.UTF_8), "alert", "客源线索属于会员特权，充值会员即可联系对方"));
            m.put("status", "2");
            m.put("red_point", false);
            return StubServer.Reply.ok("", row("is_member", true));
        });
        server.register("pro/v1/car_viewer/del", r -> {
            synchronized (viewers) {
                if (!viewers.removeIf(m -> VinPaths.owner(m, r) && java.util.Arrays.asList(r.param("ids").split(",")).contains(String.valueOf(m.get("id")))))
                    return StubServer.Reply.fail("记录不存在");
            }
            return StubServer.Reply.ok("删除成功", null);
        });
        // 让车主联系我 on another dealer's new car on sale (type 3): the asker's clue of type 3, kept for the car's owner.
        server.register("pro/v1/car_viewer/report", r -> {
            Map<String, Object> car = ((Map<String, Map<String, Object>>) server.store.getOrDefault("newcar.cars", new LinkedHashMap<>())).get(r.param("car_id"));
            if (!"3".equals(r.param("type")) || car == null) return StubServer.Reply.fail("车源不存在");
            if (r.param("tel").isEmpty() || VinPaths.owner(car, r)) return StubServer.Reply.fail("不能联系自己的车源");
            viewed(viewers, row("id", car.get("car_id"), "tel", car.get("tel"), "title", car.get("title"), "desc", car.getOrDefault("color_info", "")), r.param("tel"), "3");
            return StubServer.Reply.ok("", row("message", "已通知车主，请留意来电"));
        });

        // Synced numbers: a code is sent (kept here, as an SMS would carry it), then the number is added with it.
        @SuppressWarnings("unchecked")
        Map<String, String> codes = (Map<String, String>) server.store.computeIfAbsent("carsource.syncCodes", k -> new LinkedHashMap<String, String>());
        // each user's synced numbers (tel -> numbers)
        @SuppressWarnings("unchecked")
        Map<String, List<String>> syncedOf = (Map<String, List<String>>) server.store.computeIfAbsent("carsource.synced", k -> new java.util.concurrent.ConcurrentHashMap<String, List<String>>());
        Random random = new Random();
        server.register("demo/customer/send_sync_code", r -> {
            if (!r.param("sync_tel").matches("1\\d{10}")) return StubServer.Reply.fail("请输入正确的手机号");
            codes.put(r.param("sync_tel"), String.format("%06d", random.nextInt(1000000)));
            return StubServer.Reply.ok("验证码已发送", null);
        });
        server.register("demo/customer/sync_pool_sources", r -> {
            String code = codes.get(r.param("sync_tel"));
            if (code == null || !code.equals(r.param("code"))) return StubServer.Reply.fail("验证码错误");
            codes.remove(r.param("sync_tel"));
            List<String> synced = syncedOf.computeIfAbsent(r.param("tel"), k -> new ArrayList<>());
            synchronized (synced) {
                if (!synced.contains(r.param("sync_tel"))) synced.add(r.param("sync_tel"));
            }
            return StubServer.Reply.ok("添加成功", null);
        });
        server.register("demo/customer/sync_user_list", r -> {
            List<String> synced = syncedOf.getOrDefault(r.param("tel"), new ArrayList<>());
            synchronized (synced) {
                return StubServer.Reply.ok("", row("record", new ArrayList<>(synced)));
            }
        });


        // Platform cars: a car posted through demo/car/send ("opt" add or edit) is listed by platform-car/index,
        // which filters by brand, series, model name, price range (万, "min-max") and city, newest first.
        List<Map<String, Object>> cars = AccountPaths.list(server, "carsource.platformCars");
        server.register("demo/car/send", r -> {
            if (r.param("model_id").isEmpty() || "0".equals(r.param("model_id"))) return StubServer.Reply.fail("请选择车型");
            if (r.param("series_id").isEmpty() || r.param("price").isEmpty()) return StubServer.Reply.fail("请完善车辆信息");
            synchronized (cars) {
                Map<String, Object> car = "edit".equals(r.param("opt")) ? find(cars, "id", r.param("car_id")) : null;
                if (car != null && !VinPaths.owner(car, r)) return StubServer.Reply.fail("只能修改自己的车辆");
                if (car == null) {
                    car = new LinkedHashMap<>();
                    // a new id, never one of a car deleted
                    car.put("id", String.valueOf(QueryPaths.nextId(server, "carsource.lastCarId", cars.size())));
                    cars.add(0, car);
                }
                car.putAll(r.params);
                car.put("title", (r.param("series_name") + " " + r.param("model_name")).trim());
                car.put("desc", r.param("reg_date") + "上牌 | " + r.param("mile_age") + "万公里");
                car.put("priceDesc", r.param("price") + "万");
                car.put("modelId", r.param("model_id"));
                car.put("carStatus", "1");
                // The car's valuation (万) from its model's new price, registration year and mileage, as the price tool values it.
                String[] model = CarPaths.model(r.param("model_id"));
                if (model != null && r.param("reg_date").matches("\\d{4}\\D.*") && r.param("mile_age").matches("\\d+(\\.\\d+)?")) {
                    car.put("evalPrice", VinPaths.estimate(Double.parseDouble(model[4]), Integer.parseInt(r.param("reg_date").substring(0, 4)),
                            Double.parseDouble(r.param("mile_age")), java.time.Year.now().getValue()));
                }
                // The city of the car (its name from the city catalogue), shown beside its date and mileage.
                String city = cityName(r.param("city_id"));
                if (city != null) {
                    car.put("city_name", city);
                    car.put("desc", car.get("desc") + " | " + city);
                }
                return StubServer.Reply.ok("发布成功", row("car_id", car.get("id"), "wholesale", row("car_id", car.get("id"))));
            }
        });
        // The used-car post page: the models a VIN may be (the catalogue's models of the series it decodes to).
        server.register("pro/v1/order/check-vin-model-detail", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = VinPaths.check(vin) != null ? VinPaths.check(vin) : VinPaths.decode(vin) == null ? "暂不支持该品牌" : null;
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> data = new LinkedHashMap<>(VinPaths.decode(vin));
            List<Map<String, Object>> models = new ArrayList<>();
            for (String[] m : CarPaths.MODELS) {
                if (m[1].equals(String.valueOf(data.get("series_id")))) models.add(row("model_id", m[0], "model_name", m[2] + " " + m[3]));
            }
            if (models.isEmpty()) return StubServer.Reply.fail("未查询到车型");
            data.put("model_list", models);
            return StubServer.Reply.ok("", data);
        });
        // The price tip of a used car being posted: the model's used-car estimate, and where the price ranks among
        // the posted cars of the model.
        server.register("pro/v1/car/price-rank", r -> {
            String[] m = CarPaths.model(r.param("model_id"));
            if (m == null || !r.param("reg_date").matches("\\d{4}.*") || VinPaths.priceError(r.param("price")) != null) return StubServer.Reply.fail("请完善车辆信息");
            double price = Double.parseDouble(r.param("price")), mile = r.param("mile_age").isEmpty() ? 0 : Double.parseDouble(r.param("mile_age"));
            double estimate = Double.parseDouble(VinPaths.estimate(Double.parseDouble(m[4]), Integer.parseInt(r.param("reg_date").substring(0, 4)),
                    mile, java.time.LocalDate.now().getYear()));
            int same = 1, lower = 0;
            synchronized (cars) {
                for (Map<String, Object> c : cars) {
                    if (!m[0].equals(String.valueOf(c.get("model_id")))) continue;
                    same++;
                    if (String.valueOf(c.get("price")).matches("\\d+(\\.\\d+)?") && Double.parseDouble(String.valueOf(c.get("price"))) < price) lower++;
                }
            }
            String than = price > estimate ? "高于" : price < estimate ? "低于" : "等于";
            return StubServer.Reply.ok("", row("alert_msg", String.format(java.util.Locale.ROOT, "您的定价%s同款估值%.2f万，在%d辆同款车源中价格排第%d",
                    than, estimate, same, lower + 1)));
        });
        // A posted car's fields for its edit page (CarInfo): what was sent, its id as car_id, its photos as car_pics.
        server.register("pro/v1/car-retail/get-car-info", r -> {
            Map<String, Object> car;
            synchronized (cars) {
                car = find(cars, "id", r.param("car_id"));
                if (car == null) return StubServer.Reply.fail("车源不存在");
                car = new LinkedHashMap<>(car);
            }
            car.put("car_id", car.get("id"));
            car.put("model_diff_configString", car.get("model_diff_config"));
            List<Map<String, Object>> pics = new ArrayList<>();
            Object sent = car.get("pic");
            for (Object p : new com.google.gson.Gson().fromJson(sent == null ? "[]" : String.valueOf(sent), List.class)) {
                pics.add(row("pic", ((Map<?, ?>) p).get("url"), "status", "0"));
            }
            car.put("car_pics", pics);
            return StubServer.Reply.ok("", car);
        });
        // A posted car's status: -1 taken off, 10 sent for review, 30 sold; delete_car removes it, update_car_price sets its
        // price (万). The asker's own car only.
        server.register("demo/api_fast_pricing/change_car_status", r -> {
            synchronized (cars) {
                Map<String, Object> car = find(cars, "id", r.param("car_id"));
                if (car == null) return StubServer.Reply.fail("车源不存在");
                if (!VinPaths.owner(car, r)) return StubServer.Reply.fail("只能修改自己的车辆");
                car.put("status", r.param("status"));
                return StubServer.Reply.ok("操作成功", null);
            }
        });
        server.register("demo/api_fast_pricing/delete_car", r -> {
            synchronized (cars) {
                Map<String, Object> car = find(cars, "id", r.param("car_id"));
                if (car == null) return StubServer.Reply.fail("车源不存在");
                if (!VinPaths.owner(car, r)) return StubServer.Reply.fail("只能删除自己的车辆");
                cars.remove(car);
                return StubServer.Reply.ok("删除成功", null);
            }
        });
        server.register("demo/api_fast_pricing/update_car_price", r -> {
            String why = VinPaths.priceError(r.param("price"));
            if (why != null) return StubServer.Reply.fail(why);
            synchronized (cars) {
                Map<String, Object> car = find(cars, "id", r.param("car_id"));
                if (car == null) return StubServer.Reply.fail("车源不存在");
                if (!VinPaths.owner(car, r)) return StubServer.Reply.fail("只能修改自己的车辆");
                car.put("price", r.param("price"));
                car.put("priceDesc", r.param("price") + "万");
                return StubServer.Reply.ok("调价成功", null);
            }
        });
        server.register("pro/v2/platform-car/index", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (cars) {
                for (Map<String, Object> car : cars) if (matches(car, r)) shown.add(car);
            }
            int from = r.param("max_page_id").isEmpty() ? 0 : Integer.parseInt(r.param("max_page_id"));
            int to = Math.min(shown.size(), from + PAGE_SIZE);
            List<Map<String, Object>> slice = new ArrayList<>(shown.subList(Math.min(from, to), to));
            return StubServer.Reply.ok("", row("list", slice, "next_page", to < shown.size(), "max_page_id", String.valueOf(to)));
        });
        // Cars near a city without any: those of the same province in its other cities, passing the other filters.
        server.register("pro/v1/platform-car/near-city-car", r -> {
            Map<String, String> rest = new LinkedHashMap<>(r.params);
            rest.remove("city");
            rest.remove("prov");
            StubServer.Request others = new StubServer.Request(r.method, r.path, rest);
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (cars) {
                for (Map<String, Object> car : cars) {
                    if (r.param("prov").isEmpty() || !r.param("prov").equals(String.valueOf(car.get("prov_id")))) continue;
                    if (!r.param("city").equals(String.valueOf(car.get("city_id"))) && matches(car, others)) shown.add(car);
                }
            }
            StubServer.Reply page = page(shown, r.param("page"));
            List<?> slice = (List<?>) ((Map<String, Object>) page.data).get("record");
            return StubServer.Reply.ok("", row("list", slice, "next_page", Integer.parseInt(r.param("page")) * PAGE_SIZE < shown.size()));
        });
        server.register("pro/v2/platform-car/detail", r -> {
            Map<String, Object> car = find(cars, "id", r.param("id"));
            if (car == null) return StubServer.Reply.fail("车源不存在");
            if (!r.param("tel").isEmpty() && !VinPaths.owner(car, r)) visited(visitors, car, r.param("tel"));
            if (!r.param("tel").isEmpty() && !VinPaths.owner(car, r)) viewed(viewers, car, r.param("tel"), "1");
            Map<String, Object> detail = new LinkedHashMap<>(car);
            detail.put("cityName", car.get("city_name"));
            return StubServer.Reply.ok("", detail);
        });

        // The platforms cars come from, and how many cars pass the list's filters.
        server.register("pro/v1/platform-car/car-source", r -> StubServer.Reply.ok("", java.util.Arrays.asList(
                row("car_source", "dealer", "source_name", "商家车源"), row("car_source", "personal", "source_name", "个人车源"),
                row("car_source", "auction", "source_name", "拍卖车源"))));
        server.register("pro/v2/platform-car/car_hint_count", r -> {
            int count = 0;
            synchronized (cars) {
                for (Map<String, Object> car : cars) if (matches(car, r)) count++;
            }
            return StubServer.Reply.ok("", row("count", count, "content", count == 0 ? "暂无符合条件的车源" : "为您找到" + count + "辆车源"));
        });

        // Direct stores: the manage types and dealers kept; dealers filtered by city_id and manage_ids, under data.record.
        // Held from the start: the business types and the dealers of the app's cities, each with its page.
        if (AccountPaths.list(server, "store.manageTypes").isEmpty()) for (String[] t : new String[][]{{"1", "二手车"}, {"2", "新车"}, {"3", "进口车"}})
            AccountPaths.list(server, "store.manageTypes").add(row("id", t[0], "name", t[1]));
        List<Map<String, Object>> dealers = AccountPaths.list(server, "store.dealers");
        if (dealers.isEmpty()) for (String[] d : new String[][]{{"1", "北四环二手车行", "北京朝阳区北四环东路", "1", "4.8", "1", "12", "宝马,奥迪"},
                {"2", "南三环汽车城", "北京丰台区南三环西路", "1", "4.5", "2", "8", "大众,丰田"}, {"3", "北外滩名车行", "上海虹口区东大名路", "2", "4.6", "3", "5", "奔驰"},
                {"4", "天河车行", "广州天河区黄埔大道", "1901", "4.2", "1", "6", "本田,日产"}, {"5", "西湖汽车广场", "杭州西湖区文三路", "1101", "4.4", "2", "9", "大众"}}) {
            server.register("store/dealer" + d[0], r -> PagePaths.page(d[1], d[2], "商家指数 " + d[4], "在售" + d[6] + "辆：" + d[7]));
            dealers.add(row("dealer_name", d[1], "address", d[2], "city_id", d[3], "score", d[4], "manage_id", d[5], "manage", find(
                    AccountPaths.list(server, "store.manageTypes"), "id", d[5]).get("name"), "onsale_count", d[6], "onsale_brands", d[7],
                    "is_top", d[0].equals("1") ? "1" : "0", "is_certified", "1", "detail_url", PagePaths.url(server, "store/dealer" + d[0])));
        }
        server.register("pro/v1/dealer/manage", r -> StubServer.Reply.ok("", AccountPaths.list(server, "store.manageTypes")));
        server.register("demo/dealer/index_new", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            List<String> manage = java.util.Arrays.asList(r.param("manage_ids").split(","));
            for (Map<String, Object> m : AccountPaths.list(server, "store.dealers")) {
                if (!r.param("city_id").isEmpty() && !r.param("city_id").equals(String.valueOf(m.get("city_id")))) continue;
                if (!r.param("manage_ids").isEmpty() && !manage.contains(String.valueOf(m.get("manage_id")))) continue;
                if (!String.valueOf(m.get("dealer_name")).contains(r.param("dealer_name"))) continue;
                shown.add(m);
            }
            StubServer.Reply reply = page(shown, r.param("page"));
            ((Map<String, Object>) reply.data).put("keywords", r.param("dealer_name"));
            return reply;
        });

        // Platform-car subscriptions: each keeps the filter it was added with.
        List<Map<String, Object>> subscriptions = AccountPaths.list(server, "carsource.subscriptions");
        // An empty id adds a subscription; a known id of the asker's own replaces that one's filter.
        server.register("pro/v1/subscribe/add", r -> {
            synchronized (subscriptions) {
                Map<String, Object> m = new LinkedHashMap<>(r.params);
                // the row's title, unless sent: the car picked (model, series or brand), else its brand
                if (r.param("title").isEmpty()) m.put("title", !r.param("carName").isEmpty() ? r.param("carName") : !r.param("brandName").isEmpty() ? r.param("brandName") : "不限品牌");
                m.put("highlight_configs", CarPaths.highlights(r.param("highlight_config"))); // the highlights picked, by id and name
                Map<String, Object> old = find(subscriptions, "id", r.param("id"));
                if (old != null && !VinPaths.owner(old, r)) return StubServer.Reply.fail("订阅不存在");
                if (old != null) {
                    subscriptions.set(subscriptions.indexOf(old), m);
                } else {
                    m.put("id", String.valueOf(subscriptions.isEmpty() ? 1
                            : Integer.parseInt(String.valueOf(subscriptions.get(subscriptions.size() - 1).get("id"))) + 1));
                    subscriptions.add(m);
                }
                return StubServer.Reply.ok("订阅成功", m);
            }
        });
        server.register("pro/v1/subscribe/lists", r -> {
            synchronized (subscriptions) {
                // the asker's own (tel)
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> m : subscriptions) if (r.param("tel").equals(String.valueOf(m.getOrDefault("tel", "")))) mine.add(m);
                return StubServer.Reply.ok("", row("lists", mine));
            }
        });
        server.register("pro/v1/subscribe/del", r -> {
            synchronized (subscriptions) {
                int before = subscriptions.size();
                for (String id : r.param("ids").split(",")) {
                    Map<String, Object> m = find(subscriptions, "id", id.trim());
                    if (m != null && VinPaths.owner(m, r)) subscriptions.remove(m);
                }
                if (subscriptions.size() == before) return StubServer.Reply.fail("订阅不存在");
                return StubServer.Reply.ok("删除成功", null);
            }
        });

        // Wholesale-enquiry subscriptions (同行批发): each add keeps the conditions it was sent with.
        List<Map<String, Object>> enquirySubs = AccountPaths.list(server, "carsource.enquirySubscriptions");
        server.register("demo/Inquire_subscribe/add", r -> {
            synchronized (enquirySubs) {
                Map<String, Object> sub = new LinkedHashMap<>(r.params);
                sub.putAll(CarPaths.names(r.param("brand_id"), r.param("series_id"))); // the names a row shows
                enquirySubs.add(sub);
                return StubServer.Reply.ok("订阅成功", null);
            }
        });
        server.register("demo/Inquire_subscribe/lists", r -> {
            synchronized (enquirySubs) {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> m : enquirySubs) if (VinPaths.owner(m, r)) mine.add(m);
                return StubServer.Reply.ok("", row("lists", mine));
            }
        });
        // Notice cards above a car list, kept per list type (none until some are stored); above the wholesale list (type 3)
        // also a special (自营专场) of each city of the self-support cars, which opens that city's cars (route field).
        server.register("pro/v1/notice/card-list", r -> {
            List<Map<String, Object>> cards = new ArrayList<>(AccountPaths.list(server, "carsource.notices." + r.param("type")));
            Map<String, Map<String, Object>> specials = new LinkedHashMap<>();
            if ("3".equals(r.param("type"))) for (Map<String, Object> car : AccountPaths.list(server, "selfsupport.cars")) {
                String city = String.valueOf(car.get("city_id"));
                Map<String, Object> card = specials.computeIfAbsent(city, k -> row("id", city, "title", car.get("city_name") + "自营专场", "count", 0,
                        "link", "che300://open/native/field", "url", PagePaths.url(server, "api/diposal/saleList?city_id=" + city), "isMore", "0"));
                card.put("count", (Integer) card.get("count") + 1);
                card.put("desc", card.get("count") + "台在售");
            }
            cards.addAll(specials.values());
            return StubServer.Reply.ok("", row("list", cards));
        });
        registerMore(server);
    }

    /** Whether the asker may see the visitors of number: his own, or one he synced. */
    @SuppressWarnings("unchecked")
    static boolean syncedBy(StubServer server, StubServer.Request r, String number) {
        Map<String, List<String>> syncedOf = (Map<String, List<String>>) server.store.get("carsource.synced");
        return !number.isEmpty() && (number.equals(r.param("tel")) || syncedOf.getOrDefault(r.param("tel"), new ArrayList<>()).contains(number));
    }

    /** The optional packages' types the user (tel) paid for, one a package bought ("account.optionalPackages", PayPaths). */
    @SuppressWarnings("unchecked")
    static List<Object> packagesOf(StubServer server, String tel) {
        return ((Map<String, List<Object>>) server.store.getOrDefault("account.optionalPackages", new java.util.HashMap<>())).getOrDefault(tel, new ArrayList<>());
    }

    /** The members' tels ("account.members"), each added when his membership's order is paid (PayPaths). */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> members(StubServer server) {
        return (java.util.Set<String>) server.store.computeIfAbsent("account.members", k -> java.util.concurrent.ConcurrentHashMap.<String>newKeySet());
    }

    static boolean member(StubServer server, String tel) {
        return !tel.isEmpty() && members(server).contains(tel);
    }

    /** An order of the asker (tel) for a package of list ("package.orders"), in the shape the packages page hands the app's bridge (pay) as payType. */
    private static StubServer.Reply packageOrder(StubServer server, StubServer.Request r, String list, String businessType, String payType) {
        if (r.param("tel").isEmpty()) return StubServer.Reply.fail("请先登录");
        for (Map<String, Object> p : AccountPaths.list(server, list)) {
            if (!r.param("package_id").equals(p.get("id"))) continue;
            String id = "pkg-" + QueryPaths.nextId(server, "package.lastOrderId", 0);
            Map<String, Object> order = row("order_id", id, "tel", r.param("tel"), "business_type", businessType,
                    "title", p.get("name"), "package_price", p.get("price"), "status", 1);
            if ("10".equals(businessType)) order.put("optional_type", p.get("id"));
            AccountPaths.list(server, "package.orders").add(order);
            return StubServer.Reply.ok("", row("order_id", id, "price", p.get("price"), "minus_price", "0", "coupon_id", "",
                    "package_id", Integer.parseInt(String.valueOf(p.get("id"))), "type", payType, "goldEnable", true));
        }
        return StubServer.Reply.fail("套餐不存在");
    }

    /** Keeps (or dates anew) the visit of visitor to another user's platform car, titled as its row shows it. */
    static void visited(List<Map<String, Object>> visitors, Map<String, Object> car, String visitor) {
        synchronized (visitors) {
            Map<String, Object> m = null;
            for (Map<String, Object> v : visitors) if (visitor.equals(v.get("visitor_tel")) && car.get("id").equals(v.get("car_id"))) m = v;
            if (m == null) {
                m = row("id", String.valueOf(visitors.size() + 1), "car_id", car.get("id"), "car_tel", car.get("tel"), "visitor_tel", visitor,
                        "groups", new ArrayList<String>(), "type", "2", "status", "0");
                visitors.add(0, m);
            }
            for (String k : new String[]{"series_name", "reg_date", "mile_age", "city_name"}) m.put(k, car.getOrDefault(k, ""));
            m.put("create_date", java.time.LocalDate.now().toString());
            m.put("tip", visitor.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") + " 看过您的" + car.get("title"));
        }
    }

    /** Keeps (or moves up and dates anew) for the car's owner the clue of its viewer (of a retail car, type 1, or a new car, 3), as his clue list shows it. */
    static void viewed(List<Map<String, Object>> viewers, Map<String, Object> car, String viewer, String type) {
        synchronized (viewers) {
            int last = 0;
            for (Map<String, Object> v : viewers) last = Math.max(last, Integer.parseInt(String.valueOf(v.get("id"))));
            viewers.removeIf(v -> viewer.equals(v.get("viewer_tel")) && car.get("id").equals(v.get("car_id")) && type.equals(v.get("type")));
            viewers.add(0, row("id", String.valueOf(last + 1), "tel", car.get("tel"), "car_id", car.get("id"), "viewer_tel", viewer, "type", type,
                    "content", "尾号" + viewer.substring(Math.max(0, viewer.length() - 4)) + "看过您的" + car.get("title"),
                    "highlight_content", car.get("title"), "car_desc", car.get("desc"), "red_point", true,
                    "timestamp", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
        }
    }

    /** {name, value} rows from name, value pairs. */
    static List<Map<String, Object>> configs(String... nameValue) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i + 1 < nameValue.length; i += 2) out.add(row("name", nameValue[i], "value", nameValue[i + 1]));
        return out;
    }

    /** The name of a posted car's city, by its id in the app's city list (StartPaths' cities). */
    static String cityName(String id) {
        for (String[] c : StartPaths.CITIES) if (c[3].equals(id)) return c[4];
        return null;
    }

    /** The brand name of a catalogue series by its name ("" when none). */
    static Object brandOf(String seriesName) {
        for (String[] s : CarPaths.SERIES) if (s[3].equals(seriesName)) return CarPaths.names(s[1], s[0]).get("brand_name");
        return "";
    }

    static boolean any(String want) {
        return want.isEmpty() || want.equals("0");
    }

    /** Whether a value lies in a filter's range: "a-b" from a to b, "a" a and above; "" or "0" any. */
    static boolean within(String range, double value) {
        String[] ends = range.split("-");
        return any(range) || value >= Double.parseDouble(ends[0]) && (ends.length < 2 || value <= Double.parseDouble(ends[1]));
    }

    /** New cars, self-support cars, personal car sources (conditions, the pool, the dealer's bought ones), car info orders. */
    @SuppressWarnings("unchecked")
    static void registerMore(StubServer server) {
        // New cars (kept by id under "newcar.cars"), those on sale (status "10"): by brand, series and model name, newest first.
        Map<String, Map<String, Object>> newCars = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("newcar.cars", k -> new LinkedHashMap<String, Map<String, Object>>());
        server.register("pro/v1/new-car/list", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (newCars) {
                for (Map<String, Object> car : newCars.values()) {
                    if (!"10".equals(car.get("status"))) continue;
                    if (!any(r.param("brand_id")) && !r.param("brand_id").equals(String.valueOf(car.get("brand_id")))) continue;
                    if (!any(r.param("series_id")) && !r.param("series_id").equals(String.valueOf(car.get("series_id")))) continue;
                    if (!String.valueOf(car.get("title")).contains(r.param("model_name"))) continue;
                    shown.add(0, car);
                }
            }
            int size = Integer.parseInt(r.param("page_size")), from = Math.min(shown.size(), (Integer.parseInt(r.param("page")) - 1) * size);
            int to = Math.min(shown.size(), from + size);
            return StubServer.Reply.ok("", row("list", new ArrayList<>(shown.subList(from, to)), "next_page", to < shown.size(), "max_page_id", String.valueOf(to)));
        });

        // New-car options by type: price ranges, exterior colours and interior colours, as {name, value} under the type.
        Map<String, Object> configs = row("price", configs("10万以下", "0-10", "10-20万", "10-20", "20-30万", "20-30", "30万以上", "30-"),
                "color", configs("白", "1", "黑", "2", "灰", "3", "红", "4"), "interior_color", configs("黑", "1", "米", "2", "棕", "3"));
        server.register("pro/v1/new-car/config", r -> configs.containsKey(r.param("type"))
                ? StubServer.Reply.ok("", row(r.param("type"), configs.get(r.param("type")))) : StubServer.Reply.fail("类型错误"));
        // The exterior colours a model of the catalogue comes in, for a model_id signed as the app signs it.
        server.register("pro/v1/new-car/car-info", r -> {
            if (!r.param("sign").equals(com.common.crypt.Crypt.b(null, "model_id" + r.param("model_id")))) return StubServer.Reply.fail("签名错误");
            if (CarPaths.model(r.param("model_id")) == null) return StubServer.Reply.fail("车型不存在");
            List<Object> colors = new ArrayList<>();
            for (Object c : (List<?>) configs.get("color")) colors.add(((Map<?, ?>) c).get("name"));
            return StubServer.Reply.ok("", row("general_color", colors));
        });
        // A new car posted (no car_id: kept as its poster's (tel), on sale at once, titled by its model) or edited (the stored
        // one's fields replaced). A post of the same model, colour and city as a car on sale is refused as existing.
        server.register("pro/v1/new-car/publish", r -> {
            String why = VinPaths.priceError(r.param("wholesale_price"));
            if (why != null) return StubServer.Reply.fail(why);
            synchronized (newCars) {
                Map<String, Object> car = newCars.get(r.param("car_id"));
                if (car == null) {
                    for (Map<String, Object> c : newCars.values()) {
                        if ("10".equals(c.get("status")) && r.param("model_id").equals(c.get("model_id"))
                                && r.param("general_color").equals(c.get("general_color")) && r.param("city_id").equals(c.get("city_id")))
                            return StubServer.Reply.ok("", row("exist", true, "car_id", c.get("car_id"), "content", "您已发布过相同的新车"));
                    }
                    String[] known = CarPaths.model(r.param("model_id"));
                    car = row("car_id", String.valueOf(newCars.size() + 1), "status", "10",
                            "title", known == null ? "" : known[2] + " " + known[3]);
                    newCars.put((String) car.get("car_id"), car);
                }
                Object id = car.get("car_id");
                car.putAll(r.params);
                car.put("car_id", id);
                car.put("sale_locations", new com.google.gson.Gson().fromJson(r.param("sale_locations"), List.class));
                // what the list shows of it: first picture, colour, city, the model's guiding price and the difference
                List<?> pics = new com.google.gson.Gson().fromJson(r.param("pic_urls").isEmpty() ? "[]" : r.param("pic_urls"), List.class);
                car.put("pic_urls", pics);
                car.put("car_pic", pics.isEmpty() ? "" : String.valueOf(pics.get(0)));
                car.put("color_info", r.param("general_color"));
                String city = cityName(r.param("city_id"));
                car.put("location_info", city == null ? "" : city);
                car.putIfAbsent("publish_time", java.time.LocalDate.now().toString());
                String[] model = CarPaths.model(r.param("model_id"));
                if (model != null) {
                    car.put("guiding_price", model[4]);
                    car.put("balance", String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(r.param("wholesale_price")) - Double.parseDouble(model[4])));
                }
                return StubServer.Reply.ok("发布成功", row("exist", false, "car_id", id));
            }
        });

        // Self-support cars ("selfsupport.cars"), code 1 replies: by cities (comma ids), brand, series, grade, colours (comma
        // names), age (years), emission (comma codes), gearbox (comma codes: 1 手动, 2 自动), price (万) and mileage (万公里),
        // sorted by sort_by (mileage up, reg_date newest, else updated_at newest); saleCity lists their cities.
        List<Map<String, Object>> selfCars = AccountPaths.list(server, "selfsupport.cars");
        if (selfCars.isEmpty()) for (Object[] c : new Object[][]{{1, "奥迪A4L 2019款", "2019-05", "3.8", 1, 1, "北京", "A", 1, 101, "2026-12-01", "白色", "2", "6", "23.8"},
                {2, "雅阁 2018款", "2018-08", "5.2", 11, 1101, "杭州", "B", 4, 401, "2026-12-05", "黑色", "2", "5", "13.5"}})
            selfCars.add(row("task_id", c[0], "model_name", c[1], "reg_date", c[2], "mileage", c[3], "prov_id", c[4], "city_id", c[5], "city_name", c[6],
                    "vehicle_condition_level", c[7], "brand_id", c[8], "series_id", c[9], "updated_at", c[10], "link", PagePaths.url(server, "selfsupport/car" + c[0]),
                    "pic_url", StartPaths.picture(server, "selfsupport:" + c[0]), "color", c[11], "gear", c[12], "discharge_standard", c[13], "price", c[14]));
        for (Map<String, Object> car : new ArrayList<>(selfCars)) // each car's page: what the list row shows of it
            server.register("selfsupport/car" + car.get("task_id"), r -> PagePaths.page(String.valueOf(car.get("model_name")), car.get("city_name") + " · "
                    + car.get("reg_date") + "上牌 · " + car.get("mileage") + "万公里", "车况等级：" + car.get("vehicle_condition_level")));
        server.register("api/diposal/saleList", r -> {
            List<String> cities = java.util.Arrays.asList(r.param("city_id").split(","));
            List<Map<String, Object>> shown = new ArrayList<>();
            cars: for (Map<String, Object> car : selfCars) {
                if (!r.param("city_id").isEmpty() && !cities.contains(String.valueOf(car.get("city_id")))) continue;
                if (!any(r.param("brand_id")) && !r.param("brand_id").equals(String.valueOf(car.get("brand_id")))) continue;
                if (!any(r.param("series_id")) && !r.param("series_id").equals(String.valueOf(car.get("series_id")))) continue;
                if (!r.param("vehicle_condition_level").isEmpty() && !r.param("vehicle_condition_level").equals(car.get("vehicle_condition_level"))) continue;
                for (String k : new String[]{"color", "gear", "discharge_standard"})
                    if (!any(r.param(k)) && !java.util.Arrays.asList(r.param(k).split(",")).contains(String.valueOf(car.get(k)))) continue cars;
                double age = java.time.temporal.ChronoUnit.MONTHS.between(java.time.YearMonth.parse(String.valueOf(car.get("reg_date"))), java.time.YearMonth.now()) / 12.0;
                if (!within(r.param("year"), age) || !within(r.param("price"), AccountPaths.toDouble(car.get("price")))
                        || !within(r.param("mileage"), AccountPaths.toDouble(car.get("mileage")))) continue;
                shown.add(car);
            }
            String by = r.param("sort_by").isEmpty() ? "updated_at" : r.param("sort_by");
            java.util.Comparator<Map<String, Object>> newest = java.util.Comparator.comparing(m -> String.valueOf(m.get(by)));
            java.util.Comparator<Map<String, Object>> shortest = java.util.Comparator.comparingDouble(m -> Double.parseDouble(String.valueOf(m.get(by))));
            shown.sort(by.equals("mileage") ? shortest : newest.reversed());
            StubServer.Reply page = page(shown, r.param("page"));
            return StubServer.Reply.ok("", row("records", ((Map<String, Object>) page.data).get("record")), 1);
        });
        server.register("api/diposal/saleCity", r -> {
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Map<String, Object> car : selfCars) {
                Map<String, Object> city = row("prov_id", car.get("prov_id"), "city_id", car.get("city_id"), "city_name", car.get("city_name"));
                if (!cities.contains(city)) cities.add(city);
            }
            return StubServer.Reply.ok("", cities, 1);
        });
        // The brands of the cars held for sale by initial, and each one's series by group (a no-limit series 0 first with unlimited=1).
        server.register("api/diposal/saleBrandSeries", r -> {
            Map<String, List<Map<String, Object>>> brands = new java.util.TreeMap<>();
            Map<String, Map<String, Object>> series = new LinkedHashMap<>();
            for (String[] b : CarPaths.BRANDS) for (String[] s : CarPaths.SERIES) {
                if (!s[1].equals(b[0]) || selfCars.stream().noneMatch(c -> s[0].equals(String.valueOf(c.get("series_id"))))) continue;
                Map<String, Object> groups = series.computeIfAbsent(b[0], k -> row("keys", new ArrayList<String>(), "list", new LinkedHashMap<String, List<Map<String, Object>>>()));
                Map<String, List<Map<String, Object>>> list = (Map<String, List<Map<String, Object>>>) groups.get("list");
                if (list.isEmpty()) brands.computeIfAbsent(b[1], k -> new ArrayList<>()).add(row("id", b[0], "name", b[2]));
                if (list.isEmpty() && "1".equals(r.param("unlimited"))) list.put("#", new ArrayList<>(java.util.Collections.singletonList(row("id", "0", "name", "不限车系"))));
                list.computeIfAbsent(s[2], k -> new ArrayList<>()).add(row("id", s[0], "name", s[3]));
                groups.put("keys", new ArrayList<>(list.keySet()));
            }
            return StubServer.Reply.ok("", row("brand_keys", new ArrayList<>(brands.keySet()), "brand", brands, "series", series), 1);
        });

        // Personal car sources: the dealer's search conditions, the pool of owners' cars they match (by city, brand/series,
        // price and age), an order for the matched ones, and the cars the dealer holds (status "contact" or "contacted").
        // Whether the user may use a certified feature (type): code 0 once the asker's certificate passed, else 20 with what needs it.
        String[] features = {"1", "发布车源", "2", "同步全网车源", "3", "管理客源", "5", "查看个人车源", "7", "推广车源", "10", "查看线索",
                "11", "置顶车源", "14", "查看车商信息", "16", "置顶车源"};
        // status beside: 0 passes; a stick (置顶, types 11 and 16) passes only with a 专业版置顶 count left, else -10 leads to the packages.
        server.register("pro/v1/home/check_permission", r -> {
            boolean stick = r.param("type").matches("11|16");
            if (AccountPaths.certified(server, r)) return StubServer.Reply.ok("", !stick || stickCount(server, r) != null ? row("code", 0, "status", 0)
                    : row("code", 0, "status", -10, "content", row("title", "置顶次数已用完，购买推广套餐即可置顶，大幅提升排名和浏览量", "url", "promotion")));
            String feature = "使用此功能";
            for (int i = 0; i + 1 < features.length; i += 2) if (features[i].equals(r.param("type"))) feature = features[i + 1];
            return StubServer.Reply.ok("认证后才能" + feature, row("code", 20, "text", "认证后才能" + feature, "status", 20));
        });
        // 置顶: the asker's car on sale (type 1, 我的车源) or wholesale car (type 2, 我的询价) stuck for 24 hours, first in its list
        // meanwhile, for one of his 专业版置顶 counts (promotion packages paid for, SocialPaths).
        server.register("pro/v1/car/stick", r -> {
            boolean retail = "1".equals(r.param("type"));
            Map<String, Object> car = find(AccountPaths.list(server, retail ? "carsource.platformCars" : "enquiry.mine"), retail ? "id" : "car_id", r.param("car_id"));
            if (car == null || !VinPaths.owner(car, r) || !String.valueOf(car.getOrDefault("status", retail ? "20" : "sale")).equals(retail ? "20" : "sale"))
                return stickReply(false, "车辆不在售", null);
            if (!AccountPaths.certified(server, r)) return stickReply(false, "认证后才能置顶车源", null);
            if (stuck(car)) return stickReply(false, "车辆置顶中", null);
            synchronized (AccountPaths.list(server, "promo.sticks")) {
                Map<String, Object> count = stickCount(server, r);
                if (count == null) return stickReply(false, "置顶次数已用完", null);
                int left = AccountPaths.toInt(count.get("left_counts"), 0) - 1;
                count.put("left_counts", String.valueOf(left));
                count.put("used_counts", String.valueOf(AccountPaths.toInt(count.get("used_counts"), 0) + 1));
                count.put("last_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                car.put("stick_until", System.currentTimeMillis() + 24 * 3600_000L);
                return stickReply(true, "置顶成功", row("title", "", "pic", "", "sub_title", "置顶有效期24小时，至"
                        + new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date((Long) car.get("stick_until"))) + "；剩余置顶次数" + left + "次"));
            }
        });
        // Before a car is posted: nothing to confirm (empty data) for a certified user, else a notice to certify first.
        server.register("pro/v1/confirm/index", r -> AccountPaths.certified(server, r)
                ? StubServer.Reply.ok("", row()) : StubServer.Reply.ok("", row("title", "请先完成认证", "desc", "认证后才能发布车源")));
        // The model a VIN order (kept by the VIN part under "vin.orders") was recognised as.
        server.register("pro/v1/car/check-vin-model", r -> {
            Map<String, Object> order = find(AccountPaths.list(server, "vin.orders"), "order_id", r.param("order_id"));
            if (order == null) return StubServer.Reply.fail("订单不存在");
            return StubServer.Reply.ok("", row("vin", order.get("vin"), "model_name", order.get("model_name"), "status", String.valueOf(order.get("status"))));
        });
        List<Map<String, Object>> conditions = AccountPaths.list(server, "personalcar.conditions");
        List<Map<String, Object>> pool = AccountPaths.list(server, "personalcar.pool");
        List<Map<String, Object>> mine = AccountPaths.list(server, "personalcar.mine");
        // Owners' cars the server holds from the start: id, model, reg year, mileage, price (万), prov, city, brand, series.
        if (pool.isEmpty()) for (String[] c : new String[][]{{"1", "宝马3系 2019款 320i 运动套装", "2019", "4.2", "18.5", "1", "1", "2", "201"},
                {"2", "宝马5系 2017款 525Li 豪华设计套装", "2017", "6.8", "25.8", "1", "1", "2", "202"},
                {"3", "奥迪A4L 2020款 40 TFSI 时尚型", "2020", "3.1", "22", "1", "1", "1", "101"},
                {"4", "卡罗拉 2025款 1.2T S-CVT GL", "2025", "0.8", "8.6", "2", "2", "6", "601"},
                {"5", "帕萨特 2016款 1.8TSI 尊荣版", "2016", "9.5", "9.5", "11", "1101", "5", "501"},
                {"6", "雅阁 2015款 2.0L 舒适版", "2015", "11.2", "11", "19", "1901", "4", "401"}})
            pool.add(row("infoId", c[0], "modelName", c[1], "info", c[2] + "年上牌 | " + c[3] + "万公里 | " + cityName(c[6]), "evalPrice", "",
                    "price", c[4] + "万", "time", "12-0" + c[0], "tel", "1390000000" + c[0], "reg_year", c[2], "price_num", c[4],
                    "prov_id", c[5], "city_id", c[6], "brand_id", c[7], "series_id", c[8]));
        // A paid car-source order's cars become its payer's (status "contact" until he marks them "contacted").
        java.util.function.Consumer<StubServer.Request> bought = r -> {
            for (Map<String, Object> o : QueryPaths.orders(server)) {
                if (!"car-src".equals(o.get("business_type")) || !VinPaths.owner(o, r) || !PayPaths.paid(o) || o.containsKey("delivered")) continue;
                o.put("delivered", true);
                for (Object id : (List<?>) o.get("info_ids")) {
                    Map<String, Object> car = find(pool, "infoId", String.valueOf(id));
                    if (car == null) continue;
                    Map<String, Object> held = new LinkedHashMap<>(car);
                    held.put("buyer", r.param("tel"));
                    held.put("status", "contact");
                    synchronized (mine) {
                        mine.add(0, held);
                    }
                }
            }
        };
        java.util.function.Function<StubServer.Request, List<Map<String, Object>>> mineOf = r -> {
            bought.accept(r);
            List<Map<String, Object>> own = new ArrayList<>();
            synchronized (mine) {
                for (Map<String, Object> car : mine) if (r.param("tel").equals(car.get("buyer"))) own.add(car);
            }
            return own;
        };
        // The asker's own conditions.
        java.util.function.Function<StubServer.Request, List<Map<String, Object>>> conditionsOf = r -> {
            List<Map<String, Object>> own = new ArrayList<>();
            synchronized (conditions) {
                for (Map<String, Object> c : conditions) if (VinPaths.owner(c, r)) own.add(c);
            }
            return own;
        };
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The ids under key of a condition's JSON list (cities, brand_ids); empty when none was given.
        java.util.function.BiFunction<Object, String, List<String>> idsOf = (json, key) -> {
            List<String> out = new ArrayList<>();
            for (Object m : gson.fromJson(json == null ? "[]" : String.valueOf(json), List.class))
                out.add(String.valueOf(AccountPaths.toInt(((Map<?, ?>) m).get(key), 0)));
            return out;
        };
        java.util.function.Function<Map<String, Object>, List<Map<String, Object>>> matched = c -> {
            List<String> cities = idsOf.apply(c.get("cities"), "city_id"), provs = idsOf.apply(c.get("cities"), "prov_id");
            List<String> brands = idsOf.apply(c.get("brand_ids"), "brand_id"), series = idsOf.apply(c.get("brand_ids"), "series_id");
            // price: the index of 不限, 10万以下, 20万以下, 20万以上; year: the index of 不限, 1, 3, 5, 8, 10 年内, or "from,to" years (to 0: no end)
            int price = AccountPaths.toInt(c.get("price"), 0), now = java.time.Year.now().getValue();
            String[] years = String.valueOf(c.getOrDefault("year", "0")).replace("-", ",").split(",");
            int[] within = {0, 1, 3, 5, 8, 10};
            int from = years.length > 1 ? AccountPaths.toInt(years[0], 0) : 0;
            int to = years.length > 1 ? AccountPaths.toInt(years[1], 0) : within[Math.min(5, AccountPaths.toInt(years[0], 0))];
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> car : pool) {
                boolean city = cities.isEmpty();
                for (int i = 0; i < cities.size(); i++) city |= cities.get(i).equals("0") ? provs.get(i).equals(car.get("prov_id")) : cities.get(i).equals(car.get("city_id"));
                boolean brand = brands.isEmpty();
                for (int i = 0; i < brands.size(); i++) brand |= brands.get(i).equals(car.get("brand_id")) && (series.get(i).equals("0") || series.get(i).equals(car.get("series_id")));
                double yuan = AccountPaths.toDouble(car.get("price_num"));
                int age = now - AccountPaths.toInt(car.get("reg_year"), now);
                if (!city || !brand || price == 1 && yuan >= 10 || price == 2 && yuan >= 20 || price == 3 && yuan < 20) continue;
                if (age < from || to > 0 && age > to) continue;
                found.add(car);
            }
            return found;
        };
        // The cars a condition of the asker's matches that he has not bought yet.
        java.util.function.BiFunction<Map<String, Object>, StubServer.Request, List<Map<String, Object>>> unbought = (c, r) -> {
            List<Map<String, Object>> found = matched.apply(c), own = mineOf.apply(r);
            found.removeIf(car -> find(own, "infoId", String.valueOf(car.get("infoId"))) != null);
            return found;
        };
        // What the year of a condition reads (as the add screen shows it), 不限 when none.
        java.util.function.Function<String, String> yearName = year -> {
            String[] years = year.replace("-", ",").split(",");
            if (years.length > 1) return years[1].equals("0") ? years[0] + "年以上" : years[0] + "-" + years[1] + "年";
            return year.isEmpty() ? "不限" : new String[]{"不限", "1年内", "3年内", "5年内", "8年内", "10年内"}[AccountPaths.toInt(year, 0)];
        };
        server.register("pro/v1/car-src/condition", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            synchronized (conditions) {
                for (Map<String, Object> c : conditionsOf.apply(r)) {
                    Map<String, Object> one = new LinkedHashMap<>(c);
                    one.put("count", String.valueOf(unbought.apply(c, r).size()));
                    for (String k : new String[]{"cities", "brand_ids"}) one.put(k, gson.fromJson(String.valueOf(c.getOrDefault(k, "[]")), List.class));
                    shown.add(one);
                }
            }
            return StubServer.Reply.ok("", shown);
        });
        server.register("pro/v1/car-src/con_update", r -> {
            synchronized (conditions) {
                Map<String, Object> c = find(conditionsOf.apply(r), "con_id", r.param("con_id"));
                if ("del".equals(r.param("opt"))) {
                    if (c == null) return StubServer.Reply.fail("条件不存在");
                    conditions.remove(c);
                    return StubServer.Reply.ok("删除成功", null);
                }
                if (c == null) {
                    c = row("con_id", String.valueOf(QueryPaths.nextId(server, "personalcar.lastConId", 0)));
                    conditions.add(c);
                }
                c.keySet().retainAll(java.util.Collections.singleton("con_id")); // an edit sends the whole condition again
                c.putAll(r.params);
                c.remove("opt");
                c.put("city_name", r.param("city_names"));
                c.put("brand_name", r.param("brand_names"));
                c.put("year_name", yearName.apply(r.param("year")));
                c.putIfAbsent("price", "0");
                int count = unbought.apply(c, r).size();
                return StubServer.Reply.ok("", row("con_id", c.get("con_id"), "has_car", count > 0, "info", "暂无符合条件的车源，有新车源时会通知您"));
            }
        });
        server.register("pro/v1/car-src/index", r -> {
            Map<String, Object> c = find(conditionsOf.apply(r), "con_id", r.param("con_id"));
            if (c == null) return StubServer.Reply.fail("条件不存在");
            List<Map<String, Object>> found = unbought.apply(c, r);
            // 5 元 a car, as PayPaths prices the order; coins pay 1 a 元
            return StubServer.Reply.ok("", row("lists", found, "count", String.valueOf(found.size()), "offset", String.valueOf(found.size()),
                    "price", String.valueOf(found.size() * 5), "coin_price", String.valueOf(found.size() * 5)));
        });
        server.register("pro/v1/car-src/create-order", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("info_ids").split(","));
            Map<String, Object> order = row("business_type", "car-src", "info_ids", ids, "con_id", r.param("con_id"), "status", QueryPaths.UNPAID, "tel", r.param("tel"),
                    "title", "个人车源线索", "model_name", ids.size() + "条车源"); // as the pay screen heads it
            QueryPaths.orders(server).add(0, order);
            order.put("order_id", "car-src-" + QueryPaths.orders(server).size());
            return StubServer.Reply.ok("", row("order_id", order.get("order_id")));
        });
        server.register("pro/v1/car-src/my-index", r -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            int contacted = 0;
            List<Map<String, Object>> own = mineOf.apply(r);
            for (Map<String, Object> car : own) {
                boolean done = "contacted".equals(car.get("status"));
                if (done) contacted++;
                if (done == "contacted".equals(r.param("opt"))) shown.add(car);
            }
            StubServer.Reply page = page(shown, r.param("page"));
            return StubServer.Reply.ok("", row("lists", ((Map<String, Object>) page.data).get("record"),
                    "nums", row("contacted", String.valueOf(contacted), "un_contacted", String.valueOf(own.size() - contacted))));
        });
        server.register("pro/v1/car-src/update-status", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("info_ids").split(","));
            List<Map<String, Object>> own = mineOf.apply(r);
            synchronized (mine) {
                if ("del".equals(r.param("opt"))) mine.removeIf(car -> own.contains(car) && ids.contains(String.valueOf(car.get("infoId"))));
                else for (Map<String, Object> car : own) if (ids.contains(String.valueOf(car.get("infoId")))) car.put("status", r.param("opt"));
            }
            return StubServer.Reply.ok("操作成功", null);
        });

        // Car info queries (business_type 27): the asker's, listed from the orders pro/v2/order/create kept; other kinds go on.
        StubServer.Handler orderList = server.handler("pro/v2/order/list");
        server.register("pro/v2/order/list", r -> {
            if (!"27".equals(r.param("business_type"))) return orderList.handle(r);
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> o : QueryPaths.orders(server)) {
                if (!"27".equals(o.get("business_type")) || !VinPaths.owner(o, r)) continue;
                if (!any(r.param("status")) && !r.param("status").equals(String.valueOf(o.get("status")))) continue;
                shown.add(o);
            }
            return StubServer.Reply.ok("", row("lists", ((Map<String, Object>) page(shown, r.param("page")).data).get("record")));
        });
    }
}
