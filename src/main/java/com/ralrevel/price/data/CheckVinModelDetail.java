package com.ralrevel.price.data;

/**
 * 发车时核对 VIN 与车型的接口回应（整段由 Gson 读出，交给界面的 showVinDetail）
 */
public class CheckVinModelDetail {
}
