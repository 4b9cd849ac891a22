package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.BloodGroupAdapter;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrGridView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 * Data card that offers blood groups in a grid. Tapping a group saves it and dismisses the card,
 * so Done has no work.
 */
public class XtrBloodGroupActionCardItem extends XtrActionCardItem {
    
    private static final String 			simpleName = XtrBloodGroupActionCardItem.class.getSimpleName();
    
    private Activity 						activity;

    private BloodGroupAdapter               adapter;   

    private XtrGridView                     gridView;
    
    private ProgressBar                     progressBar;
    
    public XtrBloodGroupActionCardItem(Activity activity, long dataAccessId) {
        
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        this.cardType = ACTION_CARD_TYPE.DATA;
        // One adapter per card, reused on every getView.
        this.adapter = new BloodGroupAdapter(appContext);
        this.member = ((CoreSystemContext)appContext).getFamilyMemberList().getFamilyMemberById(dataAccessId);
    }  

    @Override
    public boolean equals(Object action) {
        return  (action instanceof XtrBloodGroupActionCardItem) && (getDataAccessId() == ((XtrBloodGroupActionCardItem) action).getDataAccessId());
    }
    
    @Override
    public int hashCode() {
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
    public View getView(LayoutInflater inflater, Activity activity, View convertView, final ViewGroup parent, final int position, int viewType) {
        
        PrxLogger.i("TAG", "POSITION , viewType = " + viewType);
        PrxLogger.i("TAG", "POSITION , convertView = " + convertView);
        
        if(convertView != null && viewType == VIEW_TYPE.BLOOD_GROUP.ordinal()) {
            cardView = convertView;
        } else {
            // We create a new view using the inflater
            cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }
        Member m = (Member) member;
        XtrTextView txtTitle = (XtrTextView) cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView) cardView.findViewById(R.id.imgRight);
        ImageView imgDone = (ImageView) cardView.findViewById(R.id.imgDone);
        imgDone.setVisibility(View.GONE);
        // Done stays hidden on this card because a grid tap is the action.
        progressBar = (ProgressBar) cardView.findViewById(R.id.pbLoading);
        
        
        // Set the data on UI elements
        txtTitle.setText(m.getFirstAndLastName() + "'s Blood Group");
        imgRight.setImageResource(R.drawable.ic_blood_drop);

        // After the first inflate the stub is gone, so a reused view is searched for the grid by
        // its own id.
        ViewStub stubBloodGroup = (ViewStub) cardView.findViewById(R.id.stubBloodGroupCard);
        
        if(stubBloodGroup == null) {
            gridView = (XtrGridView) cardView.findViewById(R.id.grdBooldGroup);
        } else {
            gridView = (XtrGridView) stubBloodGroup.inflate();            
        }
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);
        
        // Set click listener for each Item of grid view
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int gridPosition, long id) {
                
                // -1 is the AdapterView invalid position, so no group is stored for it.
                if(gridPosition != -1) {
                    String selectedBloodGroup = null;
                    view.setSelected(true);
                    Mlov bloodGroup = adapter.getItem(gridPosition);
                    // Both the display value and the Mlov id are stored on the member.
                    selectedBloodGroup = bloodGroup.getValue();
                    ((Member)member).setBloodGroup(selectedBloodGroup);
                    ((Member)member).setBloodGroupId((bloodGroup.getMlov_id()));
                    ((Member)member).add();
                    // updateBasicInfo runs on a new thread so the tap does not wait on it. The
                    // card is dismissed right after.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ((Member) member).updateBasicInfo(appContext, null);
                        }
                    }).start();
                    
                    // Dismiss the card at its position in the card list
                    ((XtrSwipeListView) parent).dismiss(position);
                }
            }
        });
        
        return super.getView(inflater, activity, convertView, parent, position, viewType);
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskBloodGroup);
    }

    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskBloodGroupMsg);
    }
    
    /**
     * Left empty: saving and dismissal happen when a grid item is tapped.
     */
    @Override
    public void handleDoneClick(View parent, View view, int position) {
        
    }

    
    @Override
    public void onActionCardDismiss(View parent, View view, int position) {        
        
    }
}
