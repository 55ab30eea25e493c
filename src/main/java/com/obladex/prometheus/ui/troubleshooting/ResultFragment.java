/*
 * Ends a troubleshooting flow with a title and summary picked by a result code from the arguments,
 * and with a button that closes the host activity. onCreateContentView supplies the button to the
 * base class, and onViewCreated then fills in the text. The code indexes TITLES and SUMMARIES
 * directly, so the two arrays must stay in the same order.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obladex.prometheus.R;

/**
 * Last screen of a troubleshooting flow, telling how it ended: 0 when syncing works again, 1 when
 * the battery is likely low, 2 when a ticket went to support. Its button closes the flow.
 */
public class ResultFragment extends TroubleShootingFragment {
    private static final String ARG_RESULT = "result";

    /**
     * Entry i of TITLES and entry i of SUMMARIES describe the same outcome.
     */
    private static final int[] TITLES = {R.string.tsg_result_synced_title,
            R.string.tsg_result_battery_low_title, R.string.tsg_result_ticket_submitted_title};
    private static final int[] SUMMARIES = {R.string.tsg_result_synced_summary,
            R.string.tsg_result_battery_low_summary, R.string.tsg_result_ticket_submitted_summary};

    public static ResultFragment newInstance(int result) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        Button button = new Button(inflater.getContext());
        button.setText(R.string.ok_thanks);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, with its exit transition where the platform
                // has one, rather than popping only this fragment.
                ActivityCompat.finishAfterTransition(getActivity());
            }
        });
        return button;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int result = getArguments().getInt(ARG_RESULT);
        // A missing argument reads as 0 and shows the synced texts; any code other than 0, 1 or 2
        // throws ArrayIndexOutOfBoundsException.
        setTitle(TITLES[result]);
        setSummary(SUMMARIES[result]);
    }
}
