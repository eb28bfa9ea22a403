package com.ralrevel.price.component;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows can be picked, e.g. for deleting: selection mode on or off, and the
 * positions picked. Subclasses draw a row's check state from these.
 */
public abstract class SelectableSwipeAdapter extends BaseAdapter {
    protected boolean selectionMode;
    protected final List<Integer> selectedPositions = new ArrayList<>();

    /** Turning selection mode on or off starts from an empty selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /** The picked positions; the screen changes this list in place. */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }
}
