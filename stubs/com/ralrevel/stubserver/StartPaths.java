// Stand-in for the server's sign-in, device and feedback paths (part of StubServer).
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
 * login makes its user, later ones return the same user. Devices and feedback are kept as they come.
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

        server.register("pro/v1/home/send-code", r -> {
            String tel = r.param("receive_tel");
            if (!tel.matches("1\\d{10}")) {
                return StubServer.Reply.fail("请输入正确的手机号");
            }
            codes.put(tel, String.format("%04d", random.nextInt(10000)));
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
            Map<String, Object> user = users.computeIfAbsent(tel, t -> {
                int id = lastUserId.incrementAndGet();
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("user_id", String.valueOf(id));
                u.put("uuid", UUID.randomUUID().toString());
                u.put("tel", t);
                u.put("common_id", "c" + id);
                u.put("zhuge_id", "z" + id);
                return u;
            });
            return StubServer.Reply.ok("登录成功", user);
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
}
