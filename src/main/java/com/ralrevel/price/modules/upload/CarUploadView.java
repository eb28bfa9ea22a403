/*
 * A view contract that adds page loading, display of CarInfo and UploadInfo, per-upload float
 * progress, completion and an empty state to BaseView.
 */
package com.ralrevel.price.modules.upload;

import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.data.UploadInfo;
import com.peldevia.viewlibrary.mvp.BaseView;

public interface CarUploadView extends BaseView {
    void showPageLoading();
    //展示车辆基本信息
    void showCarInfo(CarInfo info);

    void showUploadInfo(UploadInfo info);

    void showUploadProgress(UploadInfo info, float progress);

    void hidePageLoading();

    void onUploadComplete();

    void showEmpty();
}
