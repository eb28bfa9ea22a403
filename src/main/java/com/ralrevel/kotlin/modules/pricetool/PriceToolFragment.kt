package com.ralrevel.kotlin.modules.pricetool

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.modules.MvpFragment
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_price_tool.*

class PriceToolFragment : MvpFragment() {

    // These values sit in the companion, so every instance of the fragment shares them.
    companion object{
        private var preciseTitle = "精准定价"
        private var conditionTitle = "车况定价"
        private var preciseName = "精准定价"
        private var preciseType = "2"
        private var conditionName = "车况定价"
        private var conditionType = "7"

        fun getFirstKey():String{
            return preciseTitle
        }
        fun getSecondKey():String{
            return conditionTitle
        }
        fun getTag3():String{
            return preciseName
        }

        fun getFourthKey():String{
            return preciseType
        }

        fun getFifthKey():String{
            return conditionName
        }

        fun getSixthKey():String{
            return conditionType
        }
    }

    private var lastUpdateTime: Long = 0

    private var vinLicense: VinLicenseModel? = null

    private var hasNewOrder = false
    private var isFromReNew = false
    private var isFromPlatePrice = false

    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    private var regDate = ""
    private var minRegYear = 0
    private var maxRegYear = 0
    private var mileage = 0
    private var cityName = ""
    private var engineNum = ""
    private var brandName = ""

    private var isFromEvent = false

    private var lastSelectCityId = -1

    private var mortgage = 0

    private val formDataList = arrayListOf<FormData>()

    private var waterMarkId = -1

    private var mode = -1

    private var lastValueStr = ""

    private val keyFirst = "free_share_key"
    private val keySecond = "free_share_key_count_v232"
    private val keyThird = "free_share_key_date"
    // Only these two channels have labels; a lookup for any other channel returns null.
    private val shareChannelNames = hashMapOf(
            SHARE_MEDIA.WEIXIN to "微信好友",
            SHARE_MEDIA.WEIXIN_CIRCLE to "朋友圈")

    private var colorId = -1
    private var buyTimesId = -1
    private var productionDate = ""
    private var mileage2 = ""
    private var carType = ""
    private var modelName = ""
    private var vin = ""

    private var keyboard: PlateKeyboardHelper? = null

    // Fills the VIN, engine number and plate from a recognition result
    private val vinCallback = object:VinRecognizer.VinCallback{
        override fun onSuccess(info: VinInfo) {
            et_vincode.setText(info.vin)
            // Null engine or plate values become "", so these fields never hold null.
            engineNum = info.engine_num ?: ""
            // brandName takes the plate number here, and the plate watcher below writes it too.
            brandName = info.plate_num ?: ""
            setVinViewsVisible()
        }

        override fun onFailure(info: VinInfo) {
            // A path of "-1" returns before any field or view changes; every other failure still
            // fills the VIN, engine number and plate from info, just as onSuccess does.
            if (info.path == "-1") {
                return
            }
            et_vincode.setText(info.vin)
            engineNum = info.engine_num ?: ""
            brandName = info.plate_num ?: ""
            setVinViewsVisible()
        }
    }

    private val engineWatcherFactory:(EditText) -> TextWatcher = { et ->
        object : TrimTextWatcher(et){
            override fun afterTextChanged(editable: Editable?) {
                // super runs first, so the field gets the text after the parent watcher has
                // handled the edit.
                super.afterTextChanged(editable)
                engineNum = et.text.toString()
            }
        }
    }

    private val mileageWatcherFactory:(EditText) -> TextWatcher = { et ->
        object : PlateInputWatcher(et){
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // This watcher writes brandName, not mileage.
                brandName = et.text.toString()
            }
        }
    }

}
