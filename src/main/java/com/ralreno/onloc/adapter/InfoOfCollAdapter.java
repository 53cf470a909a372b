/*
 * Shows each InfoCollect record in mList as one expandable group, with exactly one child holding
 * the record's details. getGroupView draws the summary row: title, content, time and a red draft
 * label when the state is "1". getChildView builds a fresh SelfControlInfoAdapter from the
 * template values, whose titles are looked up through dbAdapter, and adds a content row, up to
 * nine Glide-loaded images, and edit and delete buttons. Delete confirms in a CustomDialog and
 * then asks the activity's ability to remove the record before refreshing. setMList must be called
 * before the list is shown, or there are no groups.
 */
package com.ralreno.onloc.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.widget.InfoCollImageView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

import unnamed.CustomDialog;

/**
 * 信息采集
 */
public class InfoOfCollAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Host screen, used for inflating, resources, starting the edit screen, and its own mAbility
	 * for deletion.
	 */
	private BaseActivity activity;
	/**
	 * Used only by UIHandler to stop location listening; the delete path uses the activity's
	 * mAbility instead.
	 */
	private InfoCollectAbility mAbility;
	/**
	 * Looked up by name in the constructor and used in getChildView to turn a template field id
	 * into its display title.
	 */
	private InfoCollectDbAdapter dbAdapter;
	
	/**
	 * Backing data, held by reference; both group and child views index it with groupPosition.
	 */
	private ArrayList<InfoCollect> mList ;
	
	 /**
	  * Values of Message.what that UIHandler handles; any other value is ignored.
	  */
	 private static final int MESSAGE_NETWORK_SUCCESS = 1;
	 private static final int MESSAGE_NETWORK_FAIL = 2;
	 
	 /**
	  * Replaced on every getChildView call, so these fields only ever hold the most recently bound
	  * child's rows and adapter.
	  */
	 ArrayList<BaseSelfControlInfoEntry> entryList ;
	 SelfControlInfoAdapter mSelfControlInfoAdapter;

	/**
	 * Child content is not exposed here; getChildView reads the record directly from mList.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Binds the single child of a group, rebuilding its field list, image slots and button
	 * listeners on every call so a recycled view never keeps another record's data.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		ChildViewHolder holder = null;
		
		// Inflates and caches the lookups once per new view; recycled views reuse the
		// ChildViewHolder stored as the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.w_info_coll, null);
			holder = new ChildViewHolder();
			
			holder.mListView = (SelfControlInfoListView) convertView.findViewById(R.id.info_lv);
			
			holder.imageTitleTv = (TextView) convertView.findViewById(R.id.ic_image_title_tv);
			holder.imageValueLl = (LinearLayout) convertView.findViewById(R.id.ic_image_value_ll);
			holder.pic1Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic1);
			holder.pic2Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic2);
			holder.pic3Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic3);
			holder.pic4Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic4);
			holder.pic5Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic5);
			holder.pic6Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic6);
			holder.pic7Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic7);
			holder.pic8Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic8);
			holder.pic9Iv = (InfoCollImageView) convertView.findViewById(R.id.ic_iv_pic9);
			
			holder.editButtonIv = (TextView) convertView.findViewById(R.id.ic_iv_edit);
			holder.delButtonIv  = (TextView) convertView.findViewById(R.id.ic_iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// There is one child per group, so the group's record supplies all child data and
		// childPosition is not needed.
		final InfoCollect info = mList.get(groupPosition);
		
		// Editing is offered only for state "1", the same state the group row labels as a draft.
		if("1".equals(info.getStates())){
			holder.editButtonIv.setVisibility(View.VISIBLE);
		}else{
			holder.editButtonIv.setVisibility(View.GONE);
		}
		
		// A new list and adapter are created per bind so each child's inner list shows only its
		// own record.
		entryList= new ArrayList<BaseSelfControlInfoEntry>(); 
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(activity);
		if(info.getInfoTemplateList() != null){
			ArrayList<ExtInfoCollect> infoList = info.getInfoTemplateList().getInfoTemplateList();
			if(infoList != null && infoList.size() > 0){
				for(int i=0;i<infoList.size();i++){
					// Only fields with a non-empty value become rows; for example, three template
					// fields with values "A", "" and null give a single row.
					if(infoList.get(i).getValue() != null && infoList.get(i).getValue().length()>0){
						String title = dbAdapter.findInfoCustomDataFromID(Long.valueOf(infoList.get(i).getId()));
						SimpleTextViewEntry et = new SimpleTextViewEntry(
								title ,infoList.get(i).getValue(), activity,
								1);
						entryList.add(et);
					}
				}
			}
		}
		
		// The content row is always appended last, even when the content is empty.
		SimpleTextViewEntry et = new SimpleTextViewEntry(
				activity.getResources().getString(R.string.info_content),
				info.getContent(), activity, 1);
		entryList.add(et);
		
		mSelfControlInfoAdapter.setList(entryList);
		holder.mListView.setAdapter(mSelfControlInfoAdapter);
		
		// Becomes true if any of the nine picture paths is non-empty, and decides whether the
		// whole image block is shown.
		boolean flagHaveImage = false;
		
		// Each slot follows the same pattern: load the image, keep its path on the view, show it;
		// otherwise set it GONE so a recycled view hides the previous record's picture.
		if (!StringUtil.isNull(info.getPic1())) {
			loadLocalPic(info.getPic1(),holder.pic1Iv);
			holder.pic1Iv.setLocalPath(info.getPic1());
			holder.pic1Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic1Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.getPic2())) {
			loadLocalPic(info.getPic2(),holder.pic2Iv);
			holder.pic2Iv.setLocalPath(info.getPic2());
			holder.pic2Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic2Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.getPic3())) {
			loadLocalPic(info.getPic3(),holder.pic3Iv);
			holder.pic3Iv.setLocalPath(info.getPic3());
			holder.pic3Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic3Iv.setVisibility(View.GONE);
		}

		// Slots four to nine read the record's public fields directly instead of getters.
		if (!StringUtil.isNull(info.pic4)) {
			loadLocalPic(info.pic4,holder.pic4Iv);
			holder.pic4Iv.setLocalPath(info.pic4);
			holder.pic4Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic4Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.pic5)) {
			loadLocalPic(info.pic5,holder.pic5Iv);
			holder.pic5Iv.setLocalPath(info.pic5);
			holder.pic5Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic5Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.pic6)) {
			loadLocalPic(info.pic6,holder.pic6Iv);
			holder.pic6Iv.setLocalPath(info.pic6);
			holder.pic6Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic6Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.pic7)) {
			loadLocalPic(info.pic7,holder.pic7Iv);
			holder.pic7Iv.setLocalPath(info.pic7);
			holder.pic7Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic7Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.pic8)) {
			loadLocalPic(info.pic8,holder.pic8Iv);
			holder.pic8Iv.setLocalPath(info.pic8);
			holder.pic8Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic8Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(info.pic9)) {
			loadLocalPic(info.pic9,holder.pic9Iv);
			holder.pic9Iv.setLocalPath(info.pic9);
			holder.pic9Iv.setVisibility(View.VISIBLE);
			flagHaveImage = true;
		} else {
			holder.pic9Iv.setVisibility(View.GONE);
		}
		
		// With no pictures at all, both the image container and its title are hidden; for example,
		// if only pic2 is set, the block shows with just the second slot visible.
		if(flagHaveImage){
			holder.imageValueLl.setVisibility(View.VISIBLE);
			holder.imageTitleTv.setVisibility(View.VISIBLE);
			holder.imageTitleTv.getPaint().setFakeBoldText(true);
		}else {
			holder.imageValueLl.setVisibility(View.GONE);
			holder.imageTitleTv.setVisibility(View.GONE);
		}
		
		// Listeners are reassigned on every bind so they capture the current record rather than
		// the one a recycled view first showed.
		holder.editButtonIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, InfoOfCollAddUpdateActivity.class);
				// The edit screen receives the record's template id, Nid and id, with repNull
				// applied to each value.
				intent.putExtra("_ID", "1");
				
				intent.putExtra("modelID", StringUtil.repNull(info.getTemplateId()));
				intent.putExtra("NID", StringUtil.repNull(info.getNid()));
				intent.putExtra("infoNum", StringUtil.repNull(info.getId()));
				
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		
		holder.delButtonIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Deletion happens only after the user confirms; cancel just dismisses the dialog.
				CustomDialog mNetDialog = new CustomDialog(v.getContext());
				mNetDialog.setMessage(R.string.w_infoofcoll_del_memo);
				mNetDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				mNetDialog.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Nid is parsed with Long.parseLong, which throws
								// NumberFormatException for a non-numeric or null value; on
								// success the activity reloads via onRefresh, and on failure only
								// a toast is shown.
								if(((InfoCollectAbility)activity.mAbility).deleteData(Long.parseLong(info.getNid()))){
									Toast.makeText(activity, activity.getString(R.string.info_coll_del_succ),
											Toast.LENGTH_SHORT).show();
									activity.onRefresh();
								}else{
									Toast.makeText(activity, activity.getString(R.string.info_coll_del_fail),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				mNetDialog.show();
				
		}
		});

		return convertView;
	}

	/**
	 * Kept at 1 to match getChildView, which ignores childPosition.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// 每个Group下只有1个Child
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
	
		// A null list reports zero groups, so the list can be shown before setMList.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Binds a group's summary row, reusing the cached ViewHolder when a view is recycled.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.w_common_list_item, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.cli_icon_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.cli_title_tv);
			holder.rightTv = (TextView) convertView.findViewById(R.id.cli_right_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.cli_info_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.cli_status_tv);
			holder.rightIv = (ImageView) convertView.findViewById(R.id.cli_right_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoCollect vo = mList.get(groupPosition);
		
		holder.iconIv.setBackgroundResource(R.drawable.w_ic_task_list);
		
		holder.rightIv.setImageResource(R.drawable.w_ic_down);

		holder.titleTv.setText(vo.getTitle());
		holder.infoTv.setText(vo.getContent());
		holder.rightTv.setTextColor(activity.getResources().getColor(R.color.black));
		holder.rightTv.setText(vo.getGetTime());
		// Non-draft rows are reset to empty black text so a recycled draft row loses its label.
		if("1".equals(vo.getStates())){ 
			holder.statusTv.setTextColor(activity.getResources().getColor(R.color.red));
			holder.statusTv.setText(activity.getResources().getString(R.string.w_draft));
			}
		else{ 
			holder.statusTv.setTextColor(activity.getResources().getColor(R.color.black));
			holder.statusTv.setText(""); 
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change whenever mList changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children react only through their edit and delete buttons.
		return false;
	}
	
	
	static class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView rightTv;
		TextView infoTv;
		TextView statusTv;
		ImageView rightIv;
	}
	
	
	static class ChildViewHolder {
		SelfControlInfoListView mListView;
		
		TextView contentTv;
		
		TextView imageTitleTv;
		LinearLayout imageValueLl;
		InfoCollImageView  pic1Iv; 
		InfoCollImageView  pic2Iv; 
		InfoCollImageView  pic3Iv; 
		InfoCollImageView  pic4Iv; 
		InfoCollImageView  pic5Iv; 
		InfoCollImageView  pic6Iv; 
		InfoCollImageView  pic7Iv; 
		InfoCollImageView  pic8Iv; 
		InfoCollImageView  pic9Iv; 
		TextView editButtonIv;
		TextView delButtonIv;
	}
	
	
	
	/**
	 * Loads a local path scaled with fitCenter into the widget's inner image, showing the
	 * lost-photo drawable on error; the application context ties the request to the application's
	 * lifetime rather than the activity's.
	 */
	private void loadLocalPic(String path, InfoCollImageView imageview){
		RequestOptions options = new RequestOptions();
				options.fitCenter()
		  .error(R.drawable.w_common_lose_photo);
		
		Glide.with(MyApplication.getInstance())
				.load(path)
				.apply(options)
				.into(imageview.iv);
		
		
	}
	
	public ArrayList<InfoCollect> getMList() {
		return mList;
	}

	/**
	 * Stores the caller's list as is; changes take effect on the next redraw of the list.
	 */
	public void setMList(ArrayList<InfoCollect> mList) {
		this.mList = mList;
	}

	/**
	 * Fetches the InfoCollectDbAdapter once here, because getChildView needs it on every bind.
	 */
	public InfoOfCollAdapter(BaseActivity activity,InfoCollectAbility ability) {
		this.activity = activity;
		this.mAbility = ability;
		DatabaseMan databaseMan = DatabaseMan.getInstance(this.activity);
		dbAdapter = (InfoCollectDbAdapter)databaseMan.getDbAdapter("InfoCollectDbAdapter");
	}
	
	
	  /**
	   * Created together with the adapter, so it runs on the looper of the constructing thread.
	   */
	  private UIHandler mUIHandler = new UIHandler();
	  
	/**
	 * Finishes a network operation on the UI thread: both outcomes stop the progress indicator and
	 * location listening.
	 */
	class UIHandler extends Handler {

	@Override
	  public void handleMessage(Message msg) {
	    switch (msg.what) {
	      // On success, msg.obj must be a String; it is shown as a toast before the screen closes
	      // with the activity's back animations.
	      case MESSAGE_NETWORK_SUCCESS:
	    	activity.stopPro(1L);
	  		Toast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
	  		activity.onBackPressed();
	  		activity.overridePendingTransition(activity.keyCodeBackInAnim, activity.keyCodeBackOutAnim);
	  		mAbility.stopLocationListener();
	  		activity.publicSuc();
	        break;
	      // On failure the screen stays open and the activity shows a dialog built from the
	      // message.
	      case MESSAGE_NETWORK_FAIL:
	    	activity.stopPro(1L);
	    	activity.publicDilog(msg);
	    	mAbility.stopLocationListener();
	        break;
	      default:
	        break;
	    }
	  }
	}

}
