/*
 * Stores and reads data collected for models in four SQLite tables. INFO_COLLECT holds one record
 * per entry: title, content, time, nine picture fields, state, model key and coordinates.
 * INFO_ATTR_SPEC holds the attributes defined for each model, INFO_ATTR_CUSTOM holds attribute
 * values tied to a record through its NUMBER column, and INFO_MODEL_COUNT pairs model keys with
 * model names. onCreate and onUpgrade build the schema on the database they are given. Every read
 * and write except one uses the database stored by init, so init must run before them. The fetch
 * methods hand back open cursors, while the finder methods close theirs and return plain values.
 */
package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;

import java.util.ArrayList;

public class InfoCollectDbAdapter extends BaseDbAdapter {
	/**
	 * All columns except _id are text, including the time and both coordinates, so sorting and
	 * comparing on them follows string rules rather than numeric ones.
	 */
	private static final String DATABASE_CREATE = 
		"Create TABLE IF NOT EXISTS INFO_COLLECT (_id INTEGER PRIMARY KEY AUTOINCREMENT ,TITLE text not null,CONTENT text,NUMBER text,GET_TIME text,PIC1 text,PIC2 text,PIC3 text,PIC4 text,PIC5 text,PIC6 text,PIC7 text,PIC8 text,PIC9 text,STATES text,MODEL_KEY text,Longitude text,Latitude text);";
private static final String CREATE_ATTR_SPEC_TABLE = 
	"Create TABLE IF NOT EXISTS INFO_ATTR_SPEC (_id INTEGER PRIMARY KEY AUTOINCREMENT "
			+ ",ATTR_CD TEXT NOT NULL ,ATTR_NAME TEXT ,ATTR_VALUE TEXT ,ATTR_ORDER NUMBER);";
/**
 * NUMBER here holds the id of the INFO_COLLECT record that the attribute value belongs to, as
 * written by saveInfoCollAttrCustomInfo and matched by findCustomDataFromId.
 */
private static final String CREATE_ATTR_CUSTOM_TABLE = 
	"Create TABLE IF NOT EXISTS INFO_ATTR_CUSTOM (_id INTEGER PRIMARY KEY AUTOINCREMENT "
			+ ",ATTR_CD TEXT,ATTR_NAME TEXT ,ATTR_VALUE TEXT ,NUMBER text);";
	/**
	 * Each row pairs a MODEL_KEY with a model name, which is kept in the ATTR_NAME column.
	 */
	private static final String  CREATE_MODEL_COUNT_TABLE=
		"Create TABLE IF NOT EXISTS INFO_MODEL_COUNT (_id INTEGER PRIMARY KEY AUTOINCREMENT ,MODEL_KEY TEXT,ATTR_NAME TEXT);";
private static final String DATABASE_TABLE = "INFO_COLLECT";
private static final String INFO_ATTR_SPEC_TABLE = "INFO_ATTR_SPEC";
private static final String INFO_ATTR_CUSTOM = "INFO_ATTR_CUSTOM";
private static final String INFO_MODEL_COUNT="INFO_MODEL_COUNT";
private static final String KEY_ATTR_CD="ATTR_CD";
private static final String KEY_ATTR_NAME="ATTR_NAME";
private static final String KEY_ATTR_VALUE="ATTR_VALUE";
private static final String KEY_ATTR_ORDER="ATTR_ORDER";
private static final String KEY_MODEL_KEY="MODEL_KEY";
private static final String KEY_TITLE = "TITLE";
private static final String KEY_CONTENT = "CONTENT";
private static final String LONGITUDE = "Longitude";
private static final String LATITUDE = "Latitude";
private static final String KEY_GET_TIME = "GET_TIME";
private static final String KEY_PIC1 = "PIC1"; 
private static final String KEY_PIC2 = "PIC2";
private static final String KEY_PIC3 = "PIC3";
private static final String KEY_PIC4 = "PIC4";
private static final String KEY_PIC5 = "PIC5";
private static final String KEY_PIC6 = "PIC6";
private static final String KEY_PIC7 = "PIC7";
private static final String KEY_PIC8 = "PIC8";
private static final String KEY_PIC9 = "PIC9";
private static final String KEY_NUMBER = "NUMBER";
private static final String KEY_ROWID = "_id";
private static final String KEY_STATES="STATES";

/**
 * Assigned only in onCreate, so it stays null on an instance whose onCreate was never called. It
 * is read only by saveInfoCollAttrCustomInfo.
 */
private SQLiteDatabase db;
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		this.db = database;
		// The four statements share one try block, so an exception in one skips the ones after it,
		// and the failure is only logged.
		try{
		database.execSQL(DATABASE_CREATE);
		database.execSQL(CREATE_ATTR_SPEC_TABLE);
		database.execSQL(CREATE_ATTR_CUSTOM_TABLE);
		database.execSQL(CREATE_MODEL_COUNT_TABLE);
		}catch(Exception e){
			Log.v("TAG", "表已经存在");
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping all four tables discards every stored record and attribute before onCreate
		// rebuilds the empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + INFO_ATTR_SPEC_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + INFO_ATTR_CUSTOM);
		db.execSQL("DROP TABLE IF EXISTS " + INFO_MODEL_COUNT);
		onCreate(db);
	}

	@Override
	public void init(SQLiteDatabase sqliteDatabase) {
		// This database, not the db field, is used by all the save, find, fetch, update and delete
		// methods below.
		this.sqliteDatabase = sqliteDatabase;
	}

	/**
	 * Returns 0 for a null argument; otherwise it returns the new row id, or -1 when SQLite's
	 * insert fails. The model id goes into ATTR_VALUE, which is the column
	 * findInfoCollAttrSpecInfo filters on.
	 */
	public long saveInfoCollAttrSpecInfo(ExtInfoCollect extInfoCollect) {
		if(extInfoCollect==null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ATTR_CD, extInfoCollect.getId());
		initialValues.put(KEY_ATTR_NAME, extInfoCollect.getKey());
		initialValues.put(KEY_ATTR_VALUE, extInfoCollect.getInfoModelId());
		return sqliteDatabase.insert(INFO_ATTR_SPEC_TABLE, null, initialValues);
	}
	/**
	 * Returns 0 without writing if either argument is null. Nothing checks for an existing key or
	 * name, so repeated calls add duplicate rows.
	 */
	public long saveInfoModelCount(String ModelKey,String ModelName ){
		if(ModelKey==null||ModelName==null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MODEL_KEY, ModelKey);
		initialValues.put(KEY_ATTR_NAME, ModelName);
		return sqliteDatabase.insert(INFO_MODEL_COUNT, null, initialValues);
	}
	public long saveInfoCollAttrCustomInfo(String infoCollectId,ExtInfoCollect extInfoCollect) {
		if(extInfoCollect==null)
			return 0;
		// make sure the custom attribute table exists before inserting
		if(db!=null){
			String CREATE_ATTR_CUSTOM_TABLE = 
				"Create TABLE IF NOT EXISTS INFO_ATTR_CUSTOM (_id INTEGER PRIMARY KEY AUTOINCREMENT "
						+ ",ATTR_CD TEXT,ATTR_NAME TEXT ,ATTR_VALUE TEXT ,NUMBER text);";
			db.execSQL(CREATE_ATTR_CUSTOM_TABLE);
		}
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ATTR_CD, extInfoCollect.getId());
		// infoCollectId is stored in NUMBER and links the value to its collect record.
		initialValues.put(KEY_NUMBER, infoCollectId);
		initialValues.put(KEY_ATTR_NAME, extInfoCollect.getKey());
		initialValues.put(KEY_ATTR_VALUE, extInfoCollect.getValue());
		return sqliteDatabase.insert(INFO_ATTR_CUSTOM, null, initialValues);
	}
	/**
	 * These three deletes pass no where clause, so each one empties its whole table.
	 */
	public void deleteInfoCollAttrCustomInfo(){
		sqliteDatabase.delete(INFO_ATTR_CUSTOM, null, null);
	}
	public void deleteInfoCollAttrSpecInfo(){
		sqliteDatabase.delete(INFO_ATTR_SPEC_TABLE, null, null);
	}
	public void deleteInfoModelCountInfo(){
		sqliteDatabase.delete(INFO_MODEL_COUNT, null, null);
	}
	
	
	/**
	 * This matches NUMBER against globalId and maps the columns by position, from 1 (ATTR_CD) to 4
	 * (NUMBER), skipping _id at index 0. It returns an empty list, never null, when nothing
	 * matches.
	 */
	public ArrayList<ExtInfoCollect> findCustomDataFromId(long globalId) {
		String[] columns = new String[] { KEY_ROWID, KEY_ATTR_CD, KEY_ATTR_NAME,
				KEY_ATTR_VALUE, KEY_NUMBER };
		String where = KEY_NUMBER + "=" + globalId;
		ArrayList<ExtInfoCollect> extInfoCollects = new ArrayList<ExtInfoCollect>();
		Cursor cursor = sqliteDatabase.query(true, INFO_ATTR_CUSTOM, columns, where,
				null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				ExtInfoCollect extInfoCollect = new ExtInfoCollect();
				extInfoCollect.setId(cursor.getString(1));
				extInfoCollect.setKey(cursor.getString(2));
				extInfoCollect.setValue(cursor.getString(3));
				extInfoCollect.setNumber((cursor.getString(4)));
				extInfoCollects.add(extInfoCollect);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return extInfoCollects;
	}
	
	/**
	 * The loop overwrites key on every row, so the result is the ATTR_NAME of the last matching
	 * row, or "" when there are no matches.
	 */
	public String findInfoCustomDataFromID(long id){
		String[] columns = new String[] { KEY_ATTR_CD, KEY_ATTR_NAME,
				KEY_ATTR_VALUE};
		String where = KEY_ATTR_CD + "=" + id;
		String key="";
		Cursor cursor = sqliteDatabase.query(true, INFO_ATTR_CUSTOM, columns, where,
				null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				key=cursor.getString(1);
				
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return key;
		
	}
	/**
	 * The model id is passed as a bound argument and compared with ATTR_VALUE, where
	 * saveInfoCollAttrSpecInfo stored it. Each row becomes an entry with id = ATTR_CD, key =
	 * ATTR_NAME and value = ATTR_VALUE.
	 */
	public ArrayList<ExtInfoCollect> findInfoCollAttrSpecInfo(String modelId) {
		if(StringUtil.isNull(modelId))
			 return null;
		ArrayList<ExtInfoCollect> extInfoCollects=new ArrayList<ExtInfoCollect>();
		String columns[] = { KEY_ATTR_CD, KEY_ATTR_NAME, KEY_ATTR_VALUE };
		Cursor cursor=null;
		if(modelId!=null){
			String where=KEY_ATTR_VALUE+"=?";
			cursor = sqliteDatabase.query(true,INFO_ATTR_SPEC_TABLE, columns, where, new String[] { modelId },
				null, null, null, null);
		}else{
			cursor = sqliteDatabase.query(INFO_ATTR_SPEC_TABLE, columns, null, null,
					null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				ExtInfoCollect extInfoCollect=new ExtInfoCollect();
				extInfoCollect.setId(cursor.getString(0));
				extInfoCollect.setKey(cursor.getString(1));
				extInfoCollect.setValue(cursor.getString(2));
				extInfoCollects.add(extInfoCollect);
				
				}
		}
		if (cursor != null) {
			cursor.close();}
		
		return extInfoCollects;
	}
	/**
	 * Returns the given title followed by all stored model names.
	 */
	public String[] findInfoModelName(String title){
		// Rows are read in the order the query returns them. For example, two stored names "A" and
		// "B" with the title "All" give {"All", "A", "B"}.
		String columns[] = { KEY_MODEL_KEY, KEY_ATTR_NAME};
		String[] ModelName=null;
		Cursor cursor=null;
		cursor = sqliteDatabase.query(INFO_MODEL_COUNT, columns, null, null,
					null, null, null);
		int size;
		if (cursor != null && cursor.moveToFirst() && (size = cursor.getCount()) != 0) {
			// The extra slot keeps index 0 for the title, which shifts each name to index i+1.
			ModelName=new String[size+1];
			ModelName[0]=title;
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				 String ModelNames=cursor.getString(1);
				ModelName[i+1]=StringUtil.repNull(ModelNames);
				
				}
		}
		// This covers the case where the table is empty or the cursor is null, so the caller
		// always gets at least the title.
		if(ModelName==null)
			ModelName=new String[]{title};
		if (cursor != null) {
			cursor.close();}
		return ModelName;
	}
	
	/**
	 * Looks up the model key for a model name; a new timestamp key is returned when none matches.
	 */
	public String findInfoModelKeyFromName(String ModelName) {
		// The default key is the current time in milliseconds as a string, so each call without a
		// match returns a fresh value. A null ModelName never matches, because String.equals is
		// false for null.
		String ModelKey=String.valueOf(System.currentTimeMillis());
		String columns[] = { KEY_MODEL_KEY, KEY_ATTR_NAME};
		Cursor cursor=null;
		cursor = sqliteDatabase.query(INFO_MODEL_COUNT, columns, null, null,
						null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					String key=cursor.getString(0);
					String ModelNames=cursor.getString(1);
					// The break keeps the first matching row's key when the same name is stored
					// more than once.
					if(ModelNames!=null&&ModelNames.equals(ModelName)){
						ModelKey=key;
						break;
					}
					
					}
			}
		if (cursor != null) {
			cursor.close();}
		
		return ModelKey;
		
	}
	
	/**
	 * This is the spec-table counterpart of findInfoCustomDataFromID: it returns the ATTR_NAME of
	 * the last row whose ATTR_CD equals id, or "".
	 */
	public String findInfoSignelData(long id) {
		String columns[] = { KEY_ATTR_CD, KEY_ATTR_NAME, KEY_ATTR_VALUE };
		Cursor cursor=null;
		String where=KEY_ATTR_CD+"="+id;
		String key="";
			cursor = sqliteDatabase.query(true,INFO_ATTR_SPEC_TABLE, columns, where, null,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					key=cursor.getString(1);
					
					}
			}
		if (cursor != null) {
			cursor.close();}
		
		return key;
		
	}
	/**
	 * This targets the spec row by _id and requires a non-null extInfoCollect. It returns true
	 * when at least one row changed.
	 */
	public boolean updateExtData(long globalId,ExtInfoCollect extInfoCollect){
		String where = KEY_ROWID  + "=" + globalId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ATTR_CD, extInfoCollect.getId());
		newValues.put(KEY_ATTR_NAME, extInfoCollect.getKey());
		newValues.put(KEY_ATTR_VALUE, extInfoCollect.getValue());
		return sqliteDatabase.update(INFO_ATTR_SPEC_TABLE, newValues, where, null) > 0;
		
	}
	/**
	 * The record's id goes into NUMBER, while the number parameter goes into STATES. Pictures 4 to
	 * 9 are read straight from public fields rather than through getters. It returns the new row
	 * id, -1 on failure, or 0 for a null record.
	 */
	public long insertData(InfoCollect infoCollect,String number) {
		if(infoCollect==null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, infoCollect.getTitle());
		initialValues.put(KEY_CONTENT, infoCollect.getContent());
		initialValues.put(KEY_GET_TIME, infoCollect.getGetTime());
		initialValues.put(KEY_NUMBER, infoCollect.getId());
		initialValues.put(KEY_PIC1, infoCollect.getPic1());
		initialValues.put(KEY_PIC2, infoCollect.getPic2());
		initialValues.put(KEY_PIC3, infoCollect.getPic3());
		initialValues.put(KEY_PIC4, infoCollect.pic4);
		initialValues.put(KEY_PIC5, infoCollect.pic5);
		initialValues.put(KEY_PIC6, infoCollect.pic6);
		initialValues.put(KEY_PIC7, infoCollect.pic7);
		initialValues.put(KEY_PIC8, infoCollect.pic8);
		initialValues.put(KEY_PIC9, infoCollect.pic9);
		initialValues.put(KEY_STATES, number);
		initialValues.put(KEY_MODEL_KEY, infoCollect.getTemplateId());
		initialValues.put(LONGITUDE, infoCollect.getLongitude());
		initialValues.put(LATITUDE, infoCollect.getLatitude());
		return sqliteDatabase.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * The result is true only when a row with that _id existed and was removed.
	 */
	public boolean deleteData(long rowId) {
		return sqliteDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * The caller must close the returned cursor. Its columns are in this order: 0 _id, 1 TITLE, 2
	 * CONTENT, 3 GET_TIME, 4 to 12 PIC1 to PIC9, 13 NUMBER, 14 STATES, 15 MODEL_KEY, 16 Longitude,
	 * 17 Latitude.
	 */
	public Cursor fetchData(long rowId) {
		String[] columns = new String[] { KEY_ROWID, KEY_TITLE, KEY_CONTENT,KEY_GET_TIME,
				KEY_PIC1,KEY_PIC2,KEY_PIC3,KEY_PIC4,KEY_PIC5,KEY_PIC6,KEY_PIC7,KEY_PIC8,KEY_PIC9,KEY_NUMBER,KEY_STATES,KEY_MODEL_KEY,LONGITUDE,LATITUDE};
		String where = KEY_ROWID + "=" + rowId;
		Cursor cursor = sqliteDatabase.query(true, DATABASE_TABLE, columns, where, null,
				null, null, null, null);
		// Moving to the first row lets callers read straight away. When nothing matches, the
		// cursor is empty and moveToFirst has returned false, so callers must check getCount
		// before reading.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	public  Cursor fetchAllData() {
		String[] columns = new String[] { KEY_ROWID, KEY_TITLE, KEY_CONTENT,KEY_GET_TIME,
				KEY_PIC1,KEY_PIC2,KEY_PIC3,KEY_PIC4,KEY_PIC5,KEY_PIC6,KEY_PIC7,KEY_PIC8,KEY_PIC9,KEY_NUMBER,KEY_STATES,KEY_MODEL_KEY,LONGITUDE,LATITUDE};
		// The descending sort on a text column compares times as strings, so times written in a
		// fixed-width form sort newest first.
		Cursor cursor = sqliteDatabase.query(true, DATABASE_TABLE, columns, null, null, null,
				null, KEY_GET_TIME+" desc", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * The parameter is matched against MODEL_KEY through a bound argument, and the results are
	 * sorted by GET_TIME descending, as in fetchAllData.
	 */
	public  Cursor getDataToModelId(String number) {
		String[] columns = new String[] { KEY_ROWID, KEY_TITLE, KEY_CONTENT,KEY_GET_TIME,
				KEY_PIC1,KEY_PIC2,KEY_PIC3,KEY_PIC4,KEY_PIC5,KEY_PIC6,KEY_PIC7,KEY_PIC8,KEY_PIC9,KEY_NUMBER,KEY_STATES,KEY_MODEL_KEY,LONGITUDE,LATITUDE};
		String where=KEY_MODEL_KEY+"=?";
		Cursor cursor = sqliteDatabase.query(true, DATABASE_TABLE, columns, where, new String[] { String.valueOf(number) }, null,
				null, KEY_GET_TIME+" desc", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
		}

	/**
	 * This writes the same columns in the same mapping as insertData, so a change to one method's
	 * columns must be made in the other as well. It returns true when the _id matched a row.
	 */
	public boolean updateData(long rowId, InfoCollect infoCollect,String number){
		String where = KEY_ROWID  + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_TITLE, infoCollect.getTitle());
		newValues.put(KEY_CONTENT, infoCollect.getContent());
		newValues.put(KEY_GET_TIME, infoCollect.getGetTime());
		newValues.put(KEY_NUMBER, infoCollect.getId());
		newValues.put(KEY_PIC1, infoCollect.getPic1());
		newValues.put(KEY_PIC2, infoCollect.getPic2());
		newValues.put(KEY_PIC3, infoCollect.getPic3());
		newValues.put(KEY_PIC4, infoCollect.pic4);
		newValues.put(KEY_PIC5, infoCollect.pic5);
		newValues.put(KEY_PIC6, infoCollect.pic6);
		newValues.put(KEY_PIC7, infoCollect.pic7);
		newValues.put(KEY_PIC8, infoCollect.pic8);
		newValues.put(KEY_PIC9, infoCollect.pic9);
		newValues.put(KEY_STATES, number);
		newValues.put(KEY_MODEL_KEY, infoCollect.getTemplateId());
		newValues.put(LONGITUDE, infoCollect.getLongitude());
		newValues.put(LATITUDE, infoCollect.getLatitude());
		return sqliteDatabase.update(DATABASE_TABLE, newValues, where, null) > 0;
	}
}
