package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.selsadex.R;

import java.text.DecimalFormat;

/**
 * Horizontal ruler for picking a reading such as weight or height. One tick stands for one step
 * between the minimum and maximum reading, every tenth tick is long and labelled, and ticks inside
 * the normal range are green on a green band while the others are red. The reading under the fixed
 * centre marker is the chosen one; dragging or flinging moves the ruler, which then settles on the
 * nearest tick. Each new reading goes to the HorizontalMeterViewListener.
 * Set the readings, steps and normal range, then call init() before scrollToWeight().
 */
public class XtrHorizontalMeterView extends View {

	/**
	 * Receives the reading under the marker whenever a drag or fling moves it to another tick.
	 */
	public interface HorizontalMeterViewListener {
		void getScrollPosition(XtrHorizontalMeterView view, double value, boolean isValueNormal);
	}

	private int minReading;
	private int maxReading;
	private float steps = 1f;
	private float minNormalReading;
	private float maxNormalReading;

	private int tickCount;
	/** Distance between two ticks, in pixels. */
	private final int tickSpacing;
	private int lastReportedTick = -1;
	private HorizontalMeterViewListener listener;

	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int normalColor;
	private final int abnormalColor;
	private final DecimalFormat labelFormat = new DecimalFormat("0.##");

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downX;
	private float lastX;
	private boolean dragging;

	public XtrHorizontalMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		tickSpacing = Math.max(1, Math.round(10 * density));
		normalColor = getResources().getColor(R.color.scale_line_green);
		abnormalColor = getResources().getColor(R.color.scale_line_red);

		tickPaint.setStrokeWidth(Math.max(1f, density));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		bandPaint.setColor(normalColor);
		bandPaint.setAlpha(40);
		markerPaint.setColor(Color.DKGRAY);
		markerPaint.setStrokeWidth(3 * density);

		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setMinReading(int minReading) {
		this.minReading = minReading;
	}

	public void setMaxReading(int maxReading) {
		this.maxReading = maxReading;
	}

	public void setSteps(float steps) {
		this.steps = steps;
	}

	public void setMinNormalReading(float minNormalReading) {
		this.minNormalReading = minNormalReading;
	}

	public void setMaxNormalReading(float maxNormalReading) {
		this.maxNormalReading = maxNormalReading;
	}

	public void setHorizontalMeterViewListener(HorizontalMeterViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Both ends of the normal range count as normal.
	 */
	public boolean isValueNormal(float value) {
		return value >= minNormalReading && value <= maxNormalReading;
	}

	/**
	 * Lays out the ticks for the readings and steps set so far and puts the minimum under the
	 * marker. A step of zero or less is taken as 1.
	 */
	public void init() {
		if (steps <= 0)
			steps = 1f;
		tickCount = Math.max(0, Math.round((maxReading - minReading) / steps));
		scroller.forceFinished(true);
		scrollTo(0, 0);
		lastReportedTick = 0;
	}

	/**
	 * Moves the ruler at once to the tick nearest the value, kept inside the minimum and maximum.
	 * The listener is not told, as the caller already shows this value.
	 */
	public void scrollToWeight(float value) {
		int tick = Math.round((value - minReading) / steps);
		tick = Math.max(0, Math.min(tickCount, tick));
		scroller.forceFinished(true);
		scrollTo(tick * tickSpacing, 0);
		lastReportedTick = tick;
	}

	/** Reading of a tick, rounded so that float steps such as 0.1 give 50.3 and not 50.30000001. */
	private double valueAt(int tick) {
		return Math.round((minReading + tick * (double) steps) * 1000d) / 1000d;
	}

	private int maxScroll() {
		return tickCount * tickSpacing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is already shifted by the scroll offset. Tick i sits at half the width plus
		// i spacings, so tick 0 is under the marker when the scroll offset is 0.
		int width = getWidth();
		int height = getHeight();
		float origin = width / 2f;
		int scrollX = getScrollX();

		float bandStart = origin + Math.max(0f, (minNormalReading - minReading) / steps) * tickSpacing;
		float bandEnd = origin + Math.min(tickCount, (maxNormalReading - minReading) / steps) * tickSpacing;
		if (bandEnd > bandStart)
			canvas.drawRect(bandStart, 0, bandEnd, height, bandPaint);

		int first = Math.max(0, (int) Math.floor((scrollX - origin) / tickSpacing));
		int last = Math.min(tickCount, (int) Math.ceil((scrollX + origin) / tickSpacing));
		float labelY = height * 0.5f + textPaint.getTextSize() * 1.2f;
		for (int i = first; i <= last; i++) {
			double value = valueAt(i);
			float x = origin + i * tickSpacing;
			float length = i % 10 == 0 ? height * 0.5f : (i % 5 == 0 ? height * 0.35f : height * 0.2f);
			tickPaint.setColor(isValueNormal((float) value) ? normalColor : abnormalColor);
			canvas.drawLine(x, 0, x, length, tickPaint);
			if (i % 10 == 0)
				canvas.drawText(labelFormat.format(value), x, labelY, textPaint);
		}

		float markerX = scrollX + origin;
		canvas.drawLine(markerX, 0, markerX, height * 0.6f, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = ev.getX();
			lastX = downX;
			dragging = false;
			return true;

		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				// From here on the enclosing scroll view must leave the gesture to the ruler.
				dragging = true;
				lastX = x;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				int target = getScrollX() + Math.round(lastX - x);
				scrollTo(Math.max(0, Math.min(maxScroll(), target)), 0);
				lastX = x;
				reportPosition();
			}
			return true;

		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getXVelocity();
			if (dragging && Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
				invalidate();
			} else {
				settle();
			}
			endGesture();
			return true;

		case MotionEvent.ACTION_CANCEL:
			settle();
			endGesture();
			return true;

		default:
			return true;
		}
	}

	private void endGesture() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			reportPosition();
			if (scroller.isFinished())
				settle();
			else
				postInvalidate();
		}
	}

	/**
	 * Slides the ruler to the nearest tick when it rests between two.
	 */
	private void settle() {
		int target = Math.round((float) getScrollX() / tickSpacing) * tickSpacing;
		if (target != getScrollX()) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
			invalidate();
		}
	}

	private void reportPosition() {
		int tick = Math.max(0, Math.min(tickCount, Math.round((float) getScrollX() / tickSpacing)));
		if (tick != lastReportedTick) {
			lastReportedTick = tick;
			if (listener != null) {
				double value = valueAt(tick);
				listener.getScrollPosition(this, value, isValueNormal((float) value));
			}
		}
	}
}
