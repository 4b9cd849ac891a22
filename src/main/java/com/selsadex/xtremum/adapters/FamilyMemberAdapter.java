/*
 * Builds the rows of a family member list and picks one of two row styles from the screen name
 * given at construction. On the MyFamilyFragment screen a row shows an edit button and a
 * profile-completion bar; on any other screen it shows only a next arrow. A photo comes from bytes
 * cached on the Member when there are any. Otherwise a placeholder is shown and XtrImageHandler is
 * asked for the photo, with the Member as the tag. The result comes back through imageLoaded,
 * which draws it on the UI thread only if the view still shows that Member.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.fragment.MyFamilyContainerFragment;
import com.selsadex.xtremum.fragment.MyFamilyFragment;
import com.selsadex.xtremum.fragment.ProfileCompletionTabFragment;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {

	private LayoutInflater inflater;
	private ArrayList<Member> members = new ArrayList<Member>();
	private Activity activity;
	private Context appContext;
	/**
	 * Stays null until setFragment is called, and edit clicks do nothing while it is null. The
	 * click handler casts it to MyFamilyFragment and its parent to MyFamilyContainerFragment, so
	 * any other fragment type makes the click throw.
	 */
	private BaseFragment fragment;
	/**
	 * Compared case-insensitively with MyFamilyFragment's simple class name to choose the row
	 * style.
	 */
	private String screenName;

	public FamilyMemberAdapter(Activity activity, String screenName,
			ArrayList<Member> list) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		// The caller's list is kept, not copied, so the caller's later edits to it show up in the
		// rows.
		this.members = list;
		this.inflater = LayoutInflater.from(appContext);
		this.screenName = screenName;
	}

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Member getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FamilyMemberViewHolder holder = null;
		// Views are looked up once per inflated row and cached on its tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_family_member_list,
					parent, false);
			holder = new FamilyMemberViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txtMemberName);
			holder.sharedStatusText = (TextView) convertView
					.findViewById(R.id.txtSharedStatus);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			holder.shareButton = (Button) convertView
					.findViewById(R.id.btnShare);
			holder.profileImage = (XtrRoundedImageView) convertView
					.findViewById(R.id.imgProfileImage);
			holder.completionBar = (ProgressBar) convertView
					.findViewById(R.id.pbProfileCompletion);
			holder.nextButton = (ImageButton) convertView
					.findViewById(R.id.imgNext);
			convertView.setTag(holder);
		} else {
			holder = (FamilyMemberViewHolder) convertView.getTag();
		}
		final Member member = getItem(position);

		// The completion bar runs from 0 to Constants.defaultIntBD and takes the member's stored
		// progress. The share button is hidden in both styles.
		if (screenName.equalsIgnoreCase(MyFamilyFragment.class.getSimpleName())) {
			holder.nextButton.setVisibility(View.GONE);
			holder.completionBar.setVisibility(ProgressBar.VISIBLE);
			holder.editButton.setVisibility(View.VISIBLE);
			holder.shareButton.setVisibility(View.GONE);
			holder.completionBar.setMax(Constants.defaultIntBD);
			holder.completionBar.setProgress(member
					.getProfileCompletionProgress());
		} else {
			holder.editButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.completionBar.setVisibility(ProgressBar.GONE);
			holder.nextButton.setVisibility(View.VISIBLE);
		}
		
		holder.nameText.setText(member.getFullName());
		
		// The listener is set again on every bind so that it captures this position's member, not
		// the member the recycled view showed first.
		holder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fragment != null) {
					((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
					if (((MyFamilyFragment) fragment).memberListDialog
							.isShowing()) {
						((MyFamilyFragment) fragment).memberListDialog
								.dismiss();
					}
					ProfileCompletionTabFragment profileCompletion = new ProfileCompletionTabFragment(
							String.valueOf(member.getPersonId()));

					((MyFamilyContainerFragment) fragment.getParentFragment())
							.switchBetweenNestedFragment(profileCompletion);
				}
			}
		});
		
		holder.nameText.setText(member.getFullName());
		byte[] imageByte = member.getImageBytes();
		// Marks which member this view now shows; imageLoaded compares this tag by identity before
		// drawing, because a recycled view may have moved on to another member.
		holder.profileImage.setTag(R.id.imgProfileImage, member);
		// When there are no cached bytes, a placeholder is chosen from relation and gender and the
		// photo is requested. When there are bytes and decoding returns null, the image is left
		// unchanged.
		if(imageByte==null){
		holder.profileImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender()));
		getImageForMember(member, holder.profileImage);
		}
		else{
			Bitmap memberBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			if(memberBitmap!=null){
				holder.profileImage.setImageBitmap(memberBitmap);
			}
		}

		return convertView;
	}

	final class FamilyMemberViewHolder {
		TextView nameText;
		TextView sharedStatusText;
		Button editButton;
		Button shareButton;
		ImageButton nextButton;
		XtrRoundedImageView profileImage;
		ProgressBar completionBar;
	}
	
	
	/**
	 * Asks for the patient photo by patient id, passing the member as the tag and this adapter as
	 * the listener, so the result arrives in imageLoaded.
	 */
	public void getImageForMember(final Member member,final ImageView iv) {
		// server call to get the member's photo
		XtrImageHandler.GET_IMAGE(appContext, "patient",
				String.valueOf(member.getPatientId()), "photo", null,iv,member,this);

	}
	
	@Override
	public void imageLoaded(ImageView iv, final byte[] imageBytes,
			Object tag) {
		if(tag!=null){
			final ImageView finalIv = iv;
			final Member member = (Member) tag;
			// Posted to the activity's UI thread because the ImageView is changed here.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
					Bitmap imageBitmap = null;
					if (imageBytes != null) {
						// An OutOfMemoryError during decoding is swallowed and leaves imageBitmap
						// null, so the placeholder branch runs.
						try {
							imageBitmap = BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length);
						} catch (OutOfMemoryError e) {
						}
						PrxLogger.i("TAG", "BITMAP, imageBitmap = "+ imageBitmap);
						if (imageBitmap == null) {
							if (finalIv.getTag(R.id.imgProfileImage) == member) {
								finalIv.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender()));
							}
							PrxLogger.i("TAG", "BITMAP, in else = "
									+ imageBitmap);
						} else {
							if (finalIv.getTag(R.id.imgProfileImage) == member) {
								((XtrRoundedImageView) finalIv).setImageBitmap(imageBitmap);
							}
							// Bytes are stored on the member only after they decode, so the next
							// bind of this member takes the decode branch in getView and skips the
							// request.
							member.setImageBytes(imageBytes);
							member.add();
						}
					}

				}

			});			
		}
	}
	
	

}
