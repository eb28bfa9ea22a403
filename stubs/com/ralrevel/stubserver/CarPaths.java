// Stand-in for the server's car selector paths (brands, series, models, search by name; part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small catalogue: brands by initial, each brand's series by group, each series' models by year. */
final class CarPaths {

    /** id, initial, name */
    static final String[][] BRANDS = {
            {"1", "A", "奥迪"}, {"2", "B", "宝马"}, {"3", "B", "奔驰"}, {"4", "B", "本田"}, {"5", "D", "大众"},
            {"6", "F", "丰田"}, {"7", "F", "福特"}, {"8", "R", "日产"}, {"9", "X", "现代"},
    };
    /** id, name of the series levels */
    private static final String[][] LEVELS = {{"1", "紧凑型车"}, {"2", "中型车"}, {"3", "中大型车"}, {"4", "SUV"}};
    /** id, brand id, group, name, lowest price, highest price, level id */
    static final String[][] SERIES = {
            {"101", "1", "一汽-大众奥迪", "奥迪A4L", "30.58", "39.68", "2"}, {"102", "1", "一汽-大众奥迪", "奥迪A6L", "42.79", "65.28", "3"},
            {"103", "1", "奥迪(进口)", "奥迪Q7", "63.88", "92.88", "4"}, {"201", "2", "华晨宝马", "宝马3系", "29.39", "40.99", "2"},
            {"202", "2", "华晨宝马", "宝马5系", "42.69", "55.49", "3"}, {"301", "3", "北京奔驰", "奔驰C级", "32.52", "38.42", "2"},
            {"401", "4", "广汽本田", "雅阁", "17.98", "25.98", "2"}, {"501", "5", "上汽大众", "帕萨特", "18.19", "26.19", "2"},
            {"502", "5", "一汽-大众", "迈腾", "18.69", "30.99", "2"}, {"601", "6", "一汽丰田", "卡罗拉", "11.98", "15.98", "1"},
            {"701", "7", "长安福特", "福克斯", "11.18", "15.98", "1"}, {"801", "8", "东风日产", "轩逸", "9.98", "17.49", "1"},
            {"901", "9", "北京现代", "伊兰特", "9.98", "14.68", "1"},
    };
    /** id, series id, year, name, price, liter, gear type */
    static final String[][] MODELS = {
            {"10101", "101", "2020款", "40 TFSI 时尚型", "30.58", "2.0", "自动"},
            {"10102", "101", "2020款", "45 TFSI quattro 臻选动感型", "39.68", "2.0", "自动"},
            {"10103", "101", "2019款", "35 TFSI 进取型", "29.98", "1.4", "自动"},
            {"10201", "102", "2020款", "45 TFSI 臻选致雅型", "42.79", "2.0", "自动"},
            {"20101", "201", "2020款", "325Li M运动套装", "32.39", "2.0", "自动"},
            {"20102", "201", "2019款", "320i 运动套装", "29.39", "2.0", "手动"},
            {"50101", "501", "2020款", "280TSI 商务版", "18.19", "1.4", "自动"},
            {"50102", "501", "2018款", "1.8TSI 尊荣版", "20.59", "1.8", "手动"},
            {"60101", "601", "2019款", "1.2T S-CVT GL", "11.98", "1.2", "自动"},
            {"50201", "502", "2019款", "330TSI DSG 领先型", "18.69", "2.0", "自动"},
            {"50202", "502", "2020款", "380TSI DSG 豪华型", "24.69", "2.0", "自动"},
    };

    /** The highlight features a model's configuration may hold: name and the app's icon of it. */
    static final String[][] FEATURES = {{"LED大灯", "highlight_led"}, {"倒车影像", "highlight_camera"}, {"定速巡航", "highlight_cruise"},
            {"无钥匙进入", "highlight_keyless"}, {"一键启动", "highlight_start"}, {"自动空调", "highlight_air"}, {"GPS导航", "highlight_navigation"},
            {"全景天窗", "highlight_sunroof"}, {"座椅加热", "highlight_seat"}, {"电动尾门", "highlight_tailgate"}};

    /** The features (indices of FEATURES) of each model's configuration, by model id. */
    static final String[][] MODEL_FEATURES = {{"10101", "012345678"}, {"10102", "0123456789"}, {"10103", "012345"}, {"10201", "0123456789"},
            {"20101", "0123456789"}, {"20102", "012356"}, {"50101", "012345678"}, {"50102", "0123456789"}, {"60101", "0125"},
            {"50201", "012345678"}, {"50202", "0123456789"}};

    /** The highlight features (name, icon) of the model with this id, in order; none for a model not held. */
    static List<String[]> features(String modelId) {
        List<String[]> found = new ArrayList<>();
        for (String[] m : MODEL_FEATURES) if (m[0].equals(modelId)) for (char i : m[1].toCharArray()) found.add(FEATURES[i - '0']);
        return found;
    }

    /** The highlight features (id, name) of these ids (a comma list), all of them for null. */
    static List<Map<String, Object>> highlights(String ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < FEATURES.length; i++) if (ids == null || java.util.Arrays.asList(ids.split(",")).contains(String.valueOf(i + 1)))
            list.add(CarSourcePaths.row("id", String.valueOf(i + 1), "name", FEATURES[i][0]));
        return list;
    }

    /** Whether the model with this id holds the highlight feature of this id (FEATURES' place, from 1). */
    static boolean holds(String modelId, String featureId) {
        int at = featureId.matches("[1-9]\\d{0,8}") ? Integer.parseInt(featureId) : 0;
        return at > 0 && at <= FEATURES.length && features(modelId).contains(FEATURES[at - 1]);
    }

    /** The model row (id, series id, year, name, price, liter, gear) with this id or name; null when none. */
    static String[] model(String idOrName) {
        for (String[] m : MODELS) if (m[0].equals(idOrName) || m[3].equals(idOrName)) return m;
        return null;
    }

    /** brand_name and series_name of the catalogue's brand and series with these ids (only those found). */
    static Map<String, Object> names(String brandId, String seriesId) {
        Map<String, Object> names = new LinkedHashMap<>();
        for (String[] s : SERIES) if (s[0].equals(seriesId)) brandId = s[1];
        for (String[] b : BRANDS) if (b[0].equals(brandId)) names.put("brand_name", b[2]);
        for (String[] s : SERIES) if (s[0].equals(seriesId)) names.put("series_name", s[3]);
        return names;
    }

    static void register(StubServer server) {
        // The highlight features platform cars are filtered by (cache_version's highlight_config), id their place from 1.
        server.register("pro/v1/car/highlight-config", r -> StubServer.Reply.ok("", CarSourcePaths.row("list", highlights(null))));
        // Brands grouped by initial; with unlimited=1 the no-limit brand "#" comes first.
        server.register("api/v246/util/brand/list", r -> {
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            if ("1".equals(r.param("unlimited"))) groups.put("#", new ArrayList<>(Collections.singletonList(brand(0, "不限品牌"))));
            for (String[] b : BRANDS) {
                groups.computeIfAbsent(b[1], k -> new ArrayList<>()).add(brand(Integer.parseInt(b[0]), b[2]));
            }
            return StubServer.Reply.ok("", groups).put("initial", new ArrayList<>(groups.keySet()));
        });
        // The brand's series by group, "keys" giving the group order; no series gives data [].
        server.register("api/v246/util/brand/find_series_by_brand", r -> {
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (String[] s : SERIES) {
                if (!s[1].equals(r.param("brand"))) continue;
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("id", Integer.parseInt(s[0]));
                one.put("name", s[3]);
                one.put("alias_name", s[3]);
                one.put("price_range_low", s[4]);
                one.put("price_range_high", s[5]);
                groups.computeIfAbsent(s[2], k -> new ArrayList<>()).add(one);
            }
            return StubServer.Reply.ok("", groups.isEmpty() ? new ArrayList<>() : groups)
                    .put("keys", new ArrayList<>(groups.keySet()));
        });
        // The series' models by year, with the gearboxes and, per gearbox, the displacements they come with.
        server.register("api/v286/util/series/find_model_by_series", r -> {
            Map<String, List<Map<String, Object>>> years = new LinkedHashMap<>();
            Map<String, List<Map<String, String>>> liters = new LinkedHashMap<>();
            for (String[] m : MODELS) {
                if (!m[1].equals(r.param("series"))) continue;
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("id", Integer.parseInt(m[0]));
                one.put("name", m[3]);
                one.put("full_name", m[2] + " " + m[3]);
                one.put("price", Double.parseDouble(m[4]));
                one.put("liter", m[5]);
                one.put("gear_type", m[6]);
                int year = Integer.parseInt(m[2].substring(0, 4));
                one.put("min_reg_year", year - 1);
                one.put("max_reg_year", year + 1);
                // Made from the year before the model year up to the model year.
                one.put("min_make_year", year - 1);
                one.put("max_make_year", year);
                years.computeIfAbsent(m[2], k -> new ArrayList<>()).add(one);
                List<Map<String, String>> gearLiters = liters.computeIfAbsent(m[6], k -> new ArrayList<>());
                Map<String, String> liter = new LinkedHashMap<>();
                liter.put("name", m[5] + "L");
                liter.put("value", m[5]);
                if (!gearLiters.contains(liter)) gearLiters.add(liter);
            }
            return StubServer.Reply.ok("", years).put("keys", new ArrayList<>(years.keySet()))
                    .put("gears", new ArrayList<>(liters.keySet())).put("liters", liters);
        });
        // The new-car selector's series of a brand: the same groups and keys.
        server.register("api/lib/util/brand/find_series_by_brand", server.handler("api/v246/util/brand/find_series_by_brand"));
        // The levels some series of the catalogue belong to: a bare array of {id, name}.
        server.register("api/v246/util/series/all_series_level", r -> {
            List<Map<String, Object>> levels = new ArrayList<>();
            for (String[] l : LEVELS) {
                for (String[] s : SERIES) {
                    if (!s[6].equals(l[0])) continue;
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("id", l[0]);
                    one.put("name", l[1]);
                    levels.add(one);
                    break;
                }
            }
            return StubServer.Reply.raw(levels);
        });
        // Hot brands: a bare array of {brand, title}.
        server.register("api/v245/util/brand/hot_brand_list", r -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (String[] b : BRANDS) hot.add(hit(b[0], null, b[2], null));
            return StubServer.Reply.raw(hot);
        });
        server.register("api/v246/util/brand/hot_brand_list", server.handler("api/v245/util/brand/hot_brand_list"));
        // Hot searches: a bare array of {brand, series, title}, the first series of the catalogue.
        server.register("api/v246/util/brand/hot_search_list", r -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (int i = 0; i < 6; i++) hot.add(hit(SERIES[i][1], SERIES[i][0], SERIES[i][3], null));
            return StubServer.Reply.raw(hot);
        });
        // Brands and series whose name holds the keyword ("string"); a brand hit has series "0".
        server.register("api/lib/util/fuzzy/brand_or_series", r -> {
            String keyword = r.param("string").trim();
            List<Map<String, Object>> hits = new ArrayList<>();
            if (keyword.isEmpty()) return StubServer.Reply.raw(hits);
            for (String[] b : BRANDS) {
                if (b[2].contains(keyword)) hits.add(hit(b[0], "0", b[2], b[2]));
            }
            for (String[] s : SERIES) {
                if (s[3].contains(keyword)) hits.add(hit(s[1], s[0], s[3], brandName(s[1])));
            }
            return StubServer.Reply.raw(hits);
        });
        // The home and car-list searches (ModelNameSearchActivity), under data.list: hot series, then brands, series and models
        // of the catalogue whose name holds model_name (type 0 a brand or series by ids, 1 a model by name); search-model
        // answers whether the catalogue holds a brand, series or model whose name holds it.
        server.register("pro/v1/home/hot_search_list", r -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (int i = 0; i < 6; i++) hot.add(found(SERIES[i][1], SERIES[i][0], SERIES[i][3]));
            return StubServer.Reply.ok("", Collections.singletonMap("list", hot));
        });
        server.register("pro/v1/home/brand_or_series", r -> {
            String keyword = r.param("model_name").trim();
            List<Map<String, Object>> hits = new ArrayList<>();
            for (String[] b : BRANDS) if (!keyword.isEmpty() && b[2].contains(keyword)) hits.add(found(b[0], "0", b[2]));
            for (String[] s : SERIES) if (!keyword.isEmpty() && (s[3] + brandName(s[1])).contains(keyword)) hits.add(found(s[1], s[0], s[3]));
            for (String[] m : MODELS) {
                Map<String, Object> names = names(null, m[1]);
                String name = names.get("series_name") + " " + m[2] + " " + m[3];
                if (!keyword.isEmpty() && (names.get("brand_name") + name).contains(keyword)) {
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("type", 1);
                    one.put("title", name);
                    hits.add(one);
                }
            }
            return StubServer.Reply.ok("", Collections.singletonMap("list", hits));
        });
        server.register("pro/v1/platform-car/search-model", r -> {
            String name = r.param("model_name").trim();
            boolean known = false;
            for (String[] m : MODELS) known |= !name.isEmpty() && (names(null, m[1]).get("brand_name") + " " + names(null, m[1]).get("series_name") + " " + m[2] + " " + m[3]).contains(name);
            for (String[] s : SERIES) known |= !name.isEmpty() && (brandName(s[1]) + " " + s[3]).contains(name);
            return known ? StubServer.Reply.ok("", null) : StubServer.Reply.fail("未找到该车型");
        });
    }

    /** A search hit of type 0: the brand and series (0: the brand alone) by ids and names. */
    private static Map<String, Object> found(String brand, String series, String title) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("type", 0);
        one.put("title", title);
        one.put("brand", brand);
        one.put("series", series);
        one.put("brand_name", brandName(brand));
        one.put("series_name", "0".equals(series) ? "" : names(brand, series).get("series_name"));
        return one;
    }

    private static Map<String, Object> brand(int id, String name) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("id", id);
        one.put("name", name);
        return one;
    }

    private static Map<String, Object> hit(String brand, String series, String title, String brandName) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("brand", brand);
        if (series != null) one.put("series", series);
        one.put("title", title);
        if (brandName != null) one.put("brand_name", brandName);
        return one;
    }

    private static String brandName(String id) {
        for (String[] b : BRANDS) if (b[0].equals(id)) return b[2];
        return "";
    }
}
