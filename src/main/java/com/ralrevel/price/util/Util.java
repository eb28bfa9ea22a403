/*
 * Static helpers shared across the app: they turn loosely typed values into ints, floats and
 * booleans with fallbacks, format and parse dates through shared SimpleDateFormat fields, hash
 * strings to lowercase hex with MD5 or SHA-256, check phone numbers, emails and Chinese text, and
 * read package, channel and device details from an Android Context. Many helpers rely on isValid,
 * isEmpty or checkNULL, which treat the literal text "null" like a missing value. Device details
 * and the MD5 digest are kept in static fields that are filled once, so later calls reuse them.
 */
package com.ralrevel.price.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralrevel.price.data.BaseJson;
import com.ralrevel.price.data.DataLoader;
import com.channel.reader.core.ChannelUtil;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.utillibrary.SharedUtil2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Util {
	/**
	 * Shared formatter instances reused by the formatting and parsing helpers below, so every
	 * caller uses the same objects with the default locale and time zone.
	 */
	static DateFormat dateYearForamt = new SimpleDateFormat("yyyy");
	static DateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd");
	static DateFormat dateTextFormat = new SimpleDateFormat("yyyy-M");
	static DateFormat updateDateFormate = new SimpleDateFormat("yyyy.MM.dd");
	static DateFormat srDateFormat = new SimpleDateFormat("yy/MM/dd");
	static DateFormat textDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	static DateFormat noDateFormat = new SimpleDateFormat("yyyyMMdd");

	private final static String WEBV_PREFIX = "che300://open/webv/";

	/**
	 * Encodes the bitmap as PNG into memory (PNG is lossless, so the quality value 100 has no
	 * effect); recycling happens only after compress, and the bitmap must not be used afterwards
	 * when needRecycle is true.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		// The bytes are copied out before close, and closing a ByteArrayOutputStream does not
		// discard data already written.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Removes WEBV_PREFIX from the front only, so the prefix followed by "abc" yields "abc"; any
	 * other url is returned unchanged, and a null url throws.
	 */
	public static String handleChe300WebvUrl(String url){
		if(url.startsWith(WEBV_PREFIX)){
			url = url.substring(WEBV_PREFIX.length(),url.length());
		}
		return  url;
	}

	public static boolean isEmailAddress(String emailAddress) {
		if (emailAddress == null || emailAddress.trim().isEmpty()) {
			return false;
		}
		// The pattern needs only some text, an @, more text, a dot and more text, and matches()
		// tests the whole string, so an @ with no later dot fails.
		Pattern pattern = Pattern.compile(".*@.*\\..*");
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}
	/**
	 * Looks up this app's own package with signatures; on NameNotFoundException it returns null,
	 * which getVersionCode and getVersionName turn into 0 and "".
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi;
	}

	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);

		if (pi == null) {
			return 0;
		}

		return pi.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);

		if (pi == null) {
			return "";
		}

		return pi.versionName;
	}

	public static String toUnicodeString(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0 && c <= 255) {// 单字节字符
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));// Unicode码字符
			}
		}

		return sb.toString();
	}

	/**
	 * A null or empty channel from ChannelUtil is replaced by "default"; the lookup always
	 * receives the application context.
	 */
	public static String getChannelId(Context context) {
		String id = ChannelUtil.getChannel(context
				.getApplicationContext());
		if (TextUtils.isEmpty(id)) {
			return "default";
		}
		return id;
	}
	/**
	 * Selectors for collectDeviceInfo; DESC, APP_VERSION and APP_NAME each have a static cache
	 * that stays null until the first call with that selector.
	 */
	public static final int DESC = 1;
	private static String desc = null;
	public static final int DEVICE_ID = 2;
	public static final int APP_VERSION = 3;
	private static String appVersion = null;
	public static final int APP_NAME = 4;
	private static String appName = null;

	/**
	 * Returns one detail chosen by type, and unknown types give "". Cached branches compute once,
	 * so later calls return the stored string even when a different Context is passed.
	 */
	public static String collectDeviceInfo(final int type, Context context) {

		String catchData = null;
		switch(type)
		{
			case DESC : {
				if(desc != null){
					return desc;
				}
				StringBuilder sb = new StringBuilder();
				// Joins product, model, OS release and manufacturer with commas.
				sb.append(Build.PRODUCT + ",");
				sb.append(Build.MODEL + ",");
				sb.append(Build.VERSION.RELEASE + ",");
				sb.append(Build.MANUFACTURER);
				desc = sb.toString();
				return desc;
			}
			case DEVICE_ID : {
				// The device id is fetched anew on every call and never cached. When a stored
				// "deviceId" value exists (not null, "null" or ""), it is saved back as null,
				// "username" goes to SharedUtil2.checkAll and LoginUtils.username is cleared
				// before the fresh id is returned.
				catchData = DeviceUuidFactory.getDeviceUuid(context);
				DataLoader app = DataLoader.getInstance(context);
				if (checkNULL(app.load(context, "deviceId",
						"")) == false) {
					app.save(context, "deviceId", null);
					SharedUtil2.checkAll(context, "username");
					LoginUtils.username = "";
				}
				return catchData;
			}
			case APP_VERSION : {

				if(appVersion != null){
					return appVersion;
				}
				PackageInfo pi = getPackageInfo(context);
				appVersion = pi.versionName;
				return appVersion;
			}
			case APP_NAME : {
				if(appName != null){
					return appName;
				}
				PackageInfo pi = getPackageInfo(context);
				// The label comes from the package manager, so the result is the app's display
				// label rather than its package name.
				appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
				return appName;
			}
			default : return "";
		}
	}


	/**get current process name by pid*/
	public static String getAppName(int pID, Context context) {
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks the running processes and returns the name of the first one whose pid equals pID,
		// or null when none matches.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}

		return processName;
	}

	public static boolean isNetworkAvailable(Context context) {
		// The elapsed time is only logged; the result is true only when an active network exists
		// and reports itself available.
		long cur = System.currentTimeMillis();
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			result = cm.getActiveNetworkInfo().isAvailable();
		}
		Log.d("Util", "check network status" + (System.currentTimeMillis() - cur));
		return result;
	}

	/**
	 * Converts via toString: null, blank or "null" become 0, the "不限" marker maps to
	 * Integer.MAX_VALUE, and text such as "3.5" or "abc" also yields 0 because the
	 * NumberFormatException is swallowed.
	 */
	public static int getIntValue(Object value) {
		String str = "0";
		if (value == null) {
			str = "0";
		} else {
			str = value.toString();
		}
		if (isValid(str) == false) {
			str = "0";
		}
		if (str.equals("不限")) {
			return Integer.MAX_VALUE;
		}
		int result = 0;
		try {
			result = Integer.valueOf(str);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * Same rules as getIntValue but parsed as float, so "12.5" gives 12.5, "x" gives 0 and the
	 * "不限" marker gives Integer.MAX_VALUE as a float.
	 */
	public static float getFloatValue(String value) {
		String str = "0";
		str = value;
		if (isValid(str) == false) {
			str = "0";
		}
		if (str.equals("不限")) {
			return Integer.MAX_VALUE;
		}
		float result = 0;
		try {
			result = Float.valueOf(str);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * null, blank and "null" give false; "1" and "0" are decided before Boolean.valueOf, which
	 * returns true only for "true" in any case, so "yes" or "2" give false.
	 */
	public static boolean getBooleanValue(Object value) {
		String str = "false";
		if (value == null) {
			str = "false";
		} else {
			str = value.toString();
		}
		if (isValid(str) == false) {
			return false;
		}
		if (str.equals("1")) {
			return true;
		} else if (str.equals("0")) {
			return false;
		}
		boolean result = false;
		try {
			result = Boolean.valueOf(str);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * A lone "." becomes "0"; otherwise the value passes through Double and stripTrailingZeros, so
	 * "12.500" gives "12.5" and "100.0" gives "100", with toPlainString keeping it out of 1E+2
	 * form. Non-numeric text throws.
	 */
	public static String formatPrettyDecimal(String value) {
		if (value.equals(".")) {
			return "0";
		}
		String result = BigDecimal.valueOf(Double.parseDouble(value)).stripTrailingZeros().toPlainString();
		if (result.endsWith(".0")) {
			return result.substring(0, result.length() - 2);
		}
		return result;
	}

	/**
	 * Wraps the value in single quotes, so abc becomes 'abc'; quotes inside the value are left as
	 * they are.
	 */
	public static String wrapGetParameter(String value) {
		return "'" + value + "'";
	}

	private static void appendCondition(StringBuilder sb, String value) {
		appendCondition(sb, value, "");
	}

	/**
	 * Appends value, unit and a full-width comma; null, blank or "null" values append nothing, so
	 * a skipped condition leaves no empty separator.
	 */
	private static void appendCondition(StringBuilder sb, String value,
										String unit) {
		if (Util.isValid(value) == false) {
			return;
		}
		sb.append(value);
		sb.append(unit);
		sb.append("，");
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	static final String[] weekStr = {"日", "一", "二", "三", "四", "五", "六"};
	private static SimpleDateFormat formatHours = new SimpleDateFormat("HH:mm");//定义格式

	public static String format(Date date) {
		// Counts calendar days between the two local midnights; rounding absorbs the one-hour
		// shift on daylight-saving days. n of 0 shows the time, 1 shows yesterday, 2 to 6 the
		// weekday, and everything else, including future dates with negative n, the full
		// year-month-day text.
		int n = (int) Math.round((dayStart(new Date()) - dayStart(date)) / 86400000.0);
		if (n == 0) {
			return formatHours.format(date);//今天,显示时间
		} else if (n == 1) {
			return "昨天 ";//昨天
		} else if (n > 1 && n < 7) {
			Calendar mCal = Calendar.getInstance();
			mCal.setTime(date);
			int i = mCal.get(Calendar.DAY_OF_WEEK) - 1;
			return "星期" + weekStr[i];//星期
		} else {
			return textDateFormat.format(date);//年月日
		}
	}

	/**
	 * Truncates to local midnight in the default time zone.
	 */
	private static long dayStart(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String formatTextDate(final Date date) {
		if (date == null) {
			return "";
		}
		return dateTextFormat.format(date);
	}

	public static String formateSRDate(Date date) {
		if (date == null) {
			return "";
		}
		return srDateFormat.format(date);
	}

	public static String formatDate(final Date date) {
		if (date == null) {
			return "";
		}
		return dateForamt.format(date);
	}

	/**
	 * Builds a new formatter per call, so an invalid pattern throws IllegalArgumentException
	 * instead of touching the shared fields.
	 */
	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Tries the shared formats in a fixed order and returns the first success. DateFormat.parse
	 * only needs a matching prefix, so order matters: a dashed year-month-day text is taken by the
	 * first format, while a dashed year-month text fails there and reaches the second. Returns
	 * null when none parse.
	 */
	public static Date parseDate(final String date) {

		Date dateReturn = null;

		try {
			dateReturn = dateForamt.parse(date);
			return dateReturn;
		} catch (ParseException e) {
		}

		try {
			dateReturn = dateTextFormat.parse(date);
			return dateReturn;
		} catch (ParseException e) {
		}

		try {
			dateReturn = updateDateFormate.parse(date);
			return dateReturn;
		} catch (ParseException e) {
		}

		try {
			dateReturn = textDateFormat.parse(date);
			return dateReturn;
		} catch (ParseException e) {
		}

		try {
			dateReturn = noDateFormat.parse(date);
			return dateReturn;
		} catch (ParseException e) {
		}

		return null;
	}

	/**
	 * Needs exactly 11 characters: a 1, a digit from 3 to 9, then nine more digits.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null || mobiles.trim().isEmpty()) {
			return false;
		}
		if (mobiles.length() != 11) {
			return false;
		}
		Pattern p = Pattern.compile("((1[3-9][0-9]))\\d{8}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * null, blank and the literal "null" count as empty, so isValid gives the exact opposite;
	 * unlike checkNULL, whitespace-only text counts as empty here.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.equals("") || str.trim().equals("")
				|| str.equals("null")) {
			return true;
		}
		return false;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isValid(String str) {
		if (str == null || str.equals("null")) {
			return false;
		}
		return str.trim().isEmpty() == false;
	}

	/**
	 * Maps the one-, three- and six-day labels to 1, 3 and 6; any other label gives 3, and a null
	 * label throws because switch on a String calls hashCode.
	 */
	public static int getIntDay(String str) {
		int day = 3;
		switch (str) {
			case "一天":
				day = 1;
				break;
			case "三天":
				day = 3;
				break;
			case "六天":
				day = 6;
				break;
			default:
				day = 3;
				break;
		}
		return day;
	}

	/**
	 * Created once in the static block and shared by every getMd5 call; it stays null if MD5
	 * cannot be obtained.
	 */
	private static MessageDigest md5 = null;

	static {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * use Md5 in str
	 *
	 * @param str
	 * @return
	 */
	public static String getMd5(String str) {
		// Uses the platform default charset, while md5Encode uses UTF-8, so the two can differ for
		// non-ASCII input.
		byte[] digest = md5.digest(str.getBytes());
		StringBuilder hexString = new StringBuilder(40);
		for (byte b : digest) {
			int v = b & 0xFF;// b转化为int
			// A zero high nibble means the byte is below 0x10, so a 0 is added first to keep two
			// hex digits per byte.
			if (v >> 4 == 0) {
				hexString.append("0");
				hexString.append(Integer.toHexString(v));// 补零
			} else {
				hexString.append(Integer.toHexString(v));
			}
		}
		return hexString.toString();
	}

	/**
	 * Gets its own digest on each call and returns "" if MD5 is unavailable; otherwise the result
	 * is 32 lowercase hex digits.
	 */
	public static String md5Encode(String src) throws Exception {
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] ciphertext = digester.digest(src.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ciphertext.length; i++) {
			int value = 0xFF & ciphertext[i];
			if (value < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	/**
	 * 获取SHA256加密
	 *
	 * @param data
	 * @return
	 */
	public static String getSHA256(String data) {
		// Returns "" when SHA-256 or UTF-8 is unavailable; otherwise 64 lowercase hex digits.
		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(data.getBytes("UTF-8"));
			byte[] byteBuffer = messageDigest.digest();
			// 字节数组转换为 十六进制 数
			result = byte2Hex(byteBuffer);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For example, a byte of value 10 gives "a" from toHexString and is padded to "0a".
	 */
	private static String byte2Hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		String tmp = null;
		for (int i = 0; i < bytes.length; i++) {
			// 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
			tmp = Integer.toHexString(0xFF & bytes[i]);
			if (tmp.length() == 1) {// 每个字节8为，转为16进制标志，2个16进制位
				sb.append("0");
			}
			sb.append(tmp);
		}

		return sb.toString();
	}

	/**
	 * Ordering follows the China locale's collation rules rather than UTF-16 code units; one
	 * Collator instance is shared by all calls.
	 */
	private static Collator CMP = Collator.getInstance(java.util.Locale.CHINA);

	public static int compareChinese(String str1, String str2) {
		return CMP.compare(str1, str2);
	}

	/**
	 * Stops at the first character in the range U+4E00 to U+9FA5; an empty string gives false.
	 */
	public static boolean isContainChinese(String str) {
		char[] ch = str.toCharArray();
		for (int i = 0; i < str.length(); i++) {
			if (Util.isChinese(ch[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean isChinese(char c) {
		// The input is always one character, so the anchored {0,} pattern matches only when that
		// character lies in the range; the pattern is compiled on each call.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA5]{0,}$");
		Matcher result = p.matcher(String.valueOf(c));
		return result.find();
	}

	/**
	 * Resolves a drawable id by name at runtime; 0 means no drawable has that name.
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * True only when every character is in the CJK range, so an empty name gives true and a space,
	 * digit or Latin letter gives false.
	 */
	public static boolean checkNameChese(String name) {

		char[] ch = name.toCharArray();
		for (int i = 0; i < name.length(); i++) {
			if (Util.isChinese(ch[i]) == false) {
				return false;
			}
		}
		return true;
	}

	public static String formatPrice(String price) {

		// DecimalFormat rounds HALF_EVEN by default, so "1.005" gives "1.00" and "2" gives "2.00";
		// non-numeric text makes the BigDecimal constructor throw.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		BigDecimal bigDecimal = new BigDecimal(price);
		return decimalFormat.format(bigDecimal);

	}

	public static String formatDecimal(String price,int precise) {
		// Goes through Double first, so the BigDecimal holds the binary value: "2.675" is slightly
		// below 2.675 and rounds HALF_UP to "2.67" when precise is 2.
		BigDecimal bigDecimal = new BigDecimal(Double.valueOf(price));
		BigDecimal ret = bigDecimal.setScale(precise, BigDecimal.ROUND_HALF_UP);
		return ret.toString();
	}

	/**
	 * Reparses between two patterns, so "09:05" from "HH:mm" to "H:mm" gives "9:05"; if parsing
	 * fails the input is returned unchanged.
	 */
	public static String fixTimeFormat(String time, String patterFrom, String patterTo) {
		SimpleDateFormat f1, f2;

		f1 = new SimpleDateFormat(patterFrom);
		f2 = new SimpleDateFormat(patterTo);
		Date date = null;
		try {
			date = f1.parse(time);
		}catch (Exception e){
			return time;
		}
		return f2.format(date);
	}

	/**
	 * Uses the same "0.00" pattern as the String overload, with the same HALF_EVEN rounding.
	 */
	public static String formatPrice(Double price) {

		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		return decimalFormat.format(price);

	}

	/**
	 * Maps null, "" and "null" to ""; whitespace-only text is returned unchanged.
	 */
	public static String formatNULL(String str) {
		if (str == null || "null".equals(str) || "".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm" text. The date prefix alone decides whether it is today: today
	 * gives "HH:mm", other days "M月dd日 HH:mm", and any parse failure returns the input.
	 */
	public static String formatMessageItemString(String str) {
		try {
			Date date = dateForamt.parse(str);
			if (dateForamt.format(date).equals(dateForamt.format(new Date()))) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				return sdf.format(sdf2.parse(str));
			} else {
				return new SimpleDateFormat("M月dd日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str)).toString();
			}
		} catch (Exception ex) {
			return str;
		}

	}

	/**
	 * Three tiers from the same input: today gives the time, the current year gives "MM-dd", and
	 * older or later years give "yyyy-MM-dd". The year test parses only the leading four digits.
	 */
	public static String formatMessageListString(String str) {

		try {
			Date date = dateForamt.parse(str);
			Date date2 = dateYearForamt.parse(str);
			if (dateForamt.format(date).equals(dateForamt.format(new Date()))) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				return sdf.format(sdf2.parse(str));
			} else {
				if (dateYearForamt.format(date2).equals(dateYearForamt.format(new Date()))) {
					return new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str)).toString();
				} else {
					return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str)).toString();
				}
			}
		} catch (Exception ex) {
			return str;
		}


	}

	/**
	 * 比较两个时间的先后顺序
	 *
	 * @param time1 时间1
	 * @param time2 时间2
	 * @return 时间1是否在时间2后面
	 */
	public static boolean compareTime(String time1, String time2) {
		// Both empty give false, only time2 empty gives true, and only time1 empty gives false.
		// Otherwise both are parsed to the minute; equal times or an unparsable value give false.
		if (isEmpty(time1) && isEmpty(time2)) {
			return false;
		}
		if (isEmpty(time2)) {
			return true;
		}
		if (isEmpty(time1)) {
			return false;
		}

		try {
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date1 = date.parse(time1);
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date2 = date.parse(time2);
			return (date1.getTime() - date2.getTime()) > 0;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Requests meta-data so getWXAppId can read manifest entries; returns null if the package is
	 * not found.
	 */
	public static ApplicationInfo getApplicationInfo(final Context context) {
		ApplicationInfo info = null;

		try {
			PackageManager pm = context.getPackageManager();
			info = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static String getWXAppId(final Context context) {
		// Bundle.getString gives null when the manifest has no WX_APPID entry.
		return Util.getApplicationInfo(context).metaData.getString("WX_APPID");
	}

	public static List<String> getCarColorList() {
		// Returns the CarConfigureUtil field itself, not a copy, so a caller's changes reach that
		// shared list.
		return CarConfigureUtil.limitColorList;
	}

	public static List<String> getCarOutList() {
		// Builds a new ArrayList on each call, so callers may change it without affecting later
		// calls.
		List<String> list = new ArrayList<>(Arrays.asList(new String[]{"国1", "国2", "国3", "国4", "国5", "欧1", "欧2", "欧3", "欧4", "欧5", "欧6", "京4", "京5"}));
		return list;
	}

	/**
	 * status is true only for the text "true" or "1". msg and data use getString, so a missing key
	 * throws, the error is swallowed and fields set before it stay, such as status and msg when
	 * data is absent; invalid JSON returns a BaseJson with nothing set.
	 */
	public static BaseJson parse(String str) {
		BaseJson baseJson = new BaseJson();
		try {
			JSONObject jb = new JSONObject(str);
			baseJson.setStatus("true".equals(jb.optString("status")) || "1".equals(jb.optString("status")));
			baseJson.setMsg(jb.getString("msg"));
			baseJson.setData(jb.getString("data"));
		} catch (Exception ex) {

		}
		return baseJson;
	}

	/**
	 * Current-year text gives "MM-dd"; other years give the parsed Date's toString() form, and
	 * unparsable text is returned unchanged.
	 */
	public static String formatDataString(String str) {
		try {
			Date date = dateYearForamt.parse(str);
			if (!dateYearForamt.format(date).equals(dateYearForamt.format(new Date()))) {
				return dateForamt.parse(str).toString();
			} else {
				return new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(str)).toString();
			}
		} catch (Exception ex) {
			return str;
		}
	}

	/**
	 * Returns Date.toString() of the parsed date, or the input when it does not start with a
	 * dashed date.
	 */
	public static String formatData(String str) {
		try {
			return dateForamt.parse(str).toString();
		} catch (Exception ex) {
			return str;
		}
	}

	/**
	 * Unlike isEmpty, whitespace-only text does not count as null here.
	 */
	public static boolean checkNULL(String str) {
		if (str == null || "null".equals(str) || "".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a century prefix to short values: 3 characters get "200" and 4 get "20", so "123"
	 * becomes "200123"; other lengths are unchanged.
	 */
	public static String fixDJdate(String str) {
		if (str.length() < 6) {
			if (str.length() == 3) {
				return "200" + str;
			} else if (str.length() == 4) {
				return "20" + str;
			}
		}
		return str;
	}

	/**
	 * Deep-copies by serializing to bytes and reading them back, so every reachable field must be
	 * Serializable. On an IOException, including NotSerializableException, or on
	 * ClassNotFoundException, the original instance is returned instead of a copy.
	 */
	public static <T extends Serializable> T clone(T clonable) {
		ByteArrayOutputStream out = null;
		ObjectOutputStream objOut = null;
		ByteArrayInputStream in = null;
		ObjectInputStream objIn = null;
		T o = clonable;
		try {
			out = new ByteArrayOutputStream();
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(clonable);
			objOut.close();

			in = new ByteArrayInputStream(out.toByteArray());
			objIn = new ObjectInputStream(in);
			o = (T) objIn.readObject();

			objIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return o;
	}
}
