package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Unpacks a downloaded skin archive and applies it. The archive holds skin.json (the SkinConfig:
 * pages with their buttons, and the work data entries), plus the images, colors.properties and
 * strings.properties that SkinManager reads. The parsed SkinConfig is stored under SKIN_DIR.
 */
public class SkinLoader {

    /** SerializableFileStore key of the current SkinConfig. */
    public static final String SKIN_DIR = "skin_config";

    private static final String FOLDER = "skin";
    private static final String CONFIG_FILE = "skin.json";
    /** Marker file of the dark "black fantacy" look, which this app shows in its default look. */
    private static final String BLACK_FANTACY = "black_fantacy";

    public static File getSkinFolder(Context context) {
        return new File(context.getFilesDir(), FOLDER);
    }

    /** Unpacks the archive over the current skin, stores its config and applies it. */
    public static boolean unzipAndApply(File archive) {
        Context context = MyApplication.getInstance();
        File folder = getSkinFolder(context);
        deleteTree(folder);
        if (!ZipFileUtils.unzipFiles(archive.getAbsolutePath(), folder.getAbsolutePath())) {
            return false;
        }
        File configFile = new File(folder, CONFIG_FILE);
        if (configFile.isFile()) {
            Reader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
                SkinConfig config = new Gson().fromJson(reader, SkinConfig.class);
                if (config == null || !SerializableFileStore.saveObject(config, SKIN_DIR, context)) {
                    return false;
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                return false;
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception e) {
                }
            }
        }
        SkinManager.getInstance().applySkin();
        return true;
    }

    public static boolean hasBlackFantacySkin() {
        return new File(getSkinFolder(MyApplication.getInstance()), BLACK_FANTACY).exists();
    }

    /** Drops the skin's look (images, colours, strings) but keeps its pages, and restyles. */
    public static void applyDefaultSkin() {
        File folder = getSkinFolder(MyApplication.getInstance());
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!CONFIG_FILE.equals(file.getName())) {
                    deleteTree(file);
                }
            }
        }
        SkinManager.getInstance().applySkin();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
