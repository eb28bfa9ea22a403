// Stand-in for the server's side of paying an order (part of StubServer): the order an id names, what it costs, and the
// payments that need no pay app: a coupon covering the price (pay_type -1) or the kept coin balance (pay_type 1).
package com.ralrevel.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders are those of QueryPaths (by order_id), the VIN orders ("vin.orders") and the valuations ("price.history",
 * by report_id, business type 2). Coins are each user's bills of "price.coin.bills" (PricePaths); an order is paid once its payment
 * record ("orders") has trade_state SUCCESS, a coin recharge (business type 4) then booking its package's coins.
 */
final class PayPaths {

    /** yuan an order of each business type costs: VIN, its manual check, valuation, vehicle history, the queries */
    private static final String[] PRICES = {"1", VinPaths.VIN_PRICE, "23", "5", "2", "19", "7", "9.9", "3", "29", "6", "19", "17", "5",
            "20", "5", "21", "10", "22", "5", "24", "2", "25", "19", "26", "39", "27", "9.9", "28", "15"};
    private static final String BILLS = "price.coin.bills";
    /** what an order of each business type is, as the pay screen titles it */
    private static final String[] NAMES = {"1", "车架号识别", "23", "车型识别人工校验", "2", "精准定价", "7", "车史查询", "3", "维保查询", "6", "保险理赔查询",
            "17", "个人信息查询", "20", "运营商报告", "21", "淘宝数据", "22", "被执行人查询", "24", "实名验证", "25", "事故车查询", "26", "综合车况",
            "27", "车辆信息查询", "28", "抵押状态核验", "4", "金币充值"};
    /** the route of the list that shows an order of each business type, which its paid message opens */
    private static final String[] LISTS = {"1", "vinRecord", "23", "vinRecord", "2", "pricingRecord", "7", "history_query", "3", "maintenance_his",
            "6", "report_his", "17", "gammaRecord", "20", "phoneInfoQueryHistory", "21", "taoBaoQueryHistory", "22", "dishonestQueryHistory",
            "24", "authRecord", "25", "accidentRecord", "26", "vehicle_situation_history", "27", "carInfoSearchRecord",
            "28", "mortgageStatusQueryHistory", "4", "coin_order_list", "car-src", "car_thread"};

    static void register(StubServer server) {
        server.register("pro/v2/order/check", r -> check(server, r));
        // Whatever reads coins, payments or coupons first settles the orders paid since (recharges book their coins and gifts).
        for (String path : new String[]{"api/inception/coin_authorized", "api/inception/coin_authorized/history", "demo/UserService/user_info",
                "api/inception/order_authorized/query_order", "api/inception/order_authorized/alipay_single_order_query", "pro/v2/coupon/index"}) {
            StubServer.Handler earlier = server.handler(path);
            server.register(path, r -> {
                bookRecharges(server);
                return earlier.handle(r);
            });
        }
    }

    /** The VIN screen's hint (pro/v2/order/check): free when a coupon the user holds for the business covers what it costs. */
    static StubServer.Reply check(StubServer server, StubServer.Request r) {
        double price = price(server, CarSourcePaths.row("business_type", r.param("business_type")));
        boolean free = false;
        synchronized (AccountPaths.list(server, "coupons")) {
            for (Map<String, Object> c : AccountPaths.list(server, "coupons")) free |= price > 0 && AccountPaths.toInt(c.get("count"), 0) > 0
                    && c.get("state") == null && VinPaths.owner(c, r) && r.param("business_type").equals(String.valueOf(c.get("business_type")))
                    && AccountPaths.toDouble(c.get("min_price")) <= price && AccountPaths.toDouble(c.get("reduce")) >= price;
        }
        return StubServer.Reply.ok("", CarSourcePaths.row("free", CarSourcePaths.row("is_show", free, "content", "本单免费")));
    }

    static Map<String, Object> find(StubServer server, String id) {
        for (Map<String, Object> o : QueryPaths.orders(server)) if (id.equals(o.get("order_id"))) return o;
        for (String[] store : new String[][]{{"vin.orders", "order_id"}, {"price.history", "report_id"}, {"package.orders", "order_id"}, {"promo.orders", "order_id"}}) {
            synchronized (AccountPaths.list(server, store[0])) {
                for (Map<String, Object> o : AccountPaths.list(server, store[0])) if (id.equals(String.valueOf(o.get(store[1])))) return o;
            }
        }
        return null;
    }

    static String kind(Map<String, Object> order) {
        return order.containsKey("report_id") ? "2" : String.valueOf(order.get("business_type"));
    }

    /** What its kind costs here (a recharge: its package's price); 0 for a kind with no price, which can't be paid. */
    static double price(StubServer server, Map<String, Object> order) {
        Map<String, Object> channel = channel(server, order, String.valueOf(order.get("channel_id")));
        if (channel != null) return AccountPaths.toDouble(channel.get("price")); // the data channel picked for it
        if ("4".equals(kind(order))) return AccountPaths.toDouble(pack(server, order).get("price"));
        if (order.containsKey("package_price")) return AccountPaths.toDouble(order.get("package_price")); // a package's order: its package's price
        if ("car-src".equals(kind(order))) return 5 * ((List<?>) order.get("info_ids")).size(); // as car-src/index prices them
        for (int i = 0; i + 1 < PRICES.length; i += 2) if (PRICES[i].equals(kind(order))) return AccountPaths.toDouble(PRICES[i + 1]);
        return 0;
    }

    /** The data channel of this id that serves the order's kind (QueryPaths' "order.channels"), or null. */
    static Map<String, Object> channel(StubServer server, Map<String, Object> order, String id) {
        for (Map<String, Object> c : AccountPaths.list(server, "order.channels")) if (c.get("id").equals(id) && c.get("business_type").equals(kind(order))) return c;
        return null;
    }

    /** The channel sent (channel_id) for the asker's unpaid order of order_id, kept as the one picked: it prices the order from then on. */
    static void pick(StubServer server, StubServer.Request r) {
        Map<String, Object> order = find(server, r.param("order_id"));
        if (order != null && !paid(order) && VinPaths.owner(order, r) && channel(server, order, r.param("channel_id")) != null) order.put("channel_id", r.param("channel_id"));
    }

    /** What an order of the business type is ("" for none named). */
    static String name(String kind) {
        for (int i = 0; i + 1 < NAMES.length; i += 2) if (NAMES[i].equals(kind)) return NAMES[i + 1];
        return "";
    }

    /** The pay screen's head: the order's title (else its kind's name), what it is for (its VIN, car, package or person) and its price. */
    static Map<String, Object> info(StubServer server, Map<String, Object> order, double price) {
        String name = name(kind(order));
        Object title = order.get("title"), vin = order.get("vin"), model = order.get("model_name");
        String what = vin != null && !"".equals(vin) ? "VIN：" + vin : model != null && !"".equals(model) ? String.valueOf(model)
                : "4".equals(kind(order)) ? pack(server, order).get("gain") + "金币" : "";
        for (String subject : new String[]{"name", "id_no", "inquire_tel", "user_mobile"}) // a person's query: whom it is about
            if (what.isEmpty() && order.get(subject) != null && !"".equals(order.get(subject))) what = String.valueOf(order.get(subject));
        if (order.containsKey("report_id")) what = (order.get("series_name") + " " + (model == null ? "" : model)).trim();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", title == null || "".equals(title) ? name : title);
        info.put("subtitle", what);
        info.put("label", "￥" + java.math.BigDecimal.valueOf(price).stripTrailingZeros().toPlainString());
        info.put("price", price);
        info.put("cost_detail", info.get("title")); // its line in the pay detail
        return info;
    }

    static boolean paid(Map<String, Object> order) {
        return AccountPaths.toInt(order.get("status"), 1) != 1;
    }

    static int balance(StubServer server, StubServer.Request r) {
        bookRecharges(server);
        int coins = 0;
        synchronized (AccountPaths.list(server, BILLS)) {
            for (Map<String, Object> b : AccountPaths.list(server, BILLS)) if (VinPaths.owner(b, r)) coins += AccountPaths.toInt(b.get("coins"), 0);
        }
        return coins;
    }

    /** The confirm screen's coin row: the balance (1 coin a yuan) and where to recharge what the order costs. */
    static Map<String, Object> coins(StubServer server, StubServer.Request r, double price) {
        Map<String, Object> coins = new LinkedHashMap<>();
        coins.put("total", balance(server, r));
        coins.put("price", 0);
        coins.put("cost_detail", "金币");
        coins.put("url", "coin?cost_num=" + (int) Math.ceil(price));
        return coins;
    }

    /**
     * pay_type -1 (the coupon dis_id names covers the price) and 1 (coins, the coupon's part taken off first): the order is
     * paid and the coupon used up, or a refusal; null for the pay apps' types, which the caller records unpaid.
     */
    static StubServer.Reply settle(StubServer server, StubServer.Request r, Map<String, Object> payment) {
        if (!"-1".equals(r.param("pay_type")) && !"1".equals(r.param("pay_type"))) return null;
        Map<String, Object> order = find(server, r.param("order_id"));
        if (order == null) return StubServer.Reply.fail("订单不存在");
        if (paid(order)) return StubServer.Reply.fail("订单已支付");
        double price = price(server, order);
        if (price <= 0) return StubServer.Reply.fail("订单价格有误");
        List<Map<String, Object>> coupons = AccountPaths.list(server, "coupons");
        synchronized (coupons) {
            int at = -1;
            for (int i = 0; i < coupons.size(); i++) if (r.param("dis_id").equals(String.valueOf(coupons.get(i).get("id")))) at = i;
            Map<String, Object> coupon = at < 0 ? null : coupons.get(at);
            boolean usable = coupon != null && VinPaths.owner(coupon, r) && AccountPaths.toInt(coupon.get("count"), 0) > 0 && coupon.get("state") == null
                    && kind(order).equals(String.valueOf(coupon.get("business_type"))) && AccountPaths.toDouble(coupon.get("min_price")) <= price;
            int cost = (int) Math.ceil(price - (usable ? Math.min(price, AccountPaths.toDouble(coupon.get("reduce"))) : 0));
            if ("-1".equals(r.param("pay_type")) && cost > 0) return StubServer.Reply.fail("请选择支付方式");
            if ("1".equals(r.param("pay_type")) && cost > balance(server, r)) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("status", false);
                body.put("msg", "金币余额不足");
                body.put("data", java.util.Collections.singletonMap("error_code", -1));
                return StubServer.Reply.raw(body);
            }
            if (usable) {
                Map<String, Object> used = new LinkedHashMap<>(coupon);
                used.put("count", AccountPaths.toInt(coupon.get("count"), 0) - 1);
                if (AccountPaths.toInt(used.get("count"), 0) == 0) used.put("state", "1");
                coupons.set(at, used);
            }
            if ("1".equals(r.param("pay_type"))) bill(server, r.param("tel"), "消费", -cost, String.valueOf(info(server, order, price).get("title")));
        }
        markPaid(server, order);
        payment.put("trade_state", "SUCCESS");
        AccountPaths.list(server, "orders").add(payment);
        return StubServer.Reply.ok("支付成功", java.util.Collections.singletonMap("order_number", payment.get("out_trade_no")));
    }

    @SuppressWarnings("unchecked")
    private static void markPaid(StubServer server, Map<String, Object> order) {
        String list = "";
        for (int i = 0; i + 1 < LISTS.length; i += 2) if (LISTS[i].equals(kind(order))) list = LISTS[i + 1];
        StartPaths.notify(server, String.valueOf(order.get("tel")), "订单支付成功", "您的" + info(server, order, price(server, order)).get("title") + "订单已支付",
                CarSourcePaths.row("t", "URL", "u", "che300://open/native/" + list));
        if (QueryPaths.orders(server).stream().anyMatch(o -> o == order)) QueryPaths.markPaid(server, String.valueOf(order.get("order_id")));
        else order.put("status", 2);
        if (order.containsKey("optional_type")) ((Map<String, List<Object>>) server.store.computeIfAbsent("account.optionalPackages", k -> new java.util.concurrent.ConcurrentHashMap<>()))
                .computeIfAbsent(String.valueOf(order.get("tel")), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(order.get("optional_type"));
        if ("8".equals(kind(order))) SocialPaths.bought(server, order);
        if ("5".equals(kind(order))) CarSourcePaths.members(server).add(String.valueOf(order.get("tel"))); // a membership
    }

    /** Orders whose payment the pay app's stand-in reports SUCCESS (a test's own call) are paid; a recharge (business type 4) books its package's coins. */
    private static void bookRecharges(StubServer server) {
        if (server.store.get("orders") == null) return; // no payment yet (a test waits for the first to make the list)
        synchronized (AccountPaths.list(server, "orders")) {
            for (Map<String, Object> payment : AccountPaths.list(server, "orders")) {
                Map<String, Object> order = "SUCCESS".equals(payment.get("trade_state")) ? find(server, String.valueOf(payment.get("order_id"))) : null;
                if (order == null || paid(order)) continue;
                markPaid(server, order);
                if ("4".equals(kind(order))) bill(server, String.valueOf(order.getOrDefault("tel", "")), "充值", AccountPaths.toInt(pack(server, order).get("gain"), 0), "购买金币");
                if ("4".equals(kind(order))) gift(server, order);
            }
        }
    }

    /** A paid recharge gives its payer the package's gift he picked (coupon_id of the order): num coupons taking its price off that query, of that face value. */
    @SuppressWarnings("unchecked")
    private static void gift(StubServer server, Map<String, Object> order) {
        for (Map<String, Object> sale : AccountPaths.list(server, "coin.sales"))
            for (Map<String, Object> g : (List<Map<String, Object>>) sale.get("coupon")) if (String.valueOf(g.get("coupon_id")).equals(order.get("coupon_id"))) {
                Map<String, Object> c = StartPaths.giftCoupon(String.valueOf(g.get("name")), String.valueOf(g.get("business_type")), "无门槛",
                        StartPaths.toolRoute(name(String.valueOf(g.get("business_type"))))); // its row opens the query it pays, as the new-user gift's
                c.put("count", AccountPaths.toInt(g.get("num"), 1));
                c.put("reduce", AccountPaths.toDouble(g.get("price")));
                ((Map<String, Object>) c.get("type")).put("name", "￥" + g.get("price")); // its face value, what it takes off
                c.put("id", ((java.util.concurrent.atomic.AtomicInteger) server.store.computeIfAbsent("coupons.lastId", k -> new java.util.concurrent.atomic.AtomicInteger(5000))).incrementAndGet());
                c.put("tel", order.get("tel"));
                AccountPaths.list(server, "coupons").add(c);
            }
    }

    private static Map<String, Object> pack(StubServer server, Map<String, Object> order) {
        for (Map<String, Object> p : AccountPaths.list(server, "coin.packages")) if (String.valueOf(p.get("id")).equals(order.get("package_id"))) return p;
        return new LinkedHashMap<>();
    }

    static void bill(StubServer server, String tel, String type, int coins, String desc) {
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("tel", tel); // whose coins: the payer's, a recharge's its orderer's
        bill.put("type", type);
        bill.put("coins", String.valueOf(coins));
        bill.put("desc", desc);
        bill.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (AccountPaths.list(server, BILLS)) {
            AccountPaths.list(server, BILLS).add(0, bill);
        }
    }
}
