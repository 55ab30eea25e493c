package com.obladex.prometheus.ui;

import android.content.Intent;

/**
 * A tab fragment of the home screen that wants the activity's back presses and results.
 */
public interface ActivityEventConsumer {

    /**
     * True when the fragment handled back, so the activity does nothing more.
     */
    boolean onBack();

    /**
     * Every result the home activity gets, whoever asked for it.
     */
    void onParentActivityResult(int requestCode, int resultCode, Intent data);

}
