/*
 * Keeps each account's search keywords in the onconmall.pref preferences as one string. The
 * keywords are joined with '|' and stored under the key "<bound number>:search_records". Reading
 * splits that string back into a list, while saving replaces it whole, so callers load, edit and
 * then save the full list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

public class SearchRecordStore {

    private SearchPrefsOpenHelper helper;
    private SharedPreferences prefs = null;

    public SearchRecordStore(Context con) {
        helper = new SearchPrefsOpenHelper(con);
        prefs = helper.getPreferences();
    }

    public ArrayList<String> getSearchRecords() {
        String json = prefs.getString(AccountData.getInstance()
                .getBindphonenumber() + ":search_records", "");

        ArrayList<String> records = new ArrayList<String>();

        if (!TextUtils.isEmpty(json)) {
            // For example, "shoes|bag" gives ["shoes", "bag"]. A keyword that itself contains '|'
            // comes back as two records, and split drops trailing empty pieces.
            String[] result = json.split("\\|");
            if (result != null && result.length > 0) {
                for (String record : result) {
                    records.add(record);
                }
            }
        }

        return records;
    }

    /**
     * A null or empty list stores an empty string, which getSearchRecords reads as no records.
     * commit writes synchronously.
     */
    public void saveSearchRecords(ArrayList<String> records) {
        StringBuffer buffer = new StringBuffer();
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if (i != 0) {
                    buffer.append("|");
                }
                buffer.append(records.get(i));
            }
        }

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(AccountData.getInstance()
                .getBindphonenumber()
                + ":search_records", buffer.toString());
        prefsEditor.commit();
    }

    class SearchPrefsOpenHelper extends SharedPreferenceOpenHelper {

        public SearchPrefsOpenHelper(Context context, String name, int version) {
            super(context, name, version);
        }

        public SearchPrefsOpenHelper(Context context) {
            this(context, "onconmall.pref", 1);
        }

        @Override
        public void onCreate(SharedPreferences prefs) {
            // The installation flag is the only value this helper writes. onUpgrade writes it
            // again and leaves the stored records untouched.
            prefs.edit().putBoolean("installation", true).commit();
        }

        @Override
        public void onUpgrade(SharedPreferences prefs, int oldVersion,
                int newVersion) {
            onCreate(prefs);
        }

    }
}
