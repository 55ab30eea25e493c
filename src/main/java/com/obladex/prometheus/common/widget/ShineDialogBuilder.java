/*
 * Builds a custom dialog from an inflated layout whose title and divider stay hidden until
 * setTitle gets a non-empty text. One weighted TextView button is made per title, in a row or a
 * column. Every button click comes back to this object's onClick, which maps the button text back
 * to its title index and passes it with the tag to the delegate. The delegate is the context when
 * it implements OnClickOnShineDialog, unless setDelegate replaces it. create wraps the view in a
 * BoundedDialog sized from dimension resources, and createWrapper puts that dialog in an
 * AlertDialogWrapper.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.wrapper.AlertDialogWrapper;

import java.util.ArrayList;
import java.util.List;

public class ShineDialogBuilder implements View.OnClickListener {
	private View dialogView;

	private TextView dialogTitle;

	private View dialogDivider;

	private TextView dialogMessage;

	private List<TextView> buttonViews;

	private Context context;

	private OnClickOnShineDialog delegate;

	public static final int NEGATIVE_INDEX = 0;

	public static final int POSITIVE_INDEX = 1;

	/**
	 * Button height in dp; setupButtonLayout converts it to pixels with the display density.
	 */
	private static final int DEFAULT_BUTTON_HEIGHT = 48;

	private int tag;

	private String[] buttonTitles;

	public ShineDialogBuilder(Context context, String[] buttonsTitles) {
		initialize(context, LinearLayout.HORIZONTAL, buttonsTitles);
	}

	public ShineDialogBuilder(Context context, int orientation,
			String[] buttonsTitles) {
		initialize(context, orientation, buttonsTitles);
	}

	private void initialize(Context context, int orientation,
			String[] buttonsTitles) {
		this.context = context;
		dialogView = View.inflate(context, R.layout.dialog_custom, null);
		dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
		dialogDivider = (View) dialogView.findViewById(R.id.dialog_divider);

		dialogTitle.setVisibility(View.GONE);
		dialogDivider.setVisibility(View.GONE);

		dialogMessage = (TextView) dialogView
				.findViewById(R.id.dialog_message_tv);
		dialogMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (context instanceof OnClickOnShineDialog) {
			this.delegate = (OnClickOnShineDialog) context;
		}

		setupButtonLayout(context, orientation, buttonsTitles);
	}

	/**
	 * A horizontal container is one button high and a vertical one is nButtons buttons high.
	 * Example: 3 vertical buttons at density 2.0 give 96 px each and a 288 px container. The
	 * weight sum equals the button count and each button has weight 1 with size 0 on the layout
	 * axis, so all buttons get equal shares.
	 */
	private void setupButtonLayout(Context context, int orientation,
			String[] buttonsTitles) {
		buttonTitles = buttonsTitles;
		int nButtons = 0;
		if (buttonTitles != null) {
			nButtons = buttonTitles.length;
		}

		float textViewHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BUTTON_HEIGHT, context
						.getResources().getDisplayMetrics());
		float linearLayoutHeight = 0;

		linearLayoutHeight = (orientation == LinearLayout.HORIZONTAL) ? textViewHeight
				: (textViewHeight * nButtons);

		final float LINEAR_LAYOUT_WIDTH  = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout linearLayout = (LinearLayout) dialogView
				.findViewById(R.id.dialog_buttons_layout);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				(int) LINEAR_LAYOUT_WIDTH, (int) linearLayoutHeight);
		linearLayout.setLayoutParams(lllp);
		linearLayout.setOrientation(orientation);
		linearLayout.setWeightSum(nButtons);

		for (int i = 0; i < nButtons; i++) {
			final TextView tv = (TextView) View.inflate(context,
					R.layout.dialog_textview_template, null);
			LinearLayout.LayoutParams lp;

			if (orientation == LinearLayout.HORIZONTAL) {
				lp = new LinearLayout.LayoutParams(0, (int) textViewHeight);
			} else {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			}
			lp.weight = 1.0f;
			tv.setLayoutParams(lp);
			tv.setText(buttonTitles[i]);
			linearLayout.addView(tv);

			tv.setOnClickListener(this);

			// Add to buttonViews
			if (buttonViews == null) {
				buttonViews = new ArrayList<TextView>();
			}
			buttonViews.add(tv);
		}
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		dialogTitle.setOnClickListener(listener);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * A String is used as is and any other non-null value is read as a string resource id. A null
	 * or empty title leaves the title and divider as they were, so it does not hide a title
	 * already shown.
	 */
	public ShineDialogBuilder setTitle(Object obj) {
		String title = getStringFromObj(obj);
		if (title != null && !title.isEmpty()) {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
			dialogDivider.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public ShineDialogBuilder setMessage(Object obj) {
		String message = getStringFromObj(obj);
		if (TextUtils.isEmpty(message)) {
			dialogMessage.setVisibility(View.GONE);
		} else {
			dialogMessage.setVisibility(View.VISIBLE);
			dialogMessage.setText(message);
		}
		return this;
	}

	public ShineDialogBuilder setMessage(Spanned message) {
		if (TextUtils.isEmpty(message)) {
			dialogMessage.setVisibility(View.GONE);
		} else {
			dialogMessage.setVisibility(View.VISIBLE);
			dialogMessage.setText(message);
		}
		return this;
	}

	/**
	 * Each call adds another view to the custom panel, so repeated calls stack views rather than
	 * replacing them.
	 */
	public ShineDialogBuilder setCustomView(int resource, Context context) {
		View view;
		view = View.inflate(context, resource, null);
		FrameLayout frameLayout = (FrameLayout) dialogView
				.findViewById(R.id.dialog_custom_panel);
		frameLayout.addView(view);
		return this;
	}

	public ShineDialogBuilder setCustomView(View view) {
		FrameLayout frameLayout = (FrameLayout) dialogView
				.findViewById(R.id.dialog_custom_panel);
		frameLayout.addView(view);
		return this;
	}

	/**
	 * Indexes past the last button are ignored. Besides enabling or disabling the button, this
	 * switches its text between black and light grey.
	 */
	public ShineDialogBuilder setButtonEnabled(int buttonIndex, boolean enabled) {
		if (buttonViews != null && buttonViews.size() >= buttonIndex + 1) {
			buttonViews.get(buttonIndex).setEnabled(enabled);
			if (enabled) {
				buttonViews.get(buttonIndex).setTextColor(
						context.getResources().getColor(R.color.black));
			} else {
				buttonViews.get(buttonIndex).setTextColor(
						context.getResources().getColor(R.color.light_grey));
			}
		}
		return this;
	}

	/**
	 * Builds a new dialog on each call from the same dialog view.
	 */
	public BoundedDialog create() {
		Resources res = context.getResources();
		int linearLayoutWidth = (int) res
				.getDimension(R.dimen.linear_layout_max_width);
		int margin = (int) res.getDimension(R.dimen.margin2);
		BoundedDialog dialog = new BoundedDialog(context, getDialogView(),
				linearLayoutWidth, margin);

		return dialog;
	}

	public AlertDialogWrapper createWrapper() {
		AlertDialogWrapper dialog = new AlertDialogWrapper(create(),
				getDialogView());

		return dialog;
	}

	public View getDialogView() {
		return dialogView;
	}

	/**
	 * Clicks with no delegate, or on a button whose text matches no title, are dropped.
	 */
	@Override
	public void onClick(View v) {
		if ((delegate != null) && (v instanceof TextView)) {
			TextView textView = (TextView) v;
			int index = findTextViewIndex(textView.getText());
			if (index != -1) {
				delegate.onClick(textView, index, tag);
			}
		}

	}

	/**
	 * Returns the first title equal to the text, so with duplicate titles every matching button
	 * reports the lower index. An empty text or null titles give -1.
	 */
	protected int findTextViewIndex(CharSequence text) {
		if ((buttonTitles == null) || TextUtils.isEmpty(text)) {
			return -1;
		}

		for (int i = 0; i < buttonTitles.length; i++) {
			String str = buttonTitles[i];
			if ((!TextUtils.isEmpty(str)) && str.equals(text.toString())) {
				return i;
			}
		}

		return -1;
	}

	public int getTag() {
		return tag;
	}

	public ShineDialogBuilder setTag(int tag) {
		this.tag = tag;
		return this;
	}

	public ShineDialogBuilder setDelegate(Object obj) {
		if (obj != null && obj instanceof OnClickOnShineDialog) {
			delegate = (OnClickOnShineDialog) obj;
		}
		return this;
	}

	/**
	 * A non-null value that is neither a String nor an Integer fails the cast.
	 */
	private String getStringFromObj(Object obj) {
		String message = null;
		if (obj != null) {
			if (obj instanceof String) {
				message = (String) obj;
			} else {
				message = getContext().getString((Integer) obj);
			}
		}
		return message;
	}

	public static interface OnClickOnShineDialog {
		public abstract void onClick(TextView textView, int index, int tag);
	}
}
