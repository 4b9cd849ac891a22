package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Member;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;

/**
 * Base for the cards in the swipe card list. Each subclass sets cardView and member in its own
 * getView and then calls this one, which fills the shared profile parts.
 */
public abstract class XtrActionCardItem extends XtrAPIRequestHandler {
    public enum VIEW_TYPE {
        EMAIL, BLOOD_GROUP, TODAYS_OVERVIEW, APPT_DETAILS, MARITAL_STATUS, BASE_LOCATION, DAY_SCHEDULE, ACTIVITY_LEVEL, REMINDER, NOTIFICATION, FORCE_UPDATE
    }
    
    public enum ACTION_CARD_TYPE {
        MANDATORY, REMINDER, DATA, NOTIFICATION, UPDATES
    }
    
    // Instance variables common to all card layouts
    protected View 					cardView;
    /**
     * Held as Object. getView casts it to Member for DATA and REMINDER cards, so those card types
     * must hold a Member here.
     */
    protected Object 				member;
    protected long 					dataAccessId;
    protected Context 				appContext;
    protected ACTION_CARD_TYPE		cardType;
    
    public long getDataAccessId() {
        return this.dataAccessId;
    }

    public void setDataAccessId(long dataAccessId) {
        this.dataAccessId = dataAccessId;
    }       
    
    public ACTION_CARD_TYPE getCardType() {
        return this.cardType;
    }

    public void setCardType(ACTION_CARD_TYPE cardType) {
        this.cardType = cardType;
    }   
    
    public abstract String getWhyWeAskTitle();
    
    public abstract String getWhyWeAskMessage();

    @Override
    public boolean equals(Object action) {
        // Here any two cards with the same dataAccessId are equal. The subclasses narrow this to
        // cards of their own class.
        return  (action instanceof XtrActionCardItem) && (getDataAccessId() == ((XtrActionCardItem) action).getDataAccessId());
    }

    @Override
    public int hashCode() {
        return (int) dataAccessId;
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
    public View getView(LayoutInflater inflater, Activity activity, View convertView, ViewGroup parent, int position, int viewType) {
    	// Only DATA and REMINDER cards get the profile picture; other types get cardView back
    	// unchanged. This method never inflates, so cardView must already be set.
    	if(this.cardType == ACTION_CARD_TYPE.DATA || this.cardType == ACTION_CARD_TYPE.REMINDER) {
    	    Member m = (Member) this.member;
                
            XtrRoundedImageView imgProfile = (XtrRoundedImageView) cardView.findViewById(R.id.imgLeft);
            if(this.cardType == ACTION_CARD_TYPE.DATA) {
                // Profile Completion
                XtrTextView txtProfileCompletionStatus = (XtrTextView) cardView.findViewById(R.id.txtProfileCompletionStatusLabel);
                // A member at 60 shows the ProfileCompletion string followed by " 60%".
                txtProfileCompletionStatus.setText(appContext.getString(R.string.ProfileCompletion) + " " + m.getProfileCompletionProgressPercentage() + "%");
            }
            // Profile Pic
            if(m.getImageBytes() != null) {
                imgProfile.setImageBitmap(XtrBitmapUtil.getBitmapFromBytes(m.getImageBytes()));
            } else {
                // With no image bytes, a placeholder chosen from relation and gender is shown
                // instead.
                int placeholder = XtrBitmapUtil.getFamilyPlaceHolder(m.getRelation(), m.getGender());
                imgProfile.setImageDrawable(appContext.getResources().getDrawable(placeholder));
            }
    	}
    	return this.cardView;
    }
    

    public abstract void handleDoneClick(View parent, View view, int position);
    
    public abstract void onActionCardDismiss(View parent, View view, int pos);
}
