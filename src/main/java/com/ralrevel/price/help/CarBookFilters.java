/*
 * Builds the option lists for a used-car filter screen and maps stored option codes back to
 * positions in those lists. Each category has a label array whose order fixes the tag order. A
 * Tags method pairs each label with a string code to make FilterTag objects, and the matching
 * Index method runs a reverse switch from a code to that position, returning -1 for a code it does
 * not list. buildFilters calls every tag builder, wraps each list in a CarBookFilterInfo with a
 * title, preselects position 0 and returns the groups in a fixed order. The highlight group alone
 * is read through HighlightConfigStore with the given Context, and it is appended only when that
 * source yields entries.
 */
package com.ralrevel.price.help;

import android.content.Context;
import android.text.TextUtils;

import com.ralrevel.kotlin.modules.platformcar.HighlightConfigStore;
import com.ralrevel.price.data.CarBookFilterInfo;
import com.ralrevel.price.data.FilterTag;
import com.ralrevel.price.data.PlatformCarConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选项构建
 */
public class CarBookFilters {

    /**
     * Display labels in tag order, with 不限 at position 0 in every array. Each position must stay
     * aligned with the code chosen for it in the matching Tags method and with the case values of
     * the matching Index method, so reordering or inserting a label means changing all three.
     */
    private static final String[] priceLabels = {"不限", "3万以下", "3-5万", "5-10万", "10-15万", "15-20万", "20-25万", "25-30万", "30万以上"};
    /**
     * Mileage and age labels are public while the others are private; mileageTags and ageTags give
     * them the same codes, "0" and "0-1" through "0-10".
     */
    public static final String[] mileageLabels = {"不限", "1万公里内", "3万公里内", "5万公里内", "8万公里内", "10万公里内"};
    public static final String[] ageLabels = {"不限", "1年内", "3年内", "5年内", "8年内", "10年内"};
    private static final String[] fuelTypeLabels = {"不限", "汽油", "柴油", "电动", "油电混合", "油气混合", "天然气"};
    private static final String[] displacementLabels = {"不限", "1.0L及以下", "1.1-1.6L", "1.7-2.0L", "2.1-2.5L", "2.6-3.0L", "3.0-4.0L", "4.0L及以上"};
    private static final String[] transmissionLabels = {"不限", "手动", "自动"};
    private static final String[] intakeLabels = {"不限", "自然吸气", "涡轮增压"};
    private static final String[] driveLabels = {"不限", "两驱", "四驱"};
    private static final String[] emissionLabels = {"不限", "国六", "国五及以上", "国四及以上", "国三及以上", "国二及以上"};
    private static final String[] sellerLabels = {"不限", "个人", "商家"};
    private static final String[] colorLabels = {"不限", "白色", "黑色", "灰色", "红色", "金色", "蓝色", "棕色", "银色", "橙色", "黄色", "紫色", "绿色", "米色"};
    private static final String[] originLabels = {"不限", "进口", "合资", "国产"};

    // 车身结构
    public static final Map<String, String> bodyTypeNames = new HashMap<>();

    static {
        // Code-to-name table for body types. bodyStructureTags writes the same five codes and
        // names out separately, so an edit here does not reach that list and the two have to be
        // changed together.
        bodyTypeNames.put("101", "两厢");
        bodyTypeNames.put("102", "三厢");
        bodyTypeNames.put("103", "掀背");
        bodyTypeNames.put("104", "旅行车");
        bodyTypeNames.put("105", "敞篷车");
    }

    /**
     * 价格
     */
    public static List<FilterTag> priceTags() {
        // Builds nine tags, one per price label, whose codes mirror the numbers in the labels: "0"
        // for 不限, ranges such as "3-5", and the single value "30" for 30万以上.
        List<FilterTag> tags = new ArrayList<>();
        // prefix carries over between iterations, so a label added after position 8 would reuse
        // "30" until a branch is written for it.
        String prefix = "";
        for (int i = 0; i < priceLabels.length; i++) {
            if (i == 0) {
                prefix = "0";
            } else if (i == 1) {
                prefix = "0-3";
            } else if (i == 2) {
                prefix = "3-5";
            } else if (i == 3) {
                prefix = "5-10";
            } else if (i == 4) {
                prefix = "10-15";
            } else if (i == 5) {
                prefix = "15-20";
            } else if (i == 6) {
                prefix = "20-25";
            } else if (i == 7) {
                prefix = "25-30";
            } else if (i == 8) {
                prefix = "30";
            }
            // Tag i pairs the code with priceLabels[i]; for example i = 2 gives code "3-5" with
            // label 3-5万.
            tags.add(new FilterTag(prefix, priceLabels[i]));
        }
        return tags;
    }

    /**
     * Reverse of priceTags, matching the code exactly: "10-15" gives 4. As in mileageIndex and
     * ageIndex, a null or empty code gives -1 rather than 0, and so does any code not listed here.
     */
    public static int priceIndex(String enName) {
        int index = -1;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 0;
                break;
            case "0-3":
                index = 1;
                break;
            case "3-5":
                index = 2;
                break;
            case "5-10":
                index = 3;
                break;
            case "10-15":
                index = 4;
                break;
            case "15-20":
                index = 5;
                break;
            case "20-25":
                index = 6;
                break;
            case "25-30":
                index = 7;
                break;
            case "30":
                index = 8;
                break;
        }
        return index;
    }
    /**
     * 里程
     */
    public static List<FilterTag> mileageTags() {
        // Each code after 不限 has the form 0-N, matching the within-N labels; for example i = 3
        // gives "0-5" for 5万公里内.
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < mileageLabels.length; i++) {
            if (i == 0) {
                prefix = "0";
            } else if (i == 1) {
                prefix = "0-1";
            } else if (i == 2) {
                prefix = "0-3";
            } else if (i == 3) {
                prefix = "0-5";
            } else if (i == 4) {
                prefix = "0-8";
            } else if (i == 5) {
                prefix = "0-10";
            }
            tags.add(new FilterTag(prefix, mileageLabels[i]));
        }
        return tags;
    }

    /**
     * Null or empty gives -1, as does any code not listed; "0-8" gives 4.
     */
    public static int mileageIndex(String enName) {
        int index = -1;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 0;
                break;
            case "0-1":
                index = 1;
                break;
            case "0-3":
                index = 2;
                break;
            case "0-5":
                index = 3;
                break;
            case "0-8":
                index = 4;
                break;
            case "0-10":
                index = 5;
                break;
        }
        return index;
    }
    /**
     * 车龄
     */
    public static List<FilterTag> ageTags() {
        // Uses the same codes as mileageTags with year labels, so "0-3" stands for 3年内 here and
        // 3万公里内 there; the code string alone does not say which category it belongs to.
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < ageLabels.length; i++) {
            if (i == 0) {
                prefix = "0";
            } else if (i == 1) {
                prefix = "0-1";
            } else if (i == 2) {
                prefix = "0-3";
            } else if (i == 3) {
                prefix = "0-5";
            } else if (i == 4) {
                prefix = "0-8";
            } else if (i == 5) {
                prefix = "0-10";
            }
            tags.add(new FilterTag(prefix, ageLabels[i]));
        }
        return tags;
    }

    /**
     * Same mapping as mileageIndex: "0-5" gives 3, while null, empty or unlisted codes give -1.
     */
    public static int ageIndex(String enName) {
        int index = -1;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 0;
                break;
            case "0-1":
                index = 1;
                break;
            case "0-3":
                index = 2;
                break;
            case "0-5":
                index = 3;
                break;
            case "0-8":
                index = 4;
                break;
            case "0-10":
                index = 5;
                break;
        }
        return index;
    }
    /**
     * 燃油类型
     */
    public static List<FilterTag> fuelTypeTags() {
        // Tags after 不限 get codes numbered from 0, one below their label position, while 不限 gets
        // an empty code; for example 汽油 at position 1 gets "0" and 天然气 at position 6 gets "5".
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < fuelTypeLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else {
                if (i > 0) {
                    prefix = "" + (i - 1);
                }
            }
            tags.add(new FilterTag(prefix, fuelTypeLabels[i]));
        }
        return tags;
    }

    /**
     * Undoes the offset by adding one, so "2" gives 3 (电动). A null or empty code maps to 0,
     * matching the empty code of 不限, and anything outside "0" to "5" gives -1.
     */
    public static int fuelTypeIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 1;
                break;
            case "1":
                index = 2;
                break;
            case "2":
                index = 3;
                break;
            case "3":
                index = 4;
                break;
            case "4":
                index = 5;
                break;
            case "5":
                index = 6;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * 排量
     */
    public static List<FilterTag> displacementTags() {
        // Codes are litre ranges: 不限 is "0", the lowest range is "0-1", and the top entry is the
        // single value "4.0".
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < displacementLabels.length; i++) {
            if (i == 0) {
                prefix = "0";
            } else if (i == 1) {
                prefix = "0-1";
            } else if (i == 2) {
                prefix = "1.1-1.6";
            } else if (i == 3) {
                prefix = "1.7-2.0";
            } else if (i == 4) {
                prefix = "2.1-2.5";
            } else if (i == 5) {
                prefix = "2.6-3.0";
            } else if (i == 6) {
                prefix = "3.1-4.0";
            } else if (i == 7) {
                prefix = "4.0";
            }
            tags.add(new FilterTag(prefix, displacementLabels[i]));
        }
        return tags;
    }

    /**
     * Both an empty code and "0" resolve to position 0. Cases must match displacementTags
     * character for character, so "1.7-2.0" gives 3 but "1.7-2" gives -1.
     */
    public static int displacementIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 0;
                break;
            case "0-1":
                index = 1;
                break;
            case "1.1-1.6":
                index = 2;
                break;
            case "1.7-2.0":
                index = 3;
                break;
            case "2.1-2.5":
                index = 4;
                break;
            case "2.6-3.0":
                index = 5;
                break;
            case "3.1-4.0":
                index = 6;
                break;
            case "4.0":
                index = 7;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * 变速箱
     */
    public static List<FilterTag> transmissionTags() {
        // prefix starts empty, so 不限 keeps an empty code, while 手动 and 自动 get codes equal to their
        // positions, "1" and "2".
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < transmissionLabels.length; i++) {
            if (i > 0) {
                prefix = "" + i;
            }
            tags.add(new FilterTag(prefix, transmissionLabels[i]));
        }
        return tags;
    }

    /**
     * Empty maps to 0 (不限); only "1" and "2" map to other positions, and every other string gives
     * -1.
     */
    public static int transmissionIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "1":
                index = 1;
                break;
            case "2":
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * 发动机（ 0：自然吸气，1：涡轮增压）
     */
    public static List<FilterTag> intakeTags() {
        // Uses the same one-below-position numbering as fuelTypeTags, and 不限 has an empty code.
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < intakeLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else {
                if (i > 0) {
                    prefix = "" + (i - 1);
                }
            }
            tags.add(new FilterTag(prefix, intakeLabels[i]));
        }
        return tags;
    }

    /**
     * Adds one back, so "0" gives 1 and "1" gives 2; empty gives 0 and anything else gives -1.
     */
    public static int intakeIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "0":
                index = 1;
                break;
            case "1":
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * Drive codes equal their positions, unlike intake codes, so "1" gives 1 (两驱); empty gives 0
     * and other codes give -1.
     */
    public static int driveIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "1":
                index = 1;
                break;
            case "2":
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * Codes equal positions, "1" for 两驱 and "2" for 四驱, with an empty code for 不限.
     */
    public static List<FilterTag> driveTags() {
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < driveLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else {
                if (i > 0) {
                    prefix = "" + i;
                }
            }
            tags.add(new FilterTag(prefix, driveLabels[i]));
        }
        return tags;
    }

    /**
     * 排放
     */
    public static List<FilterTag> emissionTags() {
        // Codes here are fixed strings rather than positions, and each one sits with its label, as
        // in "5-0" with 国五及以上; emissionIndex must list the same strings.
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < emissionLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else if (i == 1) {
                prefix = "14";
            } else if (i == 2) {
                prefix = "5-0";
            } else if (i == 3) {
                prefix = "4-0";
            } else if (i == 4) {
                prefix = "3-0";
            } else if (i == 5) {
                prefix = "2-0";
            }
            tags.add(new FilterTag(prefix, emissionLabels[i]));
        }
        return tags;
    }
    /**
     * 车身结构
     */
    public static List<FilterTag> bodyStructureTags() {
        // Built by hand rather than from a label array: "0" stands for 不限, and the other five
        // codes repeat the bodyTypeNames entries in ascending code order.
        List<FilterTag> tags = new ArrayList<>();
        tags.add(new FilterTag("0", "不限"));

        tags.add(new FilterTag("101", "两厢"));
        tags.add(new FilterTag("102", "三厢"));
        tags.add(new FilterTag("103", "掀背"));
        tags.add(new FilterTag("104", "旅行车"));
        tags.add(new FilterTag("105", "敞篷车"));
        return tags;
    }

    /**
     * Accepts only the strings that emissionTags produces: "4-0" gives 3, empty gives 0, and any
     * other code gives -1.
     */
    public static int emissionIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "14":
                index = 1;
                break;
            case "5-0":
                index = 2;
                break;
            case "4-0":
                index = 3;
                break;
            case "3-0":
                index = 4;
                break;
            case "2-0":
                index = 5;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * 车源（ 1个人，2 商家）
     */
    public static List<FilterTag> sellerTags() {
        // Codes equal positions, "1" for 个人 and "2" for 商家, with 不限 left at the empty starting
        // value of prefix.
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < sellerLabels.length; i++) {
            if (i > 0) {
                prefix = "" + i;
            }
            tags.add(new FilterTag(prefix, sellerLabels[i]));
        }
        return tags;
    }

    /**
     * Empty gives 0 (不限), "1" and "2" give their own positions, and any other code gives -1.
     */
    public static int sellerIndex(String enName) {
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "1":
                index = 1;
                break;
            case "2":
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * 颜色（ 0白色1黑色2灰色3红色4金色5蓝色6棕色7银色8橙色9黄色10紫色11绿色12米色）
     */
    public static List<FilterTag> colorTags() {
        // The thirteen colours get codes "0" to "12", one below their label position, so 白色 at
        // position 1 is "0" and 米色 at position 13 is "12".
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < colorLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else {
                if (i > 0) {
                    prefix = "" + (i - 1);
                }
            }
            tags.add(new FilterTag(prefix, colorLabels[i]));
        }
        return tags;
    }
    /**
     * 产地（ 1国产，2 合资，3 进口）
     */

    public static int originIndex(String enName) {
        // Positions run opposite to codes because originLabels lists 进口, 合资, 国产 in that order
        // while their codes are 3, 2, 1; so "1" gives 3 (国产). Empty gives 0 and other codes give
        // -1.
        int index = 0;
        if(TextUtils.isEmpty(enName)){
            return index;
        }
        switch (enName){
            case "1":
                index = 3;
                break;
            case "2":
                index = 2;
                break;
            case "3":
                index = 1;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    public static List<FilterTag> originTags() {
        List<FilterTag> tags = new ArrayList<>();
        String prefix = "";
        // Codes are assigned in reverse of position to match originIndex: 进口 gets "3", 合资 "2" and
        // 国产 "1".
        for (int i = 0; i < originLabels.length; i++) {
            if (i == 0) {
                prefix = "";
            } else if (i == 1) {
                prefix = "3";
            } else if (i == 2) {
                prefix = "2";
            } else if (i == 3) {
                prefix = "1";
            }
            tags.add(new FilterTag(prefix, originLabels[i]));
        }
        return tags;
    }
    /**
     * 亮点配置
     */
    public static List<FilterTag> platformCarTags(Context context) {
        // Tags follow the iteration order of the configs HighlightConfigStore returns for this
        // Context, using each config's id as the code and its name as the label. No 不限 tag is
        // added, so position 0 is the first config, and an empty source yields an empty list.
        List<FilterTag> tags = new ArrayList<>();
        for (PlatformCarConfig config : HighlightConfigStore.INSTANCE.getConfigs(context)) {
            tags.add(new FilterTag(config.getId(), config.getName()));
        }
        return tags;
    }


    public static List<CarBookFilterInfo> buildFilters(Context context) {
        // Price, mileage and age pass a custom-entry hint with the booleans false, true. Body
        // structure, colour and highlight pass true, false, and their titles mark them 多选. The
        // remaining groups use the shorter constructor with an empty hint.
        List<CarBookFilterInfo> data = new ArrayList<>();
        List<FilterTag> priceTags = priceTags();
        CarBookFilterInfo priceInfo = new CarBookFilterInfo("价格（万）", "自定义价格", priceTags, false, true);
        // Each group gets index 0 added to its selected indices; for every group except highlight,
        // that index is the 不限 tag.
        priceInfo.getSelectedIndex().add(0);
        List<FilterTag> mileageTags = mileageTags();
        CarBookFilterInfo mileageInfo = new CarBookFilterInfo("里程（万公里）", "自定义里程", mileageTags, false, true);
        mileageInfo.getSelectedIndex().add(0);
        List<FilterTag> ageTags = ageTags();
        CarBookFilterInfo ageInfo = new CarBookFilterInfo("车龄（年）", "自定义车龄", ageTags, false, true);
        ageInfo.getSelectedIndex().add(0);
        List<FilterTag> fueltypeTags = fuelTypeTags();
        CarBookFilterInfo fuelTypeInfo = new CarBookFilterInfo("燃油类型", "", fueltypeTags);
        fuelTypeInfo.getSelectedIndex().add(0);
        List<FilterTag> displacementTags = displacementTags();
        CarBookFilterInfo displacementInfo = new CarBookFilterInfo("排量", "", displacementTags);
        displacementInfo.getSelectedIndex().add(0);
        List<FilterTag> transmissionTags = transmissionTags();
        CarBookFilterInfo transmissionInfo = new CarBookFilterInfo("变速箱", "", transmissionTags);
        transmissionInfo.getSelectedIndex().add(0);
        List<FilterTag> intakeTags = intakeTags();
        CarBookFilterInfo intakeInfo = new CarBookFilterInfo("发动机", "", intakeTags);
        intakeInfo.getSelectedIndex().add(0);
        List<FilterTag> driveTags = driveTags();
        CarBookFilterInfo driveInfo = new CarBookFilterInfo("驱动", "", driveTags);
        driveInfo.getSelectedIndex().add(0);
        List<FilterTag> emissionTags = emissionTags();
        CarBookFilterInfo emissionInfo = new CarBookFilterInfo("排放标准", "", emissionTags);
        emissionInfo.getSelectedIndex().add(0);
        List<FilterTag> bodyStructureTags = bodyStructureTags();
        CarBookFilterInfo bodyStructureInfo = new CarBookFilterInfo("车身结构(多选)", "", bodyStructureTags, true, false);
        bodyStructureInfo.getSelectedIndex().add(0);
        List<FilterTag> sellerTags = sellerTags();
        CarBookFilterInfo sellerInfo = new CarBookFilterInfo("车源类型", "", sellerTags);
        sellerInfo.getSelectedIndex().add(0);
        List<FilterTag> colorTags = colorTags();
        CarBookFilterInfo colorInfo = new CarBookFilterInfo("颜色（多选）", "", colorTags, true, false);
        colorInfo.getSelectedIndex().add(0);
        List<FilterTag> originTags = originTags();
        CarBookFilterInfo originInfo = new CarBookFilterInfo("产地", "", originTags);
        originInfo.getSelectedIndex().add(0);
        List<FilterTag> platformTags = platformCarTags(context);
        // Only highlightInfo is given the extra argument 2, and its index 0 refers to the first
        // config rather than to a 不限 entry.
        CarBookFilterInfo highlightInfo = new CarBookFilterInfo("亮点配置（多选）", "", platformTags, true, false, 2);
        highlightInfo.getSelectedIndex().add(0);


        // Groups are added in a fixed order, and the returned list keeps it: thirteen groups, or
        // fourteen when highlight is included.
        data.add(priceInfo);
        data.add(mileageInfo);
        data.add(ageInfo);
        data.add(fuelTypeInfo);
        data.add(displacementInfo);
        data.add(transmissionInfo);
        data.add(intakeInfo);
        data.add(driveInfo);
        data.add(emissionInfo);
        data.add(bodyStructureInfo);
        data.add(sellerInfo);
        data.add(colorInfo);
        data.add(originInfo);
        // 亮点配置只在有可选项时显示
        if (platformTags.size() > 0) {
            data.add(highlightInfo);
        }

        return data;
    }
}
