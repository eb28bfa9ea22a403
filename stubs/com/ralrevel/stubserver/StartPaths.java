// Stand-in for the server's sign-in, user, permission, message, device and feedback paths (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Verification codes are sent per phone number and used up by the login that matches one; a number's first
 * login makes its user, later ones return the same user (registering makes it with a name and company;
 * rebinding moves it to another number). Devices and feedback are kept as they come.
 */
final class StartPaths {

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        Map<String, String> codes = (Map<String, String>)
                server.store.computeIfAbsent("start.codes", k -> new ConcurrentHashMap<String, String>());
        Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>)
                server.store.computeIfAbsent("start.users", k -> new ConcurrentHashMap<String, Map<String, Object>>());
        List<String> devices = (List<String>) server.store.computeIfAbsent("start.devices", k -> new ArrayList<String>());
        List<String> feedback = (List<String>) server.store.computeIfAbsent("start.feedback", k -> new ArrayList<String>());
        AtomicInteger lastUserId = (AtomicInteger) server.store.computeIfAbsent("start.lastUserId", k -> new AtomicInteger());
        Random random = new Random();

        // The online params the app asks for at start until it has them: switches and cache versions as kept in the
        // store under "start.online_params" (none set: all off, versions 0).
        server.register("pro/v1/home/online_params", r -> StubServer.Reply.ok("",
                server.store.getOrDefault("start.online_params", new java.util.LinkedHashMap<>()), "2000"));

        server.register("pro/v1/home/send-code", r -> {
            String tel = r.param("receive_tel");
            if (!tel.matches("1\\d{10}")) {
                return StubServer.Reply.fail("请输入正确的手机号");
            }
            codes.put(tel, String.format("%06d", random.nextInt(1000000)));
            return StubServer.Reply.ok("验证码已发送", null);
        });
        server.register("pro/v2/home/login", r -> {
            String tel = r.param("tel");
            if (!"2".equals(r.param("type"))) {
                return StubServer.Reply.fail("暂不支持该登录方式");
            }
            String code = codes.get(tel);
            if (code == null || !code.equals(r.param("params"))) {
                return StubServer.Reply.fail("验证码错误");
            }
            codes.remove(tel);
            Map<String, Object> user = users.computeIfAbsent(tel, t -> newUser(t, lastUserId.incrementAndGet()));
            return StubServer.Reply.ok("登录成功", user);
        });
        // Registration takes the code sent to tel and makes the user with the name and company given.
        server.register("pro/v1/home/register", r -> {
            String tel = r.param("tel");
            if (users.containsKey(tel)) return StubServer.Reply.fail("该手机号已注册");
            if (!r.param("code").equals(codes.remove(tel))) return StubServer.Reply.fail("验证码错误");
            Map<String, Object> u = newUser(tel, lastUserId.incrementAndGet());
            u.put("user_name", r.param("user_name"));
            u.put("shop_name", r.param("company_name"));
            users.put(tel, u);
            return StubServer.Reply.ok("注册成功", u);
        });
        server.register("pro/v1/home/login", r -> users.containsKey(r.param("tel"))
                ? StubServer.Reply.ok("", users.get(r.param("tel"))) : StubServer.Reply.fail("用户不存在"));
        // The logged-in user (tel, added to every request) moves to rebind_tel with the code sent there.
        server.register("pro/v1/home/rebind", r -> {
            String to = r.param("rebind_tel");
            if (!users.containsKey(r.param("tel"))) return StubServer.Reply.fail("请先登录");
            if (users.containsKey(to)) return StubServer.Reply.fail("该手机号已绑定其他账号");
            if (!r.param("code").equals(codes.remove(to))) return StubServer.Reply.fail("验证码错误");
            Map<String, Object> u = users.remove(r.param("tel"));
            u.put("tel", to);
            users.put(to, u);
            return StubServer.Reply.ok("修改成功", u);
        });
        server.register("pro/v2/home/user-info", r -> {
            Map<String, Object> u = users.get(r.param("tel"));
            if (u == null) return StubServer.Reply.fail("请先登录");
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, Object> info = new LinkedHashMap<>(u);
            info.putIfAbsent("user_pic", "");
            info.putIfAbsent("user_name", "");
            info.putIfAbsent("shop_name", "");
            data.put("user_info", info);
            data.put("car_viewer", java.util.Collections.singletonMap("new_count", u.getOrDefault("new_viewers", 0)));
            data.put("account", u.getOrDefault("account", new ArrayList<>()));
            return StubServer.Reply.ok("", data);
        });
        // "start.privileges": the permissions the settings page explains (key, title, desc, jump_url).
        server.register("pro/v1/home/system-privileges", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "为了给您提供服务，我们会在以下场景使用这些权限");
            data.put("privileges_info", AccountPaths.list(server, "start.privileges"));
            return StubServer.Reply.ok("", data);
        });
        // "start.messages": each with user_id and payload.b (its kind); asked for by user and kinds, 20 a page.
        server.register("api/push/get_msg_record", r -> {
            List<String> kinds = java.util.Arrays.asList(r.param("business_key").split(","));
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (AccountPaths.list(server, "start.messages")) {
                for (Map<String, Object> m : AccountPaths.list(server, "start.messages")) {
                    if (r.param("user_id").equals(m.get("user_id"))
                            && kinds.contains(((Map<?, ?>) m.get("payload")).get("b"))) mine.add(m);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", true);
            body.put("data", AccountPaths.page(mine, r));
            return StubServer.Reply.raw(body);
        });
        server.register("pro/v1/home/register_device", r -> {
            if (r.param("device_sign").isEmpty()) {
                return StubServer.Reply.fail("签名错误");
            }
            synchronized (devices) {
                devices.add(r.param("device_sign"));
            }
            return StubServer.Reply.ok("", null);
        });
        server.register("api/app/feedback", r -> {
            String content = r.param("content").trim();
            if (content.isEmpty()) {
                return StubServer.Reply.fail("请输入反馈内容");
            }
            synchronized (feedback) {
                feedback.add(content);
            }
            return StubServer.Reply.ok("感谢您的反馈", null);
        });
    }

    static Map<String, Object> newUser(String tel, int id) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("user_id", String.valueOf(id));
        u.put("uuid", UUID.randomUUID().toString());
        u.put("tel", tel);
        u.put("common_id", "c" + id);
        u.put("zhuge_id", "z" + id);
        return u;
    }
}
