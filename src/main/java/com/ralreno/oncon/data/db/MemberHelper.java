/*
 * Reads and writes the member, department and org tables of one user's SQLCipher database, plus
 * the side tables cleared with them. Phone lookups run LIKE queries on the pipe-joined mobile
 * column and turn rows into MemberData, mostly through cursor2MemberData. search turns a keyword
 * into the matching departments and all their sub-departments, then finds members by name, mobile,
 * enterid or membership in those departments, 50 departments per query. synDatas applies a keyed
 * batch of org, department and member changes in one transaction, then recounts members through
 * initMemNum. Many readers log errors and return null or whatever was gathered instead of
 * throwing.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Instance methods use the database bound at construction. Static methods take the database as an
 * argument and touch no instance state, so synDatas and initMemNum can run on any handle.
 */
public class MemberHelper {
	/**
	 * Set once by the constructor and shared by every instance method. findMem is the only method
	 * that checks it for null before querying.
	 */
	private SQLiteDatabase db;

	public MemberHelper(String userName) {
		// All lookups and deletes on this instance go to the database that DatabaseMan returns for
		// this user name.
		db = DatabaseMan.getInstance().getDB(userName);
	}

	/**
	 * 通过根据手机号码查询联系人
	 * 
	 * @param mobile
	 *            手机号码
	 * @return
	 */
	public ArrayList<MemberData> mobileMatchName(String mobile) {
		// Matches rows whose mobile column equals the number exactly or starts with it followed by
		// "|". For "138" that matches "138" and "138|0101", but not "1380" or "0101|138". Returns
		// null when there are no rows, when the cursor is null or on any error. Only mobile,
		// office, home and name are filled.
		Cursor c = null;
		ArrayList<MemberData> vList = null;
		try {
			c = db.rawQuery(
					"select * from member where (mobile=? or mobile like ?) and hide='0'",
					new String[] { mobile, mobile + "|%" });

			if (c == null) {
				return null;
			}

			if (c.moveToFirst()) {

				// The list is created only once a first row exists, so an empty result gives null,
				// not an empty list.
				vList = new ArrayList<MemberData>();

				do {
					MemberData mem = new MemberData();
					// Rows are mapped by hand here instead of through cursor2MemberData, which is
					// why the other MemberData fields stay unset.
					String[] mobileArr = c.getString(
							c.getColumnIndex("mobile")).split("\\|");
					mem.mobile = mobileArr.length >= 1 ? mobileArr[0] : null;
					mem.office = mobileArr.length >= 2 ? mobileArr[1] : null;
					mem.home = mobileArr.length >= 3 ? mobileArr[2] : null;
					mem.name = c
							.getString(c.getColumnIndex("name"));
					vList.add(mem);
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
			// Returning from the catch still runs the finally block, so the cursor is closed on
			// the error path too.
			return null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vList;

	}

	/**
	 * 通过手机号码模糊查询联系人
	 * 
	 * @param mobile
	 *            手机号码
	 * @return
	 */
	public ArrayList<MemberData> mobileFindName(String mobile) {
		// A substring match anywhere in the column. "123" also matches "5123" and a row whose
		// office or home part contains it. Besides the phone fields and name, this also fills
		// enter_code. As in mobileMatchName, no matching rows gives null.
		Cursor c = null;
		ArrayList<MemberData> vList = null;
		try {
			c = db.rawQuery(
					"select * from member where mobile like ? and hide='0'",
					new String[] { "%" + mobile + "%" });

			if (c == null) {
				return null;
			}

			if (c.moveToFirst()) {

				vList = new ArrayList<MemberData>();

				do {
					MemberData mem = new MemberData();
					String[] mobileArr = c.getString(
							c.getColumnIndex("mobile")).split("\\|");
					mem.mobile = mobileArr.length >= 1 ? mobileArr[0] : null;
					mem.office = mobileArr.length >= 2 ? mobileArr[1] : null;
					mem.home = mobileArr.length >= 3 ? mobileArr[2] : null;
					mem.name = c
							.getString(c.getColumnIndex("name"));
					mem.enter_code = c
							.getString(c
									.getColumnIndex("enter_code"));
					vList.add(mem);
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vList;

	}

	/**
	 * 通过手机号码查询联系人
	 * 
	 * @param mobile
	 *            手机号码
	 * @return
	 */
	public MemberData getMemberByMobile(String mobile) {
		// The query runs outside the try, so a query error reaches the caller; only errors while
		// reading the row are logged. Without ORDER BY, which of several substring matches counts
		// as first is up to SQLite.
		Cursor cursor = db.rawQuery(
				"select * from member where mobile like ? and hide='0'",
				new String[] { "%" + mobile + "%" });

		if (cursor == null) {
			return null;
		}

		try {
			if (cursor.moveToFirst()) {
				return cursor2MemberData(cursor);
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}

		return null;
	}

	/**
	 * 通过手机号码查询多个联系人
	 * 
	 * @param mobile
	 *            手机号码
	 * @return
	 */
	public ArrayList<MemberData> getMembersByMobile(String mobile) {
		// Always returns a non-null list. It is empty when nothing matches, and on an error while
		// reading it keeps the rows added before the failure.
		Cursor cursor = db.rawQuery(
				"select * from member where mobile like ? and hide='0'",
				new String[] { "%" + mobile + "%" });

		ArrayList<MemberData> memberDatas = new ArrayList<MemberData>();

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					memberDatas.add(cursor2MemberData(cursor));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}

		return memberDatas;
	}

	/**
	 * The same keyword is used twice: as a department-name pattern that picks departments together
	 * with their whole subtrees, and as a member name, mobile or enterid pattern. A member
	 * qualifies by either route. Results keep the empseq order of each query, and batches are
	 * appended one after another.
	 */
	public ArrayList<MemberData> search(String queryKey) {

		// 查询部门id
		ArrayList<DepartmentData> deptds = getAllDeptIdByName(db, queryKey);

		ArrayList<MemberData> memDatas = new ArrayList<MemberData>();

		// Each department adds one OR clause with two bound parameters, so splitting into batches
		// of 50 limits a statement to 3 + 100 = 103 parameters.
		if (deptds != null && deptds.size() > 0) {
			// 分批查询
			if (deptds.size() > 50) {
				// This is the ceiling of size / 50. With 120 departments: 120 / 50 = 2, and 120 %
				// 50 = 20 > 0 adds one more, giving 3 batches of 50, 50 and 20.
				int num = deptds.size() / 50 + (deptds.size() % 50 > 0 ? 1 : 0);
				for (int i = 0; i < num; i++) {
					ArrayList<String> cons = new ArrayList<String>();
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < 50; j++) {
						// Remaining departments for batch i are size - i*50. For 120 departments
						// and i = 2 that is 20, so the inner loop stops at j = 20.
						if (j < deptds.size() - i * 50) {
							sb.append(" or (m.deptid = ? and m.enter_code = ?)");

							// deptid is added before enter_code to match the placeholder order
							// "m.deptid = ? and m.enter_code = ?".
							cons.add(deptds.get(i * 50 + j).deptid);
							cons.add(deptds.get(i * 50 + j).enter_code);
						} else {
							break;
						}
					}
					// The placeholders must come in this order: name, mobile, the department
					// pairs, then enterid. The private search builds its arguments in that same
					// order. The left join on deptid keeps members without a department row. In
					// the ORDER BY, a null empseq sorts as 1, and SQLite casts non-numeric text to
					// 0.
					String sql = "select m.* ,d.deptname from member m left join department d on m.deptid = d.deptid where "
							+ "m.hide='0' and (m.name like ? or m.mobile like ? "
							+ sb
							+ " or m.enterid like ?)"
							+ " order by cast(ifnull(m.empseq, 1) as integer)";
					memDatas.addAll(search(sql, queryKey, cons));
				}
			} else {
				StringBuffer sb = new StringBuffer();
				ArrayList<String> cons = new ArrayList<String>();
				for (DepartmentData dept : deptds) {
					sb.append(" or (m.deptid = ? and m.enter_code = ?)");
					cons.add(dept.deptid);
					cons.add(dept.enter_code);
				}
				String sql = "select m.* ,d.deptname from member m left join department d on m.deptid = d.deptid where "
						+ "m.hide='0' and (m.name like ? or m.mobile like ? "
						+ sb
						+ " or m.enterid like ?)"
						+ " order by cast(ifnull(m.empseq, 1) as integer)";
				memDatas.addAll(search(sql, queryKey, cons));
			}
		} else {
			// No department matched, so only the three keyword placeholders remain, and the empty
			// conditions list adds none.
			String sql = "select m.* ,d.deptname from member m left join department d on "
					+ "m.deptid = d.deptid where "
					+ "m.hide='0' and (m.name like ? or m.mobile like ? "
					+ " or m.enterid like ?)"
					+ " order by cast(ifnull(m.empseq, 1) as integer)";
			memDatas.addAll(search(sql, queryKey, new ArrayList<String>()));
		}
		return memDatas;
	}

	/**
	 * Wraps the keyword in % on both sides for each LIKE and places it around the caller's
	 * department values. The result is name, mobile, conditions..., enterid, which lines up with
	 * the SQL built in search(String).
	 */
	private ArrayList<MemberData> search(String sql, String queryKey,
			ArrayList<String> conditions) {
		ArrayList<String> cons = new ArrayList<String>();
		// The first two patterns bind to "m.name like ?" and "m.mobile like ?". They must come
		// before the department pairs.
		cons.add("%" + queryKey + "%");
		cons.add("%" + queryKey + "%");
		cons.addAll(conditions);
		// The last pattern binds to the final "m.enterid like ?" placeholder.
		cons.add("%" + queryKey + "%");

		String[] selectionArs = new String[cons.size()];
		cons.toArray(selectionArs);
		Cursor c = db.rawQuery(sql, selectionArs);
		// Never returns null. An error while reading is logged, and the rows read before it are
		// kept.
		ArrayList<MemberData> vList = new ArrayList<MemberData>();

		try {
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						vList.add(cursor2MemberData(c));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(c);
		}
		return vList;
	}

	/**
	 * Returns the departments whose name matches first, then all their descendants. A department
	 * that matches directly and also lies under another match is listed twice, which only repeats
	 * an OR clause with the same values. The name query uses the db field, while the tree load
	 * uses the db argument.
	 */
	private ArrayList<DepartmentData> getAllDeptIdByName(
			SQLiteDatabase db, String deptname) {
		ArrayList<DepartmentData> list = new ArrayList<DepartmentData>();

		ArrayList<DepartmentData> deptds = getDeptIdByName(deptname);
		// The whole non-hidden department table is loaded once, so the recursive walk below works
		// in memory with no query per level.
		ArrayList<DepartmentData> allDeptds = getAllDept(db);
		if (null != deptds && deptds.size() > 0) {
			list.addAll(deptds);

			for (DepartmentData dept : deptds) {

				getAllSubDeptIdByParentId(dept, allDeptds, list);
			}
		}
		return list;
	}

	/**
	 * Columns are read by position, so the select list must keep _id at 0 and deptid through
	 * deptseq at 1 to 6. Returns an empty list when there are no rows and null on error.
	 */
	private static ArrayList<DepartmentData> getAllDept(SQLiteDatabase db) {
		Cursor c = null;
		ArrayList<DepartmentData> list = new ArrayList<DepartmentData>();
		try {
			String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq from department where hide='0'";
			c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						DepartmentData data = new DepartmentData();
						data.deptid = c.getString(1);
						data.deptname = c.getString(2);
						data.deptab = c.getString(3);
						data.enter_code = c.getString(4);
						data.parentid = c.getString(5);
						data.deptseq = c.getString(6);
						list.add(data);
					} while (c.moveToNext());
				}
			}
			return list;
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Builds a map from enter_code to a map from deptid to department. Hidden departments are
	 * included here. count takes the stored mem_num, and directMemCount takes the member count
	 * from getDirectMemNum when one exists; otherwise it keeps its default. A later row with the
	 * same enter_code and deptid replaces the earlier one.
	 */
	private static HashMap<String, HashMap<String, DepartmentData>> getDeptMap(
			SQLiteDatabase db) {
		Cursor c = null;
		HashMap<String, HashMap<String, DepartmentData>> dataMap = new HashMap<String, HashMap<String, DepartmentData>>();

		try {
			// The member counts are loaded first so each department row can be matched by
			// enter_code and then deptid as it is read.
			HashMap<String, HashMap<String, Integer>> memNumMap = getDirectMemNum(db);

			String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department";
			c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						DepartmentData data = new DepartmentData();
						data.deptid = c.getString(1);
						data.deptname = c.getString(2);
						data.deptab = c.getString(3);
						data.enter_code = c.getString(4);
						data.parentid = c.getString(5);
						data.deptseq = c.getString(6);
						data.count = c.getString(7);
						HashMap<String, Integer> memNum = memNumMap
								.get(data.enter_code);
						if (null != memNum) {
							Integer num = memNum.get(data.deptid);
							if (null != num) {
								data.directMemCount = num;
							}
						}

						HashMap<String, DepartmentData> deptMap = dataMap
								.get(data.enter_code);
						if (null == deptMap) {
							deptMap = new HashMap<String, DepartmentData>();
							dataMap.put(data.enter_code, deptMap);
						}
						deptMap.put(data.deptid, data);
					} while (c.moveToNext());
				}
			}
			return dataMap;
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Groups every member row, hidden ones included, by enterprise and department. Three members
	 * in enterprise E and department D1 give {E: {D1: 3}}. count(deptid) ignores nulls, so a group
	 * whose deptid is null counts 0. On error, the map holds what was read so far.
	 */
	private static HashMap<String, HashMap<String, Integer>> getDirectMemNum(
			SQLiteDatabase db) {

		HashMap<String, HashMap<String, Integer>> memNumMap = new HashMap<String, HashMap<String, Integer>>();

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select enter_code, deptid, count(deptid) from member group by enter_code, deptid",
							null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					String enterCode = cursor.getString(0);
					String deptId = cursor.getString(1);
					int sum = cursor.getInt(2);
					HashMap<String, Integer> deptNumMap = memNumMap
							.get(enterCode);
					if (null == deptNumMap) {
						deptNumMap = new HashMap<String, Integer>();
						memNumMap.put(enterCode, deptNumMap);
					}
					deptNumMap.put(deptId, sum);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return memNumMap;
	}

	/**
	 * Fills only deptid and enter_code, which is all search needs to build its department
	 * conditions. Returns an empty list when nothing matches or the cursor is null.
	 */
	private ArrayList<DepartmentData> getDeptIdByName(String deptname) {

		ArrayList<DepartmentData> list = new ArrayList<DepartmentData>();
		String sql = "select deptid,enter_code from department where deptname like ? and hide='0'";
		Cursor c = db.rawQuery(sql, new String[] { "%" + deptname + "%" });

		if (c == null) {
			return list;
		}

		if (c != null && c.moveToFirst()) {
			do {
				DepartmentData data = new DepartmentData();
				data.deptid = c.getString(0);
				data.enter_code = c.getString(1);
				list.add(data);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * A linear scan over all departments. A child needs both the same enter_code and a parentid
	 * equal to the parent's deptid, because deptid is always paired with enter_code in this class.
	 */
	private static List<DepartmentData> getDirectSubDeptIdByParentId(
			DepartmentData parent, List<DepartmentData> deptds) {
		List<DepartmentData> ids = new ArrayList<DepartmentData>();
		for (DepartmentData dept : deptds) {
			if (parent.enter_code.equals(dept.enter_code)
					&& parent.deptid.equals(dept.parentid)) {
				ids.add(dept);
			}
		}
		return ids;
	}

	/**
	 * Depth-first walk that appends all direct children of a node, then recurses into each child
	 * in turn. parentid links must form a tree: a department that is its own ancestor would make
	 * the recursion endless.
	 */
	private static void getAllSubDeptIdByParentId(DepartmentData parent,
			List<DepartmentData> deptds, List<DepartmentData> ids) {

		List<DepartmentData> childIds = getDirectSubDeptIdByParentId(parent,
				deptds);
		if (null != childIds && childIds.size() > 0) {
			ids.addAll(childIds);
			for (DepartmentData dept : childIds) {

				getAllSubDeptIdByParentId(dept, deptds, ids);
			}

		}
	}

	/**
	 * Every non-hidden member, in no set order. No rows, a null cursor or an error all give null.
	 */
	public ArrayList<MemberData> findAll() {
		Cursor c = null;
		ArrayList<MemberData> vList = null;
		try {
			c = db.rawQuery("select * from member where hide='0'",
					null);

			if (c == null) {
				return null;
			}

			if (c.moveToFirst()) {
				vList = new ArrayList<MemberData>();
				do {
					MemberData mem = cursor2MemberData(c);
					vList.add(mem);
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vList;

	}

	/**
	 * Groups members by the first number of their mobile column, so members sharing that number
	 * end up in one list. A null mobile column gives the HashMap's null key. Returns null only for
	 * a null cursor; after an error, the groups built so far are returned.
	 */
	public HashMap<String, ArrayList<MemberData>> findAllGroupbyMobile() {
		HashMap<String, ArrayList<MemberData>> vlistmap = new HashMap<String, ArrayList<MemberData>>();
		Cursor c = null;
		ArrayList<MemberData> vList = null;
		try {
			c = db.rawQuery("select * from member where hide='0'",
					null);

			if (c == null) {
				return null;
			}

			if (c.moveToFirst()) {
				do {
					MemberData mem = cursor2MemberData(c);
					vList = vlistmap.get(mem.mobile);
					if (vList == null) {
						vList = new ArrayList<MemberData>();
						vlistmap.put(mem.mobile, vList);
					}
					vList.add(mem);
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vlistmap;

	}

	/**
	 * Maps first mobile number to name in row order. A repeated number takes the later name but
	 * keeps its first position, since LinkedHashMap does not reorder on replace. Rows with an
	 * empty number or name are left out.
	 */
	public LinkedHashMap<String, String> findAllNameAndMobile() {
		LinkedHashMap<String, String> vlistmap = new LinkedHashMap<String, String>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select name,mobile from member where hide='0'",
					null);

			if (c == null) {
				return vlistmap;
			}

			if (c.moveToFirst()) {
				do {
					String[] mobileArr = c.isNull(1) ? new String[0] : c.getString(
							1).split("\\|");
					String mobile =  mobileArr.length >= 1 ? mobileArr[0] : null;
					String name = c.getString(0);
					if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(name)){
						// In a do-while, continue jumps to the moveToNext() condition, so a
						// skipped row still advances the cursor.
						continue;
					}
					vlistmap.put(mobile, name);

				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vlistmap;

	}
	
	/**
	 * 通过企业代码，查找所有企业成员的姓名和手机号
	 * @param enterCode
	 * @return
	 */
	public LinkedHashMap<String, String> findAllNameAndMobile(String enterCode) {
		// Same mapping as the version without arguments, limited to one enterprise. Unlike that
		// version, a null cursor gives null here instead of an empty map.
		LinkedHashMap<String, String> vlistmap = new LinkedHashMap<String, String>();
		Cursor c = null;
		try {
			String sql = "select name,mobile from member where hide='0' and enter_code=?";
			c = db.rawQuery(sql, new String[] { enterCode });

			if (c == null) {
				return null;
			}

			if (c.moveToFirst()) {
				vlistmap = new LinkedHashMap<String, String>();
				do {
					String[] mobileArr = c.isNull(1) ? new String[0] : c.getString(
							1).split("\\|");
					String mobile =  mobileArr.length >= 1 ? mobileArr[0] : null;
					String name = c.getString(0);
					if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(name)){
						continue;
					}
					vlistmap.put(mobile, name);

				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vlistmap;

	}
	
	
	/**
	 * Maps first mobile number to sex, with the same skipping and overwrite rules as
	 * findAllNameAndMobile. An error gives null here, not a partial map.
	 */
	public LinkedHashMap<String, String> findAllSexAndMobile() {
		LinkedHashMap<String, String> vlistmap = new LinkedHashMap<String, String>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select sex,mobile from member where hide='0'",
					null);

			if (c == null) {
				return vlistmap;
			}

			if (c.moveToFirst()) {
				do {
					String[] mobileArr = c.isNull(1) ? new String[0] : c.getString(
							1).split("\\|");
					String mobile =  mobileArr.length >= 1 ? mobileArr[0] : null;
					String sex = c.getString(0);
					if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(sex)){
						continue;
					}
					vlistmap.put(mobile, sex);

				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return vlistmap;

	}

	/**
	 * Members of one department within one enterprise, in empseq order, with the department name
	 * from the join. No rows gives null, not an empty list.
	 */
	public ArrayList<MemberData> findAll(String enter_code, String deptid) {
		Cursor c = null;
		try {

			String sql = "select m.* ,d.deptname from member m"
					+ " left join department d on m.deptid = d.deptid"
					+ " where m.enter_code=? and m.deptid=? and m.hide='0'"
					+ " order by cast(ifnull(m.empseq, 1) as integer)";

			c = db.rawQuery(sql, new String[] { enter_code, deptid });

			if (c == null) {
				return null;
			}
			ArrayList<MemberData> vList = null;

			if (c.moveToFirst()) {
				vList = new ArrayList<MemberData>();
				do {
					vList.add(cursor2MemberData(c));
				} while (c.moveToNext());
			}
			return vList;

		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return null;

	}

	/**
	 * 查找可以发邮件的联系人
	 * 
	 * @param enter_code
	 * @param deptid
	 * @return
	 */
	public ArrayList<MemberData> findAllHasMail(String enter_code, String deptid) {
		// No join here, so deptname comes from the member table's own column. Rows without an
		// email are dropped. Rows that exist but all lack mail give an empty list, while no rows
		// at all give null.
		Cursor c = null;
		try {

			c = db.rawQuery(
					"select * from member where enter_code=? and deptid=? and hide='0' order by cast(ifnull(empseq, 1) as integer)",
					new String[] { enter_code, deptid });

			if (c == null) {
				return null;
			}
			ArrayList<MemberData> vList = null;

			if (c.moveToFirst()) {
				vList = new ArrayList<MemberData>();
				do {
					MemberData memberData = cursor2MemberData(c);
					if (!TextUtils.isEmpty(memberData.email))
						vList.add(memberData);
				} while (c.moveToNext());
			}
			return vList;

		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable e) {
				Logger.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return null;

	}

	/**
	 * The empid argument is matched as a substring of the mobile column within the enterprise, and
	 * hidden members are not excluded. Returns the first row found, or null.
	 */
	public MemberData findMem(String entercode, String empid) {
		Cursor cursor = null;
		MemberData member = null;
		try {
			if (null != db) {
				cursor = db.rawQuery("select * from member "
						+ "where enter_code = ? and mobile like ?",
						new String[] { entercode, "%" + empid + "%" });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						member = cursor2MemberData(cursor);
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return member;
	}

	/**
	 * Removes only member rows. Departments, the org row and the side tables of that enterprise
	 * stay.
	 */
	public void delAll(String enter_code) {
		try {
			db.execSQL("delete from member where enter_code = ?",
					new Object[] { enter_code });
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	public void delAll() {
		try {
			db.execSQL("delete from member");
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * Deletes by empid alone, across all enterprises. The lock is this instance, so only calls on
	 * the same MemberHelper are serialized.
	 */
	public synchronized void del(MemberData info) {
		try {

			db.beginTransaction();

			db.execSQL("delete from member where empid = ?",
					new Object[] { info.empid });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every change and the member recount run in one transaction. The method returns true only
	 * when setTransactionSuccessful was reached. Any uncaught exception, such as bindString on a
	 * null value, rolls back the whole batch and returns false. The lock is the class, shared with
	 * the other static synchronized helpers but not with the instance-synchronized methods.
	 */
	public static synchronized boolean synDatas(SQLiteDatabase db,
			Map<String, List<Object>> map, String memNumCalValue) {
		try {
			Logger.i(AppConfig2.logTag, "syn enter contact start");
			db.beginTransaction();
			// Keys are handled in the map's own iteration order, not in numeric order.
			Iterator<String> it = map.keySet().iterator();

			// Each statement is compiled once and reused for every row of its key. Each row
			// rebinds all of its parameters before it runs.
			SQLiteStatement orgInsertStatement = db
					.compileStatement("insert into org"
							+ "(enter_code, enter_name, real_name, additional)"
							+ " values" + "(?,?,?,?)");

			SQLiteStatement orgUpdateStatement = db
					.compileStatement("update org set enter_name=?, real_name=?, additional=? where enter_code = ?");

			SQLiteStatement deptInsertStatement = db
					.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq)"
							+ " values" + " (?,?,?,?,?,?)");
			SQLiteStatement deptInsertStatementWithCount = db
					.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq, mem_num)"
							+ " values" + " (?,?,?,?,?,?,?)");

			SQLiteStatement deptUpdateStatement = db
					.compileStatement("update department set deptname = ?, deptab = ?, parentid = ?, deptseq = ? where deptid = ? and enter_code = ?");

			SQLiteStatement MemberInsertStatement = db
					.compileStatement("insert into member (name, sex, position, mobile, office, email, fax, empid, enter_code, enter_name, deptid, deptab, deptname, parentid, deptseq, enterid, "
							+ "empseq, op, visible)"
							+ " values"
							+ " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			SQLiteStatement MemberUpdateStatement = db
					.compileStatement("update member set name = ?, sex = ?, position = ?, mobile = ?, office = ?, email = ?, fax = ?, enter_name = ?, deptid = ?, deptab = ?, "
							+ "deptname = ?, parentid = ?, deptseq = ?, enterid = ?, empseq = ?, op = ?, visible = ? where empid = ? and enter_code = ?");

			while (it.hasNext()) {
				String key = it.next();
				// Key "1" inserts org rows. A null real_name or additional is bound as an empty
				// string.
				if ("1".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						Orgnization org = (Orgnization) datas.get(i);
						orgInsertStatement.bindString(1, org.enter_code);
						orgInsertStatement.bindString(2, org.enter_name);
						orgInsertStatement.bindString(3,
								StringUtils.orEmpty(org.real_name));
						orgInsertStatement.bindString(4,
								StringUtils.orEmpty(org.additional));
						orgInsertStatement.executeInsert();
					}
				} else if ("2".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						Orgnization org = (Orgnization) datas.get(i);
						orgUpdateStatement.bindString(1, org.enter_name);
						orgUpdateStatement.bindString(2,
								StringUtils.orEmpty(org.real_name));
						orgUpdateStatement.bindString(3,
								StringUtils.orEmpty(org.additional));
						orgUpdateStatement.bindString(4, org.enter_code);

						orgUpdateStatement.executeUpdateDelete();
					}
				} else if ("3".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						Orgnization org = (Orgnization) datas.get(i);
						delAllContacts(db, org.enter_code);
					}
				} else if ("4".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						DepartmentData data = (DepartmentData) datas.get(i);

						if ("0".equals(memNumCalValue)) {
							deptInsertStatementWithCount.bindString(1,
									data.deptid);
							deptInsertStatementWithCount.bindString(2,
									data.deptname);
							deptInsertStatementWithCount.bindString(3,
									data.deptab);
							deptInsertStatementWithCount.bindString(4,
									data.enter_code);
							deptInsertStatementWithCount.bindString(5,
									data.parentid);
							deptInsertStatementWithCount.bindString(6,
									data.deptseq);
							deptInsertStatementWithCount.bindLong(7,
									data.newCount);
							deptInsertStatementWithCount.executeInsert();
						} else {
							deptInsertStatement.bindString(1, data.deptid);
							deptInsertStatement.bindString(2, data.deptname);
							deptInsertStatement.bindString(3, data.deptab);
							deptInsertStatement.bindString(4, data.enter_code);
							deptInsertStatement.bindString(5, data.parentid);
							deptInsertStatement.bindString(6, data.deptseq);
							deptInsertStatement.executeInsert();
						}
					}
				} else if ("5".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						DepartmentData data = (DepartmentData) datas.get(i);
						deptUpdateStatement.bindString(1, data.deptname);
						deptUpdateStatement.bindString(2, data.deptab);
						deptUpdateStatement.bindString(3, data.parentid);
						deptUpdateStatement.bindString(4, data.deptseq);
						deptUpdateStatement.bindString(5, data.deptid);
						deptUpdateStatement.bindString(6, data.enter_code);
						deptUpdateStatement.executeUpdateDelete();
					}
				} else if ("6".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						DepartmentData data = (DepartmentData) datas.get(i);
						delAllContactsByDept(db, data.enter_code, data.deptid);
					}
				} else if ("7".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						MemberData data = (MemberData) datas.get(i);

						// bindString throws on a null value, failing the whole sync; position,
						// email and fax are turned into empty strings first.
						MemberInsertStatement.bindString(2, data.sex);
						MemberInsertStatement.bindString(1, data.name);
						MemberInsertStatement.bindString(3,
								StringUtils.orEmpty(data.position));
						MemberInsertStatement.bindString(4, data.mobile);
						MemberInsertStatement.bindString(5, data.office);
						MemberInsertStatement.bindString(6,
								StringUtils.orEmpty(data.email));
						MemberInsertStatement.bindString(7,
								StringUtils.orEmpty(data.fax));
						MemberInsertStatement.bindString(8, data.empid);
						MemberInsertStatement.bindString(9, data.enter_code);
						MemberInsertStatement.bindString(10, data.enter_name);
						MemberInsertStatement.bindString(11, data.deptid);
						MemberInsertStatement.bindString(12, data.deptab);
						MemberInsertStatement.bindString(13, data.deptname);
						MemberInsertStatement.bindString(14, data.parentid);
						MemberInsertStatement.bindString(15, data.deptseq);
						MemberInsertStatement.bindString(16, data.enterid);
						MemberInsertStatement.bindString(17, data.empseq);
						MemberInsertStatement.bindString(18, data.op);
						MemberInsertStatement.bindString(19, data.visible);

						MemberInsertStatement.executeInsert();

					}
				} else if ("8".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						MemberData data = (MemberData) datas.get(i);
						MemberUpdateStatement.bindString(1, data.name);
						MemberUpdateStatement.bindString(2, data.sex);
						MemberUpdateStatement.bindString(3,
								StringUtils.orEmpty(data.position));
						MemberUpdateStatement.bindString(4, data.mobile);
						MemberUpdateStatement.bindString(5, data.office);
						MemberUpdateStatement.bindString(6,
								StringUtils.orEmpty(data.email));
						MemberUpdateStatement.bindString(7,
								StringUtils.orEmpty(data.fax));
						MemberUpdateStatement.bindString(8, data.enter_name);
						MemberUpdateStatement.bindString(9, data.deptid);
						MemberUpdateStatement.bindString(10, data.deptab);
						MemberUpdateStatement.bindString(11, data.deptname);
						MemberUpdateStatement.bindString(12, data.parentid);
						MemberUpdateStatement.bindString(13, data.deptseq);
						MemberUpdateStatement.bindString(14, data.enterid);
						MemberUpdateStatement.bindString(15, data.empseq);
						MemberUpdateStatement.bindString(16, data.op);
						MemberUpdateStatement.bindString(17, data.visible);

						MemberUpdateStatement.bindString(18, data.empid);
						MemberUpdateStatement.bindString(19, data.enter_code);

						MemberUpdateStatement.executeUpdateDelete();

					}
				} else if ("9".equals(key)) {
					List<Object> datas = map.get(key);
					for (int i = 0; i < datas.size(); i++) {
						MemberData data = (MemberData) datas.get(i);
						delAllContactsByMem(db, data.enter_code, data.empid);
					}
				}
			}
			// The recount runs inside the same transaction, so it sees this batch's changes and is
			// rolled back with them. Its own errors are caught inside initMemNum and do not make
			// the sync fail.
			initMemNum(db, memNumCalValue);

			db.setTransactionSuccessful();

			return true;
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {

			Logger.i(AppConfig2.logTag, "syn enter contact end");
			// endTransaction commits only if setTransactionSuccessful ran. Otherwise every change
			// in this call is undone.
			db.endTransaction();
		}
		return false;
	}

	/**
	 * synchronized 同步删除所有联系人相关信息
	 */
	public synchronized boolean delAllContacts() {
		String sql = "";
		boolean result = false;
		try {
			db.beginTransaction();
			sql = "delete from myapp";
			db.execSQL(sql);

			sql = "delete from current";
			db.execSQL(sql);

			sql = "delete from attention";
			db.execSQL(sql);

			sql = "delete from recommend";
			db.execSQL(sql);

			sql = "delete from member";
			db.execSQL(sql);

			sql = "delete from department";
			db.execSQL(sql);

			sql = "delete from org";
			db.execSQL(sql);

			sql = "delete from deproom_relation";
			db.execSQL(sql);

			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			try {
				// An error while ending the transaction is swallowed, so the result still reflects
				// only whether the deletes reached setTransactionSuccessful.
				db.endTransaction();
			} catch (Exception e) {
				// ignored
			}
		}
		return result;
	}

	/**
	 * synchronized 同步删除单位联系人相关信息
	 * 
	 * @param entercode
	 */
	private static synchronized void delAllContacts(SQLiteDatabase db,
			String entercode) {
		String sql = "";
		try {
			sql = "delete from myapp where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from current where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from attention where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from recommend where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from member where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from department where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });

			sql = "delete from org where enter_code = ?";
			db.execSQL(sql, new Object[] { entercode });
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * synchronized 同步删除单位部门相关信息
	 * 
	 * @param deptid
	 */
	private static synchronized void delAllContactsByDept(SQLiteDatabase db,
			String entercode, String deptid) {
		String sql = "";
		try {
			sql = "delete from department where enter_code = ? and deptid = ?";
			db.execSQL(sql, new Object[] { entercode, deptid });

		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * synchronized 同步删除单位联系人相关信息
	 * 
	 * @param empid
	 */
	private static synchronized void delAllContactsByMem(SQLiteDatabase db,
			String entercode, String empid) {
		String sql = "";
		try {
			sql = "delete from current where enter_code = ? and empid = ?";
			db.execSQL(sql, new Object[] { entercode, empid });

			sql = "delete from attention where enter_code = ? and empid = ?";
			db.execSQL(sql, new Object[] { entercode, empid });

			sql = "delete from recommend where enter_code = ? and empid = ?";
			db.execSQL(sql, new Object[] { entercode, empid });

			sql = "delete from member where enter_code = ? and empid = ?";
			db.execSQL(sql, new Object[] { entercode, empid });
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * Recounts members for each org. When memNumCalValue is not "0", it also rebuilds each
	 * enterprise's department tree and passes it to Orgnization.computeMemNumAndUpd with the same
	 * database. Errors are logged and not rethrown.
	 */
	public static void initMemNum(SQLiteDatabase db, String memNumCalValue) {

		// 更新单位直属成员数
		try {
			// The count includes hidden members. The outer WHERE matches only orgs that have at
			// least one member, because the subquery yields null otherwise. An org with no members
			// keeps its previous mem_num.
			db.execSQL("update org set mem_num = (select count(*) from member where member.enter_code = org.enter_code) where enter_code = (select enter_code from member where member.enter_code = org.enter_code)");
			// With "0", department mem_num was written from newCount during the insert, so only
			// the org count above is refreshed.
			if ("0".equals(memNumCalValue)) {
				return;
			}
			// 更新部门直属成员数和子部门数
			HashMap<String, HashMap<String, DepartmentData>> deptMapArr = getDeptMap(db);

			Iterator<String> it = deptMapArr.keySet().iterator();

			HashMap<String, Orgnization> orgs = new HashMap<String, Orgnization>();

			while (it.hasNext()) {
				String enterCode = it.next();
				// A fresh Orgnization holding only enter_code serves as the root for this
				// enterprise's departments.
				Orgnization org = new Orgnization();
				org.enter_code = enterCode;

				orgs.put(enterCode, org);

				HashMap<String, DepartmentData> deptMap = deptMapArr
						.get(enterCode);

				Iterator<String> deptIte = deptMap.keySet().iterator();
				while (deptIte.hasNext()) {
					Object key = deptIte.next();
					DepartmentData deptData = deptMap.get(key);

					// A parentid of "0" marks a top-level department. Any other parentid is looked
					// up within the same enterprise. A department whose parent is missing is
					// attached nowhere, so it drops out of the tree.
					if ("0".equals(deptData.parentid)) {
						org.depts.add(deptData);
					} else {
						DepartmentData parDept = deptMap
								.get(deptData.parentid);
						if (null != parDept) {
							parDept.depts.add(deptData);
						}
					}
				}
				org.computeMemNumAndUpd(db);
			}
		} catch (Throwable e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * The mobile column holds up to three numbers joined by "|": "a|b|c" gives mobile a, office b,
	 * home c; "a" leaves office and home null. A null mobile column leaves all three null.
	 */
	private static MemberData cursor2MemberData(Cursor c) {
		MemberData mem = new MemberData();
		String[] mobileArr = c.isNull(c.getColumnIndex("mobile")) ? new String[0]
				: c.getString(c.getColumnIndex("mobile")).split("\\|");
		mem.mobile = mobileArr.length >= 1 ? mobileArr[0] : null;
		mem.office = mobileArr.length >= 2 ? mobileArr[1] : null;
		mem.home = mobileArr.length >= 3 ? mobileArr[2] : null;
		// Every column is looked up by name, so this works on "select *" results and on the joined
		// "m.*, d.deptname" rows, as long as the member table has all these columns.
		mem.name = c.getString(c.getColumnIndex("name"));
		mem.sex = c.getString(c
				.getColumnIndex("sex"));
		mem.position = c.getString(c
				.getColumnIndex("position"));
		mem.email = c.getString(c
				.getColumnIndex("email"));
		mem.fax = c.getString(c.getColumnIndex("fax"));
		mem.empid = c.getString(c.getColumnIndex("empid"));
		mem.enter_code = c
				.getString(c.getColumnIndex("enter_code"));
		mem.enter_name = c
				.getString(c.getColumnIndex("enter_name"));
		mem.deptid = c.getString(c.getColumnIndex("deptid"));
		mem.deptab = c.getString(c.getColumnIndex("deptab"));
		mem.deptname = c.getString(c
				.getColumnIndex("deptname"));
		mem.parentid = c.getString(c.getColumnIndex("parentid"));
		mem.deptseq = c.getString(c.getColumnIndex("deptseq"));
		mem.enterid = c.getString(c.getColumnIndex("enterid"));
		mem.empseq = c.getString(c.getColumnIndex("empseq"));
		mem.op = c.getString(c.getColumnIndex("op"));
		mem.visible = c.getString(c.getColumnIndex("visible"));
		return mem;
	}
}
