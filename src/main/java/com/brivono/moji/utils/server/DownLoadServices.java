/*
 * Downloads a file through the system DownloadManager on an IntentService worker thread and
 * records details about each download. The static launch helpers pack a URL and optional report,
 * install, package and start-time values into an Intent with ACTION_KEY; onHandleIntent reads them
 * back and hands them to enqueueDownload. That method derives a file name ending in .apk, enqueues
 * the request into the app's external Downloads folder, and writes the returned task id plus every
 * value to the "xw" preferences, keyed by the task id joined to a key constant. The package name
 * is also mapped to the task id, so later code can find a download's details from either value.
 */
package com.brivono.moji.utils.server;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

/**
 * 下载文件到本地的intentService
 * {@link IntentService}
 */
public class DownLoadServices extends IntentService {
    /**
     * Instance state overwritten by every handled intent; IntentService handles intents one at a
     * time, so these fields only hold the latest request.
     */
    DownloadManager downloadManager;
    long taskId;
    String appName = "";

    /**
     * These constants name the Intent extras and also serve as suffixes after the task id in the
     * preference keys.
     */
    public static final String PACKAGE_KEY = "package";
    public static final String APP_NAME_KEY = "app_name";
    public static final String DOWNLOAD_KEY = "download";
    public static final String DOWNLOAD_START_TIME_KEY = "download_start_time";
    public static final String INSTALL_START_TIME_KEY = "install_start_time";
    public static final String INSTALL_START_KEY = "install_start";
    public static final String INSTALL_END_KEY = "install_end";
    /**
     * onHandleIntent ignores any intent whose action is not this one.
     */
    private static final String ACTION_KEY = "ACTION_FETCH_NEW_ITEMS";
    private static final String EXTRA_PARAM1_KEY = "com.pceggs.extra.PARAM1";


    /**
     * The name passed to super names the service's worker thread.
     */
    public DownLoadServices() {
        super("ZxDownLoadServices");
    }


    /**
     * Starts the service with every download detail attached; each value goes under the extra that
     * onHandleIntent reads back for enqueueDownload.
     */
    public static void launchDownload(Context context, String url, String showReport, String install_start, String install_end, String packageName, String downloadStartTime) {
        Intent intent = new Intent(context, DownLoadServices.class);
        intent.setAction(ACTION_KEY);
        intent.putExtra(EXTRA_PARAM1_KEY, url);
        intent.putExtra("showreport", url);
        intent.putExtra(DOWNLOAD_KEY, showReport);
        intent.putExtra(INSTALL_START_KEY, install_start);
        intent.putExtra(INSTALL_END_KEY, install_end);
        intent.putExtra(PACKAGE_KEY, packageName);
        intent.putExtra(DOWNLOAD_START_TIME_KEY, downloadStartTime);
        context.startService(intent);
    }

    /**
     * Only the URL is attached, so the other values reach enqueueDownload as null and are stored
     * as such.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, DownLoadServices.class);
        intent.setAction(ACTION_KEY);
        intent.putExtra(EXTRA_PARAM1_KEY, url);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Intents that are null or have any other action do nothing.
            if (ACTION_KEY.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1_KEY);
                handleDownload(param1, intent.getStringExtra(DOWNLOAD_KEY), intent.getStringExtra(INSTALL_START_KEY), intent.getStringExtra(INSTALL_END_KEY), intent.getStringExtra(PACKAGE_KEY), intent.getStringExtra(DOWNLOAD_START_TIME_KEY));
            }
        }
    }

    private void handleDownload(String url, String showReport, String install_start, String install_end, String packageName, String downloadStartTime) {
        enqueueDownload(url, showReport, install_start, install_end, packageName, downloadStartTime);
    }

    /**
     * Example: a URL ending in /files/game.apk keeps "game.apk"; a last segment
     * "dl?id=123456789012" (18 chars) lacks .apk, keeps its last 10 chars and becomes
     * "3456789012.apk". A URL without "/" gives lastIndexOf -1, so the whole URL is the starting
     * name.
     */
    private void enqueueDownload(String url, String showReport, String install_start, String install_end, String packageName, String downloadStartTime) {
        //取到app_name
        appName = url.substring(url.lastIndexOf("/") + 1, url.length());
        //判断路径中的app有没有.apk格式，没有则截取后10位并拼接
        if (!appName.endsWith(".apk")) {
            // Names of 10 characters or fewer are kept whole, e.g. "game" becomes "game.apk".
            if (appName.length() > 10) {
                appName = appName.substring(appName.length() - 10);
            }
            appName += ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        //设置文件类型
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // The MIME type comes from the URL's own extension, not from the derived appName, so
        // appending .apk does not change it.
        request.setMimeType(mimeString);

        //在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        //应用外部存储目录下的download文件夹
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, appName);

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
        //通过该id我们可以取消任务，重启任务、获取下载的文件等等
        taskId = downloadManager.enqueue(request);

        // "taskid" holds only the most recent task; the other keys join the id and a suffix, e.g.
        // task 42 gives "42download" and "42install_start", so several downloads keep separate
        // details.
        SharedPreferences preferences = getSharedPreferences("xw", Context.MODE_PRIVATE);
        preferences.edit().putLong("taskid", taskId).commit();
        preferences.edit().putString(taskId + DownLoadServices.DOWNLOAD_KEY, showReport).commit();
        preferences.edit().putString(taskId + DownLoadServices.INSTALL_START_KEY, install_start).commit();
        preferences.edit().putString(taskId + DownLoadServices.INSTALL_END_KEY, install_end).commit();
        preferences.edit().putString(taskId + DownLoadServices.PACKAGE_KEY, packageName).commit();
        preferences.edit().putString(taskId + DownLoadServices.APP_NAME_KEY, appName).commit();
        preferences.edit().putString(taskId + DownLoadServices.DOWNLOAD_START_TIME_KEY, downloadStartTime).commit();
        // A later download for the same package replaces this mapping with its newer task id.
        preferences.edit().putLong(packageName, taskId).commit();
    }

}
