package unnamed;

/**
 * One file download of a page (FileDownloader.start): where from and to, and how it went.
 */
public class DownloadInfo {
    public String url;
    public String dirPath;
    public String filePath;
    public long downloadLength;
    /** -1 when the server does not say. */
    public long totalLength = -1;
    /** "YES" or "NO" once finished. */
    public String isSuccess;
    /** The HTTP status code, as text. */
    public String code;
    public String error;
}
