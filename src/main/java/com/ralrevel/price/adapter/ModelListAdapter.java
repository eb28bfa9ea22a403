/*
 * Shows a filterable model list as one flat sequence of rows. The rows are a gear header, a gear
 * GridView row, a displacement header, a displacement GridView row, then year headers each
 * followed by the models of that year. The two grids share the gearAdapter and literAdapter fields
 * across redraws. A click in either grid reads both selections, filters the full model list,
 * rebuilds rows and calls notifyDataSetChanged. That redraw rebinds the displacement grid to
 * currentLiters, so choosing a gear also narrows the displacement choices.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.ModelInfo;
import com.ralrevel.price.data.ModelListInfo;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Model list grouped by year, preceded by gear and displacement filter rows.
 */
public class ModelListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MODEL = 1;
    private static final int TYPE_GEAR = 2;
    private static final int TYPE_LITER = 3;

    /**
     * Each ModelRow pairs its value with one of the four view types. getItem returns a String, a
     * List or a ModelInfo depending on that type.
     */
    private  List<ModelRow> rows= new ArrayList<>();
    private LayoutInflater inflater;
    private float maxLineWidth;
    private Paint paint;
    private ModelListInfo modelListInfo;
    private List<String> gearKeys;
    private List<ModelListInfo.Liter> allLiters;
    /**
     * Either allLiters or the list stored in the gear map for the selected gear. It is reassigned,
     * not copied.
     */
    private List<ModelListInfo.Liter> currentLiters;
    private ConditionAdapter gearAdapter;
    private LiterAdapter literAdapter;



    public ModelListAdapter(Context context, ModelListInfo modelListInfo, float maxLineWidth) {
        inflater = LayoutInflater.from(context);
        paint = new Paint();
        paint.setTextSize(UIUtil.dp2pxFloat(context,14));
        this.maxLineWidth=maxLineWidth;
        this.modelListInfo=modelListInfo;
        gearKeys=new ArrayList<>();
        allLiters=new ArrayList<>();
        Map<String,List<ModelListInfo.Liter>>gearMap=modelListInfo.getGearMap();
        for (String key:gearMap.keySet()
             ) {
            gearKeys.add(key);
            List<ModelListInfo.Liter>literList=gearMap.get(key);
            for (ModelListInfo.Liter liter:literList
                 ) {
                // Deduplication relies on Liter's equals, so the same displacement listed under
                // several gears appears once.
                if(allLiters.contains(liter)){
                    continue;
                }
                allLiters.add(liter);
            }

        }
        // Sorted ascending by numeric value. The order shown is by size, not by the gear map's
        // order.
        Collections.sort(allLiters, (liter1, liter2) -> compareLiters(liter1,liter2));
        currentLiters=allLiters;
        gearAdapter=new ConditionAdapter(context,gearKeys,70);
        literAdapter=new LiterAdapter(context,currentLiters,50);
        rebuildRows(this.modelListInfo.getModelInfos());
    }

    /**
     * Parses each value as a float, so "1.5" sorts before "2.0" and a value that is not numeric
     * throws NumberFormatException.
     */
    private static int compareLiters(ModelListInfo.Liter liter1, ModelListInfo.Liter liter2) {
        Float f1=Float.valueOf(liter1.getValue());
        Float f2=Float.valueOf(liter2.getValue());
        return Float.compare(f1,f2);
    }

    @Override
    public int getCount() {
        if (rows != null)
            return rows.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).value;
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).viewType;
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only model rows respond to clicks. Headers and the two grid rows are inside the list but
        // are not selectable items.
        return getItemViewType(position) == TYPE_MODEL;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ModelViewHolder holder = null;

        switch (type) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_model_year, parent, false);
                    holder = new ModelViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.caryear);
                    convertView.setTag(holder);
                } else {
                    holder = (ModelViewHolder) convertView.getTag();
                }
                holder.textView.setText(getItem(position).toString());
                break;
            case TYPE_MODEL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_model_detail, parent, false);
                    holder = new ModelViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.cardetail);
                    convertView.setTag(holder);
                } else {
                    holder = (ModelViewHolder) convertView.getTag();
                }
                ModelInfo model = (ModelInfo) getItem(position);
                String label = formatModelName(model);
                holder.textView.setText(label);
                break;
            case TYPE_GEAR:
                // Grid rows are inflated fresh on every call instead of reusing convertView. A
                // listener is attached to each new grid.
                convertView = inflater.inflate(R.layout.car_gear_condition_item, parent, false);
                GridView gear = (GridView) convertView.findViewById(R.id.gv_gear);

                gear.setAdapter(gearAdapter);
                gear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggle first, then read the resulting selection. A second tap on the
                        // same gear therefore clears the gear filter.
                        gearAdapter.toggleSelection(position);
                        int gearPosition=gearAdapter.getSelectedPosition();
                        String gearType=gearAdapter.getItemAt(gearPosition);
                        int literPosition=literAdapter.getSelectedPosition();
                        ModelListInfo.Liter liter=literAdapter.getLiterAt(literPosition);
                        //更新列表中的排量
                        if(Util.isValid(gearType)) {
                            // Narrows the displacement choices to those listed for this gear.
                            currentLiters=modelListInfo.getGearMap().get(gearType);
                            //选择了档位后，若排量超过此档位的排量，则排量清空
                            if(!currentLiters.contains(liter)){
                                literAdapter.toggleSelection(-1);
                                // The cleared selection is mirrored locally, so the stale
                                // displacement is no longer passed to filterModels.
                                liter=new ModelListInfo.Liter("","");
                            }
                        }else {
                            currentLiters=allLiters;
                        }
                        List<ModelInfo>modelInfos=filterModels(modelListInfo.getModelInfos(),gearType,liter);
                        rebuildRows(modelInfos);
                        notifyDataSetChanged();

                    }
                });

                break;
            case TYPE_LITER:
                convertView = inflater.inflate(R.layout.car_liter_condition_item, parent, false);
                GridView liter = (GridView) convertView.findViewById(R.id.gv_liter);
                // Rebinds the shared adapter to whatever currentLiters holds after the last gear
                // click.
                literAdapter.setLiters(currentLiters);
                liter.setAdapter(literAdapter);
                liter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int gearPosition=gearAdapter.getSelectedPosition();
                        String gearType=gearAdapter.getItemAt(gearPosition);

                        literAdapter.toggleSelection(position);
                        int literPosition=literAdapter.getSelectedPosition();
                        ModelListInfo.Liter liter=literAdapter.getLiterAt(literPosition);
                        List<ModelInfo>modelInfos=filterModels(modelListInfo.getModelInfos(),gearType,liter);
                        rebuildRows(modelInfos);
                        notifyDataSetChanged();

                    }
                });

                break;
        }
        return convertView;
    }
    /**
     * Measures the name alone and then name plus price with the 14dp paint, and counts whole lines
     * by integer division. With maxLineWidth 300, a name of 250px (0 lines) and a name with price
     * of 320px (1 line) moves the price onto its own line. A price of 0 or below shows the name
     * only.
     */
    private String formatModelName(ModelInfo model){
        String modelName=model.getSimpleName();
        StringBuilder sb=new StringBuilder();
        final double price=model.getPrice();
        if(price>0){
            String priceStr=" "+price;
            float[]widths=new float[modelName.length()];
            paint.getTextWidths(modelName,widths);
            float modelNameWidth=sumWidths(widths);
            widths=new float[(modelName+priceStr).length()];
            paint.getTextWidths(modelName+priceStr,widths);
            float allWidth=sumWidths(widths);
            // Integer division gives the number of fully filled lines, not the line count rounded
            // up.
            int line=(int)(allWidth/maxLineWidth);
            int modelNameLine=(int)(modelNameWidth/maxLineWidth);
            sb.append(modelName);
            if(line>modelNameLine){
                sb.append("\n").append(priceStr.trim());
            }else {
                sb.append(priceStr);
            }
            sb.append(" 万元");
        }else {
            sb.append(modelName);
        }
        return sb.toString();

    }
    private float sumWidths(float[]widths){
        float sum=0;
        for (float width:widths
             ) {
            sum+=width;
        }
        return sum;
    }

    /**
     * A gear or displacement that Util.isValid rejects applies no filter on that field. Both
     * filters must pass for a model to be kept.
     */
    private List<ModelInfo> filterModels(List<ModelInfo> allModels, String gearType, ModelListInfo.Liter liter) {
        List<ModelInfo> m=new ArrayList<>();
        for (ModelInfo model:allModels
             ) {
            if(Util.isValid(gearType)&&!model.getGearType().equals(gearType)){
                continue;
            }
            if(Util.isValid(liter.getValue())&&!model.getLiter().equals(liter.getValue())){
                continue;
            }
            m.add(model);
        }
        return m;
    }

    /**
     * The four filter rows always come first. A year header is added whenever a model's year
     * differs from the previous model's year, so years 2020, 2020, 2019 give header 2020, two
     * models, header 2019, one model. Input that is not grouped by year repeats headers.
     */
    private void rebuildRows(List<ModelInfo>modelInfos) {
        rows.clear();
        rows.add(new ModelRow("手自动档",TYPE_HEADER));
        rows.add(new ModelRow(gearKeys,TYPE_GEAR));
        rows.add(new ModelRow("排量",TYPE_HEADER));
        rows.add(new ModelRow(currentLiters,TYPE_LITER));
        String year="";
        for (ModelInfo model:modelInfos
             ) {
            String curYear=model.getYear();
            if(!year.equals(curYear)) {
                rows.add(new ModelRow(curYear,TYPE_HEADER));
                year=curYear;
            }
            rows.add(new ModelRow(model,TYPE_MODEL));
        }
    }

    /**
     * Used for both header and model rows. Their distinct view types keep a recycled view's tag
     * matching its layout.
     */
    class ModelViewHolder {
        TextView textView;
    }

    private static class ModelRow {
        Object value;
        int viewType;

        ModelRow(Object value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }
    }
}
