/*
 * Feeds one ListView with a car-model picker: a gear-type grid and a displacement grid, each under
 * a text header, then the models grouped under year headers. The constructor takes the gear names
 * and a sorted displacement list without repeats from the model list's gear map, then calls
 * buildItems to flatten everything into items. A click in either grid reads both grids' current
 * selections and filters the full model list through filterModels. It then rebuilds items and
 * calls notifyDataSetChanged, so the list redraws with the new rows. Only model rows are
 * clickable.
 */
package com.peldevia.amoycar.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.data.LiterInfo.Liter;
import com.peldevia.amoycar.data.ModelInfo;
import com.peldevia.amoycar.data.ModelListInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.amoycar.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 车型列表
 * 
 */
public class ModelListAdapter extends BaseAdapter {
	
	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to 3 because
	 * getViewTypeCount reports 4.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_MODEL  = 1;
	private static final int TYPE_GEAR   = 2;
	private static final int TYPE_LITER  = 3;

	/**
	 * Flat row list rebuilt by buildItems; each entry pairs a row's value with its view type.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();

	private ModelListInfo  modelListInfo;

	private LayoutInflater   inflater;
	
	private List<String>     gearNames;
	/**
	 * allLiters holds every displacement across all gears; displayLiters is what the liter grid
	 * shows, either allLiters or the list for the selected gear.
	 */
	private List<Liter>      allLiters;
	private List<Liter>      displayLiters;

	private ConditionAdapter gearAdapter;
	private LiterAdapter     literAdapter;
	
	/**
	 * Measures model names at 14dp so formatModelName can tell whether adding the price makes the
	 * text wrap onto another line of maxWidth.
	 */
	private Paint		     paint;
	private float		     maxWidth; // 文字的最大宽度
	
	public ModelListAdapter(Context context, ModelListInfo modelListInfo, float maxWidth) {
		inflater            = LayoutInflater.from(context);
		
        paint               = new Paint();
        paint.setTextSize(ViewUtils.dpToPxFloat(context, 14.0F));
        this.maxWidth = maxWidth;
        
		this.modelListInfo = modelListInfo;
		
		// 准备车型条件数据
		gearNames           = new ArrayList<String>();
		allLiters           = new ArrayList<Liter>();
		Map<String, List<Liter>> gearMap = modelListInfo.getGearMap();
		// Gear names follow the gear map's key iteration order; a displacement offered by several
		// gears is added once, with contains relying on Liter's equals.
		for (String gearName : gearMap.keySet()) {
			// 添加档位
			gearNames.add(gearName);
			// 添加对应的排量
			List<Liter> gearLiters = gearMap.get(gearName);
			for (Liter liter : gearLiters) {
				if (allLiters.contains(liter)) continue;
				allLiters.add(liter);
			}
		}
		
		// 排量排序
		Collections.sort(allLiters, (Liter o1, Liter o2) -> Float.compare(Float.valueOf(o1.getValue()), Float.valueOf(o2.getValue())));
		// After the numeric sort above (for example 1.5, 1.6, 2.0), displayLiters starts out as
		// the same list object as allLiters, so the liter grid first lists every displacement.
		displayLiters = allLiters;
		
		// 档位适配器
		gearAdapter  = new ConditionAdapter(context, gearNames, 70);
		// 排量适配器
		literAdapter = new LiterAdapter(context, displayLiters, 50);
		
		// The first build includes every model; later calls pass the filtered list.
		buildItems(this.modelListInfo.getModelInfos());
	}
	
	/**
	 * Rows come out in a fixed order: gear header, gear grid, liter header and liter grid at
	 * positions 0 to 3, then the models. A year header is inserted whenever a model's year differs
	 * from the previous model's, so a year gets one header only if its models are adjacent; for
	 * example, years 2019, 2019, 2020 give header 2019, two models, header 2020, one model.
	 */
	private void buildItems(List<ModelInfo> modelInfos) {
		items.clear();
		
		/** 选择车型条件 */
		items.add(new ListItem("手自动档", TYPE_HEADER));
		items.add(new ListItem(gearNames, TYPE_GEAR));
		items.add(new ListItem("排量", TYPE_HEADER));
		// Stores whatever list displayLiters points to at rebuild time.
		items.add(new ListItem(displayLiters, TYPE_LITER));
		
		/** 车型列表 */
		String currentYear = "";
		for (ModelInfo modelInfo : modelInfos) {
			String year = modelInfo.getYear();
			if (!currentYear.equals(year)) {
				items.add(new ListItem(year, TYPE_HEADER));
				currentYear = year;
			}
			
			items.add(new ListItem(modelInfo, TYPE_MODEL));
		}
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (null != items && position >= 0 && position <  getCount()) {
			return items.get(position).value;
		} else {
			return null;
		}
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
    	// Out-of-range positions fall back to the header type.
    	if (null != items && position >= 0 && position <  getCount()) {
			return items.get(position).type;
		} else {
			return 0;
		}
    }
	
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
	
    @Override
    public boolean isEnabled(int position) {
    	// Headers and the two filter rows are not clickable; only model rows report item clicks.
    	return getItemViewType(position) == TYPE_MODEL;
    }

	/**
	 * Caches the single TextView of a header or model row on the view's tag; the list only passes
	 * back a convertView of the same view type, so the holder always belongs to the right layout.
	 */
	static class ViewHolder {
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_HEADER:
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_model_year, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.caryear);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // For header rows the stored value is the header text itself.
            holder.textView.setText(getItem(position).toString());
            break;
		case TYPE_MODEL:
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_model_detail, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.cardetail);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            
            String info = formatModelName((ModelInfo) getItem(position));
            viewHolder.textView.setText(info);
            break;
		case TYPE_GEAR:
            // Filter rows are inflated fresh on every call, ignoring convertView, and the shared
            // grid adapter and click listener are attached again each time.
            convertView        = inflater.inflate(R.layout.car_gear_condition_item, parent, false);
            GridView gvGear    = (GridView) convertView.findViewById(R.id.gv_gear);
            gvGear.setAdapter(gearAdapter);
            gvGear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                	// The index is set and then read back from the adapter, so the gear used below
                	// is whatever ConditionAdapter reports as selected.
                	gearAdapter.setSelectedIndex(position);
                	int selectedGearIndex = gearAdapter.getSelectedIndex();
                	String selectedGear = gearAdapter.getItemText(selectedGearIndex);
                	
                	int selectedLiterIndex = literAdapter.getSelectedIndex();
                	Liter selectedLiter = literAdapter.getLiter(selectedLiterIndex);
                	
                	// With a gear chosen, the liter grid narrows to that gear's list from the gear
                	// map. If the current displacement isn't offered for that gear, its selection
                	// is cleared and a blank Liter takes its place, so the old value is no longer
                	// passed to filterModels. Otherwise the grid goes back to all displacements.
                	if (CommonUtil.isValidString(selectedGear)) {
                		displayLiters = modelListInfo.getGearMap().get(selectedGear);
                		if (!displayLiters.contains(selectedLiter)) {
                			literAdapter.setSelectedIndex(-1);
                			selectedLiter = new Liter("", "");
                		}
                	} else {
                		displayLiters = allLiters;
                	}

                    List<ModelInfo> filteredModelInfos = filterModels(modelListInfo.getModelInfos(), selectedGear, selectedLiter);

                    // 重新构建Items
                    buildItems(filteredModelInfos);
                    
                    // The liter row is redrawn through getView, which pushes the new displayLiters
                    // into literAdapter.
                    notifyDataSetChanged();
                }
            });
            break;
		case TYPE_LITER:
            convertView        = inflater.inflate(R.layout.car_liter_condition_item, parent, false);
            GridView gvLiter   = (GridView) convertView.findViewById(R.id.gv_liter);
            // Brings the liter adapter in line with the list chosen by the last gear click.
            literAdapter.setItems(displayLiters);
            gvLiter.setAdapter(literAdapter);
            gvLiter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                	// Unlike a gear click, this leaves displayLiters unchanged and only filters
                	// the models again.
                	int selectedGearIndex = gearAdapter.getSelectedIndex();
                	String selectedGear = gearAdapter.getItemText(selectedGearIndex);
                	
                	literAdapter.setSelectedIndex(position);
                	int selectedLiterIndex = literAdapter.getSelectedIndex();
                	Liter selectedLiter = literAdapter.getLiter(selectedLiterIndex);
                	
                    List<ModelInfo> filteredModelInfos = filterModels(modelListInfo.getModelInfos(), selectedGear, selectedLiter);

                    // 重新构建Items
                    buildItems(filteredModelInfos);
                    
                    notifyDataSetChanged();
                }
            });
            break;
		}
		
		return convertView;
	}
	
	/**
	 * Builds the model row text: the name, a space, the price, then the unit 万元; a zero or
	 * negative price returns only the name, without the unit. Line count is estimated as total
	 * text width divided by maxWidth, truncated. For example, with maxWidth 300, a name 280 wide
	 * gives 0 and the name plus price at 330 wide gives 1, so the price moves to its own line.
	 */
	private String formatModelName(ModelInfo modelInfo) {
		String simpleName = modelInfo.getSimpleName();
		double price = modelInfo.getPrice();
		if (price <= 0) return simpleName;
		
		// Uses the double's string form, so 12.5 becomes a space followed by 12.5; the space is
		// trimmed off when the price goes onto a new line.
		String priceString = " " + price;
		float[] temp = new float[simpleName.length()];
        paint.getTextWidths(simpleName, temp);
        float w1 = sum(temp);// 本身的宽度
        
        String nameWithPrice = simpleName + priceString;
        temp = new float[nameWithPrice.length()];
        paint.getTextWidths(nameWithPrice, temp);
        float w2 = sum(temp); // 加了价格的宽度，是不是换行了，就看是不是比原来多了一行了
        
        // 多了一行时，把价格放到下一行
        String result = ((int) (w2 / maxWidth) > (int) (w1 / maxWidth)) ? 
        		simpleName + "\n" + priceString.trim() : nameWithPrice;

        return result + " 万元";
    }
	
	/**
	 * Adds up the per-character widths from getTextWidths to give the width of the whole string;
	 * an empty array gives 0.
	 */
	private float sum(float[] data) {
        float result = 0.0F;
        for (float i : data) {
            result = result + i;
        }
        return result;
    }
	
	/**
	 * 根据选中的档位和排量过滤搜索的结果
	 * @param allModelInfos 所有车型信息
	 * @param selectedGear  档位
	 * @param selectedLiter 排量
	 */
	private List<ModelInfo> filterModels(List<ModelInfo> allModelInfos, String selectedGear, Liter selectedLiter) {
		// Keeps models in their original order. Each criterion applies only when
		// CommonUtil.isValidString accepts the selected gear or liter value, so if neither is
		// accepted every model passes.
		List<ModelInfo> filterModels = new ArrayList<ModelInfo>();
		
		for (ModelInfo modelInfo : allModelInfos) {
            // 是否根据档位选择
            if (CommonUtil.isValidString(selectedGear) && !modelInfo.getGearType().equals(selectedGear)) {
                continue;
            }
            // 是否根据排量选择
            if (CommonUtil.isValidString(selectedLiter.getValue()) && !modelInfo.getLiter().equals(selectedLiter.getValue())) {
                continue;
            }
            
            filterModels.add(modelInfo);
		}
		
		return filterModels;
	}
	
	/**
	 * Headers hold a String, the gear row a List of String, the liter row a List of Liter and
	 * model rows a ModelInfo; getView casts the value according to type.
	 */
	private static class ListItem {
		Object value;
		int type;

		ListItem(Object value, int type) {
			this.value = value;
			this.type  = type;
		}
	}
	
}
