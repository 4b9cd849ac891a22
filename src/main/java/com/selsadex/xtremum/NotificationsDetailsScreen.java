/*
 * Shows one notification's details. It reads the file name, title, date and description from the
 * launching intent's extras, decodes the named image from the app's external folder, and fills the
 * news details layout. The image, the back button, the description and the date are set only when
 * that file exists, and the description and date also need a non-null description. Any pause
 * finishes the screen, and back starts the master screen before finishing.
 */
package com.selsadex.xtremum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.FileManager;
import com.selsadex.utils.DeviceUtilities;

import java.io.File;

public class NotificationsDetailsScreen extends BaseActivity
{

	private String fileName, title, date, description;
	private FileManager fileManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CoreSystemContext m_appContext = (CoreSystemContext) this.getApplicationContext();
		m_appContext.forceRefresh = false;

		/* Hide status bar. */
		DeviceUtilities.hideStatusBar(this);

		// Set layout from XML file.
		setContentView(R.layout.news_and_update_details);

		// Get references.
		View rootHeader = findViewById(R.id.inHeader);
		ImageButton buttonLeft = (ImageButton) rootHeader.findViewById(R.id.imgLeft);
		TextView header = (TextView) rootHeader.findViewById(R.id.txtHeader);

		fileManager = FileManager.getFileManagerInstance(activity);

		// get the details
		Bundle extras = getIntent().getExtras();

		// Each extra is read only when its key is present, so a missing key leaves that field
		// null; a title also becomes the header text.
		if (extras != null)
		{
			if (extras.containsKey("fileName"))
				fileName = extras.getString("fileName");
			if (extras.containsKey("title"))
			{
				title = extras.getString("title");
				header.setText(title);
			}
			if (extras.containsKey("date"))
				date = extras.getString("date");
			if (extras.containsKey("description"))
				description = extras.getString("description");
		}
		// f is null when no fileName extra came in; the whole block below is then skipped and the
		// layout keeps its defaults.
		File f = fileName != null ? new File(fileManager.getAppExternalFolderPath(), fileName) : null;
		Bitmap bitmap;
		if (f != null && f.exists())
		{
			// The net effect of these options is a full decode at half width and height, so an
			// 800x600 file becomes a 400x300 bitmap.
			BitmapFactory.Options bitFactoryOptions = new BitmapFactory.Options();
			bitFactoryOptions.inJustDecodeBounds = true;
			bitFactoryOptions.inJustDecodeBounds = false;
			bitFactoryOptions.inSampleSize = 2;
			bitFactoryOptions.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitFactoryOptions);
			ImageView imgView = new ImageView(context);
			imgView.setImageBitmap(bitmap);

			buttonLeft.setVisibility(View.VISIBLE);

			// left button on click listener
			buttonLeft.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try
					{
						finish();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			ImageView imgNews = (ImageView) findViewById(R.id.imgNews);
			TextView txtNewsInfo = (TextView) findViewById(R.id.txtNewsInfo);
			TextView txtNewsDate = (TextView) findViewById(R.id.txtNewsDateD);

			imgNews.setImageBitmap(bitmap);

			// The date is handled only inside this branch, so a date without a description leaves
			// the date view as the layout defines it.
			if (description != null)
			{
				// formatting text
				String formattedNotificationText = DeviceUtilities
						.replaceNewlineChars(description);
				txtNewsInfo.setText(formattedNotificationText);

				if (date != null)
				{
					txtNewsDate.setVisibility(View.VISIBLE);
					// if date contains '-' then it has the format like this
					// 2015-01-16 20:19:51
					if (date.contains("-"))
					{
						String formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "yyyy-MM-dd HH:mm:ss",
								"EEE, dd MMM, yyyy");
						txtNewsDate.setText(formattedDate);
					} else
					// date format like this 05 May, 2015 03:40:23 PM
					{
						String formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy hh:mm:ss a",
								"EEE, dd MMM, yyyy");
						txtNewsDate.setText(formattedDate);
					}

				} else
				{
					txtNewsDate.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on every pause means that once another screen covers this one, it is never
		// resumed.
		finish();
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			// The target class is looked up by name at run time; if that lookup or the start
			// fails, the trace is printed and the screen still finishes below.
			Class<?> cls = Class.forName("com.selsadex.xtremum.XtrMasterScreen");
			Intent intent = new Intent(context, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finish();
	}

}
