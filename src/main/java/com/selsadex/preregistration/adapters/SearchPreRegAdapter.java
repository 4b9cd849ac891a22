/*
 * Shows a linked list of pre-registration search results in a list view, one text label per row.
 * The label comes from getTitle, which checks the item's runtime class against eight search model
 * types and reads that type's name field, falling back to an empty string for any other type. Rows
 * are recycled through a ViewHolder kept in the row's tag. lastTitle always holds the label
 * computed most recently, whether by getView or a direct getTitle call.
 */
package com.selsadex.preregistration.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.preregistration.model.SearchCity;
import com.selsadex.preregistration.model.SearchCityArea;
import com.selsadex.preregistration.model.SearchCountryOfResidence;
import com.selsadex.preregistration.model.SearchDoctor;
import com.selsadex.preregistration.model.SearchNationality;
import com.selsadex.preregistration.model.SearchPinCode;
import com.selsadex.preregistration.model.SearchSpeciality;
import com.selsadex.preregistration.model.SearchState;

import java.util.LinkedList;

public class SearchPreRegAdapter<T> extends BaseAdapter{
    /**
     * Empty until the first label is computed; overwritten by each getTitle call that matches a
     * type.
     */
    String lastTitle = "";
    protected LinkedList<T> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Holds the View Components for efficient scrolling of Views
     * **/
    private final class ViewHolder {
        TextView label;
    }


    public SearchPreRegAdapter(Context context, LinkedList<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    /**
     * Does not call notifyDataSetChanged, so the list view shows the new items only when it next
     * redraws or is told to refresh.
     */
    public void setList(final LinkedList<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks from the nearer end, so each lookup costs time in proportion to its
        // distance from that end.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params without adding
            // it, since the list view adds rows itself.
            convertView = inflater.inflate(R.layout.row_filtered_data_preresgistration, parent, false);

            holder = new ViewHolder();
            //List Label / Name
            holder.label = (TextView) convertView.findViewById(R.id.txtLabelName);
            // Runs only for newly inflated rows; recycled rows keep the colour they got when first
            // created.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.container_background));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getTitle already stores the same value in lastTitle on a type match; on no match this
        // line sets it to the empty string.
        lastTitle = getTitle(position);
        holder.label.setText(lastTitle);

        return convertView;
    }

    public String getTitle(final int position) {

        // Types are tested in this order and the first match wins; e.g. a SearchCity at position 2
        // yields its city name, while an item of any unlisted class yields "". Each branch calls
        // getItem again, repeating the list walk.
        if (getItem(position) instanceof SearchCity) {
            SearchCity item = ((SearchCity) getItem(position));
            lastTitle = item.getCityName();
            return lastTitle;
        } else if (getItem(position) instanceof SearchCityArea) {
            SearchCityArea item = ((SearchCityArea) getItem(position));
            lastTitle = item.getCityArea();
            return lastTitle;
        } else if (getItem(position) instanceof SearchNationality) {
            SearchNationality item = ((SearchNationality) getItem(position));
            lastTitle = item.getNationality();
            return lastTitle;
        } else if (getItem(position) instanceof SearchSpeciality) {
            SearchSpeciality item = ((SearchSpeciality) getItem(position));
            lastTitle = item.getSpecialityName();
            return lastTitle;
        } else if (getItem(position) instanceof SearchDoctor) {
            SearchDoctor item = ((SearchDoctor) getItem(position));
            lastTitle = item.getDoctorName();
            return lastTitle;
        }
        else if (getItem(position) instanceof SearchCountryOfResidence) {
            SearchCountryOfResidence item = ((SearchCountryOfResidence) getItem(position));
            lastTitle = item.getCountryName();
            return lastTitle;
        }

        else if (getItem(position) instanceof SearchPinCode) {
            // A SavedPinCode item also matches here, since it extends SearchPinCode, and shows its
            // pin code name.
            SearchPinCode item = ((SearchPinCode) getItem(position));
            lastTitle = item.getPinCodeName();
            return lastTitle;
        }

        else if (getItem(position) instanceof SearchState) {
            SearchState item = ((SearchState) getItem(position));
            lastTitle = item.getStateName();
            return lastTitle;
        }
        else
            return "";
    }
}
