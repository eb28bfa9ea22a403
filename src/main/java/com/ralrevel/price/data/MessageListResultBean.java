/*
 * Turns a parsed message-list response, made of a status flag and a list of raw message records,
 * into display-ready MessageInfo objects. convertToMessageIngoList walks data in order and copies
 * ids, titles, dates and payload fields across. It picks how to build each content string from the
 * payload's b key. For templated messages it calls addContentColor, which finds the variable parts
 * of the text and wraps them in blue font tags. The nested classes are plain holders filled by
 * setters and read back by the conversion.
 */
package com.ralrevel.price.data;

import com.ralrevel.price.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResultBean {
    /**
     * Starts as an empty list, so converting a bean that was never filled returns an empty list.
     */
    private ArrayList<MessageBean> data = new ArrayList<>();
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<MessageBean> getData() {
        return data;
    }

    public void setData(ArrayList<MessageBean> data) {
        this.data = data;
    }

    public static class C {
        private String car_name;
        private String tpl;

        public String getCar_name() {
            return car_name;
        }

        public void setCar_name(String car_name) {
            this.car_name = car_name;
        }

        public String getTpl() {
            return tpl;
        }

        public void setTpl(String tpl) {
            this.tpl = tpl;
        }
    }

    /**
     * In the conversion, t becomes the process type and a the process tag. u fills both the url
     * and the process url, and b is the key that chooses how content is built. c is JSON text read
     * for "date" or "tpl", and pic_url is copied only for system and prize messages.
     */
    public static class PayLoad {
        private String t;
        private String a;
        private String b;
        private String u;
        private String c;
        private String pic_url;

        public String getB() {
            return b;
        }

        public void setB(String b) {
            this.b = b;
        }

        public String getU() {
            return u;
        }

        public void setU(String u) {
            this.u = u;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getA() {
            return a;
        }

        public void setA(String a) {
            this.a = a;
        }
    }


    /**
     * A status of "1", compared ignoring case, marks the message as new; create_time becomes the
     * display date string.
     */
    public static class MessageBean {
        private String record_id;
        private String title;
        private String content;
        private String status;
        private String create_time;
        private String update_time;
        private PayLoad payload;

        public String getRecord_id() {
            return record_id;
        }

        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }


        public PayLoad getPayload() {
            return payload;
        }

        public void setPayload(PayLoad payload) {
            this.payload = payload;
        }
    }

    /**
     * Builds one MessageInfo per record, in order, and adds it even when a step throws. A record
     * with a null payload, null b or null status keeps only the fields set before the failure.
     */
    public ArrayList<MessageInfo> convertToMessageIngoList() {
        ArrayList<MessageInfo> temp = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            MessageInfo messageInfo = new MessageInfo();
            MessageBean jsbean_ = data.get(i);
            try {
                messageInfo.setId(jsbean_.getRecord_id());
                messageInfo.setTitle(jsbean_.getTitle());
                messageInfo.setUrl(jsbean_.getPayload().getU());
                messageInfo.setDateString(jsbean_.getCreate_time());
                messageInfo.setProcessType(jsbean_.getPayload().getT());
                messageInfo.setProcessTag(jsbean_.getPayload().getA());
                messageInfo.setProcessUrl(jsbean_.getPayload().getU());
                messageInfo.setProcessKey(jsbean_.getPayload().getB());
                //系统消息，中奖消息
                String processKey = jsbean_.getPayload().getB();
                // Only system and prize messages get a picture URL.
                if (processKey.equals(Constant.MSG.SYSTEM_MSG_PRO)
                        || processKey.equals(Constant.MSG.PRIZE_IMPV)) {
                    messageInfo.setPicUrl(jsbean_.getPayload().getPic_url());
                }
                // For coupon-expiry messages, every occurrence of the "date" value from c is
                // wrapped in a blue font tag, because String.replace replaces all matches. If c is
                // not valid JSON, content stays unset.
                if (processKey.equals(Constant.MSG.COUPON_EXPIRE_MSG)) {
                    //优惠券过期消息
                    try {
                        JSONObject jsonObject = new JSONObject(jsbean_.getPayload().getC());
                        String date = jsonObject.optString("date");
                        messageInfo.setContent(jsbean_.getContent().replace(date, MessageFormat.format("<font color=\"#2a8cff\">{0}</font>", date)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (processKey.equals(Constant.MSG.SYSTEM_MSG_PRO)
                        || processKey.equals(Constant.MSG.PRIZE_IMPV)) {
                    messageInfo.setContent(jsbean_.getContent());
                } else {
                    // For all other keys, coloring runs only when tpl is non-empty and keeps some
                    // text after every %s is removed. So a tpl of "%s%s" falls back to the plain
                    // content, and so does any exception, such as c not being JSON.
                    try {
                        JSONObject jsonObject = new JSONObject(jsbean_.getPayload().getC());
                        if (Util.isNotEmpty(jsonObject.optString("tpl"))
                                && jsonObject.optString("tpl").replaceAll("%s", "").length() > 0) {
                            String tpl = jsonObject.optString("tpl");
                            messageInfo.setContent(addContentColor(jsbean_.getContent(), tpl));
                        } else {
                            messageInfo.setContent(jsbean_.getContent());
                        }
                    } catch (Exception e) {
                        messageInfo.setContent(jsbean_.getContent());
                        e.printStackTrace();
                    }
                }

                // Any status other than "1" marks the message as read.
                if (jsbean_.getStatus().equalsIgnoreCase("1")) {
                    messageInfo.setIsNew(true);
                } else {
                    messageInfo.setIsNew(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            temp.add(messageInfo);
        }
        return temp;
    }

    // 给字符串中模板变量内容着色（变色）
    private String addContentColor(String content, String tpl) {
        // Copies the literal pieces of tpl in order and wraps the text found between them in
        // content. Example: tpl "Your %s expires on %s" and content "Your coupon expires on
        // Friday" give "Your <font…>coupon</font> expires on <font…>Friday</font>".
        if (tpl == null) {
            return content;
        }
        if (Util.isEmpty(tpl)) {
            return content;
        }
        // 相邻的两个%s合并为一个
        tpl = tpl.replaceAll("(%s){2}", "%s");
        // A limit of -1 keeps a trailing empty piece when tpl ends with %s, and the loop's
        // end-of-content case relies on it.
        String[] split = tpl.split("%s", -1);
        // 没模板内容
        if (split.length == 0) {
            return content;
        }
        StringBuilder newContent = new StringBuilder();
        int start = 0;
        int end = 0;
        newContent.append(split[0]);
        int tplLen = split.length;
        // Tracing the example: the pieces are "Your ", " expires on " and "". At i=1, start=0 and
        // end=11, giving "coupon". At i=2, start=11 and end is forced to 29, giving "Friday".
        for (int i = 1; i < tplLen; i++) {
            String start_s = split[i - 1];
            String end_s = split[i];
            // 从左到右逐一向后搜索匹配字符
            start = content.indexOf(start_s, end);
            end = content.indexOf(end_s, start_s.length() + start);
            // 末尾是%s时，变量内容取到原内容末尾
            if (i == tplLen - 1 && "".equals(end_s)) {
                end = content.length();
            }

            // If either literal is not found, this step appends nothing, so that variable and the
            // literal after it are missing from the result.
            if (start > -1 && end > -1) {
                // When start_s is empty, as in a tpl that begins with %s, the variable starts at
                // the match position itself.
                String cs = content.substring(start_s.length() > 0 ? start + start_s.length() : start, end);
                newContent.append("<font color=\"#2a8cff\">")
                        .append(cs)
                        .append("</font>")
                        .append(end_s);
            }
        }
        return newContent.toString();
    }
}
