// Stand-in for the server's VIN, price-history, new-car-sale and enquiry paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A VIN is decoded here: its maker from the first three characters (a small table), its model year
 * from the tenth, and its check digit (ninth) is verified. VIN orders, new cars on sale and the
 * user's enquiries are kept in the store.
 */
final class VinPaths {

    /** WMI, brand id, brand name, series id, series name (the ids of CarPaths' catalogue), new price (万元). */
    private static final String[][] MAKERS = {
            {"LFV", "5", "大众", "502", "迈腾", "18.69"}, {"LSV", "5", "大众", "501", "帕萨特", "18.19"},
            {"WAU", "1", "奥迪", "103", "奥迪Q7", "63.88"}, {"LBV", "2", "宝马", "201", "宝马3系", "29.39"},
            {"WBA", "2", "宝马", "202", "宝马5系", "42.69"}, {"LE4", "3", "奔驰", "301", "奔驰C级", "32.52"},
            {"LHG", "4", "本田", "401", "雅阁", "17.98"}, {"LFM", "6", "丰田", "601", "卡罗拉", "11.98"},
            {"LVS", "7", "福特", "701", "福克斯", "11.18"}, {"LGB", "8", "日产", "801", "轩逸", "9.98"},
            {"LBE", "9", "现代", "901", "伊兰特", "9.98"}, {"LDA", "1", "奥迪", "101", "奥迪A4L", "30.58"},
    };
    static final String VIN_PRICE = "9.90"; // yuan a VIN recognition costs
    private static final String YEARS = "123456789ABCDEFGHJKLMNPRSTVWXY"; // 2001 .. 2030
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /** The value a VIN character counts for in the check digit; -1 for a character a VIN can't hold. */
    static int value(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        int[] values = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
        int i = letters.indexOf(c);
        return i < 0 ? -1 : values[i];
    }

    /** Null when the VIN is well formed and its check digit agrees, else why not. */
    static String check(String vin) {
        if (vin.length() != 17) return "车架号应为17位";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int v = value(vin.charAt(i));
            if (v < 0) return "车架号含有无效字符";
            sum += v * WEIGHTS[i];
        }
        int digit = sum % 11;
        char expected = digit == 10 ? 'X' : (char) ('0' + digit);
        return vin.charAt(8) == expected ? null : "车架号校验位错误";
    }

    /**
     * The VINs one character away from this one that pass the check and decode: fixed_vin and the position (from 1)
     * changed; the check digit's own correction first, then by position.
     */
    static List<Map<String, Object>> fixes(String vin) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int k = 0; k < 17; k++) {
            int i = k == 0 ? 8 : k <= 8 ? k - 1 : k;
            for (char c : "0123456789ABCDEFGHJKLMNPRSTUVWXYZ".toCharArray()) {
                String fixed = vin.substring(0, i) + c + vin.substring(i + 1);
                if (c == vin.charAt(i) || check(fixed) != null || decode(fixed) == null) continue;
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("fixed_vin", fixed);
                one.put("position", new int[]{i + 1});
                found.add(one);
            }
        }
        return found;
    }

    /** brand, series and model year of a valid VIN; null when its maker is not in the table. */
    static Map<String, Object> decode(String vin) {
        for (String[] m : MAKERS) {
            if (!vin.startsWith(m[0])) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("vin", vin);
            info.put("brand_id", Integer.parseInt(m[1]));
            info.put("brand_name", m[2]);
            info.put("series_id", Integer.parseInt(m[3]));
            info.put("series_name", m[4]);
            int y = YEARS.indexOf(vin.charAt(9));
            info.put("year", y < 0 ? 0 : 2001 + y);
            info.put("model_price", m[5]);
            return info;
        }
        return null;
    }

    /** The catalogue models (CarPaths) of a decoded VIN's series whose make years (the year before the model year to it) hold its year. */
    static List<String[]> models(String vin) {
        List<String[]> found = new ArrayList<>();
        Map<String, Object> info = decode(vin);
        if (info == null) return found;
        for (String[] m : CarPaths.MODELS) {
            int year = Integer.parseInt(m[2].substring(0, 4));
            if (m[1].equals(String.valueOf(info.get("series_id"))) && year - 1 <= (Integer) info.get("year") && (Integer) info.get("year") <= year) found.add(m);
        }
        return found;
    }

    static void register(StubServer server) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> orders = (List<Map<String, Object>>)
                server.store.computeIfAbsent("vin.orders", k -> new ArrayList<Map<String, Object>>());
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("vin.lastId", k -> new AtomicInteger(1000));

        // Bare {code, msg}: code 1 for a well-formed VIN with a right check digit, -1 with the reason; asked with fix=1,
        // a wrong check digit gives code -2 with data.record, its corrections, when it has any.
        server.register("api/car/check_vin", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = check(vin);
            List<Map<String, Object>> fixes = why != null && why.equals("车架号校验位错误") && "1".equals(r.param("fix")) ? fixes(vin) : new ArrayList<>();
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", why == null ? 1 : fixes.isEmpty() ? -1 : -2);
            body.put("msg", why == null ? "" : why);
            if (!fixes.isEmpty()) body.put("data", java.util.Collections.singletonMap("record", fixes));
            return StubServer.Reply.raw(body);
        });
        StubServer.Handler support = r -> {
            String vin = (r.param("vin").isEmpty() ? r.param("") : r.param("vin")).toUpperCase();
            String why = check(vin);
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> info = decode(vin);
            if (info == null) return StubServer.Reply.fail("暂不支持该品牌");
            Map<String, Object> data = new LinkedHashMap<>(info);
            data.put("basic_info", info);
            data.put("required", new ArrayList<>());
            return StubServer.Reply.ok("", data);
        };
        // The VIN query guide: without a VIN the tools it offers, with a VIN the car and its tools enabled.
        server.register("pro/v1/car/check-vin-support", r -> {
            String vin = r.param("vin").toUpperCase();
            Map<String, Object> info = null;
            if (!vin.isEmpty()) {
                String why = check(vin) != null ? check(vin) : (info = decode(vin)) == null ? "暂不支持该品牌" : null;
                if (why != null) return StubServer.Reply.fail(why);
            }
            List<Map<String, Object>> btn = new ArrayList<>();
            for (String[] t : new String[][]{{"vin", "车型识别"}, {"vinRecord", "识车记录"}}) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("key", t[0]);
                b.put("text", t[1]);
                b.put("url", t[0]);
                b.put("enabled", info != null);
                b.put("enabled_msg", "请先输入17位车架号");
                btn.add(b);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("desc", info == null ? "输入或扫描17位车架号，可使用以下功能" : info.get("year") + "款 " + info.get("series_name") + "，可使用以下功能");
            data.put("highlight", info == null ? "" : info.get("series_name"));
            data.put("btn", btn);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v2/order/check-vin-support", support);
        server.register("pro/v1/order/check-vin-support", support); // the job log's VIN: its brand and series for the model pick

        // An order for a VIN recognition (or its manual check, business_type 23).
        server.register("pro/v2/order/create", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = check(vin);
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> info = decode(vin);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", String.valueOf(lastId.incrementAndGet()));
            order.put("vin", vin);
            order.put("business_type", r.param("business_type"));
            order.put("status", info == null ? 3 : 1);
            order.put("model_name", info == null ? "" : info.get("year") + "款 " + info.get("series_name"));
            order.put("canDelete", true);
            order.put("format_time", QueryPaths.now()); // when it was made
            order.put("tel", r.param("tel"));
            synchronized (orders) {
                orders.add(0, order);
            }
            return StubServer.Reply.ok("下单成功", order);
        });
        // The user's VIN orders, newest first; status "" or "0" lists all, else a comma list of statuses; vin_like filters.
        server.register("pro/v2/order/vin-order", r -> {
            List<Map<String, Object>> lists = new ArrayList<>();
            String status = r.param("status");
            synchronized (orders) {
                for (Map<String, Object> o : orders) {
                    if (!owner(o, r)) continue;
                    if (!status.isEmpty() && !"0".equals(status) && !java.util.Arrays.asList(status.split(",")).contains(String.valueOf(o.get("status")))) continue;
                    if (!((String) o.get("vin")).contains(r.param("vin_like").toUpperCase())) continue;
                    lists.add(o);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lists", page(lists, r));
            return StubServer.Reply.ok("", data);
        });
        // A VIN recognition's state: "0" new (with its price), "1" an unpaid order, "2" paid (result by VIN).
        server.register("api/inception/order_authorized/check_vin", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = check(vin) != null ? check(vin) : decode(vin) == null ? "暂不支持该品牌" : null;
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", "0");
            data.put("price", VIN_PRICE);
            data.put("membership", new LinkedHashMap<>());
            data.put("vc_history", true); // 车况定价 takes each VIN decoded here (pro/v2/order/check-vin-support)
            synchronized (orders) {
                for (Map<String, Object> o : orders) {
                    if (!vin.equals(o.get("vin")) || !"1".equals(o.get("business_type")) || !owner(o, r)) continue;
                    data.put("status", Integer.valueOf(1).equals(o.get("status")) ? "1" : "2");
                    data.put("order_id", o.get("order_id"));
                    break;
                }
            }
            return StubServer.Reply.ok("", data);
        });
        server.register("api/inception/order_authorized/vin_order_create", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = check(vin) != null ? check(vin) : decode(vin) == null ? "暂不支持该品牌" : null;
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", String.valueOf(lastId.incrementAndGet()));
            order.put("vin", vin);
            order.put("business_type", "1");
            order.put("status", 1);
            order.put("price", VIN_PRICE);
            order.put("model_name", decode(vin).get("year") + "款 " + decode(vin).get("series_name"));
            order.put("canDelete", true);
            order.put("format_time", QueryPaths.now()); // when it was made
            order.put("tel", r.param("tel"));
            synchronized (orders) {
                orders.add(0, order);
            }
            return StubServer.Reply.ok("", order);
        });
        server.register("pro/v1/order/delete", r -> { // the orders named (orders: ids joined by commas)
            List<String> ids = java.util.Arrays.asList(r.param("orders").split(","));
            if ("pricing".equals(r.param("type"))) { // valuation orders: the asker's reports of "price.history"
                List<Map<String, Object>> reports = AccountPaths.list(server, "price.history");
                synchronized (reports) {
                    return reports.removeIf(h -> ids.contains(String.valueOf(h.get("report_id"))) && owner(h, r))
                            ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("订单不存在");
                }
            }
            synchronized (orders) {
                return orders.removeIf(o -> ids.contains(String.valueOf(o.get("order_id"))) && owner(o, r))
                        ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("订单不存在");
            }
        });
        // The models a VIN decodes to: the catalogue models of its series made in its year.
        server.register("pro/v2/order/vin-model-detail", r -> {
            String vin = r.param("vin").toUpperCase();
            List<String[]> found = check(vin) == null ? models(vin) : new ArrayList<>();
            if (found.isEmpty()) return StubServer.Reply.fail("未查询到车型");
            List<Map<String, Object>> lists = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (String[] m : found) {
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("brand_id", String.valueOf(decode(vin).get("brand_id")));
                model.put("series_id", m[1]);
                model.put("model_id", m[0]);
                model.put("model_name", m[2] + " " + m[3]);
                model.put("min_reg_year", String.valueOf(Integer.parseInt(m[2].substring(0, 4)) - 1));
                model.put("max_reg_year", String.valueOf(Integer.parseInt(m[2].substring(0, 4)) + 1));
                model.put("model_price", m[4]);
                model.put("model_liter", m[5] + "L");
                model.put("model_gear", m[6]);
                model.put("net_pic", new ArrayList<>());
                lists.add(model);
                ids.add(m[0]);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("vin", vin);
            data.put("count", lists.size());
            data.put("model_ids", String.join(",", ids));
            data.put("isResearch", "2".equals(r.param("type")));
            data.put("lists", lists);
            // Its tools: evaluation, and a manual check while none was ordered for the VIN.
            boolean verifying = false;
            synchronized (orders) {
                for (Map<String, Object> o : orders) verifying |= vin.equals(o.get("vin")) && "23".equals(o.get("business_type")) && owner(o, r);
            }
            List<Map<String, Object>> btns = new ArrayList<>();
            for (String[] b : new String[][]{{"vin_evaluate", "估值", "true"}, {"vin_verify", "人工校验", String.valueOf(!verifying)}}) {
                Map<String, Object> btn = new LinkedHashMap<>();
                btn.put("key", b[0]);
                btn.put("text", b[1]);
                btn.put("enabled", Boolean.parseBoolean(b[2]));
                btns.add(btn);
            }
            data.put("btns", btns);
            return StubServer.Reply.ok("", data);
        });

        // A paid VIN order's models, keyed as the app's model objects (CarModelInfo) read them.
        server.register("api/inception/order_authorized/vin_recognize", r -> {
            String vin = r.param("vin").toUpperCase();
            boolean paid = false;
            synchronized (orders) {
                for (Map<String, Object> o : orders) paid |= vin.equals(o.get("vin")) && "1".equals(o.get("business_type")) && owner(o, r) && PayPaths.paid(o);
            }
            if (!paid) return StubServer.Reply.fail("订单未支付");
            List<Map<String, Object>> lists = new ArrayList<>();
            for (String[] m : check(vin) == null ? models(vin) : new ArrayList<String[]>()) {
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("brandId", decode(vin).get("brand_id"));
                model.put("seriesId", Integer.parseInt(m[1]));
                model.put("modelId", Integer.parseInt(m[0]));
                model.put("modelName", m[2] + " " + m[3]);
                model.put("modelPrice", m[4]);
                model.put("minRegYear", String.valueOf(Integer.parseInt(m[2].substring(0, 4)) - 1));
                model.put("maxRegYear", String.valueOf(Integer.parseInt(m[2].substring(0, 4)) + 1));
                model.put("model_liter", m[5] + "L");
                model.put("model_gear", m[6]);
                lists.add(model);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("vin", vin);
            data.put("lists", lists);
            return StubServer.Reply.ok(lists.isEmpty() ? "VIN码无法识别" : "", data);
        });

        // Price history: the asker's valuations stored under "price.history" (by earlier requests), matched by name and type.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> history = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.history", k -> new ArrayList<Map<String, Object>>());
        // A valuation order: params is the sheet (brand, series, model, reg_date yyyy-MM, mile in 万公里, type).
        // One order per sheet and user; check_pricing gives the asker's back with its status ("1" unpaid, "2" paid), "" when there is none.
        server.register("api/inception/order_authorized/check_pricing", r -> {
            synchronized (history) {
                for (Map<String, Object> h : history) {
                    if (r.param("params").equals(h.get("params")) && !"eval_price".equals(h.get("report_type")) && owner(h, r)) return StubServer.Reply.ok("",
                            CarSourcePaths.row("status", String.valueOf(h.getOrDefault("status", 1)), "order_id", h.get("report_id")));
                }
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("status", ""));
        });
        server.register("api/inception/order_authorized/pricing_order_create", r -> {
            Map<?, ?> sheet = new com.google.gson.Gson().fromJson(r.param("params"), Map.class);
            // the catalogue's model, else a model of a VIN maker's series
            String[] model = CarPaths.model(sheet == null ? "" : String.valueOf(sheet.get("model")));
            String series = model != null ? model[1] : sheet == null ? "" : String.valueOf(sheet.get("series"));
            String[] maker = null;
            for (String[] m : MAKERS) if (m[3].equals(series)) maker = m;
            if (model == null && maker == null) return StubServer.Reply.fail("请选择车型");
            String brand = maker == null ? "" : maker[1];
            for (String[] s : CarPaths.SERIES) if (s[0].equals(series)) brand = s[1];
            Map<String, Object> names = CarPaths.names(brand, series);
            String regDate = String.valueOf(sheet.get("reg_date"));
            String mile = String.valueOf(sheet.get("mile"));
            if (!regDate.matches("\\d{4}-\\d{1,2}")) return StubServer.Reply.fail("请选择上牌时间");
            if (!mile.matches("\\d+(\\.\\d+)?")) return StubServer.Reply.fail("请输入行驶里程");
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("report_id", String.valueOf(lastId.incrementAndGet()));
            h.put("report_type", String.valueOf(sheet.get("type")));
            h.put("brand_id", brand);
            h.put("series_id", series);
            h.put("model_id", String.valueOf(sheet.get("model")));
            h.put("brand_name", names.get("brand_name"));
            h.put("series_name", names.get("series_name"));
            h.put("model_name", model == null ? "" : model[2] + " " + model[3]);
            h.put("reg_year", regDate.split("-")[0]);
            h.put("reg_month", regDate.split("-")[1]);
            h.put("mile_age", mile);
            h.put("eval_price", estimate(Double.parseDouble(model == null ? maker[5] : model[4]), Integer.parseInt(regDate.split("-")[0]),
                    Double.parseDouble(mile), java.time.Year.now().getValue()));
            h.put("params", r.param("params"));
            h.put("format_time", java.time.LocalDate.now().toString()); // the order's day
            h.put("tel", r.param("tel"));
            synchronized (history) {
                history.add(0, h);
            }
            Map<String, Object> data = new LinkedHashMap<>(h);
            data.put("order_id", h.get("report_id"));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/estimate/history-list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (history) {
                for (Map<String, Object> h : history) {
                    if (!owner(h, r)) continue;
                    String name = h.get("brand_name") + " " + h.get("series_name") + " " + h.get("model_name");
                    if (!name.contains(r.param("model_name"))) continue;
                    if (!r.param("report_type").isEmpty() && !r.param("report_type").equals(h.get("report_type"))) continue;
                    list.add(h);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", page(list, r));
            return StubServer.Reply.ok("", data);
        });

        registerPlates(server, lastId);
        registerModelConfigs(server, orders);

        // VIN correction: one report per VIN while it waits for review; blank content means a report may be made.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> reports = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("vin.reports", k -> new LinkedHashMap<String, Map<String, Object>>());
        server.register("pro/v1/error-report/check-vin-correct", r -> {
            String vin = r.param("vin").toUpperCase();
            String why = check(vin);
            if (why != null) return StubServer.Reply.fail(why);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", reports.containsKey(vin) ? "该车架号的纠错正在审核中，审核通过后将发放奖励" : "");
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/car/error-report", r -> {
            String vin = r.param("vin").toUpperCase();
            if (check(vin) != null) return StubServer.Reply.fail(check(vin));
            if (r.param("content").trim().isEmpty()) return StubServer.Reply.fail("请填写纠错内容");
            if (r.param("drive_licence_pic").isEmpty() && r.param("vehicle_licence_pic").isEmpty()) {
                return StubServer.Reply.fail("请上传行驶证或登记证照片");
            }
            if (reports.containsKey(vin)) return StubServer.Reply.fail("该车架号的纠错正在审核中");
            Map<String, Object> report = new LinkedHashMap<>(r.params);
            report.put("vin", vin);
            report.put("pic", new com.google.gson.Gson().fromJson(r.param("pic").isEmpty() ? "[]" : r.param("pic"), List.class));
            reports.put(vin, report);
            return StubServer.Reply.ok("提交成功，审核通过后将发放奖励", null);
        });
        server.register("pro/v1/car/get-error-report", r -> {
            for (Map<String, Object> report : reports.values()) {
                if (r.param("order_no").equals(report.get("order_no"))) return StubServer.Reply.ok("", report);
            }
            // none yet: an empty one, which the page starts from
            Map<String, Object> none = new LinkedHashMap<>();
            for (String k : new String[]{"content", "drive_licence_pic", "vehicle_licence_pic", "console_pic", "front_pic"}) none.put(k, "");
            none.put("pic", new ArrayList<>());
            return StubServer.Reply.ok("", none);
        });

        // Seek-car clues: a scanned plate is accepted once, kept with its sender (tel, "seekcar.clueSenders"); count: the sender's.
        @SuppressWarnings("unchecked")
        List<String> clues = (List<String>) server.store.computeIfAbsent("seekcar.clues", k -> new ArrayList<String>());
        server.register("pro/v1/clue-reward/submit-clue", r -> {
            String plate = r.param("car_number").toUpperCase();
            if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) return StubServer.Reply.fail("车牌号格式错误");
            synchronized (clues) {
                if (clues.contains(plate)) return StubServer.Reply.fail("该车牌已上传");
                clues.add(plate);
                ((Map<String, String>) server.store.computeIfAbsent("seekcar.clueSenders", k -> new java.util.concurrent.ConcurrentHashMap<String, String>())).put(plate, r.param("tel"));
                StartPaths.clueSent(server, plate);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("car_number", plate);
                data.put("count", cluesOf(server, r.param("tel")).size());
                return StubServer.Reply.ok("上传成功", data);
            }
        });

        // Seek-car rewards: a reward is posted for a valid VIN and a price above 0; a reward_id replaces that reward.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> rewards = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("seekcar.rewards", k -> new LinkedHashMap<String, Map<String, Object>>());
        server.register("pro/v1/clue-reward/submit-reward", r -> {
            String vin = r.param("vin").toUpperCase();
            String bad = check(vin);
            if (bad != null) return StubServer.Reply.fail(bad);
            double price;
            try {
                price = Double.parseDouble(r.param("price"));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) return StubServer.Reply.fail("请输入悬赏金额");
            synchronized (rewards) {
                String id = r.param("reward_id").isEmpty() ? String.valueOf(lastId.incrementAndGet()) : r.param("reward_id");
                if (!r.param("reward_id").isEmpty() && (!rewards.containsKey(id) || !owner(rewards.get(id), r))) return StubServer.Reply.fail("悬赏不存在");
                Map<String, Object> reward = new LinkedHashMap<>();
                reward.put("reward_id", id);
                reward.put("vin", vin);
                reward.put("price", r.param("price"));
                reward.put("car_number", r.param("car_number"));
                reward.put("engine_no", r.param("engine_no"));
                reward.put("has_key", r.param("has_key"));
                reward.put("has_gps", r.param("has_gps"));
                reward.put("tel", r.param("tel"));
                reward.put("license_pic", r.param("license_pic"));
                reward.put("register_pic", r.param("register_pic"));
                reward.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                rewards.put(id, reward);
                return StubServer.Reply.ok("发布成功", reward);
            }
        });

        // The rewards posted, newest first; car_number filters by a part of the plate.
        server.register("pro/v1/clue-reward/reward-list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (rewards) {
                for (Map<String, Object> reward : rewards.values()) {
                    if ("mine".equals(r.param("from")) && !owner(reward, r)) continue;
                    if (!rewardFilter(reward, r)) continue;
                    if (String.valueOf(reward.get("car_number")).contains(r.param("car_number"))) list.add(0, asAsked(reward, r));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", page(list, r));
            data.put("total", list.size());
            return StubServer.Reply.ok("", data);
        });

        // type 1 withdraws the rewards of ids (comma-separated); only the user who posted them may.
        server.register("pro/v1/clue-reward/del", r -> {
            if (!"1".equals(r.param("type"))) return StubServer.Reply.fail("类型错误");
            synchronized (rewards) {
                for (String id : r.param("ids").split(",")) {
                    Map<String, Object> reward = rewards.get(id);
                    if (reward == null || !owner(reward, r)) return StubServer.Reply.fail("悬赏不存在");
                }
                for (String id : r.param("ids").split(",")) rewards.remove(id);
            }
            return StubServer.Reply.ok("删除成功", null);
        });
        // A reward's detail; is_owner when the user asking posted it (his tel kept out).
        server.register("pro/v1/clue-reward/reward-detail", r -> {
            Map<String, Object> reward = rewards.get(r.param("reward_id"));
            if (reward == null) return StubServer.Reply.fail("悬赏不存在");
            return StubServer.Reply.ok("", asAsked(reward, r));
        });

        // The reward list's filters: reward price ranges (REWARD_PRICES) and whether documents (licence, registration) came with it.
        server.register("pro/v1/clue-reward/config", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> prices = new ArrayList<>();
            for (int i = 0; i < REWARD_PRICES.length; i++) prices.add(CarSourcePaths.row("id", i, "value", REWARD_PRICES[i][0]));
            data.put("price", prices);
            data.put("pic", java.util.Arrays.asList(CarSourcePaths.row("id", 0, "value", "不限"),
                    CarSourcePaths.row("id", 1, "value", "有证件资料"), CarSourcePaths.row("id", 2, "value", "无证件资料")));
            return StubServer.Reply.ok("", data);
        });

        // The new-car filter over CarPaths' catalogue: a bare {count} of the models that match, and the series
        // they are in as a bare array.
        server.register("api/lib/util/car_model/model_filter_count", r -> {
            int count = 0;
            for (Map<String, Object> s : newCarSeries(r)) count += (Integer) s.get("count");
            return StubServer.Reply.raw(java.util.Collections.singletonMap("count", count));
        });
        server.register("api/lib/util/car_model/model_filter_series_list", r -> StubServer.Reply.raw(newCarSeries(r)));

        // New cars on sale: the detail of a stored car; edit-data gives its sheet (CarSourcePaths' publish stores the edit).
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> newCars = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("newcar.cars", k -> new LinkedHashMap<String, Map<String, Object>>());
        server.register("pro/v1/new-car/detail", r -> {
            Map<String, Object> car = newCars.get(r.param("car_id"));
            return car == null ? StubServer.Reply.fail("车辆不存在") : StubServer.Reply.ok("", newCarDetail(car, r.param("tel")));
        });
        // The freight of a car from its city to the one picked: 1.5 元 a km of the straight line between the two (300 at least).
        server.register("pro/v1/consign/checkfee", r -> {
            double[] from = CITY_AT.get(r.param("send_city_id")), to = CITY_AT.get(r.param("receive_city_id"));
            if (from == null || to == null) return StubServer.Reply.fail("暂不支持该城市的托运");
            double a = Math.toRadians(from[0]), b = Math.toRadians(to[0]), lng = Math.toRadians(to[1] - from[1]);
            long km = Math.round(6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(lng))));
            long fee = Math.max(300, Math.round(km * 1.5 / 10) * 10);
            return StubServer.Reply.ok("", CarSourcePaths.row("fee", String.valueOf(fee), "app_color", "#ff6a00", "fee_simplify_text", "预估运费" + fee + "元",
                    "fee_text", CarSourcePaths.cityName(r.param("send_city_id")) + "至" + CarSourcePaths.cityName(r.param("receive_city_id")) + "约" + km + "公里，预估运费" + fee + "元"));
        });
        // The sheet of a stored car, for its edit page.
        server.register("pro/v1/new-car/edit-data", r -> {
            Map<String, Object> car = newCars.get(r.param("car_id"));
            return car == null ? StubServer.Reply.fail("车辆不存在") : StubServer.Reply.ok("", car);
        });
        // status "10" on sale, "20" off the shelf, "30" published again, "-1" deleted.
        server.register("pro/v1/new-car/modify-car-status", r -> {
            Map<String, Object> car = newCars.get(r.param("car_id"));
            if (car == null) return StubServer.Reply.fail("车辆不存在");
            if (!owner(car, r)) return StubServer.Reply.fail("只能修改自己的车辆");
            if (!java.util.Arrays.asList("10", "20", "30", "-1").contains(r.param("status"))) return StubServer.Reply.fail("状态错误");
            car.put("status", r.param("status"));
            return StubServer.Reply.ok("操作成功", null);
        });
        // The user's enquiries (cars offered to peers) and bids; update-price sets an enquiry's price.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> enquiries = (List<Map<String, Object>>)
                server.store.computeIfAbsent("enquiry.mine", k -> new ArrayList<Map<String, Object>>());
        // The peers' cars the user raised a bid on (each kept with the bidder's tel), listed as the user's own enquiries are.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> bids = (List<Map<String, Object>>)
                server.store.computeIfAbsent("enquiry.bids", k -> new ArrayList<Map<String, Object>>());
        server.register("pro/v1/cars-peer/my-bid-list", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (bids) {
                for (Map<String, Object> e : bids) if (owner(e, r)) mine.add(e);
            }
            return peerList(mine, r);
        });
        server.register("pro/v1/cars-peer/my-list", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (enquiries) {
                for (Map<String, Object> e : enquiries) if (owner(e, r)) mine.add(asAsked(e, r));
            }
            for (Map<String, Object> e : mine) e.put("stick", CarSourcePaths.stuck(e));
            mine.sort(java.util.Comparator.comparing(e -> !(Boolean) e.get("stick"))); // a stuck one first
            return peerList(mine, r);
        });
        registerPeerPrice(server, enquiries);
        registerPostedWholesale(server, enquiries, lastId);
    }

    /**
     * A car posted (CarSourcePaths' demo/car/send) is offered to peers too: one of the user's wholesale cars under
     * the id the reply names ("wholesale"), at the wholesale price (auction_price) when one is given; an edit of
     * the car changes that one.
     */
    @SuppressWarnings("unchecked")
    private static void registerPostedWholesale(StubServer server, List<Map<String, Object>> enquiries, AtomicInteger lastId) {
        StubServer.Handler send = server.handler("demo/car/send");
        if (send == null) return;
        server.register("demo/car/send", r -> {
            StubServer.Reply reply = send.handle(r);
            if (!reply.status) return reply;
            Map<String, Object> data = (Map<String, Object>) reply.data;
            String platformId = String.valueOf(data.get("car_id"));
            synchronized (enquiries) {
                Map<String, Object> e = null;
                for (Map<String, Object> o : enquiries) if (platformId.equals(o.get("platform_id"))) e = o;
                if (e == null) {
                    e = new LinkedHashMap<>();
                    e.put("car_id", String.valueOf(lastId.incrementAndGet()));
                    e.put("platform_id", platformId);
                    e.put("status", "sale");
                    e.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                    e.put("tel", r.param("tel"));
                    e.put("bid_count", "0");
                    enquiries.add(0, e);
                }
                for (String k : new String[]{"brand_id", "series_id", "brand_name", "series_name", "model_name", "reg_date", "mile_age", "vin"}) e.put(k, r.param(k));
                e.put("price", r.param("auction_price").isEmpty() ? r.param("price") : r.param("auction_price"));
                e.put("priceDesc", e.get("price") + "万");
                e.put("desc", r.param("reg_date") + "上牌 | " + r.param("mile_age") + "万公里");
                java.util.regex.Matcher pic = java.util.regex.Pattern.compile("\"url\":\"([^\"]*)\"").matcher(r.param("pic"));
                e.put("pic", pic.find() ? pic.group(1) : ""); // the first photo
                data.put("wholesale", CarSourcePaths.row("car_id", e.get("car_id")));
            }
            return reply;
        });
    }

    /**
     * The series of the level (ids, comma-separated; "" any) and origin (birth_location: 3 imported, by its
     * group, 2 joint venture; "" any) with models priced in the range (price "a-b", "a" for a and above,
     * "0" any); count: those models.
     */
    private static List<Map<String, Object>> newCarSeries(StubServer.Request r) {
        String[] range = r.param("price").split("-");
        double low = Double.parseDouble(range[0]);
        double high = range.length > 1 ? Double.parseDouble(range[1]) : Double.MAX_VALUE;
        List<String> levels = java.util.Arrays.asList(r.param("level").split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] s : CarPaths.SERIES) {
            String birth = s[2].contains("进口") ? "3" : "2";
            if (!r.param("level").isEmpty() && !levels.contains(s[6])) continue;
            if (!r.param("birth_location").isEmpty() && !r.param("birth_location").equals(birth)) continue;
            int count = 0;
            for (String[] m : CarPaths.MODELS) {
                double price = Double.parseDouble(m[4]);
                if (m[1].equals(s[0]) && price >= low && price <= high) count++;
            }
            if (count == 0) continue;
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("series_id", Integer.parseInt(s[0]));
            one.put("series_name", s[3]);
            one.put("lowest_price", s[4]);
            one.put("highest_price", s[5]);
            one.put("count", count);
            list.add(one);
        }
        return list;
    }

    /** A stored car in the shape of its detail: its own fields over empty ones; is_owner when the asker (tel) posted it. */
    private static Map<String, Object> newCarDetail(Map<String, Object> car, String tel) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"title", "wholesale_price", "guiding_price", "balance", "publish_time", "city_name",
                "desc", "notice_msg", "highlight_config", "contact_mobile", "model_id"}) d.put(k, "");
        d.putAll(car);
        Map<String, String> highlights = new LinkedHashMap<>(); // its model's highlight features: name to icon
        for (String[] f : CarPaths.features(String.valueOf(d.get("model_id")))) highlights.put(f[0], f[1]);
        if (!highlights.isEmpty()) d.put("highlight_config", new com.google.gson.Gson().toJson(highlights));
        if ("".equals(d.get("city_name"))) d.put("city_name", car.getOrDefault("location_info", "")); // where the freight starts
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("general_color", car.getOrDefault("color_info", ""));
        info.put("location", car.getOrDefault("location_info", ""));
        d.put("car_info", info);
        Map<String, Object> pics = new LinkedHashMap<>();
        pics.put("msg", "");
        pics.put("list", car.get("pic_urls") instanceof List ? car.get("pic_urls") : car.containsKey("car_pic") ? java.util.Collections.singletonList(car.get("car_pic")) : new ArrayList<>());
        d.put("pic_urls", pics);
        Map<String, Object> consign = new LinkedHashMap<>();
        consign.put("is_show", 1);
        consign.put("url", "");
        d.put("consign", consign);
        d.put("tel_location", new LinkedHashMap<>());
        for (String k : new String[]{"video_info", "recommend_series", "recommend_price"}) d.put(k, new ArrayList<>());
        d.put("is_owner", !tel.isEmpty() && tel.equals(car.get("tel")));
        return d;
    }

    /** Latitude and longitude of the cities of the app's city list (StartPaths' cities), by city id. */
    private static final Map<String, double[]> CITY_AT = new java.util.HashMap<>();
    static {
        CITY_AT.put("1", new double[]{39.90, 116.41});
        CITY_AT.put("1901", new double[]{23.13, 113.26});
        CITY_AT.put("1903", new double[]{22.54, 114.06});
        CITY_AT.put("2", new double[]{31.23, 121.47});
        CITY_AT.put("1101", new double[]{30.27, 120.16});
    }

    /** The reward price ranges of the list's filter, by id: name, lowest, highest (yuan). */
    private static final Object[][] REWARD_PRICES = {{"不限", 0d, Double.MAX_VALUE}, {"1000元以下", 0d, 1000d},
            {"1000-3000元", 1000d, 3000d}, {"3000元以上", 3000d, Double.MAX_VALUE}};

    /** Whether a reward passes the list's filters: price (an id of REWARD_PRICES) and has_pic (1 with documents, 2 without). */
    private static boolean rewardFilter(Map<String, Object> reward, StubServer.Request r) {
        int p = r.param("price").matches("[0-3]") ? Integer.parseInt(r.param("price")) : 0;
        double price = Double.parseDouble(String.valueOf(reward.getOrDefault("price", "0")));
        if (price < (Double) REWARD_PRICES[p][1] || (p > 0 && price >= (Double) REWARD_PRICES[p][2])) return false;
        boolean pics = !String.valueOf(reward.getOrDefault("license_pic", "")).isEmpty() || !String.valueOf(reward.getOrDefault("register_pic", "")).isEmpty();
        return !r.param("has_pic").equals(pics ? "2" : "1");
    }

    /** The plates the user (tel) sent, in order; a plate stored without a sender is of no logged-in user. */
    @SuppressWarnings("unchecked")
    static List<String> cluesOf(StubServer server, String tel) {
        List<String> clues = (List<String>) server.store.computeIfAbsent("seekcar.clues", k -> new ArrayList<String>());
        Map<String, String> senders = (Map<String, String>) server.store.computeIfAbsent("seekcar.clueSenders", k -> new java.util.concurrent.ConcurrentHashMap<String, String>());
        List<String> mine = new ArrayList<>();
        synchronized (clues) {
            for (String plate : clues) if (tel.equals(senders.getOrDefault(plate, ""))) mine.add(plate);
        }
        return mine;
    }

    /** Whether the asker (tel) posted the wholesale car; one stored without a poster's tel is of no logged-in user. */
    static boolean owner(Map<String, Object> enquiry, StubServer.Request r) {
        return r.param("tel").equals(String.valueOf(enquiry.getOrDefault("tel", "")));
    }

    /** A wholesale car as the asker sees it: is_owner his own (the poster's tel kept out). */
    static Map<String, Object> asAsked(Map<String, Object> enquiry, StubServer.Request r) {
        Map<String, Object> e = new LinkedHashMap<>(enquiry);
        e.put("is_owner", owner(enquiry, r));
        e.remove("tel");
        return e;
    }

    /** status "sale" (on sale, also when unset) or "shelf"; num counts both. */
    private static StubServer.Reply peerList(List<Map<String, Object>> enquiries, StubServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        int sale = 0;
        synchronized (enquiries) {
            for (Map<String, Object> e : enquiries) {
                boolean onSale = !"shelf".equals(e.get("status"));
                if (onSale) sale++;
                if (onSale == !"shelf".equals(r.param("status"))) list.add(e);
            }
        }
        Map<String, Object> num = new LinkedHashMap<>();
        num.put("sale", String.valueOf(sale));
        num.put("shelf", String.valueOf(enquiries.size() - sale));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("car_list", page(list, r));
        data.put("num", num);
        data.put("next_page", page(list, r).size() == 20);
        return StubServer.Reply.ok("", data);
    }

    private static void registerPeerPrice(StubServer server, List<Map<String, Object>> enquiries) {
        // The asker's wholesale cars (car_id: ids, comma-separated) deleted (-1), published again (10) or taken off sale (20).
        server.register("demo/carPeerSale/updateSaleStatus", r -> {
            String done = r.param("status").equals("-1") ? "删除成功" : r.param("status").equals("10") ? "发布成功" : r.param("status").equals("20") ? "下架成功" : null;
            if (done == null) return StubServer.Reply.fail("状态错误");
            List<String> ids = java.util.Arrays.asList(r.param("car_id").split(","));
            synchronized (enquiries) {
                List<Map<String, Object>> picked = new ArrayList<>();
                for (Map<String, Object> e : enquiries) {
                    if (!ids.contains(String.valueOf(e.get("car_id")))) continue;
                    if (!owner(e, r)) return StubServer.Reply.fail("只能修改自己的车辆");
                    picked.add(e);
                }
                if (picked.size() != ids.size()) return StubServer.Reply.fail("车辆不存在");
                for (Map<String, Object> e : picked) {
                    if (r.param("status").equals("-1")) enquiries.remove(e);
                    else e.put("status", r.param("status").equals("10") ? "sale" : "shelf");
                }
            }
            return StubServer.Reply.ok(done, null);
        });
        server.register("pro/v1/cars-peer/update-price", r -> {
            String why = priceError(r.param("price"));
            if (why != null) return StubServer.Reply.fail(why);
            synchronized (enquiries) {
                for (Map<String, Object> e : enquiries) {
                    if (String.valueOf(e.get("car_id")).equals(r.param("car_id"))) {
                        if (!owner(e, r)) return StubServer.Reply.fail("只能修改自己的车辆");
                        e.put("price", r.param("price"));
                        e.put("priceDesc", r.param("price") + "万");
                        return StubServer.Reply.ok("修改成功", asAsked(e, r));
                    }
                }
            }
            return StubServer.Reply.fail("车辆不存在");
        });
        server.register("demo/carPeerSale/getSaleDetail", r -> {
            synchronized (enquiries) {
                for (Map<String, Object> e : enquiries) {
                    if (String.valueOf(e.get("car_id")).equals(r.param("car_id"))) {
                        Map<String, Object> detail = asAsked(e, r);
                        detail.put("user_tel", e.get("tel")); // the poster's, whom 联系车商 dials
                        return StubServer.Reply.ok("", detail);
                    }
                }
            }
            // else another dealer's car of the wholesale list (PricePaths' "price.peer.sales")
            for (Map<String, Object> e : AccountPaths.list(server, "price.peer.sales")) {
                if (String.valueOf(e.get("car_id")).equals(r.param("car_id"))) return StubServer.Reply.ok("", e);
            }
            return StubServer.Reply.fail("车辆不存在");
        });
    }

    /** id, name, colour value of the plate backgrounds and of the plate fonts a template may take. */
    private static final String[][] PLATE_BG = {{"1", "蓝底", "#0055a5"}, {"2", "黄底", "#f5c400"}, {"3", "绿底", "#1aa64a"}, {"4", "白底", "#ffffff"}};
    private static final String[][] PLATE_FONT = {{"1", "白字", "#ffffff"}, {"2", "黑字", "#000000"}};

    private static Map<String, Object> plateColor(String[][] table, String id) {
        for (String[] c : table) {
            if (!c[0].equals(id)) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", c[0]);
            info.put("name", c[1]);
            info.put("value", c[2]);
            return info;
        }
        return null;
    }

    /**
     * Plate templates ("plate.templates", each user's own by tel, at most 5 a user) and the replace tasks run with them ("plate.tasks"): a task
     * replaces the plate in each of its images; it counts as running until its status is first asked.
     */
    @SuppressWarnings("unchecked")
    private static void registerPlates(StubServer server, AtomicInteger lastId) {
        List<Map<String, Object>> templates = (List<Map<String, Object>>)
                server.store.computeIfAbsent("plate.templates", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> tasks = (List<Map<String, Object>>)
                server.store.computeIfAbsent("plate.tasks", k -> new ArrayList<Map<String, Object>>());
        server.register("pro/v1/custom-license/template-list", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (templates) {
                data.put("template_list", templates.stream().filter(t -> owner(t, r)).collect(java.util.stream.Collectors.toList()));
            }
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/custom-license/template-arguments", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Object[] t : new Object[][]{{"bg_color_info", PLATE_BG}, {"font_color_info", PLATE_FONT}}) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] c : (String[][]) t[1]) list.add(plateColor((String[][]) t[1], c[0]));
                data.put((String) t[0], list);
            }
            return StubServer.Reply.ok("", data);
        });
        // A new template without template_id, else the one with that id changed; named after its colours.
        server.register("pro/v1/custom-license/submit-template", r -> {
            Map<String, Object> bg = plateColor(PLATE_BG, r.param("bg_color")), font = plateColor(PLATE_FONT, r.param("font_color"));
            if (bg == null) return StubServer.Reply.fail("请选择车牌背景色");
            if (font == null) return StubServer.Reply.fail("请选择字体颜色");
            if (r.param("content").trim().isEmpty()) return StubServer.Reply.fail("请输入车牌内容");
            synchronized (templates) {
                Map<String, Object> t = null;
                for (Map<String, Object> o : templates) if (o.get("template_id").equals(r.param("template_id")) && owner(o, r)) t = o;
                if (t == null && !r.param("template_id").isEmpty()) return StubServer.Reply.fail("模板不存在");
                if (t == null && templates.stream().filter(o -> owner(o, r)).count() >= 5) return StubServer.Reply.fail("最多添加5个模板");
                if (t == null) {
                    t = new LinkedHashMap<>();
                    t.put("template_id", String.valueOf(lastId.incrementAndGet()));
                    t.put("tel", r.param("tel"));
                    templates.add(t);
                }
                t.put("template_name", bg.get("name") + "" + font.get("name"));
                t.put("content", r.param("content").trim());
                t.put("bg_color_info", bg);
                t.put("font_color_info", font);
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("id", "2".equals(r.param("font_type")) ? "2" : "1");
                t.put("font_type_info", type);
                return StubServer.Reply.ok("保存成功", t);
            }
        });
        server.register("pro/v1/custom-license/delete-template", r -> {
            synchronized (templates) {
                return templates.removeIf(t -> t.get("template_id").equals(r.param("template_id")) && owner(t, r))
                        ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("模板不存在");
            }
        });
        // img_info: a JSON array of the uploaded image urls.
        server.register("pro/v1/custom-license/submit-replace-task", r -> {
            List<?> urls = new com.google.gson.Gson().fromJson(r.param("img_info").isEmpty() ? "[]" : r.param("img_info"), List.class);
            if (urls.isEmpty()) return StubServer.Reply.fail("请上传图片");
            boolean known;
            synchronized (templates) {
                known = templates.stream().anyMatch(t -> t.get("template_id").equals(r.param("template_id")) && owner(t, r));
            }
            if (!known) return StubServer.Reply.fail("模板不存在");
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("record_id", String.valueOf(lastId.incrementAndGet()));
            task.put("template_id", r.param("template_id"));
            task.put("count", String.valueOf(urls.size()));
            task.put("origin_img_path", String.valueOf(urls.get(0)));
            task.put("status", "1");
            task.put("images", urls);
            synchronized (tasks) {
                tasks.add(0, task);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("message", "已提交" + urls.size() + "张图片，替换完成后可在替换历史中查看");
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/custom-license/replace-task-list", r -> {
            List<Map<String, Object>> list = page(tasks, r);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("task_list", list);
            data.put("next_page", list.size() == (r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"))));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/custom-license/replace-task-status", r -> {
            Map<String, Object> task = task(tasks, r.param("record_id"));
            if (task == null) return StubServer.Reply.fail("记录不存在");
            String was = String.valueOf(task.get("status"));
            task.put("status", "2");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", "2");
            data.put("message", "1".equals(was) ? "" : "替换已完成");
            return StubServer.Reply.ok("", data);
        });
        // Each image of the task: the replaced one once the task is done.
        server.register("pro/v1/custom-license/replace-task-detail", r -> {
            Map<String, Object> task = task(tasks, r.param("record_id"));
            if (task == null) return StubServer.Reply.fail("记录不存在");
            List<Map<String, Object>> info = new ArrayList<>();
            for (Object url : (List<?>) task.get("images")) {
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("record_id", task.get("record_id"));
                one.put("template_id", task.get("template_id"));
                one.put("status", task.get("status"));
                one.put("origin_path", url);
                one.put("change_img_path", "2".equals(task.get("status")) ? url + "?plate=" + task.get("template_id") : null);
                info.add(one);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("task_info", info);
            return StubServer.Reply.ok("", data);
        });
        // record_id: one id or a comma list; a running task is kept.
        server.register("pro/v1/custom-license/delete-replace-task", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("record_id").split(","));
            synchronized (tasks) {
                return tasks.removeIf(t -> ids.contains(t.get("record_id")) && !"1".equals(t.get("status")))
                        ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("记录不存在或正在替换");
            }
        });
    }

    private static Map<String, Object> task(List<Map<String, Object>> tasks, String recordId) {
        synchronized (tasks) {
            for (Map<String, Object> t : tasks) if (t.get("record_id").equals(recordId)) return t;
        }
        return null;
    }

    /**
     * The configs of the catalogue's models (year, displacement, gearbox) and which differ among the models asked
     * for; a VIN order's model is fixed by vin_determine_model.
     */
    private static void registerModelConfigs(StubServer server, List<Map<String, Object>> orders) {
        server.register("pro/v1/car/model-diff-config", r -> {
            List<Map<String, Object>> models = new ArrayList<>();
            java.util.Set<String> all = new java.util.LinkedHashSet<>(), common = null;
            for (String id : r.param("model_id").split(",")) {
                String[] m = CarPaths.model(id.trim());
                if (m == null) continue;
                List<String> params = java.util.Arrays.asList(m[2], m[5] + "L", m[6] + "挡");
                all.addAll(params);
                if (common == null) common = new java.util.LinkedHashSet<>(params);
                else common.retainAll(params);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("model_id", Integer.parseInt(m[0]));
                info.put("series_id", Integer.parseInt(m[1]));
                info.put("model_name", m[2] + " " + m[3]);
                info.put("price", m[4]);
                info.put("model_liter", m[5]);
                info.put("model_gear", m[6]);
                int year = Integer.parseInt(m[2].substring(0, 4));
                info.put("min_reg_year", year);
                info.put("max_reg_year", year + 1);
                info.put("parameters", params);
                info.put("standard_config", params);
                info.put("net_pic", new ArrayList<>());
                models.add(info);
            }
            if (models.isEmpty()) return StubServer.Reply.fail("未查询到车型");
            all.removeAll(common);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("diff_config", new ArrayList<>(all));
            data.put("model_list", models);
            return StubServer.Reply.ok("", data);
        });
        server.register("api/inception/order_authorized/vin_determine_model", r -> {
            if (CarPaths.model(r.param("model_id")) == null) return StubServer.Reply.fail("车型不存在");
            synchronized (orders) {
                for (Map<String, Object> o : orders) {
                    if (!o.get("order_id").equals(r.param("order_id")) || !owner(o, r)) continue;
                    o.put("model_id", r.param("model_id"));
                    return StubServer.Reply.ok("", o);
                }
            }
            return StubServer.Reply.fail("订单不存在");
        });
    }

    /**
     * Used-car price in 万元, two decimals: the new price loses 15% a year of age and 2% per 1万 km,
     * never below a tenth of the new price.
     */
    static String estimate(double newPrice, int regYear, double mileWan, int thisYear) {
        double price = newPrice * Math.pow(0.85, Math.max(0, thisYear - regYear)) * Math.max(0, 1 - 0.02 * mileWan);
        return String.format(java.util.Locale.ROOT, "%.2f", Math.max(price, newPrice / 10));
    }

    /** A price in 万元: a positive number with at most two decimals. */
    static String priceError(String price) {
        if (!price.matches("\\d+(\\.\\d{1,2})?")) return "请输入正确的价格";
        return Double.parseDouble(price) > 0 ? null : "价格必须大于0";
    }

    /** page (from 1) of page_size (default 20) items. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, StubServer.Request r) {
        synchronized (all) {
            return AccountPaths.page(all, r);
        }
    }
}
