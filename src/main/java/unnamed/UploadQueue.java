package unnamed;

import java.util.ArrayList;

/**
 * The files of one page upload and the progress of all of them together.
 */
public class UploadQueue {
    public final ArrayList<UploadItem> items = new ArrayList<UploadItem>();
    public long uploadLength;
    public long totalLength;
    /** Empty while uploading, then "YES" (every file arrived) or "NO". */
    public String isSuccess = "";
    public String error = "";
}
