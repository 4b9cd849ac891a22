/*
 * Shows one patient document for viewing and editing, or builds a new one from a camera picture or
 * a picked file so it can be saved. A document id above zero loads the document from the host
 * screen's document list and opens it read-only. An id of zero reads the attachment on a
 * background thread, chosen by the request code and result intent, and then fills the form on the
 * main thread through setAttachedFile. The right header button first switches from view to edit
 * mode and then saves by adding the document to the list, whose success or error callback restores
 * the screen. Tapping the name opens the decrypted local copy, or first downloads the file and
 * stores it encrypted through notifyFileData.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientDocument;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

public class DocumentDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFileDownloadObserver, XtrObjectNotifyListener {

	private XtrTextView docLabel, tagLabel;
	private XtrEditText nameEdit, tagEdit;
	private RelativeLayout docLayout;
	private PatientDocument document;
	private ImageButton leftButton;
	private XtrTextView headerText;
	private long documentId;
	/**
	 * True while the form is read-only; the right button checks it to choose between entering edit
	 * mode and saving.
	 */
	private boolean viewing;
	/**
	 * Only meaningful for a new attachment (document id zero): the request code chooses the source
	 * in loadDocumentForUpload, and RESULT_OK decides whether the loader view is shown.
	 */
	private int requestCode, resultCode;
	private Context appContext;
	private Intent data;
	private FileManager fileManager;
	private ImageView documentImage;
	private ImageView deleteImage;
	Activity hostActivity;

	/**
	 * Constructor for attaching a new file. The values go into the fields and also into the
	 * arguments bundle, so onCreateView can restore them when the system recreates the fragment
	 * through the empty constructor.
	 */
	public DocumentDetailFragment(long docId, int requestCode, int resultCode, Intent data) {
		super();
		this.documentId = docId;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
		Bundle arguments = new Bundle();
		arguments.putLong("documentId", docId);
		arguments.putInt("requestCode", requestCode);
		arguments.putInt("resultCode", resultCode);
		arguments.putParcelable("data", data);
		setArguments(arguments);
		PrxLogger.e("TAG", "" + documentId);
	}

	/**
	 * Constructor for an existing document. Only the id is put in the arguments, so onCreateView
	 * reads the request and result codes back as 0 and the intent as null.
	 */
	public DocumentDetailFragment(long docId) {
		super();
		this.documentId = docId;
		Bundle arguments = new Bundle();
		arguments.putLong("documentId", docId);
		setArguments(arguments);
		PrxLogger.e("TAG", "" + documentId);
	}

	/**
	 * Used when the system recreates the fragment; the values are then read from the arguments.
	 */
	public DocumentDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// Arguments overwrite the fields, so the constructor path and a system re-creation both
		// end with the same values.
		if (getArguments() != null) {
			documentId = getArguments().getLong("documentId");
			requestCode = getArguments().getInt("requestCode");
			resultCode = getArguments().getInt("resultCode");
			data = getArguments().getParcelable("data");
		}
		rootView = inflater.inflate(R.layout.fragment_document_details, container, false);
		// Both labels share the id txtDetailLabel, so each is looked up inside its own row
		// container.
		docLabel = (XtrTextView) rootView.findViewById(R.id.rltDoc).findViewById(R.id.txtDetailLabel);
		tagLabel = (XtrTextView) rootView.findViewById(R.id.rltTag).findViewById(R.id.txtDetailLabel);
		docLayout = (RelativeLayout) rootView.findViewById(R.id.rltDoc);
		headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
		nameEdit = (XtrEditText) rootView.findViewById(R.id.edtDocumentName);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		tagEdit = (XtrEditText) rootView.findViewById(R.id.edtTag);
		deleteImage = (ImageView) rootView.findViewById(R.id.imgDelete);
		leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		// The header's right button starts labelled Save for a new attachment; onActivityCreated
		// relabels it Edit when an existing document is shown.
		deleteButton = (XtrButton) rootView.findViewById(R.id.btnRight);
		documentImage = (ImageView) rootView.findViewById(R.id.img_doc);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setText(getString(R.string.Save));
		deleteButton.setOnClickListener(this);
		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The application context is kept for the path lookup and the download call made later.
		appContext = getActivity().getApplicationContext();
        hostActivity = getActivity();
        fileManager = FileManager.getFileManagerInstance(hostActivity);
		// Positive id: the document is fetched by id from the host screen's list, and the code
		// below reads it directly.
		if (documentId > 0) {
			document = ((XtrMasterScreen) getActivity()).getDocumentList().getDataById(documentId);
			deleteButton.setText(getString(R.string.Edit));
			headerText.setText(hostActivity.getString(R.string.document));
			applyDocumentViewState();
			// Shared documents get no edit button and show the added-by line. For the user's own
			// documents, this fragment is registered as the notify listener and delete is set up
			// through the base class with the document list.
			if (document.isFromSharing()) {
				deleteButton.setVisibility(View.GONE);
				docLayout.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
			} else {
				notifyListener = this;
				setDeleteConfiguration(((XtrMasterScreen) getActivity()).getDocumentList(), document, 0, null);
			}
			viewing = true;
			nameEdit.setText(document.getFileName());
		} else {
			// Zero or negative id means a new attachment. The loader view is shown only when the
			// picker returned RESULT_OK, and setAttachedFile hides it once the file has been read.
			viewing = false;
			if (resultCode == Activity.RESULT_OK) {
				((XtrMasterScreen) hostActivity).showDocumentAttachmentLoaderView();
			}
			loadDocumentForUpload(requestCode, data);

			headerText.setText(hostActivity.getString(R.string.AttachDocument));
		}
		super.onActivityCreated(savedInstanceState);
		// Runs after both branches. For an existing document this sets the type icon; for a new
		// attachment, document is still null here, so setAttachedFile sets the icon itself.
		bindDocumentDetails();
	}

	/**
	 * In view mode the name field is not focusable but is clickable, so a tap reaches the
	 * edtDocumentName case and opens the file. The tag field is disabled.
	 */
	private void applyDocumentViewState() {
		deleteImage.setVisibility(View.GONE);
		nameEdit.setFocusable(false);
		nameEdit.setClickable(true);
		nameEdit.setOnClickListener(this);
		tagEdit.setEnabled(false);
		tagEdit.setText(document.getComment());
	}

	/**
	 * Reverses view mode and requires document to be set. Removing the click listener stops taps
	 * on the name from opening the file while it is being edited.
	 */
	private void applyEditState() {
		nameEdit.setFocusable(true);
		nameEdit.setOnClickListener(null);
		tagEdit.setEnabled(true);
		nameEdit.setText(document.getFileName());
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;

		// In view mode the first press switches to edit mode; the next press saves.
		case R.id.btnRight:
			if (viewing) {
				viewing = false;
				applyEditState();
				showDeleteView();
				deleteButton.setText(getString(R.string.Save));
				headerText.setText(hostActivity.getString(R.string.editDocument));
			} else {
				// A blank or whitespace-only name, or a file not read yet, does nothing. Otherwise
				// the untrimmed text is stored.
				if (document != null && nameEdit.getText() != null && nameEdit.getText().toString().trim().length() > 0) {
					document.setFileName(nameEdit.getText().toString());
					progressBar.setVisibility(View.VISIBLE);
					document.setComment(tagEdit.getText().toString());
					deleteButton.setVisibility(View.GONE);
					// The creation date is set only when it is missing, so editing an existing
					// document keeps its original date.
					if (document.getCreationDate() == null || document.getCreationDate().trim().length() == 0) {
						document.setCreationDate(XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy hh:mm:ss a"));
					}
					// A file id of zero or below means the file has never been uploaded, so its
					// bytes are written encrypted to the app folder as name plus extension, for
					// example "scan" and "png" give "scan.png". The add call that follows passes
					// this fragment, so notifyObjectOnSucess or notifyObjectOnError reports the
					// outcome.
					if (document.getFileId() <= 0) {
						fileManager.encryptAndAddFileInAppFolder((document.getFileName() + "." + document.getFileExtension()), document.getFileData());
					}
					((XtrMasterScreen) getActivity()).getDocumentList().add(document, this);

				}
			}
			break;
		case R.id.edtDocumentName:
			// The local copy is looked up as name plus file type. When decryptAndShowFile returns
			// false, the file is downloaded by its id and notifyFileData then stores and opens it.
			if (!fileManager.decryptAndShowFile((document.getFileName() + "." + document.getFileType()))) {
				String fileName = document.getFileName() + "." + document.getFileType();
				String fileId = "" + document.getFileId();
				if (!TextUtils.isEmpty(fileId)) {
					deleteButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					XtrDownloadFile xDf = new XtrDownloadFile();
					xDf.downLoadFileByFileId(appContext, fileName, String.valueOf(document.getFileId()), "DOC", this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bindDocumentDetails() {
		tagLabel.setText(hostActivity.getString(R.string.labelTag));
		docLabel.setText(hostActivity.getString(R.string.document));
		if (document != null && document.getFileType() != null) {
			documentImage.setImageResource(XtrBitmapUtil.getDocumentTypeImage(document.getFileType()));
		}
	}

	/**
	 * Runs on the UI thread, so callers may report from any thread, and does nothing once the
	 * fragment is detached. The toast text follows the action (ADD, DELETE, otherwise updated);
	 * then the host's buttons, hidden while this screen was open, are restored and the screen goes
	 * back.
	 */
	@Override
	public void notifyObjectOnSucess(final Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String message;
					if (action == Action.ADD)
						message = getActivity().getString(R.string.document_added_successfully);
					else if (action == Action.DELETE)
						message = getActivity().getString(R.string.document_deleted_successfully);
					else
						message = getActivity().getString(R.string.document_updated_successfully);
					DeviceUtilities.showToastWithMessage(hostActivity, message);
					progressBar.setVisibility(View.GONE);
					((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
					getActivity().onBackPressed();

				}
			});
		}
	}

	/**
	 * On error the Save button reappears so the user can retry, the spinner hides, and the
	 * fragment stays open.
	 */
	@Override
	public void notifyObjectOnError(Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					deleteButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
		
	}

	/**
	 * Reads the attachment off the main thread. The Handler is created on the calling thread,
	 * which is the main thread when called from onActivityCreated, so the posted runnables can
	 * touch views.
	 */
	public void loadDocumentForUpload(final int requesCode, final Intent data) {

		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Static path shared with the camera capture code in DeviceUtilities.
				final String filePath = DeviceUtilities.cameraImagePath;
				// 101: picture stored at the camera image path
				if (requesCode == 101 && filePath != null) {
					try {
						final Bitmap bm = DeviceUtilities.getBigPic(filePath);
						final byte[] imageBytes = DeviceUtilities.convertBitmapToByteArray(bm);
						if (imageBytes.length > 0 && imageBytes != null) {
							// The file name is resolved and setAttachedFile runs on the handler's
							// thread, through a second post queued from inside the first.
							handler.post(new Runnable() {
								@Override
								public void run() {
									final String fileName = fileManager.getFileNameFromPath(filePath);
									handler.post(new Runnable() {
										@Override
										public void run() {
											setAttachedFile(imageBytes, "png", fileName, filePath);
										}
									});

								}
							});
						}
					} catch (Exception e) {
						
						// Any failure while decoding the camera picture restores the buttons and
						// closes this screen.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									deleteButton.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
									getActivity().onBackPressed();
								}
							});
						}
					}
				// 104: document given through the intent's data Uri
				} else if (requesCode == 104) {
					// With no result intent, this follows the same restore-and-close path as a
					// failed camera read.
					if (data == null) {
						
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									deleteButton.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
									getActivity().onBackPressed();
								}
							});
						}
						
					} else {
						final Uri uri = data.getData();
						String tempPath = null;
						// A Uri whose string contains "content" is resolved to a path through
						// fileManager.getPath; any other Uri uses its own path. The bytes are read
						// from the Uri itself, and the path only supplies the name and extension.
						if (uri.toString().contains("content")) {
							tempPath = fileManager.getPath(appContext, uri);
						} else {
							tempPath = uri.getPath();
						}
						final String path = tempPath;
						final String extension = FileManager.getFileExtension(path);
						final byte[] fileBytes = fileManager.getFileBytes(uri);
						final String fileName = fileManager.getFileNameFromPath(path);
						handler.post(new Runnable() {
							@Override
							public void run() {
								setAttachedFile(fileBytes, extension, fileName, path);
							}
						});

					}
				}
			}
		}).start();
	}

	/**
	 * Builds a new document from the bytes that were read. The file name serves as both name and
	 * title, and the extension as both type and extension. It then switches the form to edit mode,
	 * sets the type icon and hides the loader view.
	 */
	public void setAttachedFile(final byte[] imageBytes, final String extension, final String fileName, final String path) {
		final PatientDocument doc = new PatientDocument();
		doc.setFileData(imageBytes);
		doc.setFileName(fileName);
		doc.setFileType(extension);
		doc.setFileTitle(fileName);
		doc.setFileExtension(extension);
		setPatientDocument(doc);
		documentImage.setImageResource(XtrBitmapUtil.getDocumentTypeImage(doc.getFileType()));
		((XtrMasterScreen) hostActivity).hideDocumentAttachmentLoaderView();
	}

	/**
	 * Replaces the current document and enters edit mode, which fills the name field from it.
	 */
	public void setPatientDocument(PatientDocument document) {
		this.document = document;
		applyEditState();
	}

	/**
	 * Download callback. Non-empty bytes are stored encrypted under the given name. Then, on the
	 * UI thread, the button and spinner are restored and an attempt is made to open the file even
	 * if nothing was stored.
	 */
	@Override
	public void notifyFileData(byte[] fileData, final String fileName) {
		if (fileData != null && fileData.length > 0) {
			fileManager.encryptAndAddFileInAppFolder(fileName, fileData);
		}
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					deleteButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					fileManager.decryptAndShowFile(fileName);
				}
			});
		}

	}

}
