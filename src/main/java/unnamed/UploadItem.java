package unnamed;

/**
 * One file of an upload queue: what the page gave for it, and how its upload goes.
 */
public class UploadItem {
    /** The page's description of the file (fileId, filePath, serverUrl). */
    public JsonObject fileInfo;
    public String fileId;
    public String filePath;
    /** Where the file is posted; empty for the media server's default. */
    public String serverUrl;
    public long uploadLength;
    public long totalLength;
    /** Empty while uploading, then "YES" or "NO". */
    public String isSuccess = "";
    public String error = "";
}
