// Stand-in for the server's coin, user-info, peer-sale, favourite, car-report, valuation, valuation-history, config-diff, remark and dealer-quote paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Coins are the sum of the stored bill entries; reports and deletions change what the store holds. */
final class PricePaths {

    /** city id, city name, dealer name, address, discount off the guide price */
    private static final String[][] DEALERS = {
            {"1", "北京", "北京中汽南方4S店", "丰台区南四环西路188号", "0.08"},
            {"1", "北京", "北京运通兴华4S店", "朝阳区北四环东路65号", "0.05"},
            {"2", "上海", "上海浦东4S店", "浦东新区龙阳路2000号", "0.06"},
    };

    /** use type (sent as car_type), name, what it means */
    private static final String[][] USE_TYPES = {
            {"1", "非营运", "家用、公务等不以营利为目的", "1"},
            {"2", "营运", "出租、客运、货运等以营利为目的", "0.85"},
            {"3", "租赁", "登记为租赁的车辆", "0.9"},
            {"4", "营转非", "曾为营运，已转为非营运", "0.88"},
    };

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        List<Map<String, Object>> bills = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.coin.bills", k -> new ArrayList<Map<String, Object>>());
        // Balance: the coins of the asker's bill entries added up.
        server.register("api/inception/coin_authorized", r -> {
            int coins = 0;
            synchronized (bills) {
                for (Map<String, Object> b : bills) if (VinPaths.owner(b, r)) coins += Integer.parseInt(String.valueOf(b.get("coins")));
            }
            return StubServer.Reply.ok("", String.valueOf(coins));
        });
        // The asker's bills newest first, 20 a page.
        server.register("api/inception/coin_authorized/history", r -> {
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (bills) {
                for (Map<String, Object> b : bills) if (VinPaths.owner(b, r)) mine.add(b);
            }
            int from = Math.min(mine.size(), (page - 1) * 20);
            return StubServer.Reply.ok("", new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + 20))));
        });

        // The user's info: the coin balance is the same sum.
        server.register("demo/UserService/user_info", r -> {
            int coins = 0;
            synchronized (bills) {
                for (Map<String, Object> b : bills) if (VinPaths.owner(b, r)) coins += Integer.parseInt(String.valueOf(b.get("coins")));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("coin", String.valueOf(coins));
            info.put("auction", AccountPaths.auction(server, r));
            return StubServer.Reply.ok("", info);
        });

        // Peers' cars for sale ("price.peer.sales"), those of the subscribed brand/series ("0": any) and colour, page_size a page.
        List<Map<String, Object>> sales = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.peer.sales", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/carPeerSale/getSaleList", r -> {
            List<Map<String, Object>> found = new ArrayList<>(), all = new ArrayList<>();
            // the other users' wholesale cars on sale (VinPaths' "enquiry.mine"), then the peers' of the store
            List<Map<String, Object>> posted = AccountPaths.list(server, "enquiry.mine");
            synchronized (posted) {
                for (Map<String, Object> e : posted) if (!VinPaths.owner(e, r) && !"shelf".equals(e.get("status"))) all.add(VinPaths.asAsked(e, r));
            }
            synchronized (sales) {
                all.addAll(sales);
                for (Map<String, Object> c : all) {
                    if (!r.param("brand_id").equals("0") && !r.param("brand_id").equals(String.valueOf(c.get("brand_id")))) continue;
                    if (!r.param("series_id").equals("0") && !r.param("series_id").equals(String.valueOf(c.get("series_id")))) continue;
                    if (!r.param("color").isEmpty() && !r.param("color").equals(String.valueOf(c.get("color")))) continue;
                    found.add(c);
                }
            }
            int size = Integer.parseInt(r.param("page_size")), from = Math.min(found.size(), (Integer.parseInt(r.param("page")) - 1) * size);
            List<Map<String, Object>> cars = found.subList(from, Math.min(found.size(), from + size));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cars", cars);
            data.put("next_page", from + size < found.size());
            data.put("max_page_id", cars.isEmpty() ? "" : String.valueOf(cars.get(cars.size() - 1).get("car_id")));
            return StubServer.Reply.ok("", data);
        });

        // Favourite cars ("price.favorites"), ordered by the field "sort" names, "asc" or "desc" ("order").
        List<Map<String, Object>> favorites = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.favorites", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/favorite/lister", r -> {
            String field = r.param("sort").equals("update_time") ? "update_date" : r.param("sort").equals("mile_age") ? "mile" : r.param("sort");
            List<Map<String, Object>> list;
            synchronized (favorites) {
                list = new ArrayList<>(favorites);
            }
            java.util.Comparator<Map<String, Object>> by = java.util.Comparator.comparing(f -> String.valueOf(f.get(field)),
                    (a, b) -> a.matches("[\\d.]+") && b.matches("[\\d.]+") ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b));
            if (!field.isEmpty()) list.sort("desc".equals(r.param("order")) ? by.reversed() : by);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", list);
            return StubServer.Reply.ok("", data);
        });

        // Car reports: a reason 1-5 for a car; one report per car and reason.
        Map<String, List<String>> accusations = (Map<String, List<String>>)
                server.store.computeIfAbsent("price.accusations", k -> new LinkedHashMap<String, List<String>>());
        server.register("demo/carStore/postAccuse", r -> {
            if (r.param("car_id").isEmpty()) return StubServer.Reply.fail("车源不存在");
            if (!r.param("content_id").matches("[1-5]")) return StubServer.Reply.fail("请选择举报原因");
            synchronized (accusations) {
                List<String> reasons = accusations.computeIfAbsent(r.param("car_id"), k -> new ArrayList<>());
                if (reasons.contains(r.param("content_id"))) return StubServer.Reply.fail("您已举报过该车源");
                reasons.add(r.param("content_id"));
            }
            return StubServer.Reply.ok("举报成功", null);
        });

        // Deletes the listed valuation reports of one type from the history the valuation paths keep.
        List<Map<String, Object>> history = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.history", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/userService/evalHistoryDelete", r -> {
            List<String> ids = Arrays.asList(r.param("report_ids").split(","));
            int removed = 0;
            synchronized (history) {
                for (int i = history.size() - 1; i >= 0; i--) {
                    Map<String, Object> h = history.get(i);
                    if (ids.contains(String.valueOf(h.get("report_id")))
                            && (r.param("report_type").isEmpty() || r.param("report_type").equals(h.get("report_type")))) {
                        history.remove(i);
                        removed++;
                    }
                }
            }
            return removed == 0 ? StubServer.Reply.fail("记录不存在") : StubServer.Reply.ok("删除成功", null);
        });

        // Report mail: a valid address and some text; kept under "price.mails".
        List<Map<String, String>> mails = (List<Map<String, String>>)
                server.store.computeIfAbsent("price.mails", k -> new ArrayList<Map<String, String>>());
        server.register("demo/evaluate/sendEmail", r -> {
            if (!r.param("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return StubServer.Reply.fail("邮箱格式不正确");
            if (r.param("content").trim().isEmpty()) return StubServer.Reply.fail("发送内容为空");
            synchronized (mails) {
                mails.add(new LinkedHashMap<>(r.params));
            }
            return StubServer.Reply.ok("发送成功", null);
        });

        // Dealer quotes of a model in a city (by names, or by ids for the online list): guide price less the dealer's discount.
        server.register("demo/evaluate/getNewCarShopList", r -> StubServer.Reply.ok("", quotes(r.param("model"), r.param("city"))));
        server.register("api/v246/util/sale_shop/online_shop_list", r -> StubServer.Reply.raw(quotes(r.param("model"), r.param("city"))));

        // A series' models on sale by year, each with the lowest dealer quote in the city (bare body).
        server.register("api/v246/util/series/find_online_model_by_series", r -> {
            Map<String, List<Map<String, Object>>> years = new LinkedHashMap<>();
            List<Object> liters = new ArrayList<>(), gears = new ArrayList<>();
            for (Map<String, Object> m : seriesModels(server, r.param("series"))) {
                String name = String.valueOf(m.get("name"));
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("model_id", m.get("id"));
                one.put("model_name", name);
                one.put("price", String.valueOf(m.get("price")));
                one.put("price_4s", lowest(quotes(name, r.param("city"))));
                one.put("year", Integer.parseInt(String.valueOf(m.get("full_name")).substring(0, 4)));
                one.put("liter", m.get("liter"));
                one.put("gear_type", "手动".equals(m.get("gear_type")) ? 1 : 2);
                years.computeIfAbsent(String.valueOf(one.get("year")), k -> new ArrayList<>()).add(one);
                if (!liters.contains(one.get("liter"))) liters.add(one.get("liter"));
                if (!gears.contains(one.get("gear_type"))) gears.add(one.get("gear_type"));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("model_group", years);
            List<Integer> yearKeys = new ArrayList<>();
            for (String y : years.keySet()) yearKeys.add(Integer.parseInt(y));
            body.put("year_filter", yearKeys);
            body.put("liter_filter", liters);
            body.put("gear_type_filter", gears);
            return StubServer.Reply.raw(body);
        });

        // Valuation of a sheet (params: brand, series, model, city, prov, reg_date yyyy-M, mile in 万公里): the free one
        // must carry the sheet's sign; each report joins the history ("price.history") and can be read again by id.
        java.util.concurrent.atomic.AtomicInteger lastId = (java.util.concurrent.atomic.AtomicInteger)
                server.store.computeIfAbsent("vin.lastId", k -> new java.util.concurrent.atomic.AtomicInteger(1000));
        server.register("demo/evaluate/freePrice", r -> !r.param("sign").equals(com.common.crypt.Crypt.a(null, r.param("params")))
                ? StubServer.Reply.fail("签名错误") : evaluate(server, history, lastId, r, "eval_price"));
        // a precise report only of the asker's paid pricing order of the sheet
        server.register("demo/evaluate/generateBaseEvalPriceByJson", r -> {
            boolean paid = false;
            synchronized (history) {
                for (Map<String, Object> o : history) paid |= r.param("params").equals(o.get("params")) && !"eval_price".equals(o.get("report_type")) && VinPaths.owner(o, r) && PayPaths.paid(o);
            }
            return paid ? evaluate(server, history, lastId, r, "precise_price") : StubServer.Reply.fail("订单未支付");
        });
        server.register("demo/evaluate/generateBaseEvalPriceByReportId", r -> {
            Map<String, Object> h = report(history, r.param("reportId"));
            if (h != null && !"eval_price".equals(h.get("report_type")) && !(VinPaths.owner(h, r) && PayPaths.paid(h))) return StubServer.Reply.fail("订单未支付");
            return h == null ? StubServer.Reply.fail("报告不存在") : StubServer.Reply.ok("", SocialPaths.reportRead(server, h, r));
        });
        // A free valuation not synced to the circle: type 1 this one (its post taken out if already made), 2 also each one from now on.
        server.register("pro/v1/evaluate/cancel-circle", r -> {
            Map<String, Object> h = report(history, r.param("report_id"));
            if (h == null || !VinPaths.owner(h, r) || !r.param("type").matches("[12]")) return StubServer.Reply.fail("报告不存在");
            Map<String, Object> publish = (Map<String, Object>) ((Map<String, Object>) h.get("info")).get("publish");
            synchronized (publish) {
                publish.put("is_show", 0);
                Map<String, Object> post = publish.containsKey("article_id") ? SocialPaths.post(server, "id", publish.get("article_id")) : null;
                List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.get("social.posts");
                if (post != null) synchronized (posts) {
                    posts.remove(post);
                }
            }
            if ("2".equals(r.param("type"))) SocialPaths.noSync(server).add(r.param("tel"));
            return StubServer.Reply.ok("2".equals(r.param("type")) ? "以后的估值都不再同步到小圈子" : "本次估值不再同步到小圈子", null);
        });

        // The report's model against the other models of its series: what differs in year, displacement and gearbox.
        server.register("demo/evaluate/getModelParamDiff", r -> {
            Map<String, Object> h = report(history, r.param("report_id"));
            if (h == null) return StubServer.Reply.fail("报告不存在");
            List<Map<String, Object>> models = seriesModels(server, String.valueOf(h.get("series_id")));
            Map<String, Object> own = null;
            for (Map<String, Object> m : models) if (String.valueOf(m.get("id")).equals(h.get("model_id"))) own = m;
            if (own == null) return StubServer.Reply.fail("车型不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : models) {
                StringBuilder params = new StringBuilder();
                for (String key : new String[]{"full_name", "liter", "gear_type"}) {
                    Object v = key.equals("full_name") ? String.valueOf(m.get(key)).substring(0, 5) : m.get(key);
                    Object o = key.equals("full_name") ? String.valueOf(own.get(key)).substring(0, 5) : own.get(key);
                    if (m == own || !v.equals(o)) params.append(v).append(key.equals("liter") ? "L" : "").append("; ");
                }
                if (m != own && params.length() == 0) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("model_id", String.valueOf(m.get("id")));
                row.put("model_name", m.get("full_name"));
                row.put("params", params.toString());
                row.put("price", String.valueOf(m.get("price")));
                rows.add(m == own ? 0 : rows.size(), row);
            }
            return StubServer.Reply.ok("", rows);
        });

        // The report's model with the series' models of its year, displacement and gearbox: their price range and what they share.
        server.register("demo/evaluate/getModelParamSame", r -> {
            Map<String, Object> h = report(history, r.param("report_id"));
            if (h == null) return StubServer.Reply.fail("报告不存在");
            Map<String, Object> own = null;
            List<Map<String, Object>> models = seriesModels(server, String.valueOf(h.get("series_id")));
            for (Map<String, Object> m : models) if (String.valueOf(m.get("id")).equals(h.get("model_id"))) own = m;
            if (own == null) return StubServer.Reply.fail("车型不存在");
            String year = String.valueOf(own.get("full_name")).substring(0, 5);
            double min = Double.MAX_VALUE, max = 0;
            for (Map<String, Object> m : models) {
                if (!String.valueOf(m.get("full_name")).startsWith(year) || !m.get("liter").equals(own.get("liter")) || !m.get("gear_type").equals(own.get("gear_type"))) continue;
                min = Math.min(min, (Double) m.get("price"));
                max = Math.max(max, (Double) m.get("price"));
            }
            Map<String, Object> same = new LinkedHashMap<>();
            same.put("model_name", own.get("full_name"));
            same.put("year", year);
            same.put("price_min", String.format(Locale.ROOT, "%.2f", min));
            same.put("price_max", String.format(Locale.ROOT, "%.2f", max));
            same.put("gear_type", own.get("gear_type"));
            same.put("liter", own.get("liter") + "L");
            same.put("param", Arrays.asList(year, own.get("liter") + "L", String.valueOf(own.get("gear_type"))));
            return StubServer.Reply.ok("", same);
        });

        // The dealer's remark on a report ("price.remarks" by report id): prices, transfers, comments and items.
        Map<String, Map<String, String>> remarks = (Map<String, Map<String, String>>)
                server.store.computeIfAbsent("price.remarks", k -> new LinkedHashMap<String, Map<String, String>>());
        server.register("demo/remark", r -> {
            if (report(history, r.param("report_id")) == null) return StubServer.Reply.fail("报告不存在");
            if (!r.param("my_c2b_price").isEmpty() && !r.param("my_b2c_price").isEmpty()
                    && Double.parseDouble(r.param("my_b2c_price")) < Double.parseDouble(r.param("my_c2b_price")))
                return StubServer.Reply.fail("零售价必须大于收购价");
            synchronized (remarks) {
                remarks.put(r.param("report_id"), new LinkedHashMap<>(r.params));
            }
            return StubServer.Reply.ok("保存成功", null);
        });
        // The remark's items (收车备注), held from the start: each category's options, none checked, the first one meaning none of the rest.
        List<Map<String, Object>> remarkItems = AccountPaths.list(server, "price.remarkItems");
        if (remarkItems.isEmpty()) for (String[] c : new String[][]{{"外观", "无瑕疵", "划痕", "凹陷", "补漆", "钣金"}, {"内饰", "干净整洁", "磨损", "污渍", "异味"},
                {"机械", "工况良好", "异响", "漏油", "故障灯亮"}, {"手续", "手续齐全", "缺登记证", "缺保单", "有违章"}}) {
            List<Map<String, Object>> options = new ArrayList<>();
            for (String name : Arrays.copyOfRange(c, 1, c.length)) options.add(CarSourcePaths.row("item_name", name, "is_checked", false));
            remarkItems.add(CarSourcePaths.row("category_name", c[0], "comments", "", "items", options));
        }
        server.register("demo/remark/get_items", r -> StubServer.Reply.ok("", remarkItems));
        // The dealer's retail cars: the cars he posted ("carsource.platformCars"), by status ("20" on sale unless set),
        // the statuses asked for given as a comma list; the tabs' counts beside, 20 a page.
        List<Map<String, Object>> posted = (List<Map<String, Object>>)
                server.store.computeIfAbsent("carsource.platformCars", k -> new ArrayList<Map<String, Object>>());
        server.register("pro/v1/car-retail/get-car-list", r -> {
            List<String> asked = Arrays.asList(r.param("status").split(","));
            List<Map<String, Object>> found = new ArrayList<>();
            int[] num = new int[3];
            synchronized (posted) {
                for (Map<String, Object> c : posted) {
                    if (!VinPaths.owner(c, r)) continue;
                    String status = c.containsKey("status") ? String.valueOf(c.get("status")) : "20";
                    num[status.equals("20") ? 0 : status.matches("-2|10") ? 1 : 2]++;
                    if (!asked.contains(status)) continue;
                    Map<String, Object> car = new LinkedHashMap<>();
                    car.put("car_id", String.valueOf(c.get("id")));
                    car.put("car_name", c.get("title"));
                    car.put("desc", c.get("desc"));
                    car.put("priceDesc", c.get("priceDesc"));
                    car.put("price_desc", c.get("priceDesc")); // the name the list's rows read
                    car.put("price", c.get("price"));
                    car.put("status", status);
                    car.put("pic", c.containsKey("pic_url") ? String.valueOf(c.get("pic_url")) : "");
                    car.put("is_top", CarSourcePaths.stuck(c));
                    found.add(car);
                }
            }
            found.sort(java.util.Comparator.comparing(car -> !(Boolean) car.get("is_top"))); // a stuck car first
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page")), from = Math.min(found.size(), (page - 1) * 20);
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("on_sale", String.valueOf(num[0]));
            counts.put("audit", String.valueOf(num[1]));
            counts.put("take_off", String.valueOf(num[2]));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("num", counts);
            data.put("car_list", found.subList(from, Math.min(found.size(), from + 20)));
            data.put("next_page", from + 20 < found.size());
            return StubServer.Reply.ok("", data);
        });

        // Cars on sale among those posted, of the brand and series, in the city ("0" or none: any) and price range
        // (万): the stock list (20 a page, newest first, {status: true, data}) and the recommended net cars (10 a page).
        server.register("api/lib/util/car/car_list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : onSale(posted, r, 20)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"audit_date", "brand_id", "brand_name", "city", "color", "car_desc", "url", "id",
                        "liter", "model_id", "model_name", "price", "prov", "series_id", "series_name", "contactor", "dealer_name",
                        "eval_price", "gear_type", "mile_age", "model_price", "next_year_eval_price", "pic_url", "post_time",
                        "register_date", "tel", "tel_url", "tlci_date", "update_time", "vpr", "car_source", "tag", "tag_bg_color", "car_status"})
                    row.put(key, c.containsKey(key) ? String.valueOf(c.get(key)) : "");
                row.put("city", String.valueOf(c.get("city_id")));
                row.put("prov", String.valueOf(c.get("prov_id")));
                row.put("register_date", String.valueOf(c.get("reg_date")));
                row.put("price_desc", c.get("price") + "万");
                row.put("seller_type", 1);
                row.put("authorized", 0);
                row.put("price_reduce_offset", "0");
                rows.add(row);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", true);
            body.put("data", rows);
            return StubServer.Reply.raw(body);
        });
        server.register("demo/CarService/getRecommendOnSaleCarList", r -> {
            List<Map<String, Object>> cars = new ArrayList<>();
            for (Map<String, Object> c : onSale(posted, r, 10)) {
                Map<String, Object> car = new LinkedHashMap<>();
                car.put("id", String.valueOf(c.get("id")));
                car.put("model_name", c.get("model_name"));
                car.put("price", String.valueOf(c.get("price")));
                car.put("mile_age", String.valueOf(c.get("mile_age")));
                car.put("register_date", String.valueOf(c.get("reg_date")));
                cars.add(car);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("prov", r.param("prov").isEmpty() ? 0 : Integer.parseInt(r.param("prov")));
            data.put("city", r.param("city").isEmpty() ? 0 : Integer.parseInt(r.param("city")));
            data.put("cars", cars);
            data.put("show_more", !cars.isEmpty());
            return StubServer.Reply.ok("", data);
        });

        // Personal cars the dealer follows ("price.managed.cars"): tab cont_type 1 all, 2-4 status 1-3, 5 sold (4 or 5);
        // a status moves one step on (1 -> 2 -> 3 -> 4 or 5), or 1 and 2 to -1 (deleted).
        List<Map<String, Object>> managed = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.managed.cars", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/CarSrc/getUserInfoList", r -> {
            int type = Integer.parseInt(r.param("cont_type"));
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (managed) {
                for (Map<String, Object> c : managed) {
                    int status = Integer.parseInt(String.valueOf(c.get("status_type")));
                    if (status > 0 && (type == 1 || status == type - 1 || type == 5 && status == 5)) found.add(c);
                }
            }
            int from = Math.min(found.size(), (Integer.parseInt(r.param("page_num")) - 1) * 20);
            return StubServer.Reply.ok("", new ArrayList<>(found.subList(from, Math.min(found.size(), from + 20))));
        });
        server.register("demo/CarSrc/updateInfoStatus", r -> {
            synchronized (managed) {
                for (Map<String, Object> c : managed) {
                    if (!String.valueOf(c.get("info_id")).equals(r.param("info_id"))) continue;
                    int from = Integer.parseInt(String.valueOf(c.get("status_type"))), to = Integer.parseInt(r.param("rel_status"));
                    if (!(to == from + 1 && from < 4 || from == 3 && to == 5 || to == -1 && from < 3)) return StubServer.Reply.fail("车源状态不能这样更改");
                    c.put("status_type", to);
                    return StubServer.Reply.ok("", null);
                }
            }
            return StubServer.Reply.fail("车源不存在");
        });
        server.register("demo/remark/delete", r -> {
            synchronized (remarks) {
                return remarks.remove(r.param("report_id")) == null ? StubServer.Reply.fail("备注不存在") : StubServer.Reply.ok("删除成功", null);
            }
        });
        registerStock(server, posted);
        registerReport(server, posted, remarks);
    }

    /** The posted cars on sale of a brand and series, in the province and city asked ("0" or none: any). */
    private static List<Map<String, Object>> stockOf(List<Map<String, Object>> posted, String brand, String series, String prov, String city) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (posted) {
            for (Map<String, Object> c : posted) {
                if (c.containsKey("status") && !"20".equals(String.valueOf(c.get("status")))) continue;
                if (!brand.equals(String.valueOf(c.get("brand_id"))) || !series.equals(String.valueOf(c.get("series_id")))) continue;
                if (CarSourcePaths.any(prov) || prov.equals(String.valueOf(c.get("prov_id")))) {
                    if (CarSourcePaths.any(city) || city.equals(String.valueOf(c.get("city_id")))) found.add(c);
                }
            }
        }
        return found;
    }

    /** The stock query's result: cars by city, by month (last six) and by source, from the posted cars on sale. */
    private static void registerStock(StubServer server, List<Map<String, Object>> posted) {
        server.register("pro/v1/estimate/stock-rank", r -> {
            Map<String, Integer> byCity = new LinkedHashMap<>();
            for (Map<String, Object> c : stockOf(posted, r.param("brand"), r.param("series"), "", "")) byCity.merge(String.valueOf(c.get("city_id")), 1, Integer::sum);
            List<Map<String, Object>> rank = new ArrayList<>();
            byCity.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> rank.add(CarSourcePaths.row("city",
                    java.util.Objects.toString(CarSourcePaths.cityName(e.getKey()), e.getKey()), "num", String.valueOf(e.getValue()))));
            Map<String, Object> local = CarSourcePaths.row("city_name", CarSourcePaths.cityName(r.param("city")), "num", String.valueOf(byCity.getOrDefault(r.param("city"), 0)));
            return StubServer.Reply.ok("", CarSourcePaths.row("local_stock", local, "city_rank", rank));
        });
        // Each month's count: the cars posted by its end (a car without post_time counts from this month).
        server.register("pro/v1/estimate/stock_trend", r -> {
            java.time.YearMonth now = java.time.YearMonth.now();
            Map<String, Object> trend = new LinkedHashMap<>();
            boolean any = !stockOf(posted, r.param("brand"), r.param("series"), "", "").isEmpty();
            for (String[] area : new String[][]{{"country", "", ""}, {"province", r.param("prov"), ""}, {"city", r.param("prov"), r.param("city")}}) {
                List<Map<String, Object>> cars = stockOf(posted, r.param("brand"), r.param("series"), area[1], area[2]);
                List<Map<String, Object>> points = new ArrayList<>();
                boolean asked = any && (area[0].equals("country") || !CarSourcePaths.any(area[0].equals("city") ? area[2] : area[1]));
                for (int i = 5; i >= 0 && asked; i--) {
                    String month = now.minusMonths(i).toString();
                    long n = cars.stream().filter(c -> String.valueOf(c.getOrDefault("post_time", now.toString())).compareTo(month + "~") < 0).count();
                    points.add(CarSourcePaths.row("date", month, "num", String.valueOf(n)));
                }
                trend.put(area[0], points);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("stock_trend", trend));
        });
        // By source (the platform's own cars): those in the city (else the province) and in the country.
        StubServer.Handler sources = r -> {
            List<Map<String, Object>> source = new ArrayList<>();
            int local = stockOf(posted, r.param("brand"), r.param("series"), r.param("prov"), r.param("city")).size();
            int all = stockOf(posted, r.param("brand"), r.param("series"), "", "").size();
            if (all > 0) source.add(CarSourcePaths.row("car_source", "platform", "car_source_name", "平台车源", "local", String.valueOf(local), "all", String.valueOf(all)));
            return StubServer.Reply.ok("", CarSourcePaths.row("show_more", !source.isEmpty(), "source", source));
        };
        server.register("pro/v2/estimate/source_stock", sources);
        server.register("pro/v1/estimate/stock", sources);
    }

    /** The months before (history, newest first) or the half years after (trend) of a price that loses 15% a year. */
    private static List<Map<String, Object>> prices(String price, int step, String dateKey, String suffix) {
        List<Map<String, Object>> points = new ArrayList<>();
        if (!price.matches("\\d+(\\.\\d+)?")) return points;
        for (int i = 0; i < 6; i++) points.add(CarSourcePaths.row(dateKey, java.time.YearMonth.now().plusMonths((long) i * step) + suffix,
                "eval_price", String.format(Locale.ROOT, "%.2f", Double.parseDouble(price) * Math.pow(0.85, i * step / 12.0))));
        return points;
    }

    /** The valuation report's sections, from the report's model, price and place and the posted cars. */
    @SuppressWarnings("unchecked")
    private static void registerReport(StubServer server, List<Map<String, Object>> posted, Map<String, Map<String, String>> remarks) {
        server.register("demo/evaluate/getPriceHistorySign", r -> StubServer.Reply.ok("", prices(r.param("price"), -1, "date", "-01")));
        server.register("demo/evaluate/getPriceTrendSign", r -> StubServer.Reply.ok("", prices(r.param("price"), 6, "trend_date", "")));
        server.register("app/EvalResult/getSameAreaEvalPricesSign", r -> {
            List<Map<String, Object>> prices = provPrices(posted, r.param("model"), r.param("regDate"), r.param("mile"));
            if (prices == null) return StubServer.Reply.fail("参数错误");
            return StubServer.Reply.raw(CarSourcePaths.row("success", CarSourcePaths.row("all_prov_prices_url", PagePaths.url(server, "h5pages/H5pages/provPrices"), "prices", prices)));
        });
        // 各省价格: the same prices for the query the report passes as JSON under "params".
        server.register("h5pages/H5pages/provPrices", r -> {
            Map<String, Object> q = new com.google.gson.Gson().fromJson(r.param("params"), Map.class);
            List<Map<String, Object>> prices = q == null ? null : provPrices(posted, String.valueOf(q.get("model")), String.valueOf(q.get("regDate")), String.valueOf(q.get("mile")));
            if (prices == null) return PagePaths.page("各省价格", "参数错误");
            List<Object> lines = new ArrayList<>();
            for (Map<String, Object> p : prices) lines.add(p.get("prov_name") + "  " + p.get("price") + "万");
            return PagePaths.page("各省价格", lines.toArray());
        });
        // Deals of the series in the province: its posted cars there (bare array).
        server.register("app/EvalResult/getHistoryCarListSign", r -> {
            List<Map<String, Object>> deals = new ArrayList<>();
            synchronized (posted) {
                for (Map<String, Object> c : posted) {
                    if (!r.param("seriesId").equals(String.valueOf(c.get("series_id"))) || !r.param("provId").equals(String.valueOf(c.get("prov_id")))) continue;
                    String reg = String.valueOf(c.get("reg_date"));
                    deals.add(CarSourcePaths.row("model_id", String.valueOf(c.get("model_id")), "model_name", c.get("title"),
                            "city_name", java.util.Objects.toString(CarSourcePaths.cityName(String.valueOf(c.get("city_id"))), ""),
                            "reg_date", reg.matches("\\d{4}-\\d{1,2}") ? reg + "-01" : reg, "mile_age", String.valueOf(c.get("mile_age")),
                            "sold_price", String.valueOf(c.get("price")), "update_time", String.valueOf(c.getOrDefault("post_time", java.time.LocalDate.now() + " 00:00:00"))));
                }
            }
            return StubServer.Reply.raw(deals);
        });
        // The series' next model year, expected to come out in its March ({code, data}).
        for (String[] series : CarPaths.SERIES) server.register("api/car/reminder/" + series[0], r -> {
            int newest = 0;
            for (String[] m : CarPaths.MODELS) if (m[1].equals(series[0])) newest = Math.max(newest, Integer.parseInt(m[2].substring(0, 4)));
            List<Map<String, Object>> next = new ArrayList<>();
            if (newest > 0) next.add(CarSourcePaths.row("title", (newest + 1) + "款" + series[3], "date", (newest + 1) + "-03"));
            return StubServer.Reply.raw(CarSourcePaths.row("code", 1, "data", next));
        });
        server.register("demo/remark/get_info", r -> {
            synchronized (remarks) {
                return remarks.containsKey(r.param("report_id")) ? StubServer.Reply.ok("", remarks.get(r.param("report_id"))) : StubServer.Reply.fail("暂无备注");
            }
        });
        // A user not logged in is asked to, 3 s after the report opens.
        server.register("pro/v1/estimate/login-pop", r -> StubServer.Reply.ok("", CarSourcePaths.row("is_show",
                !((Map<String, ?>) server.store.getOrDefault("start.users", new LinkedHashMap<>())).containsKey(r.param("tel")),
                "time", "3", "contents", "登录后可保存估值报告，查看更多车况数据")));
        // The series' cars on sale by city, and those of the report's city.
        server.register("demo/evaluate/get_city_store", r -> {
            String[] m = CarPaths.model(r.param("model"));
            if (m == null) return StubServer.Reply.fail("车型不存在");
            Map<String, Integer> byCity = new LinkedHashMap<>();
            for (Map<String, Object> c : stockOf(posted, brandOf(m[1]), m[1], "", "")) byCity.merge(String.valueOf(c.get("city_id")), 1, Integer::sum);
            List<Map<String, Object>> stores = new ArrayList<>();
            byCity.forEach((city, n) -> stores.add(CarSourcePaths.row("city", java.util.Objects.toString(CarSourcePaths.cityName(city), city), "storeNum", n)));
            return StubServer.Reply.ok("", CarSourcePaths.row("city_store", stores, "local_store",
                    CarSourcePaths.row("city", CarSourcePaths.cityName(r.param("city")), "storeNum", byCity.getOrDefault(r.param("city"), 0))));
        });
        // The use types (使用性质) the precise valuation offers; the caller reads the reply with Gson: status a boolean, data the list's JSON text.
        server.register("api/app/online_business_select_type", r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (String[] t : USE_TYPES) types.add(CarSourcePaths.row("id", t[0], "type", t[0], "name", t[1], "summary", t[2]));
            return StubServer.Reply.raw(CarSourcePaths.row("status", true, "msg", "", "code", "2000", "data", new com.google.gson.Gson().toJson(types)));
        });
    }

    /** The model's price in each province of the city table: its cars on sale there on average, else its estimate (null for a wrong query). */
    private static List<Map<String, Object>> provPrices(List<Map<String, Object>> posted, String model, String regDate, String mile) {
        String[] m = CarPaths.model(model);
        if (m == null || !regDate.matches("\\d{4}-\\d{1,2}") || !mile.matches("\\d+(\\.\\d+)?")) return null;
        String estimate = VinPaths.estimate(Double.parseDouble(m[4]), Integer.parseInt(regDate.split("-")[0]), Double.parseDouble(mile), java.time.Year.now().getValue());
        List<Map<String, Object>> prices = new ArrayList<>();
        List<String> provs = new ArrayList<>();
        for (String[] c : StartPaths.CITIES) {
            if (provs.contains(c[0])) continue;
            provs.add(c[0]);
            java.util.OptionalDouble mean = stockOf(posted, brandOf(m[1]), m[1], c[0], "").stream()
                    .filter(car -> m[0].equals(String.valueOf(car.get("model_id")))).mapToDouble(car -> AccountPaths.toDouble(car.get("price"))).average();
            prices.add(CarSourcePaths.row("prov_name", c[1], "price", Double.parseDouble(String.format(Locale.ROOT, "%.2f", mean.orElse(Double.parseDouble(estimate))))));
        }
        return prices;
    }

    private static String brandOf(String series) {
        for (String[] s : CarPaths.SERIES) if (s[0].equals(series)) return s[1];
        return "";
    }

    /** Page "page" (from 1) of the posted cars on sale that match brand, series, province and city (not "0") and minPrice-maxPrice, newest first. */
    private static List<Map<String, Object>> onSale(List<Map<String, Object>> posted, StubServer.Request r, int size) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (posted) {
            for (Map<String, Object> c : posted) {
                if (c.containsKey("status") && !"20".equals(String.valueOf(c.get("status")))) continue;
                if (!r.param("brand").equals(String.valueOf(c.get("brand_id"))) || !r.param("series").equals(String.valueOf(c.get("series_id")))) continue;
                if (!r.param("city").matches("0?") && !r.param("city").equals(String.valueOf(c.get("city_id")))) continue;
                if (!r.param("prov").matches("0?") && !r.param("prov").equals(String.valueOf(c.get("prov_id")))) continue;
                double price = Double.parseDouble(String.valueOf(c.get("price")));
                if (!r.param("minPrice").isEmpty() && price < Double.parseDouble(r.param("minPrice"))) continue;
                if (!r.param("maxPrice").isEmpty() && price > Double.parseDouble(r.param("maxPrice"))) continue;
                found.add(c);
            }
        }
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page")), from = Math.min(found.size(), (page - 1) * size);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    private static Map<String, Object> report(List<Map<String, Object>> history, String id) {
        synchronized (history) {
            for (Map<String, Object> h : history) if (String.valueOf(h.get("report_id")).equals(id)) return h;
        }
        return null;
    }

    /** The models of a series as the car selector's path gives them (id, name, full_name, price, liter, gear_type, min/max_reg_year). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> seriesModels(StubServer server, String series) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("series", series);
        Object years = server.handler("api/v286/util/series/find_model_by_series")
                .handle(new StubServer.Request("GET", "", q)).data;
        List<Map<String, Object>> models = new ArrayList<>();
        for (List<Map<String, Object>> l : ((Map<String, List<Map<String, Object>>>) years).values()) models.addAll(l);
        return models;
    }

    private static String lowest(List<Map<String, Object>> quotes) {
        double low = 0;
        for (Map<String, Object> q : quotes) {
            double p = Double.parseDouble(String.valueOf(q.get("price")));
            if (low == 0 || p < low) low = p;
        }
        return low == 0 ? "" : String.format(Locale.ROOT, "%.2f", low);
    }

    @SuppressWarnings("unchecked")
    private static StubServer.Reply evaluate(StubServer server, List<Map<String, Object>> history,
                                             java.util.concurrent.atomic.AtomicInteger lastId, StubServer.Request r, String type) {
        String json = r.param("params");
        Map<String, Object> sheet = new com.google.gson.Gson().fromJson(json, Map.class);
        String[] m = CarPaths.model(sheet == null ? "" : String.valueOf(sheet.get("model")));
        if (m == null) return StubServer.Reply.fail("请选择车型");
        String regDate = String.valueOf(sheet.get("reg_date")), mile = String.valueOf(sheet.get("mile"));
        if (!regDate.matches("\\d{4}-\\d{1,2}")) return StubServer.Reply.fail("请选择上牌时间");
        if (!mile.matches("\\d+(\\.\\d+)?")) return StubServer.Reply.fail("请输入行驶里程");
        int regYear = Integer.parseInt(regDate.split("-")[0]), modelYear = Integer.parseInt(m[2].substring(0, 4));
        if (regYear < modelYear - 1 || regYear > java.time.Year.now().getValue()) return StubServer.Reply.fail("上牌时间不在车型的上牌年份内");
        String city = String.valueOf(sheet.get("city")), cityName = java.util.Objects.toString(CarSourcePaths.cityName(city), "");
        double b2c = Double.parseDouble(VinPaths.estimate(Double.parseDouble(m[4]), regYear, Double.parseDouble(mile), java.time.Year.now().getValue()));
        Map<String, Object> condition = new LinkedHashMap<>();
        if ("precise_price".equals(type)) b2c *= condition(sheet, condition); // the paid report's price, moved by the sheet's condition, transfers and use
        String seriesName = "";
        Map<String, String> q = new LinkedHashMap<>();
        q.put("brand", String.valueOf(sheet.get("brand")));
        Object groups = server.handler("api/v246/util/brand/find_series_by_brand").handle(new StubServer.Request("GET", "", q)).data;
        if (groups instanceof Map) for (List<Map<String, Object>> l : ((Map<String, List<Map<String, Object>>>) groups).values())
            for (Map<String, Object> s : l) if (String.valueOf(s.get("id")).equals(m[1])) seriesName = String.valueOf(s.get("name"));

        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", m[0]);
        model.put("bid", String.valueOf(sheet.get("brand")));
        model.put("sid", m[1]);
        model.put("sname", seriesName);
        model.put("name", m[2] + " " + m[3]);
        model.put("year", m[2].substring(0, 4));
        model.put("price", m[4]);
        model.put("liter", m[5]);
        model.put("gear_type", m[6]);
        model.put("discharge_standard", "国VI");
        model.put("min_reg_year", String.valueOf(modelYear - 1));
        model.put("max_reg_year", String.valueOf(modelYear + 1));
        Map<String, Object> factors = new LinkedHashMap<>();
        factors.put("excellent", 1.05);
        factors.put("good", 1.0);
        factors.put("normal", 0.95);
        factors.put("default", 1.0);
        String lowest = lowest(quotes(m[3], city));
        Map<String, Object> newCar = new LinkedHashMap<>();
        newCar.put("status", lowest.isEmpty() ? "0" : "1");
        newCar.put("price", lowest);
        Map<String, Object> publish = new LinkedHashMap<>();
        publish.put("is_show", 0);

        String id = String.valueOf(lastId.incrementAndGet());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("log_id", id);
        info.put("modelInfo", model);
        info.put("city", city);
        info.put("prov", String.valueOf(sheet.get("prov")));
        info.put("city_name", cityName);
        info.put("reg_year", String.valueOf(regYear));
        info.put("reg_month", regDate.split("-")[1]);
        info.put("mile", mile);
        info.put("guide_car_price", m[4]);
        info.put("b2c_price", b2c);
        info.put("low_b2c_price", b2c * 0.94);
        info.put("high_b2c_price", b2c * 1.06);
        info.put("c2b_price", b2c * 0.9);
        info.put("low_c2b_price", b2c * 0.9 * 0.94);
        info.put("high_c2b_price", b2c * 0.9 * 1.06);
        info.put("c2c_price", b2c * 0.95);
        info.put("factors", factors);
        info.put("newCarPrice", newCar);
        info.put("publish", publish);
        info.put("time_code", java.time.LocalDate.now().toString());
        info.put("share_url", "");
        info.putAll(condition);
        int age = Math.max(0, java.time.Year.now().getValue() - regYear); // what the estimate took from the new price, by age and mileage
        boolean hot = false; // a series of the hot searches (CarPaths)
        for (int i = 0; i < 6; i++) hot |= CarPaths.SERIES[i][0].equals(m[1]);
        info.put("new_car_price_tip", "指导价" + m[4] + "万");
        info.put("reg_date_tip", "车龄" + age + "年，" + moved(Math.pow(0.85, age)));
        info.put("mile_tip", mile + "万公里，" + moved(Math.max(0, 1 - 0.02 * Double.parseDouble(mile))));
        info.put("hot_level_tip", (hot ? "热门车型，" : "一般车型，") + moved(1));

        Map<String, Object> h = new LinkedHashMap<>();
        h.put("report_id", id);
        h.put("report_type", type);
        h.put("brand_id", model.get("bid"));
        h.put("series_id", m[1]);
        h.put("model_id", m[0]);
        h.put("series_name", seriesName);
        h.put("model_name", model.get("name"));
        h.put("city_name", cityName);
        h.put("reg_year", info.get("reg_year"));
        h.put("reg_month", info.get("reg_month"));
        h.put("mile_age", mile);
        h.put("c2b_price", String.format(Locale.ROOT, "%.2f", b2c * 0.9));
        h.put("b2c_price", String.format(Locale.ROOT, "%.2f", b2c));
        h.put("format_time", info.get("time_code"));
        h.put("info", info);
        h.put("params", json);
        h.put("tel", r.param("tel"));
        for (String key : new String[]{"color", "transfer_times", "surface", "interior", "work_state"}) // the sheet's condition, as the precise row shows it
            h.put(key, sheet.get(key) == null ? "" : String.valueOf(sheet.get(key)));
        h.put("transfer_times", String.valueOf(h.get("transfer_times")).replaceAll("\\D", "")); // its digits, as condition() keeps them
        synchronized (history) {
            Map<String, Object> order = null; // a precise report of the asker's pricing order's sheet is that order's
            for (Map<String, Object> o : history) if ("precise_price".equals(type) && json.equals(o.get("params")) && VinPaths.owner(o, r)) order = o;
            if (order == null) history.add(0, h);
            else {
                h.remove("report_id");
                info.put("log_id", order.get("report_id")); // the report read again by the order's id
                order.putAll(h);
            }
        }
        if ("eval_price".equals(type)) SocialPaths.syncReport(server, h, r);
        return StubServer.Reply.ok("", info);
    }

    /** The precise sheet's condition, transfers, colour and use as the report shows them, each with its tip; returns the factor they move the price by. */
    private static double condition(Map<String, Object> sheet, Map<String, Object> into) {
        double factor = 1;
        String[][] parts = {{"surface", "surface"}, {"interior", "interior"}, {"work_state", "workState"}};
        for (String[] p : parts) {
            int level = java.util.Arrays.asList("level_a", "level_b", "level_c", "level_d").indexOf(String.valueOf(sheet.get(p[0])));
            if (level < 0) continue;
            double f = new double[]{1.03, 1, 0.96, 0.9}[level];
            factor *= f;
            into.put(p[1], "优良中差".substring(level, level + 1));
            into.put(p[0] + "_tip", moved(f));
        }
        String transfers = String.valueOf(sheet.getOrDefault("transfer_times", "")).replaceAll("\\D", "");
        if (!transfers.isEmpty()) {
            double f = 1 - 0.02 * Math.min(Integer.parseInt(transfers), 5);
            factor *= f;
            into.put("transferTimes", transfers);
            into.put("transfer_times_tip", transfers + "次，" + moved(f));
        }
        if (sheet.get("color") != null && !"".equals(sheet.get("color"))) {
            into.put("color", sheet.get("color"));
            into.put("color_tip", sheet.get("color") + "，" + moved(1));
        }
        for (String[] t : USE_TYPES) {
            if (!t[0].equals(String.valueOf(sheet.get("car_type")))) continue;
            factor *= Double.parseDouble(t[3]);
            into.put("car_type", Integer.parseInt(t[0]));
            into.put("car_type_name", t[1]);
            into.put("car_type_tip", t[2] + "，" + moved(Double.parseDouble(t[3])));
        }
        return factor;
    }

    private static String moved(double f) {
        long percent = Math.round((f - 1) * 100);
        return percent == 0 ? "估价不变" : percent > 0 ? "估价上浮" + percent + "%" : "估价下调" + -percent + "%";
    }

    private static List<Map<String, Object>> quotes(String model, String city) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] m = CarPaths.model(model);
        if (m == null) return list;
        for (String[] d : DEALERS) {
            if (!d[0].equals(city) && !d[1].equals(city)) continue;
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("dealer_name", d[2]);
            q.put("dealer_address", d[3]);
            q.put("price", String.format(Locale.ROOT, "%.2f", Double.parseDouble(m[4]) * (1 - Double.parseDouble(d[4]))));
            list.add(q);
        }
        return list;
    }
}
