/*
 * Maps the four condition grades 优/良/中/差 to level keys level_a..level_d, to positions 0..3 and
 * back, and picks the matching description from one of the four-entry lists. getLevel and
 * getLevelTip are inverses; unknown input gives "" or -1, and a null argument throws
 * NullPointerException from the string switch.
 */
package com.ralrevel.price.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarStateUtil {
    /**
     * Ordered from best to worst grade; getDescTip reads indexes 0..3, so this list and TRIMS and
     * WORKS each need four entries in grade order.
     */
    public static final ArrayList<String> PAINS = new ArrayList<>(Arrays.asList(
            "原厂漆，漆面轻微瑕疵；车窗玻璃光洁",
            "几乎无色差，喷漆不超过2个面；车窗玻璃完好",
            "喷漆不超过4个面，钣金不超过2处，略有色差；车窗玻璃有轻微裂痕",
            "全车多处喷漆或钣金，色差较为明显，或者车身多处凹陷、裂痕或锈迹"
    ));

    public static final ArrayList<String> TRIMS = new ArrayList<>(Arrays.asList(
            "方向盘及按键无磨损；座椅及内饰崭新；车内无异味",
            "方向盘及按键轻微磨损；座椅及内饰轻微磨损；车内轻微异味",
            "方向盘及按键有明显磨损；座椅及内饰有几处较为明显的破损、污渍或霉斑；车内有异味",
            "方向盘及按键有破损或者缺失；座椅及内饰有多处破损、污渍或者霉斑；车内有明显异味"
    ));

    public static final ArrayList<String> WORKS = new ArrayList<>(Arrays.asList(
            "发动机及变速箱运行良好且无维修；底盘及电气系统运行良好；按时保养且记录完整",
            "发动机运行正常且无维修；变速箱、底盘及电气系统运行正常；保养记录较为完整",
            "发动机工况一般，或有启动困难、轻微渗油、异常抖动等；变速箱及底盘无明显故障或异响；电气系统偶发故障但不影响安全行驶",
            "发动机即将大修或者已经大修；变速箱及底盘某些部件老化需更换；电气系统易发故障且某些故障较难修复"
    ));

    public static final ArrayList<String> DEADLINES = new ArrayList<>(Arrays.asList(
            "一天", "三天", "六天"
    ));

    /**
     * Same order as getLevelindex, so types[getLevelindex(t)] returns t for each of the four
     * grades.
     */
    public static String[] types = {"优", "良", "中", "差"};

    public static String getLevel(String level) {
        switch (level) {
            case "优":
                return "level_a";
            case "良":
                return "level_b";
            case "中":
                return "level_c";
            case "差":
                return "level_d";
            default:
                return "";
        }
    }

    public static int getLevelindex(String level) {
        switch (level) {
            case "优":
                return 0;
            case "良":
                return 1;
            case "中":
                return 2;
            case "差":
                return 3;
            default:
                return -1;
        }
    }

    public static String getLevelTip(String level) {
        switch (level) {
            case "level_a":
                return "优";
            case "level_b":
                return "良";
            case "level_c":
                return "中";
            case "level_d":
                return "差";
            default:
                return "";
        }
    }

    /**
     * The level key picks the position, e.g. level_c reads descs.get(2); descs must hold four
     * entries or level_d throws.
     */
    public static String getDescTip(String level, List<String> descs) {
        switch (level) {
            case "level_a":
                return descs.get(0);
            case "level_b":
                return descs.get(1);
            case "level_c":
                return descs.get(2);
            case "level_d":
                return descs.get(3);
            default:
                return "";
        }
    }
}
