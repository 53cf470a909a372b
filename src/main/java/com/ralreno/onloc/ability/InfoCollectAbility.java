/*
 * Backs an information-collection form: it reads and writes records through an
 * InfoCollectDbAdapter, builds the form's entries for a new or existing record, manages nine photo
 * or video slots, and obtains a location fix whose coordinates are shown on the form. editData
 * creates the entries and slots, readPhotoInfo fills a slot when a camera result returns,
 * getBean4Save or getBean4Net reads the entries back into an InfoCollect, and save inserts or
 * updates it. Location comes from GPS through GoogleGPSBuilder or from MapLocator, depending on
 * OnlocContants.ONLY_GPS_LOC. Each path posts to UIHandler, which writes into the latitude and
 * longitude entries. The methods share the fields flag, latitude, longitude, picPaths, picIVs and
 * extEntry.
 */
package com.ralreno.onloc.ability;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.PicPreviewActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.MultiImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.adapter.entry.SingleImageViewEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollPicListJsonBean;
import com.ralreno.onloc.entry.InfoCollPicUrlJsonBean;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.entry.InfoJsonBean;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.widget.InfoCollImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.AppConfig2;
import unnamed.CameraPathHelper;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.StringUtils;

public class InfoCollectAbility extends BaseAbility {
	/**
	 * Holds the activity passed to the constructor; it is used to create slot views, register
	 * location listeners and start preview activities.
	 */
	private Context context;
	private InfoCollectDbAdapter dbAdapter;
	private SimpleEditTextEntry titleET;
	SimpleTextViewEntry aActuralTime;
	SimpleTextViewEntry aActuralLongitude;
	SimpleTextViewEntry aActuralLatitude;
	private SimpleEditTextEntry contentET;
	private MultiImageViewEntry picIV;
	private SingleImageViewEntry iv;

	/**
	 * Custom template-field entries added by editData, one per template field. getBean4Save and
	 * getBean4Net read them back in the same order.
	 */
	ArrayList<BaseSelfControlInfoEntry> extEntry = new ArrayList<BaseSelfControlInfoEntry>();
	ArrayList<ExtInfoCollect> extInfoList;

	/**
	 * The nine slot views rebuilt by initPicIVs; slot i carries the tag "pic(i+1)IV".
	 */
	private ArrayList<InfoCollImageView> picIVs = new ArrayList<InfoCollImageView>();
	/**
	 * Local paths of the captured items in display order; position i is shown in slot i and saved
	 * to column pic(i+1).
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Maps a slot tag such as "pic2IV" to the path shown in that slot.
	 */
	public HashMap<String, String> picPathMap = new HashMap<String, String>();

	// 记录照片缩小的大小
	final static int thumbSize = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp100);
	final static int paddingIV = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp5);
	private static final ViewGroup.LayoutParams defaultLP = new ViewGroup.LayoutParams(thumbSize,
			thumbSize);
	/**
	 * Display density read once in the constructor from the activity's default display.
	 */
	private float screenDensity = 0f;

	private String infoModelId1 = "";
	/**
	 * Template id given to editData; copied into templateId by both bean builders only when it is
	 * not null.
	 */
	private String modelID;

	/**
	 * Takes a BaseActivity rather than a plain Context because it needs getWindowManager to read
	 * the display metrics.
	 */
	public InfoCollectAbility(BaseActivity context) {
		super(context);
		this.context = context;
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenDensity = metric.density;
	}

	@Override
	public void initPreferences() {

	}

	@Override
	public void initDatabase() {
		// dbAdapter is assigned only here, so this must run before any method that touches the
		// database, or those calls fail with a NullPointerException.
		dbAdapter = (InfoCollectDbAdapter) DatabaseMan.getInstance(mActivity)
				.getDbAdapter("InfoCollectDbAdapter");
	}

	@Override
	public void onDestroy() {
	}

	public boolean deleteData(long rowId) {
		return dbAdapter.deleteData(rowId);
	}

	/**
	 * Cursor column layout shared with getDataToModelId, getData and editData: 0 nid, 1 title, 2
	 * content, 3 time, 4 to 12 pic1 to pic9, 13 id, 14 states, 15 templateId, 16 longitude, 17
	 * latitude.
	 */
	public ArrayList<InfoCollect> getAllData() {
		Cursor cursor = dbAdapter.fetchAllData();
		ArrayList<InfoCollect> list = new ArrayList<InfoCollect>();
		for (int i = 0, size = cursor.getCount(); i < size; i++) {
			cursor.moveToPosition(i);
			InfoCollect infoCollect = new InfoCollect();
			infoCollect.setNid(cursor.getInt(0) + "");
			infoCollect.setTitle(cursor.getString(1));
			infoCollect.setContent(cursor.getString(2));
			String dateTime = cursor.getString(3);
			// An empty time becomes ""; otherwise the first 16 characters are kept, so a value
			// laid out as yyyy-MM-dd HH:mm:ss loses its seconds. A shorter non-empty value throws
			// StringIndexOutOfBoundsException.
			infoCollect.setGetTime(StringUtil.isNull(dateTime) ? "" : dateTime.substring(0, 16));
			infoCollect.setPic1(cursor.getString(4));
			infoCollect.setPic2(cursor.getString(5));
			infoCollect.setPic3(cursor.getString(6));
			infoCollect.setPic4(cursor.getString(7));
			infoCollect.setPic5(cursor.getString(8));
			infoCollect.setPic6(cursor.getString(9));
			infoCollect.setPic7(cursor.getString(10));
			infoCollect.setPic8(cursor.getString(11));
			infoCollect.setPic9(cursor.getString(12));
			String id = cursor.getString(13);
			String states = cursor.getString(14);
			String templateId = cursor.getString(15);
			String longitude = cursor.getString(16);
			String latitude = cursor.getString(17);
			infoCollect.setLongitude(longitude);
			infoCollect.setLatitude(latitude);

			infoCollect.setTemplateId(templateId);
			infoCollect.setStates(states);
			// Custom field values are loaded only when the record id is non-empty. Long.valueOf
			// requires that id to be numeric.
			if (!StringUtil.isNull(id)) {
				infoCollect.setId(id);
				ArrayList<ExtInfoCollect> extInfoList = dbAdapter.findCustomDataFromId(Long
						.valueOf(id));
				InfoJsonBean jsonBean1 = new InfoJsonBean();
				jsonBean1.setInfoTemplateList(extInfoList);
				infoCollect.setInfoTemplateList(jsonBean1);
			}
			list.add(infoCollect);
		}
		if (null != cursor) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Same row mapping as getAllData, limited to one model id. Here the time column must hold at
	 * least 16 characters, and any non-null id must be numeric.
	 */
	public ArrayList<InfoCollect> getDataToModelId(String infoModelId) {
		Cursor cursor = dbAdapter.getDataToModelId(infoModelId);
		ArrayList<InfoCollect> list = new ArrayList<InfoCollect>();

		for (int i = 0, size = cursor.getCount(); i < size; i++) {
			cursor.moveToPosition(i);
			InfoCollect infoCollect = new InfoCollect();
			infoCollect.setNid(cursor.getInt(0) + "");
			infoCollect.setTitle(cursor.getString(1));
			infoCollect.setContent(cursor.getString(2));
			infoCollect.setGetTime(cursor.getString(3).substring(0, 16));
			infoCollect.setPic1(cursor.getString(4));
			infoCollect.setPic2(cursor.getString(5));
			infoCollect.setPic3(cursor.getString(6));
			infoCollect.setPic4(cursor.getString(7));
			infoCollect.setPic5(cursor.getString(8));
			infoCollect.setPic6(cursor.getString(9));
			infoCollect.setPic7(cursor.getString(10));
			infoCollect.setPic8(cursor.getString(11));
			infoCollect.setPic9(cursor.getString(12));
			String id = cursor.getString(13);
			String states = cursor.getString(14);
			String templateId = cursor.getString(15);
			String longitude = cursor.getString(16);
			String latitude = cursor.getString(17);
			infoCollect.setLongitude(longitude);
			infoCollect.setLatitude(latitude);

			infoCollect.setTemplateId(templateId);
			infoCollect.setStates(states);
			if (null != id) {
				infoCollect.setId(id);
				ArrayList<ExtInfoCollect> extInfoList = dbAdapter.findCustomDataFromId(Long
						.valueOf(id));
				InfoJsonBean jsonBean = new InfoJsonBean();
				jsonBean.setInfoTemplateList(extInfoList);
				infoCollect.setInfoTemplateList(jsonBean);
			}
			list.add(infoCollect);
		}
		if (null != cursor) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when no row matches. Otherwise it reads columns from the cursor without moving
	 * it, so it relies on fetchData leaving the cursor on its first row.
	 */
	public InfoCollect getData(long rowId) {
		Cursor cursor = dbAdapter.fetchData(rowId);
		if (cursor.getCount() == 0) {
			return null;
		}
		InfoCollect infoCollect = new InfoCollect();
		infoCollect.setNid(cursor.getInt(0) + "");
		infoCollect.setTitle(cursor.getString(1));
		infoCollect.setContent(cursor.getString(2));
		infoCollect.setGetTime(cursor.getString(3).substring(0, 16));
		infoCollect.setPic1(cursor.getString(4));
		infoCollect.setPic2(cursor.getString(5));
		infoCollect.setPic3(cursor.getString(6));
		infoCollect.setPic4(cursor.getString(7));
		infoCollect.setPic5(cursor.getString(8));
		infoCollect.setPic6(cursor.getString(9));
		infoCollect.setPic7(cursor.getString(10));
		infoCollect.setPic8(cursor.getString(11));
		infoCollect.setPic9(cursor.getString(12));
		String id = cursor.getString(13);
		String states = cursor.getString(14);
		String templateId = cursor.getString(15);
		String longitude = cursor.getString(16);
		String latitude = cursor.getString(17);
		infoCollect.setLongitude(longitude);
		infoCollect.setLatitude(latitude);
		infoCollect.setTemplateId(templateId);
		infoCollect.setStates(states);
		infoCollect.setId(id);
		// 这里就是获取自定义的info去
		if (null != id) {
			infoCollect.setId(id);
			ArrayList<ExtInfoCollect> extInfoList = dbAdapter.findCustomDataFromId(Long
					.valueOf(id));
			InfoJsonBean jsonBean = new InfoJsonBean();
			jsonBean.setInfoTemplateList(extInfoList);
			infoCollect.setInfoTemplateList(jsonBean);
		}
		if (null != cursor) {
			cursor.close();
		}
		return infoCollect;
	}

	/**
	 * Builds the ordered form entries: title, collection time, content, the picture slots, then
	 * the custom fields. nid 0 gives an empty form; any other nid loads row rowId. The latitude
	 * and longitude entries are kept in fields only and are not added to the returned list.
	 * startLocationListener and UIHandler update them later.
	 */
	public ArrayList<BaseSelfControlInfoEntry> editData(long nid, String modelId,
			boolean isNewRoom, long rowId, String id) {
		ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
		this.modelID = modelId;
		if (nid == 0) {// 新增
			titleET = new SimpleEditTextEntry(mActivity.getString(R.string.info_title), null, "0",
					mActivity, null, 300);
			list.add(titleET);
			aActuralTime = new SimpleTextViewEntry(mActivity.getString(R.string.info_coll_time),
					DateUtil.getFullDateTimeString("-", ":"), mActivity);
			list.add(aActuralTime);
			String tLatitude = mActivity.getString(R.string.actural_Latitude);
			String vlatitude = latitude;
			// flag 1 means a location request is in progress and 2 means it failed; both show a
			// status text. Any other value, which is 3 after a fix, shows the stored coordinate
			// string.
			if (flag == 1) {
				vlatitude = mActivity.getString(R.string.tip_location_geting);
			} else if (flag == 2) {
				vlatitude = mActivity.getString(R.string.tip_location_err);
			} else {
				vlatitude = latitude;
			}
			aActuralLatitude = new SimpleTextViewEntry(tLatitude, vlatitude, mActivity);

			String tlongitude = mActivity.getString(R.string.actural_longitude);
			String vLongitude = longitude;
			if(flag==1){
				vLongitude=mActivity.getString(R.string.tip_location_geting);
			}else  if(flag==2){
				vLongitude=mActivity.getString(R.string.tip_location_err);
			}else{
				vLongitude=longitude;
			}
			aActuralLongitude = new SimpleTextViewEntry(
					tlongitude,
					vLongitude, mActivity);

			contentET = new SimpleEditTextEntry(mActivity.getString(R.string.info_content), null, "0",
					mActivity, "1", 300);
			contentET.setLines(6);
			list.add(contentET);

			initPicIVs();
			picIV = new MultiImageViewEntry(mActivity.getString(R.string.info_pic), picIVs, mActivity);
			list.add(picIV);

			// For an existing template (isNewRoom false), each template field of modelId becomes
			// an empty edit entry tagged with the field's id.
			if (!isNewRoom) {
				extInfoList = dbAdapter.findInfoCollAttrSpecInfo(modelId);
				if (null != extInfoList && extInfoList.size() > 0) {
					for (int i = 0; i < extInfoList.size(); i++) {
						SimpleEditTextEntry aSimpleEditTextEntry = new SimpleEditTextEntry(
								extInfoList.get(i).getKey(), "", extInfoList.get(i).getId(),
								mActivity, null, null);
						extEntry.add(aSimpleEditTextEntry);
						list.add(aSimpleEditTextEntry);
					}
				}
			}
		} else {// 保存修改
			Cursor cursor = dbAdapter.fetchData(rowId);
			// With no stored row, an empty list is returned and none of the entry fields are
			// rebuilt.
			if (cursor.getCount() == 0) {
				return list;
			}

			titleET = new SimpleEditTextEntry(mActivity.getString(R.string.info_title),
					cursor.getString(1), "0", mActivity, null, null);
			list.add(titleET);

			String p = mActivity.getString(R.string.info_coll_time);
			// An edited record shows the current time from getDateTimeString, not the stored
			// collection time.
			String pp = DateUtil.getDateTimeString("-", ":");
			aActuralTime = new SimpleTextViewEntry(p, pp, mActivity);
			list.add(aActuralTime);
			String tLatitude = mActivity.getString(R.string.actural_Latitude);
			String vlatitude = latitude;
			if (flag == 1) {
				vlatitude = mActivity.getString(R.string.tip_location_geting);
			} else if (flag == 2) {
				vlatitude = mActivity.getString(R.string.tip_location_err);
			} else {
				vlatitude = latitude;
			}
			aActuralLatitude = new SimpleTextViewEntry(tLatitude, vlatitude, mActivity);

			String tlongitude = mActivity.getString(R.string.actural_longitude);
			String vLongitude = longitude;
			if(flag==1){
				vLongitude=mActivity.getString(R.string.tip_location_geting);
			}else  if(flag==2){
				vLongitude=mActivity.getString(R.string.tip_location_err);
			}else{
				vLongitude=longitude;
			}
			aActuralLongitude = new SimpleTextViewEntry(
					tlongitude,
					vLongitude, mActivity);

			contentET = new SimpleEditTextEntry(mActivity.getString(R.string.info_content),
					cursor.getString(2), "0", mActivity, "1", null);
			list.add(contentET);

			// Columns 4 to 12 are pic1 to pic9. Empty ones are skipped, so the paths are packed to
			// the front. For example, pic1 and pic3 set with pic2 empty gives two paths shown in
			// slots 1 and 2.
			for (int i = 4; i < 13; i++) {
				if (!TextUtils.isEmpty(cursor.getString(i))) {
					picPaths.add(cursor.getString(i));
				}
			}

			// initPicIVs must run first, because initPicIVsWithPath indexes into the slots it
			// creates.
			initPicIVs();
			initPicIVsWithPath();

			picIV = new MultiImageViewEntry(mActivity.getString(R.string.info_pic), picIVs, mActivity);
			list.add(picIV);

			if (!isNewRoom) {
				extInfoList = dbAdapter.findInfoCollAttrSpecInfo(modelId);
				// Entries come from the record's stored values for this id, not from extInfoList.
				// Only non-empty values get an entry, labelled with the key looked up by field id.
				// The id must be numeric.
				ArrayList<ExtInfoCollect> extInfoList2 = dbAdapter.findCustomDataFromId(Long
						.valueOf(id));
				if (null != extInfoList2 && extInfoList2.size() > 0) {
					for (int i = 0; i < extInfoList2.size(); i++) {
						if (null != extInfoList2.get(i).getValue()
								&& extInfoList2.get(i).getValue().length() > 0) {
							String key = dbAdapter.findInfoCustomDataFromID(Long
									.valueOf(extInfoList2.get(i).getId()));
							SimpleEditTextEntry aSimpleEditTextEntry = new SimpleEditTextEntry(key,
									StringUtil.repNull(extInfoList2.get(i).getValue()), extInfoList2.get(i).getId(),
									mActivity, null, null);
							extEntry.add(aSimpleEditTextEntry);
							list.add(aSimpleEditTextEntry);
						}
					}
				}
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 从界面组织存入数据对象
	 */
	public InfoCollect getBean4Save() {
		// Builds the record for local storage from the current entries. The time is set to now,
		// and the custom fields keep both their label (key) and field id. nid is not set here.
		InfoCollect infoCollect = new InfoCollect();
		ArrayList<ExtInfoCollect> infoCollectExtList = new ArrayList<ExtInfoCollect>();

		infoCollect.setTitle(titleET.getValueEt().getText().toString());
		infoCollect.setContent(contentET.getValueEt().getText().toString());
		infoCollect.setGetTime(DateUtil.getFullDateTimeString("-", ":"));
		infoCollect.setLongitude(longitude);
		infoCollect.setLatitude(latitude);

		// Unused slots are stored as "". For example, three paths fill pic1 to pic3 and leave pic4
		// to pic9 empty.
		infoCollect.setPic1(picPaths.size() > 0 ? picPaths.get(0) : "");
		infoCollect.setPic2(picPaths.size() > 1 ? picPaths.get(1) : "");
		infoCollect.setPic3(picPaths.size() > 2 ? picPaths.get(2) : "");
		infoCollect.setPic4(picPaths.size() > 3 ? picPaths.get(3) : "");
		infoCollect.setPic5(picPaths.size() > 4 ? picPaths.get(4) : "");
		infoCollect.setPic6(picPaths.size() > 5 ? picPaths.get(5) : "");
		infoCollect.setPic7(picPaths.size() > 6 ? picPaths.get(6) : "");
		infoCollect.setPic8(picPaths.size() > 7 ? picPaths.get(7) : "");
		infoCollect.setPic9(picPaths.size() > 8 ? picPaths.get(8) : "");

		if (null != modelID) {
			infoCollect.setTemplateId(modelID);
		}
		for (int i = 0; i < extEntry.size(); i++) {
			// The cast holds because editData adds only SimpleEditTextEntry objects to extEntry.
			SimpleEditTextEntry aEntry = (SimpleEditTextEntry) extEntry.get(i);
			if (aEntry != null) {
				ExtInfoCollect aInfoCollectExt = new ExtInfoCollect();
				String key = aEntry.getTitleTv().getText().toString();
				String value = aEntry.getValueEt().getText().toString();

				aInfoCollectExt.setId(aEntry.getTagId());
				aInfoCollectExt.setKey(key);
				aInfoCollectExt.setValue(value);

				infoCollectExtList.add(aInfoCollectExt);
			}
		}
		InfoJsonBean infoCollJsonBean = new InfoJsonBean();
		infoCollJsonBean.setInfoTemplateList(infoCollectExtList);
		infoCollect.setInfoTemplateList(infoCollJsonBean);
		return infoCollect;
	}
	
	public InfoCollect getBean4Net(ArrayList<String> urls) {
		// Builds the record for upload. Unlike getBean4Save, it uses the displayed collection
		// time, blanks pic1 to pic3, lists media as URLs, and keys custom fields by field id
		// rather than by label.
		InfoCollect infoCollect = new InfoCollect();
		ArrayList<ExtInfoCollect> infoCollectExtList = new ArrayList<ExtInfoCollect>();
		ArrayList<InfoCollPicUrlJsonBean> pList=new ArrayList<InfoCollPicUrlJsonBean>();
		
		infoCollect.setTitle(titleET.getValueEt().getText().toString());
		infoCollect.setContent(contentET.getValueEt().getText().toString());
		infoCollect.setGetTime(aActuralTime.getValue());
		infoCollect.setLongitude(longitude);
		infoCollect.setLatitude(latitude);
		if (null != modelID) {
			infoCollect.setTemplateId(modelID);
		}
		infoCollect.setPic1("");
		infoCollect.setPic2("");
		infoCollect.setPic3("");
		if(urls!=null&&urls.size()>0){
			for(int i=0;i<urls.size();i++){
				InfoCollPicUrlJsonBean aInfoCollPicUrlJsonBean=new InfoCollPicUrlJsonBean();
				String aurl=urls.get(i);
				aInfoCollPicUrlJsonBean.setUrl(urls.get(i));
				// Type "1" is used for any URL, and "2" only for one ending in ".mp4". For
				// example, "a.jpg" gives 1 and "b.mp4" gives 2. With no URLs, no picture list is
				// set.
				String tp="1";
				if(aurl.endsWith(".mp4")){
					tp="2";
				}
				aInfoCollPicUrlJsonBean.setType(tp);
				pList.add(aInfoCollPicUrlJsonBean);
			}
			InfoCollPicListJsonBean aInfoCollPicListJsonBean=new InfoCollPicListJsonBean();
			aInfoCollPicListJsonBean.setPicList(pList);
			infoCollect.setPicList(aInfoCollPicListJsonBean);
		}
		if (null != extEntry) {
			for (int i = 0; i < extEntry.size(); i++) {
				ExtInfoCollect aInfoCollectExt = new ExtInfoCollect();
				SimpleEditTextEntry aEntry = (SimpleEditTextEntry) extEntry.get(i);
				if (aEntry != null) {
					String key = aEntry.getTagId();
					String value = aEntry.getValueEt().getText().toString();

					aInfoCollectExt.setKey(key);
					aInfoCollectExt.setValue(value);

					infoCollectExtList.add(aInfoCollectExt);
				}
			}
		}
		InfoJsonBean infoCollJsonBean = new InfoJsonBean();
		infoCollJsonBean.setInfoTemplateList(infoCollectExtList);
		infoCollect.setInfoTemplateList(infoCollJsonBean);
		return infoCollect;
	}

	/**
	 * @return 是否成功保存
	 */
	public boolean save(InfoCollect infoCollect, String roomId) {
		// A nid of "0" or an empty nid is treated as a new record. An insert result of 0 counts as
		// failure; on success the new row id is written back into nid, so a second save of the
		// same object updates that row.
		boolean result = false;

		if ("0".equals(infoCollect.getNid()) || StringUtil.isNull(infoCollect.getNid())) {// 新增
			long rs = dbAdapter.insertData(infoCollect, roomId);
			if (rs != 0) {
				infoCollect.setNid(rs + "");
				result = true;
			}
		} else {// 已有 更新
			if (!StringUtil.isNull(infoCollect.getNid())) {
				// An update needs a numeric nid, because Long.parseLong throws otherwise.
				result = dbAdapter.updateData(Long.parseLong(infoCollect.getNid()), infoCollect,
						roomId);
			}
		}
		return result;
	}

	public boolean saveCustomInfo(String roomId, ExtInfoCollect extInfoCollect) {
		// Any non-zero result from the adapter is treated as success.
		long result = dbAdapter.saveInfoCollAttrCustomInfo(roomId, extInfoCollect);
		if (result != 0) {
			return true;
		}
		return false;
	}

	// 图像
	public void readPhotoInfo(final String filePath, final String tag) {
		// The tag has the form "picNIV", and the character at position 3 is the slot number. For
		// example, "pic3IV" gives 3. The path is inserted at position N-1, so N-1 may not exceed
		// the current path count. A null tag, a bad digit or a bad position throws, and the
		// Throwable catch turns that into a log entry and a toast.
		try {
			int index = Integer.parseInt(tag.substring(3, 4));
			if (TextUtils.isEmpty(filePath)) {
				return;
			}
			picPaths.add(index - 1, filePath);

			if (!StringUtil.isNull(filePath)) {
				InfoCollImageView iv1 = picIVs.get(index - 1);
				iv1.setLocalPath(filePath);
				picPathMap.put(tag, filePath);
				setPreviewListener(iv1);
			}

			// Slots 1 to 8 reveal the next slot as a camera slot; slot 9 has no next one.
			if (index < 9) {
				picIVs.get(index).setVisibility(View.VISIBLE);
				setCameraListener(picIVs.get(index));
			}
			// Reached only after the slot is filled, so a failure skips the reset.
			CameraPathHelper.reset();
		} catch (Throwable t) {
			android.util.Log.e(AppConfig2.logTag, t.getMessage(), t);
			Toast.makeText(mActivity, mActivity.getString(R.string.w_read_photo_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null location marks the request as failed and also posts RELOC, which registers for GPS
	 * updates through LocationManager. A later fix can still arrive through locationListener and
	 * set flag to 3.
	 */
	private void getLoc(Location location) {
		if (location == null) {
			Log.d(AppConfig2.logTag, "google定位失败原因location = null");
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			mUIHandler.sendEmptyMessage(RELOC);
		} else {
			flag = 3;
			latitude = StringUtil.parseStringFromDouble(location.getLatitude());
			longitude = StringUtil.parseStringFromDouble(location.getLongitude());
			
			Log.d(AppConfig2.logTag, "google 定位成功 " + "latitude=" + latitude + " longitude="
					+ longitude + "时间:" + StringUtil.getNowTime(new Date()));
			
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
		}
	}

	/**
	 * Handles a GPS callback, then unregisters itself through GoogleGPSBuilder. The same listener
	 * is registered by the RELOC message.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {

		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		@Override
		public void onLocationChanged(Location location) {
			getLoc(location);
			Log.d(AppConfig2.logTag, "通过GPS获取");
			GoogleGPSBuilder.removeLocationListener(context, locationListener);
		}
	};

	/**
	 * Sets flag to 1, then shows either the coordinates already held or the "getting location"
	 * text. The longitude value decides this for both entries, so the latitude entry shows text
	 * based on whether a longitude is stored.
	 */
	public void startLocationListener() {
		flag = 1;
		if (null != longitude && longitude.length() > 0) {
			if (null != aActuralLatitude) {
				aActuralLatitude.setValue(latitude);
			}
		} else {
			if (null != aActuralLatitude) {
				aActuralLatitude.setValue(mActivity.getString(R.string.tip_location_geting));
			}
		}

		if (null != longitude && longitude.length() > 0) {
			if (null != aActuralLongitude) {
				aActuralLongitude.setValue(longitude);
			}
		} else {
			if (null != aActuralLongitude) {
				aActuralLongitude.setValue(mActivity.getString(R.string.tip_location_geting));
			}
		}
		// In GPS-only mode with GPS off, no request is made and the settings dialog is posted
		// instead.
		if (OnlocContants.ONLY_GPS_LOC) {
			if (GoogleGPSBuilder.isGPSOpen(mActivity)) {
				// The offline callback delivers a cached location. If that is null, getLoc reports
				// failure and starts RELOC.
				GoogleGPSBuilder.requestLocation(mActivity, locationListener,

						new GoogleGPSBuilder.OfflineLocationListener() {
							@Override
							public void offlineLocation(Location location) {
								getLoc(location);
								Log.d(AppConfig2.logTag, "通过缓存获取");
							}
						});

			} else {
				Message message = new Message();
				message.what = SHOW_OPENGPS_DIALOG;
				mUIHandler.sendMessage(message);
			}
		} else {
			initLoc();
		}
	}

	private void initLoc() {
		MapLocator mappLocator = MapLocator.getInstance();
		mappLocator.startLocation(null, bdListener);
	}

	/**
	 * Called on success, on failure and from UIHandler, so it can run more than once for one
	 * request.
	 */
	public void stopLocationListener() {
		if (locationOvertimeThread != null) {
			locationOvertimeThread.interrupt();
		}
		MapLocator.getInstance().removeListener(bdListener);
	}

	Thread locationOvertimeThread;

	/**
	 * Message codes handled by UIHandler.
	 */
	private static final int MESSAGE_LOCATION_OVERTIME = 6;
	private static final int MESSAGE_LOCATION_GET = 8;
	protected static final int SHOW_OPENGPS_DIALOG = 1;
	protected static final int NOT_FOUND_SATELLITE = 2;
	protected static final int RELOC = 10;
	private static final int phone_fail = 9;
	/**
	 * flag values: 1 means a request is in progress (the initial value), 2 means failure, and 3
	 * means a fix is held. editData and startLocationListener choose the displayed text from it.
	 */
	int flag = 1;
	/**
	 * Coordinates of the last fix as strings; they start empty and are read by both bean builders.
	 */
	String latitude = "";
	String longitude = "";
	/**
	 * MapLocator callback. A null result, or one that is neither a GPS nor a network result, is
	 * treated as failure. Otherwise it logs details, stores the WGS coordinates, sets flag to 3,
	 * posts MESSAGE_LOCATION_GET and stops listening.
	 */
	MapLocationListener bdListener = new MapLocationListener() {

		@Override
		public void locFinish(MapLocation location) {
			if (location == null) {
				Log.d(AppConfig2.logTag, "定位失败原因location = null");
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			} else if (MapLocator.isGpsLocation(location) || MapLocator.isNetworkLocation(location)) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\\error code : ");
				sb.append(location.getLocType());
				sb.append("\\latitude : ");
				sb.append(location.getLatitude());
				sb.append("\\lontitude : ");
				sb.append(location.getLongitude());
				sb.append("\\radius : ");
				sb.append(location.getRadius());
				if (MapLocator.isGpsLocation(location)) {// GPS定位结果
					sb.append("\\speed : ");
					sb.append(location.getSpeed());
					sb.append("\\satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(location)) {// 网络定位结果
					sb.append("\\addr : ");
					sb.append(location.getAddrStr());
				}
				Log.d(AppConfig2.logTag, "sb.toString()=" + sb.toString());
				flag = 3;
				latitude = location.wgsLat + "";
				longitude = location.wgsLng + "";
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
				stopLocationListener();
			} else {
				Log.d(AppConfig2.logTag, "定位失败原因=" + location.getLocType());
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}
		}

	};
	/**
	 * Handler() binds to the looper of the thread that builds this ability, so the ability must be
	 * created on a looper thread, normally the UI thread. handleMessage then runs there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private Bitmap tempb;

	private LocationManager locationManager;

	class UIHandler extends Handler {

		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LOCATION_GET:
				// Listening stops before the entries are updated, so later callbacks from the same
				// request are not processed.
				stopLocationListener();
				if (null != aActuralLongitude) {
					aActuralLongitude.setValue(longitude);
				}

				if (null != aActuralLatitude) {
					aActuralLatitude.setValue(latitude);
				}
				break;
			case MESSAGE_LOCATION_OVERTIME:
				stopLocationListener();
				// This sets the failure state that editData reads when it builds the form.
				flag = 2;
				if (null != aActuralLongitude) {
					aActuralLongitude.setValue(mActivity.getString(R.string.tip_location_err));
				}
				if (null != aActuralLatitude) {
					aActuralLatitude.setValue(mActivity.getString(R.string.tip_location_err));
				}
				break;
			case NOT_FOUND_SATELLITE:
				new AlertDialog.Builder(mActivity)
						.setCancelable(false)
						.setTitle("提示")
						.setMessage(
								"GPS信号太差,没有搜到卫星,请在室外或者信号好的地方重试.")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								}).create().show();
				break;
			case SHOW_OPENGPS_DIALOG:
				// The settings button tries the location settings screen first and falls back to
				// the general settings screen. If that also fails, the error is ignored and the
				// dialog stays as it is.
				AlertDialog alrt = new AlertDialog.Builder(mActivity)//
						.setCancelable(false)
						.setTitle("提示")
						.setMessage("没有打开GPS,请点击设置打开GPS,然后重新定位")
						.setNegativeButton("设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											mActivity.startActivity(intent);
										} catch (ActivityNotFoundException ex) {
											intent.setAction(Settings.ACTION_SETTINGS);
											try {
												mActivity.startActivity(intent);
											} catch (Exception e) {
											}
										}
									}
								}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alrt.show();
				break;
			
			case phone_fail:
	            break;
				case RELOC:
			        // Requests GPS updates at most every 100000 ms and 500 m. locationListener
			        // removes itself after its first fix. Android throws SecurityException if
			        // location permission is not granted.
			        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 500f, locationListener);
					break; 
			}
		}
	};

	/**
	 * Creates nine fresh slots. Each container and its iv, del and play children carry the same
	 * "picNIV" tag, so any click handler can recover the slot number. Only slot 1 starts visible,
	 * and it acts as a camera slot.
	 */
	private void initPicIVs() {
		picIVs.clear();
		InfoCollImageView iv1;
		for (int i = 0; i < 9; i++) {
			iv1 = new InfoCollImageView(context);

			iv1.setIsEdit(true);
			iv1.setTag(R.id.name, "pic" + (i + 1) + "IV");
			iv1.iv.setTag(R.id.name, "pic" + (i + 1) + "IV");
			iv1.del.setTag(R.id.name, "pic" + (i + 1) + "IV");
			iv1.play.setTag(R.id.name, "pic" + (i + 1) + "IV");
			switch (i) {
			case 0:
				iv1.setId(R.id.iv1);
				break;
			case 1:
				iv1.setId(R.id.iv2);
				break;
			case 2:
				iv1.setId(R.id.iv3);
				break;
			case 3:
				iv1.setId(R.id.iv4);
				break;
			case 4:
				iv1.setId(R.id.iv5);
				break;
			case 5:
				iv1.setId(R.id.iv6);
				break;
			case 6:
				iv1.setId(R.id.iv7);
				break;
			case 7:
				iv1.setId(R.id.iv8);
				break;
			case 8:
				iv1.setId(R.id.iv9);
				break;
			}

			if (i == 0) {
				iv1.setVisibility(View.VISIBLE);
				setCameraListener(iv1);
			} else {
				iv1.setVisibility(View.GONE);
			}

			picIVs.add(iv1);
		}
	}

	/**
	 * Shows each held path in its slot with preview and delete handlers. If fewer than nine are
	 * held, the next slot is shown as a camera slot. For example, two paths fill slots 1 and 2 and
	 * show slot 3 as the add button. More than nine paths would index past the slots.
	 */
	private void initPicIVsWithPath() {
		for (int i = 0; i < picPaths.size(); i++) {
			InfoCollImageView iv1 = picIVs.get(i);
			String path = picPaths.get(i);
			iv1.setLocalPath(path);
			iv1.setVisibility(View.VISIBLE);

			String tag = (String) iv1.getTag(R.id.name);
			picPathMap.put(tag, path);

			setPreviewListener(iv1);
		}

		if (picPaths.size() < 9) {
			InfoCollImageView iv1 = picIVs.get(picPaths.size());
			picIVs.get(picPaths.size()).setVisibility(View.VISIBLE);
			setCameraListener(iv1);
		}
	}

	/**
	 * Sizes an ImageView to a thumbSize square, with paddingIV on the right and bottom.
	 */
	private void setPicIVWH(ImageView iv) {
		iv.setAdjustViewBounds(true);
		iv.setMinimumHeight(thumbSize);
		iv.setMinimumWidth(thumbSize);
		iv.setMaxHeight(thumbSize);
		iv.setMaxWidth(thumbSize);
		iv.setLayoutParams(defaultLP);
		iv.setPadding(0, 0, paddingIV, paddingIV);
	}

	// 设置跳转到照相机的监听
	private void setCameraListener(InfoCollImageView iv) {
		// Clicking opens CameraIMActivity with request code 200102 and passes the slot tag, which
		// is returned to readPhotoInfo. The type extra changes once getVideoCount reaches
		// VIDEO_COUNT_MAX. The delete and play icons are hidden because the slot holds nothing
		// yet.
		iv.iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyTag = (String) v.getTag(R.id.name);
				Intent intent1 = new Intent(mActivity, CameraIMActivity.class);
				intent1.putExtra("fromViewName", keyTag);
				if (getVideoCount() >= VIDEO_COUNT_MAX) {
					intent1.putExtra("type", 0x0101);
				} else {
					intent1.putExtra("type", 0x0103);
				}
				mActivity.startActivityForResult(intent1, 200102);
			}
		});

		iv.del.setVisibility(View.GONE);
		iv.play.setVisibility(View.GONE);
	}

	/**
	 * With a limit of 1, the restricted capture type is passed as soon as one video thumbnail is
	 * held.
	 */
	private static int VIDEO_COUNT_MAX = 1;

	// 设置浏览照片的监听
	private void setPreviewListener(InfoCollImageView iv) {
		// The view click opens the item in the slot. A path containing both "Thumbnail" and ".jpg"
		// is treated as a video thumbnail: every "Thumbnail" becomes "Video" and every ".jpg"
		// becomes ".mp4", so ".../Thumbnail/a.jpg" plays ".../Video/a.mp4". If that video file is
		// missing, a toast is shown instead.
		iv.iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyTag = (String) v.getTag(R.id.name);
				int index = Integer.parseInt(keyTag.substring(3, 4));
				// 容错处理
				if (index - 1 < 0 || index > picPaths.size()) {
					return;
				}

				String tempVideoPath = null;
				String picPath = picPaths.get(index - 1);
				if (!StringUtils.isEmpty(picPath)
						&& picPath.indexOf("Thumbnail") != -1
						&& picPath.indexOf(".jpg") != -1) {
					tempVideoPath = picPath
							.replace("Thumbnail", "Video")
							.replace(".jpg",
									".mp4");
				}

				if (!TextUtils.isEmpty(picPath)) {
					if (TextUtils.isEmpty(tempVideoPath)) {
						Intent intent1 = new Intent(context,
								PicPreviewActivity.class);
						intent1.putExtra("localPath",
								StringUtils.toLocalPath(picPath));
						context.startActivity(intent1);
					} else {
						if (new File(tempVideoPath).exists()) {// 查询本地视频
							Intent intent1 = new Intent(
									context,
									VideoViewActivity.class);
							intent1.putExtra("local_path",
									tempVideoPath);
							context.startActivity(intent1);
						} else {
							Toast.makeText(
									mActivity,
									mActivity
											.getString(R.string.w_read_video_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		iv.del.setVisibility(View.VISIBLE);
		iv.del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyTag = (String) v.getTag(R.id.name);
				int index = Integer.parseInt(keyTag.substring(3, 4));
				if (index - 1 < 0 || index > picPaths.size())
					return;
				// Removes the path, resets all nine slots to hidden and empty, then rebuilds them
				// so the remaining items shift left. For example, deleting slot 2 of 3 moves the
				// third item into slot 2 and makes slot 3 the add button.
				picPaths.remove(index - 1);
				for (int i = 0; i < picIVs.size(); i++) {
					InfoCollImageView imageView = picIVs.get(i);
					imageView.setVisibility(View.GONE);
					imageView.iv
							.setImageResource(R.drawable.w_common_add_photo_a);
					imageView.setLocalPath("");
				}
				initPicIVsWithPath();
			}
		});
	}

	/**
	 * Counts video thumbnails using the same "Thumbnail" and ".jpg" test as the preview handler;
	 * setCameraListener compares the result with VIDEO_COUNT_MAX.
	 */
	private int getVideoCount() {
		int count = 0;
		for (String picPath : picPaths) {
			if (picPath.indexOf("Thumbnail") != -1
					&& picPath.indexOf(".jpg") != -1) {
				count++;
			}
		}
		return count;
	}
}
