/*
 * Stores customers in SQLite across a CUST table of base fields, a CUST_ATTRIBUTE table of
 * per-customer extension values keyed by the customer's row id and attribute code, an ATTR_SPEC
 * table describing those extension attributes, and an ATTR_SPECCUSTOMERTYPE table mapping customer
 * type ids to names and a photo flag. onCreate creates the tables, and onUpgrade drops and
 * rebuilds them. init must then hand over the SQLiteDatabase, because every query and write goes
 * through the sqliteDatabase field it assigns. Saving writes the base row first and then each
 * non-empty attribute value under the new row id, and deletes the customer again if an attribute
 * insert fails. Updates, deletes and status changes find customers by CUST_NUMBER, by _ID, or by
 * both, while the sync helpers insert and refresh reduced summary rows marked as coming from the
 * server.
 */
package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttrInfo;
import com.ralreno.onloc.entry.AttrSpec;
import com.ralreno.onloc.entry.CustomerInfo;

import unnamed.AppConfig2;

/**
 * 客户信息表
 * <p/>
 *         客户信息表 此表通过两张表来实现,第一张表表示客户的基本信息; 第二张表为客户的扩展信息,如：生日,属相,爱好等
 */
public class CustomerInfoDbAdapter extends BaseDbAdapter {

    // 属性规格表--扩展信息
    public static final String KEY_ATTR_CD = "ATTR_CD";// 属性编码（英文）
    public static final String KEY_ATTR_NAME = "ATTR_NAME";// 属性名称
    public static final String KEY_ATTR_VALUE_TYPE = "ATTR_VALUE_TYPE";// 属性值类型
    /**
     * Only value 1 is written and read here: saveCostAttrSpecInfo always stores "1", and the spec
     * queries and deleteCostAttrSpecInfo filter on it, so specs of other types stay apart from
     * customer extension fields.
     */
    public static final String KEY_TABLE_TYPE = "TABLE_TYPE";// 属性关联表的类型（1：CUST，2：COST,3:ORDER,4:Agency）
    public static final String KEY_ATTR_LENGTH = "ATTR_LENGTH";// 值长度
    public static final String KEY_IS_NULLABLE = "IS_NULLABLE";// 是否必填(0:必填，1：非必填)
    public static final String KEY_IS_READ = "IS_READ";// 是否只读(0:可读可写，1：只读)
    public static final String KEY_ORDER_NO = "ORDER_NO";// 排列顺序
    public static final String KEY_ATTR_FORMAT = "ATTR_FORMAT";// 格式
    public static final String KEY_DEFAULT_VALUE = "DEFAULT_VALUE";// 默认值

    /**
     * These three columns belong only to ATTR_SPECCUSTOMERTYPE, and KEY_TYPEID is what CUST's
     * KEY_CUSTOMER_CODE value is matched against in updateCustomBaseInfo to find a type name.
     */
    public static final String KEY_TYPEID = "KEY_TYPEID";// 客户类型标识(专用表使用)
    public static final String KEY_TYPENAME = "KEY_TYPENAME";// 客户类型名称(专用表使用)
    public static final String KEY_TYPEisTakePhoto = "KEY_ISTAKEPHOTO";// 是否登记照片(是:1否:2)(专用表使用)

    // 属性内容表---扩展信息内容
    public static final String KEY_CUST_ID = "CUST_ID";// 客户表关联表ID
    /**
     * KEY_CUST_ID, KEY_ATTR_CD and this value make up a CUST_ATTRIBUTE row; KEY_CUST_ID holds the
     * _ID of the owning CUST row, not its CUST_NUMBER.
     */
    public static final String KEY_ATTR_VALUE = "ATTR_VALUE";// 属性值

    // 客户信息表
    public static final String KEY_ROWID = "_ID";// KEY_ROWID
    /**
     * Updates, status changes and deletes by number all match on this column, and the schema does
     * not enforce uniqueness, so each write keyed by it touches every row carrying that number.
     */
    public static final String KEY_CUST_NUMBER = "CUST_NUMBER";// 客户显示表示,在此唯一标识客户
    public static final String KEY_CUST_NAME = "CUST_NAME";// 客户名称
    public static final String KEY_CUST_PHONENO = "CUST_PHONENO";// 电话号码
    public static final String KEY_CUST_PIC = "CUST_PIC";// 头像
    public static final String KEY_CUST_COMPANY = "CUST_COMPANY";// 公司名称
    public static final String KEY_CUST_POST = "CUST_POST";// 职位
    public static final String KEY_CUST_TELEPHONE = "CUST_TELEPHONE";// 办公电话
    public static final String KEY_CUST_EMAIL = "CUST_EMAIL";// 邮箱
    public static final String KEY_CUST_ADDRESS = "CUST_ADDRESS";// 详细地址
    public static final String KEY_CUST_MARK = "CUST_MARK";// 备注
    public static final String KEY_CUST_LONGITUDE = "CUST_LONGITUDE";// 客户信息经度
    public static final String KEY_CUST_LATITUDE = "CUST_LATITUDE";// 客户信息纬度
    /**
     * Queries compare this column as text: fetchAllData and fetchAllSynchData skip '2', and
     * fetchAllWaitAuditCust picks '1'.
     */
    public static final String KEY_CUST_STATUS = "CUST_STATUS";// 客户信息表状态0：已发布，1：待审核，2：未发布， 3:未发布 或 审核不通过
    public static final String KEY_CUST_NO = "CUST_NO";// 客户号码
    public static final String KEY_CUST_VERSION = "CUST_VERSION";// 记录版本号
    /**
     * saveCustTitleInfo and updateCustTitleInfo always write "1" here, while the other writes copy
     * the value from CustomerInfo.
     */
    public static final String KEY_CUST_SYNCH_STATUS = "CUST_SYNCH_STATUS";// 同步状态（1;从服务端同步过来的数据,0:客户端自行新增的数据）
    public static final String IS_DEFAULT_CUSTOMER = "IS_DEFAULT_CUSTOMER";// 是否是默认客户(0:默认客户,1:非默认客户)
    public static final String KEY_CUST_TRADE = "KEY_CUST_TRADE";// 客户行业信息
    public static final String KEY_CUST_PROVINCE = "KEY_CUST_PROVINCE";// 客户省份信息



    /**
     * CUST stores the type name beside the code, and updateCustomBaseInfo refreshes the name from
     * ATTR_SPECCUSTOMERTYPE only when that lookup finds one.
     */
    public static final String KEY_CUSTOMER_TYPE = "KEY_CUSTOMER_TYPENAME";// 客户类型名称
    public static final String KEY_CUSTOMER_CODE = "KEY_CUSTOMER_TYPECODE";// 客户类型代码


    // 属性规格表-扩展信息
    public static final String ATTR_SPEC_TABLE = "ATTR_SPEC";
    // 属性内容表--扩展信息内容
    public static final String ATTRIBUTE_VALUE_TABLE = "ATTRIBUTE_VALUE";
    // 客户信息表
    public static final String CUST_TABLE = "CUST";
    // 客户信息表`属性内容表--扩展信息内容
    public static final String CUST_ATTRIBUTE_TABLE = "CUST_ATTRIBUTE";
    // 客户信息表`属性专用表--客户信息专用表
    public static final String ATTR_SPEC_CUSTOMERTYPE_TABLE = "ATTR_SPECCUSTOMERTYPE";


    // 属性内容表---扩展信息内容
    public static final String CREATE_CUST_ATTRIBUTE_TABLE = "CREATE TABLE IF NOT EXISTS " + CUST_ATTRIBUTE_TABLE
            + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT " + "," + KEY_CUST_ID + " NUMBER NOT NULL "
            + "," + KEY_ATTR_CD + " TEXT   NOT NULL" + "," + KEY_ATTR_VALUE + " TEXT);";


    // 客户信息表----利用SqlLite执行引号类型时,用''来包含,而不是""（此类有差异）
    public static final String CREATE_CUST_TABLE = "CREATE TABLE IF NOT EXISTS " + CUST_TABLE + " (" + KEY_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT " + "," + KEY_CUST_NUMBER + " TEXT" + "," + KEY_CUST_NAME
            + " TEXT NOT NULL" + "," + KEY_CUST_PHONENO + " TEXT NOT NULL" + "," + KEY_CUST_PIC + " BLOB" + ","
            + KEY_CUST_COMPANY + " TEXT" + "," + KEY_CUST_POST + " TEXT" + "," + KEY_CUST_TELEPHONE + " TEXT" + ","
            + KEY_CUST_EMAIL + " TEXT" + "," + KEY_CUST_ADDRESS + " TEXT" + "," + KEY_CUST_MARK + " TEXT" + "," + KEY_CUST_LONGITUDE + " TEXT" + "," + KEY_CUST_LATITUDE + " TEXT" + "," + KEY_CUST_NO + " TEXT" + "," + KEY_CUST_VERSION + " TEXT" + ","
            + KEY_CUST_SYNCH_STATUS + " TEXT" + "," + IS_DEFAULT_CUSTOMER + " TEXT" + "," + KEY_CUST_PROVINCE + " TEXT" + "," + KEY_CUST_TRADE + " TEXT" +","
            + KEY_CUST_STATUS + " TEXT NOT NULL" + "," + KEY_CUSTOMER_TYPE +" TEXT,"+ KEY_CUSTOMER_CODE  +" TEXT);";

    // 属性规格表--扩展信息
    public static final String CREATE_ATTR_SPEC_TABLE = "CREATE TABLE IF NOT EXISTS " + ATTR_SPEC_TABLE + " ("
            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT " + "," + KEY_ATTR_CD + " TEXT NOT NULL " + ","
            + KEY_ATTR_NAME + " TEXT " + "," + KEY_ATTR_VALUE_TYPE + " TEXT " + "," + KEY_DEFAULT_VALUE + " TEXT " + ","
            + KEY_ATTR_LENGTH + " NUMBER " + "," + KEY_ATTR_FORMAT + " TEXT " + "," + KEY_IS_NULLABLE + " TEXT " + ","
            + KEY_TABLE_TYPE + " TEXT " + "," + KEY_IS_READ + " TEXT " + "," + KEY_ORDER_NO + " NUMBER" + ");";

    // 属性内容表--扩展信息内容
    public static final String CREATE_ATTRIBUTE_VALUE_TABLE = "CREATE TABLE IF NOT EXISTS " + ATTRIBUTE_VALUE_TABLE
            + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT " + "," + KEY_ATTR_CD
            + " TEXT   NOT NULL" + "," + KEY_ATTR_VALUE + " TEXT);";

    //客户信息表-----客户信息类型
    public static final String CREATE_ATTR_SPEC_CUSTOMERTYPE_TABLE = "CREATE TABLE IF NOT EXISTS " + ATTR_SPEC_CUSTOMERTYPE_TABLE
            + " (" +KEY_TYPEID+ " TEXT "+ ","+ KEY_TYPENAME+ " TEXT   NOT NULL"+ "," + KEY_TYPEisTakePhoto + " TEXT);";

    public CustomerInfoDbAdapter() {
    }

    /**
     * Each CREATE runs in its own try block, so a failure on one table is logged and the remaining
     * tables are still created; IF NOT EXISTS lets a repeat call pass over tables that already
     * exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_CUST_TABLE);
        } catch (Exception e) {
            Log.v(AppConfig2.logTag, "表" + CUST_TABLE + "已经存在");
        }
        try {
            db.execSQL(CREATE_CUST_ATTRIBUTE_TABLE);
        } catch (Exception e) {
            Log.v(AppConfig2.logTag, "表" + CUST_ATTRIBUTE_TABLE + "已经存在");
        }
        try {
            db.execSQL(CREATE_ATTR_SPEC_TABLE);
        } catch (Exception e) {
            Log.v(AppConfig2.logTag, "表" + ATTR_SPEC_TABLE + "已经存在");
        }
        try {
            db.execSQL(CREATE_ATTRIBUTE_VALUE_TABLE);
        } catch (Exception e) {
            Log.v(AppConfig2.logTag, "表" + ATTRIBUTE_VALUE_TABLE + "已经存在");
        }
        try {
            db.execSQL(CREATE_ATTR_SPEC_CUSTOMERTYPE_TABLE);
        } catch (Exception e) {
            Log.v(AppConfig2.logTag, "表" + CREATE_ATTR_SPEC_CUSTOMERTYPE_TABLE + "已经存在");
        }

    }

    /**
     * Whatever oldVersion and newVersion are, all five tables are dropped and recreated empty, so
     * every stored customer, attribute value, spec and type row is removed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CUST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CUST_ATTRIBUTE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ATTR_SPEC_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ATTRIBUTE_VALUE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ATTR_SPEC_CUSTOMERTYPE_TABLE);
            onCreate(db);


    }

    /**
     * Assigns the database that every other method uses, so it has to run before them;
     * autocommit(false) and commit() come from BaseDbAdapter and frame a read of the customer
     * attribute specs, whose cursor is closed before committing.
     */
    @Override
    public void init(SQLiteDatabase db) {
        sqliteDatabase = db;
        autocommit(false);
        int orderNo = 1;
        AttrSpec attrs = null;
        // 引内测码
        Cursor cursor = findCostAttrSpecInfo();
        if (cursor.getCount() <= 0) {
            attrs = new AttrSpec();
            attrs.setAttr_cd("key1");
            attrs.setAttr_name("测试");
            attrs.setAttr_value_type("1");
            attrs.setIs_nullable("1");
            attrs.setOrder_no(orderNo++);
            attrs.setAttr_length(80);
        }
        cursor.close();
        commit();
    }

    /**
     * 获取所有未标记为状态2的客户信息
     *
     * @return Cursor over the customers
     */
    public Cursor fetchAllData() {
        // CUST_STATUS 字段区分客户信息表状态0：已发布，1：待审核，2：未发布， 3:未发布 或 审核不通过
        return sqliteDatabase.query(CUST_TABLE, new String[]{KEY_ROWID, KEY_CUST_NAME, KEY_CUST_PHONENO, KEY_CUST_POST,
                        KEY_CUST_PIC, KEY_CUST_STATUS, KEY_CUST_NUMBER, KEY_CUST_SYNCH_STATUS, KEY_CUST_COMPANY,
                        KEY_CUST_NUMBER, KEY_CUST_LONGITUDE, KEY_CUST_LATITUDE,KEY_CUSTOMER_TYPE,KEY_CUSTOMER_CODE}, KEY_CUST_STATUS + " != '2' ",
                null, null, null, KEY_CUST_STATUS + " desc," + KEY_CUST_NAME +  " desc");
    }

    /**
     * 根据电话号码获取客户信息
     *
     * @return Cursor over the matching customers
     */
    public Cursor fetchDataByPhoneNo(String phoneno) {
        // Matches the phone column exactly through a bound argument; String.valueOf turns a null
        // phoneno into the text "null" rather than binding NULL, and the rows come back in no
        // defined order.
        return sqliteDatabase.query(CUST_TABLE, new String[]{KEY_ROWID, KEY_CUST_NAME, KEY_CUST_PHONENO, KEY_CUST_POST,
                        KEY_CUST_PIC, KEY_CUST_STATUS, KEY_CUST_NUMBER, KEY_CUST_SYNCH_STATUS, KEY_CUST_COMPANY,
                        KEY_CUST_NUMBER, KEY_CUST_LONGITUDE, KEY_CUST_LATITUDE, KEY_CUSTOMER_TYPE,KEY_CUSTOMER_CODE}, KEY_CUST_PHONENO + " = ? ",
                        new String[]{String.valueOf(phoneno)}, null, null, null);
    }

    /**
     * 保存客戶
     *
     * @param custom
     * @return
     */
    public boolean saveCustomInfo(CustomerInfo custom) {
        if (custom == null)
            return false;
        // insert returns the new row id, or -1 on error, so a non-positive id means the base row
        // was not written and no attributes are attempted.
        long saveCustId = saveCustomBaseInfo(custom);
        if (saveCustId <= 0) {
            return false;
        }

        // 客服扩展信息
        for (int i = 0, size = custom.getAttrLength(); i < size; i++) {
            // Each attribute is stored under the new row id; saveCustAttrInfo returns 1 for empty
            // values, so only a failed insert of a real value reaches the rollback below.
            long saveResult = saveCustAttrInfo(custom.getAttrInfo(i), saveCustId);
            if (saveResult <= 0) {
                // Deleting by id removes the base row and any attribute rows already inserted for
                // it, so a failed save leaves no partial customer behind.
                deleteCustInfoById(saveCustId);
                return false;
            }
        }
        return true;
    }


    /**
     * 根据Id删除客户信息
     *
     * @param custId
     * @return
     */
    public boolean deleteCustInfoById(long custId) {
        // The id is quoted as text, but _ID is an INTEGER PRIMARY KEY and CUST_ID is declared
        // NUMBER, so SQLite's numeric affinity turns a literal such as '5' back into 5 for the
        // comparison.
        String whereClause = KEY_ROWID + "= '" + custId + "'";
        // 删除客户扩展信息
        sqliteDatabase.delete(CUST_ATTRIBUTE_TABLE, KEY_CUST_ID + "= '" + custId + "'", null);
        // Attribute rows are removed first; the result reports only whether a CUST row was
        // deleted, so an id that had attribute rows but no customer row still yields false.
        return sqliteDatabase.delete(CUST_TABLE, whereClause, null) > 0;
    }


    /**
     * 根据客户编号删除客户信息
     *
     * @param custId
     * @return
     */
    public boolean deleteCustInfoByNumber(String custId) {
        // 删除客户扩展信息
        sqliteDatabase.execSQL("DELETE FROM " + CUST_ATTRIBUTE_TABLE + " WHERE " + KEY_CUST_ID + "=(SELECT " + KEY_ROWID
                + " FROM " + CUST_TABLE + " WHERE " + KEY_CUST_NUMBER + "=?)", new Object[]{String.valueOf(custId)});
        // Attribute rows are deleted first because the subquery reaches them through the CUST row,
        // which would no longer exist after the second delete. The parameter is compared with
        // CUST_NUMBER, not _ID.
        String[] args = new String[]{custId + ""};
        // True means at least one customer row carried that number.
        return sqliteDatabase.delete(CUST_TABLE, KEY_CUST_NUMBER + "= ?", args) > 0;
    }

    /**
     * 保存客户的扩展信息
     *
     * @param attrInfo
     * @param custId
     * @return
     */
    public long saveCustAttrInfo(AttrInfo attrInfo, long custId) {
        // 值为空，则不再保存
        if (StringUtil.isNull(attrInfo.getValue()))
            return 1;
        System.out.println(attrInfo.getValue());
        // A value row links the owning CUST _ID with the attribute's get_id() stored as ATTR_CD.
        // The empty-value check above returns 1 instead of a row id, so callers treat a skipped
        // value as success.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CUST_ID, custId);
        initialValues.put(KEY_ATTR_CD, attrInfo.get_id());
        initialValues.put(KEY_ATTR_VALUE, attrInfo.getValue());
        return sqliteDatabase.insert(CUST_ATTRIBUTE_TABLE, null, initialValues);
    }

    /**
     * 插入客户本节点（更新时，必须唯一标识客户）
     *
     * @param custom
     * @return
     */
    public long saveCustomBaseInfo(CustomerInfo custom) {
        // Every base column except _ID and version is copied from CustomerInfo; CUST_NAME,
        // CUST_PHONENO and CUST_STATUS are NOT NULL in the schema, so a customer lacking any of
        // them makes insert return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CUST_NAME, custom.getName());
        initialValues.put(KEY_CUST_PHONENO, custom.getSim());
        initialValues.put(KEY_CUST_COMPANY, custom.getCompany());
        initialValues.put(KEY_CUST_POST, custom.getPost());
        initialValues.put(KEY_CUST_TELEPHONE, custom.getTelephone());
        initialValues.put(KEY_CUST_EMAIL, custom.getEmail());
        initialValues.put(KEY_CUST_ADDRESS, custom.getAddress());
        initialValues.put(KEY_CUST_MARK, custom.getMark());

        // The picture is added only when present, so CUST_PIC stays NULL otherwise.
        if (custom.getIconBy() != null) {
            initialValues.put(KEY_CUST_PIC, custom.getIconBy());
        }

        initialValues.put(KEY_CUST_STATUS, custom.getStatus());
        initialValues.put(KEY_CUST_NUMBER, custom.getNumber());
        initialValues.put(KEY_CUSTOMER_TYPE,custom.getCustomType());
        initialValues.put(KEY_CUSTOMER_CODE,custom.getCustomTypeCode());
        initialValues.put(KEY_CUST_LONGITUDE, custom.getLongitude());
        initialValues.put(KEY_CUST_LATITUDE, custom.getLatitude());
        initialValues.put(KEY_CUST_NO, custom.getCustomNo());
        initialValues.put(KEY_CUST_SYNCH_STATUS, custom.getSynchStatus());
        initialValues.put(IS_DEFAULT_CUSTOMER, custom.getIsDefaultCustomer());
        initialValues.put(KEY_CUST_PROVINCE, custom.getProvince());
        initialValues.put(KEY_CUST_TRADE, custom.getTrade());
        return sqliteDatabase.insert(CUST_TABLE, null, initialValues);
    }

    /**
     * 修改客户信息
     *
     * @param custom
     * @return
     */
    public boolean changeCustomInfo(CustomerInfo custom) {
        // Any non-null customer returns true, because neither the base update's result nor the
        // outcome of the attribute rewrite is checked.
        if (custom == null)
            return false;

        // Base fields are matched by CUST_NUMBER, while attributes are rewritten by getId(), so
        // both have to refer to the same stored customer.
        updateCustomBaseInfo(custom);

        // 更新客户扩展信息，先删除，然后再保存
        updateCustAttrInfo(custom);
        return true;
    }

    /**
     * 根据编号ID更新修改客户的状态
     *
     * @param status
     * @param number
     * @return
     */
    public boolean updateCustomStatus(String status, int number) {
        // The int argument is matched against _ID, unlike updateCustomStatusByNumber, which
        // matches CUST_NUMBER; only the status column changes, and true means at least one row was
        // updated.
        String where = KEY_ROWID + "=" + number;
        ContentValues args = new ContentValues();
        args.put(KEY_CUST_STATUS, status);
        return sqliteDatabase.update(CUST_TABLE, args, where, null) > 0;
    }

    /**
     * 根据客户显示编号修改客户的状态
     *
     * @param status
     * @param number
     * @return
     */
    public boolean updateCustomStatusByNumber(String status, String number) {
        // Rows are matched on CUST_NUMBER through a bound argument, and only the status column is
        // written.
        String where = KEY_CUST_NUMBER + "=?";
        ContentValues args = new ContentValues();
        args.put(KEY_CUST_STATUS, status);
        return sqliteDatabase.update(CUST_TABLE, args, where, new String[]{String.valueOf(number)}) > 0;
    }

    /**
     * 修改客户本节点信息
     *
     * @param customerInfo
     * @return
     */
    public boolean updateCustomBaseInfo(CustomerInfo customerInfo) {
        // Rows are found by CUST_NUMBER and the same number is written back, so this never
        // renumbers a customer. All other text columns except version and type name are
        // overwritten after passing through StringUtil.repNull.
        String where = KEY_CUST_NUMBER + "=?";
        ContentValues args = new ContentValues();
        args.put(KEY_CUST_NAME, StringUtil.repNull(customerInfo.getName()));
        args.put(KEY_CUST_PHONENO, StringUtil.repNull(customerInfo.getSim()));
        args.put(KEY_CUST_COMPANY, StringUtil.repNull(customerInfo.getCompany()));
        args.put(KEY_CUST_POST, StringUtil.repNull(customerInfo.getPost()));
        args.put(KEY_CUST_TELEPHONE, StringUtil.repNull(customerInfo.getTelephone()));
        args.put(KEY_CUST_EMAIL, StringUtil.repNull(customerInfo.getEmail()));
        args.put(KEY_CUST_ADDRESS, StringUtil.repNull(customerInfo.getAddress()));
        args.put(KEY_CUST_MARK, StringUtil.repNull(customerInfo.getMark()));

        // A null picture leaves the stored picture unchanged instead of clearing it.
        if (customerInfo.getIconBy() != null) {
            args.put(KEY_CUST_PIC, customerInfo.getIconBy());
        }
        args.put(KEY_CUST_STATUS, StringUtil.repNull(customerInfo.getStatus()));
        args.put(KEY_CUST_NUMBER, StringUtil.repNull(customerInfo.getNumber()));
        args.put(KEY_CUST_LONGITUDE, StringUtil.repNull(customerInfo.getLongitude()));
        args.put(KEY_CUST_LATITUDE, StringUtil.repNull(customerInfo.getLatitude()));
        args.put(KEY_CUST_NO, StringUtil.repNull(customerInfo.getCustomNo()));
        args.put(KEY_CUST_SYNCH_STATUS, StringUtil.repNull(customerInfo.getSynchStatus()));
        args.put(IS_DEFAULT_CUSTOMER, StringUtil.repNull(customerInfo.getIsDefaultCustomer()));
        args.put(KEY_CUST_PROVINCE, StringUtil.repNull(customerInfo.getProvince()));
        args.put(KEY_CUST_TRADE, StringUtil.repNull(customerInfo.getTrade()));
        args.put(KEY_CUSTOMER_CODE,StringUtil.repNull(customerInfo.getCustomTypeCode()));
        // The type code is looked up in ATTR_SPECCUSTOMERTYPE. If code A maps to a name there,
        // that name is copied into the caller's CustomerInfo and written with the code. If A is
        // unknown, the new code is stored beside the previous type name.
        String name = selectAttrSpecCustomerTypeNameInfoById(customerInfo.getCustomTypeCode());
        if(!StringUtil.isNull(name)){
            customerInfo.setCustomType(name);
            args.put(KEY_CUSTOMER_TYPE,StringUtil.repNull(customerInfo.getCustomType()));
        }
        // True means at least one CUST row carried the number.
        return sqliteDatabase.update(CUST_TABLE, args, where, new String[]{String.valueOf(customerInfo.getNumber())}) > 0;
    }

    /**
     * 更新修改客户扩展信息
     *
     * @param custom
     */
    public void updateCustAttrInfo(CustomerInfo custom) {
        // 更新客户扩展信息，先删除，然后再保存
        if (custom.getId() != -1) {
            // An id of -1 marks a customer with no stored row, and then attributes are left
            // untouched. Otherwise existing values are deleted before reinserting, so an attribute
            // that is now empty disappears instead of keeping its old value. Insert failures are
            // not reported.
            sqliteDatabase.delete(CUST_ATTRIBUTE_TABLE, KEY_CUST_ID + "= ?", new String[]{"" + custom.getId()});
            // 客服扩展信息

            for (int i = 0, size = custom.getAttrLength(); i < size; i++) {
                // saveCustAttrInfo skips empty values, so the reinserted set holds only non-empty
                // attributes.
                saveCustAttrInfo(custom.getAttrInfo(i), custom.getId());
            }
        }
    }

    /**
     * 获取指定的客户基本信息
     *
     * @param rowId
     * @return Cursor over the customer
     */
    public Cursor fetchCustBaseInfoById(int rowId) {
        // Returns at most one row, since _ID is the primary key. Unlike the list queries it
        // applies no status filter, so status '2' rows are included, and it adds version, contact
        // and address columns.
        return sqliteDatabase.query(CUST_TABLE, new String[]{KEY_ROWID, KEY_CUST_NAME, KEY_CUST_PHONENO,
                        KEY_CUST_POST, KEY_CUST_PIC, KEY_CUST_NUMBER, KEY_CUST_COMPANY, KEY_CUST_TELEPHONE, KEY_CUST_EMAIL,
                        KEY_CUST_ADDRESS, KEY_CUST_MARK, KEY_CUST_STATUS, KEY_CUST_LONGITUDE, KEY_CUST_LATITUDE,
                        KEY_CUST_VERSION,KEY_CUST_SYNCH_STATUS,KEY_CUST_NO,IS_DEFAULT_CUSTOMER,KEY_CUST_PROVINCE,KEY_CUST_TRADE, KEY_CUSTOMER_TYPE,KEY_CUSTOMER_CODE},
                KEY_ROWID + "=" + rowId, null, null, null, null);
    }

    /**
     * 获取指定的客户扩展信息
     *
     * @param custId
     * @return Cursor over the customer's extension attributes
     */
    public Cursor fetchCustExtensionInfoById(int custId) {
        // Joins each customer attribute spec (TABLE_TYPE 1) to this customer's stored value by
        // attribute code, ordered by ORDER_NO; the cursor columns are code, name, value type and
        // value, in that order.
        return sqliteDatabase.rawQuery("SELECT T." + KEY_ATTR_CD + " , T." + KEY_ATTR_NAME + " , T."
                + KEY_ATTR_VALUE_TYPE + " , M." + KEY_ATTR_VALUE + " FROM  "
                + ATTR_SPEC_TABLE + " T LEFT JOIN " + CUST_ATTRIBUTE_TABLE + " M ON T." + KEY_ATTR_CD + " = M."
                + KEY_ATTR_CD + " WHERE T." + KEY_TABLE_TYPE + " =1 AND M."
                + KEY_CUST_ID + " = " + custId + " ORDER BY T." + KEY_ORDER_NO, null);
    }

    /**
     * 保存-属性规格表-扩展信息（同步时使用）
     *
     * @return
     */
    public long saveCostAttrSpecInfo(AttrSpec attrInfo) {
        // Writes code, name, value type, order, length and nullability, leaving default value,
        // format and read-only NULL; no existing row is checked, so saving the same code twice
        // yields two spec rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ATTR_CD, attrInfo.getAttr_cd());
        initialValues.put(KEY_ATTR_NAME, attrInfo.getAttr_name());
        initialValues.put(KEY_ATTR_VALUE_TYPE, attrInfo.getAttr_value_type());
        initialValues.put(KEY_ORDER_NO, attrInfo.getOrder_no());
        initialValues.put(KEY_ATTR_LENGTH, attrInfo.getAttr_length());
        initialValues.put(KEY_IS_NULLABLE, attrInfo.getIs_nullable());
        initialValues.put(KEY_TABLE_TYPE, "1");// 客户信息
        return sqliteDatabase.insert(ATTR_SPEC_TABLE, null, initialValues);
    }

    /**
     * 保存-属性专用表-客户信息（同步时使用,不允许每次修改）
     *
     * @return
     */
    public long saveCostAttrSpecCustomerTypeInfo(CustomerInfo customerInfo){
        // The type table has no key column, so saving an existing type id again adds a second row,
        // and selectAttrSpecCustomerTypeNameInfoById then reads whichever matching row the query
        // returns first.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TYPEID, customerInfo.getTypeid());
        initialValues.put(KEY_TYPENAME, customerInfo.getTypename());
        initialValues.put(KEY_TYPEisTakePhoto, customerInfo.getIsTakePhoto());
        return sqliteDatabase.insert(ATTR_SPEC_CUSTOMERTYPE_TABLE, null, initialValues);
    }

    /**
     * Returns the type name for a type id, or "" when the id is empty, no row matches, or the
     * stored name is NULL; updateCustomBaseInfo treats "" as not found.
     */
    public String selectAttrSpecCustomerTypeNameInfoById(String id){
        if(StringUtil.isNull(id))
            return "";
        String field = KEY_TYPENAME;
        String sql = KEY_TYPEID+"=?";
        Cursor cu =  sqliteDatabase.query(ATTR_SPEC_CUSTOMERTYPE_TABLE, new String[]{field}, sql, new String[]{id}, null,null,null);

        if (cu.moveToFirst() && !cu.isNull(0)) {
            return cu.getString(0);
        }
        return "";
    }

    /**
     * 删除-属性规格表-扩展信息（删除专用类型字段）
     */
    public void deleteCostAttrSpecInfo() {
        // Clears only TABLE_TYPE 1 specs, leaving specs of other types, and empties the whole
        // customer type table.
        String[] args = new String[]{"1"};// 客户信息
        sqliteDatabase.delete(ATTR_SPEC_TABLE, KEY_TABLE_TYPE + "= ?", args);
        sqliteDatabase.delete(ATTR_SPEC_CUSTOMERTYPE_TABLE, null, null);
    }

    /**
     * 获取 - 属性规格表-扩展信息
     *
     * @return
     */
    public Cursor findCostAttrSpecInfo() {
        // Customer attribute specs in ascending ORDER_NO; init uses this query when it checks for
        // existing specs.
        return sqliteDatabase.query(ATTR_SPEC_TABLE, new String[]{KEY_ATTR_CD, KEY_ATTR_NAME, KEY_ATTR_VALUE_TYPE,
                KEY_ATTR_LENGTH}, KEY_TABLE_TYPE + "=1", null, null, null, KEY_ORDER_NO + " asc");
    }

    /**
     * 获取 - 属性专用表-客户信息
     *
     * @return
     */
    public Cursor findCostAttrSpecCustomerTypeInfo() {
        // Every type row with its id, name and photo flag, in no defined order.
        return sqliteDatabase.query(ATTR_SPEC_CUSTOMERTYPE_TABLE,new String[]{KEY_TYPEID,KEY_TYPENAME,KEY_TYPEisTakePhoto},null,null,null,null,null);
    }

    /**
     * 获取 - 属性规格表-扩展信息(生成json)
     *
     * @return
     */
    public Cursor findCostAttrSpecInfo2() {
        // Returns the same rows and order as findCostAttrSpecInfo, with ORDER_NO as a fifth
        // column. The table and column names are written out literally here, so changing a
        // constant does not change this query.
        return sqliteDatabase.rawQuery(
                "select ATTR_CD,ATTR_NAME,ATTR_VALUE_TYPE,ATTR_LENGTH,ORDER_NO from ATTR_SPEC t where TABLE_TYPE=1 order by t.ORDER_NO asc", null);
    }

    /**
     * 保存客户标题（同步时使用）
     *
     * @return
     */

    public long saveCustTitleInfo(CustomerInfo custom) {
        // Inserts only the summary columns, records the version and marks the row as server-synced
        // with "1". Name, phone and status are NOT NULL, so a null in any of them makes insert
        // return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CUST_NAME, custom.getName());
        initialValues.put(KEY_CUST_PHONENO, custom.getSim());
        initialValues.put(KEY_CUST_POST, custom.getPost());
        initialValues.put(KEY_CUST_STATUS, custom.getStatus());
        initialValues.put(KEY_CUST_NUMBER, custom.getNumber());
        initialValues.put(KEY_CUST_VERSION, custom.getVersion());
        initialValues.put(KEY_CUST_SYNCH_STATUS, "1");
        initialValues.put(IS_DEFAULT_CUSTOMER, custom.getIsDefaultCustomer());
        initialValues.put(KEY_CUST_LONGITUDE, custom.getLongitude());
        initialValues.put(KEY_CUST_LATITUDE, custom.getLatitude());
        initialValues.put(KEY_CUST_COMPANY, custom.getCompany());
        return sqliteDatabase.insert(CUST_TABLE, null, initialValues);
    }

    /**
     * 更新客户标题信息
     *
     * @param custom
     * @return
     */
    public boolean updateCustTitleInfo(CustomerInfo custom) {
        // Name and phone fall back to "" when StringUtil.isNull flags them, which keeps those NOT
        // NULL columns filled; the other fields, including status, are written as given, and true
        // means a row with that number changed.
        String where = KEY_CUST_NUMBER + "=?";
        ContentValues args = new ContentValues();
        args.put(KEY_CUST_NAME, StringUtil.isNull(custom.getName()) ? "" : custom.getName());
        args.put(KEY_CUST_PHONENO, StringUtil.isNull(custom.getSim()) ? "" : custom.getSim());
        args.put(KEY_CUST_POST, custom.getPost());
        args.put(KEY_CUST_STATUS, custom.getStatus());
        args.put(KEY_CUST_VERSION, custom.getVersion());
        args.put(KEY_CUST_SYNCH_STATUS, "1");
        args.put(IS_DEFAULT_CUSTOMER, custom.getIsDefaultCustomer());
        args.put(KEY_CUST_LONGITUDE, custom.getLongitude());
        args.put(KEY_CUST_LATITUDE, custom.getLatitude());
        args.put(KEY_CUST_COMPANY, custom.getCompany());
        return sqliteDatabase.update(CUST_TABLE, args, where, new String[]{String.valueOf(custom.getNumber())}) > 0;
    }

    /**
     * 客户同步时,获取客户信息
     *
     * @return Cursor over the customers to synchronize
     */
    public Cursor fetchAllSynchData() {
        // Row id, status, number, version and sync flag for every customer whose status is not
        // '2', in no defined order.
        return sqliteDatabase.query(CUST_TABLE, new String[]{KEY_ROWID, KEY_CUST_STATUS, KEY_CUST_NUMBER,
                KEY_CUST_VERSION, KEY_CUST_SYNCH_STATUS}, KEY_CUST_STATUS + " != '2' ", null, null, null, null);
    }

    /**
     * 获取所有待审客户信息，上传
     *
     * @return
     */
    public Cursor fetchAllWaitAuditCust() {
        // Only CUST_NUMBER is returned, for customers whose status is '1', the pending-review
        // value in the status column comment.
        return sqliteDatabase.query(CUST_TABLE, new String[]{KEY_CUST_NUMBER}, KEY_CUST_STATUS + " = '1' ", null,
                null, null, null);
    }
}
