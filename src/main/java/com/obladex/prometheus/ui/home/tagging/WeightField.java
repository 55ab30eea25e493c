/*
 * A weight field labelled with the weight string resource; it edits through a WeightEditor and
 * shows the text that Weight.getHumanWeight returns.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Weight;

/**
 * A weight, shown in its display unit.
 */
public class WeightField extends ValueField<Weight> {

    public WeightField(Weight weight, int size, WeightEditor weightEditor) {
        super(R.string.weight, weight, size, weightEditor);
    }

    @Override
    protected String formatValue(Context context, Weight weight) {
        return weight.getHumanWeight();
    }
}
