/*
 * Shows a weight story card with a line chart inserted above the card's numbers, or a loading text
 * until day labels arrive. refresh applies the base card settings, then either hides the chart for
 * cards whose session source is 1000 or draws the given data. The last charted data is kept so
 * that refreshLineChartViewAndSummary can redraw the chart and the summary later.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.WeightUIData;

public class WeightStoryCardView extends AbstractStoryCardView{
	private EvlariaLineChartView evlariaXLineChartView;
	private TextView loadingTextView;
	/**
	 * Data from the latest refresh that took the chart path; null after a refresh that hid the
	 * chart.
	 */
	private WeightUIData mWeightUIdata;
	public WeightStoryCardView(Context context) {
		super(context);
	}

	public WeightStoryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	@Override
	protected void setupViews(Context context, AttributeSet attrs) {
		super.setupViews(context, attrs);
		evlariaXLineChartView = (EvlariaLineChartView) this.findViewById(R.id.weight_card_chart_view);
		loadingTextView = (TextView) findViewById(R.id.weight_card_chart_loading_tv);
	}
	
	/**
	 * data and its weight session must be non-null. The hidden-chart path adds bottom padding
	 * under the number view and clears the kept data.
	 */
	public void refresh(int cardColor, WeightUIData data, boolean showNumberLayer, boolean showEditButton, boolean showFooter, boolean showHeader, boolean showNoData){
		super.refresh(cardColor, showNumberLayer, showEditButton, showFooter, showHeader, showNoData);
		if(isThirdPartyCard(data)){
			mWeightUIdata = null;
			hideLineChart();
			mNumberView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.story_card_number_padding), 0, getResources().getDimensionPixelSize(R.dimen.story_card_action_button_margin));
		}else{
			mNumberView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.story_card_number_padding), 0, 0);
			refreshLineChartView(data);
		}
	}
	
	/**
	 * The data is kept even when it has no day labels; the chart then stays hidden behind the
	 * loading text.
	 */
	private void refreshLineChartView(WeightUIData weightUIData){
		mWeightUIdata = weightUIData;
		if(weightUIData.getDayLabels()!=null){
			loadingTextView.setVisibility(View.GONE);
			evlariaXLineChartView.setDrawSingleLine(true);
			evlariaXLineChartView.setVisibility(View.VISIBLE);
			evlariaXLineChartView.setHighLightPoint(weightUIData.getIndexOfWeek());
			evlariaXLineChartView.setGraphData(weightUIData.getDayLabels(), weightUIData.getLabelInterval(), weightUIData.getLineValues(), weightUIData.getLocalGoals(),2,weightUIData.getWeightUnit());
		}else{
			loadingTextView.setVisibility(View.VISIBLE);
			evlariaXLineChartView.setVisibility(View.GONE);
		}
	}

	
	private void hideLineChart(){
		loadingTextView.setVisibility(View.GONE);
		evlariaXLineChartView.setVisibility(View.GONE);
	}
	
	public  void refreshLineChartViewAndSummary(){
		// Nothing happens unless the latest refresh supplied chart data.
		if(mWeightUIdata!=null){
			refreshLineChartView(mWeightUIdata);
			getNumberView().setValues(mWeightUIdata.getSummaryString(), false, 2);
		}
	}
	
	@Override
	protected void inflateView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The base layout must be inflated before its content container can be found.
		super.inflateView(context);
		// The chart goes first in the card's content, above the numbers.
		ViewGroup content = (ViewGroup) findViewById(R.id.story_card_abstract_linear_layout);
		// attachToRoot is false so that addView can place the chart at index 0.
		content.addView(inflater.inflate(R.layout.misfitx_story_weight_card_layout, content, false), 0);
	}

	
	public void dismissChartTips(){
		// The chart field stays null until setupViews assigns it.
		if(evlariaXLineChartView!=null){
			evlariaXLineChartView.dismissLineTooltip();
		}
	}
	
	private boolean isThirdPartyCard(WeightUIData weightUIData){
		// Compares the session source with the literal 1000; any other value takes the chart path.
		return weightUIData.getWeightSession().getSource()==1000;
				
	}
}
