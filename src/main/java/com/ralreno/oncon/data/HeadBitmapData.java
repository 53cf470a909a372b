/*
 * Supplies per-contact head bitmaps keyed by mobile. Lookups try a capped soft-reference memory
 * cache, then built-in drawables for a few fixed keys and organization codes, then a png in the
 * app's pic/head directory. With checkUpdate, loadHeadBitmap queues one HeadBitmapUpdateThread per
 * normalized key on a three-thread pool. That task asks OnconServiceClient whether the photo
 * changed, downloads it, reloads the file into the cache, calls every registered callback and then
 * deregisters. mThreads is reached through threadDataOper, and getBitmap4Noti combines this class
 * with GroupHeadBitmapData.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.data.db.PerInfoHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileDownloader;
import unnamed.SpacedBase64;
import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.BitmapLoader;
import unnamed.DensityUtil;
import unnamed.StringUtils;
import unnamed.ChatSessionManager;
import unnamed.HeadVersionCache;
import unnamed.OnconServiceClient;

public class HeadBitmapData {

    public static HeadBitmapData instance = null;

    /**
     * Lazily creates the shared instance; defaultBM is decoded from MyApplication's resources at
     * that moment.
     */
    public static HeadBitmapData getInstance() {
        if (instance == null) {
            instance = new HeadBitmapData();
        }

        return instance;
    }


    /**
     * Per-key update task submitted to pool rather than started as its own thread. Callbacks may
     * be added while it waits or runs. run copies the list once, so a callback added after that
     * copy but before the task deregisters is not called by this run.
     */
    public class HeadBitmapUpdateThread extends Thread {
        public String mobile = null;
        public ArrayList<LoadHeadBitmapCallback> mCallbacks;

        public HeadBitmapUpdateThread(String mobile) {
            this.mobile = mobile;
            mCallbacks = new ArrayList<>();
        }

        /**
         * Locks on the task itself, the same lock run uses when copying the list.
         */
        public synchronized void addCallback(LoadHeadBitmapCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void run() {
            setPriority(2);

            // 尝试更新头像
            checkHeadBitmapUpdate(mobile);

            // 加载头像文件
            Bitmap bitmap = null;
            // The file is read whether or not the update replaced it. When the file is missing or
            // undecodable, the cached entry is removed so an older image is not served from
            // memory.
            String localPath = getBitmapLocalPath(mobile);
            File file = new File(localPath);
            if (file.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(localPath);
                } catch (Error E) {
                    Log.e(AppConfig2.logTag, E.getMessage(), E);
                }
            }

            if (bitmap != null) {
                // Goes through the owning instance's synchronized putBitmapIntoMap, which keeps
                // keys and the capacity check in step.
                putBitmapIntoMap(mobile, bitmap);// 放入map
            } else {
                mBitmapMap.remove(mobile);
            }
            ArrayList<LoadHeadBitmapCallback> callbacks;
            synchronized (this) {
                // Copying under the lock lets the callbacks run without holding it.
                callbacks = new ArrayList<>(mCallbacks);
            }
            for (LoadHeadBitmapCallback callback : callbacks) {
                // Runs on the pool thread; bitmap is null when no file could be decoded.
                callback.headBitmapLoaded(mobile, bitmap);
            }
            // Deregistering last lets the next checkUpdate request for this key create and start a
            // fresh task.
            threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);
        }
    }

    /**
     * Pause flag and monitor: pause only sets the flag, and resume clears it and wakes every
     * thread waiting on pauseLock.
     */
    public final Object pauseLock = new Object();
    public final AtomicBoolean paused = new AtomicBoolean(false);

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public AtomicBoolean getPause() {
        return paused;
    }

    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * Synchronous load from memory, a built-in drawable or the file; no network check and no task
     * is queued.
     */
    public Bitmap loadHeadBitmapWithoutCheckUpdate(String mobile) {
        return loadHeadBitmap(mobile, false, null);
    }

    // 加载位图
    public synchronized Bitmap loadHeadBitmap(String mobile, boolean checkUpdate, LoadHeadBitmapCallback callback) {
        // A null or empty mobile gives null. Without checkUpdate, the lookup is synchronous under
        // the normalized key, and any callback runs on the caller's thread with that result,
        // possibly null. Keys "800" and teamHeadId are also synchronous but unnormalized. Every
        // other key returns null at once and delivers later through the callback on a pool thread,
        // so two requests for one key before its task finishes share one task and both callbacks
        // fire.
        Bitmap bitmap = null;

        // 检查参数
        if (mobile == null || mobile.equals("")) {
            return null;
        }

        // 不检查更新时直接从文件加载
        if (!checkUpdate) {
            bitmap = loadHeadBitmapFromFile(StringUtils.normalizeKey(mobile));
            if (callback != null) {
                callback.headBitmapLoaded(StringUtils.normalizeKey(mobile), bitmap);
            }
            return bitmap;
        }

        // 系统账号
        if ("800".equals(mobile)) {
            bitmap = loadHeadBitmapFromFile(mobile);
            if (callback != null) {
                callback.headBitmapLoaded(mobile, bitmap);
            }
            return bitmap;
        }

        // 团队账号
        if (mobile.equals(AppConfig2.teamHeadId)) {
            bitmap = loadHeadBitmapFromFile(mobile);
            if (callback != null) {
                callback.headBitmapLoaded(mobile, bitmap);
            }
            return bitmap;
        }

        // 更新头像
        HeadBitmapUpdateThread thread = threadDataOper(StringUtils.normalizeKey(mobile), THREAD_DATA_OPER_GET, null);

        // True means a task for this key is already registered; it is cleared only when a new task
        // is created, marking that task as needing a start.
        boolean isHeadBitmapUpdateThreadRunning = true;
        if (isHeadBitmapUpdateThreadRunning && thread == null) {
            isHeadBitmapUpdateThreadRunning = false;
            thread = new HeadBitmapUpdateThread(StringUtils.normalizeKey(mobile));
            threadDataOper(StringUtils.normalizeKey(mobile), THREAD_DATA_OPER_PUT, thread);
        }
        if (callback != null) {
            thread.addCallback(callback);
        }

        // The task is submitted only after the callback is registered, so run's copy of the
        // callback list includes it.
        if (!isHeadBitmapUpdateThreadRunning) {
            threadDataOper(StringUtils.normalizeKey(mobile), THREAD_DATA_OPER_START, null);
        }

        return null;
    }

    /**
     * Runs update tasks, at most POOL_CAPACITY at once; further tasks wait in the executor's
     * queue.
     */
    public ExecutorService pool = Executors.newFixedThreadPool(HeadBitmapData.POOL_CAPACITY);// 固定数量线程池
    public ExecutorService pool2 = Executors.newFixedThreadPool(HeadBitmapData.POOL_CAPACITY);// 固定数量线程池

    /**
     * Single synchronized entry point to mThreads. GET, PUT and REMOVE return what the map
     * returns, and PUT gives the previous task. START submits the registered task to pool only if
     * the key is still present. START and unknown codes return null.
     */
    public synchronized HeadBitmapUpdateThread threadDataOper(String key, int oper, HeadBitmapUpdateThread th) {
        switch (oper) {
            case THREAD_DATA_OPER_GET: {
                return mThreads.get(key);
            }
            case THREAD_DATA_OPER_PUT: {
                return mThreads.put(key, th);
            }
            case THREAD_DATA_OPER_REMOVE: {
                return mThreads.remove(key);
            }
            case THREAD_DATA_OPER_START: {
                if (mThreads.containsKey(key)) {
                    Thread t = mThreads.get(key);
                    pool.execute(t);
                }
                break;
            }
        }

        return null;
    }

    /**
     * Lookup order is a live memory entry, then built-in drawables for "800", teamHeadId and
     * "901", then an organization whose enter_code equals the key, then the png at
     * getBitmapLocalPath. Whatever is found is cached under the given key; null means nothing
     * matched or the file failed to decode.
     */
    public Bitmap loadHeadBitmapFromFile(String mobile) {
        Bitmap bitmap = null;

        if (mBitmapMap.containsKey(mobile)) {
            bitmap = mBitmapMap.get(mobile).get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        if (mobile.equals("800")) {
            Drawable d = MyApplication.getInstance().getResources().getDrawable(R.drawable.oncon_team);
            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
                putBitmapIntoMap(mobile, bitmap);
                return bitmap;
            }
        } else if (mobile.equals(AppConfig2.teamHeadId)) {
            Drawable d = MyApplication.getInstance().getResources().getDrawable(R.drawable.oncon_team);
            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
                putBitmapIntoMap(mobile, bitmap);
                return bitmap;
            }
        } else if (mobile.equals("901")) {
            Drawable d = MyApplication.getInstance().getResources().getDrawable(R.drawable.head_901);
            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
                putBitmapIntoMap(mobile, bitmap);
                return bitmap;
            }
        } else {
            // The organization list is read from the account's database on every cache miss for an
            // ordinary key.
            OrgHelper helper = new OrgHelper(AccountData.getInstance().getUsername());
            if (helper != null) {
                ArrayList<Orgnization> orgList = helper.findAll();
                if (orgList != null) {
                    for (Orgnization org : orgList) {
                        if (org.enter_code.equals(mobile)) {
                            Drawable d = MyApplication.getInstance().getResources().getDrawable(R.drawable.enter_noti);
                            if (d != null) {
                                bitmap = ((BitmapDrawable) d).getBitmap();
                                putBitmapIntoMap(mobile, bitmap);
                                return bitmap;
                            }
                        }
                    }
                }
            }
            // Reached when no organization code matched.
            String localPath = getBitmapLocalPath(mobile);
            File file = new File(localPath);
            if (file.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(localPath);
                    if (bitmap != null) {
                        putBitmapIntoMap(mobile, bitmap);
                        return bitmap;
                    }
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                } catch (Error E) {
                    Log.e(AppConfig2.logTag, E.getMessage(), E);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless AppConfig2.enableHeadUpdate is set. It sends the stored timestamp, or an
     * empty one when there is no person record or its timestamp is null. Status "0" with flag "0"
     * leads to fetching the photo list, storing the new values and timestamp, downloading the
     * small head and deleting any big head file. Status "0" with another flag only records the
     * timestamp that was sent. Any failure, including an Error, is swallowed.
     */
    public void checkHeadBitmapUpdate(String mobile) {
        if (AppConfig2.enableHeadUpdate) {
            PerInfoHelper helper = new PerInfoHelper(MyApplication.getInstance().getApplicationContext(), AccountData.getInstance().getUsername());
            PersonInfoData pid = helper.mobileFindPerson(mobile);
            OnconServiceClient m = new OnconServiceClient(MyApplication.getInstance().getApplicationContext());
            String timestamp = "";
            if (pid != null) {
                timestamp = pid.timestamp;
                if (timestamp == null) {
                    timestamp = "";
                } else {
                    // 如果本地图片不存在，时间戳设置为空然后重新加载图片
                    File bitmaplocalPathFile = new File(getBitmapLocalPath(mobile));
                    if (!bitmaplocalPathFile.exists()) {
                        timestamp = "";
                    }
                }
            }
            JSONObject datas = m.checkPhotoUploaded("1", mobile, timestamp, AccountData.getInstance().getSessionId());

            if (datas != null) {
                try {
                    String status = datas.getString("status");
                    String flag = datas.getString("flag");

                    if ("0".equals(status)) {
                        if ("0".equals(flag)) {
                            JSONObject dataList = m.queryContactPhoto(mobile, "1", AccountData.getInstance().getSessionId());
                            if (dataList != null) {
                                status = dataList.getString("status");
                                if ("0".equals(status)) {
                                    if (dataList.has("imglist")) {
                                        if (dataList.getJSONArray("imglist").length() > 0) {
                                            JSONArray content = dataList.getJSONArray("imglist");
                                            String newtimestamp = dataList.getString("timestamp");

                                            String newhead = "";
                                            String newbighead = "";

                                            // Entries with sizetype "1" supply the small-head
                                            // value that downloadAvatar fetches, and "2" the big
                                            // one; a repeated type keeps the last entry and a
                                            // missing one leaves an empty string.
                                            for (int i = 0; i < content.length(); i++) {
                                                JSONObject head = content.getJSONObject(i);
                                                String sizetype = head.getString("sizetype");
                                                if ("1".equals(sizetype))
                                                    newhead = head.getString("photo_content");
                                                else if ("2".equals(sizetype))
                                                    newbighead = head.getString("photo_content");
                                            }
                                            if (pid != null) {
                                                helper.updateAvatar(mobile, newhead, newtimestamp, newbighead, newtimestamp);
                                            } else {
                                                helper.add(mobile, "", newhead, newtimestamp, newbighead, newtimestamp);
                                            }

                                            // 下载头像文件
                                            downloadAvatar(mobile, newhead);
                                            HeadVersionCache.getInstance().refreshVersion(mobile);

                                            // Delete big head image when
                                            // receive head refresh signal.
                                            String bigBitmapLocalPath = getBigBitmapLocalPath(mobile);
                                            File bigHeadFile = new File(bigBitmapLocalPath);
                                            if (bigHeadFile.exists()) {
                                                bigHeadFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (pid != null) {
                            // Only the timestamp sent in the request is stored, updating the
                            // existing record or creating one.
                            helper.updateTime(timestamp, mobile);
                        } else {
                            helper.add(mobile, "", timestamp);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Builds <root>/<package>/pic/head/<key>.png, with external storage as root when DeviceInfo
     * reports the SD card mounted and the app files directory otherwise; key "abc" ends in
     * pic/head/abc.png. The directory is created as a side effect, so even a lookup touches
     * storage.
     */
    public static String getBitmapLocalPath(String mobile) {
        String dir_path = "";
        String sdRoot = "";
        if (DeviceInfo.isSdCardMounted()) {
            sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getApplicationContext().getPackageName() + File.separator + "pic" + File.separator
                    + "head" + File.separator;
            dir_path = sdRoot;
        } else {
            dir_path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + MyApplication.getInstance().getApplicationContext().getPackageName() + File.separator
                    + "pic" + File.separator + "head" + File.separator;
        }

        File dir_path_file = new File(dir_path);
        if (!dir_path_file.exists()) {
            dir_path_file.mkdirs();
        }
        return dir_path + mobile + ".png";
    }

    /**
     * Same scheme for large heads, but the directory is pic/bighead on external storage and
     * bigpic/head internally.
     */
    public static String getBigBitmapLocalPath(String mobile) {
        String dir_path = "";
        String sdRoot = "";
        if (DeviceInfo.isSdCardMounted()) {
            sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getApplicationContext().getPackageName() + File.separator + "pic" + File.separator
                    + "bighead" + File.separator;
            dir_path = sdRoot;
        } else {
            dir_path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + MyApplication.getInstance().getApplicationContext().getPackageName() + File.separator
                    + "bigpic" + File.separator + "head" + File.separator;
        }

        File dir_path_file = new File(dir_path);
        if (!dir_path_file.exists()) {
            dir_path_file.mkdirs();
        }
        return dir_path + mobile + ".png";
    }

    /**
     * Returns a decoded bitmap, not a path: the key is the full file name in the cstmzip
     * directory, with no extension added. The result goes straight into mBitmapMap without a keys
     * entry, so it takes no part in the eviction order.
     */
    public Bitmap getCSTMBitmapLocalPath(String mobile) {
        String dir_path = "";
        if (DeviceInfo.isSdCardMounted()) {
            dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getPackageName() + File.separator + "oncon" + File.separator + "cstmzip" + File.separator;
        } else {
            dir_path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + MyApplication.getInstance().getApplicationContext().getPackageName() + File.separator + "oncon" + File.separator + "cstmzip" + File.separator;
        }
        File dir_path_file = new File(dir_path);
        if (!dir_path_file.exists()) {
            dir_path_file.mkdirs();
        }
        String path = dir_path + mobile;
        File fp = new File(path);
        if (fp.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mBitmapMap.put(mobile, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Decodes SpacedBase64 text to image bytes and saves the full-size bitmap. The old file is
     * deleted before decoding, so a decode or save failure returns null and leaves no file.
     */
    public Bitmap saveBigBitmapToLocal(String mobile, String file) {
        byte[] datas = SpacedBase64.decode(file);
        String localPath = getBigBitmapLocalPath(mobile);
        File f = new File(localPath);
        if (f.exists()) {
            f.delete();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        if (bitmap == null) {
            return null;
        }
        try {
            BitmapLoader.getInstance().saveBitmap(localPath, bitmap);
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * The existing file is deleted first, and a failed download removes any partial file.
     * Afterwards the path holds the new image or nothing, and the update task then drops the cache
     * entry.
     */
    private void downloadAvatar(String mobile, String url) {
        FileDownloader downloader = new FileDownloader();
        downloader.filePath = getBitmapLocalPath(mobile);
        downloader.url = url;
        File file = new File(downloader.filePath);
        if (file.exists()) {
            file.delete();
        }

        if (!downloader.download()) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }
    }

    /**
     * Like saveBigBitmapToLocal but for the small-head path; the bitmap is downsampled and a
     * HeadVersionCache refresh follows on success.
     */
    private Bitmap saveBitmapToLocal(String mobile, String file) {
        byte[] datas = SpacedBase64.decode(file);
        String localPath = getBitmapLocalPath(mobile);
        File f = new File(localPath);
        if (f.exists()) {
            f.delete();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two-pass decode: the first pass fills only the bounds in options, DensityUtil picks
        // inSampleSize from them, and the second pass decodes the downsampled bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        options.inSampleSize = DensityUtil.calculateInSampleSize(options, -1, 32400);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        if (bitmap == null) {
            return null;
        }
        try {
            BitmapLoader.getInstance().saveBitmap(localPath, bitmap);
        } catch (IOException e) {
            return null;
        }
        HeadVersionCache.getInstance().refreshVersion(mobile);
        return bitmap;
    }

    /**
     * 从头像文件获得位图
     *
     * @param fileName
     * @return
     */
    public static Bitmap loadRoundBitmapFromFile(String fileName) {
        // Plain decode despite the name, with no rounding applied; returns null for a null name or
        // an undecodable file.
        Bitmap bitmap = null;

        if (fileName == null) {
            return null;
        }

        bitmap = BitmapFactory.decodeFile(fileName);

        if (bitmap != null) {
            return bitmap;
        }

        return null;
    }

    /**
     * Receives the key and a bitmap that may be null; on the update path it is invoked on a pool
     * thread.
     */
    public interface LoadHeadBitmapCallback {
        public void headBitmapLoaded(String mobile, Bitmap bm);
    }

    /**
     * 缓存位图
     */
    public static final int MAP_CAPACITY = 50;
    /**
     * Number of update tasks run at once; pool is built from it during field initialization, which
     * works because it is a static constant.
     */
    public static final int POOL_CAPACITY = 3;
    /**
     * Maps a normalized key to its pending or running update task, one per key while registered.
     */
    public Map<String, HeadBitmapUpdateThread> mThreads = null;
    /**
     * Head cache keyed by mobile; entries cleared by the garbage collector are treated as misses.
     */
    public Map<String, SoftReference<Bitmap>> mBitmapMap = null;
    /**
     * Insertion order of cached keys; index 0 is evicted first.
     */
    public ArrayList<String> keys = new ArrayList<String>();

    /**
     * Operation codes for threadDataOper.
     */
    public final int THREAD_DATA_OPER_GET = 0;
    public final int THREAD_DATA_OPER_PUT = 1;
    public final int THREAD_DATA_OPER_REMOVE = 2;
    public final int THREAD_DATA_OPER_START = 3;

    /**
     * Fallback returned by getBitmap4Noti.
     */
    private Bitmap defaultBM = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.im_online);

    public HeadBitmapData() {
        // Synchronized wrappers, since both maps are touched from pool threads as well as from
        // callers.
        mBitmapMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        mThreads = Collections.synchronizedMap(new HashMap<String, HeadBitmapUpdateThread>());
    }

    /**
     * 向缓存里放入对象
     *
     * @param key
     * @param bm
     */
    public synchronized void putBitmapIntoMap(String key, Bitmap bm) {
        // Oldest-first eviction at MAP_CAPACITY. Evicted bitmaps are only dropped, not recycled,
        // and some entries are bitmaps of resource drawables. Exceptions are swallowed.
        try {
            if (mBitmapMap.size() >= MAP_CAPACITY) {
                // 删除最早放入的key
                String key_del = keys.get(0);
                mBitmapMap.remove(key_del);
                keys.remove(0);
            }
            // 放入新对象
            keys.add(key);
            mBitmapMap.put(key, new SoftReference<Bitmap>(bm));

        } catch (Exception e) {
        }
    }

    public Bitmap getBitmap4Noti(String userName) {
        // A name ChatSessionManager knows as a group gets the member composite; any other name
        // gets its single head without an update check. Either result is rounded with
        // headimageview_round_width, and a null result or any exception yields defaultBM.
        Bitmap bitmap = null;
        try {
            SIXmppGroupInfo group = ChatSessionManager.getInstance()
                    .getGroup(userName);
            if (group != null) {
                bitmap = GroupHeadBitmapData.getInstance()
                        .loadHeadBitmap(userName,
                                group.getAllMembers());
            } else {
                bitmap = getInstance().loadHeadBitmapWithoutCheckUpdate(
                        userName);
            }
            bitmap = DensityUtil.toRoundBitmap(bitmap, MyApplication
                    .getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.headimageview_round_width));
        } catch (Exception e){

        }
        return bitmap == null ? defaultBM : bitmap;
    }
}
