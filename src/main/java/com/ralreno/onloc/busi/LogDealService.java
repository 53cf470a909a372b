/*
 * Pulls log-extraction requests from the server, stores them locally as pending, then packs each
 * requested log into a zip, uploads it and reports the outcome back. getLogFetchRecord saves the
 * fetched records with status "0", takes the static running guard and passes every pending record
 * to deal, which clears the guard when its loop ends. deal builds a file path from each record's
 * log type and date and zips or reuses that file. It uploads the file through Fastdfs and then, in
 * the upload callback or directly when there is nothing to send, saves the record and reports it
 * through mobileLocLogUploadStatus.
 */
package com.ralreno.onloc.busi;

import android.content.Context;
import android.util.Log;

import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.ZipUtils;
import com.ralreno.onloc.database.AppLogDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.entry.MobileLocLogBean;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.AppDataHelper;
import unnamed.FileUtils;

/**
 * 日志提取：获取提取记录，打包并上传对应日志文件，回报上传状态
 */
public class LogDealService {

    /**
     * Server calls for fetching the records and for reporting their status, built with this
     * service's context.
     */
    private BusiDealService busiDealService;
    /**
     * Local store of fetch records, looked up by name from DatabaseMan and cast to its type.
     */
    private AppLogDbAdapter appLogDbAdapter;
    private Context mContext;
    /**
     * Parent directory of the app data path, worked out once in the constructor; type "0" logs sit
     * directly in it and other types under the sibling path logDir + "s".
     */
    private String logDir;

    public LogDealService(Context context) {
        super();
        this.mContext = context;
        this.busiDealService = new BusiDealService(mContext);
        this.appLogDbAdapter = (AppLogDbAdapter) DatabaseMan.getInstance(mContext).getDbAdapter("AppLogDbAdapter");
        // Cuts the path at its last separator, so "/a/b/data" gives "/a/b".
        logDir = AppDataHelper.appDataPath.substring(0, AppDataHelper.appDataPath.lastIndexOf(File.separator));
    }

    /**
     * Fetch statuses, which the methods below write as literals: "0" when a record is saved and
     * waiting, "2" while it is handled and after a failed attempt, "1" once its file is uploaded;
     * no method in this class sets "3".
     */
    static final String LOG_FETCH_STATUS_0 = "0";
    static final String LOG_FETCH_STATUS_1 = "1";
    static final String LOG_FETCH_STATUS_2 = "2";
    static final String LOG_FETCH_STATUS_3 = "3";
    /**
     * Log type "0" is read as a dated .log file in logDir, type "5" is skipped, and any other
     * value is used as a subdirectory name under logDir + "s".
     */
    static final String LOG_TYPE_0 = "0";//原生日志
    static final String LOG_TYPE_1 = "1";
    static final String LOG_TYPE_2 = "2";
    static final String LOG_TYPE_3 = "3";
    static final String LOG_TYPE_4 = "4";
    static final String LOG_TYPE_5 = "5";

    /**
     * Static, so the guard covers every instance; it is read and written only while holding the
     * class lock.
     */
    private static boolean running;//防止重复处理待提取记录

    public void getLogFetchRecord() {   //日志提取记录
        NetInterfaceStatusDataStruct result = busiDealService.mobileLocLogGet();// 1.获取日志提取记录
        // Fetched records are stored only when the server answers "1"; on any other answer the
        // pass still goes on to handle records already pending in the database.
        if ("1".equals(result.getStatus())) {
            List<MobileLocLogBean> list = (List<MobileLocLogBean>) result.getObj();
            if (list != null) {
                for (MobileLocLogBean one : list) {
                    // Each fetched record gets the current time and status "0" before it is saved,
                    // which is the status findByFetchStatus("0") selects below.
                    one.setAdd_time(DateUtil.getDateTimeString());//初始日志提取时间
                    one.setFetch_status("0");//初始任务状态
                    appLogDbAdapter.save(one);//保存日志提取记录
                }
            }
        }

        // The guard is taken before the records are read, so a call made while another pass runs
        // reads none, and a later one reads the statuses that pass stored.
        boolean start;
        synchronized (LogDealService.class) {
            start = !running;
            running = true;
        }
        if (start) {
            List<MobileLocLogBean> logs = appLogDbAdapter.findByFetchStatus("0");// 2.读库查询待提取记录
            deal(logs);
        }
    }

    /**
     * Status "2" and the deal time are set only on the in-memory bean and reach the database
     * through update, which each branch calls before it reports. A record that is never updated
     * keeps its stored status "0" and is read again on the next pass.
     */
    public void deal(final List<MobileLocLogBean> logs) {   //日志处理

        if (logs != null) {
            for (final MobileLocLogBean one : logs) {
                one.setFetch_status("2");//执行状态
                one.setDeal_time(DateUtil.getDateTimeString());//执行时间
                one.getLog_id();
                String fetch_date = one.getFetch_date();//日志日期
                String log_type = one.getLog_type();//日志类型
                //根据日志类型进行不同处理
                if(LOG_TYPE_0.equals(log_type)) {
                    // For example, logDir "/a/b" and fetch_date "D" give "/a/b/D.log".
                    String logSrcPath = logDir + File.separator + fetch_date + ".log";//原生日志路径拼串
                    if (FileUtils.fileExists(logSrcPath)) {
                        // Drops the four characters of ".log" and appends ".zip", giving
                        // "/a/b/D.zip" beside the source file.
                        final String zipPath = logSrcPath.substring(0, logSrcPath.length() - 4) + ".zip";
                        try {
                            ZipUtils.zip(logSrcPath, zipPath);//原生日志打包为zip包
                        } catch (IOException e) {
                            Log.d(AppConfig2.logTag, "\u65e5\u5fd7\u6587\u4ef6\u6253\u5305\u5f02\u5e38\uff1a" + e.getMessage());
                            new File(zipPath).delete();
                        }
                        // A failed zip is logged and its partial file deleted; this existence
                        // check decides whether to upload or just report.
                        if(FileUtils.fileExists(zipPath)) {
                            Fastdfs fdfs = new Fastdfs();
                            // The callback deletes the zip whatever the result; only on success
                            // does it move the record to "1" and keep the returned path, so a
                            // failed upload is saved and reported with status "2".
                            fdfs.upload(zipPath, "4", mContext, new Fastdfs.onUploadFinishLisener() {
                                @Override
                                public void onUploadFinish(boolean success, String realPath) {
                                    File t = new File(zipPath);//删除原生日志包
                                    t.delete();
                                    if (success) {
                                        one.setFetch_status("1");
                                        one.setLog_path(realPath);
                                    }
                                    appLogDbAdapter.update(one);
                                    List<MobileLocLogBean> tmp = new ArrayList<>();
                                    tmp.add(one);
                                    mobileLocLogUploadStatus(tmp);// 日志上传状态
                                }
                            });
                        } else {
                            // No zip to send: the record is saved and reported still carrying
                            // status "2".
                            Log.d(AppConfig2.logTag, "\u65e5\u5fd7\u6587\u4ef6zip\u5305\u4e0d\u5b58\u5728");
                            appLogDbAdapter.update(one);
                            List<MobileLocLogBean> tmp = new ArrayList<>();
                            tmp.add(one);
                            mobileLocLogUploadStatus(tmp);// 日志上传状态
                        }
                    } else {
                        // Missing source log: the record is saved and reported with status "2",
                        // with nothing uploaded.
                        Log.d(AppConfig2.logTag, "\u65e5\u5fd7\u6587\u4ef6\u4e0d\u5b58\u5728");
                        appLogDbAdapter.update(one);
                        List<MobileLocLogBean> tmp = new ArrayList<>();
                        tmp.add(one);
                        mobileLocLogUploadStatus(tmp);// 日志上传状态
                    }
                } else if(LOG_TYPE_5.equals(log_type)){
                    // Type 5 gets no update and no report, so its stored status stays "0".
                    continue;
                } else {
                    //onconLog处理
                    String logSrcPath = logDir +"s"+ File.separator + log_type ;//oncon日志路径拼串
                    if (FileUtils.fileExists(logSrcPath)) {
                        File logPathDir = new File(logSrcPath);
                        // listFiles returns null when the path is not a readable directory; that
                        // case and an empty directory both go to the else branch and are reported
                        // with status "2".
                        if(logPathDir != null && logPathDir.listFiles() != null && logPathDir.listFiles().length > 0) {
                            boolean matched = false;
                            // 遍历日志目录下文件
                            for (File file : logPathDir.listFiles()) {
                                if (file.isFile()) {
                                    String fileName = file.getName();
                                    // Only names with exactly two underscores count, and the third
                                    // part must start with the fetch date: "a_b_D.txt" splits into
                                    // "a", "b", "D.txt" and matches date "D", while "a_b_c_D.txt"
                                    // gives four parts and is skipped.
                                    String sArr[] = fileName.split("_");
                                    if(sArr.length == 3 && sArr[2].startsWith(fetch_date)) {
                                        // Every matching file is uploaded and reported on its own,
                                        // so one record can be updated and reported several times,
                                        // once per file, each time with that file's outcome.
                                        matched = true;
                                        String zipPath = "";
                                        if(sArr[2].endsWith(".txt")) {//待压缩oncon日志
                                            // A .txt file is zipped beside itself, "a_b_D.txt" to
                                            // "a_b_D.zip", and the text file is kept.
                                            String logSrcPath1 = logSrcPath + File.separator + fileName;//oncon日志打包路径拼串
                                            zipPath = logSrcPath1.substring(0, logSrcPath1.length() - 4) + ".zip";
                                            try {
                                                ZipUtils.zip(logSrcPath1, zipPath);
                                            } catch (IOException e) {
                                                Log.d(AppConfig2.logTag, "\u65e5\u5fd7\u6587\u4ef6\u6253\u5305\u5f02\u5e38\uff1a" + e.getMessage());
                                                new File(zipPath).delete();
                                            }
                                        }  else if(sArr[2].endsWith(".zip")) {    //已是zip文件，直接上传
                                            // Files that are already zipped are uploaded as they
                                            // are, and the callback deletes them once the upload
                                            // succeeds.
                                            zipPath = logSrcPath + File.separator + fileName;
                                        }
                                        // A match that is neither .txt nor .zip leaves zipPath
                                        // empty, and a failed zip is deleted in the catch; this
                                        // check then chooses between uploading and a plain report.
                                        if(FileUtils.fileExists(zipPath)) {
                                            final String f_zip_path = zipPath;
                                            // Final copies for the callback. srcIsZip separates a
                                            // zip made here, which is always deleted, from a zip
                                            // found on disk, which is kept when the upload fails.
                                            final boolean srcIsZip = sArr[2].endsWith(".zip");
                                            Fastdfs fdfs = new Fastdfs();
                                            fdfs.upload(zipPath, "4", mContext, new Fastdfs.onUploadFinishLisener() {
                                                @Override
                                                public void onUploadFinish(boolean success, String realPath) {
                                                    File t = new File(f_zip_path);//删除zip包
                                                    if (success || !srcIsZip) {
                                                        t.delete();
                                                    }
                                                    if (success) {
                                                        one.setFetch_status("1");
                                                        one.setLog_path(realPath);
                                                    }
                                                    appLogDbAdapter.update(one);
                                                    List<MobileLocLogBean> tmp = new ArrayList<>();
                                                    tmp.add(one);
                                                    mobileLocLogUploadStatus(tmp);// 日志上传状态
                                                }
                                            });
                                        } else {
                                            Log.d(AppConfig2.logTag, "oncon\u65e5\u5fd7\u6587\u4ef6\u4e0d\u5b58\u5728");
                                            appLogDbAdapter.update(one);
                                            List<MobileLocLogBean> tmp = new ArrayList<>();
                                            tmp.add(one);
                                            mobileLocLogUploadStatus(tmp);// 日志上传状态
                                        }
                                    }
                                }
                            }
                            // No file in the directory matched the date, so the record is saved
                            // and reported once with status "2".
                            if (!matched) {
                                appLogDbAdapter.update(one);
                                List<MobileLocLogBean> tmp = new ArrayList<>();
                                tmp.add(one);
                                mobileLocLogUploadStatus(tmp);// 日志上传状态
                            }
                        } else {
                            Log.d(AppConfig2.logTag, "oncon\u65e5\u5fd7\u76ee\u5f55\u4e0d\u5b58\u5728\u4efb\u4f55\u65e5\u5fd7\u6587\u4ef6");
                            appLogDbAdapter.update(one);
                            List<MobileLocLogBean> tmp = new ArrayList<>();
                            tmp.add(one);
                            mobileLocLogUploadStatus(tmp);// 日志上传状态
                        }
                    } else {
                        Log.d(AppConfig2.logTag, "oncon\u65e5\u5fd7\u76ee\u5f55\u4e0d\u5b58\u5728");
                        appLogDbAdapter.update(one);
                        List<MobileLocLogBean> tmp = new ArrayList<>();
                        tmp.add(one);
                        mobileLocLogUploadStatus(tmp);// 日志上传状态
                    }
                }

            }
        }
        // Releases the guard taken in getLogFetchRecord after every record in the list has been
        // handled.
        synchronized (LogDealService.class) {
            running = false;
        }
    }

    /**
     * Sends the given records' statuses to the server and only logs whether it answered "1"; a
     * failed report is not retried and does not change the stored records.
     */
    public void mobileLocLogUploadStatus(List<MobileLocLogBean> list) {
        NetInterfaceStatusDataStruct result = busiDealService.mobileLocLogUploadStatus(list);
        if ("1".equals(result.getStatus())) {
            Log.d(AppConfig2.logTag, "[success]\u624b\u673a\u63d0\u4ea4\u63d0\u53d6\u65e5\u5fd7\u4e0a\u4f20\u72b6\u6001");
        } else {
            Log.d(AppConfig2.logTag, "[fail]\u624b\u673a\u63d0\u4ea4\u63d0\u53d6\u65e5\u5fd7\u4e0a\u4f20\u72b6\u6001");
        }
    }

}
