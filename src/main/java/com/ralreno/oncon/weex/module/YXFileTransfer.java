/*
 * Moves files between device and server for Weex pages: batch uploads through QueueUploader,
 * single downloads through FileDownloader, and opening, existence checks and deletion of
 * downloaded files. Downloads and the later lookups share one path rule: the directory from
 * DefaultBucketNames.getDirPath(..., 4) joined with FileDownloader.getFileName(url). Because of
 * this, openFile, isCacheForFile and deleteFile find a file by the same url it was downloaded
 * from. Upload and download work runs on new threads, and intermediate events use
 * invokeAndKeepAlive so later events can still reach the page. Final results use invoke. The
 * genRes, genProgressRes, genSuccessRes and genFailureRes helpers turn queue, item and download
 * state into the reply JSON, with lengths sent as strings.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

import unnamed.DefaultBucketNames;
import unnamed.DownloadInfo;
import unnamed.FileDownloader;
import unnamed.FileIntentFactory;
import unnamed.JsonArray;
import unnamed.JsonHelper;
import unnamed.JsonObject;
import unnamed.QueueUploader;
import unnamed.UploadItem;
import unnamed.UploadQueue;

/**
 * 文件下载、上传
 */
public class YXFileTransfer extends WXModule {
    /**
     *
     * @param jrequestData 入参,文件信息数组:
     [
     {
     "fileId":"",//fileId string  文件ID
     "filePath":"/xxx/xxx",//filePath string  文件绝对路径
     "serverUrl":"xxx", //文件服务器地址
     },
     ...
     ]
     * @param callback 上传进度及结果回调
     */
    @JSMethod(uiThread = false)
    public void uploadFileList(String jrequestData, final JSCallback callback) {
        // The queue is created before the try so that every failure path can report through the
        // same genRes(queue) shape.
        final UploadQueue queue = new UploadQueue();
        try {
            final JsonArray array = JsonHelper.parseArray(jrequestData);

            // A null or empty array gets a single "no param" reply, and no thread is started.
            if(array != null && array.size() > 0) {
                // File checks and the upload run on a new thread, so the bridge call returns at
                // once. All replies come from that thread or from the uploader's callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int size = array.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                UploadItem item = new UploadItem();
                                // The item joins the queue before its fields are read. If a lookup
                                // throws, a partly filled item stays in the queue and the catch
                                // below only prints before moving on to the next entry.
                                queue.items.add(item);
                                item.fileInfo = array.getJSONObject(i);
                                item.fileId = item.fileInfo.getString("fileId");
                                item.filePath = item.fileInfo.getString("filePath");
                                // serverUrl is optional and defaults to an empty string, while
                                // fileId and filePath are read directly.
                                item.serverUrl = item.fileInfo.containsKey("serverUrl") ? item.fileInfo.getString("serverUrl") : "";
                                File file = new File(item.filePath);
                                // Each item is either counted or marked failed. An empty path, a
                                // missing file or a zero-length file sets isSuccess "NO" with a
                                // reason and adds nothing to the queue total. For example, files
                                // of 100 and 0 bytes give a queue total of 100 with the second
                                // item failed.
                                if (TextUtils.isEmpty(item.filePath)) {
                                    item.isSuccess = "NO";
                                    item.error = "path is empty";
                                } else if (file.exists()) {
                                    long length = file.length();
                                    if (length > 0) {
                                        item.totalLength = length;
                                        queue.totalLength += length;
                                    } else {
                                        item.isSuccess = "NO";
                                        item.error = "length <= 0";
                                    }
                                } else {
                                    item.isSuccess = "NO";
                                    item.error = "not exist";
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        // The upload starts only if at least one file contributed bytes. If every
                        // item failed, one final reply with "totalLength <= 0" is sent, and
                        // genRes(queue) carries no per-item reasons.
                        if (queue.totalLength <= 0) {
                            queue.isSuccess = "NO";
                            queue.error = "totalLength <= 0";
                            callback.invoke(genRes(queue));
                        } else {
                            QueueUploader uploader = new QueueUploader();
                            uploader.upload(queue, new QueueUploader.UploadCallback() {
                                @Override
                                public void onResult(UploadQueue uploadQueue, UploadItem uploadItem) {
                                    // While the queue's isSuccess is still empty, each event keeps
                                    // the callback alive for further events. The first event after
                                    // the queue has a status is sent with invoke as the final
                                    // reply.
                                    if(TextUtils.isEmpty(uploadQueue.isSuccess)) {
                                        callback.invokeAndKeepAlive(genRes(uploadQueue, uploadItem));
                                    } else {
                                        callback.invoke(genRes(uploadQueue, uploadItem));
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else {
                queue.isSuccess = "NO";
                queue.error = "no param";
                callback.invoke(genRes(queue));
            }
        } catch (Exception e) {
            // Exceptions here, such as an unparsable request, end the call with the exception
            // message as the queue error.
            queue.isSuccess = "NO";
            queue.error = e.getMessage();
            callback.invoke(genRes(queue));
        }

    }

    @JSMethod(uiThread = false)
    public void downloadFile(final String url,
                             final JSCallback progressCallback,
                             final JSCallback successCallback,
                             final JSCallback failureCallback) {
        final DownloadInfo info = new DownloadInfo();

        // An empty url fails at once on the calling thread with an empty code, and no download
        // thread starts.
        if(TextUtils.isEmpty(url)) {
            info.isSuccess = "NO";
            info.error = "url is empty";
            info.code = "";
            failureCallback.invoke(genFailureRes(info));
            return;
        }

        info.url = url;
        // The target path is the shared download directory plus the name derived from the url.
        // openFile, isCacheForFile and deleteFile rebuild exactly this path, so changing it here
        // changes what they find.
        info.dirPath = DefaultBucketNames.getDirPath(mWXSDKInstance.p(), 4);
        info.filePath = info.dirPath + File.separator + FileDownloader.getFileName(info.url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each listener event hands its callback work to a new short-lived thread, so
                    // the downloader does not wait on the bridge.
                    FileDownloader downloader = new FileDownloader(info, new FileDownloader.DownloadListener() {
                        @Override
                        public void onProgress(final long downloadLength, final long totalLength) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JsonObject resJson = genProgressRes(downloadLength, totalLength);
                                        // Intermediate progress keeps the progress callback alive
                                        // for later updates.
                                        progressCallback.invokeAndKeepAlive(resJson);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onFinished(final DownloadInfo finished) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Completion sends one last progress reply with invoke,
                                        // ending that callback. It then sends exactly one of
                                        // success or failure, decided by a case-insensitive match
                                        // of isSuccess against "yes": "YES" succeeds, while "NO"
                                        // or an empty value goes to failureCallback.
                                        progressCallback.invoke(genProgressRes(finished.downloadLength, finished.totalLength));

                                        if("yes".equalsIgnoreCase(finished.isSuccess)) {
                                            successCallback.invoke(genSuccessRes(finished));
                                        } else {
                                            failureCallback.invoke(genFailureRes(finished));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                    downloader.start();
                } catch (Exception e) {
                    // Errors while creating or starting the downloader go to failureCallback with
                    // the exception message. The code field keeps whatever value info already
                    // held.
                    info.isSuccess = "NO";
                    info.error = e.getMessage();
                    failureCallback.invoke(genFailureRes(info));
                }
            }
        }).start();
    }

    /**
     * 查看离线文件
     */
    @JSMethod(uiThread = false)
    public void openFile(String url, JSCallback callback) {
        // openFile always replies with status and errorMsg, and an empty url is rejected before
        // any path is built.
        if(TextUtils.isEmpty(url)) {
            JsonObject ret = new JsonObject();
            ret.put("status", "0");
            ret.put("errorMsg", "url is empty");
            callback.invoke(ret);
            return;
        }
        try {
            String dirPath = DefaultBucketNames.getDirPath(mWXSDKInstance.p(), 4);
            String filePath = dirPath + File.separator + FileDownloader.getFileName(url);

            File file = new File(filePath);
            JsonObject ret = new JsonObject();
            // Status "1" is sent only when the file exists at the download path and the open
            // intent was started. Failures inside startActivity land in the catch and reply status
            // "0" with the exception message.
            if(file.exists()) {
                Intent intent = FileIntentFactory.createOpenFileIntent(filePath);
                mWXSDKInstance.p().startActivity(intent);
                ret.put("status", "1");
                ret.put("errorMsg", "");
            } else {
                ret.put("status", "0");
                ret.put("errorMsg", "file not exists");
            }
            callback.invoke(ret);
        } catch (Exception e) {
            JsonObject ret = new JsonObject();
            ret.put("status", "0");
            ret.put("errorMsg", e.getMessage());
            callback.invoke(ret);
        }
    }

    /**
     * 查看文件是否存在
     */
    @JSMethod(uiThread = false)
    public String isCacheForFile(String url) {
        // The result is the plain string "1" or "0", not JSON. An empty url or any exception
        // counts as not cached.
        if(TextUtils.isEmpty(url)) {
            return "0";
        }
        try {
            String filename = FileDownloader.getFileName(url);
            File file = new File(
                    DefaultBucketNames.getDirPath(mWXSDKInstance.p(), 4)
                    + File.separator + filename);
            JsonObject ret = new JsonObject();
            if(file.exists()) {
                return "1";
            } else {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 删除文件
     */
    @JSMethod(uiThread = false)
    public String deleteFile(String url) {
        if(TextUtils.isEmpty(url)) {
            return "0";
        }
        try {
            String filename = FileDownloader.getFileName(url);
            File file = new File(
                    DefaultBucketNames.getDirPath(mWXSDKInstance.p(), 4)
                            + File.separator + filename);
            // A file that is already absent counts as deleted and returns "1". "0" means the
            // delete call failed, the url was empty or an exception occurred.
            if(file.exists()) {
                if(file.delete()) {
                    return "1";
                } else {
                    return "0";
                }
            } else {
                return "1";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * This queue-only reply is used for early failures: both lengths as strings plus the queue's
     * isSuccess and error, with no per-item fields.
     */
    private JsonObject genRes(UploadQueue queue) {
        JsonObject ret = new JsonObject();
        try {
            JsonObject queueProgress = new JsonObject();
            queueProgress.put("uploadLength", "" + queue.uploadLength);
            queueProgress.put("totalLength", "" + queue.totalLength);
            ret.put("queueProgress", queueProgress);

            JsonObject queueStatus = new JsonObject();
            queueStatus.put("isSuccess", queue.isSuccess);
            queueStatus.put("error", queue.error);
            ret.put("queueStatus", queueStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * This full reply is sent for each uploader event. It combines the queue's totals and status
     * with the reporting item's original fileInfo, byte counts and status. For example, 90 of 250
     * queue bytes sent while reporting a 100-byte item gives queueProgress uploadLength "90" and
     * objProgress totalLength "100".
     */
    private JsonObject genRes(UploadQueue queue, UploadItem item) {
        JsonObject ret = new JsonObject();
        try {
            JsonObject queueProgress = new JsonObject();
            queueProgress.put("uploadLength", "" + queue.uploadLength);
            queueProgress.put("totalLength", "" + queue.totalLength);
            ret.put("queueProgress", queueProgress);

            JsonObject queueStatus = new JsonObject();
            queueStatus.put("isSuccess", queue.isSuccess);
            queueStatus.put("error", queue.error);
            ret.put("queueStatus", queueStatus);

            JsonObject objProgress = new JsonObject();
            objProgress.put("fileInfo", item.fileInfo);
            objProgress.put("uploadLength", "" + item.uploadLength);
            objProgress.put("totalLength", "" + item.totalLength);
            ret.put("objProgress", objProgress);

            JsonObject objStatus = new JsonObject();
            objStatus.put("isSuccess", item.isSuccess);
            objStatus.put("error", item.error);
            ret.put("objStatus", objStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private JsonObject genProgressRes(final long downloadLength, final long totalLength) {
        JsonObject resJson = new JsonObject();
        try {
            // Lengths are concatenated into strings, so 1024 is sent as "1024".
            resJson.put("downloadLength", "" + downloadLength);
            resJson.put("totalLength", "" + totalLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resJson;
    }

    private JsonObject genSuccessRes(DownloadInfo finished) {
        JsonObject resJson = new JsonObject();
        try {
            resJson.put("isSuccess", finished.isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resJson;
    }

    /**
     * Failure replies carry isSuccess, error and code, while success replies carry isSuccess only.
     */
    private JsonObject genFailureRes(DownloadInfo finished) {
        JsonObject resJson = new JsonObject();
        try {
            resJson.put("isSuccess", finished.isSuccess);
            resJson.put("error", finished.error);
            resJson.put("code", finished.code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resJson;
    }
}
