/*
 * Loads the profession.json asset once into a string, then re-parses that string on every query.
 * The asset is read as a JSON array of professions, each with an integer id, a name and a majors
 * array of {id, name} entries. getArrayData keeps one shared instance built from the first Context
 * it receives.
 */
package com.ralreno.oncon.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessionArrayData {

	public static ProfessionArrayData instance;
	public Context mContext;
	public String proInfo;
	
	public static synchronized ProfessionArrayData getArrayData(Context context){
		if (instance == null) {
			instance = new ProfessionArrayData(context);
		}
		return instance;
	}
	
	public ProfessionArrayData(Context context){
		mContext = context;
		initData();
		System.gc();
	}
	
	/**
	 * Entries lacking id or name are skipped, and only professionID and professionName are set.
	 * Any parse error returns null instead of a partial list.
	 */
	public ArrayList<ProfessionData> getProfessionDatas(){
		ArrayList<ProfessionData> professionList = new ArrayList<ProfessionData>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(proInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				ProfessionData proData = new ProfessionData();
				JSONObject object = jsonArray.getJSONObject(i);
				if (object.has("id") && object.has("name")) {
					int id = object.getInt("id");
					String name = object.getString("name");
					proData.professionID = String.valueOf(id);
					proData.professionName = name;
					professionList.add(proData);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return professionList;
	}
	
	/**
	 * Lists the majors of the profession whose integer id equals professionID, filling only
	 * directionID and directionName. Example: "3" selects the entry with id 3, and an unknown id
	 * gives an empty list. A non-numeric professionID throws inside the try and gives null once an
	 * entry with id and majors is reached.
	 */
	public ArrayList<ProfessionData> getdirectionDataByProfession(String professionID)
	{
		ArrayList<ProfessionData> directionList = new ArrayList<ProfessionData>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(proInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object.has("majors") && object.has("id")) {
					int index = object.getInt("id");
					if (Integer.parseInt(professionID) == index) {
						JSONArray direcArray = object.getJSONArray("majors");
						for (int j = 0; j < direcArray.length(); j++) {
							ProfessionData data = new ProfessionData();
							JSONObject professionObject = direcArray.getJSONObject(j);
							if (professionObject.has("id") && professionObject.has("name")) {
								int proID = professionObject.getInt("id");
								String proName= professionObject.getString("name");
								data.directionID = String.valueOf(proID);
								data.directionName = proName;
								directionList.add(data);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return directionList;
	}
	
	public void initData() {
    	try {
			InputStream is = mContext.getAssets().open("profession.json");
			// available() is taken as the whole asset size, one read fills the buffer, and the
			// bytes are decoded as UTF-8. On IOException, proInfo stays null.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			proInfo = new String(buffer, Charset.forName("utf8"));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
