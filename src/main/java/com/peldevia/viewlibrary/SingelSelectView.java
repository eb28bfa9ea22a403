/*
 * A grid of text cells, one of which is shown as selected. The shared `selected` field drives
 * which cells are painted blue or gray each time the adapter rebinds a row. A tap on a cell, or a
 * call to `selectItem`, stores that item and refreshes the adapter, and taps also notify the
 * listener.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 单选操作
 */
public class SingelSelectView extends GridView {

	/**
	 * The same list reference is handed to the adapter, and `setData` replaces it in both places,
	 * so the two stay pointed at one list.
	 */
	List<Object> data = new ArrayList<>();
	PositionListViewAdapter<Object> adapter;
	Object selected;
	OnCheckChangeListener checkChangeListener;

	public SingelSelectView(Context context) {
		this(context, null);
	}

	public SingelSelectView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new PositionListViewAdapter<>(context)//
				.setLayoutId(R.layout.item_multi_select_gravity_center) //
				.withData(data) //
				.setConverter((helper, item, position) -> bindItem(helper, item, position));
		setAdapter(adapter);
	}

	/**
	 * 选择此项
	 */
	public void selectItem(int position) {
		// Stores the item rather than its position, so `bindItem` highlights every row whose item
		// equals it. Duplicate equal items all show as selected.
		selected = data.get(position);
		adapter.refresh();
	}

	public void setData(List data) {
		this.data = data;
		adapter.setData(data);
	}

	public List<Object> getData() {
		return data;
	}

	private void bindItem(final ViewHelper helper, final Object item, final int position) {
		TextView tvText = ((TextView) helper.findView(R.id.tv_text));
		tvText.setText(item.toString());
		// While `selected` is null, `equals` returns false for every item, so all rows draw
		// unselected.
		if (item.equals(selected)) {
			tvText.setTextColor(getResources().getColor(R.color.blue_009eff));
			tvText.setBackgroundResource(R.drawable.item_selected);
		} else {
			tvText.setTextColor(getResources().getColor(R.color.gray666666));
			tvText.setBackgroundResource(R.drawable.item_unselected);
		}
		helper.getItemView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs on every tap, including a tap on the already selected item, and the
				// listener fires after the refresh.
				selected = item;
				adapter.refresh();
				if (checkChangeListener != null) {
					checkChangeListener.onSelected(item);
				}
			}
		});
	}

	/**
	 * 设置当前选中的对象
	 */
	public void setCheck(Object selected) {
		// Only stores the value; rows pick it up the next time they bind, such as after
		// `selectItem`, a tap or `setData`.
		this.selected = selected;
	}

	public void setCheckChangeListener(OnCheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public interface OnCheckChangeListener {
		void onSelected(Object selected);
	}

}
