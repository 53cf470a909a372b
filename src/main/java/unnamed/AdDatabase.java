/*
 * Caches the fetched ads and topics in two tables, ep_ad and ep_topic, of the per-user encrypted
 * database handed out by DatabaseMan. Replace methods delete every row of a table and insert the
 * new list one row at a time; query methods read the rows back in _id order into new model
 * objects. The two replace methods and insertTopic are synchronized on the instance, while the
 * query methods are not, so a read can run while a replace is in progress.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.data.db.DatabaseMan;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AdDatabase {

    private SQLiteDatabase db;

    private String adTable = "ep_ad";
    private String topicTable = "ep_topic";

    /**
     * Each instance is bound to the database of the username given here.
     */
    public AdDatabase(String username) {
        db = DatabaseMan.getInstance().getDB(username);
    }

    /**
     * A null list leaves the table untouched, while an empty list clears it. The delete and
     * inserts are separate statements, so a failure part-way is logged and leaves only the rows
     * inserted before it.
     */
    synchronized public void replaceAds(List<EpAdM> data) {
        if (data == null)
            return;
        try {
            db.delete(adTable, null, null);

            for (EpAdM item : data) {
                insertAd(item);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Not synchronized itself; it is reached only through replaceAds, which already holds the
     * lock.
     */
    private void insertAd(EpAdM item) {
        db.execSQL("insert into ep_ad (id, imageurl, url, type) values (?,?,?,?)", new Object[]{
                item.adId,
                item.imageUrl,
                item.adUrl,
                item.adType
        });
    }

    public ArrayList<EpAdM> queryAds() {
        ArrayList<EpAdM> lst = new ArrayList<EpAdM>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from ep_ad order by _id", null);

            // A null cursor returns null rather than an empty list, so callers can get null, an
            // empty list or a filled one.
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
				 /*
				 *  _id, id, imageurl, url, type
				 *  
				 */

                do {
                    EpAdM item = new EpAdM();

                    item.adId = cursor.getString(cursor.getColumnIndex("id"));
                    item.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
                    item.adUrl = cursor.getString(cursor.getColumnIndex("url"));
                    // type is read as an int, the value openAd switches on.
                    item.adType = cursor.getInt(cursor.getColumnIndex("type"));

                    lst.add(item);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a read error the items read before it are still returned.
            Logger.logThrowable(e);
        } finally {
            // The cursor is still null when rawQuery itself throws; the nested try swallows the
            // failure of closing it.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return lst;
    }

    public ArrayList<EpTopicM> queryTopics() {
        ArrayList<EpTopicM> lst = new ArrayList<EpTopicM>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from ep_topic order by _id", null);

            // Same three outcomes as queryAds: null for a null cursor, otherwise a list that may
            // be empty.
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
				 /*
				 *  title, browseCount, coverUrl, topicUrl, typeName
				 *  
				 */

                do {
                    EpTopicM item = new EpTopicM();

                    item.topicTitle = cursor.getString(cursor.getColumnIndex("title"));
                    item.browseCount = cursor.getInt(cursor.getColumnIndex("browseCount"));
                    item.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                    item.topicUrl = cursor.getString(cursor.getColumnIndex("topicUrl"));
                    item.typeName = cursor.getString(cursor.getColumnIndex("typeName"));

                    lst.add(item);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the error stay in the returned list.
            Logger.logError(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return lst;
    }

    synchronized public void replaceTopics(List<EpTopicM> data) {
        if (data == null)
            return;
        try {
            db.delete(topicTable, null, null);

            for (EpTopicM item : data) {
                insertTopic(item);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Public and synchronized so it can be called on its own; inside replaceTopics the same thread
     * already holds the lock, so the nested call does not block.
     */
    synchronized public void insertTopic(EpTopicM item) {
        db.execSQL("insert into ep_topic (title, browseCount, coverUrl, topicUrl, typeName) values (?,?,?,?,?)", new Object[]{
                item.topicTitle,
                item.browseCount,
                item.coverUrl,
                item.topicUrl,
                item.typeName
        });
    }

}
