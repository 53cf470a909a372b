/*
 * Keeps a local SQLite copy of a product catalogue in five tables: templates, template attributes,
 * attribute options, a directory of groups, and products. onCreate and onUpgrade build the schema
 * on the database they receive, but every save, delete, update and select method runs on
 * sqliteDatabase, so init must be called first. Rows are written one at a time through the save
 * methods, and the delete methods empty whole tables. Two update methods later fill the attribute
 * value and option visibility columns, which the save methods leave NULL. The select methods turn
 * cursor rows into bean lists.
 */
package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ProductDirectoryBean;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;
import com.ralreno.onloc.entry.ProductTemplatAttrBean;
import com.ralreno.onloc.entry.ProductTemplatAttrOptionsBean;
import com.ralreno.onloc.entry.ProductTemplatBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;

public class ProductCatalogDbAdapter extends BaseDbAdapter {

	/**
	 * Autoincrement primary key shared by all five tables; no query here reads it back.
	 */
	private static final String KEY_ROWID = "_id" ;
	/**
	 * The same column name is used in the template, attribute and product tables, which is how
	 * attribute and product rows point at a template.
	 */
	private static final String KEY_TEMPLATEID = "templateid" ;
	private static final String KEY_TEMPLATENAME = "templatename" ;
	private static final String KEY_PICNEED = "picneed" ;

	//产业模版表
	private static final String PRODUCT_TEMPLATE_TABLE = "PRODUCT_TEMPLATE" ;
	// 表构建语句
	private static final String PRODUCT_TEMPLATE_TABLE_CREATE = "Create TABLE IF NOT EXISTS " + PRODUCT_TEMPLATE_TABLE + " ("
			+ KEY_ROWID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ KEY_TEMPLATEID 		+ " text not null,"
			+ KEY_TEMPLATENAME 	+ " text,"
			+ KEY_PICNEED 	+ " text"
			+ ");";

	//产业模版属性表
	private static final String PRODUCT_TEMPLATE_ATTR_TABLE = "PRODUCT_TEMPLATE_ATTR_TABLE" ;
	// 表构建语句
	private static final String TEMPLATE_ATTR_KEY = "key" ;
	/**
	 * Attribute columns; TEMPLATE_ATTR_KEY_VALUE is never set by saveProductTemplatAttr and is
	 * only filled by updateProductTemplatAttrKeyValue.
	 */
	private static final String TEMPLATE_ATTR_NAME = "keyname" ;
	private static final String TEMPLATE_ATTR_TYPEID = "typeid" ;
	private static final String TEMPLATE_ATTR_ISMUST = "ismust" ;
	private static final String TEMPLATE_ATTR_HINT = "hint" ;
	private static final String TEMPLATE_ATTR_KEY_VALUE = "keyvalue" ;
	/**
	 * Attribute rows are tied to a template by templateid and identified by key, which the options
	 * table reuses to group its choices.
	 */
	private static final String PRODUCT_TEMPLATE_ATTR_TABLE_CREATE = "Create TABLE IF NOT EXISTS " + PRODUCT_TEMPLATE_ATTR_TABLE + " ("
			+ KEY_ROWID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ KEY_TEMPLATEID 		+ " TEXT NOT NULL ,"
			+ TEMPLATE_ATTR_KEY 	+ " TEXT NOT NULL ,"
			+ TEMPLATE_ATTR_NAME 	+ " TEXT ,"
			+ TEMPLATE_ATTR_TYPEID 	+ " TEXT ,"
			+ TEMPLATE_ATTR_ISMUST 	+ " TEXT ,"
			+ TEMPLATE_ATTR_HINT 	+ " TEXT ,"
			+ TEMPLATE_ATTR_KEY_VALUE 	+ " TEXT"
			+ ");";
	
	//产业模版属性-选项表
	private static final String PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE = "PRODUCT_TEMPLATE_OPTIONS_ATTR" ;
	// 表构建语句
	private static final String TEMPLATE_OPTIONS_ATTR_ITEMID = "itemid" ;
	private static final String TEMPLATE_OPTIONS_ATTR_ITEMVALUE = "itemvalue" ;
	private static final String TEMPLATE_OPTIONS_ATTR_ISSHOW = "itemisshow" ;
	/**
	 * Options link to an attribute by its key column only, not by templateid, so options whose key
	 * matches attributes in several templates are shared by all of them.
	 */
	private static final String PRODUCT_TEMPLATE_OPTIONS_ATTR_CREATE = "Create TABLE IF NOT EXISTS " + PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE + " ("
			+ KEY_ROWID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ TEMPLATE_ATTR_KEY 	+ " TEXT NOT NULL ,"
			+ TEMPLATE_OPTIONS_ATTR_ITEMID 	+ " TEXT ,"
			+ TEMPLATE_OPTIONS_ATTR_ITEMVALUE 	+ " TEXT ,"
			+ TEMPLATE_OPTIONS_ATTR_ISSHOW 	+ " text"
			+ ");";
	//产业目录表
	private static final String PRODUCT_DIRECTORY_GROUP_TABLE = "PRODUCT_DIRECTORY_GROUP" ;
	// 表构建语句
	private static final String PRODUCT_DIRECTORY_GROUPID = "groupid" ;
	private static final String PRODUCT_DIRECTORY_GROUP_NAME = "groupname" ;
	private static final String PRODUCT_DIRECTORY_SELFNODE = "selfnode" ;
	private static final String PRODUCT_DIRECTORY_PARENTNODE = "parentnode" ;
	private static final String PRODUCT_DIRECTORY_COUNT = "productcount" ;
	/**
	 * Directory groups form a tree through selfnode and parentnode, which
	 * selectProductDirectoryListtoParentnode walks one level at a time; productcount is stored as
	 * text.
	 */
	private static final String PRODUCT_DIRECTORY_GROUP_TABLE_CREATE = "Create TABLE IF NOT EXISTS " + PRODUCT_DIRECTORY_GROUP_TABLE + " ("
			+ KEY_ROWID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ PRODUCT_DIRECTORY_GROUPID 	+ " TEXT NOT NULL ,"
			+ PRODUCT_DIRECTORY_GROUP_NAME 	+ " TEXT NOT NULL ,"
			+ PRODUCT_DIRECTORY_SELFNODE 	+ " TEXT ,"
			+ PRODUCT_DIRECTORY_PARENTNODE 	+ " TEXT ,"
			+ PRODUCT_DIRECTORY_COUNT 	+ " TEXT"
			+ ");";
	
	//产品表
	private static final String PRODUCT_TABLE = "PRODUCT" ;
	private static final String PRODUCT_PRODUCTID = "productid" ;
	private static final String PRODUCT_TEMPLATEID = "templateid" ;
	private static final String PRODUCT_PRODUCTNAME = "productname" ;
	private static final String PRODUCT_PIC_URL = "picurl" ;
	/**
	 * Same column name as the directory table's groupid, linking a product to its group.
	 */
	private static final String PRODUCT_GROUPID = "groupid" ;
	// 表构建语句
	private static final String PRODUCT_TABLE_CREATE = "Create TABLE IF NOT EXISTS " + PRODUCT_TABLE + " ("
			+ KEY_ROWID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ PRODUCT_PRODUCTID 	+ " TEXT NOT NULL ,"
			+ PRODUCT_TEMPLATEID 	+ " TEXT NOT NULL ,"
			+ PRODUCT_PRODUCTNAME 	+ " TEXT ,"
			+ PRODUCT_PIC_URL 	+ " TEXT ,"
			+ PRODUCT_GROUPID 	+ " TEXT"
			+ ");";
	
	
	
	

	/**
	 * Assigned only in onCreate; the data methods below never read it and use sqliteDatabase
	 * instead.
	 */
	private SQLiteDatabase db;

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;

		// All five CREATE statements share one try, so a failure on one skips the tables after it
		// and is only logged; IF NOT EXISTS keeps reruns from failing on existing tables.
		try {
			db.execSQL(PRODUCT_TEMPLATE_TABLE_CREATE);
			db.execSQL(PRODUCT_TEMPLATE_ATTR_TABLE_CREATE);
			db.execSQL(PRODUCT_TEMPLATE_OPTIONS_ATTR_CREATE);
			db.execSQL(PRODUCT_DIRECTORY_GROUP_TABLE_CREATE);
			db.execSQL(PRODUCT_TABLE_CREATE);
		} catch (Exception e) {
			Log.d(AppConfig2.logTag, "表已经存在"+e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all five tables, losing every stored row, before onCreate
		// rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TEMPLATE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TEMPLATE_ATTR_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_DIRECTORY_GROUP_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE);
		onCreate(db);
	}

	@Override
	public void init(SQLiteDatabase sqliteDatabase) {
		// Must run before any save, delete, update or select call, since those all go through this
		// handle.
		this.sqliteDatabase = sqliteDatabase;
	}
	
	/**
	 * 删除与产品目录模板有关的表
	 */
	public void deleteTemplateTable(){
		// Passing null as the where clause deletes every row; the three template tables are
		// cleared together so no attribute or option outlives its template.
		sqliteDatabase.delete(PRODUCT_TEMPLATE_TABLE, null, null);
		sqliteDatabase.delete(PRODUCT_TEMPLATE_ATTR_TABLE, null, null);
		sqliteDatabase.delete(PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE, null, null);
	}
	
	/**
	 * 删除产品目录表
	 */
	public void deleteProductDirTable(){
		sqliteDatabase.delete(PRODUCT_DIRECTORY_GROUP_TABLE, null, null);
	}
	/**
	 * 删除产品表
	 */
	public void deleteProductTable(){
		sqliteDatabase.delete(PRODUCT_TABLE, null, null);
	}
	
	/**
	 * 保存产品目录模板
	 */
	public long saveProductTemplat(ProductTemplatBean t){

		if(t == null){
			// A null bean writes nothing and returns 0; otherwise the result is
			// SQLiteDatabase.insert's new row id, or -1 when the insert fails.
			return 0L;
		}
		
		ContentValues initContentValues = new ContentValues();
		initContentValues.put(KEY_TEMPLATEID, t.getTemplateid());
		initContentValues.put(KEY_TEMPLATENAME, t.getTemplatename());
		initContentValues.put(KEY_PICNEED, t.getPicneed());
		
		return sqliteDatabase.insert(PRODUCT_TEMPLATE_TABLE, null, initContentValues);
	}
	
	/**
	 * 保存产品目录模板属性
	 */
	public long saveProductTemplatAttr(ProductTemplatAttrBean t){

		if(t == null){
			return 0L;
		}
		
		ContentValues initContentValues = new ContentValues();
		// The keyvalue column is not written here and starts as NULL.
		initContentValues.put(KEY_TEMPLATEID, t.getTemplateid());
		initContentValues.put(TEMPLATE_ATTR_KEY, t.getKey());
		initContentValues.put(TEMPLATE_ATTR_NAME, t.getKeyname());
		initContentValues.put(TEMPLATE_ATTR_TYPEID, t.getTypeid());
		initContentValues.put(TEMPLATE_ATTR_ISMUST, t.getIsmust());
		initContentValues.put(TEMPLATE_ATTR_HINT, t.getHint());
		
		return sqliteDatabase.insert(PRODUCT_TEMPLATE_ATTR_TABLE, null, initContentValues);
	}
	
	/**
	 * 保存产品目录模板属性-选项
	 */
	public long saveProductTemplatAttrOptions(ProductTemplatAttrOptionsBean t){

		if(t == null){
			return 0L;
		}
		
		ContentValues initContentValues = new ContentValues();
		// The itemisshow column is not written here, so a new option does not match
		// selectProductTemplatAttrOptionShowListToKey until its visibility is set.
		initContentValues.put(TEMPLATE_ATTR_KEY, t.getKey());
		initContentValues.put(TEMPLATE_OPTIONS_ATTR_ITEMID, t.getItemid());
		initContentValues.put(TEMPLATE_OPTIONS_ATTR_ITEMVALUE, t.getItemvalue());
		
		return sqliteDatabase.insert(PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE, null, initContentValues);
	}
	
	/**
	 * 保存产品目录
	 */
	public long saveProductDirectory(ProductDirectoryBean t){

		if(t == null){
			return 0L;
		}
		
		ContentValues initContentValues = new ContentValues();
		// Every field is copied as text, including the product count.
		initContentValues.put(PRODUCT_DIRECTORY_GROUPID, t.getProduct_groupid());
		initContentValues.put(PRODUCT_DIRECTORY_GROUP_NAME, t.getProduct_groupname());
		initContentValues.put(PRODUCT_DIRECTORY_SELFNODE, t.getProduct_selfnode());
		initContentValues.put(PRODUCT_DIRECTORY_PARENTNODE, t.getProduct_parentnode());
		initContentValues.put(PRODUCT_DIRECTORY_COUNT, t.getProduct_productcount());
		
		return sqliteDatabase.insert(PRODUCT_DIRECTORY_GROUP_TABLE, null, initContentValues);
	}
	/**
	 * 保存产品
	 */
	public long saveProduct(ProductDirectorytoProductBean t){

		if(t == null){
			return 0L;
		}
		
		ContentValues initContentValues = new ContentValues();
		initContentValues.put(PRODUCT_PRODUCTID, t.getProductid());
		initContentValues.put(PRODUCT_TEMPLATEID, t.getTemplateid());
		initContentValues.put(PRODUCT_PRODUCTNAME, t.getProductname());
		initContentValues.put(PRODUCT_PIC_URL, t.getPicurl());
		initContentValues.put(PRODUCT_GROUPID, t.getGroupid());
		
		return sqliteDatabase.insert(PRODUCT_TABLE, null, initContentValues);
	}
	
	/**
	 * 删除产品目录表
	 */
	public void deleteProductDirectory(){
		// Same effect as deleteProductDirTable: removes every directory row.
		sqliteDatabase.delete(PRODUCT_DIRECTORY_GROUP_TABLE, null, null);
	}
	
	
	/**
	 * 设置产品属性值
	 */
	public boolean updateProductTemplatAttrKeyValue(String key,String keyValue) {
		
		// A null value is stored as the text 999999999 rather than as NULL.
		if(keyValue == null){
			keyValue = "999999999";
		}
		String where = TEMPLATE_ATTR_KEY + " = ?";
		ContentValues args = new ContentValues();
		args.put(TEMPLATE_ATTR_KEY_VALUE, keyValue);
		
		// Every attribute row with this key is updated, across all templates; true means at least
		// one row changed. A null key is bound as the text null through String.valueOf.
		return sqliteDatabase.update(PRODUCT_TEMPLATE_ATTR_TABLE, args, where, new String[] {String.valueOf(key)}) > 0;
	}
	
	/**
	 * 设置产品属性-选项 isshow
	 */
	public boolean updateProductTemplatAttrOptionIsshow(String itemid,String isshow) {
		
		if(itemid == null){
			// A null itemid is matched as the text 999999999.
			itemid = "999999999";
		}
		
		String where = TEMPLATE_OPTIONS_ATTR_ITEMID + " = ?";
		ContentValues args = new ContentValues();
		args.put(TEMPLATE_OPTIONS_ATTR_ISSHOW, isshow);
		
		// isshow is written as given, so null stores NULL. Returns true when at least one option
		// row with that itemid changed.
		return sqliteDatabase.update(PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE, args, where, new String[] {itemid}) > 0;
	}
	
	
	/**
	 * 查询产品属性
	 */
	public ArrayList<ProductTemplatAttrBean> selectProductTemplatAttrListToTemplateid(String templateid) {
		
		String id = KEY_TEMPLATEID;
		String sqltemplateid = "";
		
		// A null templateid becomes the empty string, so the filtered query below runs and matches
		// only rows whose templateid is exactly empty.
		if(templateid == null){
			sqltemplateid = "";
		}else {
			sqltemplateid = templateid;
		}
		
		Cursor paramCursor = null;
	    ArrayList<ProductTemplatAttrBean> data = new ArrayList<ProductTemplatAttrBean>();
	    
	    // Column order here fixes the cursor indexes 0 to 6 read in the loop; reorder both
	    // together.
	    String[] param =  new String[] {id
	    		,TEMPLATE_ATTR_KEY
	    		,TEMPLATE_ATTR_NAME
	    		,TEMPLATE_ATTR_TYPEID
	    		,TEMPLATE_ATTR_ISMUST
	    		,TEMPLATE_ATTR_HINT
	    		,TEMPLATE_ATTR_KEY_VALUE
	    	} ;
	    
	    if(sqltemplateid != null){
	    	String where = KEY_TEMPLATEID + " = ?";
	    	
	    	// The true flag makes the query DISTINCT, so duplicate attribute rows saved for the
	    	// same template come back once.
	    	paramCursor = sqliteDatabase.query(true, PRODUCT_TEMPLATE_ATTR_TABLE, param, where, new String[] {sqltemplateid}, null, null, null, null);
	    }else {
	    	paramCursor = sqliteDatabase.query(PRODUCT_TEMPLATE_ATTR_TABLE, param, null, null, null, null, null);
		}

	    // moveToFirst fails on an empty result, leaving an empty list rather than null.
	    if (paramCursor != null && paramCursor.moveToFirst()) {
	    	int size = paramCursor.getCount();	
	    	
	    	for (int i = 0; i < size; i++) {
	    		paramCursor.moveToPosition(i);
	    		ProductTemplatAttrBean b = new ProductTemplatAttrBean();
	    		
	    		String mTemplateid = paramCursor.getString(0);
	    		String mAttrkey = paramCursor.getString(1);
	    		String mAttrkeyName = paramCursor.getString(2);
	    		String mAttrTypeid = paramCursor.getString(3);
	    		String mAttrIsmust =paramCursor.getString(4);
	    		String mAttrHint =paramCursor.getString(5);
	    		String mAttrKeyValue =paramCursor.getString(6);
	    		
	    		b.setTemplateid(mTemplateid);
	    		b.setKey(mAttrkey);
	    		b.setKeyname(mAttrkeyName);
	    		b.setTypeid(mAttrTypeid);
	    		b.setIsmust(mAttrIsmust);
	    		b.setHint(mAttrHint);
	    		b.setKeyvalue(mAttrKeyValue);
	    		
	    		data.add(b);
	    	}
	    }
	    // The cursor is closed after the loop and before returning, whether or not any rows were
	    // read.
	    if(paramCursor != null){
	    	paramCursor.close();
	    }
	    return data;
	}
	
	/**
	 * 根据key查询属性-选项
	 */
	public ArrayList<ProductTemplatAttrOptionsBean> selectProductTemplatAttrOptionShowListToKey(String key,String isShow) {
		
		// A null key becomes the empty string, so the filtered branch is always taken and matches
		// only options whose key is exactly empty.
		String skey = "";
		
		if(key == null){
			skey = "";
		}else {
			skey = key;
		}
		
		Cursor paramCursor = null;
	    ArrayList<ProductTemplatAttrOptionsBean> data = new ArrayList<ProductTemplatAttrOptionsBean>();
	    
	    String[] param =  new String[] {
	    		TEMPLATE_ATTR_KEY
	    		,TEMPLATE_OPTIONS_ATTR_ITEMID
	    		,TEMPLATE_OPTIONS_ATTR_ITEMVALUE
	    		,TEMPLATE_OPTIONS_ATTR_ISSHOW
	    	} ;
	    
	    if(skey != null){
	    	// Both key and visibility must match; String.valueOf turns a null isShow into the text
	    	// null, and options whose itemisshow is still NULL never match.
	    	String where = TEMPLATE_ATTR_KEY + " = ?" + " and " + TEMPLATE_OPTIONS_ATTR_ISSHOW + " = ?";
	    	
	    	paramCursor = sqliteDatabase.query(true, PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE, param, where, new String[] {skey, String.valueOf(isShow)}, null, null, null, null);
	    }else {
	    	paramCursor = sqliteDatabase.query(PRODUCT_TEMPLATE_OPTIONS_ATTR_TABLE, param, null, null, null, null, null);
		}

	    if (paramCursor != null && paramCursor.moveToFirst()) {
	    	int size = paramCursor.getCount();	
	    	
	    	for (int i = 0; i < size; i++) {
	    		paramCursor.moveToPosition(i);
	    		ProductTemplatAttrOptionsBean b = new ProductTemplatAttrOptionsBean();
	    		
	    		// The first column is the attribute key despite the variable name; the fourth,
	    		// itemisshow, is selected but not copied into the bean.
	    		String mTemplateid = paramCursor.getString(0);
	    		String mItemid = paramCursor.getString(1);
	    		String mItemvalue = paramCursor.getString(2);
	    		
	    		b.setKey(mTemplateid);
	    		b.setItemid(mItemid);
	    		b.setItemvalue(mItemvalue);
	    		
	    		data.add(b);
	    	}
	    }
	    if(paramCursor != null){
	    	paramCursor.close();
	    }
	    return data;
	}
	
	/**
	 * 查询产品目录树
	 */
	public ArrayList<ProductDirectoryBean> selectProductDirectoryListtoParentnode(String parentnode) {
		
		String groupid = PRODUCT_DIRECTORY_GROUPID;
		String sqlparentnode = "";
		
		// A null parentnode becomes the empty string before StringUtil.isNull chooses between
		// filtering on that parent and returning every directory row.
		if(parentnode == null){
			sqlparentnode = "";
		}else {
			sqlparentnode = parentnode;
		}
		
		Cursor paramCursor = null;
	    ArrayList<ProductDirectoryBean> data = new ArrayList<ProductDirectoryBean>();
	    
	    String[] param =  new String[] {groupid
	    		,PRODUCT_DIRECTORY_GROUP_NAME
	    		,PRODUCT_DIRECTORY_SELFNODE
	    		,PRODUCT_DIRECTORY_PARENTNODE
	    		,PRODUCT_DIRECTORY_COUNT
	    	} ;
	    
	    if(!StringUtil.isNull(sqlparentnode)){
	    	String where = PRODUCT_DIRECTORY_PARENTNODE + " = ?";
	    	
	    	// DISTINCT query on the given parent node: for parentnode "A1" it returns the groups
	    	// whose parentnode column is "A1", one level of the tree.
	    	paramCursor = sqliteDatabase.query(true, PRODUCT_DIRECTORY_GROUP_TABLE, param, where, new String[] {sqlparentnode}, null, null, null, null);
	    }else {
	    	paramCursor = sqliteDatabase.query(PRODUCT_DIRECTORY_GROUP_TABLE, param, null, null, null, null, null);
		}

	    if (paramCursor != null && paramCursor.moveToFirst()) {
	    	int size = paramCursor.getCount();	
	    	
	    	for (int i = 0; i < size; i++) {
	    		paramCursor.moveToPosition(i);
	    		ProductDirectoryBean b = new ProductDirectoryBean();
	    		
	    		// Indexes follow the order of the param array: groupid, groupname, selfnode,
	    		// parentnode, productcount.
	    		String mGroupid = paramCursor.getString(0);
	    		String mGroupName = paramCursor.getString(1);
	    		String mSelfnode = paramCursor.getString(2);
	    		String mParentnode = paramCursor.getString(3);
	    		String mProductComut = paramCursor.getString(4);
	    		
	    		b.setProduct_groupid(mGroupid);
	    		b.setProduct_groupname(mGroupName);
	    		b.setProduct_selfnode(mSelfnode);
	    		b.setProduct_parentnode(mParentnode);
	    		b.setProduct_productcount(mProductComut);
	    		
	    		data.add(b);
	    	}
	    }
	    if(paramCursor != null){
	    	paramCursor.close();
	    }
	    return data;
	}

	/**
	 * Finds directory groups whose id or name contains keyword anywhere; unlike the other selects
	 * it returns null, not an empty list, when nothing matches.
	 */
	public ArrayList<ProductDirectoryBean> search(String keyword) {
		ArrayList<ProductDirectoryBean> data = null;
		List<String> list = new ArrayList<String>();
		// The keyword is wrapped in % on both sides and bound once for each LIKE placeholder:
		// keyword "ab" becomes "%ab%", matching groupid "xab1" or groupname "Tab". Any % or _ in
		// the keyword also acts as a wildcard, SQLite's LIKE ignores ASCII case, and a null
		// keyword becomes "%null%".
		list.add("%" + keyword + "%");
		list.add("%" + keyword + "%");
		String sql = "select * from " + PRODUCT_DIRECTORY_GROUP_TABLE 
	    		+ " where " + PRODUCT_DIRECTORY_GROUPID + " like ?" 
	    		+ " or " + PRODUCT_DIRECTORY_GROUP_NAME+ " like ? " ;// 获得的是数据库的表的所有信息数据列表
		// 执行 Sql statements
		String[] ls = new String[list.size()];
		list.toArray(ls);
		Cursor cursor = sqliteDatabase.rawQuery(
				sql, ls);
		// With no match the cursor is not null but empty, so the moveToFirst check below leaves
		// data as null.
		if (cursor == null) {
			return null;
		}
		if (cursor != null && cursor.moveToFirst()) {
			// 创建list 储存每个表出来的List
			data = new ArrayList<ProductDirectoryBean>();
			do {
				ProductDirectoryBean g = new ProductDirectoryBean();
				// Because the query selects *, columns are found by name rather than by position.
				String mGroupid = cursor.getString(cursor.getColumnIndex(PRODUCT_DIRECTORY_GROUPID));
	    		String mGroupName = cursor.getString(cursor.getColumnIndex(PRODUCT_DIRECTORY_GROUP_NAME));
	    		String mSelfnode = cursor.getString(cursor.getColumnIndex(PRODUCT_DIRECTORY_SELFNODE));
	    		String mParentnode = cursor.getString(cursor.getColumnIndex(PRODUCT_DIRECTORY_PARENTNODE));
	    		String mProductComut = cursor.getString(cursor.getColumnIndex(PRODUCT_DIRECTORY_COUNT));
	    		
	    		g.setProduct_groupid(mGroupid);
	    		g.setProduct_groupname(mGroupName);
	    		g.setProduct_selfnode(mSelfnode);
	    		g.setProduct_parentnode(mParentnode);
	    		g.setProduct_productcount(mProductComut);
				data.add(g);// 把每个表的数据封装到 List 里面
			} while (cursor.moveToNext());
		}
		
		// Reached only when the cursor is non-null, so it is closed on both the match and no-match
		// paths.
		cursor.close();
		
		return data;
	}
}
