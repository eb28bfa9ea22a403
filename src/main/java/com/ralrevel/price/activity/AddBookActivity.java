/*
 * Gathers car-search conditions (car model, year, city, mileage, colour, gearbox, emission
 * standard, status) and either hands them back to the caller as a filter or posts them to the
 * server as a new or edited subscription. The "filter" and "id" intent extras choose the mode, and
 * in either mode the form is pre-filled from the "info" parcelable. Bottom popups report picks
 * through the set* callbacks, and the car and city selector activities report back through
 * onActivityResult under request codes 5000 and 6000. Each condition is kept twice: a raw code
 * string in a field and display text in its EditText, where an empty code or "0" means no
 * condition.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.kotlin.component.GetCityActivity;
import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.R;
import com.ralrevel.price.data.BookEnquiryInfo;
import com.ralrevel.price.data.City;
import com.ralrevel.price.help.PopupHelper3;
import com.ralrevel.price.util.CarConfigureUtil;
import com.peldevia.amoycar.activity.CarSelectorActivity;
import com.peldevia.amoycar.data.ModelInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBookActivity extends BaseActivity {
    @BindView(R.id.mode)
    EditText mMode;
    @BindView(R.id.year)
    EditText mYear;
    @BindView(R.id.city)
    EditText mCity;
    @BindView(R.id.mile)
    EditText mMile;
    @BindView(R.id.color)
    EditText mColor;
    @BindView(R.id.gear)
    EditText mGear;
    @BindView(R.id.standard)
    EditText mStandard;
    @BindView(R.id.status)
    EditText mStatus;
    @BindView(R.id.s_layout)
    FrameLayout mStatusLayout;
    @BindView(R.id.book)
    TextView mBook;

    /**
     * A non-empty id switches the screen to editing: it changes the title and button text, and
     * submitSubscription posts to the update endpoint with this id included.
     */
    String bookId;//修改订阅条件为添加

    /**
     * Zero means no brand, series or model. onActivityResult maps the selector's -1 to 0 on the
     * no-limit path.
     */
    int brandId;
    int seriesId;
    int modelId;
    String brandName;
    String seriesName;
    String modelName;
    /**
     * Condition codes start empty. isFilterEmpty and submitSubscription treat empty and "0" alike
     * as unset.
     */
    String gearType = "";
    String vehicleAge = "";
    String mileAge = "";
    String color = "";
    String dischargeStandard = "";
    String statusValue = "";
    boolean isFilter = false;
    /**
     * Sent as JSON in both modes. fillFromInfo and onActivityResult replace the reference, while
     * clearFilters and the "全国" case clear it in place.
     */
    List<City> cityList = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("添加订阅条件");
        // A touch on a field does what a touch on its row does.
        for (EditText field : new EditText[]{mMode, mYear, mCity, mMile, mColor, mGear, mStandard, mStatus})
            field.setOnClickListener(v -> ((View) v.getParent()).performClick());

        // Filter mode changes the button text and title and adds a right-hand reset button that
        // calls clearFilters.
        isFilter = getIntent().getBooleanExtra("filter", false);
        if (isFilter) {
            mBook.setText("查看同行批发车源");
            titleBar.setTitle("高级筛选");
            titleBar.showRightButton();
            titleBar.getRightButton().setText("重置");
            titleBar.setRightClickListener(v -> onResetClicked(v));
        }

        // This runs after the filter block, so when both extras are present the edit title and
        // button text win, while isFilter still decides what the button does.
        bookId = getIntent().getStringExtra("id");
        if (!StringUtil.isEmpty(bookId)) {
            mBook.setText("确认修改");
            titleBar.setTitle("修改订阅条件");
        }

        // fillFromInfo dereferences the parcelable straight away, so callers in either mode must
        // supply "info".
        if (isFilter || !StringUtil.isEmpty(bookId)) {
            BookEnquiryInfo data = getIntent().getParcelableExtra("info");
            fillFromInfo(data);
        }
    }

    private void onResetClicked(View v) {
        clearFilters();
    }

    /**
     * Each coded field is adopted only when it is non-empty and not "0"; the raw code is stored
     * and CarConfigureUtil turns it into text. Status is stored without filling mStatus, modelId
     * is not restored, and the model row shows the car name unless it equals "不限品牌".
     */
    private void fillFromInfo(BookEnquiryInfo data) {
        String year = data.getYear();
        if (!StringUtil.isEmpty(year) && !year.equals("0")) {
            this.vehicleAge = year;
            mYear.setText(CarConfigureUtil.getYearText(year));
        }

        String mile = data.getMile();
        if (!StringUtil.isEmpty(mile) && !mile.equals("0")) {
            this.mileAge = mile;
            mMile.setText(CarConfigureUtil.getMileText(mile));
        }

        String color = data.getColor();
        if (!StringUtil.isEmpty(color) && !color.equals("0")) {
            this.color = color;
            mColor.setText(CarConfigureUtil.getColorValueByKey(color));
        }

        String discharge = data.getDischarge();
        if (!StringUtil.isEmpty(discharge) && !discharge.equals("0")) {
            this.dischargeStandard = discharge;
            mStandard.setText(CarConfigureUtil.getStandardText(discharge));
        }

        String gear = data.getGear();
        if (!StringUtil.isEmpty(gear) && !gear.equals("0")) {
            this.gearType = gear;
            mGear.setText(CarConfigureUtil.getGearText(gear));
        }

        String status = data.getStatus();
        if (!StringUtil.isEmpty(status)) {
            this.statusValue = status;
        }

        // Integer.parseInt throws NumberFormatException if the brand or series id is not numeric.
        String brandId = data.getBrand_id();
        if (!StringUtil.isEmpty(brandId)) {
            this.brandName = data.getBrand_name();
            this.brandId = Integer.parseInt(brandId);
        }
        String seriesId = data.getSeries_id();
        if (!StringUtil.isEmpty(seriesId)) {
            this.seriesName = data.getSeries_name();
            this.seriesId = Integer.parseInt(seriesId);
        }

        String modelName = data.getCar_name();
        if (!StringUtil.isEmpty(modelName) && !modelName.equals("不限品牌")) {
            mMode.setText(modelName);
        }

        // The list returned by getArea is stored as is and its labels are built by
        // CarConfigureUtil.getCityText.
        List<City> city = data.getArea();
        if (city != null && city.size() > 0) {
            this.cityList = city;
            mCity.setText(CarConfigureUtil.getCityText(city));
        }
    }

    /**
     * Returns every text field and condition to unset. cityList is emptied in place rather than
     * replaced.
     */
    private void clearFilters() {
        mMode.setText("");
        mYear.setText("");
        mCity.setText("");
        mMile.setText("");
        mColor.setText("");
        mGear.setText("");
        mStandard.setText("");
        mStatus.setText("");

        brandId = 0;
        seriesId = 0;
        modelId = 0;
        color = "";
        gearType = "";
        dischargeStandard = "";
        statusValue = "";
        brandName = null;
        seriesName = null;
        modelName = null;
        vehicleAge = "";
        mileAge = "";
        cityList.clear();
        brandId = 0;
        seriesId = 0;
        modelId = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_enquiry_book;
    }

    @Override
    public void initData() {

    }

    /**
     * Dispatches by view id. The car and city rows start selector activities for a result, and the
     * other rows open popups at the bottom of contentView whose callbacks go to the matching
     * setter.
     */
    @OnClick({R.id.car_layout, R.id.book, R.id.year_layout, R.id.city_layout, R.id.mile_layout, R.id.color_layout, R.id.gear_layout, R.id.standard_layout, R.id.status_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_layout:
                // Allows a no-limit choice and selection level 2. The reply arrives in
                // onActivityResult case 5000.
                startActivityForResult(new Intent(this, CarSelectorActivity.class)
                        .putExtra("enableNoLimit", true)
                        .putExtra("category", "buy")
                        .putExtra("carSelectLevel", 2), 5000);
                break;
            case R.id.book:
                // The event is tracked before the mode branch, so every tap is counted, including
                // those rejected as empty.
                new EventTracker(context).put("来源", "添加订阅条件页").track("同行批发添加立即订阅");
                if (isFilter) {
                    // Filter mode returns all conditions without checking them. An empty status
                    // goes back as "0", the ids go back as ints, and the cities go back as a JSON
                    // string.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("vehicle_age", vehicleAge)
                            .putExtra("cityList", JsonUtils.listToJson(cityList))
                            .putExtra("mile_age", mileAge)
                            .putExtra("color", color)
                            .putExtra("gear_type", gearType)
                            .putExtra("discharge_standard", dischargeStandard)
                            .putExtra("status", StringUtil.isEmpty(statusValue) ? "0" : statusValue)
                            .putExtra("brand_id", brandId)
                            .putExtra("series_id", seriesId)
                            .putExtra("model_id", modelId)
                            .putExtra("brand_name", brandName)
                            .putExtra("series_name", seriesName)
                            .putExtra("model_name", modelName)
                    );
                    finish();
                } else if (isFilterEmpty()) {
                    ToastUtil2.show(context, "请添加订阅条件");
                } else {
                    submitSubscription();
                }
                break;
            case R.id.year_layout:
                // Each popup receives the current code so it can mark the present choice.
                PopupHelper3.showMileagePopup(true, context, "year", CarConfigureUtil.yearList, vehicleAge, value -> setVehicleAge(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.city_layout:
                // Passes a new ArrayList holding the current cities. The reply arrives in case
                // 6000.
                startActivityForResult(new Intent(context, GetCityActivity.class)
                        .putExtra("hasBaseCity", true)
                        .putExtra("showCountry", true)
                        .putExtra("choseMore", true)
                        .putExtra("cityList", new ArrayList(cityList))
                        .putExtra("showPlate",true), 6000);
                break;
            case R.id.mile_layout:
                PopupHelper3.showMileagePopup(true, context, "mile", CarConfigureUtil.mileList, mileAge, value -> setMileAge(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.color_layout:
                PopupHelper3.showColorValuePopup(context, "车身颜色", color, CarConfigureUtil.colorList, value -> setColor(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.gear_layout:
                PopupHelper3.showListPopup(context, "变速箱", gearType, CarConfigureUtil.gearList, value -> setGearType(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.standard_layout:
                PopupHelper3.showStandardPopup(context, "排放标准", dischargeStandard, value -> setDischargeStandard(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.status_layout:
                // Status is stored empty for "0", so an empty value is turned back into "0" to
                // give the popup a current choice.
                String status = statusValue;
                if (CommonUtil.isEmpty(status))
                    status = "0";
                PopupHelper3.showStatePopup(context, "任务状态", status, CarConfigureUtil.stateList, value -> setStatusValue(value)).showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Like the other code setters, this stores the code, shows its text, and blanks the field for
     * "0". For example, setVehicleAge("0") stores "0" and leaves mYear empty, which isFilterEmpty
     * then treats as unset.
     */
    private void setVehicleAge(String vehicleAge) {
        this.vehicleAge = vehicleAge;
        mYear.setText(CarConfigureUtil.getYearText(vehicleAge));
        if (vehicleAge.equals("0")) {
            mYear.setText("");
        }
    }

    private void setMileAge(String mileAge) {
        this.mileAge = mileAge;
        mMile.setText(CarConfigureUtil.getMileText(mileAge));
        if (mileAge.equals("0")) {
            mMile.setText("");
        }
    }

    private void setColor(String color) {
        this.color = color;
        String name = CarConfigureUtil.getColorValueByKey(color);
        mColor.setText(name);
        if (color.equals("0")) {
            mColor.setText("");
        }
    }

    private void setGearType(String gearType) {
        this.gearType = gearType;
        mGear.setText(CarConfigureUtil.getGearText(gearType));
        if (gearType.equals("0")) {
            mGear.setText("");
        }
    }

    private void setDischargeStandard(String dischargeStandard) {
        this.dischargeStandard = dischargeStandard;
        mStandard.setText(CarConfigureUtil.getStandardText(dischargeStandard));
        if (dischargeStandard.equals("0")) {
            mStandard.setText("");
        }
    }

    /**
     * Unlike the other setters, "0" is stored as an empty string. Any other value is parsed as an
     * index into stateList, so "2" shows stateList.get(2); a non-numeric or out-of-range value
     * throws.
     */
    private void setStatusValue(String value) {
        if (value.equals("0")) {
            mStatus.setText("");
            this.statusValue = "";
        } else {
            this.statusValue = value;
            mStatus.setText(CarConfigureUtil.stateList.get(Integer.parseInt(value)));
        }
    }

    /**
     * Returns false at the first set condition: a nonzero brand or series id, a code that is
     * non-empty and not "0", or a non-empty city list.
     */
    boolean isFilterEmpty() {
        if (brandId != 0) return false;
        if (seriesId != 0) return false;
        if (!StringUtil.isEmpty(gearType) && !gearType.equals("0")) return false;
        if (!StringUtil.isEmpty(vehicleAge) && !vehicleAge.equals("0")) return false;
        if (!cityList.isEmpty()) return false;
        if (!StringUtil.isEmpty(mileAge) && !mileAge.equals("0")) return false;
        if (!StringUtil.isEmpty(color) && !color.equals("0")) return false;
        if (!StringUtil.isEmpty(dischargeStandard) && !dischargeStandard.equals("0")) return false;
        return true;
    }

    /**
     * Sends only the conditions that isFilterEmpty would count as set. An empty bookId selects the
     * add endpoint; otherwise the update endpoint is used and the id is added to the parameters.
     */
    private void submitSubscription() {
        Map<String, String> map = new HashMap<>();
        if (brandId != 0) map.put("brand_id", brandId + "");
        if (seriesId != 0) map.put("series_id", seriesId + "");
        if (!StringUtil.isEmpty(vehicleAge) && !vehicleAge.equals("0"))
            map.put("year", vehicleAge);
        if (!cityList.isEmpty())
            map.put("area", JsonUtils.listToJson(cityList));
        if (!StringUtil.isEmpty(gearType) && !gearType.equals("0"))
            map.put("gear", gearType + "");
        if (!StringUtil.isEmpty(mileAge) && !mileAge.equals("0"))
            map.put("mile", mileAge);
        if (!StringUtil.isEmpty(color) && !color.equals("0"))
            map.put("color", color);
        if (!StringUtil.isEmpty(dischargeStandard) && !dischargeStandard.equals("0"))
            map.put("discharge", dischargeStandard);

        if (!StringUtil.isEmpty(bookId))
            map.put("id", bookId);

        new HttpUtil.Builder()
                .Url(StringUtil.isEmpty(bookId) ? "demo/Inquire_subscribe/add" : "demo/Inquire_subscribe/update")
                .Params(map)
                .Success(res -> onSubscribeSuccess(map, res))
                .Error(args -> onSubscribeError(args))
                .post();
    }

    /**
     * The message is read from the second element of the error callback's arguments and cast to
     * String.
     */
    private void onSubscribeError(Object[] args) {
        ToastUtil2.show(context, (String) args[1]);
    }

    /**
     * The server message is shown whatever the outcome. Only a true status tracks the success
     * twice, sets RESULT_OK and closes the screen; otherwise the form stays open so the user can
     * try again.
     */
    private void onSubscribeSuccess(Map<String, String> map, String res) {
        BaseModel model = new BaseModel(res);
        ToastUtil2.showMessage(context, model.msg);
        if (model.status) {
            new EventTracker(context).put("订阅条件", map.toString()).track("同行批发订阅成功");
            new EventTracker(context).put("来源", "同行批发订阅编辑页").track("同行批发订阅成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selector leaves the earlier selection untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 5000: // 选择车
                // The ids are reset first so a model picked earlier cannot survive a no-limit
                // pick, which leaves modelId at 0.
                brandId = 0;
                seriesId = 0;
                modelId = 0;

                String noLimit = data.getStringExtra("noLimit");
                // A "noLimit" extra marks a no-limit pick and becomes the model name. Otherwise
                // the "modelInfo" extra is dereferenced, so it must be present.
                if (noLimit != null) {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1)
                        brandId = 0;
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1)
                        seriesId = 0;
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = noLimit;
                } else {
                    ModelInfo model = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = model.getName();
                    modelId = model.getId();
                }
                // The row shows the most specific level chosen. For example, brandId 3 with
                // seriesId 0 shows brandName, and the model name is never shown here.
                if (seriesId != 0) {
                    mMode.setText(seriesName);
                } else if (brandId != 0) {
                    mMode.setText(brandName);
                } else {
                    mMode.setText("");
                }
                break;
            case 6000: // 地区
                // The labels are joined with a full-width comma, and a "全省" entry shows its
                // province name. With two cities A and B the string is "，A，B" before substring(1)
                // strips the leading separator, giving "A，B".
                List<City> cityList = CityHelp.INSTANCE.getCityListFromIntent(data);
                if (cityList.size() > 0) {
                    String result = "";
                    for (City city : cityList) {
                        result = result + "，" + ("全省".equals(city.getCity_name()) ? city.getProv_name() : city.getCity_name());
                    }
                    result = result.substring(1);
                    // If any label contains "全国", the whole selection counts as no city condition.
                    if (result.contains("全国")) {
                        mCity.setText("");
                        this.cityList.clear();
                    } else {
                        mCity.setText(result);
                        this.cityList = cityList;
                    }
                } else {
                    mCity.setText("");
                    this.cityList.clear();
                }
                break;
        }
    }
}
