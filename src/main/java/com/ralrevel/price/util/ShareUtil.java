/*
 * Builds and sends social shares through the Umeng share library. The share and shareImg methods
 * fill a ShareAction and send it straight to one platform. The showShare* methods instead open a
 * share board, and CustomShareBoardListener builds the content only once the user taps a platform.
 * Every board opens through openWindow, which asks for READ_EXTERNAL_STORAGE first and opens the
 * board only if it is granted. shareCircle, shareWeXin and shareImage2WeXin gate their direct
 * share the same way. Results come back through a UMShareListener: CustomShareListener turns them
 * into toasts and SimpleCustomShareListener forwards them to a ShareCallback.
 */
package com.ralrevel.price.util;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.ralrevel.price.data.ShareBean;
import com.branerio.permission.PermissionCallback;
import com.branerio.permission.PermissionRequest;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.utillibrary.EventTracker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.List;

@Keep
public class ShareUtil {
    /**
     * Shares a bare web link to one platform, with no title, description, thumbnail or result
     * callback.
     */
    public static void share(Activity aty, String url, SHARE_MEDIA type) {
        ShareAction action = new ShareAction(aty).setPlatform(type);

        action.withMedia(new UMWeb(url));

        action.share();
    }

    /**
     * Sends straight to the given platform with no permission request and no callback. The url
     * decides the media: with a url, a UMWeb card carries the title, the text as description and
     * pic as thumbnail; without one, the picture built from pic is attached on its own. The text
     * is also set as plain text whenever it is non-empty.
     */
    public static void share(Activity aty, String title, String text, String url, String pic, SHARE_MEDIA type) {
        ShareAction action = new ShareAction(aty).setPlatform(type);
        if (!Util.isEmpty(text)) {
            action.withText(text);
        }

        // Stays null when pic is empty, so the thumbnail and the image-only branch both depend on
        // pic.
        UMImage img = null;
        if (!Util.isEmpty(pic)) {
            img = new UMImage(aty, pic);
        }
        // Example: shareImg passes url null and pic set, so this test fails and the else branch
        // shares only the image.
        if (!Util.isEmpty(url)) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            if (img != null) {
                web.setThumb(img);
            }
            web.setDescription(text);
            action.withMedia(web);
        } else {
            action.withMedia(img);
        }

        action.share();
    }

    /**
     * Sets only pic on the six-argument share, so the image-only branch is taken.
     */
    public static void shareImg(Activity aty, String imgurl, SHARE_MEDIA type) {
        share(aty, null, null, null, imgurl, type);
    }

    /**
     * Shares an in-memory bitmap to one platform, with no callback and no permission request.
     */
    public static void shareImg(Activity aty, Bitmap bitmap, SHARE_MEDIA type) {
        ShareAction action = new ShareAction(aty).setPlatform(type);

        action.withMedia(new UMImage(aty, bitmap));

        action.share();
    }

    /**
     * Unpacks the bean into the six-argument share, so the same url-versus-image rule applies.
     */
    public static void share(Activity aty, ShareBean bean, SHARE_MEDIA type) {
        share(aty, bean.getShare_title(), bean.getShare_text(), bean.getShare_url(), bean.getShare_img(), type);
    }

    /**
     * Opens the default four-platform board, with outcomes shown as toasts by CustomShareListener.
     */
    @Keep
    public static void showShareWindow(Activity aty, String title, String text, String url, String pic) {
        ShareUtil.showShareWindow(aty, title, text, url, pic, new CustomShareListener(aty));
    }

    /**
     * 详情页面打开分享
     */
    @Keep
    public static void showShareWindowOfCarDetail(Activity aty, String title, String text, String url, String pic) {
        // Offers only WEIXIN, WEIXIN_CIRCLE and DINGTALK, with outcomes shown as toasts.
        CustomShareBoardListener listener = new CustomShareBoardListener(aty, title, text, url, pic, new CustomShareListener(aty));

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setShareboardclickCallback(listener));
    }

    /**
     * Limits the board to WEIXIN and WEIXIN_CIRCLE and leaves outcome handling to the caller's
     * listener.
     */
    @Keep
    public static void showShareWeixinWindow(Activity aty, String title, String text, String url, String pic, UMShareListener listener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, listener);

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Offers WEIXIN, WEIXIN_CIRCLE, QQ and QZONE, with no WEIXIN_FAVORITE entry. Bitmap and
     * mini-program fields are null, so taps produce web or image shares. clickListener also hears
     * which entry was tapped.
     */
    @Keep
    public static void showShareWindowNoFavorite(Activity aty, String title, String text, String url, String pic, UMShareListener listener, OnUMClickListener clickListener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, null, null, null, listener, clickListener);

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Same WeChat-only board as the overload above, but clickListener is also passed, and the
     * board listener calls it with the tapped platform.
     */
    @Keep
    public static void showShareWeixinWindow(Activity aty, String title, String text, String url, String pic, UMShareListener listener, OnUMClickListener clickListener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, null, null, null, listener, clickListener);

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Four-platform board (WEIXIN, WEIXIN_CIRCLE, QQ, DINGTALK) whose outcomes go to the caller's
     * listener.
     */
    @Keep
    public static void showShareWindow(Activity aty, String title, String text, String url, String pic, UMShareListener listener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, listener);

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Lets the caller choose the board entries; mMedias is passed unchanged to setDisplayList.
     */
    @Keep
    public static void showShareWindow(Activity aty, String title, String text, String url, String pic, UMShareListener listener, SHARE_MEDIA... mMedias) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, listener);

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(mMedias)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Adds WEIXIN_FAVORITE to the board and uses the tracking openWindow overload. That overload
     * records eventName with source under the 来源 key, but only once permission is granted and only
     * if source is non-empty.
     */
    @Keep
    public static void showShareWindowWithFavorite(Activity aty, String title, String text, String url, String pic, String source, String eventName) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, new CustomShareListener(aty));

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(mCustomShareBoardListener), source, eventName);
    }

    /**
     * A non-empty miniPath makes the board listener send a mini-program card when WEIXIN is
     * tapped. Every other platform still gets the web or image share built from url and pic.
     */
    public static void showShareMiniApp(Activity aty, String title, String text, String url, String pic, String miniPath, String miniId, UMShareListener listener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, text, url, pic, null, miniPath, miniId, listener);
        openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * url and pic are null, so a tap attaches the bitmap alone as the media, with content as the
     * plain text.
     */
    @Keep
    public static void showShareWindow(Activity aty, Bitmap bitmap, String title, String content) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, content, null, null, bitmap, new CustomShareListener(aty));

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * Same board as the bitmap overload above, but outcomes reach listener through
     * SimpleCustomShareListener instead of toasts.
     */
    @Keep
    public static void showShareWindow(Activity aty, Bitmap bitmap, String title, String content, ShareCallback listener) {
        CustomShareBoardListener mCustomShareBoardListener = new CustomShareBoardListener(aty, title, content, null, null, bitmap, new SimpleCustomShareListener(aty, listener));

        ShareUtil.openWindow(aty, new ShareAction(aty)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(mCustomShareBoardListener));
    }

    /**
     * 微信朋友圈分享
     */
    @Keep
    public static void shareCircle(Activity aty, String url, String title, String pic, String text, UMShareListener listener) {
        // Unlike share(), the web card is built only when url is set, and pic is used only as its
        // thumbnail.
        UMImage img = null;
        if (!Util.isEmpty(pic)) {
            img = new UMImage(aty, pic);
        }
        UMWeb web = null;
        if (!Util.isEmpty(url)) {
            web = new UMWeb(url);
            web.setTitle(title);
            if (img != null) {
                web.setThumb(img);
            }
            web.setDescription(text);
        }

        // The action is fully built before the permission prompt, so the callbacks only call
        // share. listener receives the platform's result, and the title, not the text, goes in as
        // plain text.
        ShareAction action = new ShareAction(aty)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(title)
                .withMedia(web)
                .setCallback(listener);
        // Shares only after READ_EXTERNAL_STORAGE is granted. On refusal, a toast asks for the
        // storage permission and nothing is sent.
        PermissionRequest.with(aty, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                action.share();
            }

            @Override
            public void refuse(List<String> refusedPermissions) {
                ToastUtil2.show(aty, "请先授予手机读取SD卡权限");
            }
        });
    }

    /**
     * 微信分享
     */
    @Keep
    public static void shareWeXin(Activity aty, String shareType, String url, String title, String pic, String text) {
        SHARE_MEDIA shareMedia;
        // Only the exact string wechart picks WEIXIN; any other value, null included, picks
        // WEIXIN_CIRCLE.
        if ("wechart".equals(shareType)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }

        UMImage img = null;
        if (!Util.isEmpty(pic)) {
            img = new UMImage(aty, pic);
        }
        UMWeb web = null;
        if (!Util.isEmpty(url)) {
            web = new UMWeb(url);
            web.setTitle(title);
            if (img != null) {
                web.setThumb(img);
            }
            web.setDescription(text);
        }

        // The title is sent as plain text; text appears only as the card's description. Outcomes
        // are shown as toasts by CustomShareListener.
        ShareAction action = new ShareAction(aty)
                .setPlatform(shareMedia)
                .withText(title)
                .withMedia(web)
                .setCallback(new CustomShareListener(aty));
        // Same permission gate as shareCircle: the share is sent on grant, and a refusal shows the
        // storage-permission toast.
        PermissionRequest.with(aty, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                action.share();
            }

            @Override
            public void refuse(List<String> refusedPermissions) {
                ToastUtil2.show(aty, "请先授予手机读取SD卡权限");
            }
        });
    }

    @Keep
    public static void shareImage2WeXin(Activity aty, String shareType, String text, Bitmap bitmap) {
        SHARE_MEDIA shareMedia;
        if ("wechart".equals(shareType)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }

        // Checked after the platform is chosen but before any UMImage is built. A null bitmap
        // shows an empty-image toast and returns without asking for permission.
        if (bitmap == null) {
            ToastUtil2.show(aty, "图片为空");
            return;
        }
        UMImage img = new UMImage(aty, bitmap);
        ShareAction action = new ShareAction(aty)
                .setPlatform(shareMedia)
                .withText(text)
                .withMedia(img)
                .setCallback(new CustomShareListener(aty));
        // The image share is sent only after the storage permission is granted.
        PermissionRequest.with(aty, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                action.share();
            }

            @Override
            public void refuse(List<String> refusedPermissions) {
                ToastUtil2.show(aty, "请先授予手机读取SD卡权限");
            }
        });
    }

    /**
     * Opens the board only on grant; on refusal close is called instead, so the board is not
     * shown.
     */
    private static void openWindow(Activity aty, ShareAction action) {
        PermissionRequest.with(aty, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                action.open();
            }

            @Override
            public void refuse(List<String> refusedPermissions) {
                action.close();
            }
        });
    }

    /**
     * Tracking variant: the event is recorded before the board opens, and only when permission is
     * granted and source is non-empty.
     */
    private static void openWindow(Activity aty, ShareAction action, String source, String eventName) {
        PermissionRequest.with(aty, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                if (source != null && !TextUtils.isEmpty(source)) {
                    new EventTracker(aty).put("来源", source).track(eventName);
                }
                action.open();
            }

            @Override
            public void refuse(List<String> refusedPermissions) {
                action.close();
            }
        });
    }

    /**
     * Keeps the share content until the user taps a board entry, then builds and sends the share
     * for that platform. The activity is held through a WeakReference, and every toast and UMImage
     * in onclick uses mActivity.get().
     */
    public static class CustomShareBoardListener implements ShareBoardlistener {
        private String shareTitle;
        private String shareText;
        private String shareUrl;
        private String imageUrl;
        private String miniPath;
        private String miniId;
        private Bitmap shareBitmap;
        private UMShareListener listener;
        private WeakReference<Activity> mActivity;
        private OnUMClickListener uMClickListener;

        /**
         * Each shorter constructor passes null for the fields it lacks and delegates to the next
         * longer one. Only the ten-argument constructor assigns fields.
         */
        CustomShareBoardListener(Activity activity, String shareTitle, String shareText, String shareUrl, String imageUrl, UMShareListener listener) {
            this(activity, shareTitle, shareText, shareUrl, imageUrl, null, listener);
        }

        CustomShareBoardListener(Activity activity, String shareTitle, String shareText, String shareUrl, String imageUrl, Bitmap bitmap, UMShareListener listener) {
            this(activity, shareTitle, shareText, shareUrl, imageUrl, bitmap, null, null, listener);
        }

        CustomShareBoardListener(Activity activity, String shareTitle, String shareText, String shareUrl, String imageUrl, Bitmap bitmap, String miniPath, String miniId, UMShareListener listener) {
            this(activity, shareTitle, shareText, shareUrl, imageUrl, bitmap, miniPath, miniId, listener, null);
        }

        CustomShareBoardListener(Activity activity, String shareTitle, String shareText, String shareUrl,
                                 String imageUrl, Bitmap bitmap, String miniPath,
                                 String miniId, UMShareListener listener, OnUMClickListener clickListener) {
            this.mActivity = new WeakReference<>(activity);
            this.shareTitle = shareTitle;
            this.shareText = shareText;
            this.shareUrl = shareUrl;
            this.imageUrl = imageUrl;
            this.listener = listener;
            this.shareBitmap = bitmap;
            this.miniPath = miniPath;
            this.miniId = miniId;
            uMClickListener = clickListener;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null share_media means a custom board button was tapped rather than a platform;
            // only the keyword umeng_sharebutton_custom gets a toast.
            if (share_media == null) {
                /*增加自定义按钮的分享事件处理*/
                if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                    ToastUtil2.show(mActivity.get(), "add button success");
                }
            } else {
                // Stops with a not-installed toast when the chosen app is missing. This return
                // also skips the uMClickListener call at the end.
                if (!UMShareAPI.get(mActivity.get()).isInstall(mActivity.get(), share_media)) {
                    ToastUtil2.show(mActivity.get(), "您没有安装此应用");
                    return;
                }

                ShareAction action = new ShareAction(mActivity.get());
                // Plain text is attached for any platform whenever shareText is non-empty,
                // alongside whatever media is chosen below.
                if (!Util.isEmpty(shareText)) {
                    action.withText(shareText);
                }

                UMWeb web = null;
                if (!Util.isEmpty(shareUrl)) {
                    web = new UMWeb(shareUrl);
                }

                UMImage img = null;
                if (!Util.isEmpty(imageUrl)) {
                    img = new UMImage(mActivity.get(), imageUrl);
                }
                // A bitmap overrides the image URL: when both are set, the bitmap becomes the
                // image.
                if (shareBitmap != null) {
                    img = new UMImage(mActivity.get(), shareBitmap);
                }

                // The mini-program card reuses shareUrl as its web page, miniId as its user name
                // and imageUrl as its thumbnail.
                UMMin min = null;
                if (!Util.isEmpty(miniPath)) {
                    min = new UMMin(shareUrl);
                    min.setPath(miniPath);
                    min.setUserName(miniId);
                    min.setThumb(new UMImage(mActivity.get(), imageUrl));
                    min.setTitle(shareTitle);
                    min.setDescription(shareText);
                }

                //分享小程序
                if (min != null && share_media == SHARE_MEDIA.WEIXIN) {
                    action.withMedia(min);
                } else if (web != null) {
                    web.setTitle(shareTitle);
                    if (img != null) {
                        web.setThumb(img);
                    }
                    web.setDescription(shareText);
                    action.withMedia(web);
                } else if (img != null) {
                    action.withMedia(img);
                }

                // The callback is attached only when one was supplied.
                if (listener != null) {
                    action.setCallback(listener);
                }

                // The platform is set last, after the media, then the share is sent at once.
                action.setPlatform(share_media);

                action.share();
            }

            // Runs for custom-button taps and for platform taps that reached share(), after the
            // share has started.
            if (uMClickListener != null) {
                uMClickListener.onUMClick(share_media);
            }
        }
    }

    /**
     * Reports share outcomes as toasts on the weakly held activity.
     */
    public static class CustomShareListener implements UMShareListener {
        private WeakReference<Activity> mActivity;

        public CustomShareListener(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Favorites are matched by enum name and get a saved-to-favorites toast instead of a
            // shared toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil2.show(mActivity.get(), "收藏成功啦");
            } else {
                // Platforms in this exclusion list get no success toast; onError uses the same
                // list.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.LINKEDIN
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    ToastUtil2.show(mActivity.get(), "分享成功啦");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                // An error whose localized message contains the 错误码：2008 text gets a not-installed
                // toast. Any other error gets the generic failure toast. The throwable's message
                // is then logged under the tag throw.
                if (t.getLocalizedMessage() != null && t.getLocalizedMessage().contains(" 错误码：2008")) {
                    ToastUtil2.show(mActivity.get(), "分享失败，没有安装应用");
                } else {
                    ToastUtil2.show(mActivity.get(), "分享失败啦");
                }

                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancel is reported for every platform; the exclusion list is not applied here.
            ToastUtil2.show(mActivity.get(), "分享取消了");
        }
    }

    /**
     * Uses the same platform filtering as CustomShareListener, but success, error and cancel go to
     * the ShareCallback instead of toasts. A favorites success still shows its toast and does not
     * call onSuccess.
     */
    public static class SimpleCustomShareListener implements UMShareListener {
        private WeakReference<Activity> mActivity;
        private ShareCallback mShareCallback;

        public SimpleCustomShareListener(Activity activity, ShareCallback callback) {
            mActivity = new WeakReference<>(activity);
            mShareCallback = callback;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil2.show(mActivity.get(), "收藏成功啦");
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.LINKEDIN
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    // Reached only for non-favorite platforms outside the exclusion list.
                    mShareCallback.onSuccess();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
                // The callback receives no error detail; the throwable is only logged.
                mShareCallback.onError();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Forwarded for every platform, with no filtering.
            mShareCallback.onCancel();
        }
    }

    /**
     * Told which board entry was tapped; media is null for a custom button.
     */
    public interface OnUMClickListener {
        void onUMClick(SHARE_MEDIA media);
    }

    /**
     * Outcome callbacks driven by SimpleCustomShareListener; none carries a platform or an error.
     */
    public interface ShareCallback {
        public void onSuccess();

        public void onError();

        public void onCancel();
    }
}
