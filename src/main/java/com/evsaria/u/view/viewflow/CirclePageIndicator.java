/*
 * Draws one circle per ViewPager page and moves a filled circle to follow the pager. The pager's
 * callbacks update currentPage, snapPage, pageOffset and scrollState and then invalidate, and
 * onDraw reads those fields. setViewPager must run before setCurrentItem. It also registers
 * dataSetObserver on the adapter the pager has at that time, so a change in page count triggers a
 * new measure and a redraw. Both measuring and drawing work in terms of a long axis, along the
 * row, and a short axis, across it.
 */
package com.evsaria.u.view.viewflow;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evsaria.u.R;

/**
 * One circle per page of a ViewPager, the current page's filled. It takes over the pager's page
 * change listener and forwards every event to the listener set with setOnPageChangeListener.
 * <p>
 * Attributes (R.styleable.CirclePageIndicator, defaults default_circle_indicator_*): orientation,
 * pageColor (circle fill), fillColor (current page), strokeColor, strokeWidth, radius, snap (move
 * the filled circle only when a page is selected, not while scrolling).
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Circle radius in pixels; the spacing between circles and the view's size are derived from
	 * it.
	 */
	private float radius;
	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int orientation;
	private boolean snap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * The page the filled circle starts from while scrolling, taken from onPageScrolled.
	 */
	private int currentPage;
	/**
	 * The page used in snap mode; it changes only on selection or through setCurrentItem.
	 */
	private int snapPage;
	/**
	 * Fraction from 0 to 1 of the way from currentPage to the next page.
	 */
	private float pageOffset;
	/**
	 * The last scroll state, which onPageSelected checks before moving the circle.
	 */
	private int scrollState;

	/**
	 * Any adapter change triggers a new measure and a redraw.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// Values come from the XML attributes, then the theme's vpiCirclePageIndicatorStyle, then
		// the default_circle_indicator_* resources.
		super(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				R.attr.vpiCirclePageIndicatorStyle, 0);
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		paintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		a.recycle();
	}

	private int getPageCount() {
		// With no pager or adapter the count is 0, and nothing is drawn.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Mapping both orientations onto long and short sizes lets one piece of drawing code serve
		// both.
		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (orientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}
		// Circles are 2 radii wide with 1 radius between them, centred in the space left.
		float threeRadius = radius * 3;
		float circlesLength = count * threeRadius - radius;
		// This is the first centre: with radius 10, three pages and width 200, circlesLength is 80
		// and the centres are 70, 100 and 130, so the row spans 60 to 140.
		float longOffset = longPaddingBefore + (longSize - longPaddingBefore - longPaddingAfter - circlesLength) / 2 + radius;
		// Circles touch the top padding, or the left padding when vertical; measureShort sizes the
		// view to fit them.
		float shortOffset = shortPaddingBefore + radius;

		float pageRadius = radius;
		// The page fill is shrunk by half the stroke width so it ends where the stroke, centred on
		// radius, begins.
		if (paintStroke.getStrokeWidth() > 0) {
			pageRadius -= paintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float longPos = longOffset + i * threeRadius;
			float x = orientation == LinearLayout.HORIZONTAL ? longPos : shortOffset;
			float y = orientation == LinearLayout.HORIZONTAL ? shortOffset : longPos;
			// A fully transparent page colour skips the fill draw.
			if (paintPageFill.getAlpha() > 0) {
				canvas.drawCircle(x, y, pageRadius, paintPageFill);
			}
			// A stroke width of 0, which Paint would draw as a hairline, draws no outline here.
			if (pageRadius != radius) {
				canvas.drawCircle(x, y, radius, paintStroke);
			}
		}

		// Snap mode moves the fill only on selection; otherwise it follows currentPage plus the
		// scroll fraction.
		int page = snap ? snapPage : currentPage;
		// When pages are removed, the stored page may be past the end, so it is clamped to the
		// last circle.
		if (page >= count) {
			page = count - 1;
		}
		float longPos = longOffset + page * threeRadius;
		if (!snap) {
			// For example, halfway from page 1 to page 2 with radius 10, the fill sits at 1.5 × 30
			// = 45 past the first centre.
			longPos += pageOffset * threeRadius;
		}
		float x = orientation == LinearLayout.HORIZONTAL ? longPos : shortOffset;
		float y = orientation == LinearLayout.HORIZONTAL ? shortOffset : longPos;
		// Drawn last at full radius, so it covers the page fill and the inner half of the outline.
		canvas.drawCircle(x, y, radius, paintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, so the observer is not registered twice.
		if (viewPager == view) {
			return;
		}
		// The old adapter's observer is removed first, so that adapter no longer affects this
		// view.
		if (viewPager != null && viewPager.getAdapter() != null) {
			viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
		}
		viewPager = view;
		// This replaces any page change listener already on the pager; give that listener to
		// setOnPageChangeListener to keep receiving events.
		viewPager.setOnPageChangeListener(this);
		// Banners arrive after the pager is bound, so a change of the page count must re-measure.
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// Binding comes first because setCurrentItem calls the pager.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Throws NullPointerException if no pager has been bound.
		viewPager.setCurrentItem(item);
		// Both fields are set so the circle moves at once in either mode.
		currentPage = item;
		snapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// requestLayout is needed because the long side depends on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Position is the leftmost page showing and positionOffset how far the next page has come
		// in, so onDraw places the fill between them.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// When not snapping, a running scroll already moves the fill through onPageScrolled, so a
		// selection is applied here only when the pager is idle.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When horizontal, the long side is the width.
		if (orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
					measureShort(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
					measureLong(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
		}
	}

	/** Size along the row of circles. */
	private int measureLong(int measureSpec, int padding) {
		int count = getPageCount();
		// For example, 3 pages of radius 10 with no padding want 60 + 20 + 1 = 81 pixels, and the
		// cast drops any fraction.
		int wanted = (int) (padding + count * 2 * radius + (count - 1) * radius + 1);
		// resolveSize keeps the wanted size unless the parent fixes or caps it.
		return resolveSize(wanted, measureSpec);
	}

	/** Size across the row of circles. */
	private int measureShort(int measureSpec, int padding) {
		// The diameter plus padding plus 1, so 21 pixels for radius 10 without padding.
		int wanted = (int) (2 * radius + padding + 1);
		return resolveSize(wanted, measureSpec);
	}
}
