/*
 * Hosts a stack of nested child fragments in frmChildContainer, starting with CareTeamTabsFragment
 * on a fresh creation. switchBetweenNestedFragment hides the fragment whose tag
 * careTeamBackStack.peek() returns, records the new fragment's class simple name in that
 * activity-held stack and adds the fragment with a back-stack entry. The child FragmentManager and
 * careTeamBackStack are updated together on every add.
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
import com.selsadex.xtremum.controller.IParentFragmentController;

public class CareTeamContainerFragment extends BaseFragment implements
		IParentFragmentController {

	private int position;

	public CareTeamContainerFragment() {
		super();
	}

	public CareTeamContainerFragment(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_container,
				container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is added if the layout lacks the child container.
		if (rootView.findViewById(R.id.frmChildContainer) != null) {
			// After a restore the child FragmentManager brings back its own fragments, so the
			// first fragment is added only on a fresh start, which avoids a duplicate.
			if (savedInstanceState == null) {
				Fragment firstFragment = new CareTeamTabsFragment();
				// The class simple name serves both as the careTeamBackStack entry and as the
				// FragmentManager tag, so findFragmentByTag can find the fragment again later.
				String fragmentTag = firstFragment.getClass().getSimpleName();
				((XtrMasterScreen) activity).careTeamBackStack.add(fragmentTag);
				getChildFragmentManager().beginTransaction()
						.add(R.id.frmChildContainer, firstFragment, fragmentTag)
						.addToBackStack(fragmentTag).commit();
			}
		}
	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		Fragment newFragment = fragment;
		String fragmentTag = newFragment.getClass().getSimpleName();

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// The new fragment must be a BaseFragment; its animation type picks the enter, exit and
		// pop animations, and any type other than LEFT_RIGHT uses the up-down set.
		if (((BaseFragment) newFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
			transaction.setCustomAnimations(R.anim.frag_enter_left_right,
					R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right,
					R.anim.frag_pop_exit_left_right);
		} else {
			transaction.setCustomAnimations(R.anim.frag_enter_up_down,
					R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down,
					R.anim.frag_pop_exit_up_down);
		}
		
		// The previous top fragment is hidden rather than removed, so it keeps its state and
		// reappears when this transaction is popped from the back stack.
		if(!((XtrMasterScreen) activity).careTeamBackStack.isEmpty()){
			Fragment shouldNotVisibileFrag = getChildFragmentManager()
					.findFragmentByTag(
							((XtrMasterScreen) activity).careTeamBackStack.peek());
			if (shouldNotVisibileFrag != null) {
				transaction.hide(shouldNotVisibileFrag);
			}
		}

		// Add the fragment on top of the hidden one and put the transaction
		// on the back stack so the user can navigate back
		((XtrMasterScreen) activity).careTeamBackStack.add(fragmentTag);
		transaction.add(R.id.frmChildContainer, newFragment, fragmentTag);
		transaction.addToBackStack(fragmentTag);

		// Commit the transaction
		transaction.commit();
	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment,
			String rightInFragTag, boolean allowScreenBack) {
	}
}
