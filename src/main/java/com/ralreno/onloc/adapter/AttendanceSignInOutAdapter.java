/*
 * Lists sign-in/out rule time ranges as "start -end" rows and highlights the one row whose index
 * matches selectItem.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.entry.AttendanceSignOutRuleTime;

import java.util.ArrayList;

public class AttendanceSignInOutAdapter extends BaseAdapter {

	/**
	 * The constructor's list is kept by reference, so later changes to it show once the list
	 * redraws.
	 */
	private ArrayList<AttendanceSignOutRuleTime> attendanceAdapterList;
	private Context mContext;
	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;
	
	public AttendanceSignInOutAdapter(Context context, ArrayList<AttendanceSignOutRuleTime> attendanceAdapterList) {
		this.mContext = context;
		this.attendanceAdapterList = attendanceAdapterList;
	}
	
	@Override
	public Object getItem(int position) {
		return attendanceAdapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return attendanceAdapterList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and holder, ignoring convertView.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.w_info_attendance_item, null);
		holder.attendanceTime = (TextView) convertView.findViewById(R.id.attendancelv_item_time);
		
		convertView.setTag(holder);
		
		holder.attendanceTime.setText(attendanceAdapterList.get(position).start_time + " -" + attendanceAdapterList.get(position).end_time);
		
		// Every row gets one of two background colors, so a previously selected row loses its
		// highlight when it is bound again.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.color.radiobg_singinout_enabled);
		} else {
			convertView.setBackgroundResource(R.color.radiobg_singinout_noenabled);
		}
		return convertView;
	}
	
	/**
	 * Only stores the index; colors change the next time getView runs, so callers refresh the list
	 * afterwards.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
    static class ViewHolder {
    	  TextView attendanceTime;
        }
   
   }
