/*
 * Arranges children in a fixed number of equal-width columns, filling rows left to right in child
 * order. onMeasure requires an exact width, derives the shared column width from it, measures each
 * child against that width, and adds up the tallest child of each row plus spacing and padding to
 * get the height. onLayout reuses the stored mColumnWidth and the measured child sizes, so it
 * relies on onMeasure having run first. It then either places children at fixed column offsets,
 * centring narrower ones, or, when centring is on, packs each row's visible children side by side
 * and centres the whole row.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;

public class GridLayout extends ViewGroup {
	
	/**
	 * Width of one column in pixels, set by each onMeasure and read by onLayout; as a float, each
	 * column offset is truncated on its own instead of rounding errors adding up across columns.
	 */
	private float mColumnWidth;
	private int mNumColumns;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	/**
	 * When true, onLayout ignores column slots and centres each row's content; only the XML
	 * constructor sets it, and setup leaves it unchanged.
	 */
	private boolean mCenterHorizontal;
	private static final int DEFAULT_NUM_COLUMNS = 1;
	
	public GridLayout(Context context) {
		super(context);
		
		// Spacing starts at zero and centring at false here; only the XML constructor reads these
		// values from attributes.
		mNumColumns = DEFAULT_NUM_COLUMNS;
		mHorizontalSpacing = 0;
		mVerticalSpacing = 0;

	}
	public GridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GridLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
		
		// Attributes are read by position 0 to 3 of the styleable array, falling back to one
		// column, no spacing and no centring when an attribute is absent.
		mNumColumns = a.getInt(0, DEFAULT_NUM_COLUMNS);
		mHorizontalSpacing = a.getDimensionPixelSize(1, 0);
		mVerticalSpacing = a.getDimensionPixelSize(2, 0);
		mCenterHorizontal = a.getBoolean(3, false);
		
		// The TypedArray must be recycled after its last read, so no attribute reads may follow
		// this line.
		a.recycle();
	}
	
	/**
	 * Replaces columns and spacing at runtime; requestLayout triggers a new measure and layout
	 * pass, so mColumnWidth is recomputed from the new values.
	 */
	public void setup(int numColumns, int horizontalSpacing, int verticalSpacing) {
		mNumColumns = numColumns;
		mHorizontalSpacing = horizontalSpacing;
		mVerticalSpacing = verticalSpacing;
		
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		
		final int childCount = getChildCount();
		
		// get the max height in a row
		final int rowCount = (childCount - 1) / mNumColumns + 1;
		// Ceiling division: 7 children in 3 columns gives (6 / 3) + 1 = 3 rows, the last holding
		// one child. Each entry holds the tallest measured height in its row, which sets the step
		// down to the next row.
		int[] maxHeights = new int[rowCount];
		int currentChildIndex = 0;
		for (int currentRow = 0; currentRow < rowCount; currentRow++) {
			for (int currentColumn = 0; 
					currentColumn < mNumColumns && currentChildIndex < childCount; 
					currentColumn++, currentChildIndex++) {
				View childView = getChildAt(currentChildIndex);
				maxHeights[currentRow] = Math.max(maxHeights[currentRow], childView.getMeasuredHeight());
			}
		}
		
		// layout
		currentChildIndex = 0;
		int currentLayoutTopY = paddingTop;
		if(mCenterHorizontal) {
			for(int currentRow = 0; currentRow < rowCount; currentRow++) {
				// get the width of current row
				int currentRowWidth = 0;
				// Starts at the first child of this row, so the width pass reads the same children
				// that the layout loop below will place.
				int currentIndexInRow = currentRow * mNumColumns;
				for(int currentColumn = 0; 
						currentColumn < mNumColumns && currentIndexInRow < childCount; 
						currentIndexInRow++, currentColumn++) {
					View childView = getChildAt(currentIndexInRow);
					if (childView.getVisibility() == View.GONE) {
						continue;
					}
					if(currentColumn != 0) {
						currentRowWidth += mHorizontalSpacing;
					}
					currentRowWidth += childView.getMeasuredWidth();
				}
				// Free horizontal space is split evenly: with an inner width of 600 and a row
				// width of 400, the row starts 100 pixels right of the left padding.
				int currentLayoutLeftX = paddingLeft + 
						(getWidth() - paddingLeft - getPaddingRight() - currentRowWidth) / 2;
				// layout
				for(int currentColumn = 0; 
						currentColumn < mNumColumns && currentChildIndex < childCount; currentChildIndex++, currentColumn++) {
					View childView = getChildAt(currentChildIndex);
					if (childView.getVisibility() == View.GONE) {
						continue;
					}
					int currentChildViewWidth = childView.getMeasuredWidth();
					int currentChildViewHeight = childView.getMeasuredHeight();
					childView.layout(currentLayoutLeftX, 
							currentLayoutTopY, 
							currentLayoutLeftX + currentChildViewWidth, 
							currentLayoutTopY + currentChildViewHeight);
					currentLayoutLeftX += (currentChildViewWidth + mHorizontalSpacing);
				}
				// Every row advances by its tallest child plus vertical spacing, so shorter
				// children sit top-aligned within the row.
				currentLayoutTopY += maxHeights[currentRow] + mVerticalSpacing;
			}
		}
		else {
			for(int currentRow = 0; currentRow < rowCount; currentRow++) {
				for(int currentColumn = 0; 
						currentColumn < mNumColumns && currentChildIndex < childCount; 
						currentChildIndex++, currentColumn++) {
					View childView = getChildAt(currentChildIndex);
					if (childView.getVisibility() == View.GONE) {
						continue;
					}
					// A GONE child is skipped but still uses up its column slot, leaving a gap.
					// For example, with width 1000, padding 20 on each side, spacing 10 and 3
					// columns, mColumnWidth is 313.33 and column 2 starts at 20 + (int) (323.33 *
					// 2) = 666.
					int currentLayoutLeftX = paddingLeft +
							(int) ((mColumnWidth + mHorizontalSpacing) * currentColumn);

					int currentChildViewWidth = childView.getMeasuredWidth();
					int currentChildViewHeight = childView.getMeasuredHeight();

					// center narrower children within their column, clip wider ones to the column width
					if (currentChildViewWidth < mColumnWidth) {
						// The compound assignment truncates the float result back to int: a
						// 300-pixel child in a 313.33 column moves right by 6.67, so 666 becomes
						// 672.
						currentLayoutLeftX += (mColumnWidth - currentChildViewWidth) / 2;
					} else {
                        currentChildViewWidth = (int) mColumnWidth;
                    }

					childView.layout(currentLayoutLeftX,
                                currentLayoutTopY,
                                currentLayoutLeftX + currentChildViewWidth,
                                currentLayoutTopY + currentChildViewHeight);
				}
				currentLayoutTopY += maxHeights[currentRow] + mVerticalSpacing;
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode != MeasureSpec.EXACTLY)// only support EXACTLY width mode
		{
            // A width spec that is AT_MOST or UNSPECIFIED, as wrap_content usually produces,
            // reaches this throw.
            throw new IllegalStateException("GridLayout only can run at EXACTLY width mode!");
        }

		int paddingTotal = getPaddingLeft() + getPaddingRight();// get total padding value

		// Spacing sits only between columns, so n columns share n - 1 gaps: (1000 - 40 - 2 * 10) /
		// 3 = 313.33.
		mColumnWidth = (float) (widthSize - paddingTotal - (mHorizontalSpacing * (mNumColumns - 1))) / mNumColumns;// column width

		// get child count
		final int childCount = getChildCount();
		
		final int rowCount = (childCount - 1) / mNumColumns + 1;

	    int height = getPaddingTop();
	    int currentChildIndex = 0;
	    for (int currentRow = 0; currentRow < rowCount; currentRow++) {
	    	// Vertical spacing goes before every row except the first, because currentChildIndex
	    	// is still zero only when the first row starts.
	    	if (currentChildIndex != 0) {
	    		height += mVerticalSpacing;
	    	}
	    	int maxHeight = 0;
	    	for (int currentColumn = 0; 
	    			currentColumn < mNumColumns && currentChildIndex < childCount;
	    			currentColumn++, currentChildIndex++) {
	    		View child = getChildAt(currentChildIndex);
        
		        LayoutParams lp = child.getLayoutParams();		        
		        // Each child is sized against the column width: MATCH_PARENT becomes exactly that
		        // width, WRAP_CONTENT at most that width, and a fixed width is kept as is, which
		        // onLayout may later clip. Heights follow the parent's own height spec, with no
		        // padding deducted.
		        final int childWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec((int) mColumnWidth, MeasureSpec.EXACTLY), 0, lp.width);
		        final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
	        	child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		        maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		    }
	    	height += maxHeight;
	    }
	    height += getPaddingBottom();
	    
		// resolveSize keeps the spec size for an EXACTLY height and caps the summed height at the
		// spec size for AT_MOST.
		setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

}
