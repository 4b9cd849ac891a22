/*
 * Hosts the home screen's child fragments in frmChildContainer. On first creation it adds the home
 * fragment, and it tracks each child's tag on the host activity's homeBackStack.
 * switchBetweenNestedFragment reads the top of that stack to remove the current child before
 * adding the new one with an animation. The three-argument form replaces the child instead and
 * leaves homeBackStack unchanged.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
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

/**
 * Container that hosts the home screen and its nested fragments.
 * 
 */
public class HomeContainerFragment extends BaseFragment implements
		IParentFragmentController {

	/**
	 * Application context.
	 */
	private Context context;
	private int containerId;
	
	/**
	 * An empty public constructor, which the framework uses when it recreates the fragment.
	 */
	public HomeContainerFragment() {
		
	}
	public HomeContainerFragment(int containerId) {
		this.containerId = containerId;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_container,
				container, false);
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.BaseFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		// Proceeds only when the layout contains the child container. A restored state already
		// holds its children, so nothing is added then.
		if (rootView.findViewById(R.id.frmChildContainer) != null) {
			// only add the home fragment on first creation, not when restored
			if (savedInstanceState == null) {
				try {
					// Loads the home fragment class by name under the app's package and calls its
					// no-argument constructor. Any failure is caught and leaves the container
					// empty.
					Fragment fragment = (Fragment) Class.forName(
							context.getPackageName()
									+ ".fragment.HomeFragment")
							.getConstructor().newInstance();
					// The simple class name is the tag; pushing it on homeBackStack lets
					// switchBetweenNestedFragment find and remove this child later.
					String fragmentTag = fragment.getClass()
							.getSimpleName();

					((XtrMasterScreen) activity).homeBackStack.add(fragmentTag);
					
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction = transaction.add(
							R.id.frmChildContainer, fragment, fragmentTag);
					// Puts the add on the back stack so that Back can undo it.
					transaction.addToBackStack(fragmentTag);
					transaction.commit();

				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Fragments marked LEFT_RIGHT slide sideways; every other type uses the up-down
		// animations, for the enter, exit and both pop moves.
		if (((BaseFragment) fragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
			transaction.setCustomAnimations(R.anim.frag_enter_left_right,
					R.anim.frag_exit_left_right,
					R.anim.frag_pop_enter_left_right,
					R.anim.frag_pop_exit_left_right);
		} 
		else {
			transaction.setCustomAnimations(R.anim.frag_enter_up_down,
					R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down,
					R.anim.frag_pop_exit_up_down);
		}

		// Removes the child whose tag is on top of homeBackStack, so that only the new child stays
		// visible in the container.
		if (!((XtrMasterScreen) activity).homeBackStack.isEmpty()) {
			String removeTag = ((XtrMasterScreen) activity).homeBackStack.peek();
			Fragment fr = getChildFragmentManager().findFragmentByTag(
					removeTag);
			if (fr != null) {
				transaction.remove(fr);
			}
		}

		// The new child's simple class name is pushed on homeBackStack and used as its transaction
		// tag, which makes it the one removed by the next switch.
		String fragmentTag = fragment.getClass().getSimpleName();

		((XtrMasterScreen) activity).homeBackStack.add(fragmentTag);

		String addTag = fragmentTag;
		transaction.add(R.id.frmChildContainer, fragment, addTag);

		transaction.addToBackStack(addTag);

		// Commit the transaction
		transaction.commit();
	}
	
	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String parentId, boolean isAppointment) {

		// Replaces whatever is in the container and records the back-stack entry under the class
		// name, without updating homeBackStack.
		android.support.v4.app.FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.frmChildContainer, fragment);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		// Commit the transaction
		transaction.commit();
	}
}
