package com.ralreno.oncon.data;

import android.content.Context;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The administrative areas of the area.json asset: countries (level "-1"), provinces ("0"),
 * cities ("1") and districts ("2"), each entry naming its parent's areacode. Loaded once.
 */
public class AreaInfoArrayData {

	private static AreaInfoArrayData instance;
	private final ArrayList<AreaInfoData> areas = new ArrayList<AreaInfoData>();
	private final ArrayList<String> parents = new ArrayList<String>();

	public static synchronized AreaInfoArrayData getArrayData(Context context) {
		if (instance == null) {
			instance = new AreaInfoArrayData(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	private AreaInfoArrayData(Context context) {
		try {
			InputStream is = context.getAssets().open("area.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			JSONArray array = new JSONArray(new String(out.toByteArray(), Charset.forName("utf8")));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AreaInfoData data = new AreaInfoData();
				data.areacode = o.optString("areacode");
				data.level = o.optString("level");
				data.name_zh_cn = o.optString("name_zh_cn");
				areas.add(data);
				parents.add(o.optString("parent"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<AreaInfoData> find(String level, String parent) {
		ArrayList<AreaInfoData> list = new ArrayList<AreaInfoData>();
		for (int i = 0; i < areas.size(); i++) {
			AreaInfoData data = areas.get(i);
			if (level.equals(data.level) && (parent == null || parent.equals(parents.get(i)))) {
				list.add(data);
			}
		}
		return list;
	}

	public ArrayList<AreaInfoData> getCountry() {
		return find("-1", null);
	}

	public ArrayList<AreaInfoData> getProvince(String countryCode) {
		return find("0", countryCode);
	}

	public ArrayList<AreaInfoData> getCity(String provinceCode) {
		return find("1", provinceCode);
	}

	public ArrayList<AreaInfoData> getArea(String cityCode) {
		return find("2", cityCode);
	}
}
