// Stand-in for the server's social paths: IM signatures and the IM SDK's login, send and fetch (part of StubServer).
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
    }

    private static boolean signed(Map<String, String> sigs, String identifier, String sig) {
        return !identifier.isEmpty() && sig.equals(sigs.get(identifier));
    }
}
