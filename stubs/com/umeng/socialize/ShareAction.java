// Stand-in for the Umeng Share SDK's share builder: the board is a plain list dialog; sharing reports an error (no service).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private Object media;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private AlertDialog board;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setDisplayList(SHARE_MEDIA... list) { displayList = list; return this; }

    public ShareAction withText(String text) { this.text = text; return this; }

    public ShareAction withMedia(UMImage image) { media = image; return this; }

    public ShareAction withMedia(UMWeb web) { media = web; return this; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) { boardListener = listener; return this; }

    public void share() {
        if (callback == null) return;
        callback.onStart(platform);
        callback.onError(platform, new UnsupportedOperationException("no share service"));
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) names[i] = showWord(displayList[i]);
        board = new AlertDialog.Builder(activity).setItems(names, (d, which) -> {
            SHARE_MEDIA chosen = displayList[which];
            if (boardListener != null) {
                boardListener.onclick(new SnsPlatform(chosen.name(), showWord(chosen)), chosen);
            } else {
                setPlatform(chosen).share();
            }
        }).show();
    }

    /** The platform's name as the share board shows it to the user. */
    static String showWord(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "朋友圈";
            case WEIXIN_FAVORITE: return "微信收藏";
            case QZONE: return "QQ空间";
            case DINGTALK: return "钉钉";
            case SMS: return "短信";
            case EMAIL: return "邮件";
            case MORE: return "更多";
            default: return platform.name();
        }
    }

    public void close() {
        if (board != null) board.dismiss();
    }
}
