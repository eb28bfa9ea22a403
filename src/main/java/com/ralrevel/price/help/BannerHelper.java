/*
 * Loads carousel banner lists over HTTP as RxJava 1 observables, configures a youth Banner view to
 * show them and wires clicks to event tracking, a login check and the router. fetchBanners checks
 * a static per-type cache first and only goes to the network on a miss; one network reply fills
 * the cache for every BannerType at once. fetchHomeBanners calls a separate endpoint and does no
 * caching. The two bind methods subscribe to Activity or Fragment lifecycle events so a banner
 * pauses autoplay on STOP and resumes it on START.
 */
package com.ralrevel.price.help;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralrevel.price.data.BannerInfo;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.chenenyu.router.Router;
import com.google.gson.reflect.TypeToken;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.image.ImageUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.viewlibrary.fragment.RxBaseFragment;
import com.peldevia.viewlibrary.mvp.RxBaseActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import rx.Observable;
import rx.Subscriber;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播广告栏帮助类
 */

public class BannerHelper {


    /**
     * Keyed by BannerType key strings, holding the parsed list for each type. Entries are only
     * written by parseBanners and are overwritten on each network parse. The map is synchronized
     * because fetches run on the computation scheduler and several may be in flight at once.
     */
    private static final Map<String, List<BannerInfo>> bannerCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * 获取广告列表
     */
    public static Observable<List<BannerInfo>> fetchBanners(BannerType type) {
        // concat subscribes to the cache source first; if it emits, first() takes that item and
        // unsubscribes, so the HTTP request is never made. If the cache source only completes,
        // concat moves on to the network source. If neither emits, first() ends with an error
        // instead of an empty result.
        return Observable.concat(
                Observable.create((Observable.OnSubscribe<List<BannerInfo>>) emitter -> emitCachedBanners(type, emitter)),
                new HttpUtil
                        .Builder("demo/userService/getAppBanner")
                        .Obget()
                        .map(s -> (List<BannerInfo>) parseBanners(type, s)))
                .first()
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    // 发送缓存中的广告数据（如果存在）
    private static void emitCachedBanners(BannerType type, Subscriber<? super List<BannerInfo>> emitter) {
        // A key mapped to null still counts as a hit, so null is emitted and the network is
        // skipped. No onCompleted follows onNext here, because first() unsubscribes after the
        // first item.
        if (bannerCache.containsKey(type.getKey2())) {
            emitter.onNext(bannerCache.get(type.getKey2()));
        } else {
            emitter.onCompleted();
        }
    }

    // 解析广告数据并缓存
    private static List parseBanners(BannerType type, String s) {
        // A single getAppBanner reply carries the lists for all types, so every key is parsed and
        // cached, not just the requested one. For example, fetching assess also stores
        // banner_mtnc, and a later mtnc fetch is answered from the cache without a request.
        BaseModel model = new BaseModel(s);
        // 遍历所有广告类型
        for (BannerType bannerType : BannerType.values()) {
            String key = bannerType.getKey2();
            String value = JsonUtils.getString3(model.data, key);
            // 解析广告列表并缓存
            List infos = JsonUtils.fromJsonList(value, new TypeToken<List<BannerInfo>>() {
            });
            bannerCache.put(key, infos);
        }
        // 返回当前类型的广告数据
        return bannerCache.get(type.getKey2());
    }


    /**
     * 获取首页广告
     */
    public static Observable<List<BannerInfo>> fetchHomeBanners(String adCode) {
        // No cache here: every call makes a request, with adCode sent as the "from" parameter.
        return new HttpUtil
                .Builder("pro/v1/home/banner")
                .Params("from", adCode)
                .Obget()
                .compose(NetSchedulersTransformer.<String>applySchedulers())
                .map(BaseModel::new)
                .map(model -> (List<BannerInfo>) parseBannerList(model));
    }

    // 解析首页广告列表
    private static List parseBannerList(BaseModel baseModel) {
        // Only the "lists" field of the reply's data is used; other fields are ignored.
        String string = JsonUtils.getString3(baseModel.data, "lists");
        List bannerInfo = JsonUtils.fromJsonList(string, new TypeToken<List<BannerInfo>>() {
        });
        return bannerInfo;
    }

    /**
     * 通用方法：绑定banner到Activity，自动处理暂停/播放
     */
    public static void bindBannerToActivity(RxBaseActivity activity, Banner banner) {
        // START resumes autoplay and STOP pauses it, so the carousel does not keep running while
        // the Activity is not visible. The returned subscription is not kept, and errors are only
        // printed.
        activity.lifecycle()
                .filter(event -> isStartOrStopActivityEvent(event))
                .filter(event -> isBannerPresent(banner, event))
                .subscribe(event -> {
                    controlAutoPlay(banner, event);
                }, Throwable::printStackTrace);
    }

    // 判断是否为Activity启动或停止事件
    private static Boolean isStartOrStopActivityEvent(com.trello.rxlifecycle.android.ActivityEvent event) {
        return com.trello.rxlifecycle.android.ActivityEvent.START == event
                || com.trello.rxlifecycle.android.ActivityEvent.STOP == event;
    }

    // 判断banner是否存在
    private static Boolean isBannerPresent(Banner banner, com.trello.rxlifecycle.android.ActivityEvent event) {
        // The banner is captured once at bind time, so this gives the same answer for every event.
        return banner != null;
    }

    // 根据事件控制自动播放
    private static void controlAutoPlay(Banner banner, com.trello.rxlifecycle.android.ActivityEvent event) {
        // Only START and STOP get through the filters, so no other case is needed.
        switch (event) {
            case STOP:
                banner.stopAutoPlay();
                break;
            case START:
                banner.startAutoPlay();
        }
    }

    /**
     * 通用方法：绑定banner到Fragment，自动处理暂停/播放
     */
    public static void bindBannerToFragment(RxBaseFragment fragment, Banner banner) {
        // Same flow as the Activity version, but driven by Fragment START and STOP events.
        fragment.lifecycle()
                .filter(event -> isStartOrStopFragmentEvent(event))
                .filter(event -> isBannerPresentForFragment(banner, event))
                .subscribe(event -> {
                    controlFragmentAutoPlay(banner, event);
                }, Throwable::printStackTrace);
    }

    // 判断是否为Fragment启动或停止事件
    private static Boolean isStartOrStopFragmentEvent(com.trello.rxlifecycle.android.FragmentEvent event) {
        return com.trello.rxlifecycle.android.FragmentEvent.START == event
                || com.trello.rxlifecycle.android.FragmentEvent.STOP == event;
    }

    // 判断banner是否存在（Fragment版本）
    private static Boolean isBannerPresentForFragment(Banner banner, com.trello.rxlifecycle.android.FragmentEvent event) {
        return banner != null;
    }

    // 根据事件控制自动播放（Fragment版本）
    private static void controlFragmentAutoPlay(Banner banner, com.trello.rxlifecycle.android.FragmentEvent event) {
        // As in the Activity version, the filters let through only START and STOP.
        switch (event) {
            case STOP:
                banner.stopAutoPlay();
                break;
            case START:
                banner.startAutoPlay();
        }
    }

    /**
     * 显示轮播窗
     */
    public static void showBanners(Banner banner, List<BannerInfo> list) {
        // The Banner hands each element of the list given to setImages back as path, so every
        // element must be a BannerInfo or the cast below fails.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                loadImage(context, path, (ImageView) imageView);
            }

            public void loadImage(Context context, Object path, ImageView imageView) {
                BannerInfo url = (BannerInfo) path;
                // FIT_XY stretches the image to fill the slot and ignores its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageUtil.load(url.getPic_url(), imageView);
                // The click listener is set again each time a slide is bound, so it always points
                // to the BannerInfo currently shown in that view.
                imageView.setOnClickListener(view -> openBanner(context, url, view));
            }

            private void openBanner(Context context, BannerInfo url, View view) {
                handleBannerClick(context, url);
            }
        });
        // Images and loader must be set before start() is called below.
        banner.setImages(list);
        //设置banner样式
        banner.setBannerStyle(1);
        // 设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        // 设置图片之间的间隔时间
        banner.setDelayTime(3000);
        // 设置指示器的位置（小点点，左中右）
        banner.setIndicatorGravity(6);
        // 必须最后调用的方法，启动轮播图。
        banner.start();
    }

    /**
     * 处理 Banner 点击事件
     */
    public static void handleBannerClick(Context context, final BannerInfo url) {
        // Clicks on disabled banners do nothing: no tracking and no navigation.
        if (url.isEnabled()) {
            // A tracking event is sent only when the banner carries tracking data with a non-empty
            // key. The value is stored under that key and the event is named by its name.
            if (url.getZhugeio() != null && !StringUtil.isEmpty(url.getZhugeio().getKey())) {
                EventTracker eventTracker = new EventTracker(context);
                eventTracker.put(url.getZhugeio().getKey(), url.getZhugeio().getValue()).track(url.getZhugeio().getName());
            }
            if (url.isNeed_login()) {
                // Banners that need login go through the login check, which routes to the URL in
                // its callback; the rest route directly.
                LoginUtils.checkLogin(context, () -> routeBanner(url, context));
            } else {
                Router.build(url.getUrl())
                        .go(context);
            }
        }
    }

    // 跳转到Banner对应的页面
    private static void routeBanner(BannerInfo url, Context context) {
        Router.build(url.getUrl())
                .go(context);
    }

    /**
     * Each key is both the field name read from the getAppBanner data and the key used in
     * bannerCache.
     */
    public enum BannerType {
        assess("banner_free_evaluate"),
        mtnc("banner_mtnc"),
        insurance("banner_insurance"),
        wholesale("banner_wholesale"),
        banner_customer("banner_customer"),
        banner_vin("banner_vin"),
        banner_collection("banner_collection"),
        banner_persource("banner_persource"),
        banner_store("banner_store"),
        banner_violation_inquiry("banner_violation_inquiry"),
        banner_person_info("banner_person_info"),
        banner_carrier("banner_carrier"),
        banner_dishonest("banner_dishonest"),
        banner_upi("banner_upi"),
        banner_taobao("banner_taobao"),
        banner_accident("banner_accident"),
        banner_promote_poster("banner_promote_poster");

        private String key;

        BannerType(String key) {
            this.key = key;
        }


        public String getKey2() {
            return key;
        }
    }


}
