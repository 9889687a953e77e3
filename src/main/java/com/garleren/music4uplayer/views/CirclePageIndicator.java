/*
 * Draws a row of page dots for a ViewPager, with the current page's dot filled. setViewPager
 * detaches from any previous pager and registers this view as the new pager's listener. Page
 * events then update the current index, trigger a redraw and pass on to the optional listener. The
 * dot count is read from the adapter at each draw, so notifyDataSetChanged needs only a redraw.
 */
package com.garleren.music4uplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the ViewPager it follows, the current page's filled. Page events reach it
 * as the pager's listener and are handed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels, for example 8 px at density 2; the outline stroke is a
		// third of it.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until both a pager and its adapter exist.
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		// Dot centres are 3 radii apart and the row is centred. With 3 pages, radius 8 and width
		// 200, the step is 24 and the first centre is at (200 - 48) / 2 = 76.
		float step = mRadius * 3;
		float left = (getWidth() - step * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first, because mViewPager is used here without a check.
		mViewPager.setCurrentItem(item);
		// mCurrentPage is also set here because the pager does not report a selection of the page
		// it is already on.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
