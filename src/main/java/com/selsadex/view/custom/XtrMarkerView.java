/*
 * A chart marker view that shows the value of the highlighted entry in its tvContent text view.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.selsadex.R;

public class XtrMarkerView extends MarkerView {

    private TextView valueText;

    public XtrMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {


        // A null entry leaves the previous text; otherwise the value is formatted with zero
        // decimal digits by the chart library's Utils.formatNumber.
        if(e != null){
            valueText.setText(""+Utils.formatNumber(e.getVal(), 0, true));
        }
    }



}
