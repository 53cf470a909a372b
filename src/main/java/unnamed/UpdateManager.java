/*
 * Decides whether a newer app build exists, downloads it and opens the package installer. Callers
 * set a VersionInfo with setInfo and then call checkUpdate: type 0 is the user-started check that
 * answers with a toast or an update dialog, and type 1 compares version parts and may download in
 * the background. The download listener posts progress, failure and completion to a Handler that
 * draws a progress notification or offers installation. Toasts and dialogs meant for other screens
 * are sent as local broadcasts on one action, and the ALERTTYPE extra selects which form to show.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 检查更新
 */
public class UpdateManager
{
    public static final String TAG = "bca";
    /**
     * One instance per process, created by the first getInstance call; the context passed on that
     * first call is kept for all later calls.
     */
    private static UpdateManager instance;
    /**
     * Built on the first progress notification and reused for every later one.
     */
    PendingIntent pendingIntent;
    private static NetworkInfoHelper networkHelper;
    private Context context;
    /**
     * Server version data from setInfo. downloadApk, the download listener and the finish dialog
     * read it directly, so it must be set before any of them runs.
     */
    private VersionInfo info;
    private boolean cancelled = false;
    Notification notification;
    private NotificationManager notificationManager;
    File apkFile;
    /**
     * Last progress percentage from 0 to 100, written by the handler and read when the
     * notification bar is drawn.
     */
    double progress;
    /**
     * One downloader is reused, and each downloadApk call overwrites its path, URL, buffer size
     * and listener.
     */
    FileDownloader downloader = new FileDownloader();

    public boolean downloading = false;

    private UpdateManager(Context context)
    {
        this.context = context;
    }

    /**
     * The shared NetworkInfoHelper used for the Wi-Fi test in checkUpdate is created only together
     * with the first instance.
     */
    public static UpdateManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UpdateManager(context);
            networkHelper = new NetworkInfoHelper(context);
        }
        return instance;
    }

    public boolean hasInfo()
    {
        return info != null;
    }

    public void setInfo(VersionInfo info)
    {
        this.info = info;
    }

    /**
     * Offers installation when the file at localFilePath already has the full size that onComplete
     * recorded for that version; otherwise it falls back to the update-dialog broadcast. Any
     * exception, such as a missing extra, ends the method without a message.
     */
    private void checkLocalApk(Intent intent)
    {
        try
        {
            VersionInfo versionInfo = (VersionInfo) intent.getSerializableExtra("info");
            String localFilePath = intent.getStringExtra("localFilePath");
            final File file = new File(localFilePath);

            // The size must match, not just the file exist, so a partial download is never
            // offered. Example: with 10,485,760 bytes recorded, a 5,000,000-byte file leads to
            // showUpdateDialog.
            if (file.exists() && file.length() > 0
                    && file.length() == MyApplication.getInstance().appPreferences.getInstallApkFileSize(versionInfo.getVersion()))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MyApplication.getInstance().appController.getCurrentActivity())
                        .setTitle(MyApplication.getInstance().getString(R.string.memo))
                        .setMessage(MyApplication.getInstance().getString(R.string.app_upd_downfinish));
                // With enforce "1" the dialog has only a confirm button and cannot be dismissed,
                // so the user's only way out is installation.
                if ("1".equals(info.getEnforce()))
                {
                    builder.setCancelable(false);
                    builder.setPositiveButton(MyApplication.getInstance().getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    installApk(file);
                                }
                            });
                }
                else
                {
                    builder.setCancelable(true);
                    builder.setPositiveButton(MyApplication.getInstance().getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                    installApk(file);
                                }
                            });
                    builder.setNegativeButton(MyApplication.getInstance().getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                }

                builder.show();
            }
            else
            {
                showUpdateDialog(intent);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Acts only on the info already set and makes no network request itself. Type 0 reports every
     * outcome to the user, type 1 acts only when a newer version is found, and any other type does
     * nothing.
     */
    public void checkUpdate(int type)
    {
        Intent intent = new Intent("com.ralreno.rhtx.action.APPUPDATE");
        String version = AppConfig2.appVersion;
        switch (type)
        {
        case 0:

            // A null info at this point is reported as a network timeout.
            if (info == null)
            {
                notifyNetworkTimeout(intent);
            }
            else
            {
                // An empty version or URL, or a version string equal to AppConfig2.appVersion,
                // counts as no update. The comparison is textual, so "2.1" and "2.1.0" count as
                // different.
                if (TextUtils.isEmpty(info.getVersion()) || TextUtils.isEmpty(info.getUpdateUrl())
                        || version.equals(info.getVersion()))
                {
                    notifyNoUpdate(intent);
                }
                else
                {
                    // The local name is the download directory, then the version, then the last
                    // URL path segment. Example: version 3.2.1 and a URL ending in /app.apk give
                    // downloadDir + "3.2.1app.apk", which is the path downloadApk writes when the
                    // extension is lower case.
                    String filePath = CachePaths.downloadDir + info.getVersion()
                            + info.getUpdateUrl().substring(info.getUpdateUrl().lastIndexOf("/") + 1);
                    if ("".equals(filePath))
                    {
                        showUpdateDialog(intent);
                    }
                    else
                    {
                        File file = new File(filePath);
                        // With a complete file already on disk, type 0 opens the installer at once
                        // without asking.
                        if (file.exists() && file.length() > 0
                                && file.length() == MyApplication.getInstance().appPreferences.getInstallApkFileSize(info.getVersion()))
                        {
                            installApk(file);
                        }
                        else
                        {
                            showUpdateDialog(intent);
                        }
                    }
                }
            }

            break;
        case 1:

            if (info != null)
            {
                // Equal strings stop here. Otherwise both strings are split at their first two
                // dots, so each needs at least two dots; with fewer, substring throws.
                if (StringUtils.isEmpty(info.getVersion()) || version.equals(info.getVersion()))
                {
                    break;
                }
                // Trace: "3.10.2" gives major_app "3", minor_app "10" and dot_app "2". The
                // *_server parts are cut the same way from AppConfig2.appVersion.
                String verFromServer = info.getVersion();
                String major_app = verFromServer.substring(0, verFromServer.indexOf("."));
                verFromServer = verFromServer.substring(verFromServer.indexOf(".") + 1);
                String minor_app = verFromServer.substring(0, verFromServer.indexOf("."));
                String dot_app = verFromServer.substring(verFromServer.indexOf(".") + 1);
                String verFromCurr = new String(version);
                String major_server = verFromCurr.substring(0, verFromCurr.indexOf("."));
                verFromCurr = verFromCurr.substring(verFromCurr.indexOf(".") + 1);
                String minor_server = verFromCurr.substring(0, verFromCurr.indexOf("."));
                String dot_server = verFromCurr.substring(verFromCurr.indexOf(".") + 1);

                // These extras are read back by checkLocalApk and by whatever receives the
                // broadcast.
                intent.putExtra("appversion", info.getVersion());
                intent.putExtra("url", info.getUpdateUrl());
                intent.putExtra("info", info);
                intent.putExtra("localFilePath", CachePaths.downloadDir + info.getVersion()
                        + info.getUpdateUrl().substring(info.getUpdateUrl().lastIndexOf("/") + 1));
                intent.putExtra("isforce", info.getEnforce());

                // The major parts are compared first, the minor parts only when the majors are
                // equal, and the rest only when the minors are equal. A larger part at any level
                // triggers the same action, and an equal or older version falls through with
                // nothing done. Example: 3.10.0 against 3.9.5 wins at the minor part, because 10 >
                // 9 numerically.
                if (compareVersionPart(major_app, major_server) > 0)
                {
                    // With auto-update on and Wi-Fi connected the package downloads without
                    // asking; otherwise the user is offered a complete local file or the update
                    // dialog.
                    if (MyApplication.getInstance().appPreferences.isAutoUpdate() && networkHelper.isWifiConnected())
                    {
                        startDownload(info.getUpdateUrl());
                    }
                    else
                    {
                        checkLocalApk(intent);
                    }
                }
                else if (compareVersionPart(major_app, major_server) == 0)
                {
                    if (compareVersionPart(minor_app, minor_server) > 0)
                    {
                        if (MyApplication.getInstance().appPreferences.isAutoUpdate() && networkHelper.isWifiConnected())
                        {

                            startDownload(info.getUpdateUrl());
                        }
                        else
                        {
                            checkLocalApk(intent);
                        }
                    }
                    else if (compareVersionPart(minor_app, minor_server) == 0)
                    {
                        if (compareVersionPart(dot_app, dot_server) > 0)
                        {
                            if (MyApplication.getInstance().appPreferences.isAutoUpdate() && networkHelper.isWifiConnected())
                            {

                                startDownload(info.getUpdateUrl());
                            }
                            else
                            {
                                checkLocalApk(intent);
                            }
                        }
                    }
                }
            }

            break;

        default:
            break;
        }
    }

    /**
     * Trims both parts and compares them as numbers, so "10" is greater than "9". If either part
     * is not a whole number, such as "2-beta", it falls back to string order, where "10" sorts
     * before "9".
     */
    private static int compareVersionPart(String a, String b)
    {
        try
        {
            return Long.valueOf(a.trim()).compareTo(Long.valueOf(b.trim()));
        }
        catch (NumberFormatException e)
        {
            return a.compareTo(b);
        }
    }

    /**
     * Sends nothing when info is null. The dialog is built by the receiver of this action from the
     * UPDATE_ and ALERT_ extras.
     */
    private void showUpdateDialog(Intent intent)
    {
        if (info != null)
        {
            intent.putExtra("ALERTTYPE", "alertdialog");
            intent.putExtra("CANCELABLE", "true");

            intent.putExtra("UPDATE_TITLE", context.getString(R.string.update_dialog_title));

            intent.putExtra("ALERT_INFO", "bUpdateAlert");
            intent.putExtra("UPDATE_CONTENT", info.getDescription());
            intent.putExtra("UPDATE_URL", info.getUpdateUrl());
            intent.putExtra("ISENFORCE", info.getEnforce());

            AppUtil.sendLocalBroadcastWithContext(context, intent);
        }
    }

    public void notifyNoUpdate(Intent intent)
    {
        intent.putExtra("ALERTTYPE", "toast");

        intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_noupdate));

        AppUtil.sendLocalBroadcastWithContext(context, intent);
    }

    private void notifyNetworkTimeout(Intent intent)
    {
        intent.putExtra("ALERTTYPE", "toast");
        intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_networktimeout));

        AppUtil.sendLocalBroadcastWithContext(context, intent);
    }

    /**
     * Each call starts a new thread. The isLogEnabled flag set here is cleared in the finally
     * block of downloadApk.
     */
    public void startDownload(final String url)
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                MyApplication.isLogEnabled = true;
                downloadApk(url);
            }
        }).start();
    }

    private void downloadApk(String url)
    {
        // Without mounted external storage, a non-cancelable alert is broadcast and nothing is
        // downloaded.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            Intent intent = new Intent("com.ralreno.rhtx.action.APPUPDATE");
            intent.putExtra("ALERTTYPE", "alertdialog");
            intent.putExtra("CANCELABLE", "false");
            intent.putExtra("UPDATE_TITLE", context.getString(R.string.update_dialog_title));
            intent.putExtra("ALERT_INFO", "noSdKardAlert");
            intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_nosdcard));
            intent.putExtra("UPDATE_URL", "");
            AppUtil.sendLocalBroadcastWithContext(context, intent);

            return;
        }
        // A URL that is not a network URL is ignored without any message.
        if (URLUtil.isNetworkUrl(url))
        {
            try
            {
                new HttpRequester().request(url, "get");

                // Trace: a URL ending in /App-3.APK gives type "apk" and fileNoType "App-3", so
                // localPath becomes downloadDir + version + "App-3.apk".
                String type = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();

                String fileNoType = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                final String localPath = CachePaths.downloadDir + info.getVersion() + fileNoType + "." + type;
                apkFile = new File(localPath);
                // Cleared before the transfer starts; if it becomes true while bytes arrive,
                // onProgress cancels the downloader.
                MyApplication.isTbsEnabled = false;

                downloader.filePath = localPath;
                downloader.url = url;
                downloader.bufferSize = 50 * 1024;
                downloader.listener = new FileDownloader.DownloadListener()
                {
                    @Override
                    public void onProgress(long received, long total)
                    {
                        // Progress messages are posted only when auto-update is off, so a silent
                        // auto-update shows no progress bar.
                        if (!MyApplication.getInstance().appPreferences.isAutoUpdate())
                        {
                            Message msg = new Message();
                            msg.what = UPDATE_NOTIFICATION;
                            msg.arg1 = (int) received;
                            msg.arg2 = (int) total;
                            handler.sendMessage(msg);
                        }
                        if (MyApplication.isTbsEnabled)
                        {
                            downloader.cancelled = true;
                        }
                    }

                    @Override
                    public void onError()
                    {
                        // Failure and completion go through handler, so their toasts, dialogs and
                        // notifications run on the handler's thread rather than inside the
                        // listener.
                        handler.sendEmptyMessage(UPDATE_NETWORK_FAILED);
                    }

                    @Override
                    public void onComplete()
                    {
                        // Records the finished size for later local-file checks. It then installs
                        // at once when auto-update is off, and otherwise posts the finish dialog,
                        // which asks first.
                        File apkFile = new File(localPath);
                        // Recorded so that a later check finds this version already downloaded.
                        MyApplication.getInstance().appPreferences.setInstallApkFileSize(info.getVersion(), apkFile.length());
                        if (!MyApplication.getInstance().appPreferences.isAutoUpdate())
                        {

                            installApk(apkFile);
                        }
                        else
                        {
                            Message msg = Message.obtain();
                            msg.what = UPDATE_CANCEL_NOTIFICATION_FINISH;
                            msg.obj = apkFile;
                            handler.sendMessage(msg);
                        }
                    }
                };
                downloader.downloadByKey(info.getVersion());
            }
            catch (Exception e)
            {
                // Exceptions are only logged, so the user sees no message from this path.
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            finally
            {
                MyApplication.isLogEnabled = false;
            }
        }
    }

    /**
     * Values of Message.what that handler understands.
     */
    private final static int UPDATE_NOTIFICATION = 0;
    private final static int UPDATE_CANCEL_NOTIFICATION = 1;
    private final static int UPDATE_CANCEL_NOTIFICATION_FINISH = 100;
    private final static int UPDATE_NETWORK_FAILED = 101;
    private final static int UPDATE_FAILED = 105;
    private final static int FILE_EXCEPTION = 102;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * UpdateManager, so getInstance must first be called on a thread that has a Looper.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            final File file;
            switch (msg.what)
            {
            case UPDATE_NOTIFICATION:
                // Trace: 1,234,567 of 4,000,000 bytes gives 0.30864..., which rounds half-up to
                // 0.309, so progress is 30.9 and the text reads "30.9%" in the locale's number
                // format.
                double percent = (double) msg.arg1 / (double) msg.arg2;
                BigDecimal b = new BigDecimal(percent);
                double f1 = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                progress = f1 * 100;
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(2);
                String percentStr = nf.format(progress);

                // update_updating must hold one format placeholder, which receives the percentage
                // text.
                showProgressNotification(String.format(context.getString(R.string.update_updating), percentStr + "%"));
                break;
            case UPDATE_CANCEL_NOTIFICATION:
                cancelNotification();
                break;
            case UPDATE_FAILED:
                cancelNotification();
                showProgressNotification(context.getString(R.string.update_failed));
                break;
            case FILE_EXCEPTION:
                Toast.makeText(context, context.getString(R.string.apk_file_not_Integrated), Toast.LENGTH_LONG).show();

                break;
            case UPDATE_NETWORK_FAILED:
                Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_LONG).show();

                break;
            // After an auto-update download, shows the same install prompt as checkLocalApk, and
            // enforce "1" again removes the cancel button.
            case UPDATE_CANCEL_NOTIFICATION_FINISH:
                file = (File) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().appController.getCurrentActivity())
                        .setTitle(MyApplication.getInstance().getString(R.string.memo))
                        .setMessage(MyApplication.getInstance().getString(R.string.app_upd_downfinish));
                if ("1".equals(info.getEnforce()))
                {
                    builder.setCancelable(false);
                    builder.setPositiveButton(MyApplication.getInstance().getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    installApk(file);
                                }
                            });

                }
                else
                {
                    builder.setCancelable(true);
                    builder.setPositiveButton(MyApplication.getInstance().getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                    installApk(file);
                                }
                            });
                    builder.setNegativeButton(MyApplication.getInstance().getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                }
                builder.show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Every call replaces notification 3023, so all progress updates overwrite one entry, and
     * cancelNotification removes that same entry. The bar's maximum is 100 and progress is
     * rounded, so 30.9 shows as 31.
     */
    private void showProgressNotification(String messageStr)
    {
        Intent intent = new Intent("com.ralreno.rhtx.action.APPUPDATE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ALERTTYPE", "notification");
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (pendingIntent == null)
        {
            // the download is this class's own: the notification brings the app to the front
            pendingIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setSmallIcon(R.drawable.oncon_download_icon).setContentText(messageStr).setProgress(100, (int) Math.round(progress), false).setContentIntent(pendingIntent);

        notification = builder.build();

        notificationManager.notify(3023, notification);
    }

    private void cancelNotification()
    {
        if (notificationManager != null)
        {
            notificationManager.cancel(3023);
        }
    }

    /**
     * A missing file returns silently. Otherwise the absolute path is first saved under
     * DOWNLOADFILEPATH in APP_INFOS, then either an unknown-sources alert is broadcast or the
     * installer opens.
     */
    private void installApk(File file)
    {
        if (file == null || !file.exists())
            return;
        try
        {
            context.getSharedPreferences("APP_INFOS", Context.MODE_PRIVATE).edit().putString("DOWNLOADFILEPATH", file.getAbsolutePath())
                    .commit();  //apk path
            // When INSTALL_NON_MARKET_APPS reads 0, or is absent and defaults to 0, the user is
            // told installation is blocked and no installer starts.
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0)
            {
                Intent intent_alert = new Intent("com.ralreno.rhtx.action.APPUPDATE");
                intent_alert.putExtra("ALERTTYPE", "alertdialog");
                intent_alert.putExtra("CANCELABLE", "true");
                intent_alert.putExtra("ALERT_INFO", "unknownAppAlert");
                intent_alert.putExtra("UPDATE_TITLE", context.getString(R.string.update_dialog_title));
                intent_alert.putExtra("UPDATE_CONTENT", context.getString(R.string.update_cannotinstall));
                AppUtil.sendLocalBroadcastWithContext(context, intent_alert);
                return;
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // For an existing file getMimeType never returns null, so this branch runs whenever
            // the file is present.
            String type = getMimeType(file);
            if (type != null)
            {
                // FileProvider gives a content URI under the authority packageName + ".provider",
                // and together with the read grant this lets the installer open the file. A
                // provider with that authority must be configured, or getUriForFile throws and the
                // exception is only logged.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The progress notification is removed just before the installer opens.
                cancelNotification();
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    // 获取文件Mime类型
    private String getMimeType(File file)
    {
        if (file == null || !file.exists())
        {
            return null;
        }

        String mimeType = "";
        String fileName = file.getName();
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

        if (fileType.equals("m4a") || fileType.equals("mp3") || fileType.equals("mid") || fileType.equals("xmf")
                || fileType.equals("ogg") || fileType.equals("wav"))
        {
            mimeType = "audio";
        }
        else if (fileType.equals("3gp") || fileType.equals("mp4"))
        {
            mimeType = "video";
        }
        else if (fileType.equals("jpg") || fileType.equals("gif") || fileType.equals("png") || fileType.equals("jpeg") || fileType.equals("bmp"))
        {
            mimeType = "image";
        }
        else if (fileType.equals("apk"))
        {
            mimeType = "application/" + "vnd.android.package-archive";
        }
        else
        {
            mimeType = "*";
        }

        if (!fileType.equals("apk"))
        {
            mimeType += "/*";
        }

        return mimeType;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

}
