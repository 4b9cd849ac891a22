/*
 * Lets the user view and edit one member's basic profile details: name, birth date, gender,
 * marital status, base location and photo. The member comes from the parent
 * ProfileCompletionTabFragment. onCreateView only binds views; onActivityCreated then fills the
 * spinners from Mlov lists and copies the member's current values into the views. The Next button
 * copies the views back into the member, calls add() and asks the parent to advance. A chosen
 * birth date is written to the member at once, and a picked photo is stored and uploaded on a
 * background thread.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click listener and as the result listener that XtrMasterScreen calls back after
 * the photo source menu.
 */
public class BasicDetailsFragment extends BaseFragment implements View.OnClickListener, XtrFragmentOnResultListener {

    /**
     * Application context rather than the activity, so the background upload thread holds no
     * activity reference; it is also used for the spinner adapters.
     */
    private Context mApplicationContext;
    /**
     * Spinner positions index into these lists, so a member's stored value is mapped to a position
     * through the adapter.
     */
    private ArrayList<Mlov> mGenderList, mMartialStatusList;
    private SpinnerAdapter<Mlov> mGenderSpinnerAdapter, mMaritalSpinnerAdapter;
    private EditText mFullName, mBasePlace;
    private TextView mGenderTextView, mMaritalStatusTextView, mBirthDateTextView, mBirthDateSubTextView;
    private XtrRoundedImageView mProfilePic;
    private Spinner mGenderSpinner, mMaritalStatusSpinner;
    private RelativeLayout mBirthDateRltLyt, mGenderRltLyt, mMaritalRltLyt;
    private Button mNextButton;
    private FileManager mFileManager;
    /**
     * Set in onActivityCreated and used by the date picker callback; the Next and photo handlers
     * fetch the member from the parent again instead.
     */
    private com.selsadex.model.Member mMember;
    /**
     * Shown in place of the profile picture while a picked image is processed.
     */
    private ProgressBar mImageDownloadProgressBar;

    public BasicDetailsFragment() {

    }

    /**
     * Only finds and configures views; labels, adapters, listeners and member values are applied
     * later in onActivityCreated, once the activity and parent are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_basic_details, container, false);

        mProfilePic = (XtrRoundedImageView) rootView.findViewById(R.id.imgProfileImage);

        mBirthDateRltLyt = (RelativeLayout) rootView.findViewById(R.id.rltBirthDate);
        mGenderRltLyt = (RelativeLayout) rootView.findViewById(R.id.rltGender);
        mMaritalRltLyt = (RelativeLayout) rootView.findViewById(R.id.rltMaritalStatus);

        mNextButton = (Button) rootView.findViewById(R.id.btnNext);
        mFullName = (EditText) rootView.findViewById(R.id.edtFullName);
        mBasePlace = (EditText) rootView.findViewById(R.id.edtBaseLocation);
        mBasePlace.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Both spinners and both labels share the ids spinner and txtLeft, so each is looked up
        // inside its own row layout; a lookup on rootView would return the first match only.
        mGenderSpinner = (Spinner) mGenderRltLyt.findViewById(R.id.spinner);
        mGenderSpinner.setEnabled(true);

        mMaritalStatusSpinner = (Spinner) mMaritalRltLyt.findViewById(R.id.spinner);

        // The birth date row uses the left text as its label and the right text as the tappable
        // value.
        mBirthDateTextView = (TextView) mBirthDateRltLyt.findViewById(R.id.txtLeft);
        mBirthDateSubTextView = (TextView) mBirthDateRltLyt.findViewById(R.id.txtRight);
        mBirthDateSubTextView.setVisibility(View.VISIBLE);
        mBirthDateSubTextView.setEnabled(false);


        mGenderSpinner.setVisibility(View.VISIBLE);
        mMaritalStatusSpinner.setVisibility(View.VISIBLE);

        mGenderTextView = (TextView) mGenderRltLyt.findViewById(R.id.txtLeft);
        mMaritalStatusTextView = (TextView) mMaritalRltLyt.findViewById(R.id.txtLeft);

        mImageDownloadProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);

        return rootView;
    }

    /**
     * Runs after the view exists, so every field bound in onCreateView is non-null here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApplicationContext = getActivity().getApplicationContext();
        mFileManager = FileManager.getFileManagerInstance(getActivity());

        // Lists are loaded by category key, here Gender and MaritalStatus.
        mGenderList = new Mlov().getMlovList("Gender");
        mGenderSpinnerAdapter = new SpinnerAdapter<Mlov>(
                mApplicationContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, mGenderList);

        mMartialStatusList = new Mlov().getMlovList("MaritalStatus");
        mMaritalSpinnerAdapter = new SpinnerAdapter<Mlov>(
                mApplicationContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, mMartialStatusList);

        mBirthDateTextView.setText(getString(R.string.birth_date));
        mGenderTextView.setText(getString(R.string.gender));
        mMaritalStatusTextView.setText(getString(R.string.MaritalStatus));
        mGenderSpinner.setAdapter(mGenderSpinnerAdapter);
        mMaritalStatusSpinner.setAdapter(mMaritalSpinnerAdapter);
        mNextButton.setOnClickListener(this);
        mBirthDateSubTextView.setOnClickListener(this);
        mProfilePic.setOnClickListener(this);

        // This fragment must be a child of ProfileCompletionTabFragment; any other parent makes
        // this cast throw. If the parent has no member, the views keep their layout defaults.
        mMember = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
        if (mMember != null) {

            if (mMember.getDateOfBirth() != null) {
                // The member stores dates with a time part and the row shows only the date, e.g.
                // "05 Mar, 1990 12:00:00 AM" becomes "05 Mar, 1990".
                String strDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(mMember.getDateOfBirth(), "dd MMM, yyyy hh:mm:ss a",
                        "dd MMM, yyyy");
                mBirthDateSubTextView.setText(strDate);
            }
            else{
                // This label text is what showDatePickerDialog later passes to the picker as the
                // existing date.
                mBirthDateSubTextView.setText(getString(R.string.Select));
            }

            String name = mMember.getFullName();

            mFullName.setText(name);

            if(mMember.getGender() != null) {
                int genderPosition = mGenderSpinnerAdapter.getPositionByMlovValue(mMember.getGender());
                mGenderSpinner.setSelection(genderPosition);
            }

            if(mMember.getMaritalStatus() != null) {
                int maritalStatusPosition = mMaritalSpinnerAdapter.getPositionByMlovValue(mMember.getMaritalStatus());
                mMaritalStatusSpinner.setSelection(maritalStatusPosition);
            }

            if(mMember.getArea() != null) {
                mBasePlace.setText(mMember.getArea());
            }

            byte[] imageBytes = mMember.getImageBytes();
            String memberRelation = mMember.getRelation();
            String memberGender = mMember.getGender();
            // Stored photo bytes take priority; otherwise a placeholder drawable is chosen from
            // the member's relation and gender.
            if (imageBytes != null) {
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                mProfilePic.setImageBitmap(imageBitmap);

            } else {
                mProfilePic.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(memberRelation, memberGender));
            }

        }

    }


    /**
     * Seeds the picker with the row's current text, which may be the Select label rather than a
     * date. The chosen date updates both the row and mMember's date of birth.
     */
    public void showDatePickerDialog(final TextView mTextView) {
        String existingDate = "";
        if(mTextView.getText() != null) {
            existingDate = mTextView.getText().toString();
        }

        DatePickerFragment newFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), existingDate);
        newFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The Calendar is used only to get the localized short month name; the picker's
                // month is 0-based like Calendar.MONTH.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                String strMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                // Built unpadded, e.g. day 5, month 2, year 1990 gives "5 Mar, 1990" in an English
                // locale.
                String date = day + " " + strMonth + ", " + year;
                mTextView.setText(date);
                // Stored in the same long format onActivityCreated reads back. It is only set on
                // the member here; add() is called later by Next or a photo result.
                mMember.setDateOfBirth(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a"));
            }
        });
        newFragment.show(getChildFragmentManager(), "mDatePicker");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {

            // Fetched from the parent at click time, so edits land on whichever member the parent
            // currently holds.
            Member loggedInMember = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();

            String fullName = mFullName.getText()
                    .toString();
            if (!DeviceUtilities
                    .isNullOrEmpty(fullName)) {
                // Runs of spaces are collapsed first, e.g. "  John   Paul  Smith " becomes "John
                // Paul Smith" and splits into fname John, mname Paul, lname Smith. Two words set
                // fname and lname and leave mname unchanged. A single word changes no name, and
                // words after the third are dropped.
                fullName = fullName.trim().replaceAll(" +", " ");
                String[] nameArray = fullName.split(" ");
                if(nameArray.length > 1) {
                    loggedInMember.setFname(nameArray[0]);
                    if(nameArray.length > 2) {
                        loggedInMember.setMname(nameArray[1]);
                        loggedInMember.setLname(nameArray[2]);
                    }
                    else {
                        loggedInMember.setLname(nameArray[1]);
                    }
                }
            }

            // Requires each spinner list to be non-empty: getSelectedItem returns null for an
            // empty adapter, and the Mlov methods are then called on null.
            Mlov selectedGenderMlov = (Mlov) mGenderSpinner.getSelectedItem();
            loggedInMember.setGenderId(selectedGenderMlov.getMlov_id());
            loggedInMember.setGender(selectedGenderMlov.getValue());

            Mlov selectedMaritalStatusMlov = (Mlov) mMaritalStatusSpinner.getSelectedItem();
            loggedInMember.setMaritalStatusId(selectedMaritalStatusMlov.getMlov_id());
            loggedInMember.setMaritalStatus(selectedMaritalStatusMlov.getValue());

            // An empty field leaves the member's area as it was, so Next never clears it.
            String baseLocation = mBasePlace.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(baseLocation)) {
                loggedInMember.setArea(baseLocation);
            }

            // Called after every field is copied, and before the parent moves to the next page.
            loggedInMember.add();

            ((ProfileCompletionTabFragment)(getParentFragment())).moveToNextPage();
        }
        else if (view == mBirthDateSubTextView) {
            showDatePickerDialog(mBirthDateSubTextView);
        }
        else if (view == mProfilePic) {
            ((XtrMasterScreen) activity)
                    .addFragmentOnResultListener(this);
            ((XtrMasterScreen)getActivity()).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
        }
    }

    /**
     * Method will be called when a Dialog is launched by
     * XtrMasterScreen. When user select any option from the list
     * then data is returned back to the calling(this) fragment
     */
    @Override
    public void onActivityFragmentResult(final int requestCode, int resultCode,
                                         final Intent data) {
        // A cancelled or failed pick leaves the picture and progress bar untouched.
        if (resultCode == Activity.RESULT_OK) {

            // The picture stays hidden until the UI-thread runnable below restores it.
            mProfilePic.setVisibility(View.INVISIBLE);
            mImageDownloadProgressBar.setVisibility(View.VISIBLE);

            // Decoding, file reads, add() and the upload all run on this worker thread, keeping
            // them off the UI thread.
            Thread uploadImage = new Thread(new Runnable() {



                @Override
                public void run() {

                    Member member = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();

                    // For any request code other than 101 or 104, the path stays empty and the
                    // bitmap and bytes stay null, and these values still flow into the steps
                    // below.
                    String selectedImagePath = "";
                    Bitmap selectedImageBitmap = null;
                    byte[] imageBytes = null;

                    // 101: image taken with the camera, 104: image picked from a content or file URI
                    if (requestCode == 101) {
                        // The camera capture path is read from the static
                        // DeviceUtilities.imagePath, which has to be set before the camera result
                        // arrives.
                        selectedImagePath = DeviceUtilities.imagePath;
                        selectedImageBitmap = DeviceUtilities.getBigPic(selectedImagePath);
                        imageBytes = DeviceUtilities
                                .convertBitmapToByteArray(selectedImageBitmap);


                    }
                    else if (requestCode == 104) {
                        Uri selectedImageUri = data.getData();
                        // A content URI has no direct file path, so FileManager resolves one; the
                        // path only supplies the upload file name, while the bytes are read from
                        // the URI itself.
                        if (selectedImageUri.toString().contains("content")) {
                            selectedImagePath = mFileManager.getPath(mApplicationContext, selectedImageUri);
                        } else {
                            selectedImagePath = selectedImageUri.getPath();
                        }
                        imageBytes = mFileManager.getFileBytes(selectedImageUri);
                        selectedImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    }

                    // The file name keeps its extension and is passed to the upload call below.
                    final String fileName = mFileManager.getFileNameWithExtensionFromPath(selectedImagePath);
                    // The bytes are saved on the member before the upload, so the new photo is
                    // kept locally whether or not the upload succeeds.
                    member.setImageBytes(imageBytes);
                    member.add();
                    // The fragment may have been detached while the thread ran; without an
                    // activity the UI update is skipped, but the upload still runs.
                    if(BasicDetailsFragment.this.getActivity() != null){

                    // Copied into a final local so the anonymous runnable can capture it.
                    final Bitmap finalSelectedImageBitmap = selectedImageBitmap;
                    BasicDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mProfilePic.setVisibility(View.VISIBLE);
                            mImageDownloadProgressBar.setVisibility(View.GONE);
                            mProfilePic.setImageBitmap(finalSelectedImageBitmap);
                        }
                    });

                    }


                    // Both callbacks are empty, so neither a successful nor a failed upload
                    // changes the UI.
                    member.updateProfileImage(mApplicationContext, fileName, imageBytes, new XtrObjectNotifyListener() {
                        @Override
                        public void notifyObjectOnSucess(Action action) {

                        }

                        @Override
                        public void notifyObjectOnError(Action action) {

                        }
                    });
                }
            });

            // The thread is started without a reference being kept, so nothing can cancel or join
            // it.
            uploadImage.start();
        }
    }
}
