package com.ralrevel.kotlin.modules.platformcar;

import android.app.Activity;
import android.content.Intent;

import com.ralrevel.kotlin.modules.cars.PostCarActivity;
import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.mvp.BaseView;

/** Loads a retail car's post data and opens the post-car screen to edit it. */
public class CarDetailLoader {
    public static void loadCarDetail(String carId, BaseView view) {
        new HttpUtil.Builder("/pro/v1/car-retail/get-car-info")
                .Params("car_id", carId)
                .Obget()
                .compose(NetSchedulersTransformer.<String>applySchedulersAndLifeLoading(view))
                .map(BaseModel::new)
                .subscribe(model -> {
                    if (!model.status) {
                        view.showMessage(model.msg);
                        return;
                    }
                    Activity activity = view.getHostActivity();
                    activity.startActivity(new Intent(activity, PostCarActivity.class).putExtra("tab", "0").putExtra("edit", true)
                            .putExtra("car_id", carId).putExtra("carInfo", JsonUtils.fromJson5(model.data, CarInfo.class)));
                }, error -> HttpUtil.showError(view.getHostActivity()));
    }
}
