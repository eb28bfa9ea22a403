// Stand-in for the server's account, coupon, collection, sell-help, clue and discover-business paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lists are kept in {@code store} (a test or an earlier request fills them) and answered by page:
 * "business.types", "coupons" (each with business_type, min_price, count, state and its user's tel), "favorites",
 * "sellhelp", "clues" (audit_type 1 in review, 2 valid, 3 invalid), "tools".
 */
final class AccountPaths {

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(StubServer server, String name) {
        return (List<Map<String, Object>>) server.store.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
    }

    /** page counts from 1; page_size defaults to 20. */
    static <T> List<T> page(List<T> all, StubServer.Request r) {
        int page = Math.max(1, toInt(r.param("page"), 1));
        int size = Math.max(1, toInt(r.param("page_size"), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Each user's certificates of a kind ("cert.user" / "cert.shop") by tel. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> certs(StubServer server, String kind) {
        return (Map<String, Map<String, Object>>) server.store.computeIfAbsent(kind, k -> new java.util.concurrent.ConcurrentHashMap<String, Map<String, Object>>());
    }

    /**
     * The main businesses to choose from ("cert.manage": id, name), those of the user's manage_ids selected: the ones his
     * card last sent (manage-edit, "account.manage_ids" by tel), else his shop certificate's.
     */
    static List<Map<String, Object>> manages(StubServer server, String tel) {
        Map<String, Object> shopCert = certs(server, "cert.shop").getOrDefault(tel, new LinkedHashMap<>());
        Object ids = certs(server, "account.manage_ids").getOrDefault(tel, shopCert).getOrDefault("manage_ids", "");
        List<String> chosen = java.util.Arrays.asList(String.valueOf(ids).split(","));
        List<Map<String, Object>> manage = new ArrayList<>();
        for (Map<String, Object> m : list(server, "cert.manage")) {
            Map<String, Object> copy = new LinkedHashMap<>(m);
            copy.put("selected", chosen.contains(String.valueOf(m.get("id"))));
            manage.add(copy);
        }
        return manage;
    }

    /** The review passes the asker's certificate of the kind once it has been answered in review (cert_status 1 to 2). */
    static void reviewed(StubServer server, String kind, StubServer.Request r) {
        certs(server, kind).computeIfPresent(r.param("tel"), (tel, c) -> {
            if (!"1".equals(String.valueOf(c.get("cert_status")))) return c;
            Map<String, Object> passed = new LinkedHashMap<>(c);
            passed.put("cert_status", "2");
            StartPaths.notify(server, tel, "认证审核通过", "您的" + ("cert.shop".equals(kind) ? "工商执照认证" : c.containsKey("shop_name") ? "商家认证" : "实名认证")
                    + "已通过审核", "cert.user".equals(kind) && c.containsKey("shop_name") ? CarSourcePaths.row("t", "URL", "u", "che300://open/native/shopAuth") // the shop certificate's state
                    : CarSourcePaths.row("t", "OPEN", "a", "CERT_PASSED_MSG")); // an unlisted tag: the certificate's state
            return passed;
        });
    }

    /** Whether the asker's own certificate has passed the review. */
    static boolean certified(StubServer server, StubServer.Request r) {
        return "2".equals(String.valueOf(certs(server, "cert.user").getOrDefault(r.param("tel"), new LinkedHashMap<>()).get("cert_status")));
    }

    static int toInt(Object value, int otherwise) {
        try {
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static double toDouble(Object value) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> lists(List<?> page, int total) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lists", page);
        data.put("total", total);
        return data;
    }

    /** The business types with a tab of their own in My coupons; its 其他 tab (9999) lists the coupons of the others. */
    private static final List<String> OWN_TABS = java.util.Arrays.asList("26", "3", "6", "1", "2", "7");

    static void register(StubServer server) {
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("account.lastId", k -> new AtomicInteger(1000));

        // The business types held from the start (title, type, url: the route of the page listing that business), each page's list held too.
        if (list(server, "business.types").isEmpty()) for (String[] t : new String[][]{{"1", "赚个人车", "car_thread"}, {"2", "悬赏车辆", "cuishou"}, {"3", "直营门店", "businessshop"}})
            list(server, "business.types").add(CarSourcePaths.row("title", t[1], "type", Integer.parseInt(t[0]), "url", t[2]));
        server.register("api/business/seek/types", r -> StubServer.Reply.ok("", list(server, "business.types")));

        // Held coupons of the business type asked for; from 2: only those whose min_price the order's price reaches.
        server.register("pro/v2/coupon/index", r -> {
            List<Map<String, Object>> usable = new ArrayList<>();
            synchronized (list(server, "coupons")) {
                for (Map<String, Object> c : list(server, "coupons")) {
                    if (toInt(c.get("count"), 0) <= 0 || c.get("state") != null || !VinPaths.owner(c, r)) continue;
                    if (!r.param("business_type").isEmpty() && !String.valueOf(c.get("business_type")).equals(r.param("business_type"))
                            && !("9999".equals(r.param("business_type")) && !OWN_TABS.contains(String.valueOf(c.get("business_type"))))) continue;
                    if ("2".equals(r.param("from"))
                            && (!String.valueOf(c.get("business_type")).equals(r.param("business_type"))
                            || toDouble(c.get("min_price")) > toDouble(r.param("over_price")))) continue;
                    Map<String, Object> shown = new LinkedHashMap<>(c); // reduce as discount-payment gives it: negative, at most the order's price
                    shown.put("reduce", -(r.param("over_price").isEmpty() ? toDouble(c.get("reduce")) : Math.min(toDouble(c.get("reduce")), toDouble(r.param("over_price")))));
                    usable.add(shown);
                }
            }
            Map<String, Object> data = lists(page(usable, r), usable.size());
            data.put("count", usable.size()); // the list's header: 当前可用（count张）
            return StubServer.Reply.ok("", data);
        });
        // from: the state of the coupons asked for (used / expired).
        server.register("pro/v1/coupon/history", r -> {
            List<Map<String, Object>> history = new ArrayList<>();
            synchronized (list(server, "coupons")) {
                for (Map<String, Object> c : list(server, "coupons")) {
                    if (r.param("from").equals(String.valueOf(c.get("state"))) && VinPaths.owner(c, r)) history.add(c);
                }
            }
            return StubServer.Reply.ok("", lists(page(history, r), history.size()));
        });

        // The asker's favorites (tel) of the tab (from: platform / wholesale) with the count of each tab.
        server.register("pro/v1/favorite/list", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("platform", 0);
            count.put("wholesale", 0);
            synchronized (list(server, "favorites")) {
                for (Map<String, Object> f : list(server, "favorites")) {
                    if (!VinPaths.owner(f, r)) continue;
                    String from = String.valueOf(f.get("from"));
                    count.put(from, toInt(count.get(from), 0) + 1);
                    if (r.param("from").equals(from)) mine.add(f);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", page(mine, r));
            data.put("count", count);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/favorite/del", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("car_ids").split(","));
            synchronized (list(server, "favorites")) {
                boolean removed = list(server, "favorites").removeIf(f -> ids.contains(String.valueOf(f.get("carId")))
                        && r.param("from").equals(String.valueOf(f.get("from"))) && VinPaths.owner(f, r));
                return removed ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("收藏不存在");
            }
        });

        server.register("pro/v1/help-sell/add", r -> {
            if (r.param("car_id").isEmpty() || r.param("sell_tel").trim().isEmpty()) return StubServer.Reply.fail("请填写联系电话");
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("sell_id", r.param("sell_id").isEmpty() ? String.valueOf(lastId.incrementAndGet()) : r.param("sell_id"));
            s.put("car_id", r.param("car_id"));
            s.put("sell_tel", r.param("sell_tel"));
            s.put("price", r.param("price"));
            s.put("task_id", r.param("task_id"));
            s.put("tel", r.param("tel")); // the asker's record
            s.put("time", java.time.LocalDate.now().toString());
            s.put("qrcode", StartPaths.picture(server, "helpsell:" + s.get("sell_id"))); // the QR code's picture, served here
            synchronized (list(server, "sellhelp")) {
                for (Map<String, Object> o : list(server, "sellhelp")) if (o.get("sell_id").equals(s.get("sell_id")) && !VinPaths.owner(o, r)) return StubServer.Reply.fail("记录不存在");
                list(server, "sellhelp").removeIf(o -> o.get("sell_id").equals(s.get("sell_id")));
                list(server, "sellhelp").add(s);
            }
            return StubServer.Reply.ok("提交成功", s);
        });
        // The cars the platform helps sell, held from the start: id, model, its price and the guide price (万元), city, registration, mileage (万公里).
        if (list(server, "sellhelp.cars").isEmpty()) for (String[] c : new String[][]{{"S1", "大众帕萨特 2018款 330TSI 豪华版", "13.50", "21.99", "北京", "2018-06", "4.2"},
                {"S2", "丰田卡罗拉 2019款 1.2T 精英版", "8.60", "12.98", "杭州", "2019-09", "3.1"}})
            list(server, "sellhelp.cars").add(CarSourcePaths.row("car_id", c[0], "model_name", c[1], "orig_price", c[2], "model_price", c[3],
                    "city_name", c[4], "car_city_name", c[4], "reg_date", c[5], "mile", c[6]));
        // The car to help sell ("sellhelp.cars" by car_id), with the price of its earlier help-sell record if any.
        server.register("pro/v1/help-sell/detail", r -> {
            Map<String, Object> info = null;
            synchronized (list(server, "sellhelp.cars")) {
                for (Map<String, Object> c : list(server, "sellhelp.cars")) if (r.param("car_id").equals(c.get("car_id"))) info = new LinkedHashMap<>(c);
            }
            if (info == null) return StubServer.Reply.fail("车源不存在");
            info.putIfAbsent("img_url", StartPaths.picture(server, "car:" + info.get("car_id")));
            synchronized (list(server, "sellhelp")) {
                for (Map<String, Object> s : list(server, "sellhelp")) {
                    if (!s.get("sell_id").equals(r.param("sell_id")) || !VinPaths.owner(s, r)) continue;
                    info.put("sell_id", s.get("sell_id"));
                    info.put("qrcode", s.get("qrcode"));
                    info.put("price", s.get("price"));
                    info.put("tel", s.get("sell_tel"));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("info", info);
            data.put("questions", list(server, "sellhelp.questions"));
            data.put("protocol_url", PagePaths.url(server, "h5/helpSellProtocol"));
            return StubServer.Reply.ok("", data);
        });
        // The asker's records with their car (model, guide price, picture); a row opens its car's help-sell page.
        server.register("pro/v1/help-sell/index", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (list(server, "sellhelp")) {
                for (Map<String, Object> s : list(server, "sellhelp")) {
                    if (!VinPaths.owner(s, r)) continue;
                    Map<String, Object> row = new LinkedHashMap<>(s);
                    for (Map<String, Object> c : list(server, "sellhelp.cars")) if (c.get("car_id").equals(s.get("car_id"))) {
                        row.put("model_name", c.get("model_name"));
                        row.put("orig_price", c.get("model_price"));
                        row.put("img_url", c.getOrDefault("img_url", StartPaths.picture(server, "car:" + c.get("car_id"))));
                    }
                    row.put("url", "helpsell?extra_car_id=" + s.get("car_id") + "&extra_sell_id=" + s.get("sell_id"));
                    mine.add(row);
                }
            }
            return StubServer.Reply.ok("", page(mine, r));
        });
        server.register("pro/v1/help-sell/delete", r -> {
            synchronized (list(server, "sellhelp")) {
                boolean removed = list(server, "sellhelp").removeIf(s -> s.get("sell_id").equals(r.param("sell_id")) && VinPaths.owner(s, r));
                return removed ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("记录不存在");
            }
        });

        // An uploaded picture is kept in "uploads" by its path, which this server then answers with its bytes;
        // the app joins domain and pic into its url.
        @SuppressWarnings("unchecked")
        Map<String, byte[]> uploads = (Map<String, byte[]>) server.store.computeIfAbsent("uploads", k -> new java.util.concurrent.ConcurrentHashMap<String, byte[]>());
        server.register("demo/share/uploadPic", r -> {
            byte[] pic = r.files.get("pic");
            if (pic == null || pic.length == 0) return StubServer.Reply.fail("图片不存在");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("domain", server.url().replaceFirst("/$", ""));
            data.put("pic", "/upload/" + lastId.incrementAndGet() + ".jpg");
            uploads.put(String.valueOf(data.get("pic")), pic);
            server.register(String.valueOf(data.get("pic")).substring(1), get -> StubServer.Reply.bytes("image/jpeg", pic));
            return StubServer.Reply.ok("", data).put("success", true);
        });
        // A clue's pictures must all have been uploaded (their paths, or this server's addresses of them).
        server.register("pro/v1/collection/upload", r -> {
            Map<String, Object> car = clueCar(server, r.param("car_id"));
            if (car == null) return StubServer.Reply.fail("车辆不存在");
            List<?> pics = new com.google.gson.Gson().fromJson(r.param("pic"), List.class);
            if (pics == null || pics.isEmpty()) return StubServer.Reply.fail("请上传图片");
            for (Object pic : pics) {
                if (!uploads.containsKey(String.valueOf(((Map<?, ?>) pic).get("url")).replace(server.url().replaceFirst("/$", ""), ""))) return StubServer.Reply.fail("请上传图片");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", lastId.incrementAndGet());
            for (String key : new String[]{"price", "price_key", "service_price", "service_price_key", "detail"}) c.put(key, car.get(key));
            c.put("car_id", r.param("car_id"));
            c.put("pic", r.param("pic"));
            c.put("remark", r.param("remark"));
            c.put("clue_addr", r.param("clue_addr"));
            c.put("config_info", r.param("config_info"));
            c.put("audit_type", "1");
            list(server, "clues").add(c);
            return StubServer.Reply.ok("提交成功", c);
        });
        server.register("pro/v1/collection/my-clue", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (list(server, "clues")) {
                for (Map<String, Object> c : list(server, "clues")) {
                    if (r.param("audit_type").isEmpty() || r.param("audit_type").equals(c.get("audit_type"))) mine.add(c);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clue", page(mine, r));
            return StubServer.Reply.ok("", data);
        });

        // The ids the user keeps on the home page (StartPaths.toolsOf), in order; the rest of "tools" can be added.
        server.register("pro/v1/home/tools", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (list(server, "tools")) {
                for (Object id : StartPaths.toolsOf(server, r.param("tel"))) {
                    for (Map<String, Object> t : list(server, "tools")) if (String.valueOf(t.get("id")).equals(id)) mine.add(t);
                }
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("name", "我的工具");
            group.put("lists", mine);
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("name", "全部工具");
            all.put("lists", list(server, "tools"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mine", group);
            data.put("btns", java.util.Collections.singletonList(all));
            data.put("max_count", 7);
            data.put("min_count", 3);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/home/tools-customize", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("ids").split(","));
            if (ids.size() < 3 || ids.size() > 7) return StubServer.Reply.fail("工具数量不符");
            ((Map<String, List<String>>) server.store.computeIfAbsent("tools.mineOf", k -> new java.util.concurrent.ConcurrentHashMap<String, List<String>>())).put(r.param("tel"), new ArrayList<>(ids));
            return StubServer.Reply.ok("保存成功", null);
        });

        // Payment orders, by out_trade_no; the SDK stand-ins never pay, so trade_state stays NOTPAY
        // unless a test marks the stored order "SUCCESS" itself.
        server.register("api/inception/order_authorized/pay", r -> {
            if (r.param("order_id").isEmpty()) return StubServer.Reply.fail("订单不存在");
            PayPaths.pick(server, r);
            Map<String, Object> o = new LinkedHashMap<>();
            String tradeNo = "T" + lastId.incrementAndGet();
            o.put("out_trade_no", tradeNo);
            o.put("order_id", r.param("order_id"));
            o.put("pay_type", r.param("pay_type"));
            o.put("dis_type", r.param("dis_type"));
            o.put("dis_id", r.param("dis_id"));
            o.put("trade_state", "NOTPAY");
            StubServer.Reply settled = PayPaths.settle(server, r, o); // a covering coupon or coins pay here, or are refused
            if (settled != null) return settled;
            list(server, "orders").add(o);
            Map<String, Object> data = new LinkedHashMap<>();
            if ("4".equals(r.param("pay_type"))) {
                data.put("appid", "stub");
                data.put("prepayid", "prepay_" + tradeNo);
                data.put("out_trade_no", tradeNo);
            } else {
                data.put("order_number", tradeNo);
                data.put("content", "out_trade_no=" + tradeNo);
            }
            return StubServer.Reply.ok("", data);
        });
        server.register("api/inception/order_authorized/query_order", r -> {
            Map<String, Object> o = order(server, r.param("out_trade_no"));
            return o == null ? StubServer.Reply.fail("订单不存在") : StubServer.Reply.ok("", o);
        });
        server.register("api/inception/order_authorized/alipay_single_order_query", r -> {
            Map<String, Object> o = order(server, r.param("out_trade_no"));
            return o != null && "SUCCESS".equals(o.get("trade_state")) ? StubServer.Reply.ok("支付成功", o)
                    : StubServer.Reply.fail("订单未支付");
        });
        registerMoney(server);
        registerInspection(server);
        registerClues(server);
    }

    /** An order as the list reads it: its appointment as the text of its time. */
    static Map<String, Object> listed(Map<String, Object> o) {
        if (!(o.get("appointment") instanceof Map)) return o;
        Map<String, Object> row = new LinkedHashMap<>(o);
        row.put("appointment", ((Map<?, ?>) o.get("appointment")).get("date_name"));
        return row;
    }

    /** The booking times: the next 7 days from today, each with the morning and afternoon slots. */
    static List<Map<String, Object>> bookingDays() {
        List<Map<String, Object>> days = new ArrayList<>();
        String[][] slots = {{"1", "09:00-12:00"}, {"2", "13:00-18:00"}};
        for (int i = 0; i < 7; i++) {
            java.time.LocalDate day = java.time.LocalDate.now().plusDays(i);
            List<Map<String, Object>> times = new ArrayList<>();
            for (String[] slot : slots) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", Integer.parseInt(slot[0]));
                t.put("name", slot[1]);
                times.add(t);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("date", day.toString());
            d.put("date_name", day.getMonthValue() + "月" + day.getDayOfMonth() + "日");
            d.put("time", times);
            days.add(d);
        }
        return days;
    }

    /**
     * Inspection orders ("inspections", assigned to the user by the server): booking a time of {@link #bookingDays}
     * (check 1 refuses, code 7708, a time another order holds; check 0 books it anyway), the car's basic info
     * (submit-car: VIN of 17, kept on the order), its condition report (comp: for an order sent with check_comp 1)
     * and the finished inspection (submit: from status 4, with the car's pictures and rating; done, status 5).
     */
    @SuppressWarnings("unchecked")
    static void registerInspection(StubServer server) {
        server.register("pro/v1/detection/get-appointment", r -> StubServer.Reply.ok("", java.util.Collections.singletonMap("lists", bookingDays())));
        server.register("pro/v1/detection/appointment", r -> {
            Map<String, Object> o = inspection(server, r);
            if (o == null) return StubServer.Reply.fail("订单不存在");
            String name = null;
            for (Map<String, Object> d : bookingDays()) {
                if (!d.get("date").equals(r.param("date"))) continue;
                for (Map<String, Object> t : (List<Map<String, Object>>) d.get("time")) if (String.valueOf(t.get("id")).equals(r.param("time_id"))) name = d.get("date") + " " + t.get("name");
            }
            if (name == null) return StubServer.Reply.fail("该时间不可预约");
            synchronized (list(server, "inspections")) {
                if ("1".equals(r.param("check"))) {
                    for (Map<String, Object> other : inspections(server, r)) {
                        Object a = other.get("appointment");
                        if (other != o && a instanceof Map && r.param("date").equals(((Map<?, ?>) a).get("date"))
                                && r.param("time_id").equals(String.valueOf(toInt(((Map<?, ?>) a).get("time_id"), 0)))) {
                            return StubServer.Reply.fail("此时间段内已有其他订单是否确认添加此预约时间", "7708");
                        }
                    }
                }
                Map<String, Object> appointment = new LinkedHashMap<>(o.get("appointment") instanceof Map ? (Map<String, Object>) o.get("appointment") : new LinkedHashMap<>());
                appointment.put("date", r.param("date"));
                appointment.put("time_id", toInt(r.param("time_id"), 0));
                appointment.put("date_name", name);
                o.put("appointment", appointment);
            }
            return StubServer.Reply.ok("预约成功", null);
        });
        server.register("pro/v2/detection/submit-car", r -> {
            Map<String, Object> o = inspection(server, r);
            if (o == null) return StubServer.Reply.fail("订单不存在");
            if (!r.param("vin").matches("[A-HJ-NPR-Z0-9]{17}")) return StubServer.Reply.fail("请输入正确的车架号");
            for (String key : new String[]{"vin", "check_comp", "brand_id", "brand_name", "series_id", "series_name", "engine_no", "car_no"}) o.put(key, r.param(key));
            return StubServer.Reply.ok("提交成功", null);
        });
        server.register("pro/v1/detection/comp", r -> {
            Map<String, Object> o = inspection(server, r);
            if (o == null) return StubServer.Reply.fail("订单不存在");
            if (!"1".equals(o.get("check_comp"))) return StubServer.Reply.fail("该订单未查询车况报告");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", "2");
            data.put("report_url", PagePaths.url(server, "h5/detectionComp?vin=" + o.get("vin")));
            return StubServer.Reply.ok("", data);
        });
        // The condition report of a car sent with an inspection order, and the order's inspection report.
        server.register("h5/detectionComp", r -> {
            synchronized (list(server, "inspections")) {
                for (Map<String, Object> o : list(server, "inspections")) {
                    if (r.param("vin").equals(o.get("vin")) && "1".equals(o.get("check_comp"))) return PagePaths.page("车况报告",
                            "车架号 " + o.get("vin"), "车牌号 " + o.get("car_no"), o.get("brand_name") + " " + o.get("series_name"), "发动机号 " + o.get("engine_no"));
                }
            }
            return PagePaths.page("车况报告", "未找到车架号 " + r.param("vin") + " 的车况报告");
        });
        server.register("h5/detectionReport", r -> {
            Map<String, Object> o = inspection(server, r.param("order_id"));
            if (o == null || toInt(o.get("status"), 0) != 5) return PagePaths.page("检测报告", "未找到订单 " + r.param("order_id") + " 的检测报告");
            Map<String, Object> color = CarSourcePaths.find(list(server, "platform.colors"), "id", String.valueOf(o.get("color"))); // shown by its name
            List<Object> lines = new ArrayList<>(java.util.Arrays.asList(o.get("title"), "车架号 " + o.get("vin"), "车牌号 " + o.get("car_no"), "车况等级 " + o.get("rating"),
                    "颜色 " + (color == null ? o.get("color") : color.get("name")), "里程 " + o.get("mile") + "万公里", "事故 " + o.get("accident"), o.get("car_desc")));
            List<Map<String, Object>> checked = new com.google.gson.Gson().fromJson(String.valueOf(o.get("structure")), List.class); // each part checked, by the form's names, with its results
            for (Map<String, Object> s : checked == null ? new ArrayList<Map<String, Object>>() : checked) {
                Map<String, Object> group = CarSourcePaths.find((List<Map<String, Object>>) ((Map<String, Object>) server.store.getOrDefault("detection.config", inspectionForm())).get("structure"), "id", String.valueOf(s.get("id")));
                Map<String, Object> part = group == null ? null : CarSourcePaths.find((List<Map<String, Object>>) group.get("parts"), "id", String.valueOf(s.get("part_id")));
                if (part == null) continue;
                StringBuilder line = new StringBuilder(group.get("name") + " " + part.get("name"));
                for (Map<String, Object> v : (List<Map<String, Object>>) part.get("vehicles")) if (java.util.Arrays.asList(String.valueOf(s.get("vehicle_id")).split(",")).contains(v.get("id"))) line.append(" ").append(v.get("name"));
                for (Map<String, Object> d : (List<Map<String, Object>>) s.getOrDefault("desc", new ArrayList<>())) if (!String.valueOf(d.get("content")).isEmpty()) line.append(" ").append(d.get("content"));
                lines.add(line);
            }
            return PagePaths.page("检测报告", lines.toArray());
        });
        server.register("pro/v2/detection/submit", r -> {
            Map<String, Object> o = inspection(server, r);
            if (o == null) return StubServer.Reply.fail("订单不存在");
            if (toInt(o.get("status"), 0) != 4) return StubServer.Reply.fail("订单状态已变更");
            if (!r.param("vin").equals(o.get("vin"))) return StubServer.Reply.fail("请先提交车辆信息");
            List<?> pics = new com.google.gson.Gson().fromJson(r.param("car_pics"), List.class);
            if (pics == null || pics.isEmpty()) return StubServer.Reply.fail("请上传车辆图片");
            if (r.param("rating").isEmpty()) return StubServer.Reply.fail("请选择车况等级");
            for (String key : new String[]{"prov_id", "city_id", "color", "mile", "rating", "accident", "car_desc", "structure", "car_pics"}) o.put(key, r.param(key));
            // The list shows the rating's name from the inspection form.
            Object form = server.store.get("detection.config"), ratings = form instanceof Map ? ((Map<?, ?>) form).get("rating") : null;
            Object levels = ratings instanceof Map ? ((Map<?, ?>) ratings).get("lists") : null;
            if (levels instanceof List) for (Object l : (List<?>) levels) if (r.param("rating").equals(String.valueOf(((Map<?, ?>) l).get("id")))) o.put("rating", ((Map<?, ?>) l).get("name"));
            o.put("status", 5);
            o.put("report_url", PagePaths.url(server, "h5/detectionReport?order_id=" + o.get("order_id")));
            return StubServer.Reply.ok("提交成功", java.util.Collections.singletonMap("report_url", o.get("report_url")));
        });
    }

    /**
     * Money and inspection paths: offline inspection orders ("inspections": order_id, status, title, customer_name ...),
     * auction details (the won auctions of QueryPaths) and the deposit bill ("deposit.bills": order_id,
     * status 1 paid in, 2-5 refunds, 4 closed; price, time, desc).
     */
    @SuppressWarnings("unchecked")
    static void registerMoney(StubServer server) {
        StubServer.Handler orderList = server.handler("pro/v2/order/list");
        server.register("pro/v2/order/list", r -> {
            if (!"36".equals(r.param("business_type"))) return orderList == null ? StubServer.Reply.fail("no orders") : orderList.handle(r);
            List<String> statuses = java.util.Arrays.asList(r.param("status").split(","));
            List<Map<String, Object>> shown = new ArrayList<>();
            int finish = 0, unfinish = 0;
            synchronized (list(server, "inspections")) {
                for (Map<String, Object> o : inspections(server, r)) {
                    String status = String.valueOf(toInt(o.get("status"), 0));
                    if (status.equals("-1") || status.equals("5")) finish++; else unfinish++;
                    if (!String.valueOf(o.get("title")).contains(r.param("name")) && !String.valueOf(o.get("customer_name")).contains(r.param("name"))) continue;
                    if (statuses.contains(status)) shown.add(listed(o));
                }
            }
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("finish", finish);
            counts.put("unfinish", unfinish);
            Map<String, Object> data = lists(page(shown, r), shown.size());
            data.put("counts", counts);
            return StubServer.Reply.ok("", data);
        });

        StubServer.Handler orderDetail = server.handler("pro/v2/order/detail");
        server.register("pro/v2/order/detail", r -> {
            if (!"36".equals(r.param("business_type"))) return orderDetail == null ? StubServer.Reply.fail("订单不存在") : orderDetail.handle(r);
            Map<String, Object> o = inspection(server, r);
            return o == null ? StubServer.Reply.fail("订单不存在") : StubServer.Reply.ok("", o);
        });
        // An inspection moves on (3 to check, 4 checking, 5 done) only from the status before it.
        // The customer's phone number of an inspection order of the asker's (from 1), which the order list copies.
        server.register("pro/v1/home/get-user-tel", r -> {
            for (Map<String, Object> o : inspections(server, r)) if ("1".equals(r.param("from")) && r.param("id").equals(o.get("order_id")))
                return StubServer.Reply.ok("", CarSourcePaths.row("tel", o.get("customer_tel")));
            return StubServer.Reply.fail("订单不存在");
        });
        server.register("pro/v1/detection/change-status", r -> {
            Map<String, Object> o = inspection(server, r);
            if (o == null) return StubServer.Reply.fail("订单不存在");
            int to = toInt(r.param("status"), 0), from = toInt(o.get("status"), 0);
            if (to != from && to != from + 1) return StubServer.Reply.fail("订单状态已变更");
            o.put("status", to);
            return StubServer.Reply.ok("", null);
        });
        List<Map<String, Object>> colors = list(server, "platform.colors");
        String[] colorNames = {"白色", "黑色", "银灰色", "深灰色", "红色", "蓝色", "绿色", "黄色", "香槟色", "棕色", "橙色", "紫色", "其他"};
        for (int i = 0; i < colorNames.length; i++) colors.add(CarSourcePaths.row("id", i + 1, "name", colorNames[i]));
        server.store.put("detection.config", inspectionForm());
        server.register("pro/v1/platform-car/color", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list(server, "platform.colors"));
            return StubServer.Reply.ok("", data);
        });
        // The inspection form: "detection.config" (rating, structure, car_pic_count) as stored.
        server.register("pro/v1/detection/configs", r -> server.store.containsKey("detection.config")
                ? StubServer.Reply.ok("", server.store.get("detection.config")) : StubServer.Reply.fail("暂无检测配置"));

        // The invite page ("invite.page", its texts) with the friends invited and coins earned, from "invite.records"
        // (tel, timestamp, rebateTypeDesc, rebateAmountDesc, coins).
        server.register("pro/v1/membership/invite_page_info", r -> {
            Object stored = server.store.getOrDefault("invite.page", invitePage(server));
            if (!(stored instanceof Map)) return StubServer.Reply.fail("活动已结束");
            Map<String, Object> page = new LinkedHashMap<>((Map<String, Object>) stored);
            java.util.Set<Object> friends = new java.util.HashSet<>();
            int coins = 0;
            synchronized (list(server, "invite.records")) {
                for (Map<String, Object> record : list(server, "invite.records")) {
                    friends.add(record.get("tel"));
                    coins += toInt(record.get("coins"), 0);
                }
            }
            Map<String, Object> front = new LinkedHashMap<>((Map<String, Object>) page.getOrDefault("frontMsg", new LinkedHashMap<>()));
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("peopleNum", String.valueOf(friends.size()));
            count.put("coinNum", String.valueOf(coins));
            front.put("content", count);
            page.put("frontMsg", front);
            return StubServer.Reply.ok("", page);
        });
        server.register("pro/v1/membership/rebate_list", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", page(list(server, "invite.records"), r));
            return StubServer.Reply.ok("", data);
        });

        // The user types (id, name, pic_type: 1 ID card, licence and shop pictures, 2 the ID card only).
        String[][] userTypes = {{"个人车商", "2"}, {"汽车金融人员", "2"}, {"二手车经销商", "1"}, {"4S店", "1"}, {"中介经纪人", "2"}, {"维修厂", "1"}, {"贷后", "2"}};
        // The main businesses a dealer picks from (id, name).
        String[] manageNames = {"二手车零售", "二手车批发", "二手车收购", "新车销售", "车辆置换", "汽车金融", "车辆评估", "过户代办", "维修保养", "汽车美容"};
        for (int i = 0; i < manageNames.length; i++) list(server, "cert.manage").add(CarSourcePaths.row("id", String.valueOf(i + 1), "name", manageNames[i]));
        for (int i = 0; i < userTypes.length; i++) list(server, "cert.user_types").add(CarSourcePaths.row("id", String.valueOf(i + 1), "name", userTypes[i][0], "pic_type", userTypes[i][1]));
        // Certification: the user's ("cert.user": cert_status 0 none, 1 in review, 2 passed, -1 failed; name, id_no,
        // user_type, shop_name, location ...), the shop's when the user owns one ("cert.shop"), each user's by tel; the
        // user types to choose. The server's review is played here: a certificate answered once in review is then passed.
        server.register("pro/v1/home/cert-info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, Object> shopCert = certs(server, "cert.shop").get(r.param("tel"));
            Map<String, Object> user = new LinkedHashMap<>(certs(server, "cert.user").getOrDefault(r.param("tel"), java.util.Collections.singletonMap("cert_status", "0")));
            // the ID card's two sides with their labels and samples (pictures served here); the user's own pictures kept
            Map<String, Object> idPic = new LinkedHashMap<>((Map<String, Object>) user.getOrDefault("id_no_pic", new LinkedHashMap<>()));
            for (String[] side : new String[][]{{"front", "身份证人像面"}, {"reverse", "身份证国徽面"}}) {
                Map<String, Object> pic = new LinkedHashMap<>((Map<String, Object>) idPic.getOrDefault(side[0], new LinkedHashMap<>()));
                pic.putIfAbsent("text", side[1]);
                pic.putIfAbsent("pic", "");
                pic.putIfAbsent("sample", StartPaths.picture(server, "sample:" + side[0]));
                idPic.put(side[0], pic);
            }
            user.put("id_no_pic", idPic);
            user.putIfAbsent("permissions", "发布车源、参与竞拍、查看个人车源");
            data.put("user", user);
            data.put("shop", shopCert);
            data.put("is_owner", shopCert != null ? "1" : "0");
            data.put("user_type", list(server, "cert.user_types"));
            data.put("manage", manages(server, r.param("tel")));
            reviewed(server, "cert.user", r);
            reviewed(server, "cert.shop", r);
            return StubServer.Reply.ok("", data);
        });
        // The main businesses a user picks on his card, kept as his (manages above).
        server.register("pro/v1/home/manage-edit", r -> {
            certs(server, "account.manage_ids").put(r.param("tel"), java.util.Collections.singletonMap("manage_ids", r.param("manage_ids")));
            return StubServer.Reply.ok("修改成功", null);
        });
        // A submitted form puts the user's (type user) or the shop's (type shop) certificate in review (cert_status 1).
        server.register("pro/v2/home/submit-cert", r -> {
            boolean shop = "shop".equals(r.param("type"));
            Map<String, Object> idPic = new com.google.gson.Gson().fromJson(r.param("id_no_pic"), Map.class);
            if (idPic == null || String.valueOf(idPic.get("front")).isEmpty() || String.valueOf(idPic.get("reverse")).isEmpty()) return StubServer.Reply.fail("请上传身份证照片");
            if (shop && (r.param("cert_pic").isEmpty() || r.param("door_pic").isEmpty() || r.param("manage_ids").split(",").length < 3)) return StubServer.Reply.fail("请完善商家资料");
            String key = shop ? "cert.shop" : "cert.user";
            Map<String, Object> cert = new LinkedHashMap<>(certs(server, key).getOrDefault(r.param("tel"), new LinkedHashMap<>()));
            for (String field : shop ? new String[]{"name", "id_no", "shop_name", "cert_pic", "door_pic", "manage_ids"} : new String[]{"user_type", "name", "id_no"}) cert.put(field, r.param(field));
            if (shop) cert.put("location", new com.google.gson.Gson().fromJson(r.param("location"), Map.class));
            Map<String, Object> pics = new LinkedHashMap<>((Map<String, Object>) cert.getOrDefault("id_no_pic", new LinkedHashMap<>()));
            for (String side : new String[]{"front", "reverse"}) {
                Map<String, Object> pic = new LinkedHashMap<>((Map<String, Object>) pics.getOrDefault(side, new LinkedHashMap<>()));
                pic.put("pic", idPic.get(side));
                pics.put(side, pic);
            }
            cert.put("id_no_pic", pics);
            cert.put("cert_status", "1");
            certs(server, key).put(r.param("tel"), cert);
            return StubServer.Reply.ok("提交成功", null);
        });
        // The shop-name form: name of 3 to 30 characters, a type and a known place.
        server.register("pro/v3/home/submit-cert", r -> {
            Object location = new com.google.gson.Gson().fromJson(r.param("location"), Map.class);
            if (r.param("shop_name").length() < 3 || r.param("shop_name").length() > 30) return StubServer.Reply.fail("商家名称需3至30字");
            if (r.param("user_type").isEmpty() || location == null) return StubServer.Reply.fail("请完善认证资料");
            Map<String, Object> cert = new LinkedHashMap<>(certs(server, "cert.user").getOrDefault(r.param("tel"), new LinkedHashMap<>()));
            cert.put("shop_name", r.param("shop_name"));
            cert.put("user_type", r.param("user_type"));
            cert.put("location", location);
            cert.put("license_pic", r.param("license_pic"));
            cert.put("cert_status", "1");
            certs(server, "cert.user").put(r.param("tel"), cert);
            return StubServer.Reply.ok("提交成功", null);
        });
        server.register("pro/v2/home/cert-info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("info", certs(server, "cert.user").getOrDefault(r.param("tel"), java.util.Collections.singletonMap("cert_status", "0")));
            data.put("user_type", list(server, "cert.user_types"));
            reviewed(server, "cert.user", r);
            return StubServer.Reply.ok("", data);
        });

        // What an order costs and how it can be paid: its price (QueryPaths' order, "price"), the user's coupons of the order's
        // business that its price reaches (the one taking most off, up to the price, chosen), coins (PayPaths), Alipay or WeChat.
        server.register("pro/v2/order/discount-payment", r -> {
            PayPaths.pick(server, r); // the data channel picked, which prices it
            Map<String, Object> order = PayPaths.find(server, r.param("order_id"));
            if (order == null) return StubServer.Reply.fail("订单不存在");
            double price = PayPaths.price(server, order);
            List<Map<String, Object>> discounts = new ArrayList<>();
            Map<String, Object> best = null;
            synchronized (list(server, "coupons")) {
                for (Map<String, Object> c : list(server, "coupons")) {
                    if (toInt(c.get("count"), 0) <= 0 || c.get("state") != null || !VinPaths.owner(c, r) || toDouble(c.get("min_price")) > price
                            || !String.valueOf(c.get("business_type")).equals(PayPaths.kind(order))) continue;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("id", c.get("id"));
                    d.put("title", c.get("name"));
                    d.put("cost_detail", c.get("name")); // its line in the pay detail
                    d.put("type", c.get("dis_type"));
                    d.put("price", -Math.min(toDouble(c.get("reduce")), price));
                    d.put("selected", false);
                    d.put("desc", "-￥" + java.math.BigDecimal.valueOf(-toDouble(d.get("price"))).stripTrailingZeros().toPlainString());
                    d.put("text", "确认支付"); // the pay button's words when the coupon leaves nothing to pay
                    d.put("show_type", 3); // a coupon, picked on the route url names
                    d.put("url", "SelectCoupon");
                    discounts.add(d);
                    if (best == null || toDouble(d.get("price")) < toDouble(best.get("price"))) best = d;
                }
            }
            if (best != null) best.put("selected", true);
            Map<String, Object> info = PayPaths.info(server, order, price);
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("type", 1);
            pay.put("text", "立即支付");
            Map<String, Object> payments = new LinkedHashMap<>();
            payments.put("types", java.util.Arrays.asList(1, 2, 4));
            payments.put("coins", PayPaths.coins(server, r, price));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order_info", info);
            data.put("discount", discounts);
            data.put("pay", pay);
            data.put("payments", payments);
            return StubServer.Reply.ok("", data);
        });

        // Valuation orders are the asker's valuations of "price.history": unpaid (1) unless a test sets "status" (2 paid, -4 closed).
        server.register("pro/v2/estimate/pricing-order-list", r -> {
            List<Map<String, Object>> orders = new ArrayList<>();
            synchronized (list(server, "price.history")) {
                for (Map<String, Object> h : list(server, "price.history")) {
                    String status = String.valueOf(h.getOrDefault("status", 1));
                    if ("eval_price".equals(h.get("report_type")) || !VinPaths.owner(h, r)) continue; // a free valuation is no order; the asker's only
                    if (!"0".equals(r.param("status")) && !status.equals(r.param("status"))) continue;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("order_id", h.get("report_id"));
                    o.put("status", status);
                    o.put("model_name", h.get("brand_name") + " " + h.get("series_name"));
                    o.put("stroke_color", "1".equals(status) ? "#FF6600" : "#999999");
                    o.put("solid_color", "#FFFFFF");
                    o.put("params", h.get("params"));
                    o.put("format_time", h.get("format_time"));
                    orders.add(o);
                }
            }
            return StubServer.Reply.ok("", page(orders, r));
        });

        // Held from the start: cars with a reward for clues (id, plate, reward in yuan, model, colour, where last seen) and the reward filter's choices.
        if (list(server, "clue.cars").isEmpty()) for (String[] c : new String[][]{{"101", "京N5A2C8", "5000", "大众帕萨特 2018款", "黑色", "北京朝阳区"},
                {"102", "沪B7K931", "3000", "丰田卡罗拉 2019款", "白色", "上海浦东新区"}, {"103", "粤A3M562", "2000", "本田雅阁 2016款", "银色", "广州天河区"}})
            list(server, "clue.cars").add(CarSourcePaths.row("id", c[0], "plate_num", c[1], "plate_key", "车牌号", "price", c[2], "price_key", "悬赏金额",
                    "detail", java.util.Arrays.asList(CarSourcePaths.row("name", "车牌号", "value", c[1]), CarSourcePaths.row("name", "车型", "value", c[3]),
                            CarSourcePaths.row("name", "颜色", "value", c[4])), "expand", java.util.Collections.singletonList(CarSourcePaths.row("name", "最后出现", "value", c[5]))));
        if (list(server, "clue.prices").isEmpty()) for (String p : new String[]{"1000", "3000"})
            list(server, "clue.prices").add(CarSourcePaths.row("name", p + "元以上", "key", p + "元以上", "value", p));
        // Cars with a reward for clues ("clue.cars": id, plate_num, price, price_key, detail ...); price: the least reward asked.
        server.register("pro/v1/collection/index", r -> {
            List<Map<String, Object>> cars = new ArrayList<>();
            synchronized (list(server, "clue.cars")) {
                for (Map<String, Object> c : list(server, "clue.cars")) {
                    if (toDouble(c.get("price")) >= toDouble(r.param("price"))) cars.add(c);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clue_list", page(cars, r));
            data.put("price_list", list(server, "clue.prices"));
            data.put("instruction_url", PagePaths.url(server, "h5/clueInstruction"));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/collection/car-detail", r -> {
            Map<String, Object> car = clueCar(server, r.param("car_id"));
            return car == null ? StubServer.Reply.fail("车辆不存在") : StubServer.Reply.ok("", car);
        });
        // The plates the user scanned for seek-car rewards (VinPaths.cluesOf), newest first; valid where a reward asks for that plate.
        server.register("pro/v1/clue-reward/clue-list", r -> {
            List<String> plates = VinPaths.cluesOf(server, r.param("tel"));
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> rewards = (Map<String, Map<String, Object>>)
                    server.store.computeIfAbsent("seekcar.rewards", k -> new LinkedHashMap<String, Map<String, Object>>());
            List<Map<String, Object>> records = new ArrayList<>();
            int valid = 0;
            synchronized (plates) {
                for (String plate : plates) {
                    boolean isValid = false;
                    for (Map<String, Object> reward : rewards.values()) isValid |= plate.equals(reward.get("car_number"));
                    if (isValid) valid++;
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("clue_id", plate);
                    record.put("car_number", plate);
                    record.put("is_valid", isValid);
                    record.put("msg", isValid ? "悬赏车辆" : "");
                    records.add(0, record);
                }
            }
            Map<String, Object> data = lists(page(records, r), records.size());
            data.put("count", records.size());
            data.put("valid_count", valid);
            return StubServer.Reply.ok("", data);
        });

        // Coin packages ("coin.packages": id, gain, price); the one chosen first is the least that covers cost_coin.
        if (list(server, "coin.packages").isEmpty()) for (String[] p : new String[][]{{"1", "10", "10"}, {"2", "30", "30"}, {"3", "50", "50"}, {"4", "100", "98"}, {"5", "300", "288"}, {"6", "500", "468"}})
            list(server, "coin.packages").add(CarSourcePaths.row("id", p[0], "gain", p[1], "price", p[2]));
        server.register("api/inception/coin_authorized/package", r -> {
            List<Map<String, Object>> packages = new ArrayList<>();
            Map<String, Object> chosen = null;
            synchronized (list(server, "coin.packages")) {
                for (Map<String, Object> p : list(server, "coin.packages")) {
                    Map<String, Object> copy = new LinkedHashMap<>(p);
                    copy.put("selected", "0");
                    packages.add(copy);
                    if (toDouble(p.get("gain")) >= toDouble(r.param("cost_coin"))
                            && (chosen == null || toDouble(p.get("gain")) < toDouble(chosen.get("gain")))) chosen = copy;
                }
            }
            if (chosen != null) chosen.put("selected", "1");
            // its caller reads status as a JSON boolean
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", true);
            body.put("msg", "");
            body.put("data", packages);
            return StubServer.Reply.raw(body);
        });
        // The gift coupons of each package ("coin.sales": id of the package, coupon list): from 100 coins, one of two queries' coupons, more the more coins.
        if (list(server, "coin.sales").isEmpty()) for (String[] p : new String[][]{{"4", "1"}, {"5", "3"}, {"6", "5"}})
            list(server, "coin.sales").add(CarSourcePaths.row("id", p[0], "coupon", java.util.Arrays.asList(giftOf(p[0] + "1", "综合车况查询券", "26", "39", p[1]), giftOf(p[0] + "2", "维保查询券", "3", "29", p[1]))));
        server.register("pro/v1/coin/coupon", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list(server, "coin.sales"));
            return StubServer.Reply.ok("", data);
        });

        server.register("demo/auction/get_auction_order_info", r -> {
            for (Map<String, Object> a : QueryPaths.auctions(server, r)) {
                if (!String.valueOf(a.get("id")).equals(r.param("id"))) continue;
                Map<String, Object> info = new LinkedHashMap<>(a);
                info.put("carName", a.get("car_name"));
                List<Map<String, Object>> detail = new ArrayList<>();
                for (String[] f : new String[][]{{"订单号", "order_id"}, {"VIN", "vin"}, {"成交时间", "time"}}) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("name", f[0]);
                    d.put("value", a.get(f[1]));
                    detail.add(d);
                }
                info.put("detail", detail);
                return StubServer.Reply.ok("", info);
            }
            return StubServer.Reply.fail("订单不存在");
        });
        server.register("demo/auction/get_bond_list", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bond", auction(server, r).get("bond"));
            data.put("record", page(depositBills(server, r), r));
            return StubServer.Reply.ok("", data);
        });
        // A recharge of count cars ("deposit.orders") is paid in once a test marks its payment order SUCCESS;
        // a refund takes the whole balance back as a refund entry of "deposit.bills".
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("account.lastId", k -> new AtomicInteger(1000));
        server.register("demo/auction/auction_bond_order_create", r -> {
            Map<String, Object> rule = auction(server, r), data = new LinkedHashMap<>(), o = new LinkedHashMap<>();
            o.put("tel", r.param("tel")); // the asker's deposit
            double bond = toDouble(rule.get("bond"));
            o.put("time", java.time.LocalDate.now().toString());
            if ("refund".equals(r.param("opt"))) {
                if (bond <= 0) return StubServer.Reply.fail("当前无可退还保证金");
                o.put("order_id", "R" + lastId.incrementAndGet());
                o.put("status", "2");
                o.put("status_msg", "退还中");
                o.put("desc", "退还申请已提交，保证金" + rule.get("bond") + "元将在3-5个工作日内原路退还");
                o.put("price", rule.get("bond"));
                list(server, "deposit.bills").add(o);
                data.put("order_id", o.get("order_id"));
                return StubServer.Reply.ok("已提交退还申请", data);
            }
            int count = toInt(r.param("count"), 0);
            if (count < toInt(rule.get("count"), 0)) return StubServer.Reply.fail("竞拍车辆数不能少于" + rule.get("count") + "台");
            o.put("order_id", "B" + lastId.incrementAndGet());
            o.put("status", "1");
            o.put("status_msg", "充值");
            o.put("price", String.format(java.util.Locale.ROOT, "%.2f", count * toDouble(rule.get("each_bond"))));
            list(server, "deposit.orders").add(o);
            data.put("orderId", o.get("order_id"));
            return StubServer.Reply.ok("", data);
        });
        server.register("demo/auction/get_bond_refund_info", r -> {
            synchronized (list(server, "deposit.bills")) {
                for (Map<String, Object> b : list(server, "deposit.bills")) {
                    if (b.get("order_id").equals(r.param("order_id")) && !"1".equals(b.get("status")) && VinPaths.owner(b, r)) {
                        Map<String, Object> info = new LinkedHashMap<>(b);
                        info.put("qa", list(server, "deposit.qa"));
                        return StubServer.Reply.ok("", info);
                    }
                }
            }
            return StubServer.Reply.fail("退还单不存在");
        });

        for (String[] qa : new String[][]{{"保证金多久退还到账？", "申请后3-5个工作日内原路退还"}, {"保证金退到哪里？", "按充值时的支付方式原路退回"},
                {"有未结束的竞拍能退吗？", "竞拍中或未结算的车辆对应的保证金需结算后退还"}}) {
            list(server, "deposit.qa").add(CarSourcePaths.row("question", qa[0], "answer", qa[1]));
        }
        // Auction platforms ("auction.plats": id, name, pic_url, rule_url, url); a platform's auction opens once the
        // deposit covers a car (each_bond), with the cars it covers; else code 10 (certificate not passed) or 20 (top up).
        List<Map<String, Object>> plats = list(server, "auction.plats");
        if (plats.isEmpty()) {
            plats.add(CarSourcePaths.row("id", "1", "name", "同城拍卖", "pic_url", "", "rule_url", PagePaths.url(server, "auction/1/rule"), "url", PagePaths.url(server, "auction/1")));
            plats.add(CarSourcePaths.row("id", "2", "name", "全国拍卖", "pic_url", "", "rule_url", PagePaths.url(server, "auction/2/rule"), "url", PagePaths.url(server, "auction/2")));
        }
        server.register("demo/auction/get_auction_info", r -> StubServer.Reply.ok("", CarSourcePaths.row("bond", auction(server, r).get("bond"),
                "strategy_pic_url", "", "auction_plats", new ArrayList<>(plats))));
        // A platform's auction: the cars the deposit covers there.
        for (Map<String, Object> p : plats) server.register("auction/" + p.get("id"), r -> PagePaths.page(String.valueOf(p.get("name")),
                "保证金 " + r.param("bond") + " 元，可竞拍 " + toInt(r.param("cars"), 0) + " 辆车"));
        server.register("demo/auction/get_auction_url", r -> {
            Map<String, Object> plat = null;
            for (Map<String, Object> p : plats) if (String.valueOf(p.get("id")).equals(r.param("type"))) plat = p;
            if (plat == null) return StubServer.Reply.fail("拍卖平台不存在");
            Map<String, Object> rule = auction(server, r);
            int cars = (int) (toDouble(rule.get("bond")) / toDouble(rule.get("each_bond")));
            if (cars > 0) return StubServer.Reply.ok("", CarSourcePaths.row("url", plat.get("url") + "?cars=" + cars + "&bond=" + rule.get("bond")));
            Object cert = certs(server, "cert.user").getOrDefault(r.param("tel"), new LinkedHashMap<>()).get("cert_status");
            return StubServer.Reply.raw(CarSourcePaths.row("status", 0, "msg", "", "data", CarSourcePaths.row("code", "2".equals(String.valueOf(cert)) ? "20" : "10")));
        });
    }

    /**
     * Clues: the reward screen's figures from the seek-car rewards posted ("seekcar.rewards", VinPaths) and the plates the
     * user sent (VinPaths.cluesOf); a plate search finds the rewarded car of "clue.cars" with that plate; a valid plate
     * record leads to the reward that asks for it.
     */
    @SuppressWarnings("unchecked")
    static void registerClues(StubServer server) {
        server.register("pro/v2/collection/index", r -> {
            Map<String, Map<String, Object>> rewards = (Map<String, Map<String, Object>>)
                    server.store.computeIfAbsent("seekcar.rewards", k -> new LinkedHashMap<String, Map<String, Object>>());
            List<String> plates = VinPaths.cluesOf(server, r.param("tel"));
            List<Map<String, Object>> success = new ArrayList<>();
            double total = 0;
            synchronized (rewards) {
                for (Map<String, Object> reward : rewards.values()) {
                    if (!plates.contains(String.valueOf(reward.get("car_number")))) continue;
                    total += toDouble(reward.get("price"));
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("success_msg", "线索" + reward.get("car_number") + "已匹配");
                    s.put("reward_key", "获得悬赏");
                    s.put("reward_cash", reward.get("price"));
                    s.put("reward_unit", "元");
                    success.add(s);
                }
            }
            Map<String, Object> num = new LinkedHashMap<>();
            num.put("name", "当前悬赏车辆");
            num.put("value", String.valueOf(rewards.size()));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("car_num", num);
            data.put("car_coin", "已上传线索<font color='#ff6600'>" + plates.size() + "</font>条");
            data.put("car_reward", "已获悬赏<font color='#ff6600'>" + String.format(java.util.Locale.ROOT, "%.0f", total) + "</font>元");
            data.put("click_msg", "扫描车牌上传线索，匹配悬赏车辆即得悬赏");
            data.put("introduce_msg", "悬赏规则");
            data.put("service_num", "400-000-0000");
            data.put("success_list", success);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/collection/check-search", r -> {
            String plate = r.param("car_number").toUpperCase();
            synchronized (list(server, "clue.cars")) {
                for (Map<String, Object> c : list(server, "clue.cars")) {
                    if (plate.equals(String.valueOf(c.get("plate_num")).toUpperCase())) return StubServer.Reply.ok("", java.util.Collections.singletonMap("car_id", String.valueOf(c.get("id"))));
                }
            }
            return StubServer.Reply.fail("该车辆暂无悬赏");
        });
        server.register("pro/v1/clue-reward/click_clue", r -> {
            Map<String, Map<String, Object>> rewards = (Map<String, Map<String, Object>>)
                    server.store.computeIfAbsent("seekcar.rewards", k -> new LinkedHashMap<String, Map<String, Object>>());
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (rewards) {
                for (Map.Entry<String, Map<String, Object>> reward : rewards.entrySet()) {
                    if (!r.param("clue_id").equals(reward.getValue().get("car_number"))) continue;
                    data.put("need_jump", true);
                    data.put("url", "seekCarDetail?reward_id=" + reward.getKey());
                    return StubServer.Reply.ok("", data);
                }
            }
            data.put("need_jump", false);
            data.put("content", "该悬赏已结束");
            return StubServer.Reply.ok("", data);
        });
    }

    /** The invite page the server holds: its cards, rules and the share link. */
    static Map<String, Object> invitePage(StubServer server) {
        Map<String, Object> card = CarSourcePaths.row("topic", "邀请好友注册", "subtopic", "每邀1人得10金币", "subtopicHighlight", "10", "content", "上不封顶");
        Map<String, Object> first = CarSourcePaths.row("topic", "好友首单", "subtopic", "好友首次消费得20金币", "subtopicHighlight", "20", "content", "上不封顶");
        return CarSourcePaths.row("pageType", 0, "toggleMsg", java.util.Collections.singletonList("好友注册后你可获得10金币"),
                "frontMsg", CarSourcePaths.row("button", "立即邀请"), "leftFront", card, "rightFront", first,
                "prompt", CarSourcePaths.row("topic", "活动规则", "content", "好友通过你的邀请链接注册即为邀请成功，奖励金币发放到你的账户"),
                "activityDesc", CarSourcePaths.row("topic", "活动详情", "content", "邀请好友注册得10金币，好友首单再得20金币"),
                "share", CarSourcePaths.row("url", PagePaths.url(server, "h5/invite"), "topic", "邀请你注册", "subtopic", "注册即可查车况、做估值", "img", ""));
    }

    /** The asker's paid recharges, then his stored bill entries. */
    static List<Map<String, Object>> depositBills(StubServer server, StubServer.Request r) {
        List<Map<String, Object>> bills = new ArrayList<>();
        synchronized (list(server, "deposit.orders")) {
            for (Map<String, Object> o : list(server, "deposit.orders")) {
                Map<String, Object> paid = null;
                synchronized (list(server, "orders")) {
                    for (Map<String, Object> p : list(server, "orders")) if (o.get("order_id").equals(p.get("order_id")) && "SUCCESS".equals(p.get("trade_state"))) paid = p;
                }
                if (paid != null && VinPaths.owner(o, r)) bills.add(o);
            }
        }
        synchronized (list(server, "deposit.bills")) {
            for (Map<String, Object> b : list(server, "deposit.bills")) if (VinPaths.owner(b, r)) bills.add(b);
        }
        return bills;
    }

    /** The user's auction deposit: the balance (paid in, less the refunds not closed) and the rule ("deposit.rule": each_bond, count). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> auction(StubServer server, StubServer.Request r) {
        double bond = 0;
        for (Map<String, Object> b : depositBills(server, r)) {
            String status = String.valueOf(b.get("status"));
            if (status.equals("1")) bond += toDouble(b.get("price"));
            else if (!status.equals("4")) bond -= toDouble(b.get("price"));
        }
        Map<String, Object> auction = new LinkedHashMap<>();
        auction.put("each_bond", "2000");
        auction.put("count", "5");
        auction.putAll((Map<String, Object>) server.store.getOrDefault("deposit.rule", new LinkedHashMap<>()));
        auction.put("bond", String.format(java.util.Locale.ROOT, "%.2f", bond));
        return auction;
    }

    /** The inspection form: the ratings (with the accidents a lower one names), the parts checked by group, 5 car pictures. */
    static Map<String, Object> inspectionForm() {
        List<Map<String, Object>> ratings = new ArrayList<>(), structure = new ArrayList<>();
        String[][] levels = {{"A", "车况优秀，无事故"}, {"B", "车况良好，轻微剐蹭"}, {"C", "车况一般，有钣金修复"}, {"D", "车况较差，有结构损伤"}};
        String[][] accidents = {{"水泡"}, {"火烧"}, {"结构件损伤"}};
        for (int i = 0; i < levels.length; i++) {
            List<Map<String, Object>> named = new ArrayList<>();
            for (int a = 0; i >= 2 && a < accidents.length; a++) named.add(CarSourcePaths.row("id", 11 + a, "name", accidents[a][0]));
            ratings.add(CarSourcePaths.row("id", i + 1, "name", levels[i][0], "desc", levels[i][1], "accident", CarSourcePaths.row("list", named)));
        }
        String[][] groups = {{"外观", "1", "前保险杠", "发动机盖", "左前翼子板", "右前翼子板", "车顶", "后保险杠"}, {"内饰", "1", "座椅", "仪表台", "方向盘"},
                {"骨架", "2", "其他损伤"}};
        String[][] flaws = {{"划痕", "凹陷", "修复", "更换"}, {"破损", "污渍", "老化"}, {}};
        for (int g = 0; g < groups.length; g++) {
            List<Map<String, Object>> parts = new ArrayList<>();
            for (int p = 2; p < groups[g].length; p++) {
                List<Map<String, Object>> vehicles = new ArrayList<>();
                for (int f = 0; f < flaws[g].length; f++) vehicles.add(CarSourcePaths.row("id", "v" + (g + 1) + (f + 1), "name", flaws[g][f]));
                parts.add(CarSourcePaths.row("id", "p" + (g + 1) + (p - 1), "name", groups[g][p], "type", groups[g][1], "vehicles", vehicles));
            }
            structure.add(CarSourcePaths.row("id", "s" + (g + 1), "name", groups[g][0], "parts", parts));
        }
        return CarSourcePaths.row("rating", CarSourcePaths.row("lists", ratings, "standard", CarSourcePaths.row("desc", "评级标准")),
                "structure", structure, "car_pic_count", 5);
    }

    /** The asker's offline orders: at his first ask the server gives him his own, one to book and one booked for this afternoon. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> inspections(StubServer server, StubServer.Request r) {
        List<Map<String, Object>> all = list(server, "inspections"), mine = new ArrayList<>();
        java.util.Set<String> given = (java.util.Set<String>) server.store.computeIfAbsent("inspections.given", k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        synchronized (all) {
            if (given.add(r.param("tel"))) {
                all.add(CarSourcePaths.row("order_id", "J" + QueryPaths.nextId(server, "inspections.lastId", 0), "status", 2, "title", "大众帕萨特 2018款",
                        "customer_name", "王先生", "customer_tel", "13900000001", "brand_id", 5, "series_id", 501, "brand_name", "大众", "series_name", "帕萨特", "tel", r.param("tel")));
                all.add(CarSourcePaths.row("order_id", "J" + QueryPaths.nextId(server, "inspections.lastId", 0), "status", 3, "title", "丰田卡罗拉 2019款",
                        "customer_name", "李女士", "customer_tel", "13900000002", "brand_id", 6, "series_id", 601, "brand_name", "丰田", "series_name", "卡罗拉",
                        "appointment", CarSourcePaths.row("date", java.time.LocalDate.now().toString(), "date_name", java.time.LocalDate.now() + " 13:00-18:00",
                                "time_id", 2, "lat", 39.91, "lng", 116.40, "location", "北京市东城区东长安街1号", "short_location", "东长安街1号"), "tel", r.param("tel")));
            }
            for (Map<String, Object> o : all) if (VinPaths.owner(o, r)) mine.add(o);
        }
        return mine;
    }

    static Map<String, Object> inspection(StubServer server, StubServer.Request r) {
        for (Map<String, Object> o : inspections(server, r)) if (r.param("order_id").equals(o.get("order_id"))) return o;
        return null;
    }

    static Map<String, Object> inspection(StubServer server, String orderId) {
        synchronized (list(server, "inspections")) {
            for (Map<String, Object> o : list(server, "inspections")) if (orderId.equals(o.get("order_id"))) return o;
        }
        return null;
    }

    static Map<String, Object> clueCar(StubServer server, String id) {
        synchronized (list(server, "clue.cars")) {
            for (Map<String, Object> c : list(server, "clue.cars")) if (String.valueOf(c.get("id")).equals(id)) return c;
        }
        return null;
    }

    static Map<String, Object> order(StubServer server, String tradeNo) {
        synchronized (list(server, "orders")) {
            for (Map<String, Object> o : list(server, "orders")) {
                if (o.get("out_trade_no").equals(tradeNo)) return o;
            }
        }
        return null;
    }

    /** A package's gift: num coupons of a query (business type) taking its price off; given with the package once paid (PayPaths). */
    static Map<String, Object> giftOf(String id, String name, String business, String price, String num) {
        return CarSourcePaths.row("coupon_id", Integer.parseInt(id), "name", name, "count", "x" + num, "desc", "每张抵扣" + price + "元", "select_name", name + "x" + num,
                "price", price, "num", num, "business_type", Integer.parseInt(business));
    }
}
