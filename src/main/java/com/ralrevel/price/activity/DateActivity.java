/*
 * Lets the user pick a year, then a month, and returns the choice to the caller as a "year-month"
 * string. onCreate fixes a reference year from the current date or a server timestamp, builds the
 * year list from the "type", "min" and "max" extras, and may add a footer that appends later
 * years. Tapping a year opens a month popup, and tapping a month sets the result with the date and
 * type and finishes. The popup is dismissed in onStop.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevel.kotlin.help.ReportUrls;
import com.ralrevel.price.R;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.util.UIUtil;
import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.EventTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateActivity extends BottomActivity {
	/**
	 * Reference year: the calendar's year, raised to the "max" extra when that is larger.
	 */
	private int year;
	private PopupWindow popupWindow;
	private String type;
	/**
	 * Month labels in order, so a list position plus one is the month number.
	 */
	ArrayList<String> months = new ArrayList<String>() {
		{
			add("1月");
			add("2月");
			add("3月");
			add("4月");
			add("5月");
			add("6月");
			add("7月");
			add("8月");
			add("9月");
			add("10月");
			add("11月");
			add("12月");
		}
	};
	private ArrayList<String> items = new ArrayList<>();

	/**
	 * Holds the current time unless the server timestamp replaces it; its month caps the months
	 * offered for the reference year.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date);
		titleBar.setTitle("选择时间");
		boolean isShowOnline = ReportUrls.instance.getOnLineInfo2().getCopywriter().getTimestamp() != null;
		if(isShowOnline){
			calendar.setTime(ReportUrls.instance.getOnLineInfo2().getCopywriter().getTimestamp());
		}
		year = calendar.get(Calendar.YEAR);
		Intent intent = getIntent();
		int maxYear = intent.getIntExtra("max",year);
		// Example: calendar year 2024 with max 2022 keeps 2024; max 2026 lifts it to 2026.
		year = year >= maxYear ? year : maxYear;
		// Extra years need the caller's permission (default true), a server timestamp, the server
		// switch, and max below the reference year, so some years lie between them.
		boolean isShowExtendDate = intent.getBooleanExtra("showExtend" ,true) && isShowOnline &&
		                           ReportUrls.instance.getOnLineInfo2().getOnOff().isShowMoreDate() &&
				maxYear < year;
		ArrayList<String> sliceItems = new ArrayList();
		type = intent.getStringExtra("type");
		// These two types list five years centred on the reference year, e.g. 2022 to 2026 for
		// 2024; other types list from min (default 2000) up to max.
		if ("test".equals(type) || "insurance".equals(type)) {
			items.add((year - 2) + "年");
			items.add((year - 1) + "年");
			items.add(year + "年");
			items.add((year + 1) + "年");
			items.add((year + 2) + "年");
		} else {
			for (int i = intent.getIntExtra("min",2000); i <= maxYear; i++) {
				items.add(i + "年");
			}
			if(isShowExtendDate){
				// Example: max 2022 and reference year 2024 stage 2023 and 2024 for the footer.
				for (int i = maxYear + 1; i <= year; i++) {
					sliceItems.add(i + "年");
				}
			}
		}
		ListView listViews = (ListView) findViewById(R.id.cityList);
		listViews.setAdapter(new ArrayAdapter<String>(this, R.layout.date_item, items));
		listViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= items.size()) {
					return;
				}
				String item = items.get(position);
				// Strips the year suffix, e.g. "2023年" gives "2023".
				final String year = item.substring(0, item.indexOf("年"));
				showMonthPicker(year);
			}

		});

		if(isShowExtendDate){
			FrameLayout frameLayout = new FrameLayout(this);
			TextView tv = new TextView(this);
			Drawable drawable = ContextCompat.getDrawable(this,R.drawable.arrow22bottom_gray);
			drawable.setBounds(0,0,UIUtil.dp2pxInt(this,15),UIUtil.dp2pxInt(this,12));
			tv.setCompoundDrawables(null,null,drawable,null);
			tv.setCompoundDrawablePadding(UIUtil.dp2pxInt(this,7));
			tv.setTextColor(ContextCompat.getColor(this,R.color.gray666666));
			tv.setTextSize(14);
			tv.setText("更多年份");
			tv.setGravity(Gravity.CENTER);
			tv.setIncludeFontPadding(false);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,UIUtil.dp2pxInt(this,45));
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			frameLayout.addView(tv,layoutParams);
			frameLayout.setOnClickListener(v -> {
				loadMoreYears(sliceItems,listViews,frameLayout);
			});
			listViews.addFooterView(frameLayout);
		}
	}

	private void loadMoreYears(ArrayList<String> items,ListView listViews, FrameLayout frameLayout) {
		// Appends the staged years to the list the adapter reads and removes the footer, so the
		// years are added only once.
		this.items.addAll(items);
		listViews.removeFooterView(frameLayout);
		new EventTracker(this)
				.trackEvent("来源", "上牌时间选择器")
				.trackEvent("上牌时间选择器点击更多年份");
    }	

	protected void showMonthPicker(final String year) {
		View contentView = getLayoutInflater().inflate(R.layout.city_list, null,
				false);
		ListView cityListView = (ListView) contentView.findViewById(R.id.cityList);
		List<String> showMonths = null;
		// For the reference year of other types, only months up to the calendar's month are
		// offered: month index 2 gives subList(0, 3), January to March. Test and insurance types,
		// and other years, get all twelve.
		if(year.equals(String.valueOf(this.year)) ){
			if ("test".equals(type) || "insurance".equals(type)) {
				showMonths = months;
			}else {
				int month1 = calendar.get(Calendar.MONTH);
				showMonths = months.subList(0, month1 + 1);
			}
		}else {
			showMonths = months;
		}
		cityListView.setAdapter(new ArrayAdapter<String>(this, R.layout.city_item, showMonths));
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The month is not zero-padded, e.g. "2023-3".
				data.putExtra("date", year + "-" + (position + 1));
				data.putExtra("type",type);
				setResult(RESULT_OK, data);
				finish();

			}

		});
		// A focusable popup 200dp wide on the right edge; the background drawable and outside
		// touch let a tap outside close it.
		popupWindow = new PopupWindow(contentView, DensityUtil.dp2px(context, 200), WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(contentView, Gravity.RIGHT, 0, 0);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
