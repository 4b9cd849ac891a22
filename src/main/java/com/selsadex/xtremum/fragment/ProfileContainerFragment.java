/*
 * Hosts the profile tab's stack of nested screens in a child container. On first creation it adds
 * ProfileFragment as the root; switchBetweenNestedFragment then hides the current screen, adds the
 * target on top with a left-right or up-down animation, and records it on the child back stack.
 * Each added fragment's simple class name serves as its fragment tag, its back-stack entry name
 * and an entry in the activity's profileBackStack, which is how the current screen is found.
 * Anything that pops screens has to keep profileBackStack in step with the child back stack.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

public class ProfileContainerFragment extends BaseFragment {

	private int containerId;

	public ProfileContainerFragment() {
	}

	public ProfileContainerFragment(int id) {
		this.containerId = id;
	}

	/* (non-Javadoc)
	 * @see com.selsadex.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_container, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null savedInstanceState check keeps a re-created container from adding a second
		// root, because the child manager restores the fragments it already had.
		if(rootView.findViewById(R.id.frmChildContainer) != null && savedInstanceState == null){
			ProfileFragment profileFragment = new ProfileFragment();
			// Tags are class simple names, so two instances of one class get the same tag.
			String name = profileFragment.getClass().getSimpleName();
			((XtrMasterScreen) activity).profileBackStack.add(name);
			getChildFragmentManager().beginTransaction().
			add(R.id.frmChildContainer, profileFragment, name).addToBackStack(name).commit();
		}
	}

	/**
	 * This method is used for switching between nested fragments.
	 * The current fragment is hidden and the target fragment is added on top of it.
	 * 
	 * @param targetFragment
	 *            the fragment to show on top of the current one.
	 */
	public void switchBetweenNestedFragment(Fragment targetFragment) {

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// targetFragment must be a BaseFragment for this cast; anything other than LEFT_RIGHT gets
		// the up-down animation set.
		if(((BaseFragment) targetFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT){
			transaction.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right,
					R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);	
		}else{
			transaction.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down,
					R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);	
		}
		// With an empty profileBackStack nothing is hidden and the target is simply added.
		if((!((XtrMasterScreen)activity).profileBackStack.isEmpty())){
			// The fragment whose tag profileBackStack.peek() returns is hidden rather than
			// removed, so it keeps its state under the new screen.
			Fragment currentFrag  = getChildFragmentManager().findFragmentByTag(((XtrMasterScreen)activity).profileBackStack.peek());
			if (currentFrag != null){
				transaction.hide(currentFrag);
			}
		}
		String name = targetFragment.getClass().getSimpleName();
		((XtrMasterScreen)activity).profileBackStack.add(name);
		transaction.add(R.id.frmChildContainer, targetFragment,name);
		// The back-stack entry lets a back press undo both the hide and the add.
		transaction.addToBackStack(name);
		transaction.commit();
	}

}
