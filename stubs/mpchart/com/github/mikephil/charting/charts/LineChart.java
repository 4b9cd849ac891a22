/*
 * Draws only the lines and values; description, grid, legend, axis labels and highlights are
 * stored but never drawn in this stub, unlike the library, and dragging or pinching does not move
 * or zoom the chart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) line chart. It keeps its data and settings, draws each
 * data set as a polyline (x by entry index, y scaled between the lowest and highest value), with
 * the formatted values when drawYValues is on, and reports taps, double taps, long presses and
 * flings to its gesture listener.
 */
public class LineChart extends View {

	private LineData data;
	private String description = "";
	private boolean drawGridBackground = true;
	private boolean highlightIndicatorEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private boolean startAtZero = true;
	private boolean drawYValues = true;
	private boolean drawHorizontalGrid = true;
	private boolean drawVerticalGrid = true;
	private boolean drawYLabels = true;
	private int valueTextColor = Color.BLACK;
	private ValueFormatter valueFormatter;
	private final Legend legend = new Legend();
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private OnChartGestureListener gestureListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartSingleTapped(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartDoubleTapped(e);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartLongPressed(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (gestureListener != null) {
					gestureListener.onChartFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
		this.highlightIndicatorEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setStartAtZero(boolean enabled) {
		this.startAtZero = enabled;
	}

	public void setDrawYValues(boolean enabled) {
		this.drawYValues = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		this.drawHorizontalGrid = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		this.drawVerticalGrid = enabled;
	}

	public void setDrawYLabels(boolean enabled) {
		this.drawYLabels = enabled;
	}

	public void setValueTextColor(int color) {
		this.valueTextColor = color;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public void setOnChartGestureListener(OnChartGestureListener listener) {
		this.gestureListener = listener;
	}

	public Legend getLegend() {
		return legend;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	/**
	 * Shows the data at once: the stand-in does not animate.
	 */
	public void animateX(int durationMillis) {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.getDataSets() == null) {
			return;
		}
		int count = data.getXVals() == null ? 0 : data.getXVals().size();
		float min = startAtZero ? 0 : Float.MAX_VALUE;
		float max = startAtZero ? 0 : -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				count = Math.max(count, e.getXIndex() + 1);
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float pad = 16 * density;
		float stepX = count > 1 ? (getWidth() - 2 * pad) / (count - 1) : 0;
		float range = max > min ? max - min : 1;
		float scaleY = (getHeight() - 2 * pad) / range;
		paint.setTextSize(10 * density);
		for (LineDataSet set : data.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				float x = pad + e.getXIndex() * stepX;
				float y = getHeight() - pad - (e.getVal() - min) * scaleY;
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
				if (drawYValues) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(valueTextColor);
					String text = valueFormatter != null ? valueFormatter.getFormattedValue(e.getVal()) : String.valueOf(e.getVal());
					canvas.drawText(text, x, y - 4 * density, paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * density);
			canvas.drawPath(path, paint);
		}
	}
}
