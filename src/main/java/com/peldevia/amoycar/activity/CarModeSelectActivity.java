/*
 * Lets the user pick a car model for the car passed in the "info" extra, narrowing the series'
 * models by gear type and engine displacement. initData posts the series id, and onModelsLoaded
 * parses the reply into gearTypes, literInfos and carModels. refreshLists then rebuilds all three
 * adapters from those lists and the two selection fields, gearType and selectedLiter. Clicking a
 * gear or liter cell toggles that selection and refreshes, so each grid narrows the other grid and
 * the model list. Clicking a model returns a JSON sheet in the "params" result extra, sends the
 * choice to the server and finishes.
 */
package com.peldevia.amoycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.amoycar.R;
import com.peldevia.amoycar.data.CarBaseInfo;
import com.peldevia.amoycar.data.CarModelInfo;
import com.peldevia.amoycar.data.LiterInfo;
import com.peldevia.amoycar.data.SheetInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarModeSelectActivity extends BaseActivity {

    GridView typeGrid;
    GridView literGrid;
    NoScrollListView modelList;

    ListViewAdapter<CarModelInfo> modelAdapter;
    ListViewAdapter<String> typeAdapter;
    ListViewAdapter<LiterInfo> literAdapter;

    /**
     * Read from the "info" extra in initViews; initData, onModelClick and buildSheetParams all
     * dereference it, so the activity needs that extra to work.
     */
    CarBaseInfo carInfo;

    //选择项
    String gearType="";
    /**
     * An empty selection means "no filter". The liter uses an empty-valued Liter rather than null,
     * so equals and getValue in the filters need no null checks.
     */
    LiterInfo.Liter selectedLiter=new LiterInfo.Liter("","");

    /**
     * Filled by parseModelData and not cleared here; the filters return these lists themselves
     * when no selection applies.
     */
    List<String> gearTypes=new ArrayList();
    List<LiterInfo> literInfos=new ArrayList<>();
    List<CarModelInfo>carModels=new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_chose_car_model;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("选择车型");

        carInfo = (CarBaseInfo) getIntent().getSerializableExtra("info");
        typeGrid=(GridView)findViewById(R.id.type);
        literGrid=(GridView)findViewById(R.id.lite);
        modelList=(NoScrollListView)findViewById(R.id.model_list);
        // The library adapter is used raw, so each converter casts its item to the type its bind
        // method expects.
        modelAdapter = new ListViewAdapter(context).setLayoutId(R.layout.item_car_model).setConverter((helper, item) -> {
            bindModelItem(helper, (CarModelInfo) item);
        });
        modelList.setAdapter(modelAdapter);
        typeAdapter=new ListViewAdapter(context).setLayoutId(R.layout.item_car_model_type).setConverter((helper, item) -> {
            bindTypeItem(helper, (String) item);
        });
        typeGrid.setAdapter(typeAdapter);
        literAdapter =new ListViewAdapter(context).setLayoutId(R.layout.item_car_model_type).setConverter((helper, item) -> {
            bindLiterItem(helper, (LiterInfo) item);
        });
        literGrid.setAdapter(literAdapter);
    }

    private void bindLiterItem(ViewHelper helper, LiterInfo item) {
        TextView view=(TextView) helper.findView(R.id.text);
        view.setText(item.liter.getName());
        // The highlight depends on Liter equality with selectedLiter, the same test onLiterClick
        // uses to toggle.
        if(item.liter.equals(selectedLiter)){
            view.setTextColor(context.getResources().getColor(R.color.blue_009eff));
            view.setBackgroundResource(R.drawable.radiob);
        }else{
            view.setTextColor(context.getResources().getColor(R.color.text2));
            view.setBackgroundResource(R.drawable.radio_default);
        }
        view.setOnClickListener(v->{
           onLiterClick(item,v);
        });
    }

    private void onLiterClick(LiterInfo item, View v) {
        // Clicking the highlighted cell clears the selection; clicking any other cell replaces it.
        if(item.liter.equals(selectedLiter)){
            selectedLiter=new LiterInfo.Liter("","");
        }else{
            selectedLiter=item.liter;
        }
        refreshLists();
    }

    /**
     * Every list is recomputed from the full source lists and the current selections, so the order
     * of the three calls does not matter.
     */
    void refreshLists(){
        typeAdapter.setData(getGearTypes());
        literAdapter.setData(filterLiters());
        modelAdapter.setData(blankRepeatedYears(filterModels()));
    }

    /**
     * Clones each model so the year text in carModels survives. Only the first of a run of equal
     * years keeps its text: years A, A, B, A become A, "", B, A. bindModelItem then shows a year
     * header for non-empty text and a divider line for empty text.
     */
    private List blankRepeatedYears(List<CarModelInfo> models) {
        List<CarModelInfo> ret=new ArrayList<>();
        String last="";
        for(CarModelInfo info:models){
            CarModelInfo newModel=info.clone();
            if(last.equals(newModel.getYear_text())){
                newModel.setYear_text("");
            }else{
                last=newModel.getYear_text();
            }
            ret.add(newModel);
        }
        return ret;
    }

    /**
     * Chooses one of four cases from which selections are empty. With none it returns carModels
     * itself; otherwise it returns a new list. Example: gearType "自动" and liter value "1.6" keep
     * only models whose gear_type and liter match both.
     */
    private List filterModels() {

        if(CommonUtil.isNullOrEmpty(gearType)&&
                CommonUtil.isNullOrEmpty(selectedLiter.getValue())){
            return carModels;
        }else{
            List<CarModelInfo>carModels2=new ArrayList<>();
            if(CommonUtil.isNullOrEmpty(gearType)){
                for(CarModelInfo info: carModels){
                    if(info.getLiter().equals(selectedLiter.getValue())){
                        carModels2.add(info);
                    }
                }
                return carModels2;
            }else if(CommonUtil.isNullOrEmpty(selectedLiter.getValue())){
                for(CarModelInfo info: carModels){
                    if(info.getGear_type().equals(gearType)){
                        carModels2.add(info);
                    }
                }
                return carModels2;
            }else{
                for(CarModelInfo info: carModels){
                    if(info.getGear_type().equals(gearType)&&
                            info.getLiter().equals(selectedLiter.getValue())){
                        carModels2.add(info);
                    }
                }
                return carModels2;
            }

        }

    }

    /**
     * With a liter selected, it offers only the gear types that liter appears under, using its
     * self and hand flags. If that liter is not found in literInfos, it falls back to all gear
     * types.
     */
    private List getGearTypes() {
        if(CommonUtil.isNullOrEmpty(selectedLiter.getValue())){
            return gearTypes;
        }else{
            List list=new ArrayList();
            for(LiterInfo info:literInfos){
                if(info.liter.equals(selectedLiter)){
                    if(info.self) {
                        list.add("自动");
                    }
                    if(info.hand){
                        list.add("手动");
                    }
                    return list;
                }
            }
            return gearTypes;
        }

    }

    /**
     * Any gear type other than "手动" is treated as automatic and filtered on the self flag.
     */
    private List filterLiters() {
        if(CommonUtil.isNullOrEmpty(gearType)){
            return literInfos;
        }else{
            List<LiterInfo>literInfos2=new ArrayList<>();
            if(gearType.equals("手动")){
                for(LiterInfo info:literInfos){
                    if(info.hand){
                        literInfos2.add(info);
                    }
                }
                return literInfos2;
            }else{
                for(LiterInfo info:literInfos){
                    if(info.self){
                        literInfos2.add(info);
                    }
                }
                return literInfos2;
            }
        }
    }

    private void bindTypeItem(ViewHelper helper, String  item) {

        TextView view=(TextView) helper.findView(R.id.text);
        view.setText(item);
        if(item.equals(gearType)){
            view.setTextColor(context.getResources().getColor(R.color.blue_009eff));
            view.setBackgroundResource(R.drawable.radiob);
        }else{
            view.setTextColor(context.getResources().getColor(R.color.text2));
            view.setBackgroundResource(R.drawable.radio_default);
        }
        view.setOnClickListener(v->{
            onGearClick(item,v);
        });
    }

    private void onGearClick(String item, View v) {
        if(item.equals(gearType)){
            gearType="";
        }else {
            gearType=item;
        }
        refreshLists();
    }

    /**
     * The price is shown followed by "万". An empty year text means the row continues the previous
     * year's group.
     */
    private void bindModelItem(ViewHelper helper, CarModelInfo info) {
        helper.setText(R.id.text,info.getName()+" "+info.getPrice()+"万");
        if(CommonUtil.isNullOrEmpty(info.getYear_text())){
            helper.findView(R.id.title).setVisibility(View.GONE);
            helper.findView(R.id.line).setVisibility(View.VISIBLE);
        }else{
            helper.setText(R.id.title,info.getYear_text());
            helper.findView(R.id.title).setVisibility(View.VISIBLE);
            helper.findView(R.id.line).setVisibility(View.GONE);
        }
        helper.getItemView().setOnClickListener(v->{
            onModelClick(info,v);
        });
    }

    /**
     * The result is set before finish so the caller receives it. The follow-up GET has no callback
     * and its outcome is not checked.
     */
    private void onModelClick(CarModelInfo info, View v) {
        Intent intent = new Intent();
        intent.putExtra("params", buildSheetParams(info));
        intent.putExtra("isleft",false);
        setResult(RESULT_OK, intent);
        selectedLiter=new LiterInfo.Liter("","");
        gearType="";
        refreshLists();
        new  HttpUtil.Builder("app/CarDetail/setCarSourceModel")
                .Params("model_id",info.getId())
                .Params("car_id",carInfo.getId())
                .get();
        finish();
    }

    /**
     * Builds the sheet from the car's brand, series, location and mileage plus the chosen model
     * id. The registration date is reparsed and reformatted as year-month.
     */
    private String buildSheetParams(CarModelInfo model) {
        SheetInfo s = new SheetInfo();
        s.setBrand(carInfo.getBrand_id());
        s.setSeries(carInfo.getSeries_id());
        s.setModel(model.getId());
        s.setCity(carInfo.getCity());
        s.setProv(carInfo.getProv());
        s.setReg_date(CommonUtil.formatDateWithPattern(CommonUtil.parseDate(carInfo.getRegister_date()), "yyyy-MM"));
        s.setMile(carInfo.getMile_age() + "");
        s.setType("2");
        return JsonUtils.toJson4(s);
    }

    @Override
    public void initData() {
        new HttpUtil.Builder("api/v286/util/series/find_model_by_series")
                .Params("series", carInfo.getSeries_id())
                .Params("unlimited", "0").Success((s) -> onModelsLoaded(s)).post();
    }

    /**
     * The parsed data must be in place before refreshLists, which reads only the stored lists.
     */
    private void onModelsLoaded(String s) {
        parseModelData(s);
        refreshLists();
    }

    /**
     * Returns early on a false status, leaving the lists empty. Otherwise "liters" is an object
     * keyed by gear name, each key holding a Liter array. "keys" lists the groups, and "data" maps
     * each key to an array of models. The models are appended group by group in "keys" order,
     * which keeps equal year texts adjacent for blankRepeatedYears.
     */
    private void parseModelData(String data) {
        boolean success=JsonUtils.getBooleanDefaultTrue(data,"status");
        if(!success){
            return;
        }
        String result = JsonUtils.getString3(data, "gears");
        String[] types = (String[]) JsonUtils.fromJson5(result, String[].class);
        for(String type:types){
            gearTypes.add(type);
        }
        String liters=JsonUtils.getString3(data,"liters");
        String[] keys = (String[]) JsonUtils.fromJson5(JsonUtils.getString3(data, "keys"), String[].class);
        String key=JsonUtils.getString3(data,"data");
        Log.i("find_model_liter",liters);
        for(String type:gearTypes) {
            Log.i("find_model_gear",type);
            LiterInfo.Liter []literList= (LiterInfo.Liter[]) JsonUtils.fromJson5(JsonUtils.getString3(liters,type),LiterInfo.Liter[].class);
            for(LiterInfo.Liter liter:literList) {
                // A liter listed under "手动" gets hand set; a liter listed under any other gear
                // gets self set.
                boolean hand = type.equals("手动");
                LiterInfo literInfo = new LiterInfo(liter, hand, !hand);
                // contains and indexOf use LiterInfo equality. A liter listed under two gears ends
                // up as one entry with both flags set.
                if (literInfos.contains(literInfo)) {
                    literInfos.get(literInfos.indexOf(literInfo)).self = true;
                    literInfos.get(literInfos.indexOf(literInfo)).hand = true;
                } else literInfos.add(literInfo);
            }
            Log.i("find_model_le",literInfos.size()+"");
        }
        // Sorted once after merging, so both grids list displacements in ascending numeric order.
        Collections.sort(literInfos,(o1,o2)->
                compareLiters(o1,o2)
        );
            for(String keyString:keys){
                List<CarModelInfo>list= JsonUtils.fromJsonList(JsonUtils.getString3(key,keyString),new TypeToken<List<CarModelInfo>>(){});
                for(CarModelInfo info:list){
                    info.setYear_text(keyString);
                }
                carModels.addAll(list);
            }
        }


    /**
     * Compares the numeric liter values, so values closer than 0.1 still order correctly.
     */
    private static int compareLiters(LiterInfo o1, LiterInfo o2) {
        // A liter value that is not a parsable number makes Float.valueOf throw during the sort in
        // parseModelData.
        return Float.compare(Float.valueOf(o1.liter.getValue()), Float.valueOf(o2.liter.getValue()));
    }
}
