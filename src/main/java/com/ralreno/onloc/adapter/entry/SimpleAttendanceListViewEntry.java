/*
 * Shows a titled list of attendance rules in which one row at a time is checked, and records the
 * chosen rule in an AttendanceRuleBean that callers read through getAttendanceRuleBean. getView
 * builds the row, gives the rule list to the inner adapter and sizes the ListView to the full
 * height of its items. The adapter draws each checkbox from the result map. The click listener
 * rewrites that map and the bean, then asks the adapter to redraw. getView must run before
 * reflash, because the adapter only exists after it.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.AttendanceRuleBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SimpleAttendanceListViewEntry extends BaseSelfControlInfoEntry{
	private String name; 
	private TextView titleTv;
	private ListView valueLv;
	private BaseAdapter adapter;
	private ArrayList<AttendanceRule> attendanceRule; //集合（必填，不填无法绘制）用户设置
	/**
	 * One bean is reused for every selection: the adapter fills it when there is only one rule,
	 * and the listener overwrites it on each click.
	 */
	private AttendanceRuleBean attendanceRuleBean = new AttendanceRuleBean();
	private MyListenner onItemClickListener;
	LayoutInflater inflater = null;
	/**
	 * Maps a list position to checked; the listener clears it before each put, so after a click it
	 * holds one entry and only that row is drawn checked.
	 */
	LinkedHashMap<Integer, Boolean> result = new LinkedHashMap<Integer, Boolean>();
	@Override
	public View getView() {
		// Kept in a field because the inner adapter inflates its rows with it.
		inflater = LayoutInflater.from(mContext);
		View row = inflater.inflate(R.layout.w_selfcontrol_info_attendance_lv, null);
		titleTv = (TextView)row.findViewById(R.id.sci_attendancelv_title);
		valueLv = (ListView)row.findViewById(R.id.sci_attendancelv_value);
		titleTv.setText(name);
		adapter = new MyAdapter(attendanceRule);
		onItemClickListener = new MyListenner();
		valueLv.setAdapter(adapter);
        
      //计算ListView高度
        ListAdapter listAdapter = valueLv.getAdapter();
        if (listAdapter == null) {
        	return row;
       // 当listView没有Adapter时           
        }
        else{
        	// Sums each item's measured height so the list shows every row at once; for example
        	// three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        	int totalHeight = 0;
        	for (int i = 0 ; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, valueLv);
				// Measuring here calls the adapter's getView, so with a single rule the bean is
				// already filled before any click.
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
        	ViewGroup.LayoutParams params = valueLv.getLayoutParams();
        	params.height = totalHeight + valueLv.getDividerHeight() * (listAdapter.getCount() - 1);
        	((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
        	// The margin cast needs the ListView's layout params to be MarginLayoutParams, which
        	// depends on its parent in the inflated layout.
        	valueLv.setLayoutParams(params);
        }
        	valueLv.setOnItemClickListener(onItemClickListener);
		return row;
	}
	static class ViewHolder {
		TextView attendanceTime;
		CheckBox checkCB;
	}
	class MyAdapter extends BaseAdapter{
		private ArrayList<AttendanceRule> attendanceAdapter;
        public MyAdapter(ArrayList<AttendanceRule> attendanceAdapter) {
        	this.attendanceAdapter = attendanceAdapter;
		} 

		@Override
		public int getCount() {
			return attendanceAdapter.size();
		}

		@Override
		public Object getItem(int position) {
			return attendanceAdapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 	View row = null;
			 	ViewHolder vh;
			 	// With exactly one rule the row is checked and copied into the bean without a
			 	// click, so that rule counts as chosen by default.
			 	if (attendanceAdapter.size()==1) {
				 	row = inflater.inflate(R.layout.w_selfcontrol_info_attendance_lv_item, parent,false);
				    vh = new ViewHolder();
				    vh.attendanceTime = (TextView)row.findViewById(R.id.attendancelv_item_time);
				    vh.checkCB = (CheckBox)row.findViewById(R.id.attendancelv_item_check);
				    vh.checkCB.setChecked(true);
				    // Row text is the sign time, then on a new line the day start and end joined
				    // by "--".
				    vh.attendanceTime.setText(attendanceAdapter.get(position).getSignTime()+" "+"\n" +
	    	        		attendanceAdapter.get(position).getDayStartTime()+"--"+attendanceAdapter.get(position).getDayEndTime());
				   //赋值
				    attendanceRuleBean.setRuleId(attendanceRule.get(position).getRuleId());
					attendanceRuleBean.setScheduleId(attendanceRule.get(position).getScheduleId());
					attendanceRuleBean.setSignTime(attendanceRule.get(position).getSignTime());
				} else {
					row = inflater.inflate(R.layout.w_selfcontrol_info_attendance_lv_item, parent,false);
				    vh = new ViewHolder();
				    vh.attendanceTime = (TextView)row.findViewById(R.id.attendancelv_item_time);
				    vh.checkCB = (CheckBox)row.findViewById(R.id.attendancelv_item_check);
				    // A row is checked only when its position is a key in result, that is, the
				    // last clicked row.
				    vh.checkCB.setChecked(result.get(position)!=null?true:false);
				    vh.attendanceTime.setText(attendanceAdapter.get(position).getSignTime()+" "+"\n" +
	    	        		attendanceAdapter.get(position).getDayStartTime()+"--"+attendanceAdapter.get(position).getDayEndTime());
				}
			 	
			
 			
	    		return row;
		 }

	}
	class MyListenner implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.attendancelv_item_check);
			// Clearing first keeps the selection to a single position.
			result.clear();
			checkbox.setChecked(true);
			result.put(position, checkbox.isChecked());
			// Redraws every row so the previously checked one unchecks. The clicked rule's rule
			// id, schedule id and sign time are then copied into the bean.
			adapter.notifyDataSetChanged();
			/** 传参过程 */
			attendanceRuleBean.setRuleId(attendanceRule.get(position).getRuleId());
			attendanceRuleBean.setScheduleId(attendanceRule.get(position).getScheduleId());
			attendanceRuleBean.setSignTime(attendanceRule.get(position).getSignTime());
		}
	}

	
	public ArrayList<AttendanceRule> getAttendanceRule() {
		return attendanceRule;
	}
	public void setAttendanceRule(ArrayList<AttendanceRule> attendanceRule) {
		this.attendanceRule = attendanceRule;
	}
	/**
	 * attendanceRule must be non-null by the time getView runs, since the adapter calls size on
	 * it.
	 */
	public SimpleAttendanceListViewEntry(String name,ArrayList<AttendanceRule> attendanceRule, Context mContext){
		this.name = name;
		this.attendanceRule = attendanceRule;
		this.mContext = mContext;
	}
	
	/**
	 * Swaps the list in both the entry and the adapter, then redraws; the cast assumes adapter is
	 * the MyAdapter made in getView. The result map keeps its old position.
	 */
	public void reflash(ArrayList<AttendanceRule> attendanceRule) {
		this.attendanceRule = attendanceRule;
		((MyAdapter) adapter).attendanceAdapter = attendanceRule;
		adapter.notifyDataSetChanged();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public TextView getTitleTv() {
		return titleTv;
	}
	public void setTitleTv(TextView titleTv) {
		this.titleTv = titleTv;
	}
	public ListView getValueLv() {
		return valueLv;
	}
	public void setValueLv(ListView valueLv) {
		this.valueLv = valueLv;
	}

	public AttendanceRuleBean getAttendanceRuleBean() {
		return attendanceRuleBean;
	}

	
}
