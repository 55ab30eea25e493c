/*
 * Shows the sleep graph for the controller's date in one of three states: loading, no sleep
 * session, or a recorded session. It uses cached data from HomeDataLoader. onCreateView inflates
 * the layout and caches its child views; bindView must run after it, because every show method
 * uses those fields. bindView looks up the date in the loader's sleep and progress maps. On a miss
 * it queues a load request and shows the loading state.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.widget.GraphLegendView;
import com.obladex.prometheus.common.widget.EvlariaSleepEmptyGraphView;
import com.obladex.prometheus.common.widget.EvlariaSleepGraphView;
import com.obladex.prometheus.common.widget.SimpleCircleProgressView;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.uidata.ActivityGraphData;
import com.obladex.prometheus.ui.home.uidata.ProgressData;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;

import java.util.Arrays;

public class SleepGraphViewController extends BaseHomeViewController {

    private static final String TAG = "SleepGraphFragment";

    private EvlariaSleepGraphView sleepGraphView;
    private EvlariaSleepEmptyGraphView sleepEmptyGraphView;
    private GraphLegendView legendView;
    private TextView loadingTv;
    private TextView sleepTv;
    private SimpleCircleProgressView sleepProgressView;

    /**
     * Both fields are read again from the loader maps on every bindView; processedData is used
     * only in the recorded-session state.
     */
    private SleepUIData mData;
    private ProgressData processedData;

    public SleepGraphViewController(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_x_sleep_graph, container, false);
        loadingTv = (TextView) rootView.findViewById(R.id.sleep_graph_loading_tv);
        sleepTv = (TextView) rootView.findViewById(R.id.sleep_point_tv);
        sleepEmptyGraphView = (EvlariaSleepEmptyGraphView) rootView.findViewById(R.id.misfitx_sleep_empty_graph_view);
        sleepGraphView = (EvlariaSleepGraphView) rootView.findViewById(R.id.sleep_graph_view);

        sleepProgressView = (SimpleCircleProgressView) rootView.findViewById(R.id.sleep_item_progress);
        legendView = (GraphLegendView) rootView.findViewById(R.id.misfitx_sleep_legend_view);
        return rootView;
    }

    @Override
    public void bindView() {
        String date = getDate();
        // The date string is the key for both the sleep map and the progress map.
        mData = HomeDataLoader.getInstance().getSleepUIDataHashMap().get(date);
        processedData = HomeDataLoader.getInstance().getProgressDataHashMap().get(date);
        if(mData == null) {
            HomeDataLoader.getInstance().addNewRequest(date);
            // placeholder entry marks this date as loading until the request finishes
            SleepUIData data = new SleepUIData();
            // Load state 1 is the same value the next branch tests, so any bind for this date
            // before the result arrives shows loading again without queuing another request.
            data.setLoadState(1);
            HomeDataLoader.getInstance().getSleepUIDataHashMap().put(date, data);
            showLoadingSleepContent();
        } else if(mData.getLoadState() == 1) {
            showLoadingSleepContent();
        } else if (mData.getSleepSession() == null) {
            showEmptySleepContent();
        } else {
            showNoneEmptySleepContent();
        }
    }

    private void showLoadingSleepContent() {
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.setText(getContext().getText(R.string.loading_message));
        sleepGraphView.setVisibility(View.INVISIBLE);
        sleepEmptyGraphView.setVisibility(View.VISIBLE);
        // Five empty strings fill the legend slots while loading; showEmptySleepContent fills the
        // same five slots with dots instead.
        String[] emptyLengend = new String[5];
        for (int i = 0; i < emptyLengend.length;++i) {
            emptyLengend[i] = "";
        }
        legendView.setVisibility(View.VISIBLE);
        legendView.setLegends(Arrays.asList(emptyLengend));

        showSleepProgressView();
        // Zero progress against a zero goal; the third argument, 102, is the same in every
        // progress call in this class.
        sleepProgressView.setProgressData(0, 0, 102);
        sleepTv.setVisibility(View.GONE);
    }

    private void showNoneEmptySleepContent() {
        loadingTv.setVisibility(View.INVISIBLE);
        sleepGraphView.setVisibility(View.VISIBLE);
        sleepGraphView.setModel(mData.getSessionData());
        // The empty graph view is set visible in all three states, including beneath the real
        // graph here.
        sleepEmptyGraphView.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.VISIBLE);
        legendView.setLegends(mData.getSleepLegends());

        showSleepProgressView();
        // The progress circle takes seconds slept and the goal from the progress map entry, not
        // from mData.
        sleepProgressView.setProgressData(processedData.getSleepSeconds(), processedData.getSleepGoal(), 102);
        sleepTv.setVisibility(View.VISIBLE);
        // The empty-string prefix makes the concatenation a String for setText; for example, 27000
        // seconds is formatted by DateUtil's seconds display format.
        sleepTv.setText(""+ DateUtil.convertSecondsToTimeDisplayFormatWithSec(processedData.getSleepSeconds()));
    }

    private void showEmptySleepContent() {
        loadingTv.setVisibility(View.INVISIBLE);
        sleepGraphView.setVisibility(View.INVISIBLE);
        sleepEmptyGraphView.setVisibility(View.VISIBLE);
        // A new ActivityGraphData gives the empty graph its default contents.
        sleepEmptyGraphView.setGraphData(new ActivityGraphData(), false);
        String[] noSleepLengend = new String[5];
        for (int i = 0; i < noSleepLengend.length;++i) {
            noSleepLengend[i] = ".";
        }
        legendView.setVisibility(View.VISIBLE);
        legendView.setLegends(Arrays.asList(noSleepLengend));
        // Unlike the loading state, which shows an empty circle, no progress circle is shown when
        // the day has no sleep.
        hideSleepProgressView();
        sleepTv.setVisibility(View.GONE);
    }


    public void hideSleepProgressView() {
        sleepProgressView.setVisibility(View.INVISIBLE);
    }

    public void showSleepProgressView() {
        sleepProgressView.setVisibility(View.VISIBLE);
    }
}
