// Stand-in for the app's server: answers the app's paths on a loopback port with JSON {status, msg, data}.
package com.ralrevel.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each path has a {@link Handler} that computes the reply from the request's parameters (query and form
 * body) and from {@link #store}, which keeps what earlier requests saved. Parts add their paths with
 * {@link #register}, or in a class called from {@link #registerAll}.
 */
public class StubServer {

    /** Computes the reply to one request. */
    public interface Handler {
        Reply handle(Request request);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The files of a multipart body, by part name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public static final class Reply {
        final boolean status;
        final String msg;
        final Object data;
        final Object code;
        /** Keys sent beside status, msg and data. */
        final Map<String, Object> extra = new LinkedHashMap<>();
        /** When set, the whole body, sent without the status wrapper. */
        Object raw;
        /** When set, the body as these bytes of content type {@link #type} (a file, a page). */
        byte[] bytes;
        String type;

        private Reply(boolean status, String msg, Object data, Object code) {
            this.status = status;
            this.msg = msg;
            this.data = data;
            this.code = code;
        }

        public static Reply ok(String msg, Object data) {
            return new Reply(true, msg, data, null);
        }

        public static Reply ok(String msg, Object data, Object code) {
            return new Reply(true, msg, data, code);
        }

        public static Reply fail(String msg) {
            return new Reply(false, msg, null, null);
        }

        public static Reply fail(String msg, Object code) {
            return new Reply(false, msg, null, code);
        }

        /** For paths whose body is a bare value (e.g. a JSON array), not {status, msg, data}. */
        public static Reply raw(Object body) {
            Reply reply = new Reply(true, null, null, null);
            reply.raw = body;
            return reply;
        }

        /** A body that is no JSON: the bytes of the given content type. */
        public static Reply bytes(String type, byte[] body) {
            Reply reply = new Reply(true, null, null, null);
            reply.bytes = body;
            reply.type = type;
            return reply;
        }

        /** Adds a top-level key beside data. */
        public Reply put(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** What requests saved, by name; handlers keep their own entries here. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    /** Starts on the loopback address; port 0 takes a free port. */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        registerAll();
        server.start();
    }

    /** The paths of every part. */
    private void registerAll() {
        ArticlePaths.register(this);
        CarPaths.register(this);
        StartPaths.register(this);
        CarSourcePaths.register(this);
        AccountPaths.register(this);
        SocialPaths.register(this);
        VinPaths.register(this);
        QueryPaths.register(this);
        PricePaths.register(this);
        EpcPaths.register(this);
        PayPaths.register(this);
        PagePaths.register(this);
    }

    /** The handler a path has now (null: none), for a part that shares a path with another part. */
    public Handler handler(String path) {
        return handlers.get(path);
    }

    /** path without leading "/", e.g. "pro/v1/article/comments". */
    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The URL to give the app (HttpUtil.SERVER_PROPERTY). */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        Request request = new Request(exchange.getRequestMethod(), path, params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] sent = readAll(exchange.getRequestBody());
        if (type.startsWith("multipart/form-data")) parts(sent, type.substring(type.indexOf("boundary=") + 9), request);
        else parse(new String(sent, StandardCharsets.UTF_8), params);
        Handler handler = handlers.get(path);
        if (handler == null) System.err.println("stub server: 404 " + path);
        int httpCode = handler == null ? 404 : 200;
        Reply reply;
        try {
            reply = handler == null ? Reply.fail("no such path: " + path) : handler.handle(request);
        } catch (RuntimeException e) {
            httpCode = 500;
            reply = Reply.fail(String.valueOf(e));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", reply.status ? 1 : 0);
        json.put("msg", reply.msg);
        json.put("data", reply.data);
        if (reply.code != null) json.put("code", reply.code);
        json.putAll(reply.extra);
        byte[] body = reply.bytes != null ? reply.bytes : gson.toJson(reply.raw != null ? reply.raw : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A multipart body: text parts go to params, file parts (with a filename) to files. */
    private static void parts(byte[] body, String boundary, Request into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) into.files.put(name.group(1), value);
            else into.params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the stand-in until killed: port from the first argument (default 8380). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8380);
        System.out.println("stub server at " + server.url());
    }
}
