/*
 * Builds, upgrades and opens the app's SQLCipher-encrypted SQLite database. The base helper calls
 * onCreate for a file with no schema, and onUpgrade when the stored version is below
 * DATABASEVERSION. onUpgrade walks a chain of separate "oldVersion < N" blocks and also re-runs
 * several create-if-missing helpers, so those helpers are shared by both paths and must stay
 * repeatable. The private execSQL wrapper discards any exception, which lets an ALTER on a column
 * that already exists be skipped; helpers that call db.execSQL directly let errors escape.
 * getWritableDatabase opens with KEY; if that fails it tries an in-place cipher migration, then an
 * export from an unencrypted file, and then reopens through the helper.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import unnamed.AppConfig2;
import unnamed.FileUtils;

/**
 * SQLCipher open helper for one named database file. The schema lives entirely in the SQL strings
 * below, so any table change must be made both in onCreate and as a gated step in onUpgrade.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String KEY = "DB_KEY_PLACEHOLDER";
	/**
	 * Schema version stored in the file. Raising it makes the base helper call onUpgrade with the
	 * old value, so each increase needs a matching "oldVersion < new value" block and the same
	 * change in onCreate.
	 */
	private static final int DATABASEVERSION=45;
	/**
	 * Name constants for the imroster table; they must match the column names in its CREATE
	 * statement in onCreate.
	 */
	public static final String TABLE_NAME_IMROSTER="imroster";
	public static final String IMROSTER_ONCONID="onconid";
	public static final String IMROSTER_NICKNAME="nickname";
	public static final String IMROSTER_ISREG="isreg";//是否注册


	/**
	 * File name handed to the base helper and reused in getWritableDatabase to locate the file, so
	 * both refer to the same database.
	 */
	private String databaseName;
	
	public DBOpenHelper(Context context,String dbname) {
		super(context,dbname,null,DATABASEVERSION);
		// Loads the SQLCipher native libraries, which must be in place before any database is
		// opened through this helper.
		SQLiteDatabase.loadLibs(context);
		this.databaseName = dbname;
	}

 
	/**
	 * Runs for a file with no schema and builds every table at the current version, so it must
	 * reach the same end state that onUpgrade reaches from any older version. Helpers that go
	 * through execSQL skip failures silently, but direct db.execSQL calls and helpers such as
	 * createDBTable throw, and an exception leaves onCreate unfinished.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAttention_person(db);
		createAttentionRecommend_person(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS attention_phone (_id INTEGER primary key autoincrement, account TEXT,mobile TEXT,"
				+ "nickname TEXT,attention_status TEXT," + "charindex TEXT,groupid TEXT,entercode TEXT,empid TEXT,extra1 TEXT,"
				+ "extra2 TEXT,extra3 TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS org (_id INTEGER primary key autoincrement, enter_code TEXT, enter_name TEXT, real_name TEXT, additional TEXT, mem_num INTEGER )");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS department (_id INTEGER primary key autoincrement, deptid TEXT, deptname TEXT, deptab TEXT, enter_code TEXT, parentid TEXT, deptseq TEXT, mem_num INTEGER, hide TEXT default '0')");
		// onCreate only sees a fresh file, so this plain CREATE index cannot meet an existing
		// index; onUpgrade recreates both idxT1 and idxT2 with IF NOT EXISTS for older files.
		db.execSQL("CREATE index idxT2 on department(deptid)");
		// visible and hide default to '0', the same defaults the oldVersion < 37 block uses when
		// it adds them to an older member table.
		db.execSQL("CREATE TABLE IF NOT EXISTS member (_id INTEGER primary key autoincrement, name TEXT, sex TEXT, position TEXT, mobile TEXT, office TEXT, email TEXT, fax TEXT, empid TEXT, enter_code TEXT, enter_name TEXT, deptid TEXT, deptab TEXT, deptname TEXT, parentid TEXT, deptseq TEXT, enterid TEXT, empseq TEXT, op TEXT, visible TEXT default '0', hide TEXT default '0')");
		db.execSQL("CREATE index idxT1 on member(empid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_enterprise (_id INTEGER primary key autoincrement, enter_code TEXT, enter_name TEXT, enter_cert TEXT, enter_cert_filetype TEXT, enter_address TEXT, enter_postcode TEXT, contact_name TEXT, contact_mobile TEXT,contact_email TEXT,contact_fax TEXT,remark TEXT,create_time TEXT,creator TEXT,review_status TEXT,is_primary TEXT,editable TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_dept (_id INTEGER primary key autoincrement, enter_code TEXT,dept_id TEXT, dept_pid TEXT,deptname TEXT, emp_amount TEXT,level TEXT,sort_no INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_employee (_id INTEGER primary key autoincrement, emp_id TEXT, dept_id TEXT, enter_code TEXT,emp_name TEXT, emp_mobile TEXT,emp_sex TEXT, emp_position TEXT, emp_email TEXT, operator TEXT,level TEXT,sort_no INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS per_info (_id INTEGER primary key autoincrement, mobile TEXT, tags TEXT, timestamp TEXT,big_head_timestamp TEXT, avatar_url TEXT, large_avatar_url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS recommend (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS attention (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS current (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, last_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS myapp (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)");
		// These are the columns the IMROSTER_* constants name; onUpgrade adds isreg with default
		// '0' for files older than version 2.
		db.execSQL("CREATE TABLE IF NOT EXISTS imroster (_id INTEGER primary key autoincrement, onconid TEXT, nickname TEXT,isreg TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS gifface (_id INTEGER primary key autoincrement, image_name TEXT, isdefault TEXT, image_des TEXT, class_name TEXT, isclassImage TEXT, extension_name TEXT, suburl TEXT)");
        // Seeds gifface from the exprfile.txt asset, so it must run after the table exists;
        // onUpgrade repeats the same drop, create and seed sequence for files older than versions
        // 7 and 29.
        FaceHelper.getAllDefaultFace(FileUtils.readAssetText("exprfile.txt"),db,true);
        // The column list must stay identical to the backup table created in onUpgrade's
        // oldVersion < 7 block, so that an upgraded file and a new file share one schema.
        String backupSql="Create TABLE IF NOT EXISTS personal_contact_backup (_id INTEGER primary key autoincrement, uuid text,"
                +"contact_id text,"
                +"name text,"
                +"photo text,"
                +"company text,"
                +"department text,"
                +"title text,"
                +"mphone1 text,"
                +"mphone2 text,"
                +"mphone3 text,"
                +"ofphone text,"
                +"hphone text,"
                +"fax text,"
                +"email1 text,"
                +"email2 text,"
                +"email3 text,"
                +"waddress text,"
                +"faddress text,"
                +"homepage text,"
                +"onconaccount text,"
                +"extra_1 text,"
                +"extra_2 text,"
                +"extra_3 text"+")";
        db.execSQL(backupSql);


		db.execSQL("CREATE TABLE IF NOT EXISTS all_app (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS all_app_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS nickname (_id INTEGER primary key autoincrement, mobile TEXT, name TEXT, upd_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onoroff TEXT)");

		// Each helper from here on uses IF NOT EXISTS; several are also called from onUpgrade,
		// either on every upgrade or behind a version check, and that reuse relies on them being
		// repeatable.
		createAppNotiTable(db);//创建应用通知表
		createFCNotiTable(db);//创建朋友圈通知表
		createPublicAccountTable(db);
		createDBTable(db);
		createCompanyListTable(db);
		createPersonAppCategoeyTable(db);
		createAdTable(db);
		createPublicAccountIndicatorTable(db);
		createAllPublicAccountTable(db);
		createImRegRosterFromFriendTable(db);

		// Besides the three song tables and userlist, this also creates the playlist table through
		// createPlaylist.
		createMyyuleDB(db);
		createDownloadedTable(db);
		createClubTable(db);
		createDepRoomRelationHelperTable(db);
		createAppsRecommendHelperTable(db);
		createConnectionsTable(db);
		createVideoConfTable(db);
		createTopContactTable(db);
		createMsgMoreFuncTable(db);
		createAppFormBg(db);
		createLuckyPacketPay(db);
		createRecentAppTable(db);
		createServiceTable(db);
        createEpAdTopicTable(db);
	}

	/**
	 * Each "if (oldVersion < N)" block stands alone, so every block whose N exceeds the old
	 * version runs, in source order rather than numeric order. For example oldVersion 36 runs the
	 * blocks for 37 through 45 plus the unconditional create and index calls; oldVersion 1 runs
	 * every block. Most ALTER statements go through execSQL, so one that fails because the column
	 * already exists or the table is absent is skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2) {
			execSQL(db,"ALTER TABLE imroster ADD COLUMN isreg TEXT DEFAULT '0'");
			execSQL(db,"ALTER TABLE org ADD COLUMN real_name TEXT");
			execSQL(db,"ALTER TABLE org ADD COLUMN additional TEXT");
		}
		
		if(oldVersion < 4) {
			execSQL(db,"ALTER TABLE org ADD COLUMN mem_num INTEGER");
			execSQL(db,"ALTER TABLE department ADD COLUMN mem_num INTEGER");
		}
		
		// Creates the backup table that onCreate also builds, logging and continuing on failure.
		// It then drops, rebuilds and reseeds gifface from the asset, replacing any existing rows.
		// Those three steps have no try block here, so an error from them leaves onUpgrade.
		if(oldVersion < 7){
            try {
                db.execSQL("Create TABLE IF NOT EXISTS personal_contact_backup (_id INTEGER primary key autoincrement, uuid text,"
                        +"contact_id text,"
                        +"name text,"
                        +"photo text,"
                        +"company text,"
                        +"department text,"
                        +"title text,"
                        +"mphone1 text,"
                        +"mphone2 text,"
                        +"mphone3 text,"
                        +"ofphone text,"
                        +"hphone text,"
                        +"fax text,"
                        +"email1 text,"
                        +"email2 text,"
                        +"email3 text,"
                        +"waddress text,"
                        +"faddress text,"
                        +"homepage text,"
                        +"onconaccount text,"
                        +"extra_1 text,"
                        +"extra_2 text,"
                        +"extra_3 text"+")");
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(),e);
            }
	        db.execSQL("DROP TABLE IF EXISTS gifface");
			db.execSQL("CREATE TABLE IF NOT EXISTS gifface (_id INTEGER primary key autoincrement, image_name TEXT, isdefault TEXT, image_des TEXT, class_name TEXT, isclassImage TEXT, extension_name TEXT, suburl TEXT)");
	        FaceHelper.getAllDefaultFace(FileUtils.readAssetText("exprfile.txt"),db,true);
		}

		if(oldVersion < 8) {
			execSQL(db,"alter table myapp add column param TEXT");
			execSQL(db,"alter table myapp add column app_class1_name TEXT");
			execSQL(db,"alter table myapp add column app_class1_priority TEXT");
			execSQL(db,"alter table myapp add column app_class1_code TEXT");
			execSQL(db,"alter table myapp add column app_class2_name TEXT");
			execSQL(db,"alter table myapp add column app_class2_priority TEXT");
			execSQL(db,"alter table myapp add column app_class2_code TEXT");
			execSQL(db,"alter table myapp add column priority TEXT");
		}

		if(oldVersion < 9) {
			execSQL(db,"CREATE TABLE IF NOT EXISTS all_app (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT)");
			execSQL(db,"CREATE TABLE IF NOT EXISTS all_app_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)");
			// app_class starts here without logourl or upd_time; the oldVersion < 18 and
			// oldVersion < 21 blocks add those two columns, which is how an upgraded app_class
			// reaches the column set onCreate uses.
			execSQL(db,"CREATE TABLE IF NOT EXISTS app_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT)");
		}

		if(oldVersion < 10) {
			// public_account starts here with seven columns; the oldVersion < 21 block adds model,
			// auto_reply_status and menu_status.
			execSQL(db,"CREATE TABLE IF NOT EXISTS public_account (_id INTEGER primary key autoincrement, id TEXT, name TEXT, desc TEXT, menu TEXT, upd_time TEXT, hasorder TEXT)");
		}

		if(oldVersion < 11){
			execSQL(db,"CREATE TABLE IF NOT EXISTS nickname (_id INTEGER primary key autoincrement, mobile TEXT, name TEXT, upd_time TEXT)");
			// transform is created with a column named onandoff. The oldVersion < 12 block, which
			// runs next for the same files, drops the table and recreates it with onoroff to match
			// onCreate.
			execSQL(db,"CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onandoff TEXT)");
		}

		if(oldVersion < 12){
			try {
				// createDBTable calls db.execSQL directly and throws on error, so the empty catch
				// keeps a failure here from stopping the remaining steps.
				createDBTable(db);
			} catch (Exception e) {
			}

			try {
				// Dropping transform discards its rows; the table is rebuilt empty with the
				// onoroff column.
				db.execSQL("DROP TABLE IF EXISTS transform");
				db.execSQL("CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onoroff TEXT)");
			} catch (Exception e) {
			}
		}

		if(oldVersion < 13){
			try {
				db.execSQL("alter table reg_dept add column sort_no INTEGER DEFAULT 0");
			} catch (Exception e) {
			}

			try {
				db.execSQL("alter table reg_employee add column sort_no INTEGER DEFAULT 0");
			} catch (Exception e) {
			}
		}


		// No block covers versions 14 to 16, so files at those versions pick up from this step.
		if(oldVersion < 17){
			try {
				createCompanyListTable(db);
			} catch (Exception e) {
			}
		}
		
		if(oldVersion < 18){
			createPersonAppCategoeyTable(db);
			createAdTable(db);
			execSQL(db,"alter table myapp add column category_code TEXT");
			execSQL(db,"alter table myapp add column category_name TEXT");
			execSQL(db,"alter table myapp add column upd_time TEXT");
			execSQL(db,"alter table app_class add column logourl TEXT");
		}
		if (oldVersion < 19) {
			createPublicAccountIndicatorTable(db);
			createAllPublicAccountTable(db);
		}
		if(oldVersion < 20){
			createAttention_person(db);
			createAttentionRecommend_person(db);
		}
        // Resets gifface again for files older than 29, inside a try block so a failure while
        // reseeding is ignored.
        if(oldVersion < 29){
            try {
                db.execSQL("DROP TABLE IF EXISTS gifface");
                db.execSQL("CREATE TABLE IF NOT EXISTS gifface (_id INTEGER primary key autoincrement, image_name TEXT, isdefault TEXT, image_des TEXT, class_name TEXT, isclassImage TEXT, extension_name TEXT, suburl TEXT)");
                FaceHelper.getAllDefaultFace(FileUtils.readAssetText("exprfile.txt"),db,true);
            } catch (Exception e) {
            }
        }
        
        if(oldVersion < 30) {
        	execSQL(db,"alter table per_info add column big_head_timestamp TEXT");
        }

        if (oldVersion < 31) {
			// mycoll as built by createDBTable already has msg_texttitle, so for such files this
			// ALTER fails inside the wrapper and is skipped.
			execSQL(db,"alter table mycoll add column msg_texttitle TEXT");
		}

		// These four run on every upgrade and create any table an older file lacks; because they
		// use IF NOT EXISTS, existing tables are left unchanged.
		createImRegRosterFromFriendTable(db);
		createPublicAccountTable(db);//旧版本没有的表创建
		createAppNotiTable(db);//创建应用通知表
		createFCNotiTable(db);//创建朋友圈通知表

		// Placed after createPublicAccountTable so that public_account exists. If that call just
		// created the table, the columns are already present and these ALTERs fail quietly; if the
		// table came from the oldVersion < 10 block, they add the missing columns.
		if (oldVersion < 21) {
			execSQL(db,"alter table public_account add column model TEXT");
			execSQL(db,"alter table public_account add column auto_reply_status TEXT");
			execSQL(db,"alter table public_account add column menu_status TEXT");
			execSQL(db,"alter table app_class add column upd_time TEXT");
		}

		if(oldVersion < 22) {
			createPlaylist(db);
		}
		
		// Both run on every upgrade and call db.execSQL directly, so an error here escapes
		// onUpgrade.
		createDepRoomRelationHelperTable(db);
		createAppsRecommendHelperTable(db);
		if (oldVersion < 28){
			createDownloadedTable(db);
		}

		if (oldVersion < 29) {
			// createPlaylist already includes localPath, so this adds the column only to a
			// playlist table from an older schema; otherwise the ALTER fails quietly.
			execSQL(db,"alter table playlist add column localPath TEXT");
		}

		if (oldVersion < 30) {
			execSQL(db,"alter table songlistsongs add column path TEXT");
			execSQL(db,"alter table songlistsongs add column logo TEXT");
		}

		if (oldVersion < 31){
			createClubTable(db);
			// For files below version 30, the oldVersion < 30 block has already added logo, so
			// this repeat fails inside the wrapper; only a file at exactly version 30 gets logo
			// from here.
			execSQL(db,"alter table songlistsongs add column logo TEXT");
		}
		
		if(oldVersion < 36) {
			execSQL(db,"alter table companylist add column eip_role TEXT");
		}
		
		createVideoConfTable(db);
		
		//员工表和部门表索引
		db.execSQL("CREATE index IF NOT EXISTS idxT1 on member(empid)");
		// Both index statements run on every upgrade, and IF NOT EXISTS makes them no-ops once
		// onCreate or an earlier upgrade has built them. They bypass the wrapper, so if member or
		// department is missing the error escapes.
		db.execSQL("CREATE index IF NOT EXISTS idxT2 on department(deptid)");
		createTopContactTable(db);
		
		if(oldVersion < 37) {
			// With default '0', existing rows read '0' for the new columns, just as rows in a new
			// file would.
			execSQL(db,"alter table member add column visible TEXT default '0'");
			execSQL(db,"alter table department add column hide TEXT default '0'");
			execSQL(db,"alter table member add column hide TEXT default '0'");
		}

		if(oldVersion < 38){
			// Defaults location to 0 and browser to 'in', the same defaults myapp has in onCreate.
			execSQL(db,"alter table myapp add column location int default 0");
			execSQL(db,"alter table myapp add column browser TEXT default 'in'");
		}

		if(oldVersion < 39) {
			createMsgMoreFuncTable(db);
		}

		//应用下的更多功能按钮增加字段app_name、biz_code和版本号
		if(oldVersion < 40) {
			execSQL(db,"alter table msgmorefunc add column app_name TEXT");
			execSQL(db,"alter table msgmorefunc add column biz_code TEXT");
			execSQL(db,"alter table msgmorefunc add column app_version TEXT");
		}

		if(oldVersion < 41) {
			execSQL(db,"alter table per_info add column avatar_url TEXT");
			execSQL(db,"alter table per_info add column large_avatar_url TEXT");
		}

		if(oldVersion < 42) {
			createAppFormBg(db);
		}
		if(oldVersion < 43) {
			createLuckyPacketPay(db);
		}

		if(oldVersion < 44) {
			createRecentAppTable(db);
		}

		// Last step, matching DATABASEVERSION 45; the next schema change goes in a new block after
		// this one.
		if(oldVersion < 45) {
			createServiceTable(db);
			createEpAdTopicTable(db);
		}
	}

	/**
	 * Runs one statement and discards any exception without logging, so callers cannot tell
	 * whether it ran. Where a failure must stop the upgrade, call db.execSQL directly instead.
	 */
	private void execSQL(SQLiteDatabase db, String sql){
		try {
			db.execSQL(sql);
		} catch (Exception e) {}
	}

	//创建应用消息通知表
	private void createAppNotiTable(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS app_noti" + "(_id INTEGER primary key autoincrement, app_id TEXT, content TEXT)");
	}
	// 创建朋友圈消息通知表
	private void createFCNotiTable(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS fc_noti" + "(_id INTEGER primary key autoincrement, dynamic_id TEXT,subtype TEXT,post_id TEXT,post_content TEXT,operator TEXT,optime TEXT,states TEXT)");
	}
	private void createPublicAccountTable(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS public_account" +
				" (_id INTEGER primary key autoincrement, id TEXT, name TEXT, desc TEXT, menu TEXT, upd_time TEXT, hasorder TEXT, model TEXT, auto_reply_status TEXT, menu_status TEXT)");
	}

	private void createPublicAccountIndicatorTable(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS public_account_indicator (_id INTEGER primary key autoincrement, "
				+ "id TEXT, name TEXT, upd_time TEXT)");
	}

	private void createAllPublicAccountTable(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS all_public_account (_id INTEGER primary key autoincrement, "
				+ "pubaccount_id TEXT, pubaccount_name TEXT, pubaccount_desc TEXT, is_auth TEXT, "
				+ "is_attend TEXT, upd_time TEXT, category_id TEXT)");
	}
    private void createAttention_person(SQLiteDatabase db) {
       execSQL(db,"CREATE TABLE IF NOT EXISTS attention_person (_id INTEGER primary key autoincrement, account TEXT,attention_account TEXT, "
                        + "nickname TEXT, source TEXT, avatar TEXT," +
                         "company_info TEXT,personal_tag TEXT,mobile TEXT,email TEXT," +
                        "zonelist TEXT,img_url TEXT,html5_url TEXT,soft_key TEXT,memoname TEXT,is_focused TEXT,enterid TEXT,"
                        + "groupid TEXT,empid TEXT,extra_1 TEXT,extra_2 TEXT,extra_3 Text)");
       }
    private void createAttentionRecommend_person(SQLiteDatabase db) {
        execSQL(db,"CREATE TABLE IF NOT EXISTS attention_recommend (_id INTEGER primary key autoincrement, account TEXT,attention_account TEXT, "
                        + "nickname TEXT,source TEXT,is_focused TEXT," +
                         "focuse TEXT,is_new TEXT,insert_date TEXT,extra_1 TEXT,"
                        + "extra_2 TEXT,extra3 TEXT)");
        }

	/**
	 * Public, and calls db.execSQL directly, so it throws on error; that is why onUpgrade wraps
	 * its call to this method in a try block.
	 */
	public void createDBTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mycoll (_id INTEGER primary key autoincrement, "
				+ "onconid TEXT, groupname TEXT, msg_from TEXT, msg_type TEXT, who TEXT, receivetime TEXT, msg_texttitle TEXT, "
				+ "msg_textdetail TEXT, msg_imagethumbnail TEXT, msg_image_path TEXT, msg_image_file TEXT, "
				+ "msg_locinfo TEXT, msg_loc_long TEXT, msg_loc_lan TEXT, msg_voicedetail_path TEXT, msg_voicedetail_file TEXT, "
				+ "msg_voicetime TEXT, msg_colltime TEXT" + ")");
	}

	/**
	 * Includes eip_role, so for tables made here the oldVersion < 36 ALTER on companylist fails
	 * quietly; that ALTER adds the column only to older companylist tables.
	 */
	public void createCompanyListTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS companylist (_id INTEGER primary key autoincrement, "
				+ "enter_code TEXT, enter_name TEXT, enter_enname TEXT, enter_alias TEXT, audit_status TEXT, "
				+ "role TEXT, isprimary TEXT, eip_role TEXT, upd_time TEXT" + ")");

	}

	public void createPersonAppCategoeyTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS appviewcategorylist (_id INTEGER primary key autoincrement, "
				+ "code TEXT, name TEXT" + ")");

	}

	public void createAdTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS app_ad (_id INTEGER primary key autoincrement, "
				+ "appad_id TEXT, url TEXT, messageurl TEXT, upd_time TEXT" + ")");

	}
	
	public void createImRegRosterFromFriendTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS imreg_fromfriend (_id INTEGER primary key autoincrement, "
				+ "imreg_mobile TEXT, udp_time TEXT" + ")");
	}
	
	public void createDepRoomRelationHelperTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS deproom_relation"
				+ " (_id INTEGER primary key autoincrement, depid TEXT, roomid TEXT, thdroomid TEXT, udp_time TEXT,enter_code TEXT)");
	}
	
	public void createAppsRecommendHelperTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS apps_recommend"
                   + " (_id INTEGER primary key autoincrement, recommend_id TEXT, name TEXT, logourl TEXT, remark TEXT, webpageurl TEXT, udp_time TEXT)");
    }
    
    public void createConnectionsTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS connections"
                + " (_id INTEGER primary key autoincrement, rmid TEXT, image TEXT, name TEXT, workinfo TEXT, isoncon TEXT, relationship TEXT,friends TEXT)");
    }
    
    public void createVideoConfTable(SQLiteDatabase db){
    	db.execSQL("CREATE TABLE IF NOT EXISTS video_conf"
                + " (_id INTEGER primary key autoincrement, msgid TEXT, roomid TEXT, image TEXT, title TEXT, content TEXT)");
    }
    
    public void createTopContactTable(SQLiteDatabase db){
    	db.execSQL("CREATE TABLE IF NOT EXISTS topcontact"
                + " (_id INTEGER primary key autoincrement, contact_name TEXT, contact_mobile TEXT, contact_desc TEXT, header_img TEXT, call_times TEXT, p2p_times TEXT, email_times TEXT, communication_times TEXT, update_time TEXT, upd_time TEXT)");
    }
    
    public void createMsgMoreFuncTable(SQLiteDatabase db){
    	// Already includes app_name, biz_code and app_version, so for a table created by the
    	// oldVersion < 39 step, the oldVersion < 40 ALTERs fail inside the wrapper and are
    	// skipped.
    	db.execSQL("CREATE TABLE IF NOT EXISTS msgmorefunc"
                + " (_id INTEGER primary key autoincrement, appid TEXT, app_type TEXT, platform TEXT, install_url TEXT, load_url TEXT," +
                " transact_key TEXT, app_logo TEXT, packagename TEXT, sort INTEGER default 0 , upd_time TEXT, app_name TEXT, biz_code TEXT, app_version TEXT)");
    }

    public void createDownloadedTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS downloaded"
				+ " (_id INTEGER primary key autoincrement, FileName TEXT, FileAuthor TEXT, FileURL TEXT, FileSongId TEXT, FileLogo TEXT, isLocal TEXT, localPath TEXT, isRingtone TEXT)");
	}

	public void createMyyuleDB(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS songlist (_id INTEGER primary key autoincrement, "
				+ "songlistId TEXT, songlistName TEXT, songSum TEXT, userId TEXT, nickName TEXT, createTime TEXT, modifyTime TEXT, ip TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS songlistsongs (_id INTEGER primary key autoincrement, "
				+ "songlistId TEXT, resId TEXT, userId TEXT, nickName TEXT, title TEXT, resType TEXT, singer TEXT, path TEXT, logo TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS faverite (_id INTEGER primary key autoincrement, "
				+ "songId TEXT, songName TEXT, singer TEXT, userId TEXT, logo TEXT, path TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userlist (_id INTEGER primary key autoincrement, "
				+ "userid TEXT, username TEXT)");
		createPlaylist(db);
	}
	
	private void createPlaylist(SQLiteDatabase db){
		// Builds the statement with StringBuffer appends into one CREATE TABLE with localPath as
		// the last column, and runs it through the wrapper.
		execSQL(db,new StringBuffer("CREATE TABLE IF NOT EXISTS playlist (_id INTEGER primary key autoincrement,")
						.append("songid TEXT,").append("songname TEXT,").append("artist TEXT,").append("songurl TEXT,")
						.append("logo TEXT,").append("isRingtone TEXT,").append("localPath TEXT").append(")").toString()
		);
	}
	
	public void createClubTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS m_club (_id INTEGER primary key autoincrement, clubId TEXT, clubName TEXT,  udp_time TEXT)");
	}
	
	private void createAppFormBg(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS app_form_bg(_id INTEGER primary key autoincrement, appid TEXT, fncode TEXT, itemid TEXT, content TEXT, attachment TEXT, status INTEGER default 1)";
		execSQL(db, sql);
		
		// Unique over appid, fncode and itemid: an insert that repeats an existing triple fails
		// unless the caller picks a conflict rule, so each item holds at most one row per app and
		// function code.
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_app_form_bg ON app_form_bg(appid, fncode, itemid)";
		execSQL(db, sql);
	}
	
	private void createLuckyPacketPay(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS luckypacket_pay(_id INTEGER primary key autoincrement, couponid TEXT, coupontype TEXT, sender TEXT, detail TEXT)";
		execSQL(db, sql);
		
		// couponid is unique, so each coupon is stored at most once.
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_luckypacket_pay ON luckypacket_pay(couponid)";
		execSQL(db, sql);
	}

	public void createRecentAppTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS recent_app (_id INTEGER primary key autoincrement, "
				+ "app_id TEXT, app_name TEXT, upd_time TEXT" + ")");
	}

	/**
	 * Runs for a new file and for files below version 45. Most statements go through the wrapper,
	 * but services_recommend and service_ad use db.execSQL directly, so only those two can throw
	 * out of this method.
	 */
	public void createServiceTable(SQLiteDatabase db) {
		String sql;
		/*所有服务表*/
		sql = "CREATE TABLE IF NOT EXISTS all_service (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT," +
				" app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT," +
				" app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, app_class TEXT)";
		execSQL(db, sql);
		/*所有服务详情信息表*/
		sql = "CREATE TABLE IF NOT EXISTS all_service_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, " +
				"recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)";
		execSQL(db, sql);
		/*所有服务分类表*/
		sql = "CREATE TABLE IF NOT EXISTS service_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)";
		execSQL(db, sql);
		/*我的服务表*/
		sql = "CREATE TABLE IF NOT EXISTS myservice (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, " +
				"app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, " +
				"app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)";
		execSQL(db, sql);
		/*服务通知表*/
		sql = "CREATE TABLE IF NOT EXISTS service_noti(_id INTEGER primary key autoincrement, app_id TEXT, content TEXT)";
		execSQL(db, sql);
		/*服务视图分类表*/
		sql = "CREATE TABLE IF NOT EXISTS serviceviewcategorylist (_id INTEGER primary key autoincrement, code TEXT, name TEXT)";
		execSQL(db, sql);
		/*服务推荐表*/
		sql = "CREATE TABLE IF NOT EXISTS services_recommend (_id INTEGER primary key autoincrement, recommend_id TEXT, name TEXT, logourl TEXT, remark TEXT, webpageurl TEXT, udp_time TEXT)";
		db.execSQL(sql);
		/*最近访问服务表*/
		sql = "CREATE TABLE IF NOT EXISTS recent_service (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, " +
				"app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, " +
				"app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)";
		execSQL(db, sql);
		// 创建广告表
		db.execSQL("CREATE TABLE IF NOT EXISTS service_ad (_id INTEGER primary key autoincrement, "
				+ "appad_id TEXT, url TEXT, messageurl TEXT, upd_time TEXT" + ")");
		/*服务主类别表*/
		sql = "CREATE TABLE IF NOT EXISTS main_service_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)";
		execSQL(db, sql);
		/*服务主推荐表*/
		sql = "CREATE TABLE IF NOT EXISTS main_service_recommend (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, " +
				"app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, " +
				"app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)";
		execSQL(db, sql);
	}
    // 创建广告表和专题表
    public void createEpAdTopicTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS ep_ad (_id INTEGER primary key autoincrement, id TEXT, imageurl TEXT, url TEXT, type TEXT)";
		execSQL(db, sql);
		
		sql = "CREATE TABLE IF NOT EXISTS ep_topic (_id INTEGER primary key autoincrement, title TEXT, browseCount TEXT, coverUrl TEXT, topicUrl TEXT, typeName TEXT)";
		execSQL(db, sql);
    }
	
	/**
	 * synchronized so two threads opening at once cannot both run the rename and export steps on
	 * the same file. There are three outcomes: a new file is created through the base helper, an
	 * existing file opens with KEY, or a file that fails to open is converted and then reopened.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		
		
		// The path comes from the application's database directory for databaseName, so the
		// existence check looks at the file this helper manages.
		File file = MyApplication.getInstance().getDatabasePath(databaseName);
		
		SQLiteDatabase db = null;
		// With no file there is nothing to convert, so the base helper creates an encrypted file
		// and runs onCreate.
		if (file.exists()) {
			try {
				db = super.getWritableDatabase(KEY);
			} catch (Exception e) {
				try {
					// 用旧版本加密格式打开并迁移
					SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
						public void preKey(SQLiteDatabase database) {

							database.rawExecSQL("PRAGMA key='" + KEY + "'");
							database.rawExecSQL("PRAGMA cipher_migrate");
						}

						public void postKey(SQLiteDatabase database) {

						}
					};
					SQLiteDatabase.openOrCreateDatabase(file.getPath(), KEY, null, hook).close();
				} catch (Exception e2) {
					// 未加密的数据库导出为加密数据库
					File temp = new File(file.getPath() + ".temp");
					file.renameTo(temp);
					db = null;
					boolean exported = false;
					try {
						db = SQLiteDatabase.openDatabase(temp.getPath(), "", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						// The rename freed the original path, so ATTACH creates a new encrypted
						// file there, keyed with KEY.
						db.execSQL("ATTACH DATABASE '" + file.getPath() + "' AS encrypted KEY '" + KEY + "';");
						db.execSQL("SELECT sqlcipher_export('encrypted');");
						db.execSQL("DETACH DATABASE encrypted;");
						exported = true;
					} catch (Exception e3) {
						Log.e(AppConfig2.logTag, e3.getMessage(), e3);
					} finally {
						if (db != null) {
							db.close();
						}
						// The plain copy is deleted only after a successful export. Otherwise any
						// partial encrypted file is removed and the plain copy is moved back, so
						// the open below throws and the data stays in place.
						if (exported) {
							temp.delete();
						} else if (temp.exists()) {
							file.delete();
							temp.renameTo(file);
						}
					}
				}
				// Reopens through the base helper after either fallback, so the converted file is
				// opened with KEY and onUpgrade runs when its stored version is below
				// DATABASEVERSION.
				db = super.getWritableDatabase(KEY);
			}
		} else {
			db = super.getWritableDatabase(KEY);
		}
		return db;
	}

}
