/*
 * Provides the shared dialog frame that the picker and choice dialogs build on: an optional title
 * with a divider, an optional message, a slot for one custom view and a row of text buttons. The
 * constructor inflates the frame, sizes it to the screen and binds its child views, so the title,
 * message and custom-view setters work right after construction. setButton only stores the button
 * labels and the listener. The buttons themselves are created in onCreate, and a tap on one
 * reports its array index to the listener as the which argument.
 */
package com.obladex.prometheus.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elvishew.okskin.OkSkin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ThemeUtils;
import com.obladex.prometheus.common.utils.TypefaceUtils;

public class EvlariaDialog extends Dialog implements View.OnClickListener {
    @Bind(R.id.tv_title)                TextView mTitleTv;
    @Bind(R.id.divider_below_title)     View mTitleDivider;
    @Bind(R.id.tv_message)              TextView mMessageTv;
    @Bind(R.id.container_custom)        FrameLayout mCustomContainer;
    @Bind(R.id.container_button)        ViewGroup mButtonContainer;

    /**
     * Receives each button tap along with the tapped button's index. When this is null, taps are
     * ignored.
     */
    private DialogInterface.OnClickListener mClickListener;
    /**
     * Labels in display order. A label's index becomes its button's tag and the value reported on
     * click.
     */
    private String[] mButtonTexts;
    private LayoutInflater mInflater;

    public EvlariaDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // The dialog width is the smaller of the screen width and this maximum, minus one margin
        // on each side. For example, a 1080 px screen, a 1200 px maximum and a 32 px margin give
        // 1080 - 64 = 1016 px.
        int maxDialogWidth = (int) getContext().getResources().getDimension(R.dimen.linear_layout_max_width);
        int marginValue = (int) getContext().getResources().getDimension(R.dimen.margin2);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dialogWidth = dm.widthPixels;
        mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.dialog_evlaria, null);
        if (dialogWidth < maxDialogWidth) {
            setContentView(contentView, new ViewGroup.LayoutParams((dialogWidth - marginValue * 2),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(contentView, new ViewGroup.LayoutParams((maxDialogWidth - marginValue * 2),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Binding has to follow setContentView, because the bound views live in the inflated
        // frame. Before this call the setters below would hit null fields.
        ButterKnife.bind(this);
    }

    public void setButton(String[] texts, DialogInterface.OnClickListener listener) {
        this.mButtonTexts = texts;
        this.mClickListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleDivider.setVisibility(View.VISIBLE);
    }

    public void setNoTitle() {
        mTitleTv.setVisibility(View.GONE);
        mTitleDivider.setVisibility(View.GONE);
    }

    public void setMessage(String text) {
        mMessageTv.setText(text);
        mMessageTv.setVisibility(View.VISIBLE);
    }

    public void setNoMessage() {
        mMessageTv.setVisibility(View.GONE);
    }

    /**
     * Any earlier custom view is removed, so the container holds one child at a time.
     */
    public void setCustomView(View view) {
        mCustomContainer.removeAllViews();
        mCustomContainer.addView(view);
    }

    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        mCustomContainer.removeAllViews();
        mCustomContainer.addView(view, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first created, so setButton has to be called before the
        // first show. A later setButton still swaps the listener but does not rebuild the row.
        // With no labels the row stays empty.
        if (mButtonTexts != null && mButtonTexts.length > 0) {
            for (int i = 0; i < mButtonTexts.length; i++) {
                mButtonContainer.addView(createButton(mButtonTexts[i], i));
                // Dividers go only between neighbouring buttons, so n buttons get n - 1 dividers.
                if (i < mButtonTexts.length - 1) {
                    mButtonContainer.addView(createButtonDivider());
                }
            }
        }
    }

    private TextView createButton(String text, int index) {
        TextView button = new TextView(new ContextThemeWrapper(getContext(), R.style.DialogButtonText));
        // Zero width with weight 1 shares the row equally among the buttons.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F));
        button.setText(text);
        button.setTextColor(OkSkin.getColorOrFallback(getContext(), R.color.colorAccent));
        TypefaceUtils.applyTypeface(button, Typeface.NORMAL);
        // The tag carries the index back to onClick, which casts it to Integer.
        button.setTag(index);
        button.setOnClickListener(this);
        Drawable dialogButtonClickDrawable = ThemeUtils.getThemeAttrDrawable(getContext(),
                android.R.attr.selectableItemBackground);
        button.setBackground(dialogButtonClickDrawable);
        return button;
    }

    private View createButtonDivider() {
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams((int) PrometheusUtils.convertDpToPx(getContext(), 1F),
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(OkSkin.getColorOrFallback(getContext(), R.color.colorDivider));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // Passes this dialog and the button's index to the listener, following the
            // DialogInterface.OnClickListener contract. Subclasses compare the index with their
            // own OK index.
            mClickListener.onClick(this, (Integer) v.getTag());
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

}
