/*
 * Lists provinces as text rows and keeps an alphabetical section index built from the first letter
 * of each province's sld value. The constructor walks the input in order and records a new section
 * whenever that letter changes, along with the row where the section starts, so the input should
 * already be grouped by letter. getSections, prependHeaders and getSectionPosition expose this
 * index to callers.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter2  extends BaseAdapter {

    private ArrayList<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();
    private Map<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
    private List<String> sectionLetters = new ArrayList<String>();
    private Context context;

    public ProvinceAdapter2(Context context, List<ProvinceInfo> provinces) {
        this.context = context;
        if (provinces.size() > 1) {
            String lastHeader = "";
            // For example, sld values "ah", "bj" and "cq" give sections A, B and C starting at
            // rows 0, 1 and 2. A letter that reappears later is added again, and its map entry is
            // overwritten with the later start.
            for (ProvinceInfo province : provinces) {
                // A null or empty sld value throws here.
                String header = String.valueOf(province.getSld().toUpperCase().charAt(0));
                if (!header.equals(lastHeader)) {
                    sectionLetters.add(header);
                    sectionIndexMap.put(header, this.provinces.size());
                    lastHeader = header;
                }
                this.provinces.add(province);
            }
        }
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String[] getSections() {
        // The array is sized from the map, which is smaller than the letter list when letters
        // repeat; in that case toArray allocates a new array of the right length.
        return sectionLetters.toArray(new String[sectionIndexMap.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.prov_item, parent, false);
        }
        ((TextView)convertView).setText(provinces.get(position).getProvinceName());
        return convertView;
    }

    /**
     * The caller's headers come first, followed by the section letters; for example, the header
     * "#" with letters A and B gives "#", "A", "B".
     */
    public String[] prependHeaders(String... headers) {
        String[] result = new String[sectionLetters.size() + headers.length];
        for (int i = 0; i < result.length; ++i) {
            if (i < headers.length) {
                result[i] = headers[i];
            } else {
                result[i] = sectionLetters.get(i - headers.length);
            }
        }
        return result;
    }

    /**
     * An unknown letter maps to position 0, the top of the list.
     */
    public int getSectionPosition(String section) {
        Integer pos = sectionIndexMap.get(section);
        return (pos == null ? 0 : pos);
    }

}
