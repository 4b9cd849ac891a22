/*
 * Keeps one shared helper that stores, shows, reads and deletes files in an xtr_files folder under
 * the app cache directory. Each file name is URL-encoded as UTF-8 when the file is written and
 * again on every later lookup by name. Showing a stored file hands it to a viewer through a
 * FileProvider URI. A FileObserver then waits for the viewer to read it, and a Handler task
 * deletes that URI about one second later. Static helpers turn content, document and file URIs
 * into path strings by querying providers, and getFileBytes reads any URI into memory.
 */
package com.selsadex.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.WebViewActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class to read/write files to the app folder
 */
public class FileManager {

    /**
     * Created once by getFileManagerInstance and never replaced, so its activity field stays the
     * Activity of the first caller.
     */
    private static FileManager instance;
    private ProgressDialog progressDialog;
    private Context context;
    private Activity activity;
    private String cacheFolderPath;
    private String appFolderPath;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * created the FileManager, and clearCacheTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by the file observer to the FileProvider URI of the file being viewed; clearCacheTask
     * reads it and does nothing while it is still null.
     */
    private Uri cacheUri;
    /**
     * Only one watcher is kept: each non-dcm show stops the previous one before it starts a new
     * one.
     */
    private FileObserver fileObserver;

    private Runnable clearCacheTask = new Runnable() {
        @Override
        public void run() {
            if (cacheUri != null) {
                context.grantUriPermission(context.getPackageName(), cacheUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // isDeleted is true only when the provider reports exactly one deleted row.
                boolean isDeleted = context.getContentResolver().delete(cacheUri, null, null) == 1;
                PrxLogger.i("TAG", "File cache cleared " + isDeleted);
            }
        }
    };

    public String getAppExternalFolderPath() {
        return appFolderPath;
    }

    private FileManager(Activity activity) {
        this.activity = activity;
        // Strings and the content resolver come from the application context, while the Activity
        // is kept for the dialog and for starting viewer activities.
        this.context = activity.getApplicationContext();
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.OpeningFile));

        File externalFilesDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            externalFilesDir = activity.getExternalFilesDir(null);
        } else {
            // Load another directory, probably local memory
            externalFilesDir = activity.getFilesDir();
        }

        ContextWrapper cw = new ContextWrapper(context);
        File cacheDir = cw.getCacheDir();
        // The folder is not created here. encryptAndAddFileInAppFolder makes it with mkdir on the
        // first write, which needs only one level because getCacheDir returns an existing
        // directory.
        cacheFolderPath = cacheDir.getAbsolutePath() + File.separator + "xtr_files";

        // Every name-based method below resolves names against this cache folder.
        appFolderPath = cacheFolderPath;
    }

    /**
     * synchronized makes concurrent first calls create a single instance; once instance is set,
     * the activity argument is ignored.
     */
    public static synchronized FileManager getFileManagerInstance(Activity activity) {
        if (instance == null) {
            instance = new FileManager(activity);
        }
        return instance;
    }

    public boolean isAppFolderExist(String appFolderPath) {
        File file = new File(appFolderPath);
        return file.exists();
    }

    public boolean isFileExist(String path, String fileName) {
        File file = new File(path, fileName);
        return file.exists();
    }

    /**
     * Checks the name exactly as given, without the URL encoding that the write, show, read and
     * delete methods apply.
     */
    public boolean isFileExist(String fileName) {
        File file = new File(appFolderPath, fileName);
        return file.exists();
    }

    /**
     * Both names are used as given, without URL encoding, and the boolean from renameTo is not
     * passed back.
     */
    public void renameFile(String oldFileName, String newFileName) {
        File oldFile = new File(appFolderPath, oldFileName);
        File newFile = new File(appFolderPath, newFileName);
        oldFile.renameTo(newFile);
    }

    /**
     * Returns the text after the last dot, so "scan.PDF" gives "PDF". With no dot, lastIndexOf is
     * -1 and the whole string comes back, so "readme" gives "readme". Null gives "".
     */
    public static String getFileExtension(String fileNameOrUrl) {
        return fileNameOrUrl != null ? fileNameOrUrl.substring(fileNameOrUrl.lastIndexOf(".") + 1) : "";
    }

    /**
     * Returns the text between the last slash and the last dot, e.g. "/a/b/report.pdf" gives
     * "report". Null or a path without a dot in the file name gives "".
     */
    public String getFileNameFromPath(String path) {
        if (path != null && path.lastIndexOf(".") > path.lastIndexOf("/")) {
            return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        }
        return "";
    }

    /**
     * Returns the text after the last slash, so "/a/b/report.pdf" gives "report.pdf". A string
     * with no slash comes back whole, and null gives "".
     */
    public String getFileNameWithExtensionFromPath(String path) {
        if (path != null) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return "";
    }

    /**
     * Stores the bytes under the encoded name and replaces any file already there. I/O errors are
     * printed, not thrown, and the method returns nothing.
     */
    public void encryptAndAddFileInAppFolder(String fileName, byte[] fileBytes) {
        //Create app folder
        if (!isAppFolderExist(appFolderPath)) {
            File file = new File(appFolderPath);
            file.mkdir();
        }
        String destinationFilePath = appFolderPath;
        // The bytes are written as they are, without encryption
        try {
            // For example, "my scan.pdf" is stored as "my+scan.pdf". The show, read and delete
            // methods apply the same encoding, so callers pass them the plain name.
            fileName = URLEncoder.encode(fileName, "UTF-8");

            File destinationFile = new File(destinationFilePath, fileName);

            InputStream is = new ByteArrayInputStream(fileBytes);
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream buf = new ByteArrayOutputStream(50);
            // Copies the input one byte at a time into buf until read returns -1; buf grows past
            // its initial 50 bytes as needed.
            for (int result = bis.read(); result != -1; result = bis.read()) {
                byte b = (byte) result;
                buf.write(b);
            }
            // FileOutputStream opened this way truncates an existing file, and closing it in
            // finally releases it even when write throws.
            FileOutputStream fos = new FileOutputStream(destinationFile);
            try {
                fos.write(buf.toByteArray());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the encoded file exists, not whether a viewer opened. A missing viewer or a
     * FileProvider failure is caught below and only shows a toast, yet true is still returned.
     */
    public boolean decryptAndShowFile(String fileName) {
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        File file = new File(appFolderPath, fileName);
        boolean fileExist = file.exists();
        if (fileExist) {
            Uri uri = Uri.fromFile(file);

            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // The extension comes from the file URI string and is lower-cased for the MimeTypeMap
            // lookup; an unknown extension gives a null mimeType.
            String fileExtension = getFileExtension(uri.toString());
            String mimeType = myMime.getMimeTypeFromExtension(fileExtension.toLowerCase());

            try {
                // dcm files skip FileProvider and go to WebViewActivity with the encoded name as
                // the comment extra; no observer is set for them.
                if (fileExtension.equalsIgnoreCase("dcm")) {
                    Intent in = new Intent(activity, WebViewActivity.class);
                    in.putExtra("action", "OpenComment");
                    in.putExtra("title", "Comment");
                    in.putExtra("comment", fileName);
                    activity.startActivity(in);
                } else {
                    // getUriForFile throws IllegalArgumentException when no provider with this
                    // authority covers the file, and the catch below turns that into the toast.
                    Uri deleteAbleFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                    Intent deleteAbleFileIntent = new Intent(Intent.ACTION_VIEW);
                    deleteAbleFileIntent.setData(deleteAbleFileUri);
                    deleteAbleFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // On API 24 and later the intent carries both the URI and the MIME type; on
                    // older versions only the URI is set.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        deleteAbleFileIntent.setDataAndType(deleteAbleFileUri, mimeType);
                    }
                    CoreSystemContext.trimCacheEnabled = false;
                    activity.startActivity(deleteAbleFileIntent);

                    // Once the viewer has read the file, schedule removal of the shared copy
                    if (fileObserver != null) {
                        fileObserver.stopWatching();
                    }
                    fileObserver = new FileObserver(file.getPath()) {
                        final Uri providerUri = deleteAbleFileUri;

                        @Override
                        public void onEvent(int event, String path) {
                            PrxLogger.i("TAG", "File Event  " + event + " for file " + path);
                            // ACCESS fires when the viewer reads the file. Each such event cancels
                            // the pending task and schedules it again, so deletion runs 1000 ms
                            // after the last read: reads at 0 ms and 600 ms lead to a delete at
                            // 1600 ms.
                            if (event == FileObserver.ACCESS) {
                                cacheUri = providerUri;
                                // onEvent runs on the FileObserver's own thread, and posting
                                // through handler moves the delete onto the handler's thread.
                                handler.removeCallbacks(clearCacheTask);
                                handler.postDelayed(clearCacheTask, 1000);
                            }
                        }
                    };
                    fileObserver.startWatching();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Please download compatible file browser", Toast.LENGTH_LONG).show();
            }
        }
        return fileExist;
    }

    /**
     * Encodes the name as when it was stored.
     */
    public void deleteFileFromAppFolder(String fileName) {
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The existence check and the delete both use the encoded name. Nothing happens when the
        // file is absent, and the result of delete is not returned.
        boolean fileExist = isFileExist(appFolderPath, fileName);
        if (fileExist) {
            File fDelete = new File(appFolderPath, fileName);
            fDelete.delete();
        }
    }

    /**
     * Returns a path string or null. On API 19 and later a document URI is resolved by its
     * provider: external storage only for the primary volume, downloads by numeric id, and media
     * by image, video or audio type. Any other document provider yields its DISPLAY_NAME, a bare
     * name rather than a path. Non-document content URIs are looked up through the _data column,
     * file URIs give their path, and other schemes give null.
     */
    @SuppressLint("NewApi")
    public String getPath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        String filePath = null;

        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For example, the document id "primary:Download/a.pdf" splits into "primary" and
                // "Download/a.pdf", giving the external storage directory plus "/Download/a.pdf";
                // other volumes leave filePath null.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    // A non-numeric id makes Long.valueOf throw NumberFormatException, which is
                    // caught and leaves filePath null.
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = getDataColumn(context, uri, selection, selectionArgs);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any other media type leaves uri null, and no query is run below.
                    uri = null;
                }

                // The part after the colon is the row id bound to the _id=? selection.
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
                if (uri != null) {
                    filePath = getDataColumn(context, uri, selection, selectionArgs);
                }
            } else {
                String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};

                Cursor cursor = null;
                try {
                    // All columns are requested, but only the first row's DISPLAY_NAME is used; a
                    // null or empty cursor falls through to return null.
                    cursor = context.getContentResolver().query(uri, null, null, null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

                        filePath = cursor.getString(column_index);
                        return filePath;
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, selection, selectionArgs);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Queries only the _data column and returns its value from the first row, or null for a null
     * or empty cursor. getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks
     * the column, and the finally block closes the cursor on every return or throw.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    public boolean isGoogleDriveDocument(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    /**
     * Returns null when the encoded file does not exist. Otherwise it returns the result of
     * getFileBytes, which on a read error is a possibly empty array rather than null.
     */
    public byte[] getImageBytesFromAppFolder(String fileName) {
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        File file = new File(appFolderPath, fileName);
        byte[] attachmentBytes = null;
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            attachmentBytes = getFileBytes(uri);
        }
        return attachmentBytes;
    }

    /**
     * Reads the stream in 1024-byte chunks into memory. Caught errors are printed, or shown as a
     * toast for OutOfMemoryError, and whatever was read so far is returned, so the result is never
     * null.
     */
    public byte[] getFileBytes(Uri uri) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            final int BUFFER_SIZE = 1024;
            is = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, "File size is too large", Toast.LENGTH_SHORT).show();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toByteArray();
    }

    /**
     * The path is joined to the app folder as given, without URL encoding, and the viewer is told
     * the file is a PDF whatever its extension. Unlike decryptAndShowFile, no observer deletes the
     * file afterwards.
     */
    public void openPDFFile(String filePath) {
        File file = new File(instance.getAppExternalFolderPath(), filePath);
        PrxLogger.i("TAG", "Show PDF File name :-" + file);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(pdfIntent);

    }
}
