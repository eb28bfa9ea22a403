// Stand-in for the server's social paths: IM signatures and the IM SDK's login, send and fetch; follows, contacts, peer-circle posts, dealer cards, bids (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** IM: a signature is issued per app user (tel); a message sent is stored and listed to both parties. */
final class SocialPaths {

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        Map<String, String> sigs = (Map<String, String>) server.store.computeIfAbsent("im.sigs", k -> new ConcurrentHashMap<String, String>());
        List<Map<String, Object>> messages = (List<Map<String, Object>>)
                server.store.computeIfAbsent("im.messages", k -> new ArrayList<Map<String, Object>>());
        AtomicLong lastId = (AtomicLong) server.store.computeIfAbsent("im.lastId", k -> new AtomicLong());

        server.register("pro/v1/IM/usersig", r -> {
            String identify = r.param("tel");
            if (identify.isEmpty()) return StubServer.Reply.fail("请先登录");
            String sig = UUID.randomUUID().toString();
            sigs.put(identify, sig);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("identify", identify);
            data.put("usersig", sig);
            return StubServer.Reply.ok("", data);
        });
        server.register("imsdk/login", r -> signed(sigs, r.param("identifier"), r.param("usersig"))
                ? StubServer.Reply.ok("", null) : StubServer.Reply.fail("usersig invalid", 70001));
        server.register("imsdk/profile", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("nick_name", r.param("identifier"));
            data.put("face_url", "");
            return StubServer.Reply.ok("", data);
        });
        server.register("imsdk/send", r -> {
            if (!signed(sigs, r.param("from"), r.param("usersig"))) return StubServer.Reply.fail("not logged in", 6014);
            if (r.param("to").isEmpty()) return StubServer.Reply.fail("no receiver", 6017);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lastId.incrementAndGet());
            m.put("time", System.currentTimeMillis() / 1000);
            m.put("from", r.param("from"));
            m.put("to", r.param("to"));
            m.put("desc", r.param("desc"));
            m.put("elems", new com.google.gson.Gson().fromJson(r.param("elems"), List.class));
            synchronized (messages) {
                messages.add(m);
            }
            return StubServer.Reply.ok("", m);
        });
        server.register("imsdk/messages", r -> {
            if (!signed(sigs, r.param("user"), r.param("usersig"))) return StubServer.Reply.fail("not logged in", 6014);
            String user = r.param("user");
            String peer = r.param("peer");
            long before = r.param("before").isEmpty() ? 0 : Long.parseLong(r.param("before"));
            int count = r.param("count").isEmpty() ? 20 : Integer.parseInt(r.param("count"));
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (messages) {
                for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                    Map<String, Object> m = messages.get(i);
                    boolean between = (m.get("from").equals(user) && m.get("to").equals(peer))
                            || (m.get("from").equals(peer) && m.get("to").equals(user));
                    if (between && (before == 0 || (Long) m.get("id") < before)) page.add(m);
                }
            }
            return StubServer.Reply.ok("", page);
        });
        registerScreens(server);
        registerPromotion(server);
        registerJobLog(server);
        registerCircleComments(server);
    }

    /** The user of the tel sent (StartPaths' users), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> me(StubServer server, String tel) {
        return ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).get(tel);
    }

    /** A user of "social.users" (tests put them), else the user who logged in with that uuid: his phone (also his IM identify) and name. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> peer(StubServer server, String uuid) {
        Map<String, Object> user = ((Map<String, Map<String, Object>>) server.store.getOrDefault("social.users", new ConcurrentHashMap<>())).get(uuid);
        if (user != null) return user;
        for (Map<String, Object> u : ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).values()) {
            if (!uuid.equals(u.get("uuid"))) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uuid", uuid);
            p.put("user_mobile", u.get("tel"));
            p.put("identify", u.get("tel"));
            p.put("nick_name", ArticlePaths.author(server, String.valueOf(u.get("tel"))));
            p.put("head_portrait", u.getOrDefault("user_pic", ""));
            p.put("desc", u.getOrDefault("shop_name", ""));
            return p;
        }
        return null;
    }

    /** A post as the asker (tel) sees it: its poster (name, picture), is_mine and show_delete his own, is_focus the poster he follows. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> asAsked(StubServer server, Map<String, Object> post, StubServer.Request r) {
        Map<String, Object> p = new LinkedHashMap<>(post);
        String uuid = String.valueOf(post.get("uuid"));
        Map<String, Object> me = me(server, r.param("tel")), poster = peer(server, uuid);
        boolean mine = me != null && uuid.equals(me.get("uuid"));
        p.put("is_mine", mine);
        p.put("show_delete", mine);
        p.remove("wechat");
        p.put("is_focus", ((Map<String, Map<String, Boolean>>) server.store.get("social.follows")).getOrDefault(r.param("tel"), new ConcurrentHashMap<>()).containsKey(uuid));
        p.putIfAbsent("jump_url", "carDealerCard?uuid=" + uuid);
        p.put("tag", tagNames(server, post.get("tag")));
        if (poster != null) {
            p.putIfAbsent("name", poster.get("nick_name"));
            p.putIfAbsent("user_pic", poster.get("head_portrait"));
        }
        return p;
    }

    /** Seconds from a free valuation to its post in the circle: the countdown its report shows. */
    static final int SYNC_SECONDS = 10;

    /** The users who chose 以后都不同步 for their free valuations (cancel-circle's type 2). */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> noSync(StubServer server) {
        return (java.util.Set<String>) server.store.computeIfAbsent("social.noSync", k -> ConcurrentHashMap.newKeySet());
    }

    /** The post whose [key] is [value], or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> post(StubServer server, String key, Object value) {
        List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.computeIfAbsent("social.posts", k -> new ArrayList<Map<String, Object>>());
        synchronized (posts) {
            for (Map<String, Object> p : posts) if (String.valueOf(value).equals(String.valueOf(p.get(key)))) return p;
        }
        return null;
    }

    /**
     * A free valuation (its history row) of a logged-in user who has not chosen 以后都不同步 shows its sync to the circle
     * (publish.is_show 1): when the countdown ends, unless cancel-circle (publish.is_show 0) came first, it is his post.
     */
    @SuppressWarnings("unchecked")
    static void syncReport(StubServer server, Map<String, Object> report, StubServer.Request r) {
        Map<String, Object> me = me(server, r.param("tel")), publish = (Map<String, Object>) ((Map<String, Object>) report.get("info")).get("publish");
        if (me == null || noSync(server).contains(r.param("tel"))) return;
        publish.put("is_show", 1);
        publish.put("is_publish_circle", 0);
        report.put("circle_due", System.currentTimeMillis() + SYNC_SECONDS * 1000L);
        publish.put("expiry_time", String.valueOf(SYNC_SECONDS));
        java.util.concurrent.CompletableFuture.delayedExecutor(SYNC_SECONDS, java.util.concurrent.TimeUnit.SECONDS).execute(() -> {
            synchronized (publish) {
                if (!Integer.valueOf(1).equals(publish.get("is_show"))) return;
                Map<String, Object> post = CarSourcePaths.row("id", String.valueOf(((AtomicLong) server.store.computeIfAbsent("social.lastPost", k -> new AtomicLong())).incrementAndGet()),
                        "content", "免费估值：" + report.get("series_name") + " " + report.get("model_name") + "，" + report.get("reg_year") + "年" + Integer.valueOf(String.valueOf(report.get("reg_month"))) + "月上牌，"
                                + report.get("mile_age") + "万公里，" + report.get("city_name") + "，车商收购价" + report.get("c2b_price") + "万，零售价" + report.get("b2c_price") + "万",
                        "tag", new ArrayList<>(), "show_wechat", false, "show_tel", true, "show_shop", false, "comments", new ArrayList<>(), "pic", new ArrayList<>(),
                        "area", report.get("city_name"), "uuid", me.get("uuid"), "report_id", report.get("report_id"));
                List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.computeIfAbsent("social.posts", k -> new ArrayList<Map<String, Object>>());
                synchronized (posts) {
                    posts.add(0, post);
                }
                publish.put("is_publish_circle", 1);
                publish.put("article_id", post.get("id"));
            }
        });
    }

    /** A free valuation's report as [r]'s asker reads it again: its sync shown to its owner alone, while its post stands, with the seconds left. */
    @SuppressWarnings("unchecked")
    static Object reportRead(StubServer server, Map<String, Object> report, StubServer.Request r) {
        if (!(report.get("info") instanceof Map) || !(((Map<?, ?>) report.get("info")).get("publish") instanceof Map)) return report.get("info");
        Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) report.get("info")), publish = (Map<String, Object>) info.get("publish");
        synchronized (publish) {
            publish = new LinkedHashMap<>(publish);
        }
        if (!VinPaths.owner(report, r) || publish.containsKey("article_id") && post(server, "id", publish.get("article_id")) == null) publish.put("is_show", 0);
        if (report.containsKey("circle_due")) publish.put("expiry_time", String.valueOf(Math.max(0, (Long) report.get("circle_due") - System.currentTimeMillis()) / 1000));
        info.put("publish", publish);
        return info;
    }

    /** The names of a post's tag ids kept, as pro/v1/dealer-circle/tag holds them. */
    @SuppressWarnings("unchecked")
    static List<Object> tagNames(StubServer server, Object ids) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> t : (List<Map<String, Object>>) server.store.getOrDefault("social.tags", new ArrayList<>()))
            if (ids instanceof List && ((List<?>) ids).contains(t.get("id"))) names.add(t.get("name"));
        return names;
    }

    /** The card of a user the stand-in registered, from his account: his own when his tel asks for it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> ownCard(StubServer server, StubServer.Request r) {
        Map<String, Map<String, Object>> accounts = (Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>());
        for (Map<String, Object> u : accounts.values()) {
            if (!r.param("uuid").equals(u.get("uuid"))) continue;
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("name", ArticlePaths.author(server, String.valueOf(u.get("tel"))));
            card.put("tel", u.get("tel"));
            card.put("userPic", u.getOrDefault("user_pic", ""));
            card.put("company", u.getOrDefault("shop_name", ""));
            card.put("qrCode", "");
            card.put("self", String.valueOf(u.get("tel")).equals(r.param("tel")));
            card.put("is_focus", ((Map<String, Map<String, Boolean>>) server.store.getOrDefault("social.follows", new ConcurrentHashMap<>())).getOrDefault(r.param("tel"), new ConcurrentHashMap<>()).containsKey(u.get("uuid")));
            // his main businesses: those to choose from (his selected) and the names of his
            List<Map<String, Object>> manageInfos = AccountPaths.manages(server, String.valueOf(u.get("tel")));
            card.put("manage_infos", manageInfos);
            card.put("manages", manageInfos.stream().filter(m -> Boolean.TRUE.equals(m.get("selected"))).map(m -> m.get("name")).collect(java.util.stream.Collectors.toList()));
            List<Map<String, Object>> mine = new ArrayList<>();
            List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.computeIfAbsent("social.posts", k -> new ArrayList<Map<String, Object>>());
            synchronized (posts) {
                for (Map<String, Object> p : posts) {
                    if (!u.get("uuid").equals(p.get("uuid"))) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("content", p.get("content"));
                    item.put("tag", tagNames(server, p.get("tag")));
                    mine.add(item);
                }
            }
            Map<String, Object> circle = new LinkedHashMap<>();
            circle.put("count", mine.size());
            circle.put("showMore", mine.size() > 3);
            circle.put("jumpUrl", Boolean.TRUE.equals(card.get("self")) ? "myPeerCircle?owner=1" : "myPeerCircle?uuid=" + u.get("uuid"));
            circle.put("list", mine.subList(0, Math.min(3, mine.size())));
            card.put("dealerCircle", circle);
            return card;
        }
        return null;
    }

    /**
     * Comments on peer-circle posts ("social.comments", art_id -> comments after the post's own), each naming its
     * poster and whom it answers; the report reasons and the reports sent ("im.reports").
     */
    @SuppressWarnings("unchecked")
    private static void registerCircleComments(StubServer server) {
        Map<String, List<Map<String, Object>>> comments = (Map<String, List<Map<String, Object>>>)
                server.store.computeIfAbsent("social.comments", k -> new ConcurrentHashMap<String, List<Map<String, Object>>>());
        AtomicLong lastComment = new AtomicLong();
        StubServer.Handler detail = server.handler("pro/v2/dealer-circle/detail");
        server.register("pro/v2/dealer-circle/detail", r -> {
            StubServer.Reply reply = detail.handle(r);
            if (!reply.status || !comments.containsKey(r.param("art_id"))) return reply;
            Map<String, Object> post = new LinkedHashMap<>((Map<String, Object>) reply.data);
            List<Object> all = new ArrayList<>((List<Object>) post.getOrDefault("comments", new ArrayList<>()));
            all.addAll(asAsked(comments.get(r.param("art_id")), r.param("tel")));
            post.put("comments", all);
            return StubServer.Reply.ok(reply.msg, post);
        });
        server.register("pro/v2/dealer-circle/post-comment", r -> {
            StubServer.Reply found = detail.handle(r);
            if (!found.status) return found;
            if (r.param("comment").trim().isEmpty()) return StubServer.Reply.fail("您还未填写评论");
            Map<String, Object> mine = me(server, r.param("tel"));
            List<Map<String, Object>> list = comments.computeIfAbsent(r.param("art_id"), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            List<Object> all = new ArrayList<>((List<Object>) ((Map<String, Object>) found.data).getOrDefault("comments", new ArrayList<>()));
            all.addAll(list);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("reply_id", String.valueOf(lastComment.incrementAndGet()));
            c.put("comment", r.param("comment").trim());
            c.put("tel", r.param("tel"));
            Map<String, Object> by = new LinkedHashMap<>();
            by.put("name", ArticlePaths.author(server, r.param("tel")));
            by.put("jump_url", "carDealerCard?uuid=" + (mine == null ? "" : mine.get("uuid")));
            c.put("comment_user_info", by);
            for (Object o : all) if (r.param("reply_id").equals(String.valueOf(((Map<?, ?>) o).get("reply_id")))) c.put("reply_user_info", ((Map<?, ?>) o).get("comment_user_info"));
            list.add(c);
            all.add(c);
            return StubServer.Reply.ok("评论成功", java.util.Collections.singletonMap("list", asAsked(all, r.param("tel"))));
        });
        // A comment is deleted by its poster only.
        server.register("pro/v1/dealer-circle/del-comment", r -> {
            for (List<Map<String, Object>> list : comments.values()) {
                for (Map<String, Object> c : list) {
                    if (!r.param("reply_id").equals(c.get("reply_id"))) continue;
                    if (!r.param("tel").equals(c.get("tel"))) return StubServer.Reply.fail("只能删除自己的评论");
                    list.remove(c);
                    return StubServer.Reply.ok("删除成功", null);
                }
            }
            return StubServer.Reply.fail("评论不存在");
        });

        String[][] reasons = {{"1", "广告营销", "0"}, {"2", "诈骗", "0"}, {"3", "辱骂骚扰", "0"}, {"4", "其他", "1"}};
        server.register("pro/v1/IM/get-report-desc", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] reason : reasons) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", reason[0]);
                item.put("name", reason[1]);
                item.put("type", reason[2]);
                list.add(item);
            }
            return StubServer.Reply.ok("", java.util.Collections.singletonMap("list", list));
        });
        List<Map<String, Object>> reports = (List<Map<String, Object>>) server.store.computeIfAbsent("im.reports", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
        server.register("pro/v1/IM/report", r -> {
            if (r.param("reported_uuid").isEmpty()) return StubServer.Reply.fail("用户id不可为空");
            String[] reason = null;
            for (String[] each : reasons) if (each[0].equals(r.param("report_reason"))) reason = each;
            if (reason == null) return StubServer.Reply.fail("请选择举报原因");
            if ("1".equals(reason[2]) && r.param("remark").trim().isEmpty()) return StubServer.Reply.fail("请填写文字说明");
            Map<String, Object> report = new LinkedHashMap<>();
            for (String key : new String[]{"tel", "reported_uuid", "report_reason", "remark", "img_info"}) report.put(key, r.param(key));
            reports.add(report);
            return StubServer.Reply.ok("已提交", null);
        });
    }

    /** The comments as the tel sees them: opt "1" (delete) on his own, "0" (reply) on the others'; comments without a poster's tel as they are. */
    @SuppressWarnings("unchecked")
    private static List<Object> asAsked(List<?> comments, String tel) {
        List<Object> shown = new ArrayList<>();
        for (Object o : comments) {
            if (!(o instanceof Map) || !((Map<?, ?>) o).containsKey("tel")) {
                shown.add(o);
                continue;
            }
            Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
            c.put("opt", tel.equals(c.remove("tel")) ? "1" : "0");
            shown.add(c);
        }
        return shown;
    }

    /** Job log: the business types the server holds and each user's (tel) records, newest first, filtered by the checked type ids. */
    @SuppressWarnings("unchecked")
    private static void registerJobLog(StubServer server) {
        List<Map<String, Object>> types = (List<Map<String, Object>>) server.store.computeIfAbsent("joblog.types", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> records = (List<Map<String, Object>>) server.store.computeIfAbsent("joblog.records", k -> new ArrayList<Map<String, Object>>());
        if (types.isEmpty()) for (String[] t : new String[][]{{"1", "客户回访", ""}, {"2", "收车", "1"}, {"3", "卖车", "1"}, {"4", "其他", ""}})
            types.add(CarSourcePaths.row("id", t[0], "name", t[1], "is_show_model", !t[2].isEmpty()));
        AtomicLong lastRecord = new AtomicLong();
        server.register("pro/v1/record/business-type-info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("business_type_info", types);
            data.put("earlist_record_time", "");
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/record/submit-record", r -> {
            if (r.param("business_type").isEmpty()) return StubServer.Reply.fail("请选择业务类型");
            Map<String, Object> record = new LinkedHashMap<>(r.params);
            boolean edit = !r.param("record_id").isEmpty() && !"0".equals(r.param("record_id"));
            record.put("record_id", edit ? r.param("record_id") : String.valueOf(lastRecord.incrementAndGet()));
            // What the list and the detail show: the type's name, the pictures as a list, the time of the last change.
            for (Map<String, Object> t : types) if (r.param("business_type").equals(String.valueOf(t.get("id")))) record.put("business_type_name", t.get("name"));
            record.put("title", record.get("business_type_name"));
            record.put("img_info", r.param("img_info").isEmpty() ? new ArrayList<>() : new com.google.gson.Gson().fromJson(r.param("img_info"), List.class));
            record.put("update_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            synchronized (records) {
                if (edit && !records.removeIf(m -> r.param("record_id").equals(m.get("record_id")) && VinPaths.owner(m, r))) return StubServer.Reply.fail("日志不存在");
                records.add(0, record);
            }
            return StubServer.Reply.ok("提交成功", null);
        });
        server.register("pro/v1/record/detail", r -> {
            synchronized (records) {
                for (Map<String, Object> m : records) {
                    if (r.param("record_id").equals(m.get("record_id")) && VinPaths.owner(m, r)) return StubServer.Reply.ok("", java.util.Collections.singletonMap("record_info", m));
                }
            }
            return StubServer.Reply.fail("日志不存在");
        });
        server.register("pro/v1/record/delete-record", r -> {
            synchronized (records) {
                return records.removeIf(m -> r.param("record_id").equals(m.get("record_id")) && VinPaths.owner(m, r))
                        ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("日志不存在");
            }
        });
        server.register("pro/v1/record/index", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("business_type").split(","));
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> hits = new ArrayList<>();
            synchronized (records) {
                for (Map<String, Object> m : records) {
                    // the days asked (start_time to end_time, yyyy-MM-dd) by the log's date
                    String day = String.valueOf(m.getOrDefault("update_time", "")).split(" ")[0];
                    if (!r.param("start_time").isEmpty() && day.compareTo(r.param("start_time")) < 0 || !r.param("end_time").isEmpty() && day.compareTo(r.param("end_time")) > 0) continue;
                    if (VinPaths.owner(m, r) && (r.param("business_type").isEmpty() || ids.contains(String.valueOf(m.get("business_type"))))) hits.add(m);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("record_list", hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size)));
            data.put("next_page", hits.size() > page * size);
            return StubServer.Reply.ok("", data);
        });
    }

    /**
     * Follows (uuid -> followed), users (uuid -> user_mobile, identify, nick_name), dealer cards
     * (uuid -> card), peer-circle posts (newest first), bids; tests put users and cards in the store.
     */
    @SuppressWarnings("unchecked")
    private static void registerScreens(StubServer server) {
        // Each user's follows (tel -> uuid -> followed) and fans (tel -> uuids of the users who follow him).
        Map<String, Map<String, Boolean>> followsOf = (Map<String, Map<String, Boolean>>) server.store.computeIfAbsent("social.follows", k -> new ConcurrentHashMap<String, Map<String, Boolean>>());
        Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>) server.store.computeIfAbsent("social.users", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        Map<String, Map<String, Object>> cards = (Map<String, Map<String, Object>>) server.store.computeIfAbsent("social.cards", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.computeIfAbsent("social.posts", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, String>> bids = (List<Map<String, String>>) server.store.computeIfAbsent("social.bids", k -> new ArrayList<Map<String, String>>());
        AtomicLong lastPost = (AtomicLong) server.store.computeIfAbsent("social.lastPost", k -> new AtomicLong());

        server.register("pro/v1/home/focus", r -> {
            String uuid = r.param("uuid");
            if (uuid.isEmpty()) return StubServer.Reply.fail("用户不存在");
            boolean follow = "1".equals(r.param("type"));
            Map<String, Boolean> follows = followsOf.computeIfAbsent(r.param("tel"), k -> new ConcurrentHashMap<>());
            if (follow) follows.put(uuid, true); else follows.remove(uuid);
            // The followed user (by his phone) gains or loses the follower's uuid among his fans.
            Object me = ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).getOrDefault(r.param("tel"), new LinkedHashMap<>()).get("uuid");
            Object mobile = peer(server, uuid) == null ? null : peer(server, uuid).get("user_mobile");
            if (me != null && mobile != null) {
                List<String> his = ((Map<String, List<String>>) server.store.computeIfAbsent("social.fans", k -> new ConcurrentHashMap<String, List<String>>()))
                        .computeIfAbsent(String.valueOf(mobile), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
                his.remove(String.valueOf(me));
                if (follow) his.add(String.valueOf(me));
            }
            return StubServer.Reply.ok(follow ? "关注成功" : "已取消关注", null);
        });
        // type 1: the users followed; 2: the fans (uuids tests put in the store); rows grouped by the users' key letters
        Map<String, List<String>> fansOf = (Map<String, List<String>>) server.store.computeIfAbsent("social.fans", k -> new ConcurrentHashMap<String, List<String>>());
        server.register("pro/v2/follow/my-follow-list", r -> {
            Map<String, Boolean> follows = followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            List<String> fans = fansOf.getOrDefault(r.param("tel"), new ArrayList<>());
            java.util.TreeMap<String, List<Map<String, Object>>> groups = new java.util.TreeMap<>();
            for (String uuid : "2".equals(r.param("type")) ? new ArrayList<>(fans) : new ArrayList<>(follows.keySet())) {
                Map<String, Object> user = peer(server, uuid) == null ? new LinkedHashMap<>() : peer(server, uuid);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uuid", uuid);
                row.put("nick_name", user.getOrDefault("nick_name", uuid));
                row.put("key", user.getOrDefault("key", "#"));
                row.put("is_follow", follows.containsKey(uuid));
                // his cars on sale (his platform cars on sale), his peer-circle posts, 打电话 where he has a phone
                List<Map<String, Object>> onSale = AccountPaths.list(server, "carsource.platformCars");
                synchronized (onSale) {
                    row.put("sale_car_number", String.valueOf(onSale.stream().filter(c -> String.valueOf(c.get("tel")).equals(String.valueOf(user.get("user_mobile"))) && "1".equals(c.get("carStatus"))).count()));
                }
                synchronized (posts) {
                    row.put("article_number", String.valueOf(posts.stream().filter(p -> uuid.equals(p.get("uuid"))).count()));
                }
                row.put("tel_button", user.get("user_mobile") != null);
                groups.computeIfAbsent((String) row.get("key"), k -> new ArrayList<>()).add(row);
            }
            Map<String, Object> numbers = new LinkedHashMap<>();
            numbers.put("follow_number", follows.size());
            numbers.put("fans_number", fans.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", java.util.Collections.singletonMap("main_title", "2".equals(r.param("type")) ? "我的粉丝" : "我的关注"));
            data.put("list", new ArrayList<>(groups.values()));
            data.put("number_info", numbers);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/follow/contact-info", r -> {
            Map<String, Object> user = peer(server, r.param("uuid"));
            return user == null ? StubServer.Reply.fail("用户不存在") : StubServer.Reply.ok("", user);
        });
        server.register("pro/v1/IM/identify", r -> {
            Map<String, Object> user = users.get(r.param("id").isEmpty() ? r.param("record_id") : r.param("id"));
            // else the user who logged in: the poster of the post (from 5), else the one of record_id (or id)
            String uuid = r.param("record_id").isEmpty() ? r.param("id") : r.param("record_id");
            synchronized (posts) {
                for (Map<String, Object> p : posts) if ("5".equals(r.param("from")) && r.param("id").equals(p.get("id"))) uuid = String.valueOf(p.get("uuid"));
            }
            // from 11: the viewer of the asker's clue of that id
            Map<String, Object> clue = "11".equals(r.param("from")) ? CarSourcePaths.find(AccountPaths.list(server, "carsource.carViewers"), "id", r.param("id")) : null;
            if (clue != null && VinPaths.owner(clue, r) && me(server, String.valueOf(clue.get("viewer_tel"))) != null) uuid = String.valueOf(me(server, String.valueOf(clue.get("viewer_tel"))).get("uuid"));
            if (user == null) user = peer(server, uuid);
            return user == null || user.get("identify") == null ? StubServer.Reply.fail("对方暂不能聊天") : StubServer.Reply.ok("", user);
        });
        // IM blacklist of the app (identifiers blocked); share info of an own item (type 1 car, 2 wholesale car, 3 new car, 4 card)
        Map<String, Boolean> black = (Map<String, Boolean>) server.store.computeIfAbsent("im.black", k -> new ConcurrentHashMap<String, Boolean>());
        server.register("pro/v1/IM/add-black", r -> {
            if (r.param("identify").isEmpty()) return StubServer.Reply.fail("用户不存在");
            black.put(r.param("identify"), true);
            return StubServer.Reply.ok("已拉黑", null);
        });
        server.register("pro/v1/IM/remove-black", r -> black.remove(r.param("identify")) == null
                ? StubServer.Reply.fail("对方不在黑名单中") : StubServer.Reply.ok("已取消拉黑", null));
        server.register("pro/v1/share/info", r -> {
            String[] titles = {"平台车源", "同行批发", "新车批售", "我的名片"};
            int type = r.param("type").matches("[1-4]") ? Integer.parseInt(r.param("type")) : 0;
            if (type == 0 || r.param("id").isEmpty()) return StubServer.Reply.fail("暂不能分享");
            Map<String, Object> card = cards.get(r.param("id"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", type == 4 && card != null ? card.get("name") + "的名片" : titles[type - 1]);
            data.put("sub_title", titles[type - 1]);
            data.put("url", PagePaths.url(server, "share?type=" + type + "&id=" + r.param("id")));
            data.put("car_pic", "");
            return StubServer.Reply.ok("", data);
        });
        // The shared page: the posted car (1, 2), the new car (3) or the dealer card (4) stored under that id.
        server.register("share", r -> {
            String id = r.param("id");
            if ("4".equals(r.param("type"))) {
                Map<String, Object> card = cards.containsKey(id) ? cards.get(id) : peer(server, id);
                return card == null ? PagePaths.page("名片", "未找到该名片")
                        : PagePaths.page(card.getOrDefault("name", card.get("nick_name")) + "的名片", card.getOrDefault("company", card.get("desc")));
            }
            Map<String, Object> car = "3".equals(r.param("type")) ? ((Map<String, Map<String, Object>>) server.store.getOrDefault("newcar.cars", new ConcurrentHashMap<>())).get(id)
                    : r.param("type").matches("[12]") ? CarSourcePaths.find(AccountPaths.list(server, "carsource.platformCars"), "id", id) : null;
            return car == null ? PagePaths.page("分享", "未找到该车辆") : PagePaths.page(String.valueOf(car.get("title")), car.get("desc"), car.get("priceDesc"), "车架号 " + car.get("vin"));
        });
        server.register("pro/v1/follow/upload-contacts", r -> {
            ((Map<String, String>) server.store.computeIfAbsent("social.contacts", k -> new ConcurrentHashMap<String, String>())).put(r.param("tel"), r.param("contacts"));
            return StubServer.Reply.ok("上传成功", null);
        });
        // An invitation to a phone of the asker's book: kept as his (tel -> phones invited), its row shown invited.
        Map<String, List<String>> invitedOf = (Map<String, List<String>>) server.store.computeIfAbsent("social.invited", k -> new ConcurrentHashMap<String, List<String>>());
        server.register("pro/v1/follow/send-invitation", r -> {
            if (r.param("invite_tel").isEmpty()) return StubServer.Reply.fail("请选择联系人");
            invitedOf.computeIfAbsent(r.param("tel"), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(r.param("invite_tel"));
            return StubServer.Reply.ok("邀请成功", null);
        });
        // The asker's uploaded phone book (by tel) against the users and those who logged in: type 1 the contacts who use the app, 2 the others (to invite).
        server.register("pro/v1/follow/my-contact-list", r -> {
            Map<String, Boolean> follows = followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            List<Map<String, Object>> rows = new ArrayList<>();
            Object book = ((Map<String, String>) server.store.getOrDefault("social.contacts", new ConcurrentHashMap<>())).get(r.param("tel"));
            for (Object o : book == null ? new ArrayList<>() : new com.google.gson.Gson().fromJson(book.toString(), List.class)) {
                Map<String, Object> contact = (Map<String, Object>) o;
                for (Object tel : (List<Object>) contact.getOrDefault("tel_list", new ArrayList<>())) {
                    String uuid = null;
                    for (Map.Entry<String, Map<String, Object>> u : users.entrySet()) if (tel.equals(u.getValue().get("user_mobile"))) uuid = u.getKey();
                    if (uuid == null && me(server, String.valueOf(tel)) != null) uuid = String.valueOf(me(server, String.valueOf(tel)).get("uuid"));
                    if ((uuid != null) != "1".equals(r.param("type"))) continue;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("real_name", contact.get("name"));
                    row.put("tel", tel);
                    row.put("uuid", uuid == null ? "" : uuid);
                    row.put("is_follow", uuid != null && follows.containsKey(uuid));
                    row.put("is_invited", invitedOf.getOrDefault(r.param("tel"), new ArrayList<>()).contains(String.valueOf(tel)));
                    row.put("key", "#");
                    rows.add(row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "1".equals(r.param("type")) ? rows.size() + "位好友正在使用" : "邀请好友一起使用");
            data.put("list", rows.isEmpty() ? rows : java.util.Collections.singletonList(rows));
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v2/home/card", r -> {
            Map<String, Object> card = cards.containsKey(r.param("uuid")) ? cards.get(r.param("uuid")) : ownCard(server, r);
            return card == null ? StubServer.Reply.fail("名片不存在") : StubServer.Reply.ok("", card);
        });
        // A dealer's cars on his card (tests put {uuid, from, ...} in the store), and the new cars on sale he posted (by the tel
        // he logged in with), newest first: counts by kind, the page of the asked kind.
        List<Map<String, Object>> cars = (List<Map<String, Object>>) server.store.computeIfAbsent("social.cars", k -> new ArrayList<Map<String, Object>>());
        server.register("pro/v1/car/user-car-list", r -> {
            Map<String, Object> count = new LinkedHashMap<>();
            for (String kind : new String[]{"platform", "wholesale", "new_cars"}) count.put(kind, 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> car : cars) {
                if (!r.param("uuid").equals(car.get("uuid"))) continue;
                count.merge(String.valueOf(car.get("from")), 1, (a, b) -> (Integer) a + (Integer) b);
                if (r.param("from").equals(car.get("from"))) list.add(car);
            }
            Map<String, Object> owner = peer(server, r.param("uuid"));
            Map<String, Map<String, Object>> newCars = (Map<String, Map<String, Object>>) server.store.getOrDefault("newcar.cars", new LinkedHashMap<>());
            synchronized (newCars) {
                for (Map<String, Object> car : newCars.values()) {
                    if (owner == null || !String.valueOf(owner.get("user_mobile")).equals(car.get("tel")) || !"10".equals(car.get("status"))) continue;
                    count.merge("new_cars", 1, (a, b) -> (Integer) a + (Integer) b);
                    if ("new_cars".equals(r.param("from"))) list.add(0, car);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", count);
            data.put("list", AccountPaths.page(list, r));
            return StubServer.Reply.ok("", data);
        });
        // Posters by type (tests put types and posters in the store); an empty type lists all; show_to_circle 1: the circle helper's only.
        List<Map<String, Object>> posterTypes = (List<Map<String, Object>>) server.store.computeIfAbsent("poster.types", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> posters = (List<Map<String, Object>>) server.store.computeIfAbsent("poster.list", k -> new ArrayList<Map<String, Object>>());
        // Held from the start: the poster types and their posters, those with show_to_circle 1 also the circle helper's.
        if (posterTypes.isEmpty()) for (String[] t : new String[][]{{"1", "节日"}, {"2", "促销"}, {"3", "收车"}}) posterTypes.add(CarSourcePaths.row("type", t[0], "name", t[1]));
        if (posters.isEmpty()) for (String[] p : new String[][]{{"1", "元旦快乐", "新年新车，元旦到店看车有礼", "1"}, {"1", "春节海报", "春节不打烊，好车等您来", "0"},
                {"2", "周末特惠", "本周末到店，精品二手车限时特惠", "1"}, {"2", "低首付购车", "低首付开回家，手续当天办", "0"}, {"3", "高价收车", "上门评估，当天打款，高价收车", "1"}})
            posters.add(CarSourcePaths.row("type", p[0], "title", p[1], "content", p[2], "show_to_circle", p[3], "pic_url", StartPaths.picture(server, p[1])));
        server.register("pro/v1/promote-poster/type-list", r -> StubServer.Reply.ok("", posterTypes));
        server.register("pro/v1/promote-poster/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : posters) {
                if ("1".equals(r.param("show_to_circle")) && !"1".equals(p.get("show_to_circle"))) continue;
                if (r.param("type").isEmpty() || r.param("type").equals(p.get("type"))) list.add(p);
            }
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 30 : Integer.parseInt(r.param("page_size"));
            return StubServer.Reply.ok("", list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
        });
        // Find peers: dealers (tests put them in the store) of the asked city (0: all) with one of the asked main businesses.
        List<Map<String, Object>> dealers = (List<Map<String, Object>>) server.store.computeIfAbsent("social.dealers", k -> new ArrayList<Map<String, Object>>());
        server.register("pro/v1/dealer-circle/dealer-list", r -> {
            List<String> business = r.param("business").isEmpty() ? null : java.util.Arrays.asList(r.param("business").split(","));
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> d : dealers) {
                boolean inCity = r.param("city").isEmpty() || "0".equals(r.param("city")) || r.param("city").equals(String.valueOf(d.get("city")));
                boolean inBusiness = business == null || business.contains(String.valueOf(d.get("business")));
                if (inCity && inBusiness) hits.add(d);
            }
            // and the other users who logged in (as the people he may know), of no city or business stated: when no business is picked
            if (business == null) for (Map.Entry<String, Map<String, Object>> u : ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).entrySet()) {
                if (u.getKey().equals(r.param("tel"))) continue;
                Map<String, Object> p = peer(server, String.valueOf(u.getValue().get("uuid")));
                hits.add(CarSourcePaths.row("name", p.get("nick_name"), "company", p.get("desc"), "user_pic", p.get("head_portrait"),
                        "is_focus", followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>()).containsKey(p.get("uuid")), "tags", new ArrayList<>()));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size)));
            data.put("next_page", hits.size() > page * size);
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/dealer-circle/post-article", r -> {
            if (r.param("content").isEmpty()) return StubServer.Reply.fail("请填写动态消息正文");
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("id", String.valueOf(lastPost.incrementAndGet()));
            post.put("content", r.param("content"));
            post.put("tag", java.util.Arrays.asList(r.param("tag").split(",")));
            post.put("show_wechat", !r.param("wechat").isEmpty());
            post.put("wechat", r.param("wechat")); // given on its item path only
            post.put("show_tel", true);
            post.put("show_shop", "1".equals(r.param("show_shop")));
            post.put("comments", new ArrayList<>());
            List<Map<String, Object>> pics = new ArrayList<>();
            if (!r.param("pic").isEmpty()) for (Object url : new com.google.gson.Gson().fromJson(r.param("pic"), List.class)) pics.add(java.util.Collections.singletonMap("url", url));
            post.put("pic", pics);
            post.put("area", r.param("area"));
            post.put("uuid", ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).getOrDefault(r.param("tel"), new LinkedHashMap<>()).get("uuid"));
            synchronized (posts) {
                posts.add(0, post);
            }
            return StubServer.Reply.ok("发布成功", asAsked(server, post, r));
        });
        server.register("pro/v2/dealer-circle/index", r -> {
            Map<String, Boolean> follows = followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (posts) {
                // from=follow: the follow tab lists only the posts of the users followed; a tag (but "0", 全部) only the posts of that tag;
                // owner=1 only the asker's own posts, a uuid only that user's
                Map<String, Object> own = me(server, r.param("tel"));
                List<Map<String, Object>> shown = new ArrayList<>();
                for (Map<String, Object> p : posts) if ((!"follow".equals(r.param("from")) || follows.containsKey(String.valueOf(p.get("uuid"))))
                        && (!"1".equals(r.param("owner")) || own != null && own.get("uuid").equals(p.get("uuid"))) && (r.param("uuid").isEmpty() || r.param("uuid").equals(p.get("uuid")))
                        && (r.param("tag").matches("0?") || p.get("tag") instanceof List && ((List<?>) p.get("tag")).contains(r.param("tag")))) shown.add(p);
                for (int i = (page - 1) * size; i < shown.size() && list.size() < size; i++) list.add(asAsked(server, shown.get(i), r));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("need_login", false);
            return StubServer.Reply.ok("", data);
        });
        // Peer circle: the tags the server holds, the poster's form, one post by id, the follow tab's config.
        List<Map<String, Object>> tags = (List<Map<String, Object>>) server.store.computeIfAbsent("social.tags", k -> new ArrayList<Map<String, Object>>());
        if (tags.isEmpty()) for (String[] t : new String[][]{{"1", "收车"}, {"2", "卖车"}, {"3", "行情"}}) tags.add(CarSourcePaths.row("id", t[0], "name", t[1]));
        server.register("pro/v1/dealer-circle/tag", r -> StubServer.Reply.ok("", tags));
        server.register("pro/v1/dealer-circle/info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("shop_module", true);
            data.put("tag", tags);
            data.put("tag_limit", 3);
            data.put("tag_limit_desc", "最多选择3个标签");
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v2/dealer-circle/detail", r -> {
            synchronized (posts) {
                for (Map<String, Object> post : posts) if (r.param("art_id").equals(post.get("id"))) return StubServer.Reply.ok("", asAsked(server, post, r));
            }
            return StubServer.Reply.fail("动态已删除");
        });
        server.register("pro/v2/dealer-circle/get_detail_by_reportid", r -> {
            Map<String, Object> post = post(server, "report_id", r.param("report_id"));
            return post == null ? StubServer.Reply.fail("动态已删除") : StubServer.Reply.ok("", asAsked(server, post, r));
        });
        // A post's contact asked (item; the id sent as id, or under the blank key from the square's row): the page of its
        // poster's shop, the WeChat he gave with it, his phone (item tel, or the empty item of the square's row).
        server.register("pro/v1/dealer-circle/item", r -> {
            synchronized (posts) {
                for (Map<String, Object> post : posts) {
                    if (!(r.param("id").isEmpty() ? r.param("") : r.param("id")).equals(post.get("id"))) continue;
                    Map<String, Object> poster = peer(server, String.valueOf(post.get("uuid")));
                    Object value = poster == null ? null : "shop".equals(r.param("item")) && Boolean.TRUE.equals(post.get("show_shop")) ? PagePaths.url(server, "store/user?uuid=" + post.get("uuid"))
                            : "wechat".equals(r.param("item")) ? post.get("wechat") : r.param("item").matches("tel|") ? poster.get("user_mobile") : null;
                    return value == null || "".equals(value) ? StubServer.Reply.fail("对方未公开该联系方式") : StubServer.Reply.ok("", CarSourcePaths.row(r.param("item").isEmpty() ? "tel" : r.param("item"), value));
                }
            }
            return StubServer.Reply.fail("动态已删除");
        });
        // A user's shop page: his shop (else his name) and his cars on sale.
        server.register("store/user", r -> {
            Map<String, Object> user = peer(server, r.param("uuid"));
            if (user == null) return PagePaths.page("店铺", "未找到该店铺");
            List<Object> lines = new ArrayList<>();
            List<Map<String, Object>> onSale = AccountPaths.list(server, "carsource.platformCars");
            synchronized (onSale) {
                for (Map<String, Object> c : onSale) if (String.valueOf(c.get("tel")).equals(String.valueOf(user.get("user_mobile"))) && "1".equals(c.get("carStatus"))) lines.add(c.get("title"));
            }
            lines.add(0, "店主 " + user.get("nick_name") + "  在售" + lines.size() + "辆");
            Object shop = user.get("desc");
            return PagePaths.page(shop == null || "".equals(shop) ? user.get("nick_name") + "的店铺" : String.valueOf(shop), lines.toArray());
        });
        // A post is deleted by its poster only (its id sent as id, or under the blank key from the square's row).
        server.register("pro/v1/dealer-circle/delete", r -> {
            String id = r.param("id").isEmpty() ? r.param("") : r.param("id");
            synchronized (posts) {
                for (Map<String, Object> post : posts) {
                    if (!id.equals(post.get("id"))) continue;
                    if (!Boolean.TRUE.equals(asAsked(server, post, r).get("is_mine"))) return StubServer.Reply.fail("只能删除自己的动态");
                    posts.remove(post);
                    return StubServer.Reply.ok("删除成功", null);
                }
            }
            return StubServer.Reply.fail("动态已删除");
        });
        // People the asker may know, also his recommended follows (the circle's, the follow screen's and the home's, whose
        // "status" 0 when none has it ask again at its next start): the other users who logged in, those he doesn't follow.
        StubServer.Handler mayKnow = r -> {
            Map<String, Boolean> follows = followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> u : ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).entrySet()) {
                String uuid = String.valueOf(u.getValue().get("uuid"));
                if (u.getKey().equals(r.param("tel")) || follows.containsKey(uuid)) continue;
                Map<String, Object> row = new LinkedHashMap<>(peer(server, uuid));
                row.put("is_follow", false);
                list.add(row);
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("list", list, "status", list.isEmpty() ? "0" : "1"));
        };
        server.register("pro/v1/dealer-circle/people-may-know", mayKnow);
        server.register("pro/v1/dealer-circle/recommend-follow", mayKnow);
        server.register("pro/v1/home/recommend-follow", mayKnow);
        // Dealers recommended on the home: the same people, with their cars on sale (a picture of each, three at most) and the city of the newest.
        server.register("pro/v1/home/dealer-recommend", r -> {
            Map<String, Boolean> follows = followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>());
            List<Map<String, Object>> shops = new ArrayList<>(), onSaleCars = AccountPaths.list(server, "carsource.platformCars");
            for (Map.Entry<String, Map<String, Object>> u : ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).entrySet()) {
                String uuid = String.valueOf(u.getValue().get("uuid"));
                Map<String, Object> p = peer(server, uuid);
                if (u.getKey().equals(r.param("tel")) || follows.containsKey(uuid) || p == null) continue;
                List<Object> pics = new ArrayList<>();
                int onSale = 0;
                String city = "";
                synchronized (onSaleCars) {
                    for (Map<String, Object> c : onSaleCars) {
                        if (!u.getKey().equals(c.get("tel")) || !"1".equals(c.get("carStatus"))) continue;
                        onSale++;
                        if (city.isEmpty()) city = String.valueOf(c.getOrDefault("city_name", ""));
                        List<?> sent = new com.google.gson.Gson().fromJson(String.valueOf(c.getOrDefault("pic", "[]")), List.class);
                        if (sent != null && !sent.isEmpty() && pics.size() < 3) pics.add(((Map<?, ?>) sent.get(0)).get("url"));
                    }
                }
                shops.add(CarSourcePaths.row("name", p.get("nick_name"), "head_url", p.get("head_portrait"), "address", city,
                        "sale_car_count", String.valueOf(onSale), "car_img", pics, "jump_url", "carDealerCard?uuid=" + uuid));
            }
            return StubServer.Reply.ok("", CarSourcePaths.row("dealer_info", shops));
        });
        server.register("pro/v2/dealer-circle/my-circle-config", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("header", new ArrayList<>());
            data.put("people_may_known_info_position", 5);
            data.put("is_has_follow", !followsOf.getOrDefault(r.param("tel"), new LinkedHashMap<>()).isEmpty());
            return StubServer.Reply.ok("", data);
        });
        // The asker's bid on an ad type: add takes its total budget from his coins, edit takes or gives back the budget's change.
        server.register("demo/bidding/promotion_bidding", r -> {
            if (r.param("bids_coin").isEmpty() || r.param("total_coin").isEmpty()) return StubServer.Reply.fail("请输入竞价预算");
            int total = AccountPaths.toInt(r.param("total_coin"), 0);
            synchronized (bids) {
                Map<String, String> bid = bids.stream().filter(b -> r.param("tel").equals(b.get("tel")) && r.param("bids_type").equals(b.get("bids_type"))).findFirst().orElse(null);
                if ("add".equals(r.param("opt")) != (bid == null)) return StubServer.Reply.fail(bid == null ? "未参与该类型竞价" : "已参与该类型竞价");
                if (!budget(server, r, total - (bid == null ? 0 : AccountPaths.toInt(bid.get("total_coin"), 0)))) return StubServer.Reply.fail("金币余额不足");
                if (bid == null) bids.add(bid = new LinkedHashMap<>(java.util.Collections.singletonMap("id", String.valueOf(bids.size() + 1))));
                bid.putAll(r.params);
                bid.put("total_coin", String.valueOf(total));
            }
            return StubServer.Reply.ok("成功参与竞价", null);
        });
    }

    /**
     * Promotion: packages on sale (held from the start) and each user's stick counts by type; an order is made for a package on
     * sale, the asker's, paid on the pay screen (PayPaths), which adds its counts to his; a stick spends one of the type's left counts.
     * Bidding: the ad types held from the start and each user's bids ("social.bids", by tel), their budgets taken from his coins.
     */
    @SuppressWarnings("unchecked")
    private static void registerPromotion(StubServer server) {
        List<Map<String, Object>> packages = (List<Map<String, Object>>) server.store.computeIfAbsent("promo.packages", k -> new ArrayList<Map<String, Object>>());
        if (packages.isEmpty()) for (String[] p : new String[][]{{"p1", "周套餐", "50", "80", "7天", "5次"}, {"p2", "月度套餐", "150", "300", "30天", "20次"}, {"p3", "季度套餐", "400", "900", "90天", "60次"}})
            packages.add(CarSourcePaths.row("id", p[0], "name", p[1], "current_price", p[2], "origin_price", p[3], "duration", p[4], "desc_top", "专业版置顶", "desc_bottom", p[5]));
        List<Map<String, Object>> orders = (List<Map<String, Object>>) server.store.computeIfAbsent("promo.orders", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> sticks = (List<Map<String, Object>>) server.store.computeIfAbsent("promo.sticks", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> purchases = (List<Map<String, Object>>) server.store.computeIfAbsent("promo.purchases", k -> new ArrayList<Map<String, Object>>());
        server.register("demo/bidding/check_user_access", r -> {
            if (r.param("tel").isEmpty()) return StubServer.Reply.fail("请先登录");
            return StubServer.Reply.ok("", java.util.Collections.singletonMap("total_coins", String.valueOf(PayPaths.balance(server, r))));
        });
        // Bidding: the ad types (held from the start), each with the asker's bid on it and its rank among the type's bids by daily bid.
        List<Map<String, Object>> adsTypes = (List<Map<String, Object>>) server.store.computeIfAbsent("promo.adsTypes", k -> new ArrayList<Map<String, Object>>());
        if (adsTypes.isEmpty()) for (String[] t : new String[][]{{"1", "车源列表", "置顶商家", "", "5", "10"}, {"2", "二手车频道", "推荐商家", "个人版二手车频道展示您的店铺", "5", "10"}, {"3", "首页", "推荐商家", "", "10", "20"}})
            adsTypes.add(CarSourcePaths.row("type", t[0], "name_fir", t[1], "name_sec", t[2], "desc", t[3], "pic_url", "", "min_bidding_coin", t[4], "origin_bidding_coin", t[5],
                    "ads_id", "", "bidding_id", "", "bidding_coin", "0", "bidding_total", "0", "bidding_dates", ""));
        List<Map<String, String>> bids = (List<Map<String, String>>) server.store.computeIfAbsent("social.bids", k -> new ArrayList<Map<String, String>>());
        java.util.function.BiFunction<StubServer.Request, Boolean, List<Map<String, Object>>> typesWithBids = (r, onlyBid) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> type : adsTypes) {
                Map<String, Object> t = new LinkedHashMap<>(type);
                synchronized (bids) {
                    for (Map<String, String> bid : bids) {
                        if (!java.util.Objects.equals(bid.get("bids_type"), type.get("type")) || !r.param("tel").equals(bid.get("tel"))) continue;
                        t.put("bidding_id", bid.get("id"));
                        t.put("bidding_coin", bid.get("bids_coin"));
                        t.put("bidding_total", bid.get("total_coin"));
                        t.put("bidding_dates", bid.getOrDefault("bids_dates", ""));
                        t.put("rank", String.valueOf(1 + bids.stream().filter(b -> bid.get("bids_type").equals(b.get("bids_type"))
                                && AccountPaths.toDouble(b.get("bids_coin")) > AccountPaths.toDouble(bid.get("bids_coin"))).count()));
                    }
                }
                if (!onlyBid || t.containsKey("rank")) list.add(t);
            }
            return list;
        };
        // The asker's shop: its name (his certificate's, else his account's), the city, count and brands of his cars on sale.
        server.register("demo/bidding/get_ads_type_info", r -> {
            Map<String, Object> account = ((Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new ConcurrentHashMap<>())).getOrDefault(r.param("tel"), new LinkedHashMap<>());
            Object shop = AccountPaths.certs(server, "cert.user").getOrDefault(r.param("tel"), account).getOrDefault("shop_name", account.getOrDefault("shop_name", "")), city = "";
            List<Object> brands = new ArrayList<>();
            int onSale = 0;
            List<Map<String, Object>> cars = AccountPaths.list(server, "carsource.platformCars");
            synchronized (cars) {
                for (Map<String, Object> c : cars) {
                    if (!VinPaths.owner(c, r) || !"20".equals(String.valueOf(c.getOrDefault("status", "20")))) continue;
                    onSale++;
                    if ("".equals(city)) city = c.getOrDefault("city_name", "");
                    Object brand = CarSourcePaths.brandOf(String.valueOf(c.get("series_name")));
                    if (!brands.contains(brand)) brands.add(brand);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ads_type", typesWithBids.apply(r, false));
            data.put("dealer_info", CarSourcePaths.row("shop_name", shop, "city_name", city, "onsale_count", String.valueOf(onSale),
                    "user_name", account.getOrDefault("user_name", ""), "tel", r.param("tel"), "brands", brands));
            data.put("ads", new ArrayList<>());
            return StubServer.Reply.ok("", data);
        });
        server.register("demo/bidding/get_bidding_info", r -> {
            List<Map<String, Object>> mine = typesWithBids.apply(r, true);
            if (mine.isEmpty()) return StubServer.Reply.ok("", new ArrayList<>());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bidding_times", String.valueOf(mine.size()));
            data.put("ads_type", mine);
            data.put("bids_suc_record", new ArrayList<>());
            return StubServer.Reply.ok("", data);
        });
        // 充值预算 / 转出预算: coins moved from the asker's balance to the budget of his bid on the type (add), or back (sub).
        server.register("demo/bidding/modify_total_coin", r -> {
            int coin = AccountPaths.toInt(r.param("coin"), 0) * ("sub".equals(r.param("opt")) ? -1 : 1);
            if (coin == 0) return StubServer.Reply.fail("请输入金币数");
            synchronized (bids) {
                for (Map<String, String> bid : bids) {
                    if (!r.param("tel").equals(bid.get("tel")) || !r.param("ads_type").equals(bid.get("bids_type"))) continue;
                    int total = AccountPaths.toInt(bid.get("total_coin"), 0) + coin;
                    if (total < 0) return StubServer.Reply.fail("转出的总预算大于剩余的总预算");
                    if (!budget(server, r, coin)) return StubServer.Reply.fail("金币余额不足");
                    bid.put("total_coin", String.valueOf(total));
                    return StubServer.Reply.ok(coin > 0 ? "充值成功" : "转出成功", null);
                }
            }
            return StubServer.Reply.fail("未参与该类型竞价");
        });
        server.register("demo/PromotionStick/get_stick_package_info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("package_list", packages);
            data.put("che300_pro", new ArrayList<>());
            data.put("che300_c2c", new ArrayList<>());
            data.put("che300_c2c_tips", "");
            return StubServer.Reply.ok("", data);
        });
        server.register("demo/bidding/stick_order_create", r -> {
            for (Map<String, Object> p : packages) {
                if (!r.param("package_id").equals(p.get("id"))) continue;
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("order_id", "stick-" + QueryPaths.nextId(server, "promo.lastOrderId", 0));
                order.put("package_id", p.get("id"));
                order.put("price", p.get("current_price"));
                order.put("package_name", p.get("name"));
                order.put("tel", r.param("tel"));
                order.put("business_type", "8");
                order.put("title", p.get("name"));
                order.put("package_price", p.get("current_price"));
                order.put("status", 1);
                synchronized (orders) {
                    orders.add(order);
                }
                return StubServer.Reply.ok("", order);
            }
            return StubServer.Reply.fail("套餐不存在");
        });
        server.register("demo/PromotionStick/get_stick_info", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> mine = new ArrayList<>(purchases); // the asker's packages and sticks
            mine.removeIf(p -> !VinPaths.owner(p, r));
            data.put("expire_time_tip", mine.isEmpty() ? "" : "套餐有效期至" + mine.get(0).get("expire_time"));
            data.put("che300_pro", sticks.stream().filter(s -> VinPaths.owner(s, r)).collect(java.util.stream.Collectors.toList()));
            data.put("che300_c2c", new ArrayList<>());
            data.put("purchase_record", mine);
            return StubServer.Reply.ok("", data);
        });
        server.register("demo/PromotionStick/promotion_stick", r -> {
            synchronized (sticks) {
                for (Map<String, Object> stick : sticks) {
                    if (!r.param("type").equals(stick.get("type")) || !VinPaths.owner(stick, r)) continue;
                    int left = Integer.parseInt(String.valueOf(stick.get("left_counts")));
                    if (left <= 0) return StubServer.Reply.fail("置顶次数已用完");
                    stick.put("left_counts", String.valueOf(left - 1));
                    stick.put("used_counts", String.valueOf(Integer.parseInt(String.valueOf(stick.get("used_counts"))) + 1));
                    stick.put("last_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                    return StubServer.Reply.ok("置顶成功", null);
                }
            }
            return StubServer.Reply.fail("未购买该推广套餐");
        });
    }

    /** Takes coins of the asker's for his bids' budgets (gives them back when negative); false when his balance is short of them. */
    private static boolean budget(StubServer server, StubServer.Request r, int coins) {
        if (coins > PayPaths.balance(server, r)) return false;
        if (coins != 0) PayPaths.bill(server, r.param("tel"), coins > 0 ? "消费" : "退还", -coins, "竞价推广");
        return true;
    }

    /** A paid promotion order (PayPaths): its package bought by its payer, his 专业版置顶 counts raised by the package's. */
    @SuppressWarnings("unchecked")
    static void bought(StubServer server, Map<String, Object> order) {
        for (Map<String, Object> p : (List<Map<String, Object>>) server.store.get("promo.packages")) {
            if (!p.get("id").equals(order.get("package_id"))) continue;
            java.time.LocalDate today = java.time.LocalDate.now();
            AccountPaths.list(server, "promo.purchases").add(0, CarSourcePaths.row("name", p.get("name"), "buy_time", today.toString(), "tel", order.get("tel"),
                    "expire_time", today.plusDays(Integer.parseInt(String.valueOf(p.get("duration")).replaceAll("\\D", ""))).toString()));
            int counts = Integer.parseInt(String.valueOf(p.get("desc_bottom")).replaceAll("\\D", ""));
            synchronized (AccountPaths.list(server, "promo.sticks")) {
                Map<String, Object> stick = null;
                for (Map<String, Object> s : AccountPaths.list(server, "promo.sticks")) if ("1".equals(s.get("type")) && order.get("tel").equals(s.get("tel"))) stick = s;
                if (stick == null) AccountPaths.list(server, "promo.sticks").add(stick = CarSourcePaths.row("type", "1", "name", p.get("desc_top"), "rank", "",
                        "used_counts", "0", "left_counts", "0", "last_time", "", "tel", order.get("tel")));
                stick.put("left_counts", String.valueOf(Integer.parseInt(String.valueOf(stick.get("left_counts"))) + counts));
            }
        }
    }

    private static boolean signed(Map<String, String> sigs, String identifier, String sig) {
        return !identifier.isEmpty() && sig.equals(sigs.get(identifier));
    }
}
