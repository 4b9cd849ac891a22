package com.selsadex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrPublicKeyManager;
import com.selsadex.fragment.AppPermissionHelperFragment;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Address;
import com.selsadex.model.FroyoAlbumDirFactory;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.XtrMasterScreen;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import us.zoom.sdk.MeetingServiceListener;

/**
 * Static helpers shared by the screens: network state, dialogs and toasts, unit conversions, dates,
 * e-mail/SMS/call intents, the permission-gated camera, file and contact pickers, the pinned SSL
 * connections, spinner selection and small text checks.
 */
public class DeviceUtilities {

	private static final String TAG = "DeviceUtilities";

	/**
	 * Path of the last picture the camera was asked to write. Request code 101 reads it.
	 */
	public static String imagePath;

	/**
	 * Same path as imagePath; DocumentDetailFragment reads this one.
	 */
	public static String cameraImagePath;

	/**
	 * Package of the base variant, the one with the online directory search.
	 */
	private static final String DESIRE_PACKAGE = "com.selsadex.xtremum";

	/**
	 * State of the connection between the device and the server.
	 */
	public enum NETWORK_STATE {
		CONNECTED, NOT_CONNECTED
	}

	/**
	 * Difference between two dates, in minutes.
	 */
	public static class DateDifference {
		private final long diff;

		public DateDifference(long diff) {
			this.diff = diff;
		}

		public long getDiff() {
			return diff;
		}
	}

	// ---------------------------------------------------------------- network

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the network location provider is switched on.
	 */
	public static boolean isNetLocEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// ---------------------------------------------------------------- SSL

	/**
	 * A trust manager that runs the platform checks and then requires the server key to be one of
	 * the pins in the string-array pinned_public_keys (Base64 SHA-256 of the public key). With no
	 * pins every server is refused.
	 */
	public static TrustManager[] getTrustManager() {
		XtrPublicKeyManager.Builder builder = new XtrPublicKeyManager.Builder();
		for (String pin : CoreSystemContext.getInstance().getResources().getStringArray(R.array.pinned_public_keys)) {
			builder.add(new XtrPublicKeyManager.Key("", pin.trim()));
		}
		return new TrustManager[]{builder.build()};
	}

	/**
	 * Opens an https connection whose server must pass getTrustManager.
	 */
	public static HttpsURLConnection getHttpsUrlConnection(URL url) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, getTrustManager(), null);
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new IOException(e);
		}
		return connection;
	}

	/**
	 * Connects to the url through getHttpsUrlConnection. False when the handshake fails or the url
	 * is not https. Makes a network call, so it must not run on the main thread.
	 */
	public static boolean isCertificateValid(String url) {
		HttpsURLConnection connection = null;
		try {
			connection = getHttpsUrlConnection(new URL(url));
			connection.connect();
			return true;
		} catch (Exception e) {
			PrxLogger.e(TAG, "certificate check failed for " + url + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String convertStreamToString(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder builder = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return builder.toString();
	}

	// ---------------------------------------------------------------- toasts and dialogs

	public static void showToast(Context context, String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToastWithMessage(Context context, String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * Empty messages show nothing. Calls from a worker thread are posted to the main thread.
	 */
	private static void toast(final Context context, final String message, final int duration) {
		if (context == null || isNullOrEmpty(message)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	/**
	 * Two-button dialog with the app icon. A null button text leaves that button out; a null
	 * listener only closes the dialog. Back does not close it.
	 */
	public static void showConfirmationDialog(Activity activity, String title, String message, String positiveText,
											  String negativeText, View.OnClickListener positiveListener,
											  View.OnClickListener negativeListener) {
		showDialog(activity, title, message, positiveText, negativeText, positiveListener, negativeListener, R.drawable.app_icon);
	}

	/**
	 * Same as showConfirmationDialog, without the icon.
	 */
	public static void showAlertDialogWithoutImage(Activity activity, String title, String message, String positiveText,
												   String negativeText, View.OnClickListener positiveListener,
												   View.OnClickListener negativeListener) {
		showDialog(activity, title, message, positiveText, negativeText, positiveListener, negativeListener, 0);
	}

	private static void showDialog(Activity activity, String title, String message, String positiveText,
								   String negativeText, final View.OnClickListener positiveListener,
								   final View.OnClickListener negativeListener, int iconId) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
		if (!isNullOrEmpty(title)) {
			builder.setTitle(title);
		}
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, null);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, null);
		}
		AlertDialog dialog = builder.show();
		bindButton(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
		bindButton(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
	}

	private static void bindButton(final AlertDialog dialog, Button button, final View.OnClickListener listener) {
		if (button == null) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public static void showAlertDialogWithVerticalButtons(FragmentActivity activity, String title, String message,
														  String[] buttonTitles, View.OnClickListener firstListener) {
		showAlertDialogWithVerticalButtons(activity, title, message, buttonTitles, firstListener, null);
	}

	/**
	 * Dialog whose buttons are stacked one per row in the order of buttonTitles. The first button
	 * calls firstListener, the second secondListener; every button closes the dialog.
	 */
	public static void showAlertDialogWithVerticalButtons(FragmentActivity activity, String title, String message,
														  String[] buttonTitles, View.OnClickListener firstListener,
														  View.OnClickListener secondListener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.VERTICAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setView(buttons)
				.setCancelable(false);
		if (!isNullOrEmpty(title)) {
			builder.setTitle(title);
		}
		AlertDialog dialog = builder.create();
		for (int i = 0; buttonTitles != null && i < buttonTitles.length; i++) {
			Button button = new Button(activity);
			button.setText(buttonTitles[i]);
			buttons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			bindButton(dialog, button, i == 0 ? firstListener : i == 1 ? secondListener : null);
		}
		dialog.show();
	}

	/**
	 * Explains why a permission is needed. OK runs okListener, Cancel only closes.
	 */
	public static void showPermissionNeededDialog(Activity activity, String message,
												  DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * A spinner progress dialog, not yet shown and not cancelable.
	 */
	public static ProgressDialog getProgressDialog(FragmentActivity activity, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Shows and returns a spinner progress dialog that only the caller can dismiss.
	 */
	public static ProgressDialog showProgressDialog(Activity activity, String title, String message) {
		return ProgressDialog.show(activity, title, message, true, false);
	}

	// ---------------------------------------------------------------- screen and units

	/**
	 * Full screen: hides the status bar. Call before setContentView.
	 */
	public static void hideStatusBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void closeSoftKeyBoard(View view, Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Screen size in pixels.
	 */
	public static Size getScreenSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}

	public static int convertDpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Every caller passes a size in dp and sets the result as pixels (margins, padding, divider
	 * heights), so the value is read as dp and returned in whole pixels.
	 */
	public static int convertPxToDp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	public static int convertCmToInch(float cm) {
		return Math.round(cm / 2.54f);
	}

	/**
	 * Centimetres with two decimals, e.g. 66 gives "167.64".
	 */
	public static String convertInchToCm(double inch) {
		return String.format(Locale.US, "%.2f", inch * 2.54);
	}

	public static int convertFootToInch(int foot) {
		return foot * 12;
	}

	/**
	 * BMI from height in cm and weight in kg, with one decimal, e.g. 170 and 65 give "22.5".
	 */
	public static String calculateBMI(float heightCm, float weightKg) {
		float meters = heightCm / 100f;
		return String.format(Locale.US, "%.1f", weightKg / (meters * meters));
	}

	// ---------------------------------------------------------------- dates

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	/**
	 * first minus second, in whole minutes; positive when first is later.
	 */
	public static DateDifference getDifferenceBetweenTwoDatesInMinutes(Date first, Date second) {
		return new DateDifference((first.getTime() - second.getTime()) / (60 * 1000));
	}

	/**
	 * False, with a toast naming the field, when date falls on a day before the date of birth. A
	 * missing date of birth or date passes. Future dates are left to the callers.
	 */
	public static boolean isValidDateAsPerDOB(Activity activity, Date dateOfBirth, Date date, String fieldName) {
		if (dateOfBirth == null || date == null) {
			return true;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		if (day.format(date).compareTo(day.format(dateOfBirth)) < 0) {
			showToastWithMessage(activity, activity.getString(R.string.beforeDobMsg, fieldName));
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- intents

	/**
	 * An empty number does nothing. Places the call when CALL_PHONE is granted. Otherwise the permission is asked with request
	 * code 101 and the user taps again once it is granted.
	 */
	public static void dialCall(Activity activity, String phoneNumber) {
		if (!isNullOrEmpty(phoneNumber) && isPermissionGrantedOrRequest(activity, Manifest.permission.CALL_PHONE, 101)) {
			startActivity(activity, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.trim())));
		}
	}

	public static void sendSms(Activity activity, String phoneNumber) {
		if (!isNullOrEmpty(phoneNumber))
			startActivity(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.trim())));
	}

	public static void sendEmail(Activity activity, String subject, CharSequence body, String... recipients) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(activity, intent);
	}

	private static void startActivity(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			PrxLogger.e(TAG, "no activity for " + intent);
		}
	}

	// ---------------------------------------------------------------- permissions and pickers

	/**
	 * True when the permission is held. Otherwise it is requested with requestCode, the answer
	 * arrives in the activity's onRequestPermissionsResult, and false is returned.
	 */
	public static boolean checkIsPermissionGranted(FragmentActivity activity, String permission, int requestCode) {
		return isPermissionGrantedOrRequest(activity, permission, requestCode);
	}

	private static boolean isPermissionGrantedOrRequest(Activity activity, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}

	/**
	 * Runs onGranted once AppPermissionHelperFragment reports the permissions granted under
	 * requestCode. A denial does nothing.
	 */
	private static void runWithPermission(Activity activity, String[] permissions, int requestCode,
										  final Runnable onGranted) {
		FragmentManager manager = activity.getFragmentManager();
		android.app.Fragment old = manager.findFragmentByTag(AppPermissionHelperFragment.TAG);
		android.app.FragmentTransaction transaction = manager.beginTransaction();
		if (old != null) {
			transaction.remove(old);
		}
		Bundle args = new Bundle();
		args.putStringArray("permissions", permissions);
		args.putInt("permissionRequestCode", requestCode);
		AppPermissionHelperFragment helper = AppPermissionHelperFragment.newInstance();
		helper.setArguments(args);
		helper.setPermissionCallback(new AppPermissionHelperFragment.PermissionCallback() {
			@Override
			public void onPermissionGranted(int permissionRequestCode) {
				onGranted.run();
			}

			@Override
			public void onPermissionDenied(int permissionRequestCode) {
				PrxLogger.i(TAG, "permission denied for request " + permissionRequestCode);
			}
		});
		transaction.add(helper, AppPermissionHelperFragment.TAG).commitAllowingStateLoss();
	}

	/**
	 * After camera and storage permission (request 103), starts the camera writing a new JPEG in
	 * the app's picture album. The path goes to imagePath and cameraImagePath and the result
	 * comes back under request code 101.
	 */
	public static void launchNativeCameraWithPermission(final XtrMasterScreen activity) {
		runWithPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				103, new Runnable() {
					@Override
					public void run() {
						try {
							File album = new FroyoAlbumDirFactory().getAlbumStorageDir(activity.getString(R.string.app_name));
							if (!album.isDirectory() && !album.mkdirs()) {
								PrxLogger.e(TAG, "cannot create " + album);
							}
							String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
							File image = File.createTempFile("IMG_" + stamp + "_", ".jpg", album);
							imagePath = image.getAbsolutePath();
							cameraImagePath = imagePath;
							Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", image);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivityForResult(intent, 101);
						} catch (IOException | ActivityNotFoundException e) {
							PrxLogger.e(TAG, "camera not started: " + e);
						}
					}
				});
	}

	/**
	 * After storage permission (request 107), lets the user pick any file; the Uri comes back
	 * under request code 104.
	 */
	public static void launchFileChooserWithPermission(final XtrMasterScreen activity) {
		runWithPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					activity.startActivityForResult(Intent.createChooser(intent, null), 104);
				} catch (ActivityNotFoundException e) {
					showToast(activity, "Please download compatible file browser");
				}
			}
		});
	}

	/**
	 * After contacts permission (request 105), opens the contact book; the picked contact comes
	 * back under request code 105 and is read with getContactData.
	 */
	public static void openContactBookWithPermission(final FragmentActivity activity) {
		runWithPermission(activity, new String[]{Manifest.permission.READ_CONTACTS}, 105, new Runnable() {
			@Override
			public void run() {
				startActivityForResult(activity, new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 105);
			}
		});
	}

	private static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			PrxLogger.e(TAG, "no activity for " + intent);
		}
	}

	/**
	 * Reads the picked contact into "name", "phoneNumber" (separators removed) and "email"; keys
	 * without a value are left out. Null when the result has no contact.
	 */
	public static Bundle getContactData(Activity activity, Intent data) {
		Uri contactUri = data.getData();
		if (contactUri == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		String contactId = null;
		Cursor cursor = activity.getContentResolver().query(contactUri,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(0);
				putIfPresent(bundle, "name", cursor.getString(1));
			}
			cursor.close();
		}
		if (contactId == null) {
			return bundle;
		}
		String phone = firstValue(activity, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
		putIfPresent(bundle, "phoneNumber", phone == null ? null : phone.replaceAll("[^0-9+]", ""));
		putIfPresent(bundle, "email", firstValue(activity, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId));
		return bundle;
	}

	private static String firstValue(Activity activity, Uri uri, String column, String idColumn, String contactId) {
		String value = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{column}, idColumn + " = ?",
				new String[]{contactId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	private static void putIfPresent(Bundle bundle, String key, String value) {
		if (!isNullOrEmpty(value)) {
			bundle.putString(key, value);
		}
	}

	// ---------------------------------------------------------------- images

	/**
	 * Decodes the picture at path, halving it until neither side exceeds 1024 px.
	 */
	public static Bitmap getBigPic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG bytes of the bitmap; an empty array for a null bitmap.
	 */
	public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		return stream.toByteArray();
	}

	// ---------------------------------------------------------------- spinners

	public static void setSpinnerSelectionById(Spinner spinner, SpinnerAdapter<Mlov> adapter, long mlovId) {
		int position = adapter.getPositionByMlovId(mlovId);
		if (position != -1) {
			spinner.setSelection(position);
		}
	}

	public static void setSpinnerSelectionByValue(Spinner spinner, SpinnerAdapter<Mlov> adapter, String value) {
		int position = adapter.getPositionByMlovValue(value);
		if (position != -1) {
			spinner.setSelection(position);
		}
	}

	// ---------------------------------------------------------------- text

	/**
	 * True for null or blank text.
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNull(Address address) {
		return address == null;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Each word starts upper case and goes on lower case, e.g. "BLOODBANK" gives "Bloodbank".
	 */
	public static String getCamelCase(String text) {
		return toCamelCase(text);
	}

	public static String toCamelCase(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = Character.isWhitespace(c);
		}
		return builder.toString();
	}

	/**
	 * Turns escaped line breaks ("\n" written as two characters) into real ones.
	 */
	public static String replaceNewlineChars(String text) {
		return text == null ? null : text.replace("\\r\\n", "\n").replace("\\n", "\n");
	}

	public static void strikeThroughText(XtrTextView textView, boolean strike) {
		int flags = textView.getPaintFlags();
		textView.setPaintFlags(strike ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}

	// ---------------------------------------------------------------- app and configuration

	/**
	 * A random id made on first use and kept in the preference DEVICE_ID, so it stays the same for
	 * this install.
	 */
	public static long generateDeviceId(Context context) {
		SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(context);
		String stored = preferences.getStringValue("DEVICE_ID");
		if (!isNullOrEmpty(stored)) {
			try {
				return Long.parseLong(stored);
			} catch (NumberFormatException e) {
				PrxLogger.e(TAG, "DEVICE_ID is not a number: " + stored);
			}
		}
		long deviceId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
		preferences.addStringValue("DEVICE_ID", String.valueOf(deviceId));
		preferences.commitChanges();
		return deviceId;
	}

	public static String getAppVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True when the AccountConfiguration row with this code holds "YES", in any case.
	 */
	public static boolean isConfigFlagEnable(String flagCode) {
		String value = new AccountConfiguration().getAccountConfigurationValueByCode(flagCode);
		return value != null && value.trim().equalsIgnoreCase("YES");
	}

	/**
	 * True when running as the base variant, com.selsadex.xtremum.
	 */
	public static boolean isDesirePackage(Context context) {
		return DESIRE_PACKAGE.equals(context.getPackageName());
	}

	/**
	 * Opens the meeting screen for meetingId under displayName. No meeting SDK is linked, so the
	 * listener receives no meeting events.
	 */
	public static void checkAndIntializeZoom(Activity activity, MeetingServiceListener listener, String meetingId,
											 String displayName) {
		Intent intent = new Intent(activity, com.selsadex.xtremum.controller.ZoomMeetingActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("displayName", displayName);
		startActivity(activity, intent);
	}
}
