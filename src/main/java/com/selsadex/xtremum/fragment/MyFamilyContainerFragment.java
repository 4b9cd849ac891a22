/*
 * Hosts the family section. Once the shared family list has members, it adds MyFamilyFragment as
 * the first nested fragment and starts fetching data for every member off the main thread; if the
 * list is still empty, it subscribes and does this on the first non-empty update. Nested screens
 * are pushed through switchBetweenNestedFragment, which records each tag on the host's
 * myFamilyBackStack alongside the child fragment manager's back stack. The host is reached through
 * the inherited activity field and cast to XtrMasterScreen. hideLoading swaps the loading text for
 * the child container.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

public class MyFamilyContainerFragment extends BaseFragment
  implements XtrListObserver
{

  private FamilyMemberList familyList;
  /**
   * A Handler built without a Looper binds to the thread that creates the fragment, so posted
   * member work runs on that thread.
   */
  private Handler handler = new Handler();
  /**
   * Stays 0 in this class, so each fetch walks the members from the first one.
   */
  private int nextMemberIndex = 0;
  /**
   * Set on the first non-empty update so later updates do not add MyFamilyFragment again.
   */
  private boolean familyInitialized = false;
  private Context appContext;
  private TextView loadingText;
  private FrameLayout childContainer;
  private int startPosition;

  public MyFamilyContainerFragment()
  {
  }

  public MyFamilyContainerFragment(int startPosition)
  {
    this.startPosition = startPosition;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_family_container, container,
      false);
    loadingText = (TextView) rootView.findViewById(R.id.txtFamilyLoading);
    childContainer = (FrameLayout) rootView.findViewById(R.id.frmChildContainer);

    return rootView;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    appContext = getActivity().getApplicationContext();

    familyList = ((XtrMasterScreen) getActivity()).getFamilyList();

    // A non-empty list starts at once; an empty one subscribes and waits for updateOnChangeInList.
    if (familyList != null) {
      if (familyList.size() > 0) {
        initFamilyFragment();
      }
      else {
        familyList.subscribe(this);
      }
    }
  }

  /**
   * Unlike the one-argument form, this sets no animation and hides nothing. With isAllowStateLoss,
   * the commit goes through even after the host saved its state, and that change may then be lost
   * on restore.
   */
  public void switchBetweenNestedFragment(Fragment fragment, String tag,
                                          boolean isAllowStateLoss)
  {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // The caller's tag goes both to the transaction and to myFamilyBackStack.
    String fragmentTag = tag;
    transaction.add(R.id.frmChildContainer, fragment, fragmentTag);
    ((XtrMasterScreen) activity).myFamilyBackStack.add(fragmentTag);
    transaction.addToBackStack(fragmentTag);

    if (isAllowStateLoss) {
      transaction.commitAllowingStateLoss();
    } else {
      transaction.commit();
    }
  }

  public void switchBetweenNestedFragment(final Fragment fragment)
  {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // LEFT_RIGHT uses the horizontal animation set for enter, exit and both pop directions; any
    // other type gets the vertical set.
    if (((BaseFragment) fragment).getAnimationType()
      == TransitionAnimation.LEFT_RIGHT) {
      transaction.setCustomAnimations(R.anim.frag_enter_left_right,
        R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right,
        R.anim.frag_pop_exit_left_right);
    } else {
      transaction.setCustomAnimations(R.anim.frag_enter_up_down,
        R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down,
        R.anim.frag_pop_exit_up_down);
    }

    // Hide the fragment currently on top of the nested back stack
    if (!((XtrMasterScreen) activity).myFamilyBackStack.isEmpty()) {
      Fragment prevFragment = getChildFragmentManager().findFragmentByTag(
        ((XtrMasterScreen) activity).myFamilyBackStack.peek());

      if (prevFragment != null) {
        transaction.hide(prevFragment);
      }
    }

    // The tag is the class's simple name, for example "MedicationDetailFragment". The same string
    // goes to myFamilyBackStack, the add and the child back stack, so a later lookup by that tag
    // finds this fragment.
    String fragmentTag = fragment.getClass().getSimpleName();
    ((XtrMasterScreen) activity).myFamilyBackStack.add(fragmentTag);
    transaction.add(R.id.frmChildContainer, fragment, fragmentTag);
    transaction.addToBackStack(fragmentTag);

    transaction.commit();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // State is deliberately not saved
  }

  private void initFamilyFragment()
  {
    // The member loop runs on its own thread, which only iterates and starts tasks; work that
    // touches the host is posted back through handler.
    new Thread(new Runnable() {
      @Override
      public void run()
      {
        fetchMemberData();
      }
    }).start();

    if (childContainer != null) {
      Fragment fragment = new MyFamilyFragment();
      String fragmentTag = fragment.getClass().getSimpleName();
      ((XtrMasterScreen) activity).myFamilyBackStack.add(fragmentTag);

      // commitAllowingStateLoss lets this run from a late list update without throwing, even after
      // state was saved.
      getChildFragmentManager().beginTransaction()
        .add(R.id.frmChildContainer, fragment, fragmentTag)
        .addToBackStack(fragmentTag).commitAllowingStateLoss();
    }
  }

  public void hideLoading()
  {
    // Skipped once the fragment is detached; the view swap itself is run on the main thread.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          loadingText.setVisibility(View.GONE);
          childContainer.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  public void fetchMemberData()
  {
    // A null or empty member list starts nothing.
    if (!DeviceUtilities.isNullOrEmpty(familyList.getMemberList())) {
      for (int i = nextMemberIndex; i < familyList.getMemberList().size(); i++) {
        final Member member = familyList.getMemberList().get(i);
        final long patientId;
        final long personId;

        // Members with relation id 0 get their data fill-up cards checked and added, on the main
        // thread.
        if (member.getRelationId() == 0) {
          handler.post(new Runnable() {
            @Override
            public void run()
            {
              if (getActivity() != null) {
                familyList.checkAndAddDataFillUpCards(getActivity(), member);
              }
            }
          });
        }

        // Copied into final locals so the Runnable posted for index 0 can use them.
        patientId = member.getPatientId();
        personId = member.getPersonId();
        // One AsyncTask is created per member. By default, execute() runs such tasks one after
        // another on a single shared background thread.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
        {
          @Override
          protected Void doInBackground(final Void... params)
          {
            PrxLogger.i("TAG", "BASE HOME SCREEN, first time started fetching data for " +
                                  member.getFname());
            member.fetchAllData(appContext);

            return null;
          }
        };

        asyncTask.execute();

        // Only the member at index 0 fills the host lists, from storage, on the main thread,
        // without waiting for its fetchAllData.
        if (i == 0) {
          handler.post(new Runnable() {
            @Override
            public void run()
            {
              if (getActivity() != null) {
                loadMemberDataByPatient(patientId, personId);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Fills ten host lists from storage: appointments are keyed by personId, and the other nine by
   * patientId. It needs getActivity() to be the XtrMasterScreen, which the posted caller checks
   * for non-null first.
   */
  public void loadMemberDataByPatient(long patientId, long personId)
  {
    ((XtrMasterScreen) getActivity()).setAppointmentList(
      ((CoreSystemContext) appContext).getPatientAppointmentFromStorage(
        personId));
    ((XtrMasterScreen) getActivity()).setSocialDetailList(
      ((CoreSystemContext) appContext).getPatientSocialDetailsFromStorage(
        patientId));
    ((XtrMasterScreen) getActivity()).setMedicationList(
      ((CoreSystemContext) appContext).getPatientMedicationFromStorage(
        patientId));
    ((XtrMasterScreen) getActivity()).setVitalList(
      ((CoreSystemContext) appContext).getPatientVitalsFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setProblemList(
      ((CoreSystemContext) appContext).getPatientProblemsFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setAllergyList(
      ((CoreSystemContext) appContext).getPatientAllergiesFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setLabTestList(
      ((CoreSystemContext) appContext).getPatientLabtestFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setImagingList(
      ((CoreSystemContext) appContext).getPatientImagingFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setDocumentList(
      ((CoreSystemContext) appContext).getPatientDocumentFromStorage(patientId));
    ((XtrMasterScreen) getActivity()).setVisitHistoryList(
      ((CoreSystemContext) appContext).getPatientVisitHistoryFromStorage(patientId));
  }

  @Override
  public void updateOnChangeInList(final ArrayList<?> list, Action action,
                                   long id)
  {
    // Each update, empty or not, republishes familyList to the application context on the main
    // thread; updates that arrive after the fragment is detached are dropped.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          ((CoreSystemContext) appContext).setFamilyMemberList(familyList);

          // Only the first non-empty update runs initFamilyFragment, adding MyFamilyFragment
          // and fetching once.
          if (list.size() > 0 && !familyInitialized) {
            familyInitialized = true;
            initFamilyFragment();
          }
        }
      });
    }
  }
}
