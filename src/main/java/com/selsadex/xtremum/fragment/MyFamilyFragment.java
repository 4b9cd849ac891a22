/*
 * Shows the selected family member's header and a tabbed pager of detail pages, and lets the user
 * switch members through a drop-down dialog. onCreateView inflates and binds the views.
 * onActivityCreated then takes the family list from the host screen and subscribes to it. If the
 * family has members, it selects the first one, builds the dialog and the pager, and asks the
 * parent container to load that member's data. Picking a member in the dialog replaces
 * selectedMember, reloads through the parent and rebuilds the pager, while list changes rebuild
 * the dialog on the UI thread. Tooltips are posted with a delay and then chained one after another
 * through the popup listeners.
 */
package com.selsadex.xtremum.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.FamilyMemberAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class MyFamilyFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, MemberPropertyObserver, XtrListObserver, IParentFragmentController {

    /*
     * Variable Declaration
     */
    private MemberDetailPagesAdapter pagesAdapter;
    /**
     * Its first child is a LinearLayout holding one view per tab, which is how the code reaches
     * individual tabs to mark them selected.
     */
    private XtrSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Context context;
    private LinearLayout titleContainer,familyTitleContainer,rightActionContainer,familyListContainer,footer;
    private ImageView profileImage;
    private TextView memberNameText;
    public Dialog memberListDialog;
    private ArrayList<Member> memberList = new ArrayList<Member>();
    private FamilyMemberList familyList;
    private LayoutInflater inflater;
 	private ImageButton addButton;
    /**
     * The tab view currently marked selected, so onPageSelected can clear it before selecting the
     * next one.
     */
    private View selectedTab;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    /**
     * Anchor of the tooltip being shown; the popup listeners read it when they compare action ids.
     */
    private View view = null;
    private FamilyMemberAdapter memberAdapter;
    /**
     * Null until onPageSelected first runs.
     */
    private Fragment currentChildFragment;

    /*
     * For ToolTips
     */
    private int toolTipIndex = 0;
    /**
     * Created on the thread that builds the fragment, so the tooltip runnable is posted to that
     * thread's looper.
     */
    private Handler handler = new Handler();
    private XtrToolTips toolTipPopup;

    /**
     * Runs only when the host screen's currentPage is 2. The sequence starts at index 1 when the
     * family has members and at index 0 otherwise, using the tooltips keyed by this class's simple
     * name.
     */
    private Runnable toolTipRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if (((XtrMasterScreen)activity).currentPage == 2) {
				PrxLogger.i("TAG", "TOOLTIP, list size = "+memberList.size());
				if (memberList != null && memberList.size() > 0) {
					toolTipIndex = 1;
				} else {
					toolTipIndex = 0;
				}
				
				ArrayList<ToolTip> toolTips = new ToolTip().getToolTips(MyFamilyFragment.class.getSimpleName());
				showToolTips(toolTips);
			}
		}
	};
	
    /*
     * Methods Implemented
     */
    public void showToolTip() {
    	// Removing any pending run first means several calls within two seconds collapse into one
    	// run, 2000 ms after the last call.
    	handler.removeCallbacks(toolTipRunnable);
    	handler.postDelayed(toolTipRunnable,2000);
    }
    
    /**
     * Shows the tooltip at toolTipIndex and then advances the index. When the popup's action is
     * clicked, or it is dismissed with a matching id, the tip is marked viewed, persisted and the
     * method recurses to show the next one. Nothing is shown once the index reaches the list size,
     * when the activity is gone, or while the bottom menu is visible.
     */
    private void showToolTips(final ArrayList<ToolTip> toolTips) {
    	
    	if (getActivity() != null && toolTips.size() > toolTipIndex) {
    		
    		if (((XtrMasterScreen)getActivity()).isBottomMenuVisible()) {
    			return;
    		}
    		
    		final ToolTip tip = toolTips.get(toolTipIndex);
	
	    	// A tip with a child view tag anchors to the view carrying that tag inside rootView;
	    	// otherwise it anchors to the host screen's add button.
	    	if(!(TextUtils.isEmpty(tip.getChildViewTag())))
	    	{
	    		String childViewTag = tip.getChildViewTag();
	    		view = rootView.findViewWithTag(childViewTag);  
	    	}
	    	else
	    	{
	    		view = ((XtrMasterScreen)activity).getAddImageButton();
	    	}
	
	    	// If the anchor is missing or not on screen, the index is not advanced, so the chain
	    	// stops at this tip.
	    	if(view != null && view.isShown())
	    	{
	    		toolTipPopup = new XtrToolTips(context, view, tip.getTooltipText());
	
	    		toolTipPopup.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {
	
	    			@Override
	    			public void onItemClick(XtrToolTips quickActionPopup, int position,
	    					int actionId) {
	    				if (actionId == view.getId()) {
	    					tip.setViewed(true);
	    					tip.updateStatus();
	    					showToolTips(toolTips);
	    				}
	    			}
	    		});
	
	    		toolTipPopup.setOnDismissListener(new XtrToolTips.OnDismissListener() {
	
	    			@Override
	    			public void onDismiss() {
	    				if (toolTipPopup.getActionItem(0).getActionId() == view.getId()) {
	    					tip.setViewed(true);
	    					tip.updateStatus();
	    					showToolTips(toolTips);
	    				}
	
	    			}
	    		});
	    		
	    		toolTipPopup.show(view);
	    		// The index advances after showing, so the recursive call from either listener
	    		// picks up the next tip. With three tips starting at 1, tip 1 is shown and the
	    		// index becomes 2, then tip 2 and 3, and the next call stops because 3 is not less
	    		// than 3.
	    		toolTipIndex = toolTipIndex + 1;
	 
	    	}
    	}
    }
    /**
     * The inflater is cached because getPageTabView inflates tab views with it later. The add
     * button is shown with the plus icon, and the generic title row is replaced by the family
     * title row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_family, container,
                false);
        this.inflater = inflater;
        titleContainer = (LinearLayout) rootView.findViewById(R.id.lnrTitleContainer);
        familyTitleContainer = (LinearLayout) rootView.findViewById(R.id.lnrFamilyTitleContainer);
        rightActionContainer = (LinearLayout) rootView.findViewById(R.id.lnrRightActionContainer);
        familyListContainer = (LinearLayout) rootView.findViewById(R.id.lnrFamilyListContainer);
        footer = (LinearLayout) rootView.findViewById(R.id.lnrFooter);
        tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        memberNameText = (TextView) rootView.findViewById(R.id.txtMemberName);
        profileImage = (ImageView) rootView.findViewById(R.id.imgProfile);
        addButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.ic_plus_add_member);
        titleContainer.setVisibility(View.GONE);
        familyTitleContainer.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Order matters here: the adapter must exist before setupFamilyDialog binds it to the list.
     * setupPages must also run before the tab strip's children are read, since setViewPager builds
     * the tab views. With an empty family, only the add button gets a listener: the header is not
     * clickable and the pager has no adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        ((MyFamilyContainerFragment)getParentFragment()).hideLoading();

        dbHandler = ((CoreSystemContext) context).getDbHandler();
        familyList = ((XtrMasterScreen)getActivity()).getFamilyList();
        // Subscribing routes later family list changes to updateOnChangeInList.
        familyList.subscribe(MyFamilyFragment.this);
        memberList=familyList.getMemberList();
        if(memberList.size()>0) {
        	memberAdapter = new FamilyMemberAdapter(getActivity(),MyFamilyFragment.class.getSimpleName(),memberList);
            setupFamilyDialog();
            memberAdapter.setFragment(MyFamilyFragment.this);
            preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
            setupPages();
            selectedMember = memberList.get(0);
            selectedMember.subscribe(MyFamilyFragment.this);
            ((MyFamilyContainerFragment)getParentFragment()).loadMemberDataByPatient(selectedMember.getPatientId(),selectedMember.getPersonId());
            // getItem constructs a new HealthTrendsFragment on each call, and the click listener
            // is set on that instance.
            BaseFragment fragment = (BaseFragment) pagesAdapter.getItem(0);
            fragment.setOnClickListener(getActivity(), this);
            // Stored image bytes are decoded directly. Otherwise the adapter is asked for the
            // member's image and the relation/gender placeholder is set right after.
            if(selectedMember.getImageBytes()!= null && selectedMember.getImageBytes().length > 0) {
            	loadMemberImage(profileImage);
            } else {
            	memberAdapter.getImageForMember(selectedMember, profileImage);
                profileImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(selectedMember.getRelation(), selectedMember.getGender()));
            }
            memberNameText.setText(selectedMember.getFirstAndLastName());
            memberNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            memberNameText.setCompoundDrawablePadding(DeviceUtilities.convertPxToDp(context,3));
            
            ((XtrMasterScreen)getActivity()).setSelectedMember(selectedMember);
            familyTitleContainer.setOnClickListener(this);
            // Selects the first tab by hand, because onPageSelected is not called for the initial
            // page.
            selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
            selectedTab.setSelected(true);
            BaseFragment frag=(BaseFragment) pagesAdapter.getItem(0);
            frag.setOnClickListener(getActivity(),this);
        }
        addButton.setOnClickListener(this);
    }

    /**
     * Every case sets the requested visibility, except when the footer is not visible and the
     * request is also not VISIBLE; then nothing changes. For example, a GONE footer asked to
     * become INVISIBLE stays GONE.
     */
    public void showFooter(int toShow) {
    	if(footer.getVisibility() == View.VISIBLE && toShow != View.VISIBLE)
    		footer.setVisibility(toShow);
    	else if(toShow == View.VISIBLE)
    		footer.setVisibility(toShow);
    }
    /*
     * Inner class implementation to set tab titles in a page
     */
    public class MemberDetailPagesAdapter extends FragmentPagerAdapter implements
            XtrSlidingTabStrip.IconViewTabProvider {

        /**
         * Loaded from a resource array; its length is the page count, and titles are indexed by
         * position.
         */
        private String[] pageTitles = null;

        public MemberDetailPagesAdapter(FragmentManager fm) {
            super(fm);
            pageTitles = getResources().getStringArray(
                    R.array.MemberDetailTypeArray);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// POSITION_NONE makes the pager treat every existing page as removed when the data set
        	// changes, so pages are recreated rather than reused.
        	return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 7 map to the detail fragments; any other position returns null.
            FamilyDetailsBaseFragment memberDetailsFragemnt = null;
            switch (position) {
                case 0:
                    memberDetailsFragemnt = new HealthTrendsFragment();
                    break;
                case 1:
                    memberDetailsFragemnt = new VisitHistoryFragment();
                    break;
                case 2:
                    memberDetailsFragemnt = new MedicationFragment();
                    break;
                case 3:
                    memberDetailsFragemnt =new ProblemFragment();
                    break;
                case 4:
                    memberDetailsFragemnt = new AllergyFragment();
                    break;
                case 5:
                    memberDetailsFragemnt = new LabtestFragment();
                    break;
                case 6:
                    memberDetailsFragemnt = new RadiologyFragment();
                    break;
                case 7:
                    memberDetailsFragemnt = new DocumentFragment();
                    break;
                default:
                    break;
            }
            return memberDetailsFragemnt;
        }

		@Override
		public View getPageTabView(int position) {
			// Inflated with no parent using the inflater cached in onCreateView, so onCreateView
			// must have run first.
			View tabView = inflater.inflate(R.layout.top_tab_view, null);
			TextView mTitle = (TextView)tabView.findViewById(R.id.txtTabName);
			mTitle.setText(pageTitles[position]);
			return tabView;
		}
    }

    public ViewPager getPager() {
        return viewPager;
    }

    public Member getSelectedFamilyMember() {
        return selectedMember;
    }

    /*
     * Method Implemented
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public Fragment getCurrentChildFragment() {
      return currentChildFragment;
    }
    
    /**
     * Moves the selected state from the previous tab to the new one. It then fetches the page
     * fragment through instantiateItem, which returns the one the FragmentManager already holds
     * for that position, and sets its click listener.
     */
    @Override
    public void onPageSelected(int position) {
        if(selectedTab != null)
            selectedTab.setSelected(false);
        selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(position);
        selectedTab.setSelected(true);
        BaseFragment fragment = (BaseFragment) pagesAdapter.instantiateItem(viewPager, position);
        fragment.setOnClickListener(getActivity(), this);

        // Tracks the pager's current page, and a DocumentFragment is registered with the host
        // screen as a result listener.
        currentChildFragment = (Fragment)viewPager.getAdapter().instantiateItem(viewPager,viewPager.getCurrentItem());
        if (currentChildFragment instanceof DocumentFragment) {
          ((XtrMasterScreen)activity).addFragmentOnResultListener((DocumentFragment)currentChildFragment);
        }
        PrxLogger.i("TAG", "CHECK current onPageSelected = " + currentChildFragment);
    }

    /*
     * Setup pagerView and tabStrip
     */
    private void setupPages() {
        // A new adapter is created on each call, over the child fragment manager, and the
        // pagesAdapter field is replaced.
        pagesAdapter = new MemberDetailPagesAdapter(getChildFragmentManager());
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(false);
        // Keeps up to eight pages alive on each side of the current one, so the detail pages are
        // not destroyed while swiping.
        viewPager.setOffscreenPageLimit(8);
        viewPager.setAdapter(pagesAdapter);
        viewPager.setOnPageChangeListener(this);
        tabStrip.setOnPageChangeListener(this);
        // Must follow setAdapter, because the strip builds its tabs from the pager's adapter.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * The member whose data is shown. It is set in onActivityCreated and by dialog item clicks, so
     * it stays null for an empty family.
     */
    protected Member selectedMember;

    /**
     * When the dialog opens, the header hides the image and right-side actions, centers the text,
     * drops the arrow and shows the selection prompt. Closing restores the header through
     * resetMemberHeader.
     */
    private void toggleFamilyDropdown() {
        if (!memberListDialog.isShowing()) {
            memberListDialog.show();
            profileImage.setVisibility(View.GONE);
            rightActionContainer.setVisibility(View.INVISIBLE);
            memberNameText.setGravity(Gravity.CENTER);
            memberNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            memberNameText.setCompoundDrawablePadding(0);
            memberNameText.setText(getString(R.string.SelectFamilyMember));
        } else {
            memberListDialog.dismiss();
            resetMemberHeader();
        }
    }

    /**
     * The title row toggles the member drop-down. The add button opens the add-member screen
     * through the parent container and hides the host screen's button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.lnrFamilyTitleContainer:
            toggleFamilyDropdown();
            break;
        case R.id.imgLeft:
            AddFamilyMemberFragment addFamilyFragment = new AddFamilyMemberFragment();
            ((MyFamilyContainerFragment) getParentFragment())
                    .switchBetweenNestedFragment(addFamilyFragment);
            ((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private View rootView;

    /**
     * Both overloads forward navigation to the parent container, which is assumed to be a
     * MyFamilyContainerFragment.
     */
    @Override
    public void switchBetweenNestedFragment(Fragment fragment) {
        ((MyFamilyContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
    }
    
    @Override
    public void switchBetweenNestedFragment(Fragment fragment,String tag,boolean flag) {
        ((MyFamilyContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment,tag,flag);

    }

    /*
     * (non-Javadoc)
     * @see
     * com.selsadex.observer.XtrListObserver#updateOnChangeInList(java.util.ArrayList
     * , com.selsadex.subject.Action, long)
     */
    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long id) {
        // Changes that arrive while detached from an activity are dropped. Otherwise the list is
        // replaced and the dialog rebuilt on the UI thread, since the callback may come from
        // another thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Unchecked cast: the subject is expected to deliver a list of Member.
                    memberList = (ArrayList<Member>) list;
                    setupFamilyDialog();
                }
            });
        }
    }
    
    /**
     * Restores the header for selectedMember, which must be non-null, and publishes the member to
     * the host screen. The close button and the dismiss listener can both call it for one close,
     * and repeating it gives the same result.
     */
    private void resetMemberHeader() {
        profileImage.setVisibility(View.VISIBLE);
        if(selectedMember.getImageBytes() != null && selectedMember.getImageBytes().length > 0) {
        	loadMemberImage(profileImage);
        } else {
        	profileImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(selectedMember.getRelation(), selectedMember.getGender()));
        }
        rightActionContainer.setVisibility(View.VISIBLE);
        memberNameText.setText(selectedMember.getFirstAndLastName());
        memberNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        memberNameText.setCompoundDrawablePadding(DeviceUtilities.convertPxToDp(context,3));
        ((XtrMasterScreen)getActivity()).setSelectedMember(selectedMember);
    }
    
    private void setupFamilyDialog() {
        // A new dialog is built on each call and replaces the field, so listeners and layout match
        // the current member list.
        memberListDialog = new Dialog(activity,
                R.style.FamilyMemberListDialog);
        memberListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberListDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        memberListDialog.setContentView(R.layout.dialog_family_member_list);
        ListView lstFamilyMember = (ListView) memberListDialog
                .findViewById(R.id.lstFamilyMember);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = lstFamilyMember.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;

        // The height is 90 dp per member, capped near the screen height. At 3x density (270 px per
        // row) with a 1920 px screen, four members give 1080 px. Eight members give 2160 px, which
        // is at least 1920, so the height becomes 1920 - 270 = 1650 px.
        int height = DeviceUtilities.convertDpToPx(90, context)*memberList.size();
        layoutParams.height = (height >= displayMetrics.heightPixels) ? displayMetrics.heightPixels-DeviceUtilities.convertDpToPx(90, context) : height;
        lstFamilyMember.setLayoutParams(layoutParams);
        WindowManager.LayoutParams wmlp = memberListDialog.getWindow()
                .getAttributes();
        // Pins the dialog to the top-left of the window, below the header.
        wmlp.gravity = Gravity.TOP;
        wmlp.x = 0;
        wmlp.y = 0;
        XtrButton btnClose = (XtrButton) memberListDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The header is reset before dismissing, and the dismiss listener then resets it
                 // again.
                 resetMemberHeader();
                 memberListDialog.dismiss();
             }
         });
        
        memberListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetMemberHeader();
            }
        });
        lstFamilyMember.setAdapter(memberAdapter);
        lstFamilyMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The new member is subscribed before toggleFamilyDropdown dismisses the open
                // dialog, so the header reset already shows the new member. The pager is then
                // rebuilt, and the tab at the current position is marked selected because the
                // strip has created new tab views.
                selectedMember = memberAdapter.getItem(position);
                selectedMember.subscribe(MyFamilyFragment.this);                
                toggleFamilyDropdown();
                ((MyFamilyContainerFragment) getParentFragment()).loadMemberDataByPatient(
                        selectedMember.getPatientId(), selectedMember.getPersonId());
                setupPages();
                selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(viewPager.getCurrentItem());
                selectedTab.setSelected(true);
            }
        });
    }

    /**
     * The passed bytes are not used; the image is re-decoded from selectedMember on the UI thread.
     */
    @Override
    public void updateMemberProfileImage(byte[] imageBytes) {
    	if(getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				loadMemberImage(profileImage);
    			}
    		});
    	}
    }
    
    /**
     * Does nothing when there is no selected member or no image bytes.
     */
    private void loadMemberImage(ImageView memberImage) {
    	if(selectedMember != null && selectedMember.getImageBytes() != null) {
    		BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so an 800x600 image decodes to 400x300, a
        // quarter of the pixels.
        options.inSampleSize = 2;
      try {
        Bitmap memberBitmap = BitmapFactory.decodeByteArray(selectedMember.getImageBytes(), 0,
                                          selectedMember.getImageBytes().length, options);
        // Bytes that fail to decode, including an empty array, leave the current image in place.
        // An OutOfMemoryError shows the member's placeholder instead.
        if (memberBitmap != null)
          memberImage.setImageBitmap(memberBitmap);
      } catch (java.lang.OutOfMemoryError ooME) {
        // Falls back to the placeholder chosen by relation and gender.
        memberImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(selectedMember.getRelation(), selectedMember.getGender()));
      }
    	}
    }

    /**
     * Property changes are received but not acted on here.
     */
    @Override
    public void updateMemberPropertyChange(String propertyName, String oldValue, String newValue) {
        
    }
    public static  enum DataListMode
    {
      Active, Inactive, Both;
    }
}
