/*
 * A generic BaseAdapter that fills spinner rows from an ArrayList of model objects. bindText
 * chooses each row's label by the item's runtime type, and both the collapsed view and the
 * drop-down rows use it. getView reuses convertView, while getDropDownView inflates a new row on
 * every call. Each getPositionBy* method scans the list, casts every item to one model type, and
 * returns the first matching index or -1. setError shows a popup with an error text under a given
 * view.
 */
package com.selsadex.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.Option;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.preregistration.model.IDProof;
import com.selsadex.preregistration.model.Relationship;
import com.selsadex.preregistration.model.Religion;
import com.selsadex.preregistration.model.SpnrGender;
import com.selsadex.preregistration.model.SpnrMaritalStatus;
import com.selsadex.preregistration.model.Title;

import java.util.ArrayList;

public class SpinnerAdapter<T> extends BaseAdapter {

    LayoutInflater inflater;
    private ArrayList<T> items;
    private int itemLayoutId;
    private int dropDownLayoutId;
    private Context context;
    private View lastView;

    public SpinnerAdapter(Context context, int itemLayoutId, int dropDownLayoutId, ArrayList<T> items) {

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference is replaced; notifyDataSetChanged is not called, so the spinner shows the
     * new list only after the caller notifies it.
     */
    public void setItemList(ArrayList<T> items) {

        this.items = items;
    }

    /**
     * Every item must be a Mlov, or the cast throws ClassCastException. Example: with ids [5, 9,
     * 9], mlovId 9 returns 1, because the first match wins.
     */
    public int getPositionByMlovId(long mlovId) {

        for (int i = 0; i < this.items.size(); i++) {

            if (((Mlov) this.items.get(i)).getMlov_id() == mlovId) {

                return i;
            }
        }

        return -1;
    }

    /**
     * The match ignores case. An item whose value is null throws NullPointerException; a null
     * argument matches nothing and gives -1.
     */
    public int getPositionByMlovValue(String value) {

        for (int i = 0; i < this.items.size(); i++) {

            if (((Mlov) this.items.get(i)).getValue().equalsIgnoreCase(value)) {

                return i;
            }
        }

        return -1;
    }


    /**
     * Every item must be a Member; returns the first index with that person id, or -1.
     */
    public int getPositionByPersonId(long personId) {

        for (int i = 0; i < this.items.size(); i++) {

            if (((Member) this.items.get(i)).getPersonId() == personId) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Every item must be a PatientAppointmentList.ScheduleType; returns the first index with that
     * id, or -1.
     */
    public int getPositionByScheduleTypeId(int scheduleTypeId) {

        for (int i = 0; i < this.items.size(); i++) {

            if (((PatientAppointmentList.ScheduleType) this.items.get(i)).getScheduleTypeId() == scheduleTypeId) {

                return i;
            }
        }

        return -1;
    }

    /**
     * The instanceof checks run in order and the first match sets the text. An item of none of
     * these types leaves the TextView unchanged, so a recycled row from getView keeps its previous
     * text.
     */
    private void bindText(TextView txtContentName, T item) {

        if (item instanceof Mlov) {

            Mlov mlov = (Mlov) item;
            txtContentName.setText(mlov.getValue());
        } else if (item instanceof Hospital) {

            Hospital hospital = (Hospital) item;
            String hospitalName = hospital.getHospitalLocationName();
            String city = hospital.getCity();

            if (!TextUtils.isEmpty(city)) {

                // Example: name "A" with city "B" gives "A , B"; an empty or null city leaves the
                // name alone.
                hospitalName += " , " + city;
            }

            txtContentName.setText(hospitalName);
        } else if (item instanceof Member) {

            Member member = (Member) item;
            txtContentName.setText(member.getFirstAndLastName());
        } else if (item instanceof Option) {

            Option option = (Option) item;
            txtContentName.setText(option.getOption_name());
        } else if (item instanceof DoctorSpecialization) {

            DoctorSpecialization specialization = (DoctorSpecialization) item;
            txtContentName.setText(specialization.getSpecialization());
        } else if (item instanceof SpnrGender) {

            txtContentName.setText(((SpnrGender) item).getGenderName());
        } else if (item instanceof SpnrMaritalStatus) {

            txtContentName.setText(((SpnrMaritalStatus) item).getMaritalStatusName());
        } else if (item instanceof Title) {

            txtContentName.setText(((Title) item).getPrefixName());
        } else if (item instanceof Religion) {

            txtContentName.setText(((Religion) item).getReligionName());
        } else if (item instanceof Relationship) {

            txtContentName.setText(((Relationship) item).getRelationshipName());
        } else if (item instanceof IDProof) {

            txtContentName.setText(((IDProof) item).getIdProofType());
        } else if (item instanceof Location) {

            txtContentName.setText(((Location) item).getLocation_name());
        } else if (item instanceof PatientAppointmentList.ScheduleType) {

            // The label is held as a string resource id and is resolved through the adapter's
            // context.
            txtContentName.setText(context.getString(((PatientAppointmentList.ScheduleType) item).getScheduleTypeLabelId()));
        }
    }

    /**
     * Both branches set GONE, so the sub-line is hidden for every item in both the collapsed and
     * the drop-down view.
     */
    private static void hideSubcontent(TextView txtSubcontentName, Object item, boolean isDropDown) {

        if (item instanceof Hospital && !isDropDown) {

            txtSubcontentName.setVisibility(View.GONE);
        } else {
            txtSubcontentName.setVisibility(View.GONE);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The passed convertView is discarded, so each drop-down row is a newly inflated view.
        convertView = inflater.inflate(dropDownLayoutId, parent, false);
        T item = getItem(position);

        //drop down text
        TextView txtContentName = (TextView) convertView.findViewById(R.id.txtContentName);
        bindText(txtContentName, item);

        TextView txtSubcontentName = (TextView) convertView.findViewById(R.id.txtSubcontentName);
        hideSubcontent(txtSubcontentName, item, true);

        return convertView;

    }

    /**
     * The popup reuses the spinner_selected_item layout to show the error text, anchored below the
     * given view.
     */
    public void setError(View view, final String error) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        View popupView = inflater.inflate(R.layout.spinner_selected_item, null, false);
        TextView selectedText = (TextView) popupView.findViewById(R.id.txtContentName);
        selectedText.setText(error);


        //Specify the length and width through constants
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // PopupWindow takes this height in pixels, so its on-screen size varies with screen
        // density.
        int height = 80;

        //Not focusable on creation
        boolean focusable = false;

        //Create a window with our parameters
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setTouchable(true);
        // It is made focusable after construction and before showing, so together with
        // setOutsideTouchable a touch outside the popup can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        //Set the location of the window on the screen
        popupWindow.showAsDropDown(view);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when there is no view to recycle; a recycled view keeps its old
        // text if bindText matches no type.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
        }

        T item = getItem(position);

        //selected item text
        TextView txtContentName = (TextView) convertView.findViewById(R.id.txtContentName);
        bindText(txtContentName, item);

        TextView txtSubcontentName = (TextView) convertView.findViewById(R.id.txtSubcontentName);
        hideSubcontent(txtSubcontentName, item, false);

        lastView = convertView;
        return convertView;

    }

    @Override
    public int getCount() {
        // items must be non-null, because the size is read with no check.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }
}
