/*
 * Builds one row view per attachment, lets the user delete it (only locally if it was never saved,
 * otherwise through a DELETE request) or open it (from a local decrypted copy, else by downloading
 * it), and turns a picked image or document into bytes handed back through the callback. The
 * delete flow reads action, subAction, requestServiceValue, queryString and resources at the
 * moment the user confirms, so callers must set them before then. contentView and loadingView, set
 * through setLoadingView, are swapped when a download starts and restored when loading an upload
 * fails. The activity is cast to XtrMasterScreen by the delete flow, so it must be one.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.model.FileManager;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrTextView;

public class XtrAttachmentHandler {

	/**
	 * These request parameters are read when a delete is confirmed, not when a row is built, so
	 * later setter calls also affect rows that already exist.
	 */
	private String action,subAction, requestServiceValue, queryString;
	private XtrAPIRequestHandler requestHandler;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	/**
	 * Passed as the resource argument of the DELETE request; defaults to "patient".
	 */
	private String resources = "patient";
	private LayoutInflater inflater;
	private Activity activity;
	private FileManager fileManager;
	private XtrAttachmentHandlerCallBack callBack;
	private XtrFileDownloadObserver downloadObserver;
	private View parentView;
	/**
	 * Package-private views toggled around downloads and failed uploads; either may be null, and
	 * every use checks for that.
	 */
	View contentView,loadingView;

	/**
	 * setAttachedFile receives bytes loaded by loadDocumentForUpload; notifyDeleteObject fires
	 * after a row is removed, with a possibly null wrapper for unsaved rows.
	 */
	public interface XtrAttachmentHandlerCallBack{
		public void setAttachedFile(byte[] DocByte,String DocExt,String FileName,String filePath);
		public void notifyDeleteObject(XtrSQLWrapper wrapper);
	}

	/**
	 * Without a parentView, built rows are not added to any container and showDeleteButton does
	 * nothing.
	 */
	public XtrAttachmentHandler(Activity activity,XtrAPIRequestHandler requestHandler, XtrAttachmentHandlerCallBack callBack) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());
		this.fileManager = FileManager.getFileManagerInstance(activity);
		this.requestHandler = requestHandler;
		this.callBack = callBack;
	}

	/**
	 * This form creates its own request handler and adds every built row to parentView.
	 */
	public XtrAttachmentHandler(Activity activity,View parentView,XtrAttachmentHandlerCallBack callBack) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity.getApplicationContext());
		this.fileManager = FileManager.getFileManagerInstance(this.activity);
		this.parentView = parentView;
		this.requestHandler = new XtrAPIRequestHandler();
		this.callBack = callBack;
	}

	public String getRequestServiceValue() {
		return requestServiceValue;
	}

	public String getSubAction() {
		return subAction;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setRequestServiceValue(String requestServiceValue) {
		this.requestServiceValue = requestServiceValue;
	}

	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void addXtrFileDownloadObserver(XtrFileDownloadObserver downloadObserver) {
		this.downloadObserver = downloadObserver;
	}
	public void setLoadingView(View contentView,View loadingView){
		this.contentView = contentView;
		this.loadingView = loadingView;
	}

	/**
	 * Example: fileName "scan" with fileExt "pdf" shows "scan", picks the pdf icon, and a tap on
	 * the name opens or downloads "scan.pdf". The row is not returned, so it is only reachable
	 * through parentView.
	 */
	public void buildAttachmentView(final String fileName,final String fileExt,final String data,final XtrSQLWrapper wrapper){
		final View view = inflater.inflate(R.layout.include_document_view_row, null,false);
		final ImageView deleteButton = (ImageView)view.findViewById(R.id.imgDelete);
		final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.pbLoading);
		XtrTextView fileNameView = (XtrTextView)view.findViewById(R.id.txtDocumentName);
		LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.lnrDelete);
		fileNameView.setText(fileName);
		ImageView imgDoc = (ImageView)view.findViewById(R.id.img_doc);
		imgDoc.setImageResource(XtrBitmapUtil.getDocumentTypeImage(fileExt));
		if(parentView != null){
			((ViewGroup)parentView).addView(view);
		}
		/*
		 *  A wrapper without a stored primary key (value <= 0) has not been
		 *  saved yet, so its delete option is shown right away.
		 */
		if(wrapper != null && wrapper.getPrimaryKeyValue() != null && Long.parseLong(wrapper.getPrimaryKeyValue()) <= 0)
		{
			// Saved rows keep the layout's default visibility for the delete option until
			// showDeleteButton is called.
			deleteLayout.setVisibility(View.VISIBLE);
		}

		/*
		 * Click-Event for the Delete Button
		 */
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			// The first click only opens a confirmation through the master screen; the inner
			// listener runs when the user confirms.
			@Override
			public void onClick(View v) {
				((XtrMasterScreen)activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DELETE_CONFIRMATION, activity.getString(R.string.delete_attachment), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(requestHandler!=null){
							// Nothing exists on the server for a null wrapper or a key of zero or
							// less, so the row is dropped locally without a request. A wrapper
							// with a null key goes to the server branch.
							if(wrapper == null || (wrapper.getPrimaryKeyValue() != null && Long.parseLong(wrapper.getPrimaryKeyValue()) <= 0))
							{
								if(parentView != null){
									((ViewGroup)parentView).removeView(view);
								}
								if(callBack != null){
									callBack.notifyDeleteObject(wrapper);
								}
								((XtrMasterScreen)XtrAttachmentHandler.this.activity).hideDocumentView();
							}else{
								requestHandler.setAction(Action.DELETE);
								requestHandler.setTag("AttachmentDelete");
								requestHandler.setAPIAction(XtrAttachmentHandler.this.action);
								// The delete icon is swapped for the progress bar while the
								// request runs; onError swaps them back.
								deleteButton.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								((XtrMasterScreen)XtrAttachmentHandler.this.activity).hideDocumentView();
								requestHandler.DELETE(activity.getApplicationContext(), wrapper, resources,requestServiceValue,XtrAttachmentHandler.this.subAction,queryString, new XtrAPIRequestHandler.XtrAPIResponseListener() {

									@Override
									public void onResponse(String response,String tag) {
										// The local record is deleted as soon as the server
										// answers; the view changes are posted to the UI thread
										// because the response may arrive on another thread.
										wrapper.deleteByRow(null);
										if(activity != null){
											activity.runOnUiThread(new Runnable() {

												public void run() {
													if(parentView != null){
														((ViewGroup)parentView).removeView(view);
													}
													if(callBack != null){
														callBack.notifyDeleteObject(wrapper);
													}
												}
											});
										}
									}

									@Override
									public void onError(VolleyError error) {
										// On failure the row stays and only the delete icon comes
										// back, so the user can try again.
										if(activity != null){
											activity.runOnUiThread(new Runnable() {

												public void run() {
													deleteButton.setVisibility(View.VISIBLE);
													progressBar.setVisibility(View.GONE);
												}
											});
										}
									}
								});
							}
						}
					}
				});

			}
		});

		/*
		 * Click-Event for the File view 
		 */
		fileNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A local copy named name.ext is tried first; only when decryptAndShowFile returns
				// false is the file fetched by primary key.
				String filePath = fileName+"."+fileExt;
				if(!fileManager.decryptAndShowFile(filePath)){
					String fileNameWithExt = fileName+"."+fileExt;
					if(wrapper != null && !TextUtils.isEmpty(wrapper.getPrimaryKeyValue())){
						if(contentView!=null){
							contentView.setVisibility(View.GONE);
						}
						if(loadingView!=null){
							loadingView.setVisibility(View.VISIBLE);
						}
						XtrDownloadFile xtrDownloadFile = new XtrDownloadFile();
						String resouce="";
						// The resource code sent with the download depends on the wrapper's class;
						// any other type sends an empty string.
						if(wrapper instanceof PatientLabtestReport){
							resouce = "LTR";
						} else if(wrapper instanceof PatientDocument){
							resouce = "DOC";
						} else if(wrapper instanceof PatientImagingReport){
							resouce = "P_RAD_R";
						} else if(wrapper instanceof ObjectAttachment){
							resouce = "OBJ_AT";
						}
						// The result goes to the observer set through addXtrFileDownloadObserver;
						// the loading view is not reset here.
						xtrDownloadFile.downLoadFileByFileId(activity.getApplicationContext(),fileNameWithExt,wrapper.getPrimaryKeyValue(),resouce, downloadObserver);
                    }
				}
			}
		});
	}
    /**
     * Assumes every child of parentView is a row with an lnrDelete view.
     */
    public void showDeleteButton(){
        if(parentView != null){
            for (int i = 0; i < ((ViewGroup)parentView).getChildCount(); i++) {
                ((ViewGroup)parentView).getChildAt(i).findViewById(R.id.lnrDelete).setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * The Handler is bound to the calling thread's Looper, so this must be called from such a
	 * thread; file reading runs on a new thread and results are posted back. requestCode 101 reads
	 * the image at DeviceUtilities.imagePath, 104 reads the document in data; any other code does
	 * nothing.
	 */
	public void loadDocumentForUpload(final int requestCode,final Intent data) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String filePath = DeviceUtilities.imagePath;
				// With code 101 and a null imagePath, neither branch runs and no callback fires.
				if (requestCode == 101 && filePath != null) {
					try {
						Bitmap bitmap = DeviceUtilities.getBigPic(filePath);
						final byte[] imageBytes = DeviceUtilities.convertBitmapToByteArray(bitmap);
						// A null or empty byte array is turned into an exception so the catch
						// block restores the content view.
						if (null != imageBytes && imageBytes.length > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									final String fileName = fileManager.getFileNameFromPath(filePath);
									// The file name is computed on the handler thread, then a
									// second post delivers the callback as a later message.
									handler.post(new Runnable() {
										@Override
										public void run() {
											callBack.setAttachedFile(imageBytes, FileManager.getFileExtension(filePath), fileName, filePath);
										}
									});
								}
							});
						} else {
							throw new IllegalStateException();
						}
					} catch (Exception e) {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (contentView != null) {
										contentView.setVisibility(View.VISIBLE);
									}
									if (loadingView != null) {
										loadingView.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				} else if (requestCode == 104) {
					// With no URI the views are restored and no callback fires.
					if (data == null || data.getData() == null) {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (contentView != null) {
										contentView.setVisibility(View.VISIBLE);
									}
									if (loadingView != null) {
										loadingView.setVisibility(View.GONE);
									}
								}
							});
						}
					} else {
						final Uri uri = data.getData();
						final String documentPath;
						// A URI whose text contains "content" is resolved to a file path through
						// FileManager.getPath; any other URI uses its raw path.
						if (uri.toString().contains("content")) {
							documentPath = fileManager.getPath(activity.getApplicationContext(),uri);
						} else {
							documentPath = uri.getPath();
						}
						final String fileExtension = FileManager.getFileExtension(documentPath);
						// The bytes come from the URI itself, while the extension and name come
						// from the resolved path.
						final byte[] fileBytes = fileManager.getFileBytes(uri);
						final String fileName =fileManager.getFileNameFromPath(documentPath);
						handler.post(new Runnable() {
                            @Override
							public void run() {
								callBack.setAttachedFile(fileBytes, fileExtension, fileName, documentPath);
							}
						});
					}
				}
			}
		}).start();
	}

}
