/*
 * Contract for indicator views that follow a ViewPager, take its page-change callbacks and can
 * forward them to another listener.
 */
package com.garleren.music4uplayer.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
