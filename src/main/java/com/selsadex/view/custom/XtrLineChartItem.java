/*
 * Builds and styles one list row that shows a line chart for a single chart data set; it is not a
 * View itself. getView inflates or reuses a row, caches its chart in a ViewHolder tag, applies
 * styling and the per-position background colour, binds the data and starts an x animation. The
 * last bound holder is kept so a gesture listener set later also reaches the chart on screen.
 * Values are drawn through a formatter with thousands grouping and one decimal.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.selsadex.R;

import java.text.DecimalFormat;

/**
 * This class is custom view for Line graph
 *
 */
public class XtrLineChartItem {

	/**
	 * Must be LineData, because getView casts it when binding.
	 */
	private ChartData data;
	private Context context;
	/**
	 * Holder of the row bound most recently; setOnChartGestureListener updates only this row.
	 */
	private ViewHolder holder;
	private Typeface typeface;
	private DecimalValueFormatter formatter;

	private OnChartGestureListener gestureListener;

	/**
	 * Background colours cycle by list position; position 7 gives 7 % 6 = 1, so the second colour.
	 */
	private int[] colorIds = new int[] { R.color.htg_bg_1, R.color.htg_bg_2,
			R.color.htg_bg_3, R.color.htg_bg_4, R.color.htg_bg_5,
			R.color.htg_bg_6 };

	public XtrLineChartItem(ChartData data, Context context) {
		this.data = data;
		this.context = context;

		String familyName = "Montserrat-Light.ttf";
		// Loaded once per item; a missing asset throws here from the constructor.
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				String.format("fonts/%s", familyName));
		this.formatter = new DecimalValueFormatter();
	}

	public View getView(int position, View convertView, Context c) {

		if (convertView == null) {

			holder = new ViewHolder();

			// Inflated without a parent, so the root layout params from the XML are not applied
			// here.
			convertView = LayoutInflater.from(c).inflate(
					R.layout.list_item_linechart, null);
			holder.chart = (LineChart) convertView.findViewById(R.id.chart);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// apply styling
		holder.chart.setDescription("");
		holder.chart.setDrawGridBackground(false);
		holder.chart.setHighlightIndicatorEnabled(false);

		holder.chart.setDragEnabled(true);
		holder.chart.setScaleEnabled(true);
		holder.chart.setPinchZoom(true);

		// the y-axis does not have to start at zero
		holder.chart.setStartAtZero(false);

		holder.chart.setDrawYValues(true);
		holder.chart.setDrawHorizontalGrid(false);
		holder.chart.setDrawVerticalGrid(false);
		holder.chart.setValueTextColor(Color.WHITE);

		holder.chart.setDrawYLabels(false);

		holder.chart.setValueFormatter(formatter);

		LineChart tempChart = holder.chart;

		// Same modulo cycling as above, resolved to a colour value.
		int color = context.getResources().getColor(
				colorIds[position % colorIds.length]);

		// Both gradient colours are equal, so this draws a solid fill with 5 px rounded corners.
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		gradient.setCornerRadius(5f);

		tempChart.setBackground(gradient);

		XLabels xLabels = holder.chart.getXLabels();
		xLabels.setCenterXLabelText(false);
		xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
		xLabels.setTypeface(typeface);
		xLabels.setSpaceBetweenLabels(2);
		xLabels.setAvoidFirstLastClipping(true);
		xLabels.setTextColor(Color.WHITE);

		YLabels yLabels = holder.chart.getYLabels();
		yLabels.setTypeface(typeface);
		yLabels.setLabelCount(7);
		yLabels.setTextColor(Color.WHITE);

		// Throws ClassCastException if the data given to the constructor is not LineData.
		holder.chart.setData((LineData) data);

		Legend legend = holder.chart.getLegend();
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(6f);
		legend.setTextColor(Color.WHITE);
		legend.setTypeface(typeface);

		// Runs on every bind, so a reused row replays the one-second animation.
		holder.chart.animateX(1000);

		// May be null until setOnChartGestureListener is called.
		holder.chart.setOnChartGestureListener(gestureListener);

		return convertView;
	}

	private static class ViewHolder {
		LineChart chart;
	}

	/**
	 * Stores the listener for later binds and also applies it to the last bound chart; rows bound
	 * earlier keep whatever listener they had.
	 */
	public void setOnChartGestureListener(OnChartGestureListener onGestureL) {
		this.gestureListener = onGestureL;

		if (holder != null) {
			holder.chart.setOnChartGestureListener(onGestureL);
		}
	}

	/**
	 * custom formatter class that shows values with grouping and one decimal
	 */
	private final class DecimalValueFormatter implements ValueFormatter {

		private DecimalFormat decimalFormat;

		public DecimalValueFormatter() {
			// Groups thousands and always shows one decimal; 1234.56 becomes "1,234.6" and 0.04
			// becomes "0.0".
			decimalFormat = new DecimalFormat("###,###,##0.0");
		}

		@Override
		public String getFormattedValue(float value) {
			return decimalFormat.format(value);
		}
	}
}
