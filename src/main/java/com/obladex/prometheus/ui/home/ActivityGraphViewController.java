/*
 * Controls one home-screen card for a single date: an activity graph, legend, points-versus-goal
 * text and a circular progress view. bindView looks up the date in three shared maps held by
 * HomeDataLoader. If there is no graph entry, it requests the date and stores a placeholder in
 * load state 1 so later binds do not request it again. A graph entry in state 1 shows the loading
 * layout, and any other state draws the cached data.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.GraphLegendView;
import com.obladex.prometheus.common.widget.EvlariaActivityGraphView;
import com.obladex.prometheus.common.widget.SimpleCircleProgressView;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.uidata.ActivityGraphData;
import com.obladex.prometheus.ui.home.uidata.NotableEventUIData;
import com.obladex.prometheus.ui.home.uidata.ProgressData;

import java.util.Arrays;

public class ActivityGraphViewController extends BaseHomeViewController {

    private EvlariaActivityGraphView activityGraphView;
    private GraphLegendView legendView;

    private TextView loadingTv;
    
    /**
     * The three fields below are reloaded from the loader's maps on every bindView, keyed by the
     * date from getDate.
     */
    private ActivityGraphData mData;
    private ProgressData processedData;
    
    private TextView activityTv;
    private TextView goalTv;
    private SimpleCircleProgressView activityProgressView;
    
    private NotableEventUIData eventUIData;


    public ActivityGraphViewController(Context c) {
        super(c);
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_x_activity_graph,
                container, false);
        activityGraphView = (EvlariaActivityGraphView) rootView.findViewById(R.id.misfitx_activity_graph_view);
        legendView = (GraphLegendView) rootView .findViewById(R.id.misfitx_activity_legend_view);
        loadingTv = (TextView) rootView.findViewById(R.id.activity_graph_loading_tv);

        activityTv = (TextView) rootView.findViewById(R.id.activity_point_tv);
        goalTv = (TextView)rootView.findViewById(R.id.activity_goal_tv);
        
        activityProgressView = (SimpleCircleProgressView) rootView.findViewById(R.id.activity_item_progress);
        return rootView;
    }

    @Override
    public void bindView() {
        String date = getDate();
        mData = HomeDataLoader.getInstance().getActivityGraphDataHashMap().get(date);
        processedData = HomeDataLoader.getInstance().getProgressDataHashMap().get(date);
        eventUIData = HomeDataLoader.getInstance().getNotableEventUIDataHashMap().get(date);
        if (null == mData) {
            // The request is made before the placeholder is stored. The placeholder then makes a
            // second bind for the same date take the loading branch instead of requesting again.
            HomeDataLoader.getInstance().addNewRequest(date);
            ActivityGraphData data = new ActivityGraphData();
            // load state 1: loading
            data.setLoadState(1);
            HomeDataLoader.getInstance().getActivityGraphDataHashMap().put(date,data);
            showLoading();
        } else if (mData.getLoadState() == 1) {
            showLoading();
        } else {
            refreshView();
        }
    }

    private void showLoading() {
        // Five empty labels keep the legend row laid out while the graph itself is hidden.
        String[] emptyLegend = { "", "", "", "", "" };
        legendView.setLegends(Arrays.asList(emptyLegend));
        // Points and goal are both 0, so the ring shows as empty while loading.
        activityProgressView.setProgressData(0, 0, 101);
        loadingTv.setVisibility(View.VISIBLE);
        activityTv.setVisibility(View.GONE);
        goalTv.setVisibility(View.GONE);
        activityProgressView.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.VISIBLE);
        activityGraphView.setVisibility(View.GONE);
    }

    private void refreshView() {
        legendView.setLegends(mData.getLegends());
        // Uses processedData along with mData, so the progress entry for this date must be present
        // once the graph entry has left the loading state.
        activityProgressView.setProgressData(processedData.getActivityPoints(), processedData.getActivityGoal(), 101 );
        activityTv.setText(String.valueOf(processedData.getActivityPoints()));
        goalTv.setText("of " + processedData.getActivityGoal());
        activityGraphView.setGraphData(mData, true);
        // mark the goal position only for activity goal events
        if(eventUIData != null && eventUIData.getType() == 0 && 
           (eventUIData.getEventType() == 2 || eventUIData.getEventType() == 7) ){
            activityGraphView.setGoalXAxisPostion(eventUIData.getxAxisPositonRation());
        } else{
            activityGraphView.setGoalXAxisPostion(0);
        }
        // These visibility changes undo showLoading: the loading text is hidden and the texts and
        // graph are shown.
        loadingTv.setVisibility(View.GONE);
        activityTv.setVisibility(View.VISIBLE);
        goalTv.setVisibility(View.VISIBLE);
        activityProgressView.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.VISIBLE);
        activityGraphView.setVisibility(View.VISIBLE);
    }

    
}
