/*
 * Renders news rows with an optional description, a reformatted event date, a badge for NEW status
 * and a thumbnail. For the thumbnail, getView first looks in the app's external folder for a file
 * named after the thumb URL's file name. If the file is there, it is read and decoded; if not,
 * XtrImageHandler fetches the URL with the Recognition as the tag. imageLoaded then shows the
 * image and stores its bytes through FileManager under that same file name, so later binds find
 * the file. setList replaces the data and notifies the list view.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.Recognition;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NewsAndUpdateAdapter extends BaseAdapter implements
		XtrImageHandler.ImageLoaderListener {

	/**
	 * Reassigned on each getView, so it refers only to the row being bound; image callbacks get
	 * their ImageView directly.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater inflater = null;
	private ArrayList<Recognition> recognitions;
	private Activity activity;
	private FileManager fileManager;
	private String simpleName = NewsAndUpdateAdapter.class.getSimpleName();

	public NewsAndUpdateAdapter(Activity activity, ArrayList<Recognition> list) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recognitions = list;
		this.activity = activity;
		fileManager = FileManager.getFileManagerInstance(this.activity);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Position 0 and every even position give type 0, and odd positions give type 1. For example,
	 * 0, 2 and 4 map to 0 and 1 and 3 map to 1, so each type is recycled from its own pool.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position > 0 && position % 2 == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getCount() {
		return recognitions.size();
	}

	public void setList(ArrayList<Recognition> list) {
		this.recognitions = list;
		notifyDataSetChanged();
	}

	@Override
	public Recognition getItem(int position) {
		return recognitions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_and_update_row, null);
			viewHolder.statusText = (XtrTextView) convertView
					.findViewById(R.id.txtNewsStatus);
			viewHolder.thumbImage = (ImageView) convertView
					.findViewById(R.id.imgNewsThumb);
			viewHolder.infoText = (XtrTextView) convertView
					.findViewById(R.id.txtNewsInfo);
			viewHolder.dateText = (XtrTextView) convertView
					.findViewById(R.id.txtNewsDate);
			viewHolder.statusLayout = (LinearLayout) convertView
					.findViewById(R.id.lnrNewsStatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the placeholder so that its old thumbnail does not show
			// while this row's image loads.
			viewHolder.thumbImage.setImageResource(R.drawable.placeholder_cards);
		}

		Recognition recognition = getItem(position);
		// A null or empty description hides the info text; otherwise newline characters are
		// replaced through DeviceUtilities before display.
		if (recognition.getDescription() != null
				&& !recognition.getDescription().isEmpty()) {
			viewHolder.infoText.setVisibility(View.VISIBLE);
			viewHolder.infoText.setText(DeviceUtilities
					.replaceNewlineChars(recognition.getDescription()));
		} else {
			viewHolder.infoText.setVisibility(View.GONE);
		}
		
		if(recognition.getEventDate() != null){
			viewHolder.dateText.setVisibility(View.VISIBLE);
			String formattedDate;
			// A date containing '-' is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and any other
			// date with "dd MMM, yyyy hh:mm:ss a". Both come out as weekday, day, month and year.
			if(recognition.getEventDate().contains("-")){
				formattedDate = XtrDateFormatHandler.getFormatterInstance()
						.changeDateFormat(recognition.getEventDate(),
								"yyyy-MM-dd HH:mm:ss", "EEE, dd MMM, yyyy");
			} else{
				formattedDate = XtrDateFormatHandler.getFormatterInstance()
						.changeDateFormat(recognition.getEventDate(),
								"dd MMM, yyyy hh:mm:ss a", "EEE, dd MMM, yyyy");
			}
			viewHolder.dateText.setText(formattedDate);
		} else{
			viewHolder.dateText.setVisibility(View.GONE);
		}

		// The local file name comes from the thumb URL, so the same URL always maps to the same
		// cached file.
		String filename = fileManager.getFileNameWithExtensionFromPath(recognition.getThumbUrl());
		File file = new File(fileManager.getAppExternalFolderPath(), filename);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inJustDecodeBounds = false;
			// A sample size of 2 halves both sides, so a 400x300 image decodes to 200x150.
			options.inSampleSize = 2;
			options.inPurgeable = true;

			byte[] imgByte = new byte[(int) file.length()];
			InputStream inputStream = null;
			boolean readOk = false;
			try {
				inputStream = new FileInputStream(file);
				inputStream.read(imgByte);
				// Set only when opening and reading do not throw, so a failed read skips decoding.
				readOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Bitmap bitmap = readOk ? BitmapFactory.decodeByteArray(imgByte, 0,
					imgByte.length, options) : null;

			// Bytes that do not decode fall back to the placeholder.
			if (bitmap != null) {
				viewHolder.thumbImage.setImageBitmap(bitmap);
			} else {
				viewHolder.thumbImage.setImageResource(R.drawable.placeholder_cards);
			}
		} else {
			String thumbUrl = recognition.getThumbUrl();
			PrxLogger
					.i("TAG",
							"DATAEVENT, newsAndUpdate.getThumbUrl() = "
									+ thumbUrl);
			// A null or empty URL shows the placeholder and makes no request.
			if (thumbUrl == null || thumbUrl.equals("")) {
				viewHolder.thumbImage
						.setImageResource(R.drawable.placeholder_cards);
			} else {
				// The recognition goes along as the tag so that imageLoaded can store the bytes on
				// it and name the cached file.
				XtrImageHandler.GET_IMAGE(
						activity.getApplicationContext(), thumbUrl,
						viewHolder.thumbImage, recognition, this);
			}
		}
		// The status is compared with the ordinal of NEW, so only rows with that value show the
		// badge.
		if (recognition.getStatus() == Recognition.EventStatus.NEW.ordinal()) {
			viewHolder.statusLayout.setVisibility(View.VISIBLE);
		} else{
			viewHolder.statusLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void imageLoaded(final ImageView iv, final byte[] imageBytes,
			Object tag) {
		// A null tag is ignored; otherwise the work is posted to the UI thread, because it changes
		// the ImageView.
		if (tag != null) {
			final Recognition recognition = (Recognition) tag;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2;
					options.inPurgeable = true;
					// The bytes are stored on the recognition before decoding, even if decoding
					// then fails. Only bytes that decode are written to the app folder.
					if (imageBytes != null && iv != null) {
						recognition.setImageByte(imageBytes);
						Bitmap thumbBitmap = BitmapFactory.decodeByteArray(
								imageBytes, 0, imageBytes.length, options);
						if (thumbBitmap != null) {
							iv.setImageBitmap(thumbBitmap);
							String fileName = fileManager.getFileNameWithExtensionFromPath(recognition.getThumbUrl());
							fileManager.encryptAndAddFileInAppFolder(fileName, imageBytes);
						} else {
							iv.setImageResource(R.drawable.placeholder_cards);
						}
					}

				}
			});

		}
	}

	public class ViewHolder {
		private XtrTextView statusText;
		private ImageView thumbImage;
		private XtrTextView infoText;
		private XtrTextView dateText;
		private LinearLayout statusLayout;
	}

}
