/*
 * Downloads the server's custom skin package as a zip, unpacks and applies it, and notifies tab
 * listeners so tabs can be redrawn. startUpdate runs this on one background thread and ignores
 * calls while that thread is alive. The zip lives at a fixed path under ZipHelper.customZipDir. It
 * is removed before the download and again after a successful apply.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.SkinRejectData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinUpdater {

    private static Thread updateThread;
    private static final Object lock = new Object();

    public static void startUpdate() {
        if (!AppConfig2.updateSkinEnabled) { return; }
        try {
            if (updateThread != null && updateThread.getState() != Thread.State.TERMINATED) {return;}
            synchronized (lock) {
                if (updateThread != null && updateThread.getState() != Thread.State.TERMINATED) {return;}
                updateThread = new Thread(){
                    @Override
                    public void run() {
                        downloadSkin();
                    }
                };
                updateThread.start();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void downloadSkin() {
        try {
            OnconServiceClient onconServiceClient = new OnconServiceClient(MyApplication.getInstance());
            ServiceResult serviceResult = onconServiceClient.getAppModel();
            if ("0".equals(serviceResult.getCode()) && serviceResult.getData() != null) {
                SkinRejectData rejectData = (SkinRejectData) serviceResult.getData();
                // An empty skin url means there is nothing to download, so the current skin stays.
                if (TextUtils.isEmpty(rejectData.skin_url)) {return;}
                String skinPath = ZipHelper.customZipDir + "cstm.zip";
                File toDelete = new File(skinPath);
                // A leftover zip from an earlier run is removed so the download writes a fresh
                // file.
                if (toDelete.exists()) {
                    toDelete.delete();
                }
                FileDownloader downloader = new FileDownloader();
                downloader.filePath = new File(skinPath).getAbsolutePath();
                downloader.url = rejectData.skin_url;
                // Because of the &&, the zip is unpacked only after a download that returned true.
                // If either step fails, nothing below runs and the new version is not recorded.
                if (downloader.download() && SkinLoader.unzipAndApply(new File(skinPath))) {
                    if (new File(skinPath).exists()) {
                        new File(skinPath).delete();
                    }
                    try {
                        // Listeners are copied before the loop and each call has its own try, so
                        // one failing listener does not stop the others.
                        List<TabSpecListener> listeners = new ArrayList<TabSpecListener>();
                        listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CHANGE_TABSPEC"));
                        for (TabSpecListener listener : listeners) {
                            try {
                                if (listener != null) {
                                    listener.onTabSpecChanged();
                                }
                            } catch (Exception ex) {
                                Log.e(AppConfig2.logTag, ex.getMessage(), ex);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(AppConfig2.logTag, ex.getMessage(), ex);
                    }
                    // The version is stored only after a successful apply.
                    AccountData.getInstance().setCurrVersion(rejectData.skin_version);
                    // When SkinLoader.hasBlackFantacySkin returns true, the default skin is
                    // applied on top of the one just unpacked.
                    if (SkinLoader.hasBlackFantacySkin()) {
                        SkinLoader.applyDefaultSkin();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

}
