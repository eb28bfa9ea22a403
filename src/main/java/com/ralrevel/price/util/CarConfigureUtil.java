/*
 * Holds the option lists behind the car filter pickers and converts between their display texts
 * and the index codes stored for them. Colour helpers turn full-width-comma-joined names into
 * comma-joined indexes and back; year and mileage helpers translate picker positions to "0,N"
 * range strings and back; the text helpers build labels from stored codes. Most converters use
 * List.indexOf or List.get, so an unknown name becomes -1 while a bad index or non-numeric part
 * throws.
 */
package com.ralrevel.price.util;

import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.data.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarConfigureUtil {
    /**
     * 首次上牌时间
     */
    public static ArrayList<String> old_yearList = new ArrayList(Arrays.asList("不限", "1年以内", "1-3年", "3-5年", "5-8年", "8年以上"));

    /**
     * Positions 0..5 line up with getYearTextByIndex, e.g. position 2 (3年内) maps to "0,3".
     */
    public static ArrayList<String> yearList = new ArrayList(Arrays.asList("不限", "1年内", "3年内", "5年内", "8年内", "10年内"));

    /**
     * 表显里程
     */
    public static ArrayList<String> old_mileList = new ArrayList(Arrays.asList("不限", "1万公里以内", "1-3万公里", "3-6万公里", "6-10万公里", "10万公里以上"));

    public static ArrayList<String> mileList = new ArrayList(Arrays.asList("不限", "1万公里内", "3万公里内", "5万公里内", "8万公里内", "10万公里内"));
    /**
     * 车身颜色
     */
    public static ArrayList<String> old_colorList = new ArrayList(Arrays.asList("不限", "米色", "白色", "灰色", "红色", "棕色", "蓝色", "黄色", "紫色", "黑色", "橙色", "银色", "金色", "绿色"));

    /**
     * Same colours as old_colorList without the leading 不限, so each index here is one less than in
     * old_colorList.
     */
    public static ArrayList<String> old_limitColorList = new ArrayList(Arrays.asList( "米色", "白色", "灰色", "红色", "棕色", "蓝色", "黄色", "紫色", "黑色", "橙色", "银色", "金色", "绿色"));

    /**
     * Order differs from old_colorList; getColorIndex and getColorText use this list, so indexes
     * from the two colour orders are not interchangeable.
     */
    public static ArrayList<String> colorList = new ArrayList(Arrays.asList("不限","白色", "黑色", "灰色", "红色", "金色", "蓝色", "棕色", "银色","橙色", "黄色", "紫色", "绿色", "米色"));

    public static ArrayList<String> limitColorList = new ArrayList(Arrays.asList( "白色", "黑色", "灰色", "红色", "金色", "蓝色", "棕色", "银色","橙色", "黄色", "紫色", "绿色", "米色"));

    /**
     * 挡位
     */
    public static ArrayList<String> gearList = new ArrayList(Arrays.asList("不限", "手动", "自动"));

    /**
     * 排放标准
     */
    public static ArrayList<String> standardList = new ArrayList(Arrays.asList("不限", "国六", "国五", "国四", "国三", "国二", "国一"));

    public static ArrayList<String> stateList = new ArrayList(Arrays.asList("不限", "进行中", "已结束"));
    /**
     * 购置次数
     */
    public static ArrayList<String> buyTimes = new ArrayList(Arrays.asList("0次", "1次", "2次", "3次", "4次","5次", "6次", "7次", "8次", "9次","10次", "10次以上"));

    public static List<String> allStandardList = new ArrayList(Arrays.asList("国1", "国2", "国3", "国4", "国5", "国6", "欧1", "欧2", "欧3", "欧4", "欧5", "欧6", "京4","京5"));
    /**
     * 价位区间
     */
    public static ArrayList<String> priceList = new ArrayList(Arrays.asList("5万以下", "5-10万", "10-20万", "20-30万", "30-50万", "50万以上"));

    /**
     * Maps full-width-comma-separated names to old_colorList positions: "白色，红色" builds ",2,4", and
     * deleteCharAt(0) drops the leading comma to give "2,4". An unknown name yields -1, and "" is
     * returned when Util.checkNULL(val) is true.
     */
    public static String getColorKeyByValue(String val) {
        StringBuilder color_key = new StringBuilder();
        if (Util.checkNULL(val)) {
            return "";
        }
        if (val.contains("，")) {
            String [] colors = val.split("，");
            for (String color:colors) {
                color_key.append(",");
                color_key.append(old_colorList.indexOf(color));
            }
            color_key.deleteCharAt(0);
        }else {
            color_key.append(old_colorList.indexOf(val));
        }
        return color_key.toString();
    }

    /**
     * Inverse of getColorKeyByValue: "2,4" gives "白色，红色". Each part must parse as an int inside
     * old_colorList, otherwise parseInt or get throws.
     */
    public static String getColorValueByKey(String val) {
        StringBuilder color_value = new StringBuilder();
        if (Util.checkNULL(val)) {
            return "";
        }
        if (val.contains(",")) {
            String [] colors = val.split(",");
            for (String color:colors) {
                color_value.append("，");
                color_value.append(old_colorList.get(Integer.parseInt(color)));
            }
            color_value.deleteCharAt(0);
        }else {
            color_value.append(old_colorList.get(Integer.parseInt(val)));
        }
        return color_value.toString();
    }

    /**
     * Same as getColorKeyByValue but looks names up in old_limitColorList, so "白色" gives 1 instead
     * of 2.
     */
    public static String getColorKeyByIndex(String val) {
        StringBuilder color_key = new StringBuilder();
        if (Util.checkNULL(val)) {
            return "";
        }
        if (val.contains("，")) {
            String [] colors = val.split("，");
            for (String color:colors) {
                color_key.append(",");
                color_key.append(old_limitColorList.indexOf(color));
            }
            color_key.deleteCharAt(0);
        }else {
            color_key.append(old_limitColorList.indexOf(val));
        }
        return color_key.toString();
    }

    /**
     * Same mapping as getColorKeyByIndex built by string concatenation; substring(1) removes the
     * leading comma.
     */
    public static String getOldColorIndex(String val) {
        String colorIndex = "";
        if (Util.checkNULL(val)) {
            return colorIndex;
        }
        if (val.contains("，")) {
            String [] colors = val.split("，");
            for (String color:colors) {
                colorIndex = colorIndex + ("," + old_limitColorList.indexOf(color));
            }
            colorIndex = colorIndex.substring(1);
        }else {
            colorIndex = colorIndex + old_limitColorList.indexOf(val);
        }
        return colorIndex;
    }

    /**
     * Uses the current colorList order, so "白色，黑色" gives "1,2".
     */
    public static String getColorIndex(String val) {
        String index = "";
        if (Util.checkNULL(val)) {
            return index;
        }
        if (val.contains("，")) {
            String [] colors = val.split("，");
            for (String color:colors) {
                index = index + ("," + colorList.indexOf(color));
            }
            index = index.substring(1);
        }else {
            index = index + colorList.indexOf(val);
        }
        return index;
    }

    /**
     * Maps full-width-comma-separated standard names to standardList positions, e.g. "国五，国四" gives
     * "2,3"; val must not be null since it is used without a check.
     */
    public static String getStandard(String val) {
        String index = "";
        if (val.contains("，")) {
            String [] standards = val.split("，");
            for (String standard:standards) {
                index = index + ("," + standardList.indexOf(standard));
            }
            index = index.substring(1);
        }else {
            index = index + standardList.indexOf(val);
        }
        return index;
    }

    /**
     * Range strings use "," or "-", and a second part of "0" means open-ended: "3-0" gives "3年以上",
     * "1,3" gives "1-3年". A plain number is a yearList position, so "2" gives "3年内".
     */
    public static String getYearText(String yearstr) {
        String timetip;
        if (yearstr.contains(",") || yearstr.contains("-")) {
            String[] chbyears = yearstr.replaceAll("-", ",").split(",");
            if (chbyears[1].equals("0")) {
                timetip = chbyears[0] + "年以上";
            } else {
                timetip = chbyears[0]+"-"+
                        chbyears[1]+"年";
            }
        } else {
            timetip = CarConfigureUtil.yearList.get(Integer.parseInt(yearstr));
        }
        return timetip;
    }

    /**
     * Turns a yearList position into the range string: "2" gives "0,3", "0" gives "" for no limit,
     * and any other input is returned unchanged.
     */
    public static String getYearTextByIndex(String yearstr) {
        String year_index_val = yearstr;
        if ("0".equals(yearstr)) {//不限
            year_index_val = "";
        } else if ("1".equals(yearstr)) {//1年内
            year_index_val = "0,1";
        } else if ("2".equals(yearstr)) {//3年内
            year_index_val = "0,3";
        } else if ("3".equals(yearstr)) {//5年内
            year_index_val = "0,5";
        } else if ("4".equals(yearstr)) {//8年内
            year_index_val = "0,8";
        } else if ("5".equals(yearstr)) {//10年内
            year_index_val = "0,10";
        }
        return year_index_val;
    }

    /**
     * Inverse of getYearTextByIndex; "" and "0" give "0", and unrecognised input also falls back
     * to "0".
     */
    public static String getYearIndexByText(String yearstr) {
        String yearIndex = "0";
        if ("0".equals(yearstr) || "".equals(yearstr)) {//不限
            yearIndex = "0";
        } else if ("0,1".equals(yearstr)) {//1年内
            yearIndex = "1";
        } else if ("0,3".equals(yearstr)) {//3年内
            yearIndex = "2";
        } else if ("0,5".equals(yearstr)) {//5年内
            yearIndex = "3";
        } else if ("0,8".equals(yearstr)) {//8年内
            yearIndex = "4";
        } else if ("0,10".equals(yearstr)) {//10年内
            yearIndex = "5";
        }
        return yearIndex;
    }

    /**
     * Same position-to-range mapping for mileList: "4" gives "0,8"; unrecognised input passes
     * through.
     */
    public static String getMileTextByIndex(String milestr) {
        String mile_index_val = milestr;
        if ("0".equals(milestr)) {//不限
            mile_index_val = "";
        } else if ("1".equals(milestr)) {//1万公里内
            mile_index_val = "0,1";
        } else if ("2".equals(milestr)) {//3万公里内
            mile_index_val = "0,3";
        } else if ("3".equals(milestr)) {//5万公里内
            mile_index_val = "0,5";
        } else if ("4".equals(milestr)) {//8万公里内
            mile_index_val = "0,8";
        } else if ("5".equals(milestr)) {//10万公里内
            mile_index_val = "0,10";
        }
        return mile_index_val;
    }

    /**
     * Unlike getYearIndexByText, unrecognised input is returned as is rather than "0".
     */
    public static String getMileIndexByText(String milestr) {
        String mileIndex = milestr;
        if ("0".equals(milestr) || "".equals(milestr)) {//不限
            mileIndex = "0";
        } else if ("0,1".equals(milestr)) {//1万公里内
            mileIndex = "1";
        } else if ("0,3".equals(milestr)) {//3万公里内
            mileIndex = "2";
        } else if ("0,5".equals(milestr)) {//5万公里内
            mileIndex = "3";
        } else if ("0,8".equals(milestr)) {//8万公里内
            mileIndex = "4";
        } else if ("0,10".equals(milestr)) {//10万公里内
            mileIndex = "5";
        }
        return mileIndex;
    }

    /**
     * Same rules as getYearText with 万公里 units: "6-0" gives "6万公里以上", and "3" gives mileList
     * position 3, "5万公里内".
     */
    public static String getMileText(String milestr) {
        String timetip;
        if (milestr.contains(",") || milestr.contains("-")) {
            String[] miles = milestr.replaceAll("-", ",").split(",");
            if (miles[1].equals("0")) {
                timetip = miles[0] + "万公里以上";
            } else {
                timetip = miles[0]+"-"+miles[1]+"万公里";
            }
        } else {
            timetip = CarConfigureUtil.mileList.get(Integer.parseInt(milestr));
        }
        return timetip;
    }

    /**
     * Splits on "-" or "," and joins colorList names with full-width commas, so "1-2" gives
     * "白色，黑色"; each part must be a valid colorList index.
     */
    public static String getColorText(String carcolorstr) {
        String[] colors = carcolorstr.replaceAll("-", ",").split(",");
        String colorTip = "";
        for (String color: colors) {
            colorTip = colorTip + ("，" + CarConfigureUtil.colorList.get(Integer.parseInt(color)));
        }
        return colorTip.substring(1);
    }

    public static String getStandardText(String standardstr) {
        String standardTip = "";
        String[] standards = standardstr.replaceAll("-", ",").split(",");
        for (String standard : standards) {

            // Each code is remapped to a standardList position before lookup: "1" to "5" become
            // positions 6 down to 2, "6" and "14" become position 1 (国六), anything else position 0
            // (不限). For example "2-14" gives "国二，国六".
            switch (standard) {
                case "1":
                    standard = "6";//国1
                    break;
                case "2":
                    standard = "5";//国2
                    break;
                case "3":
                    standard = "4";//国3
                    break;
                case "4":
                    standard = "3";//国4
                    break;
                case "5":
                    standard = "2";//国5
                    break;
                case "14":
                    standard = "1";
                    break;
                default:
                    standard = "6".equals(standard) ? "1" : "0";//国6
            }
            standardTip = standardTip + ("，" + CarConfigureUtil.standardList.get(Integer.parseInt(standard)));
        }
        return standardTip.substring(1);
    }

    /**
     * Position into gearList, e.g. "1" gives "手动"; non-numeric or out-of-range input throws.
     */
    public static String getGearText(String gearstr) {
        return CarConfigureUtil.gearList.get(Integer.parseInt(gearstr));
    }
    /**
     * An entry with province and city both 0 replaces everything with "全国" and stops the loop;
     * city 0 alone adds the province name, otherwise the city name, each after a full-width comma.
     * The leading comma is cut only when the text is longer than two characters, so "全国" comes
     * back intact and an empty list gives "".
     */
    public static String getCityText(List<City> citys) {
        String cityTip = "";
        for (City city:citys) {
            if(city.getProv_id() == 0 && city.getCity_id() == 0) {
                cityTip = "全国";
                break;
            }
            if (city.getCity_id() == 0) {
                cityTip = cityTip + ("，" + CityHelp.INSTANCE.getProvinceNameById(city.getProv_id()));
            }else {
                cityTip = cityTip + ("，" + CityHelp.INSTANCE.getCityNameById(city.getCity_id()));
            }
        }
        return cityTip.length()>2? cityTip.substring(1):cityTip;
    }
}
