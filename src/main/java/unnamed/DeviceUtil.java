package unnamed;

import android.net.Uri;

import com.ralreno.oncon.application.MyApplication;
import com.ringdroid.soundfile.CheapAMR;

import java.io.File;

/**
 * Small helpers about the device's files: the length of a recorded voice file, the local path of
 * a picked file, and a mobile number in the form shown when no contact name is known.
 */
public class DeviceUtil {

    /** Bytes of a .caf voice file's header, and its bytes per second of speech. */
    private static final int CAF_HEADER = 68;
    private static final int CAF_BYTES_PER_SECOND = 1900;
    /** AMR-NB frames per second. */
    private static final int AMR_FRAMES_PER_SECOND = 50;

    /** Whole seconds a recorded voice file (.amr or .caf) plays; 0 when unknown. */
    public static int getAudioDuration(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        String lower = path.toLowerCase();
        try {
            if (lower.endsWith(".amr")) {
                return amrSeconds(file);
            } else if (lower.endsWith(".caf")) {
                // the recorder (IlbcRecorder) writes AMR under the .caf name; an iLBC CAF is measured by its bytes
                try {
                    return amrSeconds(file);
                } catch (java.io.IOException notAmr) {
                    return (int) Math.ceil(Math.max(0, file.length() - CAF_HEADER) / (double) CAF_BYTES_PER_SECOND);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return 0;
    }

    private static int amrSeconds(File file) throws java.io.IOException {
        CheapAMR amr = new CheapAMR();
        amr.ReadFile(file);
        return (int) Math.ceil(amr.getNumFrames() / (double) AMR_FRAMES_PER_SECOND);
    }

    /** The local file path of a picked content or file uri; null when it has none. */
    public static String getDisplayName(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return DensityUtil.getRealPathFromUri(MyApplication.getInstance(), uri);
    }

    /** The number as shown where no contact name is known (see ContactNameResolver). */
    public static String maskAfterPrefix(String mobile) {
        return StringUtils.transferHomeShown(mobile);
    }
}
