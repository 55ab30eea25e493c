/*
 * Presents a list of titles as single-choice radio rows inside the shared dialog frame, with
 * Cancel and OK buttons. RadioGroupVertical builds one row per title, checks the default row and
 * tracks the choice as rows are tapped. On OK the dialog reports the tracked index to its
 * listener.
 */
package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class SingleChoiceDialog extends EvlariaDialog implements DialogInterface.OnClickListener {
    /**
     * OK is the second entry of the {cancel, ok} button array.
     */
    private static final int INDEX_OK = 1;

    private RadioGroupVertical mRadioGroup;
    private OnItemSelectedListener mListener;

    public SingleChoiceDialog(Context context, CharSequence[] titles, int defaultIndex, OnItemSelectedListener listener) {
        super(context);
        setNoMessage();
        mRadioGroup = new RadioGroupVertical(context);
        mRadioGroup.setSelections(titles, defaultIndex);
        setCustomView(mRadioGroup);
        String[] buttonTexts = new String[] { context.getResources().getString(R.string.alert_cancel),
                context.getResources().getString(R.string.alert_ok) };
        setButton(buttonTexts, this);
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes for either button. Only OK reports an index, which is read at click
        // time.
        dismiss();
        if (mListener != null && which == INDEX_OK) {
            mListener.onItemSelect(mRadioGroup.getCurrentIndex());
        }
    }

    /**
     * This is an inner, non-static class, so its getLayoutInflater calls resolve to the dialog's
     * own override.
     */
    private class RadioGroupVertical extends LinearLayout implements View.OnClickListener {
        /**
         * Ties a row's views to the row's position in the titles array. It is stored as the row's
         * tag.
         */
        private class Holder {
            TextView text;
            AppCompatRadioButton radioButton;
            int index;

            public Holder(View view, int index) {
                text = (TextView) view.findViewById(R.id.tv_title);
                radioButton = (AppCompatRadioButton) view.findViewById(R.id.radio);
                this.index = index;
            }
        }

        /**
         * The index reported on OK. It starts at defaultIndex.
         */
        private int mCurrentIndex;
        /**
         * The row currently checked, so a tap can uncheck it without scanning the other rows.
         */
        private Holder mPreviousHolder;

        public RadioGroupVertical(Context context) {
            super(context);
            init();
        }

        public RadioGroupVertical(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * Clears any earlier rows, then adds one row per title with a divider between neighbours.
         * So n titles give n rows and n - 1 dividers, all direct children of this layout.
         */
        public void setSelections(CharSequence[] titles, int defaultIndex) {
            // Set from the argument even when it matches no row.
            mCurrentIndex = defaultIndex;
            removeAllViews();
            for (int i = 0; i < titles.length; i++) {
                // Inflated with this layout as parent but not attached, so the row gets
                // LinearLayout params before addView.
                View view = getLayoutInflater().inflate(R.layout.item_radio_selection, this, false);
                Holder holder = new Holder(view, i);
                holder.text.setText(titles[i]);
                if (defaultIndex == i) {
                    holder.radioButton.setChecked(true);
                    mPreviousHolder = holder;
                }
                view.setTag(holder);
                // The whole row, not just the radio button, takes the tap.
                view.setOnClickListener(this);
                addView(view);
                if (i != titles.length - 1) {
                    addView(getLayoutInflater().inflate(R.layout.line_divider, this, false));
                }
            }
        }

        @Override
        public void onClick(View v) {
            Holder currentHolder = (Holder) v.getTag();
            // Tapping the already-checked row changes nothing. Otherwise the check moves: choosing
            // row 2 after row 0 unchecks row 0, checks row 2 and sets the index to 2.
            if (currentHolder.index != mPreviousHolder.index) {
                mPreviousHolder.radioButton.setChecked(false);
                currentHolder.radioButton.setChecked(true);
                mCurrentIndex = currentHolder.index;
                mPreviousHolder = currentHolder;
            }
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelect(int index);
    }
}
