/*
 * Holds push settings in public mutable fields, and offers a Builder that fills them with checks.
 * Builder methods either reject bad input by throwing, silently skip empty input, or store the
 * value as given. The credential setters also switch on the matching vendor flag. build returns
 * the same instance the Builder has been writing to, so setter calls made after build still change
 * that config.
 */
package com.privetor.core.push.config;

import android.text.TextUtils;

import com.privetor.core.push.api.MessageHandler;
import com.privetor.core.push.api.NotificationClickListener;
import com.umeng.message.IUmengRegisterCallback;

public class PushConfig {
    public boolean enabled = true;
    /**
     * -1 means not set: the Builder stores only values of zero or more, so -1 remains only when
     * setMuteDurationSeconds is never called.
     */
    public int muteDurationSeconds = -1;
    public MessageHandler messageHandler;
    public NotificationClickListener clickHandler;
    public int notificationNumber;

    /**
     * -1 marks each icon as not set; the Builder stores any int as given, including negative ones.
     */
    public int smallIconRes = -1;
    public int largeIconRes = -1;
    public int channelIconRes = -1;
    public boolean quiet;
    public String alias;

    /**
     * enableHms and huaweiEnabled are separate flags, switched on by enableHms() and
     * enableHuawei() respectively.
     */
    public boolean enableHms = false;
    /**
     * These vendor flags are set only by the credential setters, which throw before setting them
     * if a required value is empty.
     */
    public boolean oppoEnabled = false;
    public boolean xiaomiEnabled = false;
    public boolean meizuEnabled = false;
    public boolean huaweiEnabled = false;

    public String xiaomiAppId;
    public String xiaomiAppKey;
    public String oppoAppId;
    public String oppoAppSecret;
    public String oppoPushKey;
    public String oppoPushSecret;
    public String oppoExtra;
    public String meizuAppId;
    public String meizuAppSecret;
    public IUmengRegisterCallback registerCallback;


    public static class Builder {
        /**
         * Created once per Builder; every setter mutates this same object.
         */
        PushConfig config;

        public Builder() {
            config = new PushConfig();
        }

        public Builder setEnabled(boolean enabled){
            config.enabled=enabled;
            return this;
        }

        public Builder setMessageHandler(MessageHandler messageHandler) {
            // Null is refused with an exception, unlike setRegisterCallback and setAlias, which
            // just skip it.
            if (messageHandler == null) {
                throw new NullPointerException("UmengMessageHandler cannt be null");
            }
            config.messageHandler = messageHandler;
            return this;
        }

        public Builder setClickHandler(NotificationClickListener clickHandler) {
            if (clickHandler == null) {
                throw new NullPointerException("UmengNotificationClickHandler cannt be null");
            }
            config.clickHandler = clickHandler;
            return this;
        }

        public Builder setNotificationNumber(int number) {
            // Zero is accepted; only negative counts throw.
            if (number < 0) {
                throw new IllegalArgumentException("cannt set notificationNumber less than 0");
            }
            config.notificationNumber = number;
            return this;
        }

        public Builder setSmallIconRes(int iconRes) {
            config.smallIconRes = iconRes;
            return this;
        }

        public Builder setLargeIconRes(int iconRes) {
            config.largeIconRes = iconRes;
            return this;
        }

        public Builder setChannelIconRes(int iconRes) {
            config.channelIconRes = iconRes;
            return this;
        }

        public Builder setQuiet(boolean quiet) {
            config.quiet = quiet;
            return this;
        }

        public Builder setRegisterCallback(IUmengRegisterCallback registerCallback) {
            // A null callback leaves any previously set callback in place.
            if (registerCallback != null) {
                config.registerCallback = registerCallback;
            }
            return this;
        }

        public Builder setAlias(String alias) {
            // TextUtils.isEmpty is true for null and "", so both leave alias unchanged; a
            // whitespace-only string is still stored.
            if (!TextUtils.isEmpty(alias))
                config.alias = alias;
            return this;
        }

        public Builder enableHms() {
            config.enableHms = true;
            return this;
        }

        public Builder setXiaomiCredentials(String xiaomiAppId, String xiaomiAppKey) {
            if (TextUtils.isEmpty(xiaomiAppId) || TextUtils.isEmpty(xiaomiAppKey)) {
                throw new IllegalArgumentException("小米id、小米key 不能为空");
            }

            config.xiaomiEnabled = true;
            config.xiaomiAppId = xiaomiAppId;
            config.xiaomiAppKey = xiaomiAppKey;

            return this;
        }

        public Builder setOppoCredentials(String oppoAppId,
                                          String oppoAppSecret,
                                          String oppoPushKey,
                                          String oppoPushSecret,
                                          String oppoExtra) {
            // Only appId and appSecret are required; the push key, push secret and extra may be
            // null or empty and are stored as given.
            if (TextUtils.isEmpty(oppoAppId) || TextUtils.isEmpty(oppoAppSecret)) {
                throw new IllegalArgumentException("oppp appid、appSecret 不能为空");
            }

            config.oppoEnabled = true;
            config.oppoAppId = oppoAppId;
            config.oppoAppSecret = oppoAppSecret;
            config.oppoPushKey = oppoPushKey;
            config.oppoPushSecret = oppoPushSecret;
            config.oppoExtra = oppoExtra;
            return this;
        }

        public Builder setMeizuCredentials(String meizuAppId, String meizuAppSecret) {
            if (TextUtils.isEmpty(meizuAppSecret) || TextUtils.isEmpty(meizuAppId)) {
                throw new IllegalArgumentException("meizu appid、appSecret 不能为空");
            }
            config.meizuEnabled = true;
            config.meizuAppId = meizuAppId;
            config.meizuAppSecret = meizuAppSecret;
            return this;
        }

        public Builder enableHuawei() {
            config.huaweiEnabled = true;
            return this;
        }

        public Builder setMuteDurationSeconds(int muteDurationSeconds) {
            // For example, 0 is stored and -5 throws, so the -1 default cannot be restored through
            // this setter.
            if (muteDurationSeconds < 0) {
                throw new IllegalArgumentException("muteDurationSeconds set notificationNumber less than 0");
            }
            config.muteDurationSeconds = muteDurationSeconds;
            return this;
        }

        /**
         * No copy is made: the returned object is the Builder's own.
         */
        public PushConfig build() {
            return config;
        }
    }
}
