// Stand-in for the server's article paths: tags, lists, details, favourites and comments (part of StubServer).
package com.ralrevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Comments of articles: posted ones are listed by article and can be deleted by id. */
final class ArticlePaths {

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> comments = (List<Map<String, Object>>)
                server.store.computeIfAbsent("article.comments", k -> new ArrayList<Map<String, Object>>());
        AtomicInteger lastId = (AtomicInteger) server.store.computeIfAbsent("article.lastId", k -> new AtomicInteger());

        // Articles and their tags, the college's own held from the start; a tag id of 0 lists every article.
        List<Map<String, Object>> articles = (List<Map<String, Object>>) server.store.computeIfAbsent("article.list", k -> new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> tags = (List<Map<String, Object>>) server.store.computeIfAbsent("article.tags", k -> new ArrayList<Map<String, Object>>());
        if (tags.isEmpty()) for (String[] t : new String[][]{{"1", "经营"}, {"2", "收车"}}) tags.add(CarSourcePaths.row("id", t[0], "name", t[1]));
        String[][] held = {{"c1", "二手车定价的三个要点", "1", "看车况、看行情、看同款成交价，定价才有底。"},
                {"c2", "收车时如何查看保养记录", "2", "保养记录能看出里程是否真实、车主是否爱车。"},
                {"c3", "车行如何做好售后服务", "1", "过户、保险和保养提醒，让客户成为回头客。"},
                {"c4", "车商课堂：收车验车", "1", "先听验车要点，再看实车演示。", "验车要点（音频）", "实车演示（视频）"}};
        for (String[] a : articles.isEmpty() ? held : new String[0][]) {
            // its page, which its share (to a chat) links to
            server.register("article/" + a[0], r -> PagePaths.page(a[1], a[3]));
            String pic = StartPaths.picture(server, "article:" + a[0]);
            Map<String, Object> article = CarSourcePaths.row("id", a[0], "title", a[1], "tag_id", a[2], "tagName", "1".equals(a[2]) ? "经营" : "收车",
                    "content", "<p>" + a[3] + "</p>", "view", "0", "status", 1, "type", a.length > 4 ? 2 : 1, "price", "0", "userName", "行业学院", "time", "2026-12-01",
                    "thumbnail", pic, "detailUrl", "articleDetail?article_id=" + a[0], "share", CarSourcePaths.row("url", PagePaths.url(server, "article/" + a[0]),
                            "title", a[1], "subTitle", a[3], "thumbnail", pic));
            article.put("style", "<style>body{margin:0 16px;color:#333333;font-size:16px;line-height:1.7}img{max-width:100%}</style>"); // the page's plain CSS, put before its body
            if (a.length > 4) { // a media article: an audio (type 1) and a video (type 2), their files addresses on the stand-in
                article.put("video_pic", pic);
                article.put("video", java.util.Arrays.asList(CarSourcePaths.row("type", 1, "content", a[4], "file", PagePaths.url(server, "article/" + a[0] + "/1.mp3")),
                        CarSourcePaths.row("type", 2, "content", a[5], "file", PagePaths.url(server, "article/" + a[0] + "/2.mp4"))));
            }
            articles.add(article);
        }
        // Each user's (tel) favourite articles, by id, the latest first.
        Map<String, List<String>> favorites = (Map<String, List<String>>) server.store.computeIfAbsent("article.favorites", k -> new java.util.concurrent.ConcurrentHashMap<String, List<String>>());
        server.register("pro/v1/article/tags", r -> StubServer.Reply.ok("", java.util.Collections.singletonMap("lists", tags)));
        server.register("pro/v2/article/index", r -> {
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("page_size").isEmpty() ? 20 : Integer.parseInt(r.param("page_size"));
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> a : articles) {
                if (r.param("tag_id").isEmpty() || "0".equals(r.param("tag_id")) || r.param("tag_id").equals(a.get("tag_id"))) hits.add(a);
            }
            return StubServer.Reply.ok("", java.util.Collections.singletonMap("lists",
                    hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size))));
        });
        server.register("pro/v2/article/detail", r -> {
            for (Map<String, Object> a : articles) {
                if (!r.param("article_id").equals(a.get("id"))) continue;
                Map<String, Object> asked = new LinkedHashMap<>(a);
                asked.put("hasFavorite", favorites.getOrDefault(r.param("tel"), new ArrayList<>()).contains(r.param("article_id")));
                return StubServer.Reply.ok("", asked);
            }
            return StubServer.Reply.fail("文章已下架");
        });
        server.register("pro/v1/article/add-favorite", r -> {
            if (r.param("tel").isEmpty()) return StubServer.Reply.fail("请先登录");
            for (Map<String, Object> a : articles) {
                if (!r.param("article_id").equals(a.get("id"))) continue;
                List<String> mine = favorites.computeIfAbsent(r.param("tel"), k -> new ArrayList<>());
                synchronized (mine) {
                    mine.remove(r.param("article_id"));
                    mine.add(0, r.param("article_id"));
                }
                return StubServer.Reply.ok("已收藏", null);
            }
            return StubServer.Reply.fail("文章已下架");
        });
        // Each user's (tel) bought articles, by id, as his favourites: none, as every article held is free (price 0) and none is sold.
        Map<String, List<String>> bought = (Map<String, List<String>>) server.store.computeIfAbsent("article.bought", k -> new java.util.concurrent.ConcurrentHashMap<String, List<String>>());
        for (Map<String, List<String>> kept : java.util.Arrays.asList(favorites, bought))
            server.register(kept == favorites ? "pro/v2/article/favorite" : "pro/v1/article/order-list", r -> {
                List<Map<String, Object>> hits = new ArrayList<>();
                List<String> mine = kept.getOrDefault(r.param("tel"), new ArrayList<>());
                synchronized (mine) {
                    for (String id : mine) for (Map<String, Object> a : articles) if (id.equals(a.get("id"))) hits.add(a);
                }
                return StubServer.Reply.ok("", java.util.Collections.singletonMap("lists", AccountPaths.page(hits, r)));
            });
        // type 1 takes the ids off the asker's favourites (type 2, bought articles, none are sold here)
        server.register("pro/v2/article/delete", r -> {
            List<String> mine = favorites.getOrDefault(r.param("tel"), new ArrayList<>());
            boolean removed;
            synchronized (mine) {
                removed = "1".equals(r.param("type")) && mine.removeAll(java.util.Arrays.asList(r.param("ids").split(",")));
            }
            return removed ? StubServer.Reply.ok("已取消收藏", null) : StubServer.Reply.fail("文章不在收藏中");
        });
        server.register("pro/v1/article/post-comment", r -> {
            if (r.param("article_id").isEmpty() || r.param("comment").trim().isEmpty()) {
                return StubServer.Reply.fail("评论内容不能为空");
            }
            synchronized (comments) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("comment_id", lastId.incrementAndGet());
                c.put("article_id", r.param("article_id"));
                c.put("parent_id", r.param("comment_id"));
                c.put("comment", r.param("comment"));
                c.put("tel", r.param("tel"));
                // The row's grey lead: the poster's name (the user of the tel sent), and whom a reply answers.
                c.put("replyUser", author(server, r.param("tel")));
                String to = null;
                for (Map<String, Object> p : comments) if (String.valueOf(p.get("comment_id")).equals(r.param("comment_id"))) to = String.valueOf(p.get("replyUser"));
                c.put("title", c.get("replyUser") + (to == null ? "" : " 回复 " + to) + "：");
                comments.add(c);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> each : comments) if (each.get("article_id").equals(r.param("article_id"))) list.add(asAsked(each, r));
                return StubServer.Reply.ok("评论成功", java.util.Collections.singletonMap("list", list));
            }
        });
        server.register("pro/v1/article/comments", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (comments) {
                for (Map<String, Object> c : comments) {
                    if (c.get("article_id").equals(r.param("article_id"))) list.add(asAsked(c, r));
                }
            }
            return StubServer.Reply.ok("", list);
        });
        server.register("pro/v1/article/del-comment", r -> {
            synchronized (comments) {
                // only the poster's own
                boolean removed = comments.removeIf(c -> String.valueOf(c.get("comment_id")).equals(r.param("comment_id")) && r.param("tel").equals(c.get("tel")));
                return removed ? StubServer.Reply.ok("删除成功", null) : StubServer.Reply.fail("评论不存在");
            }
        });
    }

    /** A comment as the asker sees it: show_delete on his own (the poster's tel kept out). */
    private static Map<String, Object> asAsked(Map<String, Object> comment, StubServer.Request r) {
        Map<String, Object> c = new LinkedHashMap<>(comment);
        c.put("show_delete", r.param("tel").equals(c.remove("tel")));
        return c;
    }

    /** The name a user of the app shows: its user name, else its phone number with the middle hidden. */
    @SuppressWarnings("unchecked")
    static String author(StubServer server, String tel) {
        Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>) server.store.getOrDefault("start.users", new java.util.HashMap<>());
        Object name = users.getOrDefault(tel, new java.util.HashMap<>()).get("user_name");
        if (name != null && !String.valueOf(name).isEmpty()) return String.valueOf(name);
        return tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : "车商";
    }
}
