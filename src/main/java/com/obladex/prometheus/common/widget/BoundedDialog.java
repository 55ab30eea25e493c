/*
 * Dialog with no title that adds a content view whose width is capped. The width is the smaller of
 * the screen width and boundedWidth, minus a margin on each side. The content view, cap and margin
 * come through the four-argument constructor. The Context must be an Activity, because onCreate
 * casts it to measure the screen.
 */
package com.obladex.prometheus.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obladex.prometheus.common.utils.PrometheusUtils;

public class BoundedDialog extends Dialog {
	
	private View contentView;
	int boundedWidth;
	int marginLeftRight;
	Context context;
	
	public BoundedDialog(Context context, View contentView, int boundedWidth, int marginLeftRight) {
		super(context);
		this.contentView = contentView;
		this.boundedWidth = boundedWidth;
		this.marginLeftRight = marginLeftRight;
		this.context = context;
	}

	public BoundedDialog(Context context) {
        super(context);
        this.context = context;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // The one-argument constructor leaves contentView null, so such a dialog gets only the
        // window setup above.
        if (contentView == null) {
        	return;
        }
        int screenWidth = PrometheusUtils.getScreenWidth((Activity) context);
        // With margin 16, a 720-wide screen under an 800 cap gives 720-32 = 688, and a 1080-wide
        // screen gives 800-32 = 768.
        if (screenWidth < boundedWidth) {
        	addContentView(contentView, new ViewGroup.LayoutParams(screenWidth  - (marginLeftRight * 2), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
        	addContentView(contentView, new ViewGroup.LayoutParams(boundedWidth  - (marginLeftRight * 2), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
	}
}
