/*
 * Builds a group avatar by drawing up to four member heads as a two-by-two grid over the
 * grouprenbg background, and keeps the results in a capped soft-reference cache keyed by group id.
 * loadHeadBitmap checks that cache first and then gathers member keys. It fetches each head
 * through loadPersonHead, which reads HeadBitmapData without an update check and rounds the head
 * or substitutes qmen. It finally stores the composite with putBitmapIntoMap. Grid size and
 * margins come from the background bitmap and two dimension resources read when the singleton is
 * created.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.application.MyApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DensityUtil;
import unnamed.ChatSessionManager;

/**
 * 组图标
 *
 */
public class GroupHeadBitmapData {

    public static GroupHeadBitmapData instance = null;

    /**
     * Lazily creates the shared instance; the bitmaps and dimensions below are read from
     * MyApplication's resources at that moment, so the application instance must already exist.
     */
    public static GroupHeadBitmapData getInstance() {
        if (instance == null) {
            instance = new GroupHeadBitmapData();
        }

        return instance;
    }

    /**
     * Background of every composite: its width and height become bgw and bgh, and its
     * Bitmap.Config is reused for the composite.
     */
    public Bitmap groupbg = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.grouprenbg);

    /**
     * Shared fallback tile for members without a head bitmap; the same instance is drawn every
     * time.
     */
    public Bitmap qmen = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.qmen);

    /**
     * Margin between the outer edge and the tiles. With bgw = 100, outspace = 4 and inspace = 2,
     * the top-left tile fills (4,4)-(48,48) and the top-right tile fills (52,4)-(96,48).
     */
    private int outspace = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_out_space);

    /**
     * Each tile stops this many pixels short of the centre line, so neighbouring tiles are 2 *
     * inspace apart.
     */
    private int inspace = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_in_space);


    private NetInterface ni = new NetInterface();

    // 加载位图
    public Bitmap loadHeadBitmapFromCatch(String groupId) {
        // Cache-only lookup: returns null when nothing was stored or the soft reference was
        // cleared, and never builds a composite.
        Bitmap bitmap = null;
        if (mBitmapMap.containsKey(groupId)) {
            bitmap = mBitmapMap.get(groupId).get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    // 加载位图
    public Bitmap loadHeadBitmap(String groupId, ArrayList<String> mobiles) {
        // Returns the cached composite while its soft reference is alive, otherwise builds one. A
        // non-null but empty list passed by the caller gets the group members appended into that
        // same list.
        Bitmap bitmap = null;
        if (mBitmapMap.containsKey(groupId)) {
            bitmap = mBitmapMap.get(groupId).get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        // With no members passed, a member query is issued and the members known to ChatSessionManager
        // at that moment are used; if none are known yet, null is returned and nothing is cached.
        if (mobiles == null || mobiles.size() <= 0) {
            GroupManager.chatroom_members_query2(groupId);
            SIXmppGroupInfo sixGroupInfo = ChatSessionManager.getInstance().getGroup(groupId);
            if (sixGroupInfo != null
                    && sixGroupInfo.getAllMembers() != null
                    && sixGroupInfo.getAllMembers().size() > 0) {
                if (mobiles == null) {
                    mobiles = new ArrayList<>();
                }
                mobiles.addAll(sixGroupInfo.getAllMembers());
            } else {
                return null;
            }
        }

        try {
            // The composite matches the background's size and config, and the background is drawn
            // first so the tiles land on top of it.
            bitmap = Bitmap.createBitmap(bgw, bgh, groupbg.getConfig());
            Canvas canvas = new Canvas(bitmap);

            Rect src = new Rect();
            Rect dst = new Rect();
            canvas.drawBitmap(groupbg, 0, 0, null);
            // The first member always goes top-left; src spans the whole head, so drawBitmap
            // scales it into dst. Both Rects are reused for every tile, so each block resets all
            // four sides.
            Bitmap bitmap1 = loadPersonHead(mobiles.get(0));
            src.left = 0;
            src.top = 0;
            src.right = bitmap1.getWidth();
            src.bottom = bitmap1.getHeight();
            dst.left = outspace;
            dst.top = outspace;
            dst.right = bgw / 2 - inspace;
            dst.bottom = bgh / 2 - inspace;
            canvas.drawBitmap(bitmap1, src, dst, null);

            // Later tiles go top-right, bottom-left and bottom-right in list order; members after
            // the fourth are not drawn, and with one member the other quarters show only the
            // background.
            if (mobiles.size() > 1) {
                Bitmap bitmap2 = loadPersonHead(mobiles.get(1));
                src.left = 0;
                src.top = 0;
                src.right = bitmap2.getWidth();
                src.bottom = bitmap2.getHeight();
                dst.left = bgw / 2 + inspace;
                dst.top = outspace;
                dst.right = bgw - outspace;
                dst.bottom = bgh / 2 - inspace;
                canvas.drawBitmap(bitmap2, src, dst, null);
            }

            if (mobiles.size() > 2) {
                Bitmap bitmap3 = loadPersonHead(mobiles.get(2));
                src.left = 0;
                src.top = 0;
                src.right = bitmap3.getWidth();
                src.bottom = bitmap3.getHeight();
                dst.left = outspace;
                dst.top = bgh / 2 + inspace;
                dst.right = bgw / 2 - inspace;
                dst.bottom = bgh - outspace;
                canvas.drawBitmap(bitmap3, src, dst, null);

            }

            if (mobiles.size() > 3) {
                Bitmap bitmap4 = loadPersonHead(mobiles.get(3));
                src.left = 0;
                src.top = 0;
                src.right = bitmap4.getWidth();
                src.bottom = bitmap4.getHeight();
                dst.left = bgw / 2 + inspace;
                dst.top = bgh / 2 + inspace;
                dst.right = bgw - outspace;
                dst.bottom = bgh - outspace;
                canvas.drawBitmap(bitmap4, src, dst, null);

            }

            // The composite is cached only when every tile drew. If anything throws, including an
            // Error such as running out of memory, the catch swallows it and the return value is
            // the uncached, partly drawn bitmap or null.
            putBitmapIntoMap(groupId, bitmap);

        } catch (Exception | Error ex) {
        }

        return bitmap;
    }


    /**
     * Reads the member head without an update check and rounds it with the
     * headimageview_round_width dimension; a missing head yields qmen unrounded.
     */
    public Bitmap loadPersonHead(String headUrl) {
        Bitmap bitmap;
        bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(headUrl);
        if (bitmap != null) {
            bitmap = DensityUtil.toRoundBitmap(bitmap, MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_round_width));
        } else {
            bitmap = qmen;
        }
        return bitmap;
    }


    /**
     * 缓存位图
     */
    public static final int MAP_CAPACITY = 50;
    /**
     * Composite cache keyed by group id, capped at MAP_CAPACITY; entries the garbage collector
     * clears read back as null and get rebuilt.
     */
    public HashMap<String, SoftReference<Bitmap>> mBitmapMap = new HashMap<>();
    /**
     * Keys in insertion order; index 0 is evicted next.
     */
    public ArrayList<String> keys = new ArrayList<String>();
    /**
     * These read groupbg, so they must stay after it: field initializers run in textual order, and
     * an earlier position would see groupbg still null.
     */
    public int bgw = groupbg.getWidth();
    public int bgh = groupbg.getHeight();

    /**
     * 向缓存里放入对象
     *
     * @param key
     * @param bm
     */
    public synchronized void putBitmapIntoMap(String key, Bitmap bm) {
        // At capacity, the oldest key is dropped and its bitmap is recycled if still alive, so a
        // caller still holding that composite is left with a recycled bitmap. Putting a key
        // already present adds a second keys entry without growing the map. Exceptions are
        // swallowed.
        try {
            if (mBitmapMap.size() >= MAP_CAPACITY) {
                // 删除最早放入的key
                String key_del = keys.get(0);
                // Read before removal so the old bitmap can still be recycled below.
                Bitmap bm_old = mBitmapMap.get(key_del).get();
                mBitmapMap.remove(key_del);
                keys.remove(0);
                if (bm_old != null) {
                    if (!bm_old.isRecycled()) {
                        bm_old.recycle();
                    }
                }
            }
            // 放入新对象
            keys.add(key);
            mBitmapMap.put(key, new SoftReference<Bitmap>(bm));

        } catch (Exception e) {
        }
    }

}
