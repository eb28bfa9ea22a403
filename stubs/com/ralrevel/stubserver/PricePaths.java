// Stand-in for the server's coin, user-info, peer-sale, favourite, car-report, valuation-history delete and dealer-quote paths (part of StubServer).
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
            {"11", "北京", "北京中汽南方4S店", "丰台区南四环西路188号", "0.08"},
            {"11", "北京", "北京运通兴华4S店", "朝阳区北四环东路65号", "0.05"},
            {"12", "天津", "天津滨海之星4S店", "河西区友谊南路21号", "0.06"},
    };

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        List<Map<String, Object>> bills = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.coin.bills", k -> new ArrayList<Map<String, Object>>());
        // Balance: the coins of every bill entry added up.
        server.register("api/inception/coin_authorized", r -> {
            int coins = 0;
            synchronized (bills) {
                for (Map<String, Object> b : bills) coins += Integer.parseInt(String.valueOf(b.get("coins")));
            }
            return StubServer.Reply.ok("", String.valueOf(coins));
        });
        // Bills newest first, 20 a page.
        server.register("api/inception/coin_authorized/history", r -> {
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            synchronized (bills) {
                int from = Math.min(bills.size(), (page - 1) * 20);
                return StubServer.Reply.ok("", new ArrayList<>(bills.subList(from, Math.min(bills.size(), from + 20))));
            }
        });

        // The user's info: the coin balance is the same sum.
        server.register("demo/UserService/user_info", r -> {
            int coins = 0;
            synchronized (bills) {
                for (Map<String, Object> b : bills) coins += Integer.parseInt(String.valueOf(b.get("coins")));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("coin", String.valueOf(coins));
            return StubServer.Reply.ok("", info);
        });

        // Peers' cars for sale ("price.peer.sales"), those of the subscribed brand/series ("0": any) and colour, page_size a page.
        List<Map<String, Object>> sales = (List<Map<String, Object>>)
                server.store.computeIfAbsent("price.peer.sales", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/carPeerSale/getSaleList", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (sales) {
                for (Map<String, Object> c : sales) {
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
        server.register("util/sale_shop/online_shop_list", r -> StubServer.Reply.ok("", quotes(r.param("model"), r.param("city"))));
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
