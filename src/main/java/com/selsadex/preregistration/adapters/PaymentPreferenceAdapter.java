/*
 * Binds a list of PaymentPreference items to list view rows inflated from row_payment_preference,
 * showing each item's mode of payment as the row title. Rows are recycled: a new row gets a
 * ViewHolder stored as its tag and a reused row gets it back, so findViewById runs once per row
 * view. The container and check image views are looked up and held, but only the title is set
 * here.
 */
package com.selsadex.preregistration.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selsadex.R;
import com.selsadex.preregistration.model.PaymentPreference;
import com.selsadex.view.custom.XtrTextView;

import java.util.ArrayList;

public class PaymentPreferenceAdapter extends BaseAdapter{
    private ArrayList<PaymentPreference> items;
    /**
     * Shared across getView calls, so it holds the views of whichever row was bound last.
     */
    ViewHolder holder;
    private LayoutInflater inflater;
    private Context context;

    private final class ViewHolder {
        XtrTextView title;
        LinearLayout container;
        ImageButton checkBox;
    }

    public PaymentPreferenceAdapter(Context context, ArrayList<PaymentPreference> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and refreshes the displayed entries.
     * **/
    public void setPaymentPreferenceList(final ArrayList<PaymentPreference> new_entries) {
        // The adapter keeps the given list by reference; notifyDataSetChanged makes the list view
        // call getCount and getView again.
        items = new_entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // With a null root the XML root's layout params are dropped, and the list view
            // supplies its own.
            convertView = inflater.inflate(R.layout.row_payment_preference, null, false);

            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.lnrPaymentMode);
            holder.title = (XtrTextView) convertView.findViewById(R.id.txtTitle);
            holder.checkBox = (ImageButton) convertView.findViewById(R.id.imgCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object; the cast holds because the backing list only holds
        // PaymentPreference.
        final PaymentPreference item_this = (PaymentPreference) getItem(position);
        holder.title.setText(item_this.getModeOfPayment());
        return convertView;
    }
}
