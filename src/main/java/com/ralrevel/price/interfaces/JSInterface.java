/*
 * Declares the calls that page JavaScript can make into the app through a WebView bridge, and the
 * @JavascriptInterface annotation on each method is what makes it reachable from script. Most
 * methods take one string, named as a URL, JSON or parameter, and return nothing. A few return a
 * String or Boolean to the caller, while canBack and canClose take a boolean. Script calls arrive
 * on a WebView background thread, not the main thread, so implementations must post any UI work
 * themselves.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSInterface {

    @JavascriptInterface
    void toast(String message);

    @JavascriptInterface
    void closeWebView();

    @JavascriptInterface
    void backResult(String result);

    @JavascriptInterface
    void dialog(String message);  //JS调用系统弹窗

    @JavascriptInterface
    void sendBaseEvent(String msg);

    @JavascriptInterface
    void offlineOrderComplete(String ip);

    @JavascriptInterface
    void sendExchangeEvent();

    @JavascriptInterface
    void memberPaySuccess();  //会员升级成功后，会调这个方法

    @JavascriptInterface
    void packagePaySuccess(); //点数包购买成功后，调用这个方法

    @JavascriptInterface
    void download(String url);

    @JavascriptInterface
    void checkLogin(String url);

    @JavascriptInterface
    void jump(String url);

    @JavascriptInterface
    void releaseCar(String param); //发布车源

    @JavascriptInterface
    void track(String param);  //诸葛流量统计

    @JavascriptInterface
    void jumpCloseBefore(String url); //关闭当前，后跳转

    @JavascriptInterface
    void pay(String flag);   //点击支付

    @JavascriptInterface
    void dopay(String code, String apiUrl);

    @JavascriptInterface
    void saveMarkCache(String s);

    /**
     * The return type is a boxed Boolean, so an implementation can return null, unlike the
     * primitive boolean parameters of canBack and canClose.
     */
    @JavascriptInterface
    Boolean getMarkCache(String s);

    @JavascriptInterface
    void addNavRightButton(String json); //配置nav

    @JavascriptInterface
    void addButton(String cId, String json);  //配置按钮

    @JavascriptInterface
    void addShare(String json); //添加分享

    @JavascriptInterface
    void addTel(String tel);

    /**
     * JSUserInfoInterface declares the same signature, so one class can implement both and expose
     * this method under either bridge.
     */
    @JavascriptInterface
    String getUserInfo();   //获取登录信息

    @JavascriptInterface
    String getAppInfo();    //获取App信息

    @JavascriptInterface
    void canBack(boolean canBack);  //设置手势back返回

    @JavascriptInterface
    void canClose(boolean canClose);

    @JavascriptInterface
    void jumpWithData(String param);

    @JavascriptInterface
    void createChat(String param);

    @JavascriptInterface
    void doWhileRestart(String param);

    @JavascriptInterface
    void share(String param);

    @JavascriptInterface
    String getInsuranceClaims();

    @JavascriptInterface
    void logoutBackUserCenter();

    @JavascriptInterface
    void jumpWholesaleDetail(String param);

    @JavascriptInterface
    void jumpPlatformDetail(String param);

    @JavascriptInterface
    void showCameraAndAlbum(String param);

}
