/*
 * Backs a list of car models with one text row per model, where each row's root view is itself the
 * TextView showing the model name. Recycled rows are only relabelled, and setModels swaps the
 * whole list and asks attached views to redraw.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.CarModelInfo;

import java.util.List;

public class CarModelAdapter extends BaseAdapter {

    private Context context;
    private List<CarModelInfo> models;
    private LayoutInflater inflater;

    public CarModelAdapter(Context context, List<CarModelInfo> models) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    /**
     * Typed access to the same entry getItem returns; a position outside the list throws from
     * List.get.
     */
    public CarModelInfo getModel(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated layout's root must be a TextView, because the cast below assumes it; a
            // recycled view skips inflation and only gets new text.
            convertView = inflater.inflate(R.layout.vin_result_dialog_item, null);
        }

        ((TextView)convertView).setText(models.get(position).getModelName());
        return convertView;
    }

    /**
     * Replaces the list reference itself, then notifyDataSetChanged makes the attached list view
     * call getCount and getView again.
     */
    public void setModels(List<CarModelInfo> models) {
        this.models = models;
        notifyDataSetChanged();
    }


}
