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
        registerJobLog(server);
    }

    /** Job log: business types (tests put them in the store) and records, newest first, filtered by the checked type ids. */
    @SuppressWarnings("unchecked")
    private static void registerJobLog(StubServer server) {
        List<Map<String, Object>> types = (List<Map<String, Object>>) server.store.computeIfAbsent("joblog.types", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> records = (List<Map<String, Object>>) server.store.computeIfAbsent("joblog.records", k -> new ArrayList<Map<String, Object>>());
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
            record.put("record_id", String.valueOf(lastRecord.incrementAndGet()));
            synchronized (records) {
                records.add(0, record);
            }
            return StubServer.Reply.ok("提交成功", null);
        });
        server.register("pro/v1/record/index", r -> {
            List<String> ids = java.util.Arrays.asList(r.param("business_type").split(","));
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> hits = new ArrayList<>();
            synchronized (records) {
                for (Map<String, Object> m : records) {
                    if (r.param("business_type").isEmpty() || ids.contains(String.valueOf(m.get("business_type")))) hits.add(m);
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
        Map<String, Boolean> follows = (Map<String, Boolean>) server.store.computeIfAbsent("social.follows", k -> new ConcurrentHashMap<String, Boolean>());
        Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>) server.store.computeIfAbsent("social.users", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        Map<String, Map<String, Object>> cards = (Map<String, Map<String, Object>>) server.store.computeIfAbsent("social.cards", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        List<Map<String, Object>> posts = (List<Map<String, Object>>) server.store.computeIfAbsent("social.posts", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, String>> bids = (List<Map<String, String>>) server.store.computeIfAbsent("social.bids", k -> new ArrayList<Map<String, String>>());
        AtomicLong lastPost = new AtomicLong();

        server.register("pro/v1/home/focus", r -> {
            String uuid = r.param("uuid");
            if (uuid.isEmpty()) return StubServer.Reply.fail("用户不存在");
            boolean follow = "1".equals(r.param("type"));
            if (follow) follows.put(uuid, true); else follows.remove(uuid);
            return StubServer.Reply.ok(follow ? "关注成功" : "已取消关注", null);
        });
        server.register("pro/v1/follow/contact-info", r -> {
            Map<String, Object> user = users.get(r.param("uuid"));
            return user == null ? StubServer.Reply.fail("用户不存在") : StubServer.Reply.ok("", user);
        });
        server.register("pro/v1/IM/identify", r -> {
            Map<String, Object> user = users.get(r.param("id").isEmpty() ? r.param("record_id") : r.param("id"));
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
            data.put("url", "https://h5.example/share?type=" + type + "&id=" + r.param("id"));
            data.put("car_pic", "");
            return StubServer.Reply.ok("", data);
        });
        server.register("pro/v1/follow/upload-contacts", r -> {
            server.store.put("social.contacts", r.param("contacts"));
            return StubServer.Reply.ok("上传成功", null);
        });
        server.register("pro/v2/home/card", r -> {
            Map<String, Object> card = cards.get(r.param("uuid"));
            return card == null ? StubServer.Reply.fail("名片不存在") : StubServer.Reply.ok("", card);
        });
        server.register("pro/v1/dealer-circle/post-article", r -> {
            if (r.param("content").isEmpty()) return StubServer.Reply.fail("请填写动态消息正文");
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("id", String.valueOf(lastPost.incrementAndGet()));
            post.put("content", r.param("content"));
            post.put("tag", java.util.Arrays.asList(r.param("tag").split(",")));
            post.put("show_wechat", !r.param("wechat").isEmpty());
            post.put("show_shop", "1".equals(r.param("show_shop")));
            post.put("comments", new ArrayList<>());
            synchronized (posts) {
                posts.add(0, post);
            }
            return StubServer.Reply.ok("发布成功", post);
        });
        server.register("pro/v2/dealer-circle/index", r -> {
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (posts) {
                for (int i = (page - 1) * size; i < posts.size() && list.size() < size; i++) list.add(posts.get(i));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("need_login", false);
            return StubServer.Reply.ok("", data);
        });
        server.register("demo/bidding/promotion_bidding", r -> {
            if (r.param("bids_coin").isEmpty() || r.param("total_coin").isEmpty()) return StubServer.Reply.fail("请输入竞价预算");
            Map<String, String> bid = new LinkedHashMap<>(r.params);
            synchronized (bids) {
                bids.add(bid);
            }
            return StubServer.Reply.ok("成功参与竞价", null);
        });
    }

    private static boolean signed(Map<String, String> sigs, String identifier, String sig) {
        return !identifier.isEmpty() && sig.equals(sigs.get(identifier));
    }
}
