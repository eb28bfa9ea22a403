// Stand-in for the server's account, coupon, collection, sell-help, clue and discover-business paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lists are kept in {@code store} (a test or an earlier request fills them) and answered by page:
 * "business.types", "coupons" (each with business_type, min_price, count, state), "favorites",
 * "sellhelp", "clues", "tools".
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

    static void register(StubServer server) {
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("account.lastId", k -> new AtomicInteger(1000));

        server.register("api/business/seek/types", r -> StubServer.Reply.ok("", list(server, "business.types")));

        // Held coupons of the business type asked for; from 2: only those whose min_price the order's price reaches.
        server.register("pro/v2/coupon/index", r -> {
            List<Map<String, Object>> usable = new ArrayList<>();
            synchronized (list(server, "coupons")) {
                for (Map<String, Object> c : list(server, "coupons")) {
                    if (toInt(c.get("count"), 0) <= 0 || c.get("state") != null) continue;
                    if (!r.param("business_type").isEmpty() && !String.valueOf(c.get("business_type")).equals(r.param("business_type"))) continue;
                    if ("2".equals(r.param("from"))
                            && (!String.valueOf(c.get("business_type")).equals(r.param("business_type"))
                            || toDouble(c.get("min_price")) > toDouble(r.param("over_price")))) continue;
                    usable.add(c);
                }
            }
            return StubServer.Reply.ok("", lists(page(usable, r), usable.size()));
        });
        // from: the state of the coupons asked for (used / expired).
        server.register("pro/v1/coupon/history", r -> {
            List<Map<String, Object>> history = new ArrayList<>();
            synchronized (list(server, "coupons")) {
                for (Map<String, Object> c : list(server, "coupons")) {
                    if (r.param("from").equals(String.valueOf(c.get("state")))) history.add(c);
                }
            }
            return StubServer.Reply.ok("", lists(page(history, r), history.size()));
        });

        server.register("pro/v1/favorite/list", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (list(server, "favorites")) {
                for (Map<String, Object> f : list(server, "favorites")) {
                    if (r.param("from").equals(String.valueOf(f.get("from")))) mine.add(f);
                }
            }
            return StubServer.Reply.ok("", lists(page(mine, r), mine.size()));
        });
        server.register("pro/v1/favorite/del", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("car_ids").split(","));
            synchronized (list(server, "favorites")) {
                boolean removed = list(server, "favorites").removeIf(f -> ids.contains(String.valueOf(f.get("car_id")))
                        && r.param("from").equals(String.valueOf(f.get("from"))));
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
            synchronized (list(server, "sellhelp")) {
                list(server, "sellhelp").removeIf(o -> o.get("sell_id").equals(s.get("sell_id")));
                list(server, "sellhelp").add(s);
            }
            return StubServer.Reply.ok("提交成功", s);
        });
        server.register("pro/v1/help-sell/index", r -> {
            synchronized (list(server, "sellhelp")) {
                return StubServer.Reply.ok("", page(list(server, "sellhelp"), r));
            }
        });
        server.register("pro/v1/help-sell/delete", r -> {
            synchronized (list(server, "sellhelp")) {
                boolean removed = list(server, "sellhelp").removeIf(s -> s.get("sell_id").equals(r.param("sell_id")));
                return removed ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("记录不存在");
            }
        });

        server.register("pro/v1/collection/upload", r -> {
            if (r.param("car_id").isEmpty()) return StubServer.Reply.fail("车辆不存在");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", lastId.incrementAndGet());
            c.put("car_id", r.param("car_id"));
            c.put("pic", r.param("pic"));
            c.put("remark", r.param("remark"));
            c.put("clue_addr", r.param("clue_addr"));
            c.put("config_info", r.param("config_info"));
            c.put("audit_type", "0");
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
            return StubServer.Reply.ok("", mine);
        });

        // "tools.mine": the ids the user keeps on the home page, in order; the rest of "tools" can be added.
        server.register("pro/v1/home/tools", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (list(server, "tools")) {
                for (Object id : (List<?>) server.store.getOrDefault("tools.mine", new ArrayList<>())) {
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
            server.store.put("tools.mine", new ArrayList<>(ids));
            return StubServer.Reply.ok("保存成功", null);
        });

        // Payment orders, by out_trade_no; the SDK stand-ins never pay, so trade_state stays NOTPAY
        // unless a test marks the stored order "SUCCESS" itself.
        server.register("api/inception/order_authorized/pay", r -> {
            if (r.param("order_id").isEmpty()) return StubServer.Reply.fail("订单不存在");
            Map<String, Object> o = new LinkedHashMap<>();
            String tradeNo = "T" + lastId.incrementAndGet();
            o.put("out_trade_no", tradeNo);
            o.put("order_id", r.param("order_id"));
            o.put("pay_type", r.param("pay_type"));
            o.put("dis_type", r.param("dis_type"));
            o.put("dis_id", r.param("dis_id"));
            o.put("trade_state", "NOTPAY");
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
    }

    static Map<String, Object> order(StubServer server, String tradeNo) {
        synchronized (list(server, "orders")) {
            for (Map<String, Object> o : list(server, "orders")) {
                if (o.get("out_trade_no").equals(tradeNo)) return o;
            }
        }
        return null;
    }
}
