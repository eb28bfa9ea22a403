/*
 * Static helpers used across the app: they check and convert form strings, map short codes to
 * Chinese labels, format numbers and dates, read package, device and system-service state, and
 * build MD5 hex signatures. Several methods build on one another: the number and boolean
 * converters and the label lookups go through isValidString, the version getters through
 * getPackageInfo2, and getDailySign through md5. Shared static state includes memoized device,
 * version and app-name strings, four date formatters, one Chinese collator and one MessageDigest
 * reused by every md5 call. The category lookups read the list held in SharedCache.priceTwoList.
 */
package com.peldevia.amoycar.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.utillibrary.SharedUtil2;
import com.peldevia.utillibrary.ToastUtil2;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String SCHEME = "che300://open";
    private static final String WEB_PREFIX = SCHEME + "/webv/";
    private static final String NATIVE_PREFIX = SCHEME + "/native/";

    /**
     * Removes only the web prefix; any other link, including one with the native prefix, comes
     * back unchanged. The link must be non-null.
     */
    public static String stripWebPrefix(String link) {
        if (link.startsWith(WEB_PREFIX)) {
            return link.substring(WEB_PREFIX.length(), link.length());
        }
        return link;
    }

    /**
     * Asks PackageManager first whether any activity can handle the market URI, so startActivity
     * is only called when a handler exists; otherwise a toast is shown.
     */
    public static void openAppMarket(Context context) {
        String marketUrl = "market://details?id=" + context.getPackageName();
        Intent intentScore = new Intent(Intent.ACTION_VIEW);
        intentScore.setData(Uri.parse(marketUrl));
        PackageManager packageManager = context.getPackageManager();// packageManager对象
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intentScore, PackageManager.MATCH_DEFAULT_ONLY);// 查询

        if (infos.size() > 0) {// 大于0个表示存在
            context.startActivity(intentScore);
        } else {
            ToastUtil2.showToast(context,"您的手机没有默认安卓市场，无法评分。");
        }
    }

    /**
     * matches() needs the whole string to fit: 17 digits plus a final digit or x/X, so 18
     * characters in all. The id must be non-null.
     */
    public static boolean isIdCardNumber(String id) {
        String reg = "\\d{17}[xX\\d]";
        return id.matches(reg);
    }

    /**
     * Goes through toInt, so non-numeric text gives 0 and "不限" gives Integer.MAX_VALUE; both fail
     * the 18 to 99 range.
     */
    public static boolean isValidAge(String age) {
        int iAge = toInt(age);
        return iAge >= 18 && iAge < 100;
    }

    /**
     * Accepts exactly 11 digits, where the first is 1 and the second is 3 to 9: "13812345678"
     * passes and "12812345678" fails. Surrounding spaces make it fail, because the input is not
     * trimmed.
     */
    public static boolean isMobileNumber(String number) {
        if (number == null || number.trim().isEmpty()) {
            return false;
        }

        String reg = "((1[3-9][0-9]))\\d{8}";

        Pattern pattern = Pattern.compile(reg);
        Matcher m = pattern.matcher(number);
        return m.matches();
    }

    /**
     * Splits on single spaces and returns the first token that is a mobile number, so "name
     * 13812345678" gives "13812345678". Returns null for blank input or when no token fits.
     */
    public static String extractMobileNumber(String mobileWithName) {
        if (mobileWithName == null || mobileWithName.trim().isEmpty()) {
            return null;
        }

        String[] numbers = mobileWithName.split(" ");

        for (final String number : numbers) {
            if (isMobileNumber(number)) {
                return number;
            }
        }

        return null;
    }

    /**
     * Unknown codes give an empty string. The code must be non-null, because a switch on a null
     * String throws.
     */
    public static String getEmissionLevelName(String code) {
        switch (code) {
            case "14":
                return "国六";
            case "5-0":
                return "国五及以上";
            case "4-0":
                return "国四及以上";
            case "3-0":
                return "国三及以上";
            case "2-0":
                return "国二及以上";
            default:
                return "";
        }
    }

    public static String escapeUnicode(String string) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public static String trimEdgeChar(String value, final char wipeChar) {
        // Null and empty values come back as they are, which keeps the chars[0] and chars[length -
        // 1] reads below in bounds.
        if (value == null || value.isEmpty()) {
            return value;
        }

        final char[] chars = value.toCharArray();
        final int length = chars.length;
        // Removes at most one wipeChar from each end: "//a//" with '/' gives "/a/". A
        // one-character value equal to wipeChar gives "": endIndex never falls below beginIndex.
        final int beginIndex = chars[0] == wipeChar ? 1 : 0;
        final int endIndex = Math.max(beginIndex, chars[length - 1] == wipeChar ? length - 1 : length);
        return new String(Arrays.copyOfRange(chars, beginIndex, endIndex));
    }

    /**
     * GET_SIGNATURES also fills in signature data. Returns null when the package lookup fails, and
     * the version getters below turn that into 0 or "".
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi=null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    private static String cachedValue;
    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationEnabled(Context context){
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
    public static int getVersionCode(final Context context) {
        PackageInfo pi = getPackageInfo2(context);
        if(pi==null) return 0;
        else return pi.versionCode;
    }

    public static String getVersionName(final Context context) {
        PackageInfo pi = getPackageInfo2(context);
        if(pi==null) return "";
        else return pi.versionName;
    }


    private static String cachedDeviceInfo;
    private static String cachedVersionName;
    private static String cachedAppName;
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_DEVICE_ID = 2;
    public static final int TYPE_VERSION = 3;
    public static final int TYPE_APP_NAME = 4;

    /**
     * The device, version and app-name results are stored in static fields on first use, so later
     * calls return the same value for the life of the process. The device id is read from
     * SharedUtil2 on every call. Unknown types return "".
     */
    public static String getInfoByType(int type, Context context) {
        String string = "";
        switch (type) {
            case TYPE_DEVICE:
                if (cachedDeviceInfo != null) {
                    return cachedDeviceInfo;
                }
                // Builds "product,model,release,manufacturer" from Build fields, with commas
                // between the four values and none at the end.
                string += Build.PRODUCT + ",";
                string += Build.MODEL + ",";
                string += Build.VERSION.RELEASE + ",";
                string += Build.MANUFACTURER;
                cachedDeviceInfo = string;
                break;
            case TYPE_DEVICE_ID:
                string = "android_" + SharedUtil2.getString(context,"android_device_id");
                break;
            case TYPE_VERSION:
                if (cachedVersionName != null) {
                    return cachedVersionName;
                }
                string = getPackageInfo2(context).versionName;
                cachedVersionName = string;
                break;
            case TYPE_APP_NAME:
                if (cachedAppName != null) {
                    return cachedAppName;
                }
                string = getPackageInfo2(context).applicationInfo.loadLabel(context.getPackageManager())
                        .toString();
                cachedAppName = string;
                break;
            default:
                break;
        }
        return string;
    }

    /**
     * 获取进程号对应的进程名
     */
    public static String getProcessName(int pid, Context context) {
        // Scans the running processes one by one; returns null when no entry has the given pid.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>  runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            try {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        long start = System.currentTimeMillis();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the result is false. The elapsed
        // milliseconds are logged under the tag "Util".
        boolean bavail = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
        Log.d("Util", "check network status" + (System.currentTimeMillis() - start));
        return bavail;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rejects null, the literal text "null", the empty string and whitespace-only strings.
     */
    public static boolean isValidString(String s) {
        return s != null && !s.equals("null")
        && !s.equals("") && !s.trim().isEmpty();

    }

    /**
     * Returns the main value of an entry in the shared list whose attach value equals minor. The
     * loop does not stop at a match, so if several entries match, the last one wins. Returns null
     * for invalid input, an empty or null list, or no match.
     */
    public static String findMainCategory(String minor) {
        String major = null;
        if (isValidString(minor)
                && SharedCache.priceTwoList != null
                && SharedCache.priceTwoList.size() > 0) {
            for (TwoInfo two : SharedCache.priceTwoList) {
                if (minor.equals(two.getAttach())) {
                    major = two.getMain();
                }
            }
        }
        return major;
    }

    /**
     * Reverse of findMainCategory: finds entries by their main value and returns the attach value
     * of the last match.
     */
    public static String findAttachCategory(String major) {
        String minor = null;
        if (isValidString(major)
                && SharedCache.priceTwoList != null
                && SharedCache.priceTwoList.size() > 0) {
            for (TwoInfo two : SharedCache.priceTwoList) {
                if (major.equals(two.getMain())) {
                    minor = two.getAttach();
                }
            }
        }
        return minor;
    }

    /**
     * The value is turned into text with toString and is not trimmed, so Integer 5 gives 5, while
     * Double 5.0 ("5.0") and " 12" both fail to parse and give 0. Null or blank input also gives
     * 0.
     */
    public static int toInt(Object obj) {
        String str;
        if (obj == null) {
            str = "0";
        } else {
            str = obj.toString();
        }
        if (!isValidString(str)) {
            str = "0";
        }

        // "不限" stands for an unlimited value and maps to Integer.MAX_VALUE, so upper-bound checks
        // against it always pass.
        if (str.equals("不限")) {
            return Integer.MAX_VALUE;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rules as toInt: invalid text gives 0, "不限" gives Float.MAX_VALUE, and text that fails
     * to parse gives 0.
     */
    public static float toFloat(String str) {
        if (!isValidString(str)) {
            str = "0";
        }

        if (str.equals("不限")) {
            return Float.MAX_VALUE;
        }

        try {
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean toBoolean(Object obj) {
        String str;
        if (obj == null) {
            str = "false";
        } else {
            str = obj.toString();
        }
        if (!isValidString(str)) {
            return false;
        }

        // "1" and "0" are handled first, because Boolean.valueOf would read "1" as false. Other
        // text is true only for "true" in any letter case.
        if (str.equals("1")) {
            return true;
        }

        if (str.equals("0")) {
            return false;
        }

        try {
            return Boolean.valueOf(str);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Double.parseDouble followed by stripTrailingZeros and toPlainString gives "12.50" → "12.5"
     * and "100" → "100", never scientific notation. numStr must parse as a double, or parseDouble
     * throws.
     */
    public static String toPlainNumberString (String numStr) {
        String str = BigDecimal
                .valueOf(Double.parseDouble(numStr))
                .stripTrailingZeros()
                .toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str;
    }

    /**
     * Wraps the value in single quotes with no escaping; null gives "'null'".
     */
    public static String quote(Object obj) {
        return "'" + obj + "'";
    }

    /**
     * Returns null for invalid ids and for ids other than "1" to "3".
     */
    public static String getOriginName(String originId) {
        if (isValidString(originId)) {
            switch (originId) {
                case "1":
                    return "国产";
                case "2":
                    return "合资";
                case "3":
                    return "进口";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Unknown ids give ""; a null id throws, because it is switched on directly.
     */
    public static String getFuelTypeName(String fuelTypeId) {
        String name = "";
        switch (fuelTypeId) {
            case "0":
                name = "汽油";
                break;
            case "1":
                name = "柴油";
                break;
            case "2":
                name = "电动";
                break;
            case "3":
                name = "油电混合";
                break;
            case "4":
                name = "油气混合";
                break;
            case "5":
                name = "天然气";
                break;
            default:
                break;
        }
        return name;
    }

    public static String getSellerTypeName(String sellerTypeId) {
        if (isValidString(sellerTypeId)) {
            switch (sellerTypeId) {
                case "1":
                    return "个人";
                case "2":
                    return "商家";
                default:
                    break;
            }
        }
        return null;
    }

    private static void appendValue(StringBuilder sb, String value) {
        appendValueWithSuffix(sb, value, "");
    }

    /**
     * Skips invalid values and "0". Otherwise it appends value, suffix and a full-width comma, so
     * ("5", "年") adds "5年，".
     */
    private static void appendValueWithSuffix(StringBuilder sb, String value, String valueSuffix) {
        if (isValidString(value) && !value.equals("0")) {
            sb.append(value);
            sb.append(valueSuffix);
            sb.append("，");
        }
    }

    /**
     * These formatters are shared static instances that use the default locale and time zone;
     * parseDate and the format methods below all use them.
     */
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy-M");
    static DateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    static DateFormat shortDateFormat = new SimpleDateFormat("yy/MM/dd");


    /**
     * Each of these three formatters returns "" for a null date rather than throwing.
     */
    public static String formatYearMonth(Date date) {
        if(date==null) return "";
        else return yearMonthFormat.format(date);
    }
    public static String formatShortDate(Date date) {
        if(date==null) return "";
        else return shortDateFormat.format(date);
    }
    public static String formatDate(Date date) {
        if(date==null) return "";
        else return dateFormat.format(date);
    }

    /**
     * Builds a new formatter on each call from the given pattern; date must be non-null.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        DateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    /**
     * Tries yyyy-MM-dd, then yyyy-M, then yyyy.MM.dd, and returns the first date that parses.
     * DateFormat.parse reads only as much of the text as it needs, so the order matters: text that
     * fits the first pattern never reaches the others. Returns null when all three fail.
     */
    public static Date parseDate(String s) {
        try {
            return dateFormat.parse(s);
        } catch (ParseException e) {
            try {
                return yearMonthFormat.parse(s);
            } catch (ParseException e1) {
                try {
                    return dottedDateFormat.parse(s);
                } catch (ParseException e2) {
                    return null;
                }
            }
        }
    }
    /**
     * Compares the time's calendar day with today's, using local time. On the same day only HH:mm
     * is shown; otherwise the full date and time.
     */
    public static String formatChatTime(long time){
        String timeStr= dateFormat.format(time);
        String todayStr=dateFormat.format(new Date());
        if(timeStr.equals(todayStr)){
            DateFormat df= new SimpleDateFormat("HH:mm");
            return df.format(time);
        }else{
            DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return df.format(time);
        }
    }
    /**
     * Same same-day test as formatChatTime; earlier days use a month-day form with Chinese unit
     * characters instead of the full date.
     */
    public static String formatMonthDayTime(long time){
        String timeStr= dateFormat.format(time);
        String todayStr=dateFormat.format(new Date());
        if(timeStr.equals(todayStr)){
            DateFormat df= new SimpleDateFormat("HH:mm");
            return df.format(time);
        }else{
            DateFormat df= new SimpleDateFormat("M月dd日 HH:mm");
            return df.format(time);
        }
    }

    /**
     * The collator for Locale.CHINA orders Chinese text by that locale's rules rather than by
     * UTF-16 code units.
     */
    private static Collator chineseCollator = Collator.getInstance(Locale.CHINA);

    public static int compareChinese(String a, String b) {
        return chineseCollator.compare(a, b);
    }

    /**
     * Checks the char's Unicode block against four CJK ideograph blocks.
     */
    private static boolean isChineseChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B;
    }

    /**
     * An empty string returns true, because the loop has nothing to reject.
     */
    public static boolean isAllChinese(String str) {
        char[] ca = str.toCharArray();
        for(char c: ca) {
            if(!isChineseChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only null or zero length count as empty; "  " is not empty here, but isBlank treats it as
     * blank.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.equals("") || str.trim().equals("");
    }

    /**
     * Treats the literal text "null" as empty, but not whitespace; nullToEmpty uses the same test
     * and returns "".
     */
    public static boolean isNullOrEmpty(String str){
        if(str==null || "null".equals(str) || "".equals(str)) return true;
        return false;
    }

    public static String nullToEmpty(String str){
        if(str==null || "null".equals(str) || "".equals(str)) return "";
        return str;
    }

    /**
     * new BigDecimal(d) takes the exact binary value, so half-up rounding works on the stored
     * number: 2.675 is stored just below 2.675 and gives 2.67. A null d throws on unboxing.
     */
    public static double roundToTwoDecimals(Double d){
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Rounds half-up away from zero: 2.5 → 3.0, -2.5 → -3.0; the result is still a double.
     */
    public static double roundToInt(Double d){
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Rounds to two places, then strips trailing zeros: 3.10 → "3.1", 5.0 → "5", 100.0 → "100".
     */
    public static String formatTwoDecimals(Double d){
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal
                .valueOf(bd.doubleValue())
                .stripTrailingZeros()
                .toPlainString();
        if (str.endsWith(".00")) {
            str = str.substring(0, str.length() - 3);
        }
        return str;
    }

    /**
     * 7.6 → "8", 7.4 → "7".
     */
    public static String formatNoDecimals (Double d){
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal
                .valueOf(bd.doubleValue())
                .stripTrailingZeros()
                .toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its long
     * binary expansion; nothing is rounded.
     */
    public static String formatPlain(Double d){
        String str = BigDecimal
                .valueOf(d)
                .stripTrailingZeros()
                .toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str;
    }

    /**
     * Rounds to one decimal and appends "%": 12.36 → "12.4%", 50.0 → "50%".
     */
    public static String formatPercent(Double d){
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal
                .valueOf(bd.doubleValue())
                .stripTrailingZeros()
                .toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        str = str + "%";
        return  str;
    }

    /**
     * i / 10 picks the tens prefix and i % 10 the digit: 23 → "第二十三", 10 → "第十", 0 → "第". Values
     * 40 and above give "". A negative value from -9 to -1 gives "第", because toChineseDigit
     * returns "" for it.
     */
    public static String toChineseOrdinal(int i) {
        String str = "";
        switch (i / 10) {
            case 0:
                str += "第" + toChineseDigit(i % 10);
                break;
            case 1:
                str += "第十" + toChineseDigit(i % 10);
                break;
            case 2:
                str += "第二十" + toChineseDigit(i % 10);
                break;
            case 3:
                str += "第三十" + toChineseDigit(i % 10);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Only 1 to 9 have a character; 0 and anything else give "".
     */
    public static String toChineseDigit(int i) {
        String str = "";
        switch (i) {
            case 1:
                str += "一";
                break;
            case 2:
                str += "二";
                break;
            case 3:
                str += "三";
                break;
            case 4:
                str += "四";
                break;
            case 5:
                str += "五";
                break;
            case 6:
                str += "六";
                break;
            case 7:
                str += "七";
                break;
            case 8:
                str += "八";
                break;
            case 9:
                str += "九";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * A single digest instance, created once when the class loads, serves every md5 call.
     */
    private static MessageDigest md5Digest = null;
    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
    /**
     * Encodes with the platform default charset and writes each digest byte as two lowercase hex
     * digits, padding a leading 0 when the high nibble is zero (0x0a → "0a"), so MD5 gives 32
     * characters.
     */
    public static String md5(String s) {
        byte[] srcBytes = s.getBytes();
        byte[] desBytes = md5Digest.digest(srcBytes);

        StringBuilder sb = new StringBuilder(40);
        for (byte b : desBytes) {
            int i = b & 0x000000ff;
            if ((i >> 4) == 0) {
                sb.append("0");
                sb.append(Integer.toHexString(i));
            } else {
                sb.append(Integer.toHexString(i));
            }
        }
        return sb.toString();
    }

    /**
     * Returns "android_" followed by the value stored under "android_device_id".
     */
    public static String getDeviceId(Context context){
        return CommonUtil.getInfoByType(TYPE_DEVICE_ID,context);
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable has that name in this package.
     */
    static public int getDrawableId(Context context,String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static final String DAILY_SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Hashes the key joined with today's local yyyy-MM-dd date, so the sign changes at local
     * midnight. If md5 throws, the key itself is returned.
     */
    public static String getDailySign(){
        String sign = DAILY_SIGN_KEY;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        try {
            sign = CommonUtil.md5(sign + date);
        } catch (Exception e) {

        }
        return sign;
    }
    /**
     * Always shows two decimals, padding with zeros: 1.5f → "1.50". Uses DecimalFormat's default
     * half-even rounding and the default locale's symbols.
     */
    public static String formatFloat(float f){
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(f);
    }

    /**
     * Returns null instead of throwing when the class cannot be found or loaded.
     */
    public static Class loadClass(String className){
        try {
            return (Class) Class.forName(className);
        } catch (Exception e) {
            return null;
        }
    }
}
