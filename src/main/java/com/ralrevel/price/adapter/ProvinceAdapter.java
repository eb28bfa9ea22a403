/*
 * Builds province rows grouped by initial. A header row is inserted before each run of provinces
 * with the same initial, and the header's row index is recorded so an index bar can jump to it.
 * getInitials, withInitials and getPositionForInitial serve that bar. getView recycles views per
 * type with a holder that caches the single TextView.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.ProvinceInfo;
import com.ralrevel.price.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PROVINCE = 1;
    private List<ProvinceRow>rows=new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps an initial to its header row index. A later run with the same initial overwrites the
     * earlier index.
     */
    private Map<String,Integer>initialIndexes=new HashMap<>();
    private List<String> initials=new ArrayList<>();

    private static class ProvinceRow{
        Object value;
        int viewType;

        ProvinceRow(Object value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }
    }

    public ProvinceAdapter(Context context, List<ProvinceInfo> data) {

        this.context=context;
        inflater=LayoutInflater.from(context);
        String groupName="";
        // A single province is shown alone with no header, and initials stays empty.
        if(data.size()==1) {
            rows.add(new ProvinceRow(data.get(0), TYPE_PROVINCE));
        }else{
            for (ProvinceInfo province:data
                    ) {
                String curInitial=province.getInitial();
                // Grouping compares only with the previous initial, so the data should arrive
                // sorted by initial. Input A, A, B gives rows [A header, A1, A2, B header, B1]
                // with A→0 and B→3.
                if(!curInitial.equals(groupName)){
                    groupName=curInitial;
                    initials.add(curInitial);
                    initialIndexes.put(curInitial,rows.size());
                    rows.add(new ProvinceRow(groupName,TYPE_HEADER));
                }
                rows.add(new ProvinceRow(province,TYPE_PROVINCE));
            }
        }

    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).value;
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (rows != null && position >= 0 && position < getCount())
            return rows.get(position).viewType;
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position)!=TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public String[] getInitials() {
        return initials.toArray(new String[initialIndexes.size()]);
    }

    /**
     * Unknown initials map to 0, the top of the list.
     */
    public int getPositionForInitial(String initial) {
        Integer index=initialIndexes.get(initial);
        return index==null?0:index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type=getItemViewType(position);
        ProvinceViewHolder holder;
        if(convertView==null){
            holder=new ProvinceViewHolder();
            TextView textView;
            switch (type){
                case TYPE_HEADER:
                    // Inflated with no parent, so the row height is set explicitly below, 30dp for
                    // headers and 40dp for provinces.
                    convertView= inflater.inflate(R.layout.listview_item_header, null);
                    textView = convertView.findViewById(R.id.categorytitle);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtil.dp2pxInt(context,30)));
                    holder.textView=textView;
                    convertView.setTag(holder);
                    break;
                case TYPE_PROVINCE:
                    convertView = inflater.inflate(R.layout.city_item, null);
                    convertView.setBackgroundColor(Color.WHITE);
                    holder.textView = (TextView) convertView;
                    // The city_item root itself is the TextView, so the holder keeps the root
                    // view.
                    holder.textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtil.dp2pxInt(context,40)));

                    convertView.setTag(holder);
                    break;
            }
        }else {
            holder= (ProvinceViewHolder) convertView.getTag();
        }
        switch (type){
            case TYPE_HEADER:
                String initial=(String)getItem(position);
                holder.textView.setText(initial);
                break;
            case TYPE_PROVINCE:
                ProvinceInfo province=(ProvinceInfo)getItem(position);
                holder.textView.setText(province.getProvinceName());
                break;
        }
        return convertView;
    }
    /**
     * Puts the given entries before the recorded initials. For example, pre {"#"} with initials
     * [A, B] gives ["#", "A", "B"].
     */
    public String[] withInitials(String ... pre){
        String[]initials=new String[initialIndexes.size()+pre.length];
        for (int i=0;i<initials.length;i++){
            if(i<pre.length){
                initials[i]=pre[i];
            }else {
                initials[i]=this.initials.get(i-pre.length);
            }
        }
        return initials;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    static class ProvinceViewHolder{
        TextView textView;

    }
}
