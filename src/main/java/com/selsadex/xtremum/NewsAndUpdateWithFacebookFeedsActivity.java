package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FacebookFeed;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.controller.LoadFacebookFeed;
import com.selsadex.xtremum.controller.OnFacebookFeedLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Lists stored feeds newest first. Tapping a row opens a full-screen detail dialog and marks that
 * feed as viewed, both in memory and in the database.
 */
public class NewsAndUpdateWithFacebookFeedsActivity extends BaseActivity implements View.OnClickListener,
		XtrImageHandler.ImageLoaderListener, OnFacebookFeedLoadListener {

	private final String className = NewsAndUpdateWithFacebookFeedsActivity.class.getSimpleName();
	Dialog detailsDialog;
	private XtrListView feedList;
	private NewsAndUpdateAdapter adapter;
	private Context appContext;
	private Context activityContext;
	private ArrayList<FacebookFeed> feeds;
	/* Current screen height in dp */
	private float screenHeightDp;

	/* Current screen width in dp */
	private float screenWidthDp;

	/* Height of List view item in dp */
	private float listItemHeight;
	/* Max allowed lines of single news item */
	private int maxNewsLines;

	private XtrImageButton leftButton;
	private XtrTextView headerTitle;
	private XtrButton rightButton;
	protected ProgressBar loadingBar;
	private TextView emptyText;
	private FacebookFeed selectedFeed;
	private int feedStatus;

	/** Comparator for sorting feeds, newest first */
	private Comparator<FacebookFeed> dateComparator = new Comparator<FacebookFeed>() {

		// Compares the createdTime strings as text, event2 against event1, so the order is
		// descending. This is newest first only for text-sortable times such as "yyyy-MM-dd
		// HH:mm:ss". Any exception, such as a null time, makes the pair compare equal.
		@Override
		public final int compare(FacebookFeed event1, FacebookFeed event2) {
			int result = 0;
			try {
				result = event2.getCreatedTime().compareTo(event1.getCreatedTime());
			} catch (Exception e) {
				// Intentionally left blank
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.news_and_update);
		appContext = getApplicationContext();
		activityContext = this;
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		feedList = (XtrListView) findViewById(R.id.lstNewsAndUpdate);
		emptyText = (TextView) findViewById(R.id.txtNoData);

		headerTitle = (XtrTextView) findViewById(R.id.txtHeader);
		rightButton = (XtrButton) findViewById(R.id.btnRight);
		leftButton = (XtrImageButton) findViewById(R.id.imgLeft);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("Close");
		headerTitle.setText(getString(R.string.HealthFeeds));

		// Get the dimension of the display
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		float density = getResources().getDisplayMetrics().density;
		// Converts pixels to dp by dividing by density. For example, 1920 px at density 3.0 gives
		// 640 dp.
		screenHeightDp = displayMetrics.heightPixels / density;
		screenWidthDp = displayMetrics.widthPixels / density;

		// Calculating maximum allowed news text lines by using formula,
		// maxNewsLines = (listViewElementHeight - titleHeight) / textHeight
		listItemHeight = DeviceUtilities.convertPxToDp(appContext, (float) (screenHeightDp * 0.40));

		float titleHeight = DeviceUtilities.convertPxToDp(appContext, (float) (screenHeightDp * .15));
		PrxLogger.i("TAG", "DIMEN, titleHeight = " + titleHeight);

		/* News text height */
		float newsTextHeight = DeviceUtilities.convertPxToDp(appContext, 14);
		// The int cast truncates, so a partial line is dropped.
		maxNewsLines = (int) ((listItemHeight - titleHeight) / (newsTextHeight));

		PrxLogger.i("TAG", "DIMEN, listViewElementHeight = " + listItemHeight);
		PrxLogger.i("TAG", "DIMEN, maxNewsLines = " + maxNewsLines);
		// This local shadows the feedList field, so the list view below is reached through
		// this.feedList.
		LinkedList<FacebookFeed> feedList;
		this.feeds = new ArrayList<FacebookFeed>();
		adapter = new NewsAndUpdateAdapter();
		// Loads cached feeds from the database before onResume starts the network load, so the
		// list can be filled at once.
		feedList = FacebookFeed.getHandler().getAll("", false);
		this.feeds.clear();
		// Copies into an ArrayList so the feeds can be sorted and indexed by position.
		this.feeds = new ArrayList<FacebookFeed>(feedList);

		Collections.sort(this.feeds, dateComparator);

		// The adapter reads the feeds field on each call. Replacing the list in onFacebookFeedLoad
		// then only needs notifyDataSetChanged.
		this.feedList.setAdapter(adapter);

		this.feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final FacebookFeed feed = adapter.getItem(position);
				selectedFeed = feed;
				// The database write runs off the UI thread. The in-memory status is set right
				// away, so the new marker clears without waiting for the write.
				new Thread(new Runnable() {
					public final void run() {
						PrxLogger.i("TAG", "DATA, updating database");
						PrxLogger.i("TAG", "DATA, recognition_id = " + feed.getFeed_id());
						ContentValues contentValues = new ContentValues();
						// Status is stored as the enum ordinal, so reordering EventStatus changes
						// what stored rows mean.
						contentValues.put("status", DatabaseHandler.EventStatus.VIEWED.ordinal());
						contentValues.put("feed_id", feed.getFeed_id());
						FacebookFeed.getHandler().updateRecord(contentValues);
					}
				}).start();

				selectedFeed.setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());

				// A new dialog is built on every tap. The field keeps the latest one so its Close
				// button can dismiss it.
				detailsDialog = new Dialog(NewsAndUpdateWithFacebookFeedsActivity.this, R.style.DialogSlideAnimNewsAndUpdateDetails);
				detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				detailsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				detailsDialog.setContentView(R.layout.news_and_update_details);
				View relNewsAndUpdateDetails = detailsDialog.findViewById(R.id.relNewsAndUpdateDetails);

				View header = detailsDialog.findViewById(R.id.inHeader);

				TextView txtHeader = (TextView) header.findViewById(R.id.txtHeader);
				XtrButton btnRight = (XtrButton) header.findViewById(R.id.btnRight);
				ImageButton imgLeft = (ImageButton) header.findViewById(R.id.imgLeft);
				imgLeft.setVisibility(View.GONE);
				btnRight.setText(getString(R.string.Close));
				btnRight.setVisibility(View.VISIBLE);

				txtHeader.setText(getString(R.string.HealthFeeds));
				btnRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						detailsDialog.dismiss();
					}
				});

				ImageView imgNews = (ImageView) detailsDialog.findViewById(R.id.imgNews);
				TextView txtNewsInfo = (TextView) detailsDialog.findViewById(R.id.txtNewsInfo);
				TextView txtNewsDate = (TextView) detailsDialog.findViewById(R.id.txtNewsDate);

				txtNewsInfo.setText(DeviceUtilities.replaceNewlineChars(selectedFeed.getMessage()));

				// Display news date string if it is available.
				if (!TextUtils.isEmpty(selectedFeed.getCreatedTime())) {
					txtNewsDate.setVisibility(View.VISIBLE);
					String formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(selectedFeed.getCreatedTime(),
							"yyyy-MM-dd HH:mm:ss", "EEE, dd MMM, yyyy");
					txtNewsDate.setText(formattedDate);
				} else {
					txtNewsDate.setVisibility(View.GONE);
				}

				/* Check if image bytes are already loaded. */
				if (selectedFeed.getImageByte() != null) {
					setImageFromBytes(imgNews, selectedFeed.getImageByte());
				}
				else {
					String imageUrl = selectedFeed.getPicture_url();
				}

				// Show the dialog only if the activity is not finishing
				if (!isFinishing()) {
					detailsDialog.show(); // show dialogue
				}

				FacebookFeed newsAndUpdate = adapter.getItem(position);
				newsAndUpdate.setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());

				// Redraw the view to remove notification of new news.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// With an empty cache, the progress bar shows and Close is hidden until onFacebookFeedLoad
		// restores both. The loader runs on every resume.
		if (feeds.size() == 0) {
			/* No feeds yet: load as viewed and show the progress bar. */
			feedStatus = DatabaseHandler.EventStatus.VIEWED.ordinal();
			loadingBar.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		} else {
			/* Update new news. */
			feedStatus = DatabaseHandler.EventStatus.NEW.ordinal();
		}
		// The result comes back through onFacebookFeedLoad.
		new LoadFacebookFeed(this, loadingBar, feedStatus, feeds).execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Handle click event for back button in header.
	 * 
	 * @param view
	 *            View returned when user click over back button
	 */
	public void BackPress(View view) {
		finish();
	}

	/**
	 * Called from list's item to start image downloading.
	 * 
	 * @param imgView
	 *            ImageView object
	 * @param url
	 *            Image url string
	 * @param item
	 *            Item the loaded image belongs to
	 */
	public void downloadImage(ImageView imgView, String url, Object item) {
		// This activity is the listener. The item is handed back in imageLoaded so the bytes can
		// be kept on the feed.
		XtrImageHandler.getInstance().getImageByURL(appContext, url, imgView,
				this, item);
	}

	/**
	 * Set bitmap from byte array.
	 * 
	 * @param imgView
	 *            ImageView object
	 * @param imageByte
	 *            Byte array
	 */
	private static void setImageFromBytes(ImageView imgView, byte[] imageByte) {
		// A null view is ignored. imageByte must not be null. Bytes that cannot be decoded give a
		// null bitmap, which clears the view.
		if (imgView != null) {
			BitmapFactory.Options bitFactoryOptions = new BitmapFactory.Options();
			bitFactoryOptions.inJustDecodeBounds = true;
			bitFactoryOptions.inJustDecodeBounds = false;
			bitFactoryOptions.inSampleSize = 2;
			bitFactoryOptions.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0,
					imageByte.length, null);
			imgView.setImageBitmap(bitmap);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRight:
			this.finish();
			break;

		case R.id.imgLeft:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (detailsDialog != null && detailsDialog.isShowing()) {
			detailsDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PrxLogger.i("TAG", "DATA, onWindowFocusChanged get called with hasFocus = " + hasFocus);
		if (hasFocus) {
			// Regaining focus, for example after the detail dialog closes, redraws the rows so
			// cleared new markers disappear.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Custom ListView adapter for NewsAndUpdate activity.
	 */
	public class NewsAndUpdateAdapter extends BaseAdapter {

		/** LayoutInflater object */
		private LayoutInflater inflater = null;

		/** ViewHolder structure object */
		private ViewHolder holder;

		/** NewsAndUpdateAdapter structural function to assigned required variables. */
		public NewsAndUpdateAdapter() {
			inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Get the type of view that will be created by getView(int, View, ViewGroup) for the specified item.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose view type we want.
		 * @return An integer representing the type of View. Two views should share the same type if one can be converted to the other in getView(). Note: Integers must be in the range 0 to
		 *         getViewTypeCount() - 1. IGNORE_ITEM_VIEW_TYPE can also be returned.
		 */
		@Override
		public final int getItemViewType(int position) {
			// Even positions get type 0 and odd positions get type 1. Both inflate the same row
			// layout. Values must stay within 0 to getViewTypeCount() - 1.
			int layoutType = 0;

			if (position == 0 || (position > 0 && (position % 2 == 0))) {
				layoutType = 0;
			} else {
				layoutType = 1;
			}

			return layoutType;
		}

		/**
		 * Returns the number of types of Views that will be created by getView(int, View, ViewGroup). Each type represents a set of views that can be converted in getView(). If the adapter always
		 * returns the same type of View for all items, this method should return 1. This method will only be called when when the adapter is set on the AdapterView.
		 * 
		 * @return The number of types of Views that will be created by this adapter.
		 */
		@Override
		public final int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns.
			return 2;
		}

		/** {@inheritDoc} */
		@Override
		public final int getCount() {
			return feeds.size();
		}

		/** {@inheritDoc} */
		@Override
		public final FacebookFeed getItem(final int position) {
			return feeds.get(position);
		}

		/** {@inheritDoc} */
		@Override
		public final long getItemId(final int location) {

			// Every id is 0. Clicks are handled by position, not id.
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// The holder field only refers to the row being bound in this call.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.news_and_update_row, null);
				holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.lnrNewsStatus);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.imgNewsThumb);
				holder.infoText = (TextView) convertView.findViewById(R.id.txtNewsInfo);
				holder.dateText = (TextView) convertView.findViewById(R.id.txtNewsDate);
				convertView.setTag(holder);
			} else {
				// Recycled view found. Get it.
				holder = (ViewHolder) convertView.getTag();
				// Clears a recycled row's old image so the previous feed's picture does not show
				// while the new one loads.
				holder.thumbView.setImageBitmap(null);
			}

			// Get current feed from position.
			FacebookFeed feed = this.getItem(position);

			// Display news information if it is available.
			if (feed.getMessage() != null && !feed.getMessage().isEmpty()) {
				holder.infoText.setVisibility(View.VISIBLE);
				holder.infoText.setText(DeviceUtilities.replaceNewlineChars(feed.getMessage()));
			} else {
				holder.infoText.setVisibility(View.GONE);
			}

			// Display news date string if it is available.
			if (!TextUtils.isEmpty(feed.getCreatedTime())) {
				holder.dateText.setVisibility(View.VISIBLE);
				String dateStr = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(feed.getCreatedTime(), "yyyy-MM-dd HH:mm:ss",
						"EEE, dd MMM, yyyy");
				holder.dateText.setText(dateStr);
			} else {
				holder.dateText.setVisibility(View.GONE);
			}

			/* Check if image bytes are already loaded. */
			if (feed.getImageByte() != null) {
				byte[] imageBytes = feed.getImageByte();
				setImageFromBytes(holder.thumbView, imageBytes);
			}
			/* Download the image from the server. */
			else {
				String imageUrl = feed.getPicture_url();
				PrxLogger.i(className, "DATAEVENT, newsAndUpdate.getThumbUrl() = "
						+ imageUrl);
				// A null or empty URL leaves the thumbnail blank.
				if (imageUrl != null && !imageUrl.equals("")) {

					// Passing the feed lets imageLoaded keep the bytes on it, so later binds
					// decode from memory instead of downloading.
					NewsAndUpdateWithFacebookFeedsActivity.this.downloadImage(holder.thumbView, imageUrl, feed);
				} else {
					holder.thumbView.setImageBitmap(null);
				}
			}

			// Show the status marker for a new news item.
			if (feed.getStatus() == DatabaseHandler.EventStatus.NEW.ordinal()) {
				holder.statusLayout.setVisibility(View.VISIBLE);
			} else {
				holder.statusLayout.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	@Override
	public void imageLoaded(final ImageView imgView, final byte[] imageBytes, final Object item) {
		// Views are touched only through runOnUiThread, since the callback may arrive on another
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (item instanceof FacebookFeed) {
					((FacebookFeed) item).setImageByte(imageBytes);
				}
				setImageFromBytes(imgView, imageBytes);
			}
		});

	}

	/**
	 * List item view holder for NewsAndUpdateAdapter
	 */
	public class ViewHolder {

		/** Image view for thumb */
		private ImageView thumbView;

		/** News information text view */
		private TextView infoText;

		/** News date text view */
		private TextView dateText;

		/** Status layout */
		private LinearLayout statusLayout;
	}

	@Override
	public void onFacebookFeedLoad(ArrayList<FacebookFeed> list) {
		// Ends the loading state started in onResume, including bringing back the Close button.
		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
			loadingBar.setVisibility(View.GONE);
		}
		rightButton.setVisibility(View.VISIBLE);
		// Takes the loader's list as the adapter's data. An empty result hides the list and shows
		// the no-data text instead.
		this.feeds = list;
		if (this.feeds.size() > 0) {
			feedList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			feedList.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

}
