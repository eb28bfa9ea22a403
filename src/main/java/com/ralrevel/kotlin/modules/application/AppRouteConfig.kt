/*
 * Builds one table that maps route names to Activity classes and gives it to the Router library.
 * registerRoutes fills routeMap with fixed names. It then passes AppRouteTableFallback to Router
 * so Router copies those entries, and registers CustomUriMatcher, which compares link paths
 * against these same names. addRoutes lets callers merge more entries later, then passes
 * AppRouteTable so Router copies the larger map. Both table objects read the shared routeMap at
 * the moment Router calls them, so entries must be in place before each hand-off.
 */
package com.ralrevel.kotlin.modules.application

import android.app.Activity
import com.ralrevel.kotlin.modules.accident.AccidentActivity
import com.ralrevel.kotlin.modules.accident.AccidentOrderActivity
import com.ralrevel.kotlin.modules.article.ArticleActivity
import com.ralrevel.kotlin.modules.article.ArticleDetailActivity
import com.ralrevel.kotlin.modules.auction.AuctionActivity
import com.ralrevel.kotlin.modules.auction.AuctionListActivity
import com.ralrevel.kotlin.modules.auth.UserAuthActivity
import com.ralrevel.kotlin.modules.auth.UserAuthActivityNew
import com.ralrevel.kotlin.modules.authentication.AuthenticationOrderActivity
import com.ralrevel.kotlin.modules.authentication.AuthenticationQueryActivity
import com.ralrevel.kotlin.modules.car_info.CarInfoOrderActivity
import com.ralrevel.kotlin.modules.car_info.CarInfoQueryActivity
import com.ralrevel.kotlin.modules.car_model.CarModelFilterActivity
import com.ralrevel.kotlin.modules.car_model.ManualCheckUpActivity
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.car_viewer.CarViewerActivity
import com.ralrevel.kotlin.modules.cars.NewCarListActivity
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.clue.ClueActivity
import com.ralrevel.kotlin.modules.clue.ClueListActivity
import com.ralrevel.kotlin.modules.correct_migration.CorrectMigrationActivity
import com.ralrevel.kotlin.modules.correct_vin.CorrectVinActivity
import com.ralrevel.kotlin.modules.credit.CreditAddressActivity
import com.ralrevel.kotlin.modules.custom_tools.CustomToolsActivity
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.dealer.circle_helper.CircleHelperActivity
import com.ralrevel.kotlin.modules.dealer.poster.PosterTemplateActivity
import com.ralrevel.kotlin.modules.discover_business.DiscoverBusinessActivity
import com.ralrevel.kotlin.modules.dishonest.DishonestOrderActivity
import com.ralrevel.kotlin.modules.dishonest.DishonestQueryActivity
import com.ralrevel.kotlin.modules.enquiry.EnquireDetailAcitivty
import com.ralrevel.kotlin.modules.enquiry.EnquiryListActivity
import com.ralrevel.kotlin.modules.enquiry.MyEnquiryActivity
import com.ralrevel.kotlin.modules.enquiry.MyEnquiryBidActivity
import com.ralrevel.kotlin.modules.generalize.my.MyGeneralizeActivity
import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.kotlin.modules.illegal.IllegalMonitorActivity
import com.ralrevel.kotlin.modules.illegal.IllegalOrderActivity
import com.ralrevel.kotlin.modules.illegal.IllegalToolActivity
import com.ralrevel.kotlin.modules.im.FollowActivity
import com.ralrevel.kotlin.modules.im.MobileContactActivity
import com.ralrevel.kotlin.modules.insurance.InsuranceOrderActivity
import com.ralrevel.kotlin.modules.insurance.InsuranceQueryActivity
import com.ralrevel.kotlin.modules.job_log.EditJobLogActivity
import com.ralrevel.kotlin.modules.job_log.JobLogListActivity
import com.ralrevel.kotlin.modules.maintenance.MaintenanceOrderActivity
import com.ralrevel.kotlin.modules.maintenance.MaintenanceQueryActivity
import com.ralrevel.kotlin.modules.mix_plate.TemplateListActivity
import com.ralrevel.kotlin.modules.mortgage.MortgageOrderActivity
import com.ralrevel.kotlin.modules.mortgage.MortgageQueryActivity
import com.ralrevel.kotlin.modules.my.collect.MyCollectActivity
import com.ralrevel.kotlin.modules.my.coupon.MyCouponsActivity
import com.ralrevel.kotlin.modules.my.coupon.SelectCouponActivity
import com.ralrevel.kotlin.modules.my.invite.InviteActivity
import com.ralrevel.kotlin.modules.my.myorder.mymakeprice.MyMakePriceOrderActivity
import com.ralrevel.kotlin.modules.new_car.CarMultiWayFilterActivity
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleActivity
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListActivity
import com.ralrevel.kotlin.modules.operatinglife.OperateYearsCorrectActivity
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity
import com.ralrevel.kotlin.modules.peer_circle.FindPeerListActivity
import com.ralrevel.kotlin.modules.peer_circle.MicroCircleActivity
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleDetailActivity
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleListActivity
import com.ralrevel.kotlin.modules.peer_circle.PostPeerCircleActivity
import com.ralrevel.kotlin.modules.personal_car.PersonalCarActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryOrderActivity
import com.ralrevel.kotlin.modules.phone_info.PhoneInfoQueryActivity
import com.ralrevel.kotlin.modules.phone_info.PhoneInfoQueryOrderActivity
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity
import com.ralrevel.kotlin.modules.seek_car.MySeekCarActivity
import com.ralrevel.kotlin.modules.seek_car.SeekCarListActivity
import com.ralrevel.kotlin.modules.seek_car.SeekCarRewardDetailActivity
import com.ralrevel.kotlin.modules.selfsupport.SelfFranchiseListActivity
import com.ralrevel.kotlin.modules.selfsupport.list.SelfSupportActivity
import com.ralrevel.kotlin.modules.sellhelp.SellHelpActivity
import com.ralrevel.kotlin.modules.stock.StockQueryActivity
import com.ralrevel.kotlin.modules.store.DirectStoreListActivity
import com.ralrevel.kotlin.modules.subscribe.SubscribeManagerActivity
import com.ralrevel.kotlin.modules.synccar.SyncCarActivity
import com.ralrevel.kotlin.modules.taobao.TaoBaoOrderActivity
import com.ralrevel.kotlin.modules.taobao.TaoBaoQueryActivity
import com.ralrevel.kotlin.modules.tourists.CarSourceListActivity
import com.ralrevel.kotlin.modules.vehicle.VehicleOrderActivity
import com.ralrevel.kotlin.modules.vehicle_situation.SituationOrderActivity
import com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.modules.vin.VinOrderActivity
import com.ralrevel.price.activity.CarConfigerActivity
import com.ralrevel.price.activity.CarSourseConfigureActivity
import com.ralrevel.price.activity.CoinBillActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.activity.MyCarListActivity
import com.ralrevel.price.activity.MessageListActivity
import com.ralrevel.price.activity.NewModelActivity
import com.ralrevel.price.activity.ReportCarActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.modules.price.PriceHistoryActivity
import com.chenenyu.router.Router

object AppRouteConfig {
    /**
     * Shared, mutable registry read by both RouteTable objects. Keys are compared by exact,
     * case-sensitive string equality in CustomUriMatcher, so a name that differs in case or has a
     * trailing slash does not match. Putting an existing key replaces its class.
     */
    val routeMap: HashMap<String, Class<out Activity>> = HashMap()

    /**
     * 注册路由表
     */
    fun registerRoutes(application: DingjiaApplication) {
        // Keys are route names, not URIs. CustomUriMatcher takes the part of a native link path
        // before '?' and compares it with these keys, and it turns the query pairs into string
        // extras.
        routeMap["articleDetail"] = ArticleDetailActivity::class.java
        routeMap["enquiry"] = EnquiryListActivity::class.java
        routeMap["car"] = PlatformCarActivity::class.java
        // The names price and main open the same MainActivity, and several aliases below work the
        // same way, so renaming one key leaves the other name working.
        routeMap["price"] = MainActivity::class.java
        routeMap["main"] = MainActivity::class.java
        routeMap["coin"] = GoldRechargeActivity::class.java
        // The names mtnc and maintenance both resolve to MaintenanceQueryActivity.
        routeMap["mtnc"] = MaintenanceQueryActivity::class.java
        routeMap["maintenance"] = MaintenanceQueryActivity::class.java
        routeMap["vin"] = VinDivisionActivity::class.java    //VIN识车
        // A route name may contain a dot because matching compares the whole segment before '?';
        // for example, a path emission_standard.html?x=1 matches this key and opens the web view
        // Activity with x as an extra.
        routeMap["emission_standard.html"] = SimpleWebViewActivity::class.java
        // This is a second name for GoldRechargeActivity, alongside coin.
        routeMap["VouchorCenter"] = GoldRechargeActivity::class.java      //抵价券中心
        routeMap["carConfigure"] = CarConfigerActivity::class.java        //配置筛选

        routeMap["CarSourseConfigure"] = CarSourseConfigureActivity::class.java//来源选车
        // CustomUriMatcher sends every local-HTML link and every web link to this name and puts
        // the page address in the url extra. Renaming or removing this key stops all of those
        // links from resolving.
        routeMap["SimpleWebView"] = SimpleWebViewActivity::class.java//Web
        routeMap["NewModelActivity"] = NewModelActivity::class.java//搜索车型
        routeMap["make_price"] = MakePriceActivity::class.java //发布报价
        routeMap["car_thread"] = PersonalCarActivity::class.java //赚个人车
        // This is a separate name from shopAuth, which opens UserAuthActivityNew and gets special
        // handling in CustomUriMatcher.generate.
        routeMap["certification"] = UserAuthActivity::class.java //认证
        routeMap["coupon"] = MyCouponsActivity::class.java //我的优惠券
        // The names coupon and coupon_list both open MyCouponsActivity.
        routeMap["coupon_list"] = MyCouponsActivity::class.java //我的优惠券
        routeMap["insurance_claim"] = InsuranceQueryActivity::class.java//保险理赔报告
        routeMap["ReportCarActivity"] = ReportCarActivity::class.java//保险理赔报告(老)
        routeMap["businessshop"] = DirectStoreListActivity::class.java//直营门店
        routeMap["release_car"] = PostCarActivity::class.java//直卖车辆发布
        routeMap["promotion"] = NeedGeneralizeActivity::class.java //求靠谱代理人-推广
        routeMap["auction"] = AuctionListActivity::class.java//拍卖行
        routeMap["operate_years_correct"] = OperateYearsCorrectActivity::class.java//运营变更
        routeMap["auction"] = AuctionActivity::class.java//拍卖行
        routeMap["auctionList"] = AuctionListActivity::class.java//我的竞拍记录
        routeMap["sync_car"] = SyncCarActivity::class.java//同步代理人车源
        routeMap["poster"] = PosterTemplateActivity::class.java//直卖车辆海报分享
        routeMap["quality"] = SelfSupportActivity::class.java//自营品质
        routeMap["field"] = SelfFranchiseListActivity::class.java//自营加盟
        // The names carDetail, car_detail and myCarDetail all open CarBasicInfoActivity, so one
        // screen can be reached under three names.
        routeMap["carDetail"] = CarBasicInfoActivity::class.java
        routeMap["cuishou"] = ClueListActivity::class.java//线索催收
        routeMap["clue"] = ClueActivity::class.java
        routeMap["coinBill"] = CoinBillActivity::class.java
        // The names coinBill and coin_order_list both open CoinBillActivity.
        routeMap["coin_order_list"] = CoinBillActivity::class.java //我的金币账单
        routeMap["helpsell"] = SellHelpActivity::class.java//帮卖第一步
        routeMap["carConfigSearchResult"] = VinDivisionResultActivity::class.java//车型配置识别
        routeMap["releasePeerCircle"] = PostPeerCircleActivity::class.java//发布内同行圈
        routeMap["peerCircle"] = MicroCircleActivity::class.java
        routeMap["shopCircle"] = PeerCircleListActivity::class.java
        routeMap["peerCircleDetail"] = PeerCircleDetailActivity::class.java//同行圈详情
        routeMap["maintenance_his"] = MaintenanceOrderActivity::class.java
        routeMap["my_car_list"] = MyCarListActivity::class.java
        // The names report_his and collisionRecord both open InsuranceOrderActivity.
        routeMap["report_his"] = InsuranceOrderActivity::class.java
        routeMap["price_his"] = PriceHistoryActivity::class.java
        routeMap["my_enquiry_detail"] = EnquireDetailAcitivty::class.java
        // The names enquiry_detail and my_enquiry_detail share EnquireDetailAcitivty.
        routeMap["enquiry_detail"] = EnquireDetailAcitivty::class.java
        routeMap["car_detail"] = CarBasicInfoActivity::class.java //详情页（包括收车及上架车辆）
        routeMap["myCarDetail"] = CarBasicInfoActivity::class.java //我的车辆
        routeMap["inventory"] = StockQueryActivity::class.java  //库存预警
        routeMap["illegal"] = IllegalToolActivity::class.java //违章大招
        routeMap["personalInfoQuery"] = PersonalInfoQueryActivity::class.java//个人信息查询
        routeMap["correct_reward"] = CorrectVinActivity::class.java //纠错赏金
        routeMap["limitedMigrationCorrect"] = CorrectMigrationActivity::class.java //限迁修正
        // CustomUriMatcher.generate intercepts the exact URI for this route: it fetches cert info
        // and starts the resulting Intent instead of returning an Intent for UserAuthActivityNew.
        // Links with this path plus a query still get a plain Intent for this class.
        routeMap["shopAuth"] = UserAuthActivityNew::class.java //商家认证
        routeMap["phoneInfoQuery"] = PhoneInfoQueryActivity::class.java //号码归属地查询
        routeMap["phoneInfoQueryHistory"] = PhoneInfoQueryOrderActivity::class.java //号码归属地查询历史记录
        routeMap["taoBaoQueryHistory"] = TaoBaoOrderActivity::class.java
        routeMap["taoBaoQuery"] = TaoBaoQueryActivity::class.java
        routeMap["dishonestQuery"] = DishonestQueryActivity::class.java
        routeMap["dishonestQueryHistory"] = DishonestOrderActivity::class.java
        routeMap["customTools"] = CustomToolsActivity::class.java //自定义工具
        routeMap["carDealerCard"] = DealerCardActivity::class.java
        routeMap["circleHelper"] = CircleHelperActivity::class.java//晒出神车
        routeMap["credit"] = CreditAddressActivity::class.java
        // The names history_query and carHistoryRecord both open VehicleOrderActivity.
        routeMap["history_query"] = VehicleOrderActivity::class.java //历史查询订单
        routeMap["modelDifferentConfig"] = CarModelFilterActivity::class.java //同车系配置对拼
        // This is the second name for VinDivisionActivity, alongside vin.
        routeMap["vinScan"] = VinDivisionActivity::class.java //VIN识车
        routeMap["newCarPrice"] = CarMultiWayFilterActivity::class.java //新车多路筛选
        routeMap["auth"] = AuthenticationQueryActivity::class.java //发证机关查询
        routeMap["myInvite"] = InviteActivity::class.java
        routeMap["carViewer"] = CarViewerActivity::class.java
        routeMap["accident"] = AccidentActivity::class.java
        routeMap["my_generalize"] = MyGeneralizeActivity::class.java
        routeMap["vehicle_situation"] = SituationQueryActivity::class.java//车况调查查询
        routeMap["vehicle_situation_history"] = SituationOrderActivity::class.java//车况调查查询记录
        routeMap["carInfoSearch"] = CarInfoQueryActivity::class.java//金牌车源查询
        routeMap["mortgageStatusQuery"] = MortgageQueryActivity::class.java//抵押状态查询
        routeMap["mortgageStatusQueryHistory"] = MortgageOrderActivity::class.java//抵押状态查询记录
        routeMap["collisionRecord"] = InsuranceOrderActivity::class.java//碰撞记录
        routeMap["vinRecord"] = VinOrderActivity::class.java//Vin识车记录
        routeMap["pricingRecord"] = MyMakePriceOrderActivity::class.java//报价记录
        routeMap["carHistoryRecord"] = VehicleOrderActivity::class.java//历史运营
        routeMap["accidentRecord"] = AccidentOrderActivity::class.java//交通事故记录
        routeMap["carInfoSearchRecord"] = CarInfoOrderActivity::class.java//金牌车源查询记录
        routeMap["gammaRecord"] = PersonalInfoQueryOrderActivity::class.java//伽马排查查询记录
        routeMap["authRecord"] = AuthenticationOrderActivity::class.java//认证检查查询记录
        routeMap["subscribeList"] = SubscribeManagerActivity::class.java//订阅通知
        routeMap["seekCarDetail"] = SeekCarRewardDetailActivity::class.java//悬赏求购详情
        routeMap["seekCar"] = SeekCarListActivity::class.java//悬赏求购列表
        routeMap["seekCarList"] = MySeekCarActivity::class.java//我的悬赏求购
        // The names retailCarList and my_car_list both open MyCarListActivity.
        routeMap["retailCarList"] = MyCarListActivity::class.java//我的车辆
        routeMap["wholeSaleCarList"] = MyEnquiryActivity::class.java//我的求购
        routeMap["newCarList"] = NewCarSaleActivity::class.java//新车问价列表
        routeMap["newCarDetail"] = NewCarSaleDetailActivity::class.java//新车询价详情
        routeMap["newCar"] = NewCarListActivity::class.java//新车大厅
        routeMap["carSourceList"] = CarSourceListActivity::class.java//优质车源
        routeMap["findPeer"] = FindPeerListActivity::class.java//寻找同行
        routeMap["myChatAndFollow"] = FollowActivity::class.java//与我联系
        routeMap["myCollection"] = MyCollectActivity::class.java//我的收藏
        routeMap["myBid"] = MyEnquiryBidActivity::class.java//我的抬价
        // The names myPeerCircle and shopCircle both open PeerCircleListActivity.
        routeMap["myPeerCircle"] = PeerCircleListActivity::class.java//我的同行圈
        routeMap["illegalMonitor"] = IllegalMonitorActivity::class.java
        routeMap["workLogList"] = JobLogListActivity::class.java//我的工作日志列表
        routeMap["editWorkLog"] = EditJobLogActivity::class.java//工作日志编辑
        routeMap["seekBusiness"] = DiscoverBusinessActivity::class.java
        routeMap["replacePlate"] = TemplateListActivity::class.java//套牌车查询
        routeMap["mobileContacts"] = MobileContactActivity::class.java//通信大招
        routeMap["illegalOrder"] = IllegalOrderActivity::class.java//违章订单查询
        routeMap["industryCollegeList"] = ArticleActivity::class.java//- 行业学院列表
        routeMap["manualCalibration"] = ManualCheckUpActivity::class.java//人工校准
        routeMap["SelectCoupon"] = SelectCouponActivity::class.java
        routeMap["inspection"] = OfflineOrderListActivity::class.java//线下验车订单
        // Query pairs such as msg_type=3&title=abc reach this screen as string extras. A pair that
        // does not split into exactly two parts on '=' is dropped, so a value containing '=' never
        // arrives.
        routeMap["messageList"] = MessageListActivity::class.java//消息列表(msg_type, title)
        // AppRouteTableFallback.handle copies routeMap as it stands when called, so every put
        // above must come before this call; later additions need addRoutes.
        Router.handleRouteTable(AppRouteTableFallback)
        // Registers the deep-link matcher, passing 0x1100 through unchanged as its match type.
        Router.registerMatcher(CustomUriMatcher(0x1100))
    }

    /**
     * Merges extra routes into routeMap, replacing the class for any name already present, so a
     * caller can override a fixed route.
     */
    fun addRoutes(map: HashMap<String, Class<out Activity>>) {
        routeMap.putAll(map)
        // Router receives the whole map again, not only the new entries, so earlier routes are
        // copied a second time.
        Router.handleRouteTable(AppRouteTable)
    }


}
