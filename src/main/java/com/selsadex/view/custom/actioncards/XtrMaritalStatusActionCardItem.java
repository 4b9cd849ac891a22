/*
 * Shows a data card that asks for one family member's marital status, offering one tappable item
 * per entry of the marital-status Mlov list. The constructor loads that list and finds the member
 * by dataAccessId. Tapping an item writes the chosen id and value into the member and calls add().
 * It then starts updateBasicInfo on a background thread and dismisses the card from the swipe
 * list. handleDoneClick dismisses the card the same way, and the why-we-ask texts come from string
 * resources.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.util.ArrayList;

public class XtrMaritalStatusActionCardItem extends XtrActionCardItem
{
	private static final String classTag = XtrMaritalStatusActionCardItem.class.getSimpleName();
	private Activity activity;
	private ArrayList<Mlov> mlovList;

	// Names are compared with the Mlov codes
	private enum MaritalStatus
	{
		S, M
	}

	public XtrMaritalStatusActionCardItem(Activity activity, long id)
	{
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.dataAccessId = id;
		this.cardType = ACTION_CARD_TYPE.DATA;

		// Loaded once per card; every getView call builds its items from this same list.
		this.mlovList = new Mlov().getMlovList(Constants.maritalStatusKey);
		// getView casts this to Member and reads its name, so the id has to match a family member
		// held by the application context.
		this.member = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(dataAccessId);
	}

	@Override
	public View getView(final LayoutInflater inflater, Activity activity, View view, final ViewGroup parent, final int position, int viewType)
	{		
		if (view == null || viewType != VIEW_TYPE.MARITAL_STATUS.ordinal())
		{
			cardView = inflater.inflate(R.layout.card_data_fill_up, null);
		}
		else
			cardView = view;

		final Member member = (Member) this.member;
		final XtrTextView title = (XtrTextView) cardView.findViewById(R.id.txtTitle);
		final ImageView rightImg = (ImageView) cardView.findViewById(R.id.imgRight);
		ImageView imgDone = (ImageView) cardView.findViewById(R.id.imgDone);
		
		imgDone.setVisibility(View.GONE);

		title.setText(member.getFirstAndLastName() + "'s Marital Status");
		rightImg.setImageResource(R.drawable.ic_card_marital_status);
		// The stub is present only the first time a card view is bound. Inflating it replaces it
		// in the hierarchy, so later binds of the same view find the layout under lnrMaritalStatus
		// instead.
		ViewStub stub = (ViewStub) cardView.findViewById(R.id.stubMaritalStatusCard);
		LinearLayout mlovListView;
		if (stub == null)
			mlovListView = (LinearLayout) cardView.findViewById(R.id.lnrMaritalStatus);
		else
			mlovListView = (LinearLayout) stub.inflate();

		// Cleared first so that rebinding a recycled view does not add a second set of items.
		mlovListView.removeAllViews();
		for (final Mlov mlov : mlovList)
		{
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.card_marital_status_item, null);
			// Width 0 with weight 1 shares the row equally: with two entries, each item takes half
			// the width.
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			XtrTextView text = (XtrTextView) item.findViewById(R.id.txtMaritalStatus);
			ImageView imgItem = (ImageView) item.findViewById(R.id.imgItem);
			text.setText(mlov.getValue());
			
			// The code is compared ignoring case, so "s" or "S" gets the single icon; any other
			// code gets the married icon.
			if(mlov.getCode().equalsIgnoreCase(MaritalStatus.S.toString()))
			{
				imgItem.setImageResource(R.drawable.ic_single);
			}
			else
			{
				imgItem.setImageResource(R.drawable.ic_married);	
			}
			
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((Member) XtrMaritalStatusActionCardItem.this.member).setMaritalStatusId(mlov.getMlov_id());
					((Member) XtrMaritalStatusActionCardItem.this.member).setMaritalStatus(mlov.getValue());
					((Member) XtrMaritalStatusActionCardItem.this.member).add();
					// The server update runs on its own thread, while the local add() above has
					// already run on the calling thread before it starts.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							((Member) XtrMaritalStatusActionCardItem.this.member).updateBasicInfo(appContext, null);
						}
					}).start();
					((XtrSwipeListView) parent).dismiss(position);
				}
			});

			// Inserting at index 0 reverses the list order on screen: a list [A, B] is shown as B
			// then A.
			mlovListView.addView(item, 0);
		}

		return super.getView(inflater, activity, view, parent, position, viewType);
	}

	@Override
	public void onActionCardDismiss(View dismissView, View listView, int position)
	{

	}

	@Override
	public String getWhyWeAskMessage()
	{
		return this.appContext.getString(R.string.WhyWeAskMaritalStatusMsg);
	}
	
	@Override
	public void handleDoneClick(View listView, View cardView, int position)
	{
		((XtrSwipeListView) listView).dismiss(position);
	}
	
	@Override
	public String getWhyWeAskTitle()
	{
		return this.appContext.getString(R.string.WhyWeAskMaritalStatus);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof XtrMaritalStatusActionCardItem) && (getDataAccessId() == ((XtrMaritalStatusActionCardItem) o).getDataAccessId());
	}

	@Override
	public int hashCode()
	{
		return (int) (31 + this.dataAccessId);
	}
}
