/*
 * Binds StockCarSourseActivity's annotated view fields to views looked up from a source view, and
 * sends clicks on the platflam, years and city views to the activity's onClick through debouncing
 * listeners. Required lookups throw if an id is missing, so the activity's layout must be in place
 * before construction. unbind nulls the fields and removes the listeners so the views can be
 * released.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.HorizontalListView;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

public class StockCarSourseActivity_ViewBinding implements Unbinder {
	private StockCarSourseActivity target;

	@UiThread
	public StockCarSourseActivity_ViewBinding(StockCarSourseActivity target) {
		// Uses the window's decor view as the root for every lookup.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public StockCarSourseActivity_ViewBinding(final StockCarSourseActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.platflam, "field 'platflam' and method 'onClick'");
		target.platflam = Utils.castView(view, R.id.platflam, "field 'platflam'", LinearLayout.class);
		// The clickable views are kept here because unbind clears the target's fields before
		// removing the listeners.
		platflamView = view;
		// Butter Knife's debouncing listener drops rapid repeat clicks before they reach onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.yearsTip = Utils.findRequiredViewAsType(source, R.id.years_tip, "field 'yearsTip'", TextView.class);
		target.statusImg = Utils.findRequiredView(source, R.id.status_img, "field 'statusImg'");
		view = Utils.findRequiredView(source, R.id.years, "field 'years' and method 'onClick'");
		target.years = Utils.castView(view, R.id.years, "field 'years'", LinearLayout.class);
		yearsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.city, "field 'city' and method 'onClick'");
		target.city = Utils.castView(view, R.id.city, "field 'city'", LinearLayout.class);
		cityView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.line = Utils.findRequiredView(source, com.ralrevel.commonepc.R.id.line, "field 'line'");
		target.tagListView = Utils.findRequiredViewAsType(source, R.id.tagListView, "field 'tagListView'", HorizontalListView.class);
		target.mLayout = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mLayout'", RefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		StockCarSourseActivity target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Target is cleared first, so any repeated call fails the null check above.
		this.target = null;

		target.platflam = null;
		target.yearsTip = null;
		target.statusImg = null;
		target.years = null;
		target.city = null;
		target.line = null;
		target.tagListView = null;
		target.mLayout = null;

		// Listeners are removed through the saved views because the target's fields are already
		// null at this point.
		platflamView.setOnClickListener(null);
		platflamView = null;
		yearsView.setOnClickListener(null);
		yearsView = null;
		cityView.setOnClickListener(null);
		cityView = null;
	}

	private View platflamView;
	private View yearsView;
	private View cityView;
}
