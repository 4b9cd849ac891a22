/*
 * Shows one intro card as a full image: newInstance stores the drawable resource id in the
 * arguments, onCreateView finds the ImageView, and onActivityCreated reads the id back and sets it
 * on that view.
 */
package com.selsadex.xtremum.manipal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.BaseFragment;
import com.selsadex.xtremum.manipal.R;

public class IntroCardsFragment extends BaseFragment implements View.OnClickListener {

	private ImageView backgroundImage;
	private int imageId;
	
	/**
	 * The id goes into the arguments bundle, which the framework restores when the fragment is
	 * recreated, so the card keeps its image.
	 */
	public static IntroCardsFragment newInstance(int imageId){
		IntroCardsFragment fragment = new IntroCardsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("imageId", imageId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intro_cards, container, false);
		backgroundImage = (ImageView) rootView.findViewById(R.id.imgBg);
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		// Sets the activity and context fields inherited from BaseFragment before super.onStart;
		// onActivityCreated has already assigned the same values.
		activity = getActivity();
		context = activity.getApplicationContext();
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		// Reads the id with getInt, which returns 0 if the bundle has no imageId entry.
		imageId = getArguments().getInt("imageId");
		backgroundImage.setImageResource(imageId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		
	}
}
