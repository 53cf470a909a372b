/*
 * Describes one upload request: the caller sets the local path and type, and a successful upload
 * fills in the remote id.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

public class FastData {
    public static int SCAN_TYPE = 2;
    public static int VODIO_TYPE = 3;
    public static int AUDIO_TYPE = 1;
    public static int IMAGE_TYPE = 0;
    //input
    public int fileType = -1;
    public String localfilePath = "";
    //output
    public String remotefilePath = "";

}
