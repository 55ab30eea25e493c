/*
 * Draws a filled circle sized to the smaller side, an optional border ring around it, and centred
 * text. When there is a border and the fill is not fully opaque, drawing goes through an offscreen
 * bitmap, so the inside of the border disc can be cleared before the translucent fill is laid on.
 * Setters that affect that choice rebuild the bitmap, and all setters request a redraw.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.TypefaceUtils;

public class CircleView extends View {
	private static final Xfermode CLEAR_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private static final int DEFAULT_TEXT_SIZE_IN_DP = 14;

	@ColorInt
	private int mCircleColor;
	@ColorInt
	private int mBorderColor;

	private int mBorderSize;

	private String mText;

	private Paint mColorPaint;
	private Paint mTextPaint;
	private Paint.FontMetricsInt mFontMetrics;

	private Canvas mCanvas;
	private Bitmap mCanvasBitmap;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
		mCircleColor = ta.getColor(3, ContextCompat.getColor(context, R.color.colorAccent));
		mBorderColor = ta.getColor(5, Color.BLACK);
		mBorderSize = ta.getDimensionPixelOffset(4, 0);
		final int textColor = ta.getColor(1, Color.WHITE);
		// The default text size is 14 dp in pixels, so a density of 2 gives 28 px.
		final int textSize = ta.getDimensionPixelOffset(0, (int) (DEFAULT_TEXT_SIZE_IN_DP * getResources().getDisplayMetrics().density));
		mText = ta.getString(2);
		ta.recycle();

		mColorPaint = new Paint();
		mColorPaint.setAntiAlias(true);

		mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTypeface(TypefaceUtils.getTypeface(context, 2));
		mTextPaint.setColor(textColor);
		// The font metrics are cached for placing the baseline and must be read again whenever the
		// text size changes, as setTextSize does.
		mFontMetrics = mTextPaint.getFontMetricsInt();
	}

	/**
	 * The fill's alpha decides whether the offscreen bitmap is needed, so it is checked again
	 * here.
	 */
	public void setCircleColor(@ColorInt int circleColor) {
		mCircleColor = circleColor;
		setupCanvasIfNecessary();
		invalidate();
	}

	/**
	 * The border color does not affect that choice, so no bitmap setup is needed.
	 */
	public void setBorderColor(@ColorInt int borderColor) {
		mBorderColor = borderColor;
		invalidate();
	}

	public void setBorderSize(int borderSize) {
		mBorderSize = borderSize;
		setupCanvasIfNecessary();
		invalidate();
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public void setTextSize(int textSize) {
		mTextPaint.setTextSize(textSize);
		mFontMetrics = mTextPaint.getFontMetricsInt();
		invalidate();
	}

	public void setTextColor(@ColorInt int textColor) {
		mTextPaint.setColor(textColor);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The bitmap is rebuilt only when the size actually changed.
		if (w != oldw || h != oldh) {
			setupCanvasIfNecessary();
		}
	}

	private void setupCanvasIfNecessary() {
		/*
		 * With a border and a translucent circle color, the area under the inner circle has to be
		 * cleared first, so the drawing is done on an offscreen bitmap.
		 */
		if (mBorderSize > 0 && Color.alpha(mCircleColor) != 255) {
			final int w = getWidth();
			final int h = getHeight();

			// Before layout the size is 0, and onSizeChanged calls this again once a real size is
			// known.
			if (w > 0 && h > 0) {
				// A new bitmap the size of the view is made on each call, and the existing canvas
				// is pointed at it.
				mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				if (mCanvas == null) {
					mCanvas = new Canvas(mCanvasBitmap);
				} else {
					mCanvas.setBitmap(mCanvasBitmap);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = getWidth();
		final int height = getHeight();
		final float cx = width / (float) 2;
		final float cy = height / (float) 2;
		final float outerRadius = Math.min(width, height) / 2f;

		// Center circle
		if (mBorderSize > 0) {
			// The inner radius is kept between 0 and the outer radius: an outer radius of 50 with
			// a border of 60 gives 0.
			final float innerRadius = Math.min(Math.max(0f, outerRadius - mBorderSize), outerRadius);

			// An opaque fill fully covers the inner part of the border disc, so drawing straight
			// onto the view is enough.
			if (Color.alpha(mCircleColor) == 255) {
				// Draw the border directly
				mColorPaint.setColor(mBorderColor);
				canvas.drawCircle(cx, cy, outerRadius, mColorPaint);

				mColorPaint.setColor(mCircleColor);
				canvas.drawCircle(cx, cy, innerRadius, mColorPaint);
			} else {
				// The bitmap is cleared on each draw because it is kept between frames.
				mCanvasBitmap.eraseColor(Color.TRANSPARENT);

				// Draw border
				mColorPaint.setColor(mBorderColor);
				mCanvas.drawCircle(cx, cy, outerRadius, mColorPaint);

				// Prepare the canvas for a transparent background
				mColorPaint.setXfermode(CLEAR_MODE);
				// CLEAR removes the border color inside the inner radius, so the translucent fill
				// shows what lies behind the view instead of the border.
				mCanvas.drawCircle(cx, cy, innerRadius, mColorPaint);

				// Draw the circle
				mColorPaint.setColor(mCircleColor);
				mColorPaint.setXfermode(null);
				mCanvas.drawCircle(cx, cy, innerRadius, mColorPaint);

				// Render the canvas
				canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
			}
		} else {
			mColorPaint.setColor(mCircleColor);
			canvas.drawCircle(cx, cy, outerRadius, mColorPaint);
		}

		// Draw text
		if (!TextUtils.isEmpty(mText)) {
			// Font top is negative and bottom positive, so this centres the text box vertically;
			// with height 100, top -30 and bottom 8, the int math gives (100 - 8 + 30) / 2 = 61.
			final float y = (height - mFontMetrics.bottom - mFontMetrics.top) / 2;
			canvas.drawText(mText, cx, y, mTextPaint);
		}
	}
}
