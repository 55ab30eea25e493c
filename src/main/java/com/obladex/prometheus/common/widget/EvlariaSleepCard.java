/*
 * Inflates a card with a start time, an end time and a sleep graph, and gives itself padding,
 * full-width wrap-height layout params and a vertical orientation. setValues copies the two time
 * strings from a SleepUIData and passes its session data to the graph view.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;

public class EvlariaSleepCard extends LinearLayout {

    private TextView startTimeTv;
    private TextView endTimeTv;
    private EvlariaSleepGraphView sleepGraphView;

    public EvlariaSleepCard(Context context) {
        super(context);
        init(context, null);
    }

    public EvlariaSleepCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, Object o) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.misfitx_sleep_card_view, this, true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same padding dimension is used on the left, right and bottom, and the top gets none.
        setPadding(getResources().getDimensionPixelSize(R.dimen.story_card_sleep_card_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.story_card_sleep_card_padding),
                getResources().getDimensionPixelSize(R.dimen.story_card_sleep_card_padding)
        );
        setLayoutParams(lp);
        setOrientation(VERTICAL);

        startTimeTv = (TextView) findViewById(R.id.misfitx_sleep_card_start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.misfitx_sleep_card_end_time_tv);
        sleepGraphView = (EvlariaSleepGraphView) findViewById(R.id.misfitx_sleep_card_graph_view);
    }


    /**
     * sleepUIData must not be null, and each call replaces all three displayed values.
     */
    public void setValues(SleepUIData sleepUIData) {
        startTimeTv.setText(sleepUIData.getStartTimeStr());
        endTimeTv.setText(sleepUIData.getEndTimeStr());
        sleepGraphView.setModel(sleepUIData.getSessionData());
    }
}
