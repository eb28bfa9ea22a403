package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/** A column of choices, one checked at a time; a tap reports the choice's text and position. */
public class CheckGroup extends RadioGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(String s, int position);
    }

    private final List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public CheckGroup(Context context) {
        this(context, null);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(items.get(i));
            final int position = i;
            button.setOnClickListener(v -> {
                if (listener != null) listener.onItemSelected(items.get(position), position);
            });
            addView(button);
        }
    }

    /** Checks the choice at state; an index outside the list leaves none checked. */
    public void setState(int state) {
        if (state >= 0 && state < getChildCount()) ((RadioButton) getChildAt(state)).setChecked(true);
    }

    public void setCheckChangeListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
