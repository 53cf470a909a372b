/*
 * Uploads a local file on a background thread and hands the server's reply to a callback as JSON
 * holding "result" and "url". With no url, the file is read (or shrunk to a thumbnail when type is
 * 2), Base64-encoded and sent with its extension through uploadFileData. With a url, jpg, jpeg and
 * png files of type 2 are first shrunk to a "thum_" PNG thumbnail next to the source. The chosen
 * path is then passed to uploadFileByUrl. The private helpers split a path into its directory, its
 * bare file name and its extension.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

public class FileUpload {
    
    public interface OnFileUploadListener {
        public void onPostFileUpload(String backData);
    }
    /**
     * 
     * @param typetemp  传输文件类型  1  不压缩传递   2：压缩传递  当url不为空时 压缩图片
     * @param url 文件地址   为空时上传
     * @param onFileUploadListener  回调
     */
    public void fileUpload(final Context ctx,final String url,final String typetemp, 
            final String filePath, final OnFileUploadListener onFileUploadListener) {
        // All work, including the callback, runs on this new thread rather than the caller's, so a
        // listener that updates UI must switch threads itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // typetemp must be a decimal integer string; anything else throws
                // NumberFormatException inside the thread and no callback is made.
                int type = Integer.parseInt(typetemp);
                if (TextUtils.isEmpty(url)) {
                 // type: 1 base64不压缩; 2 base64压缩
                    String base64 = "";
                    File imgFile = new File(filePath);
                    String extnename = getExtName(filePath, '.');
                    // A missing file skips encoding, and the upload below still runs with base64
                    // at its initial value.
                    if (imgFile.exists()) {
                        if (2 == type) {
                            // Type 2 sends a MINI_KIND thumbnail re-encoded as PNG at quality 100
                            // instead of the original bytes.
                            Bitmap bitmap = ThumbnailUtils.createImageThumbnail(filePath,
                                    MediaStore.Images.Thumbnails.MINI_KIND, false);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] thumbnail = baos.toByteArray();
                            base64 = new String(Base64.encode(thumbnail, Base64.NO_WRAP));
                        } else {
                            // Any type other than 2 sends the file's raw bytes. A read failure is
                            // only printed, which leaves base64 unchanged.
                            InputStream fis;
                            try {
                                fis = new FileInputStream(imgFile);
                                int size = (int) imgFile.length();
                                byte[] data = new byte[size];
                                fis.read(data);
                                fis.close();
                                base64 = new String(Base64.encode(data, Base64.NO_WRAP));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (TextUtils.isEmpty(url)) {
                        OnconServiceClient client = new OnconServiceClient(ctx);
                        ServiceResult sr = client.uploadFileData(base64, extnename, 1471228928L);
                        JSONObject json = new JSONObject();
                        try {
                            // Whatever the service returns is copied as is, so the caller must
                            // check "result" itself to tell success from failure.
                            json.put("result", sr.getResult());
                            json.put("url", sr.getUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onFileUploadListener.onPostFileUpload(json.toString());
                    }

                } else {
                    // Starts as the original path and changes only if a thumbnail file is written.
                    String lastfillpath = filePath;
                    if (type == 2) {
                        String extnename = getExtName(filePath, '.');
                        // The extension test ignores case, so "PHOTO.JPG" qualifies. Any other
                        // extension, or none, uploads the original file even when type is 2.
                        if ("jpg".equalsIgnoreCase(extnename)
                                || "jpeg".equalsIgnoreCase(extnename)
                                || "png".equalsIgnoreCase(extnename)) {
                            Bitmap bitmap = ThumbnailUtils.createImageThumbnail(filePath,
                                    MediaStore.Images.Thumbnails.MINI_KIND, false);
                            String sourceTmpName = getFileNameNoSuff(filePath);
                            // For "/sdcard/a/pic.jpg" this gives "thum_pic.jpg" in "/sdcard/a".
                            String destTmpName = "thum_" + sourceTmpName + "." + extnename;
                            String outdir = getFileDir(filePath);
                            File imgFile = new File(getFileDir(filePath),
                                    destTmpName);
                            // Any earlier thumbnail with the same name is removed, so each upload
                            // writes a fresh one.
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            try {
                                FileOutputStream outputStream = new FileOutputStream(imgFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                outputStream.flush();
                                outputStream.close();
                                // This line runs only after the stream was written and closed; if
                                // writing throws, lastfillpath keeps the original file's path.
                                lastfillpath = outdir + File.separator + destTmpName;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    OnconServiceClient client = new OnconServiceClient(ctx);
                    ServiceResult sr = client.uploadFileByUrl(url, lastfillpath);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", sr.getResult());
                        json.put("url", sr.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onFileUploadListener.onPostFileUpload(json.toString());
                }
            }
        }).start();
    }
    

    /**
     * Returns the text after the last separator, e.g. "a/b.png" gives "png". A separator at index
     * 0 (".hidden") or at the end ("file.") returns a single space rather than an extension.
     */
    private String getExtName(String filename, char split) {
        int mpos = filename.lastIndexOf(split);
        int length = filename.length();
        if (mpos > 0 && (mpos + 1) != length) {
            return filename.substring(mpos + 1, filename.length());
        } else {
            return " ";
        }
    }
    
    /**
     * Strips the directory and the last suffix: "/sdcard/a/pic.jpg" gives "pic". When the last dot
     * comes before the last slash ("/a.b/c"), everything after the slash is kept, giving "c".
     */
    private String getFileNameNoSuff(String fileName) {
        int start = fileName.lastIndexOf("/");

        int end = fileName.lastIndexOf(".");
        if (start >= 0) {
            if (start > end) {
                return fileName.substring(start + 1).trim();
            }
            return fileName.substring(start + 1, end).trim();
        }

        if (end < 0) {
            return fileName.trim();
        }

        return fileName.substring(0, end).trim();

    }
    /**
     * Returns everything before the last "/", e.g. "/sdcard/a/pic.jpg" gives "/sdcard/a". A null
     * path gives null.
     */
    private String getFileDir(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(0, path.lastIndexOf("/"));
    }
}
