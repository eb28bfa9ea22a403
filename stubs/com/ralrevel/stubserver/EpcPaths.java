// Stand-in for the server's EPC paths (parts catalogue, OE search, fault codes; part of StubServer).
package com.ralrevel.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A VIN is decoded to a model (brand from the maker code, series from the 4th character, model year
 * from the 10th, displacement from the 8th); the parts come from the small catalogue below; queries
 * become orders that the history lists and deletes; a fault code is decoded by its letter and digits.
 */
final class EpcPaths {

    /** brand id, name, letter, epc code, brand group id, maker codes (first three VIN characters). */
    private static final Object[][] BRANDS = {
            {1, "大众", "D", "vw", "11", new String[]{"LSV", "LFV", "WVW"}},
            {2, "宝马", "B", "bmw", "12", new String[]{"LBV", "WBA"}},
            {3, "本田", "B", "honda", "13", new String[]{"LHG", "LVH", "JHM"}},
            {4, "丰田", "F", "toyota", "14", new String[]{"LVG", "LTV", "JTD"}},
    };
    /** series id, brand id, name. */
    private static final Object[][] SERIES = {
            {101, 1, "朗逸"}, {102, 1, "帕萨特"}, {201, 2, "3系"}, {202, 2, "5系"},
            {301, 3, "雅阁"}, {302, 3, "思域"}, {401, 4, "凯美瑞"}, {402, 4, "卡罗拉"},
    };
    /** catalogue groups: id, name; subgroups: id, parent id, name. */
    private static final String[][] GROUPS = {{"10", "发动机"}, {"20", "制动系统"}, {"30", "电气系统"}};
    private static final String[][] SUBGROUPS = {{"1001", "10", "机油滤清器"}, {"2001", "20", "前刹车片"}, {"3001", "30", "火花塞"}, {"1002", "10", "点火系统"}};
    /** OE number, name, brand id, subgroups (a part may sit in several), price, original replacements, aftermarket "maker:number". */
    private static final Object[][] PARTS = {
            {"06A115561B", "机油滤清器", 1, "1001", 45.0, "06A115561", "马勒:OC593/4,曼牌:W719/45"},
            {"1K0698151", "前刹车片", 1, "2001", 380.0, "1K0698151A", "博世:0986494104"},
            {"101905601F", "火花塞", 1, "3001,1002", 60.0, "101905601B", "NGK:BKUR6ET-10"},
            {"11427953129", "机油滤清器", 2, "1001", 120.0, "11427953125", "马勒:OX387D"},
            {"34116858652", "前刹车片", 2, "2001", 680.0, "", "博世:0986494613"},
            {"15400RTA003", "机油滤清器", 3, "1001", 38.0, "15400PLMA01", "曼牌:W610/6"},
            {"45022TVAA01", "前刹车片", 3, "2001", 420.0, "", "博世:0986AB1234"},
            {"90915YZZE1", "机油滤清器", 4, "1001", 35.0, "90915YZZD2", "马勒:OC1166"},
            {"0446506090", "前刹车片", 4, "2001", 450.0, "", "博世:0986AB3456"},
    };
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

    static void register(StubServer server) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> orders = (List<Map<String, Object>>)
                server.store.computeIfAbsent("epc.orders", k -> new ArrayList<Map<String, Object>>());
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("epc.lastOrderId", k -> new AtomicInteger(1000));

        // orders: business_type 33 is an EPC query (by VIN or by a chosen model), 34 a fault code query
        shared(server, "pro/v2/order/create", r -> "33".equals(type(r)) || "34".equals(type(r)), r -> {
            if ("34".equals(r.param("business_type"))) {
                String code = r.param("obd_code").toUpperCase(Locale.ROOT).trim();
                String meaning = decodeFaultCode(code);
                if (meaning == null) return StubServer.Reply.fail("故障码格式不正确");
                Map<String, Object> order = newOrder(lastId, "34", "故障码 " + code, "", r);
                order.put("content", meaning);
                order.put("report_url", PagePaths.url(server, "h5/obdReport?order_id=" + order.get("order_id") + "&code=" + code));
                synchronized (orders) {
                    orders.add(order);
                }
                return StubServer.Reply.ok("查询成功", order);
            }
            Map<String, Object> model;
            Map<String, Object> otherEngine = null;
            if (!r.param("vin").isEmpty()) {
                String vin = r.param("vin").toUpperCase(Locale.ROOT).replace(" ", "");
                if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) return StubServer.Reply.fail("请输入正确的车架号");
                model = decodeVin(vin);
                if (model == null) return StubServer.Reply.fail("未能识别该VIN码对应的车型");
                // an engine letter (not a digit) leaves the displacement open: both engines of the series and year fit
                if (Character.isLetter(vin.charAt(7))) otherEngine = modelOf(((String) model.get("model_id")).replace("2.0L", "1.5L"));
            } else {
                model = modelOf(r.param("model_id"));
                if (model == null) return StubServer.Reply.fail("车型不存在");
            }
            Map<String, Object> order = newOrder(lastId, "33", model.get("model_name") + "", r.param("vin"), r);
            order.put("models", new ArrayList<>(otherEngine == null ? Arrays.asList(model) : Arrays.asList(otherEngine, model)));
            synchronized (orders) {
                orders.add(order);
            }
            return StubServer.Reply.ok("查询成功", CarSourcePaths.row("order_id", order.get("order_id")), 2000);
        });
        // A fault code order's report, and the sample report the server shows before a query.
        server.register("h5/obdReport", r -> {
            Map<String, Object> order = find(orders, r.param("order_id"));
            if (order == null || !"34".equals(order.get("business_type"))) return PagePaths.page("故障码报告", "未找到订单 " + r.param("order_id") + " 的报告");
            return PagePaths.page("故障码报告", order.get("title"), order.get("content"), "查询时间 " + order.get("timestamp"));
        });
        server.register("h5/obdShare", r -> PagePaths.page("故障码报告示例", "故障码 P0301", decodeFaultCode("P0301")));
        shared(server, "pro/v2/order/recent", r -> "33".equals(type(r)) || "34".equals(type(r)), r -> {
            List<Map<String, Object>> list = ordersOf(orders, type(r), r);
            Map<String, Object> data = CarSourcePaths.row("lists", list.subList(0, Math.min(3, list.size())));
            data.put("show_more", list.size() > 3);
            return StubServer.Reply.ok("", data);
        });
        shared(server, "pro/v2/order/list", r -> "33".equals(type(r)) || "34".equals(type(r)), r -> {
            List<Map<String, Object>> list = ordersOf(orders, type(r), r);
            int size = Math.max(1, AccountPaths.toInt(r.param("page_size"), 20));
            int from = Math.max(0, (AccountPaths.toInt(r.param("page"), 1) - 1) * size);
            return StubServer.Reply.ok("", CarSourcePaths.row("lists", from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size))));
        });
        shared(server, "pro/v2/order/detail", r -> find(orders, r.param("order_id")) != null, r -> {
            Map<String, Object> order = find(orders, r.param("order_id"));
            return order == null || !VinPaths.owner(order, r) ? StubServer.Reply.fail("订单不存在") : StubServer.Reply.ok("", order);
        });
        shared(server, "pro/v2/order/delete", r -> "33".equals(type(r)) || "34".equals(type(r)), r -> {
            List<String> ids = Arrays.asList((r.param("order_ids") + "," + r.param("order_id")).split(","));
            boolean removed;
            synchronized (orders) {
                removed = orders.removeIf(o -> ids.contains(String.valueOf(o.get("order_id"))) && VinPaths.owner(o, r));
            }
            return removed ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("记录不存在");
        });

        server.register("pro/v1/epc/configs", r -> {
            Map<String, Object> banner = CarSourcePaths.row("enabled", false);
            banner.put("tip", "免费查询EPC，已查询" + ordersOf(orders, "33", r).size() + "次");
            Map<String, Object> data = CarSourcePaths.row("banner", banner);
            data.put("license_url", PagePaths.url(server, "h5/bappEpcAgreement"));
            data.put("vin_recognize", CarSourcePaths.row("is_show", true));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/obd/configs", r -> {
            Map<String, Object> data = CarSourcePaths.row("banner", CarSourcePaths.row("tip", "免费查询车辆故障码，已查询" + ordersOf(orders, "34", r).size() + "次"));
            data.put("report_example", PagePaths.url(server, "h5/obdShare?report_type=sample"));
            return StubServer.Reply.ok("", data);
        });

        // brands, series and models to choose from
        server.register("pro/v1/epc/brands", r -> {
            List<Object> list = new ArrayList<>();
            LinkedHashSet<Object> initials = new LinkedHashSet<>();
            for (Object[] b : BRANDS) {
                Map<String, Object> item = CarSourcePaths.row("id", b[0]);
                item.put("name", b[1]);
                item.put("letter", b[2]);
                item.put("icon", "");
                list.add(item);
                initials.add(b[2]);
            }
            Map<String, Object> data = CarSourcePaths.row("list", list);
            data.put("initial", new ArrayList<>(initials));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/epc/series-by-brand", r -> {
            List<Object> list = new ArrayList<>();
            for (Object[] s : SERIES) {
                if (String.valueOf(s[1]).equals(r.param("brand_id"))) {
                    Map<String, Object> item = CarSourcePaths.row("id", s[0]);
                    item.put("name", s[2]);
                    item.put("key", brand((Integer) s[1])[1]);
                    list.add(item);
                }
            }
            return list.isEmpty() ? StubServer.Reply.fail("暂无车系") : StubServer.Reply.ok("", CarSourcePaths.row("list", list));
        });
        server.register("pro/v1/epc/model-by-series", r -> {
            Object[] series = series(AccountPaths.toInt(r.param("series_id"), -1));
            if (series == null) return StubServer.Reply.fail("暂无车型");
            List<Object> list = new ArrayList<>();
            for (int year = 2022; year >= 2018; year--) {
                List<Object> models = new ArrayList<>();
                for (String liter : new String[]{"1.5L", "2.0L"}) {
                    Map<String, Object> m = modelOf(series[0] + "_" + year + "_" + liter);
                    Map<String, Object> item = CarSourcePaths.row("id", (Integer) series[0] * 100000 + year * 10 + (liter.startsWith("1") ? 0 : 1));
                    item.put("name", m.get("model_name"));
                    item.put("liter", liter);
                    item.put("gear_type", "自动");
                    models.add(item);
                }
                Map<String, Object> group = CarSourcePaths.row("key", year + "款");
                group.put("models", models);
                list.add(group);
            }
            Map<String, Object> data = CarSourcePaths.row("list", list);
            data.put("gears", Arrays.asList("自动"));
            data.put("liters", Arrays.asList("1.5L", "2.0L"));
            Map<String, Object> gearLiter = CarSourcePaths.row("gear", "自动");
            gearLiter.put("liters", Arrays.asList("1.5L", "2.0L"));
            data.put("gear_liters", Arrays.asList(gearLiter));
            return StubServer.Reply.ok("", data);
        });

        // the catalogue of an order's model: groups, then subgroups with their parts
        server.register("pro/v1/epc/catalog", r -> {
            Map<String, Object> order = find(orders, r.param("order_id"));
            if (order == null) return StubServer.Reply.fail("订单不存在");
            String cata = r.param("cata_id");
            List<Object> list = new ArrayList<>();
            if (cata.isEmpty()) {
                for (String[] g : GROUPS) list.add(busItem(g[0], g[1], false, ""));
            } else {
                int brandId = (Integer) ((Map<?, ?>) ((List<?>) order.get("models")).get(0)).get("brand_id");
                for (String[] s : SUBGROUPS) {
                    if (!s[1].equals(cata)) continue;
                    for (Object[] p : PARTS) {
                        if (inGroup(p, s[0]) && (Integer) p[2] == brandId) {
                            list.add(busItem(s[0], s[2], true, "oemPartDetail?oe=" + p[0] + "&order_id=" + order.get("order_id") + "&cata_id=" + s[0] + "&vin=" + order.get("vin")));
                        }
                    }
                }
                if (list.isEmpty()) return StubServer.Reply.fail("暂无EPC信息");
            }
            Map<String, Object> data = CarSourcePaths.row("list", list);
            data.put("cata_level", cata.isEmpty() ? 1 : 2);
            data.put("show_type", cata.isEmpty() ? 0 : 1);
            return StubServer.Reply.ok("", data);
        });

        // OE numbers: search, brands, detail, fitting models, groups, replacement numbers
        server.register("pro/v1/epc/oe-search", r -> {
            List<Object> list = new ArrayList<>();
            Map<String, Object> model = modelOf(r.param("model_id"));
            for (Object[] p : matching(r.param("oe"))) {
                if (model != null && !model.get("brand_id").equals(p[2])) continue;
                Map<String, Object> item = partItem(p);
                item.put("model_id", model == null ? "" : r.param("model_id"));
                list.add(item);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("list", list), 2000);
        });
        server.register("pro/v1/epc/oe-brand", r -> {
            List<Object> list = new ArrayList<>();
            for (Object[] p : matching(r.param("oe"))) {
                Object[] b = brand((Integer) p[2]);
                Map<String, Object> item = CarSourcePaths.row("brand_group_id", Integer.parseInt((String) b[4]));
                item.put("brand_epc", b[3]);
                item.put("name", b[1]);
                list.add(item);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("list", list));
        });
        server.register("pro/v1/epc/oe-detail", r -> {
            Object[] p = part(r.param("oe"));
            if (p == null) return StubServer.Reply.fail("未找到该OE号");
            Object[] b = brand((Integer) p[2]);
            Map<String, Object> data = CarSourcePaths.row("oe", p[0]);
            data.put("name", p[1]);
            data.put("price", p[4]);
            data.put("number", 1);
            data.put("callout", "1");
            Map<String, Object> brand = CarSourcePaths.row("id", b[0]);
            brand.put("name", b[1]);
            brand.put("epc", b[3]);
            brand.put("group_id", b[4]);
            data.put("brand", brand);
            Map<String, Object> counts = CarSourcePaths.row("applicable_models", fittingModels(p).size());
            counts.put("oe_replace_number", replacements(p, true).size());
            counts.put("replace_number", replacements(p, false).size());
            data.put("counts", counts);
            data.put("pic", new ArrayList<>());
            Map<String, Object> share = CarSourcePaths.row("title", b[1] + " " + p[1] + " " + p[0]);
            share.put("subtitle", "OE号 " + p[0]);
            share.put("url", PagePaths.url(server, "h5/oeShare?oe=" + p[0]));
            data.put("share", share);
            data.put("pic_share", share);
            return StubServer.Reply.ok("", data);
        });
        server.register("h5/oeShare", r -> {
            Object[] p = part(r.param("oe"));
            if (p == null) return PagePaths.page("配件详情", "未找到OE号 " + r.param("oe"));
            return PagePaths.page(brand((Integer) p[2])[1] + " " + p[1], "OE号 " + p[0], "参考价 " + p[4] + " 元", "适用车型 " + fittingModels(p).size() + " 款");
        });
        server.register("pro/v1/epc/applicable-models", r -> {
            Object[] p = part(r.param("oe"));
            return p == null ? StubServer.Reply.fail("未找到该OE号") : StubServer.Reply.ok("", CarSourcePaths.row("list", fittingModels(p)));
        });
        server.register("pro/v1/epc/oe-replace-number", r -> {
            Object[] p = part(r.param("oe"));
            return p == null ? StubServer.Reply.fail("未找到该OE号") : StubServer.Reply.ok("", CarSourcePaths.row("list", replacements(p, "1".equals(r.param("type")))));
        });
        server.register("pro/v1/epc/oe-model-groups", r -> {
            Object[] p = part(r.param("oe"));
            if (p == null) return StubServer.Reply.fail("未找到该OE号");
            List<Object> list = new ArrayList<>();
            for (String[] s : SUBGROUPS) {
                if (!inGroup(p, s[0])) continue;
                Map<String, Object> g = CarSourcePaths.row("id", Integer.parseInt(s[0]));
                g.put("cata_id", s[0]);
                g.put("cata_name", s[2]);
                g.put("group_name", groupName(s[1]));
                g.put("level", 2);
                g.put("oe", p[0]);
                g.put("brand_epc", brand((Integer) p[2])[3]);
                g.put("oe_list_url", "oemPartDetail?oe=" + p[0] + "&model_id=" + r.param("model_id"));
                list.add(g);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("list", list));
        });
    }

    /** The model a VIN stands for, or null when its maker code is not in the data set. */
    static Map<String, Object> decodeVin(String vin) {
        Object[] brand = null;
        for (Object[] b : BRANDS) {
            if (Arrays.asList((String[]) b[5]).contains(vin.substring(0, 3))) brand = b;
        }
        int yearIndex = YEAR_CODES.indexOf(vin.charAt(9));
        if (brand == null || yearIndex < 0) return null;
        List<Object[]> series = new ArrayList<>();
        for (Object[] s : SERIES) if (s[1].equals(brand[0])) series.add(s);
        Object[] s = series.get(vin.charAt(3) % series.size());
        int year = yearIndex < 21 ? 2010 + yearIndex : 2001 + yearIndex - 21;
        return modelOf(s[0] + "_" + year + "_" + (Character.isDigit(vin.charAt(7)) && (vin.charAt(7) - '0') % 2 == 0 ? "1.5L" : "2.0L"));
    }

    /** model id "series_year_liter" (or its number series*100000 + year*10 + 0 for 1.5L, 1 for 2.0L) → the order's model entry. */
    private static Map<String, Object> modelOf(String modelId) {
        int n = AccountPaths.toInt(modelId, -1);
        if (n > 0) modelId = n / 100000 + "_" + n / 10 % 10000 + "_" + (n % 10 == 0 ? "1.5L" : "2.0L");
        String[] parts = modelId.split("_");
        Object[] s = parts.length == 3 ? series(AccountPaths.toInt(parts[0], -1)) : null;
        if (s == null) return null;
        Object[] b = brand((Integer) s[1]);
        Map<String, Object> m = CarSourcePaths.row("brand_id", b[0]);
        m.put("brand_name", b[1]);
        m.put("icon", "");
        m.put("model_id", modelId);
        m.put("model_name", b[1] + " " + s[2] + " " + parts[1] + "款 " + parts[2] + " 自动");
        m.put("detail_url", "");
        return m;
    }

    /** P powertrain, C chassis, B body, U network; 0/2 generic, 1/3 maker codes; then the subsystem. */
    static String decodeFaultCode(String code) {
        if (!code.matches("[PCBU][0-3][0-9A-F]{3}")) return null;
        String system = "PCBU".indexOf(code.charAt(0)) == 0 ? "动力系统" : code.charAt(0) == 'C' ? "底盘系统" : code.charAt(0) == 'B' ? "车身系统" : "网络通讯";
        String kind = (code.charAt(1) == '0' || code.charAt(1) == '2') ? "通用故障码" : "厂商自定义故障码";
        String[] powertrain = {"燃油和空气计量", "燃油和空气计量", "燃油和空气计量(喷油器)", "点火系统或缺火", "辅助排放控制",
                "车速和怠速控制", "电脑和输出电路", "变速器", "变速器", "控制模块"};
        String sub = code.charAt(0) == 'P' && Character.isDigit(code.charAt(2)) ? " - " + powertrain[code.charAt(2) - '0'] : "";
        return system + sub + "（" + kind + "）";
    }

    private static List<Object[]> matching(String oe) {
        String key = normalize(oe);
        List<Object[]> list = new ArrayList<>();
        if (key.length() < 3) return list;
        for (Object[] p : PARTS) if (((String) p[0]).contains(key) || ((String) p[5]).contains(key)) list.add(p);
        return list;
    }

    private static boolean inGroup(Object[] p, String subgroup) {
        return Arrays.asList(((String) p[3]).split(",")).contains(subgroup);
    }

    private static Object[] part(String oe) {
        String key = normalize(oe);
        for (Object[] p : PARTS) if (p[0].equals(key)) return p;
        return null;
    }

    private static List<Object> fittingModels(Object[] p) {
        List<Object> list = new ArrayList<>();
        for (Object[] s : SERIES) {
            if (!s[1].equals(p[2])) continue;
            for (int year = 2022; year >= 2018; year--) {
                Map<String, Object> m = modelOf(s[0] + "_" + year + "_1.5L");
                Map<String, Object> item = CarSourcePaths.row("brand_id", String.valueOf(p[2]));
                item.put("model_id", m.get("model_id"));
                item.put("name", m.get("model_name"));
                list.add(item);
            }
        }
        return list;
    }

    /** original: the maker's superseded numbers; else the aftermarket numbers of other makers. */
    private static List<Object> replacements(Object[] p, boolean original) {
        List<Object> list = new ArrayList<>();
        for (String entry : ((String) (original ? p[5] : p[6])).split(",")) {
            if (entry.isEmpty()) continue;
            String[] makerNumber = original ? new String[]{(String) brand((Integer) p[2])[1], entry} : entry.split(":");
            Map<String, Object> item = CarSourcePaths.row("brand_name", makerNumber[0]);
            item.put("replace_number", makerNumber[1]);
            item.put("oe_name", p[1]);
            item.put("is_oe", original);
            item.put("price", original ? p[4] : Math.round((Double) p[4] * 0.6));
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> partItem(Object[] p) {
        Object[] b = brand((Integer) p[2]);
        Map<String, Object> item = CarSourcePaths.row("oe", p[0]);
        item.put("name", p[1]);
        item.put("brand_name", b[1]);
        item.put("brand_epc", b[3]);
        item.put("brand_group_id", b[4]);
        return item;
    }

    private static Map<String, Object> busItem(String id, String name, boolean last, String url) {
        Map<String, Object> item = CarSourcePaths.row("id", id);
        item.put("name", name);
        item.put("is_last", last);
        item.put("pic", "");
        item.put("oe_list_url", url);
        return item;
    }

    private static Map<String, Object> newOrder(AtomicInteger lastId, String businessType, String title, String vin, StubServer.Request r) {
        Map<String, Object> order = CarSourcePaths.row("order_id", String.valueOf(lastId.incrementAndGet()), "tel", r.param("tel"));
        order.put("business_type", businessType);
        order.put("title", title);
        order.put("vin", vin);
        order.put("status", 1);
        order.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        order.put("params_url", "");
        return order;
    }

    /** Newest first. */
    private static List<Map<String, Object>> ordersOf(List<Map<String, Object>> orders, String businessType, StubServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (orders) {
            for (Map<String, Object> o : orders) if (o.get("business_type").equals(businessType) && VinPaths.owner(o, r)) list.add(0, o);
        }
        return list;
    }

    private static Map<String, Object> find(List<Map<String, Object>> orders, String id) {
        synchronized (orders) {
            for (Map<String, Object> o : orders) if (o.get("order_id").equals(id)) return o;
        }
        return null;
    }

    /** pro/v2/order/* are shared with the vehicle queries: their requests go to the handler registered before. */
    private static void shared(StubServer server, String path, java.util.function.Predicate<StubServer.Request> epc, StubServer.Handler h) {
        StubServer.Handler other = server.handler(path);
        server.register(path, r -> other == null || epc.test(r) ? h.handle(r) : other.handle(r));
    }

    private static String type(StubServer.Request r) {
        return r.param("business_type").isEmpty() ? "33" : r.param("business_type");
    }

    private static String groupName(String id) {
        for (String[] g : GROUPS) if (g[0].equals(id)) return g[1];
        return "";
    }

    private static Object[] brand(int id) {
        for (Object[] b : BRANDS) if ((Integer) b[0] == id) return b;
        return null;
    }

    private static Object[] series(int id) {
        for (Object[] s : SERIES) if ((Integer) s[0] == id) return s;
        return null;
    }

    private static String normalize(String oe) {
        return oe.toUpperCase(Locale.ROOT).replaceAll("[\\s\\-.]", "");
    }
}
