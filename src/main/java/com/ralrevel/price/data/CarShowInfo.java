package com.ralrevel.price.data;

/**
 * 车源展示列表的一辆车（CarShowListInfo.car_list 的元素）
 */
public class CarShowInfo {
}
