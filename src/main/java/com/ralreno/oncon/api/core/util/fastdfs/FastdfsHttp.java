/*
 * Implements the three Fastdfs transfer methods over HttpURLConnection, appending the remote id or
 * file name to base URLs taken from AppConfig2. The methods block; when an instance comes from
 * FastdfsFactory, they are run by the worker threads in Fastdfs, which turn a null or non-zero
 * result into a failed callback. Upload POSTs the raw file bytes and expects the new id back
 * inside result tags. Download streams the response into a local file, and delete reads a short
 * reply in which "0" means success. copyfile is a separate local file-to-file copy that uses no
 * network.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import com.ralreno.oncon.api.core.im.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import unnamed.AppConfig2;
import unnamed.Logger;

public class FastdfsHttp extends Fastdfs {

    /**
     * UPLOAD_URL and DOWNLOAD_URL are not final, so they can be reassigned at run time; every call
     * reads the current value.
     */
    public static String UPLOAD_URL = AppConfig2.fileUploadUrl;
    public static String DOWNLOAD_URL = AppConfig2.fileDownloadUrl;
    public static final String DELETE_URL = AppConfig2.fileDeleteUrl;


    @Override
    public String uploadFile(String filePath) {

        File file = new File(filePath);
        // A path to a file that does not exist fails before any connection is opened.
        if (file != null && !file.exists())
            return null;

        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream out = null;
        InputStream responseIn = null;

        try {
            // Only the URL-encoded file name is appended to the upload URL, not its directory.
            con = (HttpURLConnection) new URL(UPLOAD_URL + URLEncoder.encode(file.getName())).openConnection();
            con.setRequestProperty("Content-type",
                    "multipart/form-data;boundary=-----------7d318fd100112");
            con.setRequestProperty("Accept-Encoding", "gzip,   deflate");
            con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            // Connect and read timeouts are 180,000 ms each, that is, three minutes.
            con.setConnectTimeout(1000 * 180);
            con.setReadTimeout(1000 * 180);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            in = new FileInputStream(file);
            out = con.getOutputStream();
            // Copies the file into the request body 1024 bytes at a time; getResponseCode below
            // then waits for the server's reply.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            out.flush();

            int responseCode = con.getResponseCode();
            // Any status other than 200 falls through to the final return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                ByteArrayOutputStream out_b = new ByteArrayOutputStream();
                responseIn = con.getInputStream();
                int size = 1024;
                byte[] bytes = new byte[size];
                while ((bytesRead = responseIn.read(bytes)) != -1) {
                    out_b.write(bytes, 0, bytesRead);
                }
                byte[] bs = out_b.toByteArray();
                out_b.close();
                // The reply must be wrapped in result tags: a body of "<result>abc</result>"
                // yields the id "abc", and any other shape returns null.
                String file_id = new String(bs, "UTF-8").trim();
                if (file_id.startsWith("<result>") && file_id.endsWith("</result>"))
                    file_id = file_id.substring("<result>".length(),
                            file_id.lastIndexOf("</result>"));
                else
                    return null;

                return file_id;
            }
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            // Runs on every path, including the early returns inside the try, so streams and the
            // connection are released after each upload attempt.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
                if (responseIn != null)
                    responseIn.close();
                if (con != null)
                    con.disconnect();
            } catch (IOException e) {
                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    @Override
    public int downloadFile(String remoteFileName, String localFileName) {
        // A null id or local name fails with -1 before any network call.
        if (null == remoteFileName || null == localFileName)
            return -1;

        InputStream is = null;
        FileOutputStream os = null;
        try {
            // The first 11 characters of the id are dropped before it is appended to DOWNLOAD_URL;
            // an id shorter than that throws, and the method returns -1.
            String remoteName = remoteFileName.substring(11);
            HttpURLConnection con = (HttpURLConnection) new URL(
                    DOWNLOAD_URL + remoteName).openConnection();
            con.setConnectTimeout(1000 * 180);
            con.setReadTimeout(1000 * 180);
            con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接

            // getInputStream throws for an error status, so a failed request lands in the catch
            // before any local file is opened.
            con.connect();
            is = con.getInputStream();

            File localFile = new File(localFileName);
            File dirPath = localFile.getParentFile();
            // Missing parent directories are created so that FileOutputStream can open the target.
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            os = new FileOutputStream(localFile);
            byte[] buf = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(buf)) != -1) {
                os.write(buf, 0, bytesRead);
                os.flush();
            }
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            return -1;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            }
        }
        // 0 is returned once the stream reaches its end; the download thread treats any other
        // value as failure and deletes the local file.
        return 0;
    }

    @Override
    public int deleteFile(String remoteFileName) {
        if (null == remoteFileName)
            return -1;

        String remoteName = remoteFileName;
        InputStream is = null;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(DELETE_URL + remoteName).openConnection();
            // Delete uses shorter timeouts than the transfers: 10 s to connect and 30 s to read.
            con.setConnectTimeout(1000 * 10);
            con.setReadTimeout(1000 * 30);
            con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            con.connect();
            is = con.getInputStream();

            byte[] buffer = new byte[1024];

            // A single read fills at most 1024 bytes; trim strips the unused zero bytes, so a
            // reply of "0" compares equal to "0".
            is.read(buffer);

            String result = new String(buffer).trim();
            if (result.equals("0"))
                return 0;
            else
                return -1;
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            }
        }

        // Reached only after an exception was caught.
        return -1;
    }

    /**
     * Returns false for a missing, non-regular or unreadable source, or when the copy throws;
     * parent directories of the target are created first.
     */
    public boolean copyfile(File fromFile, File toFile, Boolean rewrite) {

        if (!fromFile.exists()) {
            return false;
        }

        if (!fromFile.isFile()) {
            return false;
        }
        if (!fromFile.canRead()) {
            return false;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        // When rewrite is false, an existing target is still opened by FileOutputStream, which
        // truncates it and writes the copy from the start.
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);

            byte[] bt = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); // 将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
            return true;

        } catch (Exception ex) {
            Logger.error(Constants.LOG_TAG, ex.getMessage(), ex);
            return false;
        }
    }
}
