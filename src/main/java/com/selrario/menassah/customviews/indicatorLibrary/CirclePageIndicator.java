package com.selrario.menassah.customviews.indicatorLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager it is given, with the current page's dot filled.
 * It follows the pager through its own page-change listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager _viewPager;
	private int _currentPage;
	private float _radius;
	private final Paint _pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		_radius = 3 * getResources().getDisplayMetrics().density;
		_pagePaint.setStyle(Paint.Style.FILL);
		_pagePaint.setColor(Color.GRAY);
		_fillPaint.setStyle(Paint.Style.FILL);
		_fillPaint.setColor(Color.WHITE);
	}

	/**
	 * Takes the pager's page-change listener, so the pager should not be given another one.
	 */
	public void setViewPager(ViewPager view) {
		_viewPager = view;
		_viewPager.setOnPageChangeListener(this);
		_currentPage = _viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the pager too; the pager keeps the item within its pages, and the dot follows it.
	 */
	public void setCurrentItem(int item) {
		_viewPager.setCurrentItem(item);
		_currentPage = _viewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * The dot radius in pixels. Dots are one radius apart.
	 */
	public void setRadius(float radius) {
		_radius = radius;
		requestLayout();
		invalidate();
	}

	public void setFillColor(int fillColor) {
		_fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		_pagePaint.setColor(pageColor);
		invalidate();
	}

	private int getPageCount() {
		if (_viewPager == null || _viewPager.getAdapter() == null)
			return 0;
		return _viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;

		// Each dot takes its diameter plus a one-radius gap, and the row is centred in the view.
		float step = _radius * 3;
		float rowWidth = (count * step) - _radius;
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float innerWidth = getWidth() - left - getPaddingRight();
		float innerHeight = getHeight() - top - getPaddingBottom();
		float firstX = left + ((innerWidth - rowWidth) / 2) + _radius;
		float centerY = top + (innerHeight / 2);

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(firstX + (i * step), centerY, _radius, _pagePaint);
		}
		canvas.drawCircle(firstX + (_currentPage * step), centerY, _radius, _fillPaint);
	}

	/**
	 * Wants room for the whole row of dots and one dot's height, within what the parent allows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int rowWidth = (count == 0) ? 0 : (int) Math.ceil((count * _radius * 3) - _radius);
		int width = getPaddingLeft() + rowWidth + getPaddingRight();
		int height = getPaddingTop() + (int) Math.ceil(_radius * 2) + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageSelected(int position) {
		_currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
