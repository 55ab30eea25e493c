/*
 * Works in two phases: at inflation, obtainAttributes looks up the resource id behind each card
 * color attribute and keeps an Attr object for it, and later, when a skin is applied, each kept
 * Attr resolves that id to a color through ResourcesUtils and passes it to one card setter. The
 * five nested Attr classes are identical apart from which setter they call. The card therefore
 * only receives colors whose attribute resolved to a resource.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EvlariaDetailNumberCard;

/**
 * Skin support for EvlariaDetailNumberCard. It records which of the card's five custom color
 * attributes a layout sets, and each recorded Attr later applies its color from the given skin.
 */
@BindView(EvlariaDetailNumberCard.class)
public class EvlariaDetailNumberCardAware extends ViewAware<EvlariaDetailNumberCard>
{
	@Override
	public void obtainAttributes(Context context, EvlariaDetailNumberCard view,
			AttributeSet attrs)
	{
		// Keeps the base class's attribute handling; the card-specific Attrs are added after it.
		super.obtainAttributes(context, view, attrs);

		int attrResId = getAttrResId(context, attrs,
				R.attr.awakeSleepColor);
		// A zero id means no resource was found for this attribute, so no Attr is kept and later
		// skin changes leave that color untouched. Each of the five attributes follows the same
		// check.
		if (attrResId != 0)
		{
			addAttr(new AwakeSleepColorAttr(attrResId));
		}

		attrResId = getAttrResId(context, attrs,
				R.attr.lightSleepColor);
		if (attrResId != 0)
		{
			addAttr(new LightSleepColorAttr(attrResId));
		}

		attrResId = getAttrResId(context, attrs,
				R.attr.restfulSleepColor);
		if (attrResId != 0)
		{
			addAttr(new RestfulSleepColorAttr(attrResId));
		}

		// The activity-background attribute feeds the activity-tab setter, and the
		// normal-background attribute below feeds the default-tab setter.
		attrResId = getAttrResId(context, attrs,
				R.attr.detailNumberCardActivityBackgroundColor);
		if (attrResId != 0)
		{
			addAttr(new CardTabActivityBackgroundColorAttr(attrResId));
		}

		attrResId = getAttrResId(context, attrs,
				R.attr.detailNumberCardNormalBackgroundColor);
		if (attrResId != 0)
		{
			addAttr(new CardTabDefaultBackgroundColorAttr(attrResId));
		}
	}

	/**
	 * Handles detailNumberCardNormalBackgroundColor, which the card calls its default tab
	 * background.
	 */
	static class CardTabDefaultBackgroundColorAttr extends Attr<EvlariaDetailNumberCard>
	{
		public CardTabDefaultBackgroundColorAttr(int resId)
		{
			super(resId);
		}

		@Override
		protected void applySkin(EvlariaDetailNumberCard view, Skin skin, int attrResId)
		{
			// The color is looked up for the skin passed in rather than cached, so each apply
			// reflects whichever skin is current.
			int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
			view.setCardDefaultTabBackgroundColor(color);
		}
	}

	/**
	 * Handles detailNumberCardActivityBackgroundColor.
	 */
	static class CardTabActivityBackgroundColorAttr extends Attr<EvlariaDetailNumberCard>
	{
		public CardTabActivityBackgroundColorAttr(int resId)
		{
			super(resId);
		}

		@Override
		protected void applySkin(EvlariaDetailNumberCard view, Skin skin, int attrResId)
		{
			int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
			view.setCardActivityTabBackgroundColor(color);
		}
	}

	/**
	 * Each sleep-color Attr below follows the same resolve-then-set pattern with its own card
	 * setter.
	 */
	static class RestfulSleepColorAttr extends Attr<EvlariaDetailNumberCard>
	{
		public RestfulSleepColorAttr(int resId)
		{
			super(resId);
		}

		@Override
		protected void applySkin(EvlariaDetailNumberCard view, Skin skin, int attrResId)
		{
			int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
			view.setRestfulSleepColor(color);
		}
	}

	static class LightSleepColorAttr extends Attr<EvlariaDetailNumberCard>
	{
		public LightSleepColorAttr(int resId)
		{
			super(resId);
		}

		@Override
		protected void applySkin(EvlariaDetailNumberCard view, Skin skin, int attrResId)
		{
			int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
			view.setLightSleepColor(color);
		}
	}

	static class AwakeSleepColorAttr extends Attr<EvlariaDetailNumberCard>
	{
		public AwakeSleepColorAttr(int resId)
		{
			super(resId);
		}

		@Override
		protected void applySkin(EvlariaDetailNumberCard view, Skin skin, int attrResId)
		{
			int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
			view.setAwakeSleepColor(color);
		}
	}
}
