/*
 * Shows a brand list grouped under initial letters and returns the brands the user picks. initData
 * reads the preselected names and the limit from the intent and fetches the list. parseBrandList
 * flattens the response into header rows and brand rows and collects the letters for the side
 * SlideBar. The converter in initViews draws each row from selectedBrands, tapping a brand toggles
 * it up to maxSelect, and touching a letter jumps the list to that header. The confirm button
 * returns the joined names under brandName with RESULT_OK.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.CarBrandInfo;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.image.ImageUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.SlideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandSelectActivity extends BaseActivity {
    /**
     * %s is filled with the brand id to build each icon address.
     */
    private static final String IMAGE_URL_FORMAT = "http://cdn.example/theme/images/brand/large/b%s.jpg";
    @BindView(R.id.lv)
    ListView brandListView;
    @BindView(R.id.slidebar)
    SlideBar slideBar;
    /**
     * Letters in server order, filled during parsing and given to the SlideBar once the list
     * arrives.
     */
    public List<String> brandNames = new ArrayList<String>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("车型选择");

        titleBar.showRightButton();
        titleBar.getRightButton().setText("确定");
        titleBar.setRightClickListener(this::onConfirmClick);

        // Rows are recycled, so every branch sets the visibility of icon, name, initial, divider
        // and check both ways.
        adapter = new ListViewAdapter<CarBrandInfo>(context).setLayoutId(R.layout.item_car_brand_select_list).setConverter((helper, data) -> {
            TextView v = (TextView) helper.findView(R.id.name);
            // An empty initial marks a brand row. A row with an initial is a letter header, with
            // no icon and no click handler.
            if (StringUtil.isEmpty(data.initial)) {
                helper.setText(R.id.name, data.name);
                ImageUtil.load(String.format(IMAGE_URL_FORMAT, data.id), (ImageView) helper.findView(R.id.icon));
                helper.findView(R.id.icon).setVisibility(View.VISIBLE);
                helper.findView(R.id.name).setVisibility(View.VISIBLE);
                helper.findView(R.id.initial).setVisibility(View.GONE);
                // Only brand names react to taps. The row's TextView is passed along so toggling
                // can recolour it without redrawing the list.
                helper.findView(R.id.name).setOnClickListener(view -> {
                    toggleBrand(data, helper, v, view);
                });
            } else {
                helper.setText(R.id.initial, data.initial);
                helper.findView(R.id.icon).setVisibility(View.GONE);
                helper.findView(R.id.name).setVisibility(View.GONE);
                helper.findView(R.id.initial).setVisibility(View.VISIBLE);
            }
            // line is false for the first brand under each letter, so no divider sits directly
            // under a header.
            if (data.line) {
                helper.findView(com.ralrevel.commonepc.R.id.line).setVisibility(View.VISIBLE);
            } else {
                helper.findView(com.ralrevel.commonepc.R.id.line).setVisibility(View.GONE);
            }
            // Selection is keyed by brand name and redrawn from selectedBrands on every bind, so
            // recycled rows show the right check mark and colour.
            if (selectedBrands.contains(data.name)) {
                helper.findView(R.id.check).setVisibility(View.VISIBLE);
                v.setTextColor(getResources().getColor(R.color.blue_00aeff));
            } else {
                helper.findView(R.id.check).setVisibility(View.GONE);
                v.setTextColor(getResources().getColor(R.color.gray333333));
            }


        });
        brandListView.setAdapter(adapter);


    }

    private void onConfirmClick(View view) {
        submitSelection();
    }

    /**
     * Joins names in selection order with commas and trims the trailing one: A and B give "A,B,"
     * and then "A,B". With nothing selected the result stays empty. The choice is logged and set
     * as the result, then the screen closes.
     */
    private void submitSelection() {
        String name = "";
        for (String item : selectedBrands) {
            name = name + item + ",";
        }
        if (!StringUtil.isEmpty(name)) {
            name = name.substring(0, name.length() - 1);
        }
        Intent it = new Intent();
        it.putExtra("brandName", name);
        new EventTracker(context).put("品牌", name).track("品牌选择器");
        this.setResult(RESULT_OK, it);
        this.finish();
    }

    /**
     * Updates the tapped row directly rather than redrawing the list. Deselecting always works.
     * Selecting is refused with a toast once maxSelect names are held, so with the default of 6 a
     * seventh tap is rejected.
     */
    private void toggleBrand(CarBrandInfo data, ViewHelper helper, TextView v, View view) {
        if (selectedBrands.contains(data.name)) {
            selectedBrands.remove(data.name);
            helper.findView(R.id.check).setVisibility(View.GONE);
            v.setTextColor(getResources().getColor(R.color.gray333333));
        } else {
            if (selectedBrands.size() < maxSelect) {
                selectedBrands.add(data.name);
                helper.findView(R.id.check).setVisibility(View.VISIBLE);
                v.setTextColor(getResources().getColor(R.color.blue_00aeff));
            } else {
                ToastUtil2.show(context, "最多选择" + maxSelect + "个品牌");
            }

        }
    }

    ListViewAdapter adapter;
    /**
     * Chosen brand names in the order they were added, seeded from the name extra; maxSelect is
     * replaced by the max extra in initData.
     */
    List<String> selectedBrands = new ArrayList<>();
    int maxSelect = 6;

    @Override
    public void initData() {
        maxSelect = getIntent().getIntExtra("max", 6);
        // The name extra is a comma-separated list of preselected brands, the same format
        // submitSelection returns.
        String selected = getIntent().getStringExtra("name");
        if (!StringUtil.isEmpty(selected)) {
            for (String brand : selected.split(",")) {
                selectedBrands.add(brand);
            }
        }
        loadingDialog.show();
        // Parsing runs in map on the io scheduler. Results and errors arrive on the main thread,
        // where the adapter and dialog are touched, and the loading dialog is dismissed on both
        // paths.
        new HttpUtil.Builder("util/brand/list").Version().Params("unlimited", "1").Obpost().map((json) -> this.parseBrandList(json)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((data) -> onBrandsLoaded(data), (e) -> onLoadError(e));
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnLetterChangeListener() {
            @Override
            public void onTouchLetter(MotionEvent me, String s) {
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Touches before the list has loaded are ignored.
                        if (adapter.getData() == null) {
                            break;
                        }
                        // Finds the header row by comparing against a header built from the
                        // touched letter, so the jump depends on CarBrandInfo's equals.
                        int index1 = adapter.getData()
                                .indexOf(new CarBrandInfo(s, null, null, false));

                        brandListView.setSelection(index1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Letters reach the SlideBar only now, after parsing has finished filling brandNames.
     */
    private void onBrandsLoaded(List<CarBrandInfo> data) {
        loadingDialog.dismiss();
        adapter.setData(data);
        if (brandNames != null) {
            String[] array = brandNames.toArray(new String[brandNames.size()]);
            slideBar.setLetters(array);
        }
        slideBar.invalidate();
    }

    private void onLoadError(Throwable e) {
        ToastUtil2.show(context, "网络异常");
        loadingDialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_brand_selector;
    }

    /**
     * Expects an object whose initial array lists letters and whose data object maps each letter
     * to an array of items with id and name. The # group is skipped along with its brands. For
     * initials [A, B] with two brands under A, the rows are header A, brand (no line), brand
     * (line), header B and so on. A JSONException stops parsing and returns the rows built so far.
     */
    List<CarBrandInfo> parseBrandList(String json) {
        List<CarBrandInfo> result = new ArrayList<CarBrandInfo>();
        try {
            JSONObject j1 = new JSONObject(json);
            JSONArray initialArray = j1.getJSONArray("initial");
            JSONObject data = j1.getJSONObject("data");
            for (int i = 0; i < initialArray.length(); i++) {
                String initial = initialArray.getString(i);
                if (!initial.equals("#")) {
                    brandNames.add(initial);
                    JSONArray brandJsonArray = data.getJSONArray(initial);
                    result.add(new CarBrandInfo(initial, null, null, false));
                    for (int j = 0; j < brandJsonArray.length(); j++) {
                        boolean line = true;
                        if (j == 0) {
                            line = false;
                        }
                        JSONObject current = brandJsonArray.getJSONObject(j);
                        result.add(new CarBrandInfo(null, current.optString("id"), current
                                .optString("name"), line));
                    }

                }
            }
        } catch (JSONException e) {

        }
        return result;
    }
}
