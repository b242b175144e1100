package com.zalrovan.warfacewidget.core.utils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.data.sql.CacheTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * This class implements some cases from work with view after loading page into WebView or other with Image
 */
public class ViewUtils {

    public static String className = ViewUtils.class.getCanonicalName();
    public static String ASSETURL = "file:///android_asset/";

    public static final int TYPE_MEDIA = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * get error message from exception
     *
     * @param ex exception
     * @return string error message
     */
    public static String getErrorMessage(Exception ex) {
        StringWriter sw = new StringWriter();
        // This captures the full printed stack trace, including causes.
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * This method scale image
     *
     * @param image root image
     * @param boundBoxInDp int value boundBox image
     * @return scaled image
     */
    public static Drawable scaleImage(Drawable image, int boundBoxInDp) {
        // Only BitmapDrawable is accepted; other drawable types throw ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)image).getBitmap();

        // Get current dimensions AND the desired bounding box
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bounding = boundBoxInDp;

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        // The smaller factor keeps both sides within the bound. For example, a 200x100 bitmap with
        // bound 50 gives xScale 0.25 and yScale 0.5, so it becomes 50x25. The bound is used as a
        // pixel count as is.
        float scale = (xScale <= yScale) ? xScale : yScale;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        // Apply the scaled bitmap
        BitmapDrawable result = new BitmapDrawable(scaledBitmap);
        return result;
    }
    /**
     * This method scale image
     *
     * @param view target view
     * @param boundBoxInDp int value boundBox image
     */
    public static void scaleImage(ImageView view, int boundBoxInDp)
    {
        // Get the ImageView and its bitmap
        Drawable drawing = view.getDrawable();
        BitmapDrawable result = (BitmapDrawable) scaleImage(drawing, boundBoxInDp);

        int width = result.getBitmap().getWidth();
        int height = result.getBitmap().getHeight();

        // Apply the scaled bitmap
        view.setImageBitmap(result.getBitmap());

        // Now change ImageView's dimensions to match the scaled image
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
    public static Bitmap scaleImage(String src, int boundBoxInDp) throws Exception {
        Drawable drawing = Drawable.createFromPath(src);
        BitmapDrawable result = (BitmapDrawable) scaleImage(drawing, boundBoxInDp);
        return result.getBitmap();
    }
    public static Bitmap scaleImage(Bitmap image, int boundBoxInDp) throws Exception {
        LogManager.LogEA(className, image);
        BitmapDrawable drawable = new BitmapDrawable(image);
        BitmapDrawable result = (BitmapDrawable) scaleImage(drawable, boundBoxInDp);
        return result.getBitmap();
    }

    public static Bitmap scaleImage(int id, int boundBoxInDp) throws Exception {
        BitmapDrawable drawable = (BitmapDrawable) AppManager.getContext().getResources().getDrawable(id);
        BitmapDrawable result = (BitmapDrawable) scaleImage(drawable, boundBoxInDp);
        return result.getBitmap();
    }
    /**
     * convert url to parent link and cached files them
     *
     * @param url link
     * @param mediaDir path to folder for saved
     * @param type type single file(image or video)
     * @param isCached boolean item was cached
     *
     * @return path to parent cached file
     */
    public static String getSourcePath(String url, String mediaDir, int type, boolean isCached) throws Exception {
        String path = url;
        String fileNameItem;

        if (!isCached || isLocalSrc(url)) {
            return path;
        }

        if (type == TYPE_MEDIA) {
            fileNameItem = String.format("%s%s%s", mediaDir, File.separatorChar, getUrlPath(url));
            // Both paths are decoded before the canonical check, as downloadFile decodes the name
            // before writing. This rejects ../ segments, plain or percent-encoded, that would
            // resolve outside mediaDir.
            if (!isInsideDirectory(URLDecoder.decode(mediaDir, "UTF-8"), URLDecoder.decode(fileNameItem, "UTF-8"))) {
                throw new IOException("Cache file path is outside media directory: " + url);
            }
            path = downloadFile(url, fileNameItem, false);
        } else if (type == TYPE_VIDEO) {
            // The random name is only temporary: downloadFile renames the video to the MD5 of its
            // content once it is fully written.
            fileNameItem = String.format("%s%s%s.img", mediaDir, File.separator, UUID.randomUUID().toString());
            path = downloadFile(url, fileNameItem, true);
        }

        // Types other than TYPE_MEDIA and TYPE_VIDEO also return url unchanged.
        return path;
    }

    public static boolean isLocalSrc(String url){
        // A match anywhere in the string counts, not only at the start.
        return url.contains("file://");
    }

    private static boolean isInsideDirectory(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/media2 from passing as inside
        // /data/media.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }
    /**
     * convert url to parent link and saved into database
     *
     * @param parent parent item value
     * @param typeParent parent item type
     * @param url link
     * @param mediaDir path to folder for saved
     * @param type type single file(image or video) or list file(image or video)
     * @param isCached boolean item was cached
     *
     * @return path to parent cached file
     */
    public static String getSourcePath(String parent, String typeParent, String url, String mediaDir, int type, boolean isCached) throws Exception {
        String path;
        if (isCached) {
            path = getSourcePath(url, mediaDir, type, isCached);
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(CacheTable.FIELD_PARENT, parent);
            dataToInsert.put(CacheTable.FIELD_FILE_URI, path);
            dataToInsert.put(CacheTable.FIELD_TYPE_PARENT, typeParent);

            // The path is recorded against parent and typeParent only after the download has
            // succeeded. A failed download throws before this insert.
            AppManager.getDatabase().getCacheTable().updateOrInsert(dataToInsert);
        }else{
            path = url;
        }

        return path;
    }

    /**
     * This method load asynchronous link to file. If file not found into cached, method download and save into cached memory
     *
     * @param parent parent item value
     * @param typeParent parent item type
     * @param url link
     * @param mediaDir path to folder for saved
     * @param type type file
     * @param download download file or not
     * @param listener listener of loading events
     */
    public static void downloadFile(final String parent, final String typeParent, final String url, final String mediaDir, final int type, final boolean download, final FileLoadingListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String link = null;

                    LogManager.LogVA(className, parent, typeParent, url, mediaDir, type, download);
                    //check cached file by link after try add try into cached directory
                    try {
                        // An empty cursor makes getString throw, and that exception is what leads
                        // to the download branch below. The cursor is closed before that branch
                        // runs.
                        Cursor cc = AppManager.getDatabase().getCacheTable().getCacheByUrl(parent, mediaDir);
                        try {
                            cc.moveToFirst();
                            link = cc.getString(cc.getColumnIndex(CacheTable.FIELD_FILE_URI.trim()));
                        } finally {
                            cc.close();
                        }
                    } catch (Exception ex) {
                        //not exists cache file, try create link into cached
                        try {
                            // With download false and no cached entry, link stays null and
                            // onLoadingComplete receives null.
                            if (download) {
                                link = getSourcePath(parent, typeParent, url, mediaDir, type, true);
                            }
                        } catch (Exception exp) {
                            LogManager.LogEA(className, "load rss logo", exp.getLocalizedMessage());
                            listener.onLoadingFailed(url);
                            return null;
                        }
                    }
                    // Both listener callbacks run on the AsyncTask worker thread, not the UI
                    // thread.
                    listener.onLoadingComplete(link);
                } catch (Exception ex) {
                    LogManager.LogEA(className, ex.getLocalizedMessage());
                    listener.onLoadingFailed(url);
                }

                return null;
            }
        }.execute();
    }

    /**
     * This method convert file to base64 string from asset directory
     *
     * @param filePath asset file
     * @return string base64 representation
     */
    public static String convertFileToBase64(String filePath, AssetManager assetManager) {
        String encodedImageString;
        try {
            InputStream imageInFile = getInputStream(filePath, assetManager);

            byte[] imageData = new byte[imageInFile.available()];
            imageInFile.read(imageData);
            encodedImageString = Base64.encodeToString(imageData, Base64.DEFAULT);
            imageInFile.close();
        } catch (Exception ex) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), ex.getMessage());
            ex.printStackTrace();
            encodedImageString = null;
        }

        return encodedImageString;
    }
    public static Bitmap convertBase64ToFile(String base64) {
        byte[] imageAsBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap image = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        LogManager.LogEA(className, base64, imageAsBytes, imageAsBytes.length, image);
        return image;
    }

    /**
     * This method convert file to base64 string from asset directory
     *
     * @param imageInFile input stream file
     * @return string base64 representation
     */
    public static String convertFileToBase64(InputStream imageInFile) {
        String encodedImageString;
        try {
            byte[] imageData = new byte[imageInFile.available()];
            imageInFile.read(imageData);
            encodedImageString = Base64.encodeToString(imageData, Base64.DEFAULT);
            imageInFile.close();
        } catch (Exception ex) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), ex.getMessage());
            ex.printStackTrace();
            encodedImageString = null;
        }

        return encodedImageString;
    }

    /**
     * get input stream by path
     *
     * @param currentPath full path
     * @param assetManager asset manager
     * @return input stream file
     */
    public static InputStream getInputStream(String currentPath, AssetManager assetManager) throws Exception {
        InputStream imageInFile;
        // The ASSETURL prefix selects the AssetManager. A null manager yields a null stream rather
        // than an exception.
        if (currentPath.contains(ASSETURL)) {
            if (assetManager == null){
                LogManager.LogE(className, LogManager.getExecuteMethodName(), "AssetManager null object");
                return null;
            }

            String pathForAssetOpen = currentPath.substring(currentPath.length() - currentPath.compareTo(ASSETURL));


            LogManager.LogV(className, LogManager.getExecuteMethodName(), pathForAssetOpen);

            imageInFile = assetManager.open(pathForAssetOpen);
        } else {
            // Everything from the first '/' is kept, which drops a scheme such as "file:". A path
            // without any '/' throws StringIndexOutOfBoundsException.
            String path = currentPath.substring(currentPath.indexOf("/"));
            imageInFile = new FileInputStream(path);
            LogManager.LogV(className, LogManager.getExecuteMethodName(), path);
        }

        return imageInFile;
    }

    /**
     * write text content into file.
     * @param filename file name
     * @param data data
     */
    public static void writeToFile(String filename, String data) {
        try {
            // create file.
            OutputStream outputStream = new FileOutputStream(new File(filename));
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException ex) {
            LogManager.LogEA(filename, "File write failed: " + ex.toString());
        }
    }

    /**
     * read textual content from file
     *
     * @param filename file name
     * @param assetManager asset manager
     * @return file content into text
     */
    public static String readFromFile(String filename, AssetManager assetManager) {
        // The result is "" when the stream is null or any read step fails.
        String ret = "";
        try {
            InputStream inputStream = getInputStream(filename, assetManager);

            if (inputStream != null)
            {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (receiveString = bufferedReader.readLine()) != null) {
                        // Lines are joined with '\n' and no trailing newline, so \r\n endings come
                        // out as \n.
                        if (stringBuilder.length() > 0) stringBuilder.append('\n');
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            LogManager.LogEA(className, "File not found: " + e.toString());
        } catch (IOException e) {
            LogManager.LogEA(className, "Can not read file: " + e.toString());
        }
        catch (Exception e) {
            LogManager.LogEA(className, e.toString());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * if file not create into disk method create it
     *
     * @param filename file name
     * @return created file
     */
    public static File createFile(String filename) {
        File mFileInput = new File(filename);
        File mDirectory = mFileInput.getParentFile();
        if (mDirectory != null) {
            mDirectory.mkdirs();
        }

        try {
            mFileInput.createNewFile();
        } catch (IOException e) {
            // A failure on the log file itself goes straight to android Log, so it is not reported
            // through LogManager's own file.
            if (!filename.equals(LogManager.LOG_FILE)) {
                LogManager.LogEA(LogManager.className, e.getMessage());
            } else {
                Log.e(className, "not exists log file");
            }
        }
        return mFileInput;
    }

    /**
     * This method download and save file into cached memory
     *
     * @param url Link for download
     * @param fileName output file name
     * @param renameTomd5 rename downloaded file to hash md5
     * @return path to file at MD5 hash
     */
    public static String downloadFile(String url, String fileName, boolean renameTomd5) throws MalformedURLException,
            IOException, NoSuchAlgorithmException {
        // The name is decoded so that percent-encoded URL paths become real file names. A file
        // that already exists is returned without any network access.
        fileName = URLDecoder.decode(fileName, "UTF-8");
        File f = new File(fileName);
        if (f.exists()) {
            return fileName;
        }
        URLConnection conn = new URL(url).openConnection();
        // Connect and read each give up after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.connect();

        InputStream is = conn.getInputStream();

        // createFile also creates any missing parent directories.
        f = createFile(fileName);

        OutputStream out = new FileOutputStream(f);

        byte buf[] = new byte[1024];
        int len;
        MessageDigest md5 = null;
        if (renameTomd5) {
            md5 = MessageDigest.getInstance("MD5");
        }
        try {
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
                if (renameTomd5) {
                    // The digest covers exactly the bytes written, so the final name reflects the
                    // file content.
                    md5.update(buf, 0, len);
                }
            }
        } catch (IOException e) {
            // a broken download is not kept as the cached file
            f.delete();
            throw e;
        } finally {
            out.close();
            is.close();
        }

        if (renameTomd5) {
            // BigInteger hex drops leading zeros, so a digest starting with 0x0a yields a name
            // starting with "a", shorter than 32 characters.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            String signature = bigInt.toString(16);

            String fileHashed = String.format("%s%s%s",
                    getPath(fileName), File.separatorChar, signature);
            // If the rename fails, the unhashed path is returned, and that file still exists.
            return f.renameTo(new File(fileHashed)) ? fileHashed : fileName;
        }
        return fileName;
    }

    /**
     * This method open input stream for download link
     *
     * @param url Link for download
     * @return input stream.
     */
    public static InputStream downloadFile(String url) throws MalformedURLException,
            IOException {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.connect();

        return conn.getInputStream();
    }

    /**
     * get url path
     *
     * @param url source link
     * @return url path
     */
    public static String getUrlPath(String url) {
        try {
            URL urlPath = new URL(url);
            // The path keeps its leading '/' and drops any query. Malformed input is returned
            // unchanged.
            url = urlPath.getPath();
        } catch (MalformedURLException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage(), url);
            e.printStackTrace();
        }

        return url;
    }

    /**
     * get parent directory path
     *
     * @param url path
     * @return parent directory path
     */
    public static String getPath(String url) {
        int sep = url.lastIndexOf(File.separatorChar);
        // The result has no trailing separator. A path with no separator throws
        // StringIndexOutOfBoundsException.
        return url.substring(0, sep);
    }

    /**
     * get extension from file
     *
     * @param name file name
     * @return extension file
     */
    public static String getExtFile(String name) {
        String ext;
        if (name.lastIndexOf(".") == -1) {
            ext = "";
        } else {
            int index = name.lastIndexOf(".");
            // Only the last dot counts: "a.tar.gz" gives "gz", and a name without a dot gives "".
            ext = name.substring(index + 1, name.length());
        }
        return ext;
    }

    public static String getFileName(String name) {
        // A name with no separator is returned whole, since lastIndexOf gives -1 and the start
        // becomes 0.
        return name.substring(name.lastIndexOf(File.separatorChar) + 1, name.length());
    }

    /**
     * get MD5 hash
     *
     * @param is input stream
     * @return String MD5
     */
    public static String getMD5Str(InputStream is) throws NoSuchAlgorithmException,
            IOException {
        MessageDigest md5;
        md5 = MessageDigest.getInstance("MD5");

        int i;
        // The stream is read one byte per call and is not closed here; the caller keeps ownership.
        while ((i = is.read()) != -1) {
            md5.update((byte) i);
        }

        byte[] digest = md5.digest();
        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            //if negative number 1111001 making bit operation with
            // 0xff = 11111111 and get positive number 11001001 from
            // int representation 00000000000000000000000011001001

            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * This method delete file by path
     *
     * @param url file path
     * @return flag operation
     */
    public static boolean deleteFile(String url) {
        Uri uri = Uri.parse(url);
        File file = new File(uri.getPath());
        boolean deletedSuccess = false;
        if (file.isFile()) {
            File mDirectory = file.getParentFile();
            deletedSuccess = file.delete();
            // The parent directory is removed only when the deletion leaves it empty.
            if (mDirectory != null && mDirectory.listFiles().length == 0) {
                mDirectory.delete();
            }
        }

        return deletedSuccess;
    }

    /**
     * This method delete file by path
     *
     * @param fileOrDirectory file or directory
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * get current thread id
     */
    public static long getThreadId() {
        Thread t = Thread.currentThread();
        return t.getId();
    }

    /**
     * get current thread signature
     */
    public static String getThreadSignature() {
        Thread t = Thread.currentThread();
        long l = t.getId();
        String name = t.getName();
        long p = t.getPriority();
        String gname = t.getThreadGroup().getName();
        return (name
                + ":(id)" + l
                + ":(priority)" + p
                + ":(group)" + gname
        );
    }

    /**
     * print signature current thread into logging
     */
    public static void logThreadSignature(String tag) {
        Log.d(tag, getThreadSignature());
    }

    /**
     * this method do sleep current thread
     */
    public static void sleepForInSecs(int secs) {
        try {
            Thread.sleep(secs * 1000);
        } catch (InterruptedException x) {
            throw new RuntimeException(LogManager.getExecuteMethodName() + " interrupted", x);
        }
    }

    /**
     * This method find text between start and end tags
     *
     * @param startTag start tag
     * @param endTag end tag
     * @param source source text
     */
    public static String findTextBeetweenTags(String startTag, String endTag, String source) {
        int startPosition = source.indexOf(startTag) + startTag.length();
        // The end tag is searched only after the start tag, so an earlier occurrence of it is
        // ignored.
        int endPosition = source.indexOf(endTag, startPosition);

        return source.substring(startPosition, endPosition);
    }

    /**
     * This method normalize url string
     *
     * @param source source link
     * @return correct source link
     */
    public static String fixUrlString(String source) throws MalformedURLException {
        // Text that does not parse as a URL throws MalformedURLException.
        return new URL(source).toString();
    }

    /**
     * This method create error dialog into UI thread
     *
     * @param title title
     * @param content content->Message
     * @param positiveButtonName positive button name
     * @param actionPositive action by positive click
     * @param negativeButtonName negative button name
     * @param actionNegative action by negative click
     * @param ctx context
     */
    public static void errorDialog(String title, String content,
                                   String positiveButtonName, DialogInterface.OnClickListener actionPositive, String negativeButtonName, DialogInterface.OnClickListener actionNegative, Context ctx) {

        LogManager.LogV(className, LogManager.getExecuteMethodName(), content);
        // A null click listener still dismisses the dialog when its button is pressed.
        new  AlertDialog.Builder(ctx)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveButtonName, actionPositive)
                .setNegativeButton(negativeButtonName, actionNegative)
                .show();
    }

}
