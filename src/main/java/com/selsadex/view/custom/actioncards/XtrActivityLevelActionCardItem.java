package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 * Data card that asks for a member's activity level. Done only dismisses it and stores nothing.
 */
public class XtrActivityLevelActionCardItem extends XtrActionCardItem {
    
    private static final String 			simpleName = XtrActivityLevelActionCardItem.class.getSimpleName();
    
    private Activity 						activity;   
    
    private PatientDaySchedule                      daySchedule;
    
    public XtrActivityLevelActionCardItem(Activity activity, long dataAccessId) {
        
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
    	this.cardType = ACTION_CARD_TYPE.DATA;
        // The member is looked up by dataAccessId in the app-wide family list. The application
        // context must be a CoreSystemContext or this cast throws.
        this.member = ((CoreSystemContext)appContext).getFamilyMemberList().getFamilyMemberById(dataAccessId);
        
        daySchedule = new PatientDaySchedule();
        daySchedule.setSnacks("5:00 pm");        
    }    

    @Override
    public boolean equals(Object action) {
        return  (action instanceof XtrActivityLevelActionCardItem) && (getDataAccessId() == ((XtrActivityLevelActionCardItem) action).getDataAccessId());
    }
    
    @Override
    public int hashCode() {
        // Hash is 31 plus dataAccessId, narrowed to int; id 5 gives 36. It depends only on
        // dataAccessId, as equals does.
        int hash = 31;
        hash += dataAccessId;        
        return hash;
    }
    
    /**
     * Get a View that displays the data at the specified position in the data set. 
     * @param inflater LayoutInflater to inflate card layout
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param viewType The existing card layout type to reuse, if possible.
     * @return Returns a View corresponding to the data at the specified position.
     */
    @Override
    public View getView(LayoutInflater inflater, Activity activity, View convertView, ViewGroup parent, int position, int viewType) {
        
        // A recycled view is reused only when it was built for this card type. Otherwise a fresh
        // card_options layout is inflated.
        if(convertView != null && viewType == VIEW_TYPE.ACTIVITY_LEVEL.ordinal()) {
            cardView = convertView;
        } else {
            // We create a new view using the inflater
            cardView = inflater.inflate(R.layout.card_options, null);
        }
        Member m = (Member) member;
        XtrTextView txtTitle = (XtrTextView) cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView) cardView.findViewById(R.id.imgRight);        
        
        // Set the data on UI elements
        txtTitle.setText(m.getFirstAndLastName() + "'s Activity Level");
        imgRight.setImageResource(R.drawable.ic_card_activity_level);

        View levels = null;
        // A ViewStub leaves the hierarchy once inflated, so on a reused view the stub is null and
        // the layout is found by its own id.
        ViewStub stubOptions = (ViewStub) cardView.findViewById(R.id.stubOptionCard);
        if(stubOptions == null) {
            levels = cardView.findViewById(R.id.lnrSchedules);
        } else {
            levels = stubOptions.inflate();
        }
        levels.findViewById(R.id.lnrActivityFast);
        levels.findViewById(R.id.lnrActivityMedium);
        levels.findViewById(R.id.lnrActivitySlow);
        
        // The base call adds the profile picture and completion text, so cardView has to be
        // assigned before it.
        return super.getView(inflater, activity, convertView, parent, position, viewType);
    }


    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskActivityLevel);
    }


    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskActivityLevelMsg);
    }


    @Override
    public void handleDoneClick(View parent, View view, int position) {
        ((XtrSwipeListView) parent).dismiss(position);        
    }


    @Override
    public void onActionCardDismiss(View parent, View view, int position) {       
    }
}
