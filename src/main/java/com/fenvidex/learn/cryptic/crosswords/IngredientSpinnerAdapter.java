/*
 * A String ArrayAdapter for spinners that leaves its final item out of the count.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last item is a "Pick ..." placeholder. The placeholder is counted out,
 * so it never shows in the drop-down, yet setSelection(getCount()) still shows it as the
 * selection.
 */
public class IngredientSpinnerAdapter extends ArrayAdapter<String> {

    public IngredientSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        // The items must include the placeholder. Three items give a count of 2, and an empty list
        // would give -1.
        return super.getCount() - 1;
    }
}
