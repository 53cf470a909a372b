// Stand-in for the download library com.yyxu.download: its record of one downloaded or
// downloading song, as the app's "downloaded" table stores it (DownloadSongsHelper).
package com.yyxu.download.services;

public class DownloadData {

    public String FileName;
    public String FileAuthor;
    public String FileURL;
    public String FileSongId;
    public String FileLogo;
    /** "true" once the file is on the device, "false" while it is still downloading. */
    public String isLocal;
    public String localPath;
    public String isRingtone;
}
