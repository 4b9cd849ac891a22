/*
 * Shows a focusable, full-width PopupWindow at a given screen point, listing option labels with
 * matching icons in a ListView. showPopup builds a new window on each call, fills the list through
 * PopupOptionArrayAdapter and wires the caller's item click listener straight to that list.
 * dismissPopup closes the window from the latest call.
 */
package com.selsadex.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.utils.DeviceUtilities;

public class XtrPopupDialog {
    Activity activity;

    /**
     * Replaced on every showPopup, so dismissPopup reaches only the latest window.
     */
    PopupWindow popupWindow;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Passed through DeviceUtilities.convertDpToPx in showPopup and added to the point's y.
     */
    private final int popupYOffset = -5;

    public void showPopup(Activity context, Point p, String[] options, int[] iconResIds, AdapterView.OnItemClickListener listener) {
        this.activity = context;
        this.itemClickListener = listener;

        // The popup layout is inflated with the activity's popup view group, when it has one, as
        // the root.
        LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_right_layout,
                viewGroup);

        // Creating the PopupWindow
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setFocusable(true);

        // topOffset is added to p.y when the window is shown; p.x is used as given.
        int topOffset = DeviceUtilities.convertDpToPx(popupYOffset,context);

        // Clear the default translucent background
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ListView listViewpopup = (ListView) layout.findViewById(R.id.listViewpopup);
        // Clicks go directly to the caller's listener; nothing here dismisses the popup, so the
        // caller decides when to call dismissPopup.
        listViewpopup.setOnItemClickListener(itemClickListener);
        // options and iconResIds are read at the same index, so iconResIds must hold at least as
        // many entries as options, which sets the row count.
        PopupOptionArrayAdapter optionArrayAdapter=new PopupOptionArrayAdapter(context,options,iconResIds);
        listViewpopup.setAdapter(optionArrayAdapter);
        // Displaying the popup at the specified location, + offsets.
        popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 0, topOffset + p.y);
    }


    public void dismissPopup(){
        // Does nothing before the first showPopup.
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }

    public class PopupOptionArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] options;
        private final int[] iconResIds;

        public PopupOptionArrayAdapter(Context context, String[] options, int[] iconResIds) {
            super(context, R.layout.popup_right_row, options);
            this.context = context;
            this.options = options;
            this.iconResIds=iconResIds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.popup_right_row, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            ImageView opIcon = (ImageView) rowView.findViewById(R.id.icon);


            textView.setText(options[position]);
            // The icon is set as the ImageView's background rather than its image.
            opIcon.setBackgroundResource(iconResIds[position]);

            return rowView;
        }
    }


}
