package com.ralrevel.kotlin.modules.cars

import com.ralrevel.kotlin.modules.auth.certify
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chenenyu.router.Router
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleActivity
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import com.ralrevel.price.component.MosaicView
import com.ralrevel.price.activity.MyCarListActivity
import com.ralrevel.kotlin.data.RetailCarInfo
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.City
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.data.PostNewCarInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Posting a car: the photos of the car being edited, the preview a photo opens, its mosaic, the used car and the new car posted, a posted car stuck on top (置顶). */
@RunWith(HostRunner::class)
class PostCarTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theEditedCarsPhotosAreShownAndOneOpensInThePreview() {
        certify()
        val car = Gson().fromJson("{\"car_pics\":[{\"pic\":\"https://img.example/1.jpg\",\"status\":\"0\"},{\"pic\":\"https://img.example/2.jpg\",\"status\":\"2\"}]}", CarInfo::class.java)
        val intent = Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("carInfo", car).putExtra("edit", true)
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, intent).setup().get()
        val grid = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<PostCarImageLayout>(R.id.img_layout) }
        waitFor { grid.adapter!!.itemCount == 3 }
        // the two photos, then the tile that adds more
        val adapter = grid.adapter!!
        val second = adapter.createViewHolder(grid, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        second.performClick()

        val preview = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf("https://img.example/1.jpg", "https://img.example/2.jpg"),
                preview.getParcelableArrayListExtra<ImgInfo>("list")!!.map { it.url })
        val shown = Robolectric.buildActivity(PreviewActivity::class.java, preview).setup().get()
        assertEquals(1, shown.findViewById<ViewPager>(R.id.view_pager)!!.currentItem)
        // the photos of a post may be turned, which leaves out the mosaic
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tv_rotate, R.id.tv_mosaic).map { shown.findViewById<View>(it)!!.visibility })
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The used-car page of the post screen (opened as 我的 → 发布车辆 opens it, the user certified), its photo grid holding five uploaded photos. */
    private fun usedCarPage(): Pair<PostCarActivity, View> {
        val intent = Router.build("release_car").getIntent(app)!!.putExtra("carInfo", Gson().fromJson("{\"car_pics\":[$fivePhotos]}", CarInfo::class.java))
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<PostUserCarFragment>().single().requireView()
    }

    private fun View.tap(id: Int) = findViewById<View>(id)!!.performClick()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun popup() = shadowOf(app).latestPopupWindow.contentView

    /** Picks the model (the model picker's result), the city and the registration month, types mileage and price (or the price first); the rank tip shows. */
    private fun fill(activity: PostCarActivity, page: View, model: Intent?, city: City, year: Int, mile: String, price: String, priceFirst: Boolean = false) {
        for ((row, result) in listOfNotNull(model?.let { R.id.ll_model to it }, R.id.ll_city to Intent().putExtra(CityHelp.CITY_KEY, city))) {
            page.tap(row)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        }
        if (priceFirst) page.type(R.id.et_price, price)
        page.tap(R.id.ll_date)
        popup().findViewById<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker)!!.selectDate(year, 5, 1)
        popup().findViewById<View>(com.peldevia.amoycar.R.id.tv_sure)!!.performClick()
        page.type(R.id.et_mile, mile)
        page.tap(R.id.ll_color)
        popup().findViewById<GridView>(R.id.gv_pop)!!.performItemClick(null, 0, 0)
        if (!priceFirst) page.type(R.id.et_price, price)
        waitFor(Duration.ofMillis(100)) { page.findViewById<TextView>(R.id.tv_price_rank)!!.text.isNotEmpty() }
    }

    private fun passat() = Intent().putExtra("brandId", 5).putExtra("brandName", "大众").putExtra("seriesId", 501).putExtra("series_name", "帕萨特")
            .putExtra("modelInfo", ModelInfo().apply { id = 50101; name = "2020款 280TSI 商务版"; minRegYear = 2019 })

    private fun myCars(opt: String = "20"): Pair<MyCarListActivity, RefreshLayout> {
        val activity = Robolectric.buildActivity(MyCarListActivity::class.java, Router.build("my_car_list").getIntent(app)!!.putExtra("opt", opt)).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.isNotEmpty() }
        return activity to list
    }

    /** The platform car list of 北京. */
    private fun platformCars(): List<PlatformCarInfo> {
        val list = Robolectric.buildActivity(PlatformCarActivity::class.java, Router.build("car").getIntent(app)!!
                .putExtra("from_inside", "1").putExtra("city", "{\"prov_id\":1,\"city_id\":1,\"city_name\":\"北京\"}")).setup().get()
                .supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }
        waitFor { list.list.isNotEmpty() }
        return list.list.map { it as PlatformCarInfo }
    }

    private fun RefreshLayout.rows() = list.map { (it as RetailCarInfo.CarListBean).let { c -> listOf(c.car_name, c.desc, c.priceDesc) } }

    private fun RefreshLayout.row(i: Int) = recyclerView.let { rv -> rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(i)).also { rv.adapter!!.bindViewHolder(it, i) }.itemView }

    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()

    @Test
    fun aDealerRepricesTakesOffAndDeletesHisOwnCarsAndAnotherDealerCannot() {
        startAgreed()
        logInAs(serverRule.server, "13800000071")
        certify()
        for ((car, price) in listOf(passatCar to "16.8", "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"" to "22.5"))
            postUsedCar(Router.build("release_car").getIntent(app)!!, car, price)
        val list = myCars().second
        val bmw = (list.list[0] as RetailCarInfo.CarListBean).car_id
        list.row(0).tap(R.id.adjust)
        val dialog = ShadowDialog.getLatestDialog()
        ShadowToast.reset()
        val reprice = { price: String -> dialog.findViewById<EditText>(R.id.price)!!.setText(price); dialog.findViewById<View>(R.id.tv_yes)!!.performClick() }
        reprice("0")
        waitFor { ShadowToast.showedToast("价格必须大于0") }
        reprice("21.9")
        waitFor { list.rows().map { it[2] } == listOf("21.9万", "16.8万") }
        list.row(1).tap(R.id.down)
        sure()
        waitFor { list.list.size == 1 }
        val off = myCars("-1,30").second
        off.row(0).tap(R.id.delete)
        sure()
        waitFor { off.list.isEmpty() }

        // another dealer lists his own car alone, and can't change the first one's
        logInAs(serverRule.server, "13800000072")
        certify()
        postUsedCar(Router.build("release_car").getIntent(app)!!, passatCar, "15.5")
        assertEquals(listOf("15.5万"), myCars().second.rows().map { it[2] })
        val loader = DataLoader.getInstance(app)
        assertEquals(listOf("只能修改自己的车辆", "只能删除自己的车辆"), listOf(loader.changeCarStatus(bmw, "-1"), loader.deleteCar(bmw)).map { it.message })
    }

    private val bmwCar = "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\""

    /** [tel], certified with [cars] posted (each offered to peers too), opens 我的's [menu], its [screen]: its row of the 帕萨特, once listed. */
    private fun myRow(tel: String, menu: String, screen: Class<out Activity>, vararg cars: String): Pair<Activity, () -> View> {
        logInAs(serverRule.server, tel)
        certify()
        for (car in cars) postUsedCar(Router.build("release_car").getIntent(app)!!, car, "16.8")
        val main = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.mine)!!)
        fun named(v: View): View? = if (v is TextView && v.text.toString() == menu && v.isShown) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { named(g.getChildAt(it)) } }
        val mine = Robolectric.buildActivity(screen, com.ralrevel.stubserver.touchedUntil(screen) { named(main.window.decorView) }).setup().get()
        val rows = mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView
        return mine to { com.ralrevel.stubserver.settled { (0 until rows.childCount).map(rows::getChildAt).firstOrNull { it.findViewById<View>(R.id.tv_share_car) != null && texts(it).any { t -> t.contains("280TSI") } } } }
    }

    /**
     * 置顶 ([button]) of the 帕萨特, the older of [tel]'s two cars in 我的's [menu]: refused while he has no 置顶 count, its
     * 去看看 opens the promotion packages, one bought with coins; touched again it sticks the car, whose popup's 确定 reloads
     * the list with it first.
     */
    private fun stuck(tel: String, menu: String, screen: Class<out Activity>, button: Int): Pair<Activity, () -> View> {
        startAgreed()
        val (mine, row) = myRow(tel, menu, screen, passatCar, bmwCar)
        var round = 0 // touched again now and then while no answer shows, should the touch come before a reload laid the row out anew
        waitFor(Duration.ofMillis(100)) { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains("置顶次数已用完，购买推广套餐即可置顶，大幅提升排名和浏览量") } == true
                || run { if (round++ % 20 == 0) touch(row().findViewById(button)!!); false } }
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure)!!) // 去看看
        val promotion = Robolectric.buildActivity(com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity::class.java,
            com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity::class.java)).setup().get()
        val packages = promotion.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_package_list)!!
        waitFor { packages.childCount == 3 }
        touch(packages.getChildAt(0)) // 周套餐, 5 counts
        touch(promotion.findViewById(R.id.tv_pay)!!)
        val order = com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.pay.OrderSureActivity::class.java)
        fun payWithCoins() = Robolectric.buildActivity(com.ralrevel.kotlin.modules.pay.OrderSureActivity::class.java, order).setup().get().also {
            waitFor { it.findViewById<TextView>(R.id.tv_pay_gold)!!.text.startsWith("金币(余额") } // the coins' row, bound
            touch(it.findViewById(R.id.v_gold_hot)!!)
            waitFor { it.findViewById<android.widget.CheckBox>(R.id.cb_select_gold)!!.isChecked }
        }
        val first = payWithCoins() // no coins yet: on to recharge what it costs, with Alipay (paid by the test's own call)
        val coins = Robolectric.buildActivity(com.ralrevel.kotlin.modules.pay.GoldRechargeActivity::class.java,
            com.ralrevel.stubserver.touchedUntil(com.ralrevel.kotlin.modules.pay.GoldRechargeActivity::class.java) { first.findViewById(R.id.tv_pay) }).setup().get()
        waitFor { coins.findViewById<GridView>(R.id.gv_vindition)!!.adapter != null }
        for (box in listOf(R.id.ck_alipay, R.id.cb_agreement)) touch(coins.findViewById(box)!!)
        touch(coins.findViewById(R.id.text_submit)!!)
        waitFor { serverRule.server.store["orders"] != null }
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).single()["trade_state"] = "SUCCESS"
        val sure = payWithCoins()
        touch(sure.findViewById(R.id.tv_pay)!!)
        waitFor(Duration.ofMillis(100)) { sure.isFinishing }
        touch(row().findViewById(button)!!)
        var popup: android.widget.PopupWindow? = null
        waitFor { popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && it.contentView.findViewById<View>(R.id.pop_sure) != null }; popup != null }
        touch(popup!!.contentView.findViewById(R.id.pop_sure)!!)
        waitFor { ShadowToast.showedToast("操作成功") }
        return mine to row
    }

    /** 我的 → 二手零售: the 帕萨特's 置顶推广, once a package is bought, puts it first, 置顶中. */
    @Test
    fun aCarStuckFromMyCarsComesFirst() {
        val (mine, row) = stuck("13800000075", "二手零售", MyCarListActivity::class.java, R.id.opt_stick_status)
        val list = mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { (list.list.firstOrNull() as? RetailCarInfo.CarListBean)?.isIs_top == true && row().findViewById<TextView>(R.id.opt_stick_status)!!.text == "置顶中" }
        assertTrue((list.list[0] as RetailCarInfo.CarListBean).car_name.contains("280TSI"))
    }

    /** 我的 → 二手批发: the 帕萨特's 置顶, once a package is bought, puts it first with its mark; another dealer's, with no count of his own, is refused. */
    @Test
    fun aWholesaleCarStuckFromMyEnquiriesComesFirst() {
        val (mine, row) = stuck("13800000076", "二手批发", com.ralrevel.kotlin.modules.enquiry.MyEnquiryActivity::class.java, R.id.tv_top)
        val list = mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { (list.list.firstOrNull() as? com.ralrevel.price.data.EnquiryInfo)?.isStick == true && row().findViewById<View>(R.id.tv_top_label)!!.isShown }
        assertTrue((list.list[0] as com.ralrevel.price.data.EnquiryInfo).model_name.contains("280TSI"))
        val (_, other) = myRow("13800000077", "二手批发", com.ralrevel.kotlin.modules.enquiry.MyEnquiryActivity::class.java, passatCar)
        touch(other().findViewById(R.id.tv_top)!!)
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains("置顶次数已用完，购买推广套餐即可置顶，大幅提升排名和浏览量") } == true }
    }

    @Test
    fun usedCarsPostedFromTheFormAreListedInMyCarsAndAnIncompleteOneIsRefused() {
        certify()
        val (first, page) = usedCarPage()
        page.type(R.id.et_price, "22.5")
        page.tap(R.id.tv_post)
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast())
        // the VIN decodes to the two models of its series; the config picked tells which
        page.type(R.id.et_vin, "LBV5S1100KA123456")
        waitFor { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.reset) != null }
        val configs = popup().findViewById<GridView>(R.id.gv_pop)!!
        (0 until configs.adapter.count).first { configs.adapter.getItem(it) == "2019款" }.let { configs.adapter.getView(it, null, configs).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        popup().findViewById<View>(R.id.reset)!!.performClick()
        assertEquals("2019款 320i 运动套装", page.findViewById<TextView>(R.id.tv_model)!!.text.toString())
        page.tap(R.id.tv_post)
        assertEquals("请选择车辆所在地", ShadowToast.getTextOfLatestToast())
        fill(first, page, null, City(1, "北京", 1, "北京"), 2019, "3.5", "22.5")
        assertTrue(page.findViewById<TextView>(R.id.tv_price_rank)!!.text.endsWith("在1辆同款车源中价格排第1"))
        page.tap(R.id.tv_post)
        waitFor { first.isFinishing }
        val done = Robolectric.buildActivity(PostCarSuccessActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        val promotion = done.findViewById<TextView>(R.id.tv_top_promotion)!!
        waitFor { promotion.text.isNotEmpty() }
        assertEquals("车源发布成功", promotion.text.toString())
        touch(done.findViewById(R.id.tv_post_top)!!) // 我要置顶 opens the promotion
        assertEquals(com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity::class.java.name, shadowOf(done).nextStartedActivity.component!!.className)

        val (second, page2) = usedCarPage()
        fill(second, page2, passat(), City(1101, "杭州", 11, "浙江"), 2020, "2", "15.8")
        page2.tap(R.id.tv_post)
        waitFor { second.isFinishing }
        assertEquals(listOf(listOf("帕萨特 2020款 280TSI 商务版", "2020-06上牌 | 2万公里 | 杭州", "15.8万"),
                listOf("宝马3系 2019款 320i 运动套装", "2019-06上牌 | 3.5万公里 | 北京", "22.5万")), myCars().second.rows())
        assertEquals(listOf("宝马3系 2019款 320i 运动套装" to "22.5万"), platformCars().map { it.title to it.priceDesc })
    }

    @Test
    fun thePriceRankTipShowsWhenThePriceIsTypedBeforeDateAndMileage() {
        certify()
        val (post, page) = usedCarPage()
        fill(post, page, passat(), City(1, "北京", 1, "北京"), 2020, "2", "15.8", priceFirst = true)
        assertTrue(page.findViewById<TextView>(R.id.tv_price_rank)!!.text.endsWith("价格排第1"))
    }

    @Test
    fun aUsedCarEditedFromMyCarsReplacesItsRow() {
        certify()
        val (post, page) = usedCarPage()
        fill(post, page, passat(), City(1, "北京", 1, "北京"), 2020, "2", "15.8")
        page.tap(R.id.tv_post)
        waitFor { post.isFinishing }
        // taken off sale, then edited from the taken-off tab
        val (onSale, list) = myCars()
        list.row(0).tap(R.id.down)
        sure()
        waitFor { list.list.isEmpty() }
        val (takenOff, offList) = myCars("-1,30")
        offList.row(0).tap(R.id.edit)
        var editing: Intent? = null
        waitFor { generateSequence { shadowOf(takenOff).nextStartedActivity }.firstOrNull { it.component!!.className == PostCarActivity::class.java.name }
                ?.also { editing = it } != null }
        val edit = Robolectric.buildActivity(PostCarActivity::class.java, editing).setup().get()
        val editPage = edit.supportFragmentManager.fragments.filterIsInstance<PostUserCarFragment>().single().requireView()
        assertEquals(listOf("2020款 280TSI 商务版", "北京", "2020-06", "2", "白色", "15.8"), listOf(R.id.tv_model, R.id.tv_city, R.id.tv_date, R.id.et_mile,
                R.id.tv_color, R.id.et_price).map { editPage.findViewById<TextView>(it)!!.text.toString() })
        editPage.type(R.id.et_mile, "2.6")
        editPage.type(R.id.et_price, "14.9")
        editPage.tap(R.id.tv_post)
        waitFor { edit.isFinishing }
        assertEquals(listOf(listOf("帕萨特 2020款 280TSI 商务版", "2020-06上牌 | 2.6万公里 | 北京", "14.9万")), myCars("-1,30").second.rows())
        assertEquals(1, (serverRule.server.store["carsource.platformCars"] as List<*>).size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMosaicPaintedOverAPhotoIsSavedAndReplacesItInThePreview() {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "car.png").apply {
            outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val preview = Robolectric.buildActivity(PreviewActivity::class.java,
                Intent(app, PreviewActivity::class.java).putExtra("list", arrayListOf(ImgInfo(photo.path)))).setup().get()
        preview.findViewById<View>(R.id.tv_mosaic)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toMosaic = shadowOf(preview).nextStartedActivityForResult.intent
        val mosaic = Robolectric.buildActivity(MosaicActivity::class.java, toMosaic).setup().get()
        val view = mosaic.findViewById<MosaicView>(R.id.mosaic_view)!!
        val (x, y) = view.width / 2f to view.height / 2f
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to x - 50, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_MOVE to x + 50, MotionEvent.ACTION_UP to x + 50)
                .forEach { (action, at) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, y, 0)) }
        mosaic.findViewById<View>(R.id.tv_save)!!.performClick()

        val saved = shadowOf(mosaic).resultIntent.getStringExtra("path")!!
        val bitmap = BitmapFactory.decodeFile(saved)
        // the stroke across the middle is painted over the photo, its corner is left as it was
        assertTrue(Color.red(bitmap.getPixel(100, 50)) > 200 && Color.red(bitmap.getPixel(2, 2)) < 50)
        shadowOf(preview).receiveResult(toMosaic, Activity.RESULT_OK, shadowOf(mosaic).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(saved, preview.imgList.single().path)
    }

    @Test
    fun aNewCarPostedFromItsFormIsListedForSale() {
        certify()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, Router.build("release_car").getIntent(app)!!.putExtra("tab", "1")).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PostNewCarFragment>().single().requireView()
        touch(page.findViewById(R.id.tv_rule)!!) // 新车发布规范, read and closed by its 确定
        val rules = ShadowDialog.getLatestDialog()
        touch(rules.findViewById<TextView>(R.id.tv_sure)!!.apply { assertEquals("确定", text.toString()) })
        assertFalse(rules.isShowing)
        fillNewCar(activity, page, City(1, "北京", 1, "北京"))
        assertEquals(listOf("280TSI 商务版", "白", "黑+米", "北京", "北京"),
                listOf(R.id.tv_model, R.id.tv_color, R.id.tv_interior_color, R.id.tv_city, R.id.tv_sale_city).map { page.findViewById<TextView>(it)!!.text.toString() })
        page.findViewById<EditText>(R.id.et_wholesale_price)!!.setText("17.2")
        page.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor { activity.isFinishing }

        val success = shadowOf(activity).nextStartedActivity
        assertEquals(PostCarSuccessActivity::class.java.name to "1", success.component!!.className to success.getStringExtra("tab"))
        val list = open<NewCarSaleActivity>("newCarList").findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list.isNotEmpty() }
        assertEquals(listOf(success.getStringExtra("car_id") to "2020款 280TSI 商务版"), list.list.map { (it as NewCarSaleItem).let { c -> c.car_id to c.title } })
    }

    @Test
    fun anEditedNewCarIsPublishedAndItsSuccessPageOpensIt() {
        certify()
        @Suppress("UNCHECKED_CAST")
        val cars = serverRule.server.store["newcar.cars"] as MutableMap<String, MutableMap<String, Any>>
        cars["31"] = mutableMapOf("car_id" to "31", "title" to "2020款 280TSI 商务版", "status" to "10", "mine" to true, "model_id" to "50101",
                "model_name" to "280TSI 商务版", "general_color" to "白", "interior_color" to "1", "interior_color_name" to "黑", "city_id" to "1",
                "wholesale_price" to "17.5", "sale_locations" to listOf(mapOf("prov_id" to 1, "city_id" to 1, "city_name" to "北京")))
        val info = Gson().fromJson(Gson().toJson(cars["31"]), PostNewCarInfo::class.java)
        // the Intent the new car's detail page builds for its owner's edit
        val intent = Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!
                .putExtra("tab", "1").putExtra("edit", true).putExtra("car_id", "31").putExtra(PostNewCarFragment.newCarInfoKey, info)
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PostNewCarFragment>().single().requireView()
        page.findViewById<EditText>(R.id.et_wholesale_price)!!.setText("16.8")
        page.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor { activity.isFinishing }
        assertEquals("16.8", cars["31"]!!["wholesale_price"])

        val success = Robolectric.buildActivity(PostCarSuccessActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        success.findViewById<View>(R.id.tv_new_car)!!.performClick()
        val detail = shadowOf(success).nextStartedActivity
        assertEquals(NewCarSaleDetailActivity::class.java.name to "31", detail.component!!.className to detail.getStringExtra("car_id"))
    }

    @Test
    fun theLoadingGoesWhenTheCameraIsRefusedForANewCarsVideo() {
        certify()
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, Router.build("release_car").getIntent(app)!!.putExtra("tab", "1")).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PostNewCarFragment>().single()
        fragment.requireView().findViewById<View>(R.id.upload_video_view)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_content)!!.getChildAt(0).performClick() // 拍视频
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val ask = shadowOf(activity).nextStartedActivityForResult
        val names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
        assertFalse(fragment.loadingDialog.isShowing)
    }
}

/** The 帕萨特 280TSI as [postUsedCar] takes a car's model. */
internal const val passatCar = "\"series_id\":501,\"series_name\":\"帕萨特\",\"model_id\":50101,\"model_name\":\"2020款 280TSI 商务版\""

/** Five photos as the post screen's photo grid holds them once uploaded. */
private val fivePhotos = (1..5).joinToString(",") { "{\"pic\":\"https://img.example/$it.jpg\",\"status\":\"0\"}" }

/** Posts a used car from the post screen [intent] opens: the form filled in with [car] (its model's fields), first
 * registered 2019-06 with 3.5万公里 in city 1, and five uploaded photos, at [price]; returns the screen once it closes. */
fun postUsedCar(intent: Intent, car: String, price: String): PostCarActivity {
    val info = Gson().fromJson("{\"prov_id\":1,\"city_id\":1,$car,\"reg_date\":\"2019-06-01\",\"mile_age\":\"3.5\",\"car_pics\":[$fivePhotos]}", CarInfo::class.java)
    val post = Robolectric.buildActivity(PostCarActivity::class.java, Intent(intent).putExtra("carInfo", info)).setup().get()
    val page = post.supportFragmentManager.fragments.filterIsInstance<PostUserCarFragment>().single().requireView()
    page.findViewById<EditText>(R.id.et_price)!!.setText(price)
    page.findViewById<View>(R.id.tv_post)!!.performClick()
    waitFor { post.isFinishing }
    return post
}

/** Fills the post screen's new-car page: the 帕萨特 280TSI in and for the city, its exterior colour (one, taken at a
 * tap) and its interior ones (up to two, then confirmed). */
fun fillNewCar(activity: PostCarActivity, page: View, city: City) {
    for ((row, result) in listOf(R.id.ll_model to Intent().putExtra("modelInfo", ModelInfo().apply { id = 50101; name = "280TSI 商务版" }),
            R.id.ll_city to Intent().putExtra(CityHelp.CITY_KEY, city), R.id.ll_sale_city to Intent().putExtra(CityHelp.CITY_LIST_KEY, arrayListOf(city)))) {
        page.findViewById<View>(row)!!.performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }
    for ((row, taps) in listOf(R.id.ll_color to listOf(0), R.id.ll_interior_color to listOf(0, 1))) {
        page.findViewById<View>(row)!!.performClick()
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val grid = popup.findViewById<GridView>(R.id.gv_pop)!!
        taps.forEach { grid.adapter.getView(it, null, grid).performClick() }
        if (taps.size > 1) com.ralrevel.kotlin.modules.pricetool.touch(popup.findViewById<TextView>(R.id.sure)!!.also { assertEquals("确定", it.text.toString()) })
    }
}
