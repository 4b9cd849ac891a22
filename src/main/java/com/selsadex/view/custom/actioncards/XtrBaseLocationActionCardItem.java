/*
 * Shows an action card that asks for a family member's base location and stores the answer. The
 * constructor looks up the member by dataAccessId in the application's family member list. getView
 * inflates or reuses the card layout and attaches a text watcher that shows the done icon only
 * while the input is non-empty. It then lets the base class fill in the profile picture.
 * handleDoneClick reads the input field bound by the latest getView, sets the trimmed text as the
 * member's area, calls add() and, on a new thread, updateBasicInfo, then dismisses the card from
 * the swipe list.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Member;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

public class XtrBaseLocationActionCardItem extends XtrActionCardItem {
    
    private static final String 			simpleName = XtrBaseLocationActionCardItem.class.getSimpleName();
    
    private Activity 						activity;  	
    
    /**
     * Set by each getView call and read by handleDoneClick, so getView must have bound this card's
     * view before Done is handled.
     */
    private XtrEditText                 	locationInput;    

    public XtrBaseLocationActionCardItem(Activity activity, long dataAccessId) {
        
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
    	// As a DATA card, the base getView also shows the member's profile completion percentage;
    	// the cast below requires the application context to be a CoreSystemContext.
    	this.cardType = ACTION_CARD_TYPE.DATA;
        this.member = ((CoreSystemContext)appContext).getFamilyMemberList().getFamilyMemberById(dataAccessId);
    }    

    @Override
    public boolean equals(Object action) {
        // Equal only to another base-location card with the same dataAccessId; a card of another
        // kind with the same id is not equal.
        return  (action instanceof XtrBaseLocationActionCardItem) && (getDataAccessId() == ((XtrBaseLocationActionCardItem) action).getDataAccessId());
    }
    
    @Override
    public int hashCode() {
        int hash = 31;
        // The compound assignment narrows the long sum to int, e.g. id 5 gives hash 36; equal
        // cards share an id and so share a hash.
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
        
        // A recycled view is reused only if the adapter reports this card's view type; any other
        // view gets a freshly inflated layout.
        if(convertView != null && viewType == VIEW_TYPE.BASE_LOCATION.ordinal()) {
            cardView = convertView;
        } else {
            // We create a new view using the inflater
            cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }
        Member m = (Member) member;
        XtrTextView txtTitle = (XtrTextView) cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView) cardView.findViewById(R.id.imgRight);
        final ImageView imgDone = (ImageView) cardView.findViewById(R.id.imgDone);
        
        txtTitle.setText(m.getFirstAndLastName() + "'s Base Location");
        imgRight.setImageResource(R.drawable.ic_card_base_location);

        LinearLayout lnrInput = null;
        ViewStub stubInput = (ViewStub) cardView.findViewById(R.id.stubBaseLocationCard);
        // Inflating a ViewStub replaces it in the hierarchy, so on a reused view the stub lookup
        // returns null and the already inflated layout is found by its own id.
        if(stubInput == null) {
            lnrInput = (LinearLayout) cardView.findViewById(R.id.lnrBaseLocation);
        } else {
            lnrInput = (LinearLayout) stubInput.inflate();
        }
        
        locationInput = (XtrEditText) lnrInput.findViewById(R.id.edtBaseLocation);
        // Set once from the current text, because a reused view may already hold typed text and
        // the watcher reacts only to later changes.
        imgDone.setVisibility(locationInput.getText().length() > 0 ? View.VISIBLE : View.GONE);
        // The previous watcher is kept as a tag on the field itself; without removing it, each
        // rebind of a reused view would stack one more watcher on the same field.
        TextWatcher oldWatcher = (TextWatcher) locationInput.getTag(R.id.edtBaseLocation);
        if(oldWatcher != null) {
            locationInput.removeTextChangedListener(oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts here, including spaces, while handleDoneClick trims first,
                // so "   " shows the done icon but saving does nothing.
                if(s.length() > 0) {
                    imgDone.setVisibility(View.VISIBLE);
                } else {
                    imgDone.setVisibility(View.GONE);
                }
                        
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
        };
        locationInput.addTextChangedListener(watcher);
        // Keyed by the field's own id so the next getView on this view can find and remove it.
        locationInput.setTag(R.id.edtBaseLocation, watcher);
        
        return super.getView(inflater, activity, convertView, parent, position, viewType);
    }


    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskBaseLocation);
    }


    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskBaseLocationMsg);
    }


    @Override
    public void handleDoneClick(View parent, View view, final int position) {
        // Input that is empty after trimming does nothing: the member is unchanged and the card
        // stays in the list.
        String location = locationInput.getText().toString().trim();
        if(location.length() > 0) {
            ((Member) this.member).setArea(location);
            ((Member)member).add();
            // updateBasicInfo runs on a new thread so the click returns at once; the card is
            // dismissed without waiting for it, and its result is not checked.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    ((Member) member).updateBasicInfo(appContext, null);
                }
            }).start();
            ((XtrSwipeListView) parent).dismiss(position);
        }
    }


    @Override
    public void onActionCardDismiss(View parent, View view, int position) {       
    }
}
