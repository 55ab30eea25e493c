/*
 * Lays out a vertical list of radio rows, one per title, with a line between rows, inside a holder
 * inflated from a layout. radioBtns and radioTvs are filled in the same order, so an index refers
 * to the same row in both. A click on a row reads the row's index from its view tag and calls
 * setSelectedIndex with a callback, which checks only that radio and tells the listener the new
 * index, the old index and the group tag.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.util.ArrayList;
import java.util.List;

public class ShineSettingVerticalRadioGroup extends LinearLayout {
    protected LinearLayout layoutHolder;
    protected List<RadioButton> radioBtns = new ArrayList<RadioButton>();
    protected List<TextView> radioTvs = new ArrayList<TextView>();
    /**
     * Starts at 0 before any choice; deselectAll sets it to -1.
     */
    int selectedIndex;
    private OnChangedValueListener listener;
    /**
     * Group tag passed to the listener; it is separate from the view tag of Object type.
     */
    private int tag = 0;
    
    public ShineSettingVerticalRadioGroup(Context context) {
        super(context);
        setupLayout(context);
    }

    public ShineSettingVerticalRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public ShineSettingVerticalRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_vertical_group_layout, this, true);

        layoutHolder = (LinearLayout) this.findViewById(R.id.setting_vertical_group_linear_layout);
    }

    public void deselectAll() {
        int nRadios = radioBtns.size();

        for (int i = 0; i < nRadios; i++) {
            radioBtns.get(i).setChecked(false);
        }
        selectedIndex = -1;
    }

    /**
     * Out-of-range input becomes 0: with 3 radios, index 5 or -1 checks the first one. The
     * listener is called before the field changes, so it gets the previous index as the old value,
     * -1 after deselectAll. It is also called when the same index is picked again.
     */
    public void setSelectedIndex(int selectedIndex, boolean shouldSendEventBack) {
        int nRadios = radioBtns.size();

        if ((selectedIndex < 0) || (selectedIndex >= nRadios)) {
            selectedIndex = 0;
        }

        for (int i = 0; i < nRadios; i++) {
            radioBtns.get(i).setChecked((i == selectedIndex));
        }
        
        if ((listener != null) && shouldSendEventBack) {
        	listener.onChangedValue(selectedIndex, this.selectedIndex, tag);
        }
        
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnChangedValueListener(OnChangedValueListener listener) {
        this.listener = listener;
    }

    // index starts from 0 to (nRadio - 1)
    public void setTextRadioBtn(String text, int index) {
        int nRadios = radioBtns.size();
        if ((index >= 0) && (index < nRadios)) {
            radioTvs.get(index).setText(text);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * clear runs first, so a second call replaces the old rows. Example: 3 titles give row, line,
     * row, line, row, as only the last row has no bottom border.
     */
    public void initWithTitles(String[] radios) {
        clear();

        int nRadios = (radios != null) ? radios.length : 0;
        if (nRadios == 0) {
            throw new IllegalArgumentException("Can't initialize vertical radio with titles.length = 0");
        }

        float heightPixel = getResources().getDimension(R.dimen.card_component_medium_height);
        int lastIndex = nRadios - 1;

        for (int i = 0; i < lastIndex; i++) {
            String title = radios[i];
            addRadioElementWithTitle(heightPixel, title, true, i);
        }
        addRadioElementWithTitle(heightPixel, radios[lastIndex], false, lastIndex);
    }

    /**
     * The tag parameter is the row index, stored as the view tag that the click listener turns
     * back into an index.
     */
    private void addRadioElementWithTitle(float heightPixel, String title, boolean shouldAddBottomBorder, int tag) {
        RelativeLayout radioLayoutHolder;
        TextView tv;
        RadioButton radioBtn;
        RelativeLayout.LayoutParams lp;

        // Inflated without a parent, so the layout params are set explicitly below.
        radioLayoutHolder = (RelativeLayout) View.inflate(getContext(), R.layout.setting_radio_button_layout, null);
        tv = (TextView) radioLayoutHolder.findViewById(R.id.setting_radio_button_tv);
        radioBtn = (RadioButton) radioLayoutHolder.findViewById(R.id.setting_radio_button);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) heightPixel);

        tv.setText(title);
        radioTvs.add(tv);
        radioBtns.add(radioBtn);
        radioLayoutHolder.setLayoutParams(lp);
        radioLayoutHolder.setTag(tag);
        radioLayoutHolder.setOnClickListener(onClickOnRadioBtnListener);
        layoutHolder.addView(radioLayoutHolder);

        if (shouldAddBottomBorder) {
            addBottomBorder();
        }
    }

    private void addBottomBorder() {
        View addView = PrometheusUtils.getHorizontalLineView(this.getContext());
        layoutHolder.addView(addView);
    }

    /**
     * selectedIndex is not reset here, so after new titles it can point at a row index that no
     * longer matches.
     */
    private void clear() {
        radioTvs.clear();
        radioBtns.clear();

        layoutHolder.removeAllViews();
    }

    /**
     * Views without an Integer tag are ignored; rows added by addRadioElementWithTitle always have
     * one.
     */
    private OnClickListener onClickOnRadioBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if ((tag != null) && (tag instanceof Integer)) {
                int tagValue = ((Integer) tag).intValue();
                setSelectedIndex(tagValue, true);
            }
        }
    };

    public static interface OnChangedValueListener {
        public abstract void onChangedValue(int newSelectedValue, int oldSelectedValue, int tag);
    }
}
