/*
 * Turns the storage-usage JSON cached in preferences into a StorageData with totals and per-item
 * entries, and formats sizes for display.
 */
package unnamed;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageInfoParser {
    /**
     * A blank cache gives an empty StorageData, and missing fields default to 0 or empty text. A
     * missing "data" array throws and is logged, leaving the totals already read but no items.
     * Items parsed before an error stay in the list.
     */
    public StorageData getStorageData() {
        StorageData storageData = new StorageData();
        String json = MyApplication.getInstance().appPreferences.getStorageInfoJson();
        if (StringUtils.isBlank(json)) {
            return storageData;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            storageData.space_total = jsonObject.has("space_total") ? jsonObject.getInt("space_total") : 0;
            storageData.space_unused = jsonObject.has("space_unused") ? jsonObject.getInt("space_unused") : 0;
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    StorageSubData subData = new StorageSubData();
                    subData.name = jsonObject2.has("name") ? jsonObject2.getString("name") : "";
                    subData.space_used = jsonObject2.has("space_used") ? jsonObject2.getInt("space_used") : 0;
                    subData.backup_time = jsonObject2.has("backup_time") ? jsonObject2.getString("backup_time") : "";
                    subData.order_by = jsonObject2.has("order_by") ? jsonObject2.getString("order_by") : "";
                    storageData.subs.add(subData);
                }
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return storageData;
    }

    /**
     * The size is taken in kilobytes. Integer division picks the unit, and float division shown
     * with at most one decimal gives the figure: 500 gives "500K", 1536 gives "1.5M", 3145728
     * gives "3G".
     */
    public String formatSize(int size) {
        int KB=1024;
        DecimalFormat df = new DecimalFormat("0.#");
        if (size/KB/KB > 0) {
            return df.format(size/(float) KB/(float) KB) + "G";
        } else if(size/KB > 0) {
            return  df.format(size/(float) KB) + "M";
        } else {
            return size +"K";
        }
    }
}
