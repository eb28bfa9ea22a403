/*
 * Turns a map of titled sections into one flat ListView sequence, where each section title becomes
 * a header row followed by that section's items. buildHeaders records which positions are headers
 * and the total row count. getItemViewType, getItem, isEnabled and getView all read that record.
 * getItemAt maps an item row back to its section list. Subclasses supply bindItem to fill an item
 * view. When the section data changes, notifyDataSetChanged must be called so the positions are
 * recomputed before the list redraws.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.ralrevel.price.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带分组的适配器的抽像类
 * @param <T>数据类型
 */
public abstract class GroupedAdapter<T> extends BaseAdapter{

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Keyed by row position. Only header rows have an entry, so a null lookup means the row is an
     * item.
     */
    private SparseArray<String>headers=new SparseArray<>();
    private LinkedHashMap<String,List<T>> sections;
    protected Context context;

    private int itemLayout;
    /**
     * Holds the total number of rows, headers and items together, which getCount returns.
     */
    private int headerCount =0;

    /**
     *
     * @param context 上下文环境
     * @param sections 数据
     * @param itemLayout item完整布局，必须包parentLayout.parentLayout下有Header（TextView-R.id.group)与item（R.id.item)
     */
    public GroupedAdapter(Context context, LinkedHashMap<String, List<T>> sections, @LayoutRes int itemLayout) {
        this.context = context;
        this.sections = sections;
        this.itemLayout=itemLayout;
        buildHeaders();
    }

    /**
     * Walks the sections in insertion order, which is why a LinkedHashMap is required. Each header
     * takes one position and its items take the next list.size() positions. For example,
     * {"A":[x,y],"B":[z]} puts headers at 0 and 3 and gives 5 rows.
     */
    private void buildHeaders() {
        if(sections==null){
            return;
        }
        headers.clear();
        int position=0;
        for (Map.Entry<String, List<T>>entry:sections.entrySet()
                ) {
            headers.put(position++,entry.getKey());
            List<T>list=entry.getValue();
            position+=list.size();
            headerCount=position;
        }
        if(sections.size()==0){
            headerCount=0;
        }
    }

    /**
     * Receives the R.id.item child of the inflated layout, not the whole row.
     */
    public abstract void bindItem(View convertView, T data);

    @Override
    public int getItemViewType(int position) {
        if(headers.get(position)!=null)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return headerCount;
    }

    @Override
    public Object getItem(int position) {
        if(headers.get(position)!=null){
            return headers.get(position);
        }
        return getItemAt(position);
    }
    /**
     * Precondition: position must be an item row. The method steps back to the nearest header, and
     * the offset past that header is the index in the section. With headers at 0 and 3, position 2
     * stops at in=0 on "A" and returns A's element at index 2-0-1=1.
     */
    public T getItemAt(int position){
        int in=position;
        String header="";
        while (in>0){
            header=headers.get(--in);
            if(header!=null)
                break;
        }
        return sections.get(header).get(position-in-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=LayoutInflater.from(this.context).inflate(itemLayout,parent,false);
        }
        View view;
        if(getItemViewType(position)==TYPE_HEADER){
            TextView header=convertView.findViewById(R.id.group);
            view=header;
            header.setText(getHeaderAt(position));
        }else {
            view = convertView.findViewById(R.id.item);
            T data = getItemAt(position);
            bindItem(view,data);
        }
        // The returned child becomes the list row itself, so it leaves the inflated parent and needs AbsListView params.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return headers.get(position)==null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first means positions are current before the list asks for rows.
        buildHeaders();
        super.notifyDataSetChanged();
    }

    protected String getHeaderAt(int position) {
        return headers.get(position);
    }
}
