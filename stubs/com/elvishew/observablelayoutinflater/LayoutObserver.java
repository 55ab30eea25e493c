// A stand-in for the observablelayoutinflater library (not served): told of each view an
// observed activity inflates.
package com.elvishew.observablelayoutinflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface LayoutObserver {

    void onViewCreated(View view, View parent, String name, Context context, AttributeSet attrs);
}
