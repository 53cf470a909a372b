/*
 * Moves files between the device and an HTTP file server. upload() runs a multipart POST of one
 * local file on the calling thread, then reports through onUploadFinishLisener either the server
 * path built from the JSON reply, or failure. download() starts a DownloadThread, which calls
 * downloadFile and reports 0 or -1 through OnDownloadFinishLisener on that background thread,
 * deleting the partial file on failure. Each call opens and closes its own connection and streams,
 * and no state is kept in the instance between calls.
 */
package com.ralreno.onloc.filehttp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.NetConnectMan;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.JsonUtils;

/**
 * 文件上传下载管理类
 */
public class Fastdfs {
    //随机数
    public int getRandomNumber() {
        // nextInt(899999) gives 0..899998, so adding 100000 gives 100000..999998, always six
        // digits.
        Random random = new Random();
        int x = random.nextInt(899999);
        return x + 100000;
    }

    /**
     * 同步上传，结果通过监听器回调
     * @param filePaths
     * @param mfileType  文件类型
     * @param ctx
     * @param lisener
     */
    public void upload(String filePaths,String mfileType, Context ctx, onUploadFinishLisener lisener){
        // The entire HTTP upload finishes here, on the caller's thread, before the listener is
        // called.
        String url = uploadFileTemp(filePaths, mfileType, ctx);
        Log.d(AppConfig.logTag, "\u4e0a\u4f20\u6587\u4ef6\u540e\u8fd4\u56de\u7684URL="+url);
        if(lisener != null){
            // An empty result counts as failure, as does the text "null"; for example, a reply
            // with code "1" and an empty fileInfo array leaves "" and is reported as failure.
            if(TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)){
                lisener.onUploadFinish(false, null);
            }else{
                lisener.onUploadFinish(true, url);
            }
        }
        
        
    }
    /**
     * 上传文件
     * @param filePaths
     * @param mfileType  文件类型
     * @return
     */
    private String uploadFileTemp(String filePaths,String mfileType, Context ctx){
        String retStr = "";
        
        // new File never returns null, so this returns null exactly when the path does not exist,
        // before any connection is opened.
        File ifile = new File(filePaths);
        //如果文件不存在
        if (ifile != null && !ifile.exists())
            return null;
        
        // Only one path is ever added, so the loop below writes a single part named "file0".
        List<String> allFileNames = new ArrayList<String>();
        allFileNames.add(filePaths);
        
        HttpURLConnection   con = null;
        OutputStream        os = null;
        DataOutputStream    ds = null;
        DataInputStream     dis = null;
        InputStream         is = null;
        try{
            String randomNum = this.getRandomNumber()+"";
            // The random number goes straight after UPLOAD_URL, and the IMEI and file type are
            // concatenated as they are, with no URL encoding.
            String urlStr = NetConnectMan.UPLOAD_URL+randomNum+
                          "&imei="+DeviceUtils.getIMEI(ctx)+"&fileType="+mfileType+"&uploadType=0";
            Log.d(AppConfig.logTag, "urlString==="+urlStr);
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
                
            /** 设置http连接属性 */
            con.setDoOutput(true); // 使用 URL 连接进行输出
            con.setDoInput(true); // 使用 URL 连接进行输入
            con.setUseCaches(false); // 忽略缓存
            con.setRequestMethod("POST"); // 设置URL请求方法
            String requestContent = "multipart/form-data";
            // Each part opens with "--" plus this boundary, and the body ends with "--" plus the
            // boundary plus "--", so the boundary text must not appear in the file bytes.
            String boundary = "---------7d4a6d158c9"; // 定义数据分隔线
                
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            con.setRequestProperty("Charsert", "UTF-8");
            con.setRequestProperty("Content-Type", requestContent
                        + "; boundary=" + boundary);

            os = con.getOutputStream();
            ds = new DataOutputStream(os);
                
            /** 定义最后数据分隔线 */
            byte[] endData = ("\r\n--" + boundary + "--\r\n").getBytes();
                
            int filesNum = allFileNames.size();
            for(int i =0;i<filesNum;i++){
                String filePath = allFileNames.get(i);

                File ifile2 = new File(filePath);
                /** 往服务器端写文件 */
                    
                //设置数据格式
                StringBuilder sb = new StringBuilder();
                sb.append("Content-Disposition: form-data;name=");
                sb.append("\"");
                sb.append("file");
                sb.append(i);
                sb.append("\"");
                sb.append(";filename=");
                sb.append("\"");
                sb.append(ifile2.getName());
                sb.append("\"");
                sb.append("\r\n");
                sb.append("Content-Type:application/octet-stream\r\n\r\n");

                String t1 = "--";
                String t2= t1+boundary;
                // For part 0 and a file "a.jpg" the header reads: --boundary CRLF,
                // Content-Disposition: form-data;name="file0";filename="a.jpg" CRLF,
                // Content-Type:application/octet-stream, then a blank line before the raw bytes.
                String t3 = t2+"\r\n"+sb.toString();
                //写入文件头
                ds.write(t3.getBytes());
                //获得输入流，准备读取数据
                dis = new DataInputStream(new FileInputStream(ifile2));
                // The file is copied in 1024-byte chunks, and only the count actually read is
                // written, so the last short chunk is not padded.
                int bytes = 0;
                byte[] bufferOut = new byte[1024];
                while ((bytes = dis.read(bufferOut)) != -1) {
                    ds.write(bufferOut, 0, bytes);
                }
                //写入结束
                ds.write("\r\n".getBytes());
                // Closing and nulling the stream for each file keeps the finally block from
                // closing it a second time.
                dis.close();
                dis = null;
            }
                
            // 写上结尾标识
            ds.write(endData);
                
            // The body has to be flushed and closed before getResponseCode, which completes the
            // request and reads the status line.
            ds.flush();
            ds.close();
                
            /**
             * 获取响应码 200=成功 当响应成功，获取响应的流
             */
            int resCode = con.getResponseCode();
                
            JSONObject json;
            // Only HTTP 200 is parsed; any other status returns null, and upload() reports that as
            // failure.
            if (resCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                is = con.getInputStream();
                //定义缓冲区
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                //原始的服务器返回的byte[]数据
                byte[] raw = baos.toByteArray();
                baos.close();
                //字符编码转换
                String temp = new String(raw,"UTF-8");
                String repJStr = temp.trim();
                JSONObject json2 = JsonUtils.parseJson(repJStr);
                json = JsonUtils.getJsonObject(json2, "response");

                // Success requires a non-null "code" equal to "1"; any other code returns null at
                // once.
                if (!json.isNull("code") && "1".equals(json.getString("code"))) {
                    JSONArray ft = JsonUtils.getJsonArray(json, "fileInfo");
                    int size = ft.length();
                    for(int i=0;i<size;i++){
                        String fileName = "";
                        String aliasFileName = "";
                        String fileSize = "";
                        String fileSystemPath="";
                        JSONObject obj = ft.getJSONObject(i);
                        // getString throws when a key is missing, and the catch below turns that
                        // into a null result.
                        fileSystemPath = obj.getString("fileSystemPath");
                        fileName = obj.getString("fileName");
                        aliasFileName = obj.getString("aliasFileName");
                        fileSize = obj.getString("fileSize");
                        // retStr is overwritten on each entry, so the last fileInfo entry wins;
                        // e.g. fileSystemPath "g1/M00" and aliasFileName "x.jpg" give
                        // "g1/M00/x.jpg".
                        retStr = StringUtil.repNull(fileSystemPath).concat("/").concat(StringUtil.repNull(aliasFileName));
                    }
                } else {
                    return null;
                }
                //关闭资源
                if (baos != null)
                    baos.close();
                if (is != null)
                    is.close();
            } else {
                return null;
            }
            }catch (Exception e){
                Log.d(AppConfig.logTag, "\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25"+e);
                 e.printStackTrace();
                return null;
            }finally{
                // The streams are closed in order and then the connection is disconnected, with
                // close errors only logged so they never change the returned value.
                try {
                    if (os != null)
                        os.close();
                    if (ds != null)
                        ds.close();
                    if (dis != null)
                            dis.close();
                    if (is != null)
                            is.close();
                    if (con != null)
                            con.disconnect();
                } catch (IOException ex) {
                   Log.e(AppConfig.logTag, ex.getMessage(), ex);
                }
            }
         return retStr;
    }

    /**
     * Receives true with the server path, or false with null, on the same thread that called
     * upload().
     */
    public interface onUploadFinishLisener{
        /**
         * 通知上传完毕
         * @param success
         * @param fileDownloadUrl 文件下载URL
         */
        public void onUploadFinish(boolean success, String fileDownloadUrl);
    }
    
    /**
     * 下载完毕监听器
     *
     */
    public interface OnDownloadFinishLisener{
        /**
         * 通知下载完毕
         * @param success
         */
        public void onDownloadFinish(boolean success);
    }

    /**
     * 下载文件
     * @param fileUrl 文件下载的http url
     * @param dstPath 下载到本地的路径
     */
    public void download(String fileUrl, String dstPath, OnDownloadFinishLisener lisener){
        // Returns at once; the listener is then called on the new thread, not on the caller's.
        DownloadThread t = new DownloadThread(fileUrl, dstPath, lisener);
        t.start();
    }
    
    /**
     * This is a non-static inner class, so each thread holds a reference to the Fastdfs that
     * started it.
     */
    class DownloadThread extends Thread{
        private String m_imgUrl;
        private String m_dstFilePath;
        private OnDownloadFinishLisener mLisener;
        public DownloadThread(String imgUrl, String dstFilePath, OnDownloadFinishLisener lisener){
            this.m_imgUrl = imgUrl;
            this.m_dstFilePath = dstFilePath;
            this.mLisener = lisener;
        }
        @Override
        public void run() {
            try {
                int result = downloadFile(this.m_imgUrl, this.m_dstFilePath);
                if(this.mLisener!=null){
                    // The partial file is deleted only when a listener was given, because the
                    // whole result branch sits inside the listener check.
                    if(result ==0){//下载成功
                        this.mLisener.onDownloadFinish(true);
                    }else{//下载失败
                        deleteF(this.m_dstFilePath);
                        this.mLisener.onDownloadFinish(false);
                    }
                }
            } catch (Exception e) {
              Log.e(AppConfig.logTag, e.getMessage(), e);
              if(this.mLisener!=null){
                  this.mLisener.onDownloadFinish(false);
              }
            } 
        }
    }
    
    /**
     * Returns true whenever the file existed, whatever file.delete() returned; a null path or a
     * missing file gives false.
     */
    private static boolean deleteF(String filePath){
        boolean flag = false;
        if(filePath!=null){
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
                flag = true;
            }
        }
        return flag; 
    }
    
    /**
     * Return code:
     * 0:success
     * -1:other failure
     * 
     * @param downloadUrl
     * @param dstPath
     * @return
     */
    public int downloadFile(String downloadUrl, String dstPath){
        // -1 is the default, so null arguments, or any failure before the copy finishes, return
        // -1.
        int retCode = -1;
        
        if(downloadUrl!=null && dstPath!=null){
            InputStream ins = null;
            HttpURLConnection conn=null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read timeouts are 180000 ms, which is three minutes each.
                conn.setConnectTimeout(180000);
                conn.setReadTimeout(180000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                // HttpURLConnection throws from getInputStream for error statuses such as 404, and
                // the catch below turns that into -1.
                ins = conn.getInputStream();
                
                File dstF = new File(dstPath);
                // dstPath must have a parent directory; missing directories are created first, and
                // if that fails the FileOutputStream below throws.
                File dir = dstF.getParentFile();
                if(!dir.exists()){
                    dir.mkdirs();
                }
                
                // An existing file at dstPath is truncated and overwritten.
                fos = new FileOutputStream(dstF);
                byte[] buffer = new byte[1024];
                int len = 0;
                while((len=ins.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                // Reached only after the whole response body has been written to disk.
                retCode = 0;
                
            } catch (Exception e) {
                Log.e(AppConfig.logTag, e.getMessage(), e);
            }finally{
                try {
                    if(ins!=null){
                        ins.close();
                    }
                    if(fos!=null){
                        fos.close();
                    }
                    if(conn!=null){
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Log.e(AppConfig.logTag, e.getMessage(), e);
                }
            }
        }
        return retCode;
    }
}
