/*
 * Fills each visit-history row, built by the parent adapter, with the visit's encounter type
 * label, shared marker, title, doctor name and short date. The OPD id is set from outside through
 * its setter and compared with each visit's encounter type on every getView call, so it should be
 * set before the list is shown.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class VisitHistoryAdapter extends FamilyDataAdapter
{

    public int getIPDID()
    {
        return ipdId;
    }

    int ipdId;

    public int getOPDID()
    {
        return opdId;
    }

    int opdId;

    public void setIPDID(int ipdId)
    {
        this.ipdId = ipdId;
    }

    public void setOPDID(int opdId)
    {
        this.opdId = opdId;
    }

    public VisitHistoryAdapter(Context context, ArrayList<XtrSQLWrapper> dataList)
    {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row view comes from the parent adapter, and the holder used below is an inherited
        // field.
        View view = super.getView(position, convertView, parent);

        PatientVisitHistory visitHistory= (PatientVisitHistory) this.getItem(position);

        String ipdString = context.getString(R.string.IPD);
        String opdString = context.getString(R.string.OPD);

        // Only an exact match with opdId gets the OPD label; any other encounter type id gets IPD.
        if(visitHistory.getEncounterTypeId() == opdId)
        {
            holder.encounterTypeText.setText(opdString);
        }
        else
        {
            holder.encounterTypeText.setText(ipdString);
        }
        if(visitHistory.isFromSharing()){
            holder.sharedIndicator.setVisibility(View.VISIBLE);
        }else{
            holder.sharedIndicator.setVisibility(View.GONE);
        }

        // The title prefers a non-blank chief complaint and falls back to the doctor name;
        // whitespace-only strings count as blank.
        if (visitHistory.getChiefComplaint()!=null && (visitHistory.getChiefComplaint().trim().length()>0)){
            holder.titleText.setText(visitHistory.getChiefComplaint());
        }else if ( visitHistory.getDoctorName()!=null && (visitHistory.getDoctorName().trim().length()>0)){
            holder.titleText.setText(visitHistory.getDoctorName());
            holder.doctorNameText.setVisibility(View.GONE);
        }
        if ( visitHistory.getDoctorName()!=null && (visitHistory.getDoctorName().trim().length()>0)){
            holder.doctorNameText.setText(visitHistory.getDoctorName());
            holder.doctorNameText.setVisibility(View.VISIBLE);
        }else{
            holder.doctorNameText.setVisibility(View.GONE);
        }
        // Starting from an empty string stops a recycled row from showing another visit's date
        // when this visit has none. Otherwise the stored date-time is reformatted to day, short
        // month and year, and the time part is dropped.
        String onDate= "";
        String onDateString = visitHistory.getOnDate();

        if(!DeviceUtilities.isNullOrEmpty(onDateString))
            onDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(onDateString, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");

        holder.dateText.setText(onDate);
        holder.dateText.setVisibility(View.VISIBLE);

        return view;
    }
}
