// Stand-in for the server's web pages (agreements, rules, instructions) and the plain page every page is built with (part of StubServer).
package com.ralrevel.stubserver;

import java.nio.charset.StandardCharsets;

/** The pages the server holds from the start (path, title, text); pages of a user's record are built by the part that keeps it. */
final class PagePaths {

    /** The line of a page the stand-in holds no text for. */
    static final String STAND_IN = "本页由服务端替身提供。";

    static final String[][] TEXTS = {
            {"h5/helpSellProtocol", "帮卖服务协议", "平台帮您推荐买家，成交后按约定收取服务费；车辆信息须真实，改价须经您确认。"},
            {"h5/clueInstruction", "线索说明", "提交悬赏车辆的车牌，核实有效后奖励发放到您的账户，同一车牌只奖励首位提交者。"},
            {"auction/1/rule", "同城拍卖规则", "保证金可覆盖的车辆方可出价，竞得后须在3日内完成交易，违约扣除该车保证金。"},
            {"auction/2/rule", "全国拍卖规则", "保证金可覆盖的车辆方可出价，竞得后须在7日内完成提车与过户，违约扣除该车保证金。"},
            {"h5/bappEpcAgreement", "EPC查询服务协议", "查询结果来自厂商配件目录，仅供参考；请勿将查询结果用于转售。"},
            {"h5pages/H5pages/carRegisterCertificate", "什么是登记证？", "机动车登记证书记录车辆的登记信息和历次过户，上传登记证照片可提高查询成功率，无额外费用。"},
            {"h5/invite", "邀请你注册", "注册即可查车况、做估值；好友通过你的邀请链接注册即为邀请成功。"},
            {"h5pages/H5pages/circleUseTutorials", "使用教程", "1. 点击海报图片可预览；", "2. 点击分享，海报配上您名片的二维码，文字自动复制；", "3. 在朋友圈粘贴文字，选择海报即可发布。"},
            {"h5pages/H5pages/bappPrivacyPolicy", "隐私政策", STAND_IN}, {"h5pages/H5pages/bappUseProtocol", "安途之家平台服务协议", STAND_IN},
            {"h5pages/H5pages/secretSetting", "隐私设置", STAND_IN}, {"h5pages/H5pages/cancelAccountPro", "注销账号", STAND_IN},
            {"h5pages/H5pages/packagerule", "套餐推广规则", STAND_IN}, {"h5pages/H5pages/biddingrule", "竞价推广规则", STAND_IN}};

    static void register(StubServer server) {
        for (String[] t : TEXTS) server.register(t[0], r -> page(t[1], (Object[]) java.util.Arrays.copyOfRange(t, 2, t.length)));
        // The packages page (type 1 the coin packages held, else the membership's rights) and a model's configuration page.
        server.register("h5pages/H5pages/newPackage", r -> {
            java.util.List<Object> lines = new java.util.ArrayList<>();
            if ("1".equals(r.param("type"))) for (java.util.Map<String, Object> p : AccountPaths.list(server, "coin.packages")) lines.add(p.get("gain") + "金币  ￥" + p.get("price"));
            else java.util.Collections.addAll(lines, "会员查询享折扣", "会员发车不限量");
            StringBuilder buy = new StringBuilder(); // the membership and the optional packages, each bought by the order its path makes, handed to the app's bridge
            if (!"1".equals(r.param("type"))) for (String[] sale : new String[][]{{"membership.packages", "pro/v1/membership/create-order"}, {"optional.packages", "pro/v1/optional-package/create-order"}})
                for (java.util.Map<String, Object> p : AccountPaths.list(server, sale[0]))
                    buy.append("<p>").append(p.get("name")).append("  ￥").append(p.get("price")).append(" <button onclick=\"buy('").append(sale[1]).append("','").append(p.get("id")).append("')\">立即购买</button></p>");
            buy.append("<script>function buy(path,id){var u=JSON.parse(JSInterface.getUserInfo());var x=new XMLHttpRequest();x.open('GET','")
                    .append(url(server, "")).append("'+path+'?package_id='+id+'&tel='+u.user_tel,false);x.send();")
                    .append("var o=JSON.parse(x.responseText);if(o.status)JSInterface.pay(JSON.stringify(o.data));else JSInterface.toast(o.msg);}</script>");
            if ("3".equals(r.param("type"))) { // the main tab's page: 帮卖 of each car the platform helps sell, and the user's 运营年限纠错, both handed to the app's bridge
                for (java.util.Map<String, Object> c : AccountPaths.list(server, "sellhelp.cars"))
                    buy.append("<p><a href=\"javascript:helpSell('").append(c.get("car_id")).append("')\">帮卖 ").append(c.get("model_name")).append("</a></p>");
                buy.append("<p><a href=\"javascript:correctYears()\">运营年限纠错</a></p><script>function helpSell(id){JSInterface.jumpWithData(JSON.stringify({url:'che300://open/native/helpsell',data:{car_id:id,task_id:''}}));}")
                        .append("function correctYears(){var u=JSON.parse(JSInterface.getUserInfo());JSInterface.jumpWithData(JSON.stringify({url:'che300://open/native/operate_years_correct',dealer_id:u.user_id,year:'',time:''}));}</script>");
            }
            return pageWith("1".equals(r.param("type")) ? "金币充值" : "会员套餐", buy.toString(), lines.toArray());
        });
        // The queries' agreements and sample reports (the online params' bases), each named by the title the link passes.
        for (String[] k : new String[][]{{"agreement", "用户协议"}, {"authorize", "授权书"}, {"blankAgreement", "查询服务协议"}, {"sampleReport", "示例报告"}})
            server.register("h5pages/H5pages/" + k[0], r -> page((r.param("title") + " " + k[1]).trim(), STAND_IN));
        // 推广渠道: where the promotion packages and the bidding ad types held show the dealer.
        server.register("h5pages/H5pages/extension", r -> {
            java.util.Set<Object> lines = new java.util.LinkedHashSet<>();
            for (java.util.Map<String, Object> p : AccountPaths.list(server, "promo.packages")) lines.add("套餐推广：" + p.get("desc_top"));
            for (java.util.Map<String, Object> t : AccountPaths.list(server, "promo.adsTypes")) lines.add("竞价推广：" + t.get("name_fir") + " " + t.get("name_sec"));
            return page("推广渠道", lines.toArray());
        });
        // 更多成交记录: the cars posted of the model in the city, as the report's recent deals are.
        server.register("h5pages/H5pages/historyCarListBapp", r -> {
            java.util.List<Object> lines = new java.util.ArrayList<>();
            java.util.List<java.util.Map<String, Object>> posted = AccountPaths.list(server, "carsource.platformCars");
            synchronized (posted) {
                for (java.util.Map<String, Object> c : posted) if (r.param("model").equals(String.valueOf(c.get("model_id"))) && r.param("city").equals(String.valueOf(c.get("city_id"))))
                    lines.add(c.get("title") + "  " + c.get("reg_date") + "上牌  " + c.get("mile_age") + "万公里  成交价" + c.get("price") + "万  " + java.util.Objects.toString(CarSourcePaths.cityName(r.param("city")), ""));
            }
            return page("更多成交记录", lines.isEmpty() ? new Object[]{"暂无该车型在本城市的成交记录"} : lines.toArray());
        });
        // 配置对比: the models passed side by side, a line for each part of their configuration.
        server.register("h5pages/H5pages/contrastB", r -> {
            java.util.List<String[]> models = new java.util.ArrayList<>();
            for (String id : r.param("model_id").split(",")) if (CarPaths.model(id.trim()) != null) models.add(CarPaths.model(id.trim()));
            if (models.isEmpty()) return page("配置对比", "暂无车型的配置");
            java.util.function.Function<java.util.function.Function<String[], String>, String> side = f -> String.join(" | ", models.stream().map(f).toArray(String[]::new));
            java.util.List<Object> lines = new java.util.ArrayList<>(java.util.Arrays.asList("车型：" + side.apply(m -> m[2] + " " + m[3]),
                    "厂商指导价：" + side.apply(m -> m[4] + "万"), "排量：" + side.apply(m -> m[5] + "L"), "变速箱：" + side.apply(m -> m[6])));
            for (String[] f : CarPaths.FEATURES) lines.add(f[0] + "：" + side.apply(m -> CarPaths.features(m[0]).contains(f) ? "有" : "无"));
            return page("配置对比", lines.toArray());
        });
        server.register("modelConfigure/modelConfigure/for_b", r -> {
            String[] m = CarPaths.model(r.param("modelId"));
            if (m == null) return page("参数配置", "暂无该车型的配置");
            java.util.Map<String, Object> names = CarPaths.names(null, m[1]);
            return page(names.get("series_name") + " " + m[2] + " " + m[3], "品牌：" + names.get("brand_name"), "车系：" + names.get("series_name"),
                    "年款：" + m[2], "厂商指导价：" + m[4] + "万", "排量：" + m[5] + "L", "变速箱：" + m[6], "亮点配置：" + String.join("、",
                    CarPaths.features(m[0]).stream().map(f -> f[0]).toArray(String[]::new)));
        });
    }

    /** The address of a path on this stand-in. */
    static String url(StubServer server, String path) {
        return server.url() + path;
    }

    /** A plain HTML page: a title and its lines. */
    static StubServer.Reply page(String title, Object... lines) {
        return pageWith(title, "", lines);
    }

    /** The plain page with the given HTML (buttons and their script) after its lines. */
    static StubServer.Reply pageWith(String title, String html, Object... lines) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        for (Object line : lines) if (line != null) page.append("<p>").append(String.valueOf(line).replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        return StubServer.Reply.bytes("text/html; charset=utf-8", page.append(html).append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
