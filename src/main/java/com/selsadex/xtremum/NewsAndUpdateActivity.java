/*
 * Lists news and update items for the first family member, reading them from the local model and,
 * in onCreate, fetching from the server unless the app-wide forceRefresh flag is set. The model
 * pushes new items to updateOnChangeInList, which appends the active ones, sorts them newest first
 * and switches between the list, the loader and the no-data view. Tapping an item marks it viewed,
 * then opens its cached file or downloads it; notifyFileData stores the bytes and opens them. PDFs
 * go to an external viewer and other files to a details screen. On each resume, a set forceRefresh
 * flag triggers a notification fetch that selects and opens one item without a tap.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.FileManager;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.Recognition;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.xtremum.adapters.NewsAndUpdateAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewsAndUpdateActivity extends BaseActivity implements View.OnClickListener,
		XtrImageHandler.ImageLoaderListener, XtrFileDownloadObserver,
		XtrListObserver {

	private Context activityContext;
	private Context appContext;

	private ListView newsListView;
	private ProgressDialog progressDialog;
	protected ProgressBar loadingBar;
	private ArrayList<Recognition> newsList;
	private NewsAndUpdateAdapter newsAdapter;
	private XtrImageButton leftButton;
	String newsTitle = "";
	/**
	 * Set once a file is handed to a viewer; onResume uses it to close a progress dialog still
	 * open when the user returns.
	 */
	boolean fileOpened = false;
	private View noDataView;
	private String fromScreen;
	private Member member;
	private ArrayList<Member> familyMembers;
	/**
	 * Stays 0 when no family member is found, and that 0 is still passed to the fetch and lookup
	 * calls.
	 */
	private long personId;
	/**
	 * The id for the "NEWS" code, kept as a string because the list lookup takes it in that form.
	 */
	private String newsMlovId;
	/**
	 * Set by an item tap or by the automatic match in checkForNotification; for non-PDF files
	 * openDownloadedFile reads the date and description from it.
	 */
	private com.selsadex.model.Recognition selectedNews;
	private Dialog newsDialog;
	private com.selsadex.model.Recognition newsModel = new Recognition();
	private FileManager fileManager;
	private String screenName = "NewsAndUpdate";
	private boolean isLoading = false;

	/**
	 * Starting with an empty list keeps familyMembers non-null even when onCreate finds no
	 * members.
	 */
	public NewsAndUpdateActivity() {
		familyMembers = new ArrayList<Member>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAnimationType(TransitionAnimation.UP_DOWN);
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.news_and_update);
		View header = (View) findViewById(R.id.inHeader);
		TextView title = (TextView) header.findViewById(R.id.txtHeader);
		title.setText(getString(R.string.notification));
		activityContext = this;
		appContext = activityContext.getApplicationContext();

		Bundle intent = getIntent().getExtras();
		if (null != intent && intent.containsKey("from")) {
			fromScreen = intent.getString("from");
		}
		FamilyMemberList familyMemberList = ((CoreSystemContext) appContext)
				.getFamilyMemberList(appContext);
		// Only the first member is used; its person id scopes both the server fetch and the local
		// query.
		if (familyMemberList.size() > 0) {
			familyMembers = familyMemberList.getMemberList();
			member = familyMembers.get(0);
			if (member != null) {
				personId = member.getPersonId();
			}
		}

		// Built here but shown only by checkForNotification; it is closed by openDownloadedFile,
		// onResume or the notification callbacks.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("Please wait ...");
		progressDialog.setMessage("Loading details ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// fetch from server.
		if (!((CoreSystemContext) appContext).forceRefresh) {
			// With forceRefresh set this fetch is skipped, because checkForNotification, called
			// from onResume, fetches instead.
			newsModel.fetchNewsAndUpdate(activityContext
					.getApplicationContext(), personId);
		}
		fileManager = FileManager.getFileManagerInstance(activity);
		// Subscribing makes model changes arrive in updateOnChangeInList.
		newsModel.subscribe(this);
		noDataView = findViewById(R.id.inNoData);
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		loadingBar.setVisibility(View.VISIBLE);
		newsListView = (ListView) findViewById(R.id.lstNewsAndUpdate);
		leftButton = (XtrImageButton) findViewById(R.id.imgLeft);
		leftButton.setVisibility(View.VISIBLE);
		View tabScreen = (View) header.findViewById(R.id.rltSubHeader);
		tabScreen.setVisibility(View.GONE);
		newsMlovId = "" + Mlov.getMlovTableHandler().getMlovIdByMlovCode("NEWS");
		newsList = new ArrayList<com.selsadex.model.Recognition>();
		// The local query result replaces the empty list made above; a non-empty result hides the
		// loader at once, otherwise it stays until updateOnChangeInList runs.
		newsList = newsModel.getAllNewsAndUpdate(newsMlovId, personId, false);
		if (newsList != null && newsList.size() > 0) {
			loadingBar.setVisibility(View.GONE);
		}
		newsAdapter = new NewsAndUpdateAdapter(this, newsList);
		newsListView.setAdapter(newsAdapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped item is marked viewed and saved before any file work, so the row
				// redraws with its new status even if the file never opens.
				selectedNews = newsAdapter.getItem(position);
				newsTitle = selectedNews.getRecognition_name();
				newsAdapter.getItem(position).setStatus(Recognition.EventStatus.VIEWED.ordinal());
				newsAdapter.getItem(position).updateStatus();
				newsAdapter.notifyDataSetChanged();
				String eventUrl = selectedNews.getImage();
				PrxLogger.i("TAG", "DATAEVENT, eventUrl = " + eventUrl);
				if (null != eventUrl && !eventUrl.equals("")) {
					// The file name is the URL part after the last slash, e.g. "a/b/news.pdf"
					// gives "news.pdf"; with no slash lastIndexOf returns -1 and the whole URL is
					// used.
					String fileName = eventUrl.substring(
							eventUrl.lastIndexOf('/') + 1, eventUrl.length());

					loadingBar.setVisibility(View.VISIBLE);

					// A cached copy opens at once; otherwise the download reports back through
					// notifyFileData with this file name as the key.
					if (!(fileManager.isFileExist(fileName))) {
						new XtrDownloadFile().downLoadFileByS3URL(
								activity.getApplicationContext(), fileName,
								eventUrl, NewsAndUpdateActivity.this);
					} else {
						openDownloadedFile(fileName);
					}

				}
			}
		});
		leftButton.setOnClickListener(this);
	}

	/**
	 * Called on every resume. With forceRefresh set it hides the list behind the progress dialog
	 * and fetches notifications; without it, it clears the flag and shows the list.
	 */
	public void checkForNotification() {
		if (((CoreSystemContext) getApplicationContext()).forceRefresh) {
			progressDialog.show();
			newsListView.setVisibility(View.GONE);
			newsModel.fetchNotifications(appContext, personId, new XtrObjectNotifyListener() {

						@Override
						public void notifyObjectOnSucess(Action action) {
							// The callback touches views only inside runOnUiThread.
							// notifyObjectOnError closes the dialog and shows the list.
							if (action == Action.SUCCESS) {
								if (activity != null) {
									activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										// The local list is read again after the fetch so the
										// adapter shows the new items.
										newsList = newsModel.getAllNewsAndUpdate(newsMlovId, personId, false);
										newsAdapter.setList(newsList);

										((CoreSystemContext) getApplicationContext()).forceRefresh = false;
										((CoreSystemContext) getApplicationContext()).forceRefresh = false;
										// The first matching item wins. If none matches,
										// selectedNews stays null.
										selectedNews = null;
										// Items are matched by recognition id against the app
										// context's retryCount value.
										for (Recognition recognition : newsList) {
											if (recognition
													.getRecognition_id() == ((CoreSystemContext) getApplicationContext()).retryCount) {
												selectedNews = recognition;
												break;
											}
										}
										if (selectedNews != null) {
											// A matched item follows the same path as a tap:
											// marked viewed, then opened from cache or downloaded,
											// and the dialog stays up until openDownloadedFile
											// closes it.
											selectedNews.setStatus(Recognition.EventStatus.VIEWED.ordinal());
											selectedNews.updateStatus();
											newsAdapter.notifyDataSetChanged();
											newsTitle = selectedNews.getRecognition_name();
											String eventUrl = selectedNews.getImage();
											PrxLogger.i("TAG",
													"DATAEVENT, eventUrl = "
															+ eventUrl);
											if (null != eventUrl
													&& !eventUrl.equals("")) {
												String fileName = eventUrl.substring(
														eventUrl.lastIndexOf('/') + 1,
														eventUrl.length());
												if (!(fileManager.isFileExist(fileName))) {
													new XtrDownloadFile()
															.downLoadFileByS3URL
																	(activity.getApplicationContext(),
																			fileName,
																			eventUrl,
																			NewsAndUpdateActivity.this);

												} else {
													openDownloadedFile(fileName);
												}
											}
										} else {
											// With no selected item nothing is opened, so the
											// dialog is closed and the list shown here.
											progressDialog.dismiss();
											newsListView.setVisibility(View.VISIBLE);
										}
									}});
								}
							}
						}

						@Override
						public void notifyObjectOnError(Action action) {
							NewsAndUpdateActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									newsListView.setVisibility(View.VISIBLE);
								}
							});
						}
					});
		} else {
			((CoreSystemContext) getApplicationContext()).forceRefresh = false;
			newsListView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is closed only after a file was opened, which means the user is back from a
		// viewer; checkForNotification below may show it again.
		if (progressDialog.isShowing() && fileOpened) {
			progressDialog.dismiss();
		}
		checkForNotification();
	}

	@Override
	public void onBackPressed() {
		// With no source screen, or when opened from "Notification", the master screen is started
		// before this one finishes; from any other source the screen just finishes.
		if (TextUtils.isEmpty(fromScreen)
				|| fromScreen.equalsIgnoreCase("Notification")) {
			try {
				Class<?> masterScreenClass = Class
						.forName("com.selsadex.xtremum.XtrMasterScreen");
				Intent intent = new Intent(appContext, masterScreenClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.finish();
	}

	@Override
	public void imageLoaded(ImageView imageView, byte[] imageBytes,
			final Object tag) {
	}

	@Override
	public void notifyFileData(final byte[] fileData, final String key) {
		// Only non-empty data is stored; the file is saved through the file manager first, and
		// opening runs on the UI thread because it changes views and starts activities.
		if (fileData != null && fileData.length > 0) {
			fileManager.encryptAndAddFileInAppFolder(key, fileData);
			NewsAndUpdateActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openDownloadedFile(key);
				}
			});
		}
	}

	private void openDownloadedFile(String filename) {
		// The loader and the dialog are cleared before leaving for the viewer, so neither is still
		// showing on return.
		loadingBar.setVisibility(View.GONE);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		fileOpened = true;
		String extension = com.selsadex.model.FileManager
				.getFileExtension(filename);
		// The extension is compared case-insensitively. "pdf" goes to an external viewer through the
		// app's file provider. Anything else opens the details screen, which reads date and description from
		// selectedNews.
		if (extension.equalsIgnoreCase("pdf")) {
			File f = new File(fileManager.getAppExternalFolderPath(), filename);

			PrxLogger.i("TAG", "Show PDF File name :-" + f);
			// The content URI uses the package name plus ".fileProvider" as its authority, and
			// read permission is granted so the external viewer can read a file in the app folder.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} else {
			Intent i = new Intent(this, NotificationsDetailsScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The details screen gets the file name plus title, date and description, so it needs
			// selectedNews to be set before this point.
			i.putExtra("fileName", filename);
			i.putExtra("title", newsTitle);
			i.putExtra("date", selectedNews.getEventDate());
			i.putExtra("description", selectedNews.getDescription());
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgLeft) {
			onBackPressed();
		}
	}

	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action action, long eventID) {
		final ArrayList<?> listItems = list;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Active items are appended to the current list rather than replacing it.
				for (Object newsAndupdate : listItems) {
					// If News is active add in list
					if (((com.selsadex.model.Recognition) newsAndupdate)
							.getIsDeleted() == false) {
						newsList.add((Recognition) newsAndupdate);
					}
				}

				if ((newsList != null && newsList.size() > 0)) {
					// The comparator orders rhs before lhs, so event dates, compared as strings,
					// sort in reverse; e.g. "2021-03-01 ..." comes ahead of "2021-02-28 ...".
					Collections.sort(newsList,
							new Comparator<com.selsadex.model.Recognition>() {

								@Override
								public int compare(
										com.selsadex.model.Recognition lhs,
										com.selsadex.model.Recognition rhs) {
									if (rhs != null && lhs != null
											&& rhs.getEventDate() != null
											&& lhs.getEventDate() != null) {
										lhs.getEventDate();
										rhs.getEventDate();
										return rhs.getEventDate().compareTo(
												lhs.getEventDate());
									} else {
										// An item, or its date, that is null goes to the end; two
										// such entries compare equal.
										boolean lhsMissing = lhs == null || lhs.getEventDate() == null;
										boolean rhsMissing = rhs == null || rhs.getEventDate() == null;
										if (lhsMissing && rhsMissing) {
											return 0;
										}
										return lhsMissing ? 1 : -1;
									}
								}
							});
					newsAdapter.setList(newsList);
					// While forceRefresh is set the list stays hidden behind the loader, because
					// checkForNotification shows it once its fetch finishes.
					if (((CoreSystemContext) getApplicationContext())
							.forceRefresh) {
						newsListView.setVisibility(View.GONE);
						loadingBar.setVisibility(View.VISIBLE);
					} else {
						newsListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
						loadingBar.setVisibility(View.GONE);
					}
				} else {
					// With nothing to show, the list is hidden and the no-data view shows the "no
					// notification" text.
					newsListView.setVisibility(View.GONE);
					if (newsList == null || newsList.size() <= 0) {
						showNoDataViewWithoutImage(noDataView,
								R.string.no_notification);
					}
					loadingBar.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * Shows an image file from the app folder in a full-screen dialog with title, description and
	 * date, and does nothing when the file is absent; it reads selectedNews, so an item must
	 * already be selected.
	 */
	public void showNewsDialog(String filename) {
		File f = new File(fileManager.getAppExternalFolderPath(), filename);
		if (f.exists()) {
			selectedNews.setStatus(Recognition.EventStatus.VIEWED.ordinal());

			// Read Image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inJustDecodeBounds = false;
			// A sample size of 2 decodes the image at half its width and height, a quarter of the
			// pixels, to save memory.
			options.inSampleSize = 2;
			options.inPurgeable = true;
			Bitmap scaledBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			ImageView img = new ImageView(appContext);
			img.setImageBitmap(scaledBitmap);
			// Show Dialog
			newsDialog = new Dialog(this,R.style.DialogSlideAnimNewsAndUpdateDetails);
			// Make window without top-bar.
			newsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Show Layout.
			newsDialog.setContentView(R.layout.news_and_update_details);
			newsDialog.setCancelable(true);
			newsDialog.findViewById(R.id.relNewsAndUpdateDetails);
			View header = (View) newsDialog.findViewById(R.id.inHeader);
			ImageButton leftButton = (ImageButton) header.findViewById(R.id.imgLeft);
			TextView title = (TextView) header.findViewById(R.id.txtHeader);
			title.setText(newsTitle);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog's own back arrow closes it and makes the list visible again.
					try {
						newsDialog.dismiss();
						newsDialog.cancel();
						newsListView.setVisibility(View.VISIBLE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			ImageView imgNews = (ImageView) newsDialog.findViewById(R.id.imgNews);
			TextView newsInfo = (TextView) newsDialog.findViewById(R.id.txtNewsInfo);
			TextView newsDate = (TextView) newsDialog.findViewById(R.id.txtNewsDate);
			imgNews.setImageBitmap(scaledBitmap);
			newsInfo.setText(DeviceUtilities.replaceNewlineChars((selectedNews
					.getDescription())));
			if (selectedNews.getEventDate() != null) {
				newsDate.setVisibility(View.VISIBLE);

				// A date containing a hyphen is parsed as "yyyy-MM-dd HH:mm:ss", any other as "dd
				// MMM, yyyy hh:mm:ss a"; both display as "EEE, dd MMM, yyyy", e.g. "2021-03-05
				// 10:00:00" becomes "Fri, 05 Mar, 2021".
				if (selectedNews.getEventDate().contains("-")) {
					newsDate.setText(XtrDateFormatHandler
							.getFormatterInstance().changeDateFormat(
									selectedNews.getEventDate(),
									"yyyy-MM-dd HH:mm:ss",
									"EEE, dd MMM, yyyy"));

				} else {
					newsDate.setText(XtrDateFormatHandler
							.getFormatterInstance().changeDateFormat(
									selectedNews.getEventDate(),
									"dd MMM, yyyy hh:mm:ss a",
									"EEE, dd MMM, yyyy"));

				}
			} else {
				newsDate.setVisibility(View.GONE);
			}
			// A finishing activity cannot host a new dialog window, so in that case the dialog is
			// not shown.
			if (!isFinishing()) {
				newsDialog.show();
			}
		}
	}

}
