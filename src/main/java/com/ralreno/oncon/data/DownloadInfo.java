/*
 * Record of how much one download thread has fetched for a path, with an optional _id; the
 * constructors only assign the values given.
 */
package com.ralreno.oncon.data;

public class DownloadInfo {
    /**线程id*/
    public int threadid;

    /**路径*/
    public String path;

    /** 下载的总量 */
    public int downloadlength;

    /**
     * Stays 0 unless the four-argument constructor sets it.
     */
    public int _id;


    public DownloadInfo() {
        super();
    }

    public DownloadInfo(int threadid, String path, int downloadlength) {
        super();
        this.threadid = threadid;
        this.path = path;
        this.downloadlength = downloadlength;
    }


    public DownloadInfo(int _id, int threadid, String path, int downloadlength) {
        this._id = _id;
        this.threadid = threadid;
        this.path = path;
        this.downloadlength = downloadlength;
    }
}
