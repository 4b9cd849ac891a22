/*
 * Shows an inflated placeholder in place of a list whenever the list has no entries.
 * onActivityCreated adds the placeholder to placeHolderParent when showPlaceHolder is true, so a
 * subclass must assign that parent, which must be a ViewGroup, before then. Afterwards,
 * showOrHidePlaceHolder swaps visibility between the list view and the placeholder, and
 * hidePlaceHolder brings the list back.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class ListBaseFragment extends BaseFragment
{
  protected boolean showPlaceHolder = true;
  private BaseFragment selfFragment;
  protected View placeHolderView;
  private String placeHolderBuffer = "";
  private String placeHolderString = "";
  protected View placeHolderParent;
  protected View listView;

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    selfFragment = this;

    if (showPlaceHolder) {
      addPlaceHolderView();
    }
  }

  @Override
  public void addPlaceHolderView()
  {
    LayoutInflater inflater = LayoutInflater.from(
      getActivity().getApplicationContext());

    placeHolderBuffer += " " + placeHolderString;

    // Inflating with a null root drops the root element's layout_ attributes; addView then gives
    // the placeholder the parent's default layout params.
    placeHolderView = inflater.inflate(R.layout.include_layout_placeholder,
      null);
    XtrTextView txtPlacholder = (XtrTextView) placeHolderView.findViewById(
      R.id.txtStart);

    // txtStart is hidden here, so only the rest of the placeholder layout is seen.
    txtPlacholder.setVisibility(View.GONE);

    ((ViewGroup) placeHolderParent).addView(placeHolderView);
  }

  @Override
  public String getPlaceHolderString()
  {
    return placeHolderString;
  }

  @Override
  public void setPlaceHolderString(String placeHolderString)
  {
    this.placeHolderString = placeHolderString;
  }

  @Override
  public void showOrHidePlaceHolder(ArrayList<?> list,
                                    View listView)
  {
    this.listView = listView;
    // For null or empty input, the list view (if any) goes GONE and the placeholder goes VISIBLE.
    // listView is kept so hidePlaceHolder can show it again.
    if (list != null && list.size() > 0) {
      hidePlaceHolder();
    } else {

      if (this.listView != null) {
        listView.setVisibility(View.GONE);
      }

      placeHolderView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hidePlaceHolder()
  {
    if (placeHolderParent != null) {
      placeHolderView.setVisibility(View.GONE);
    }

    if (listView != null) {
      listView.setVisibility(View.VISIBLE);
    }
  }
}
