/*
 * Shows the job plan entries of one day, one row per JobPlanInfo, with a status icon, status text
 * and colour chosen by jobplan_state "1" to "4", and the customer's company name below. Rows reuse
 * a ViewHolder stored as the view tag.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.JobPlanInfo;

/**
 * 工作计划任务
 * */
public class JobPlanCurrentDateTaskListAdapter extends ArrayListAdapter<JobPlanInfo> {
	private Context context;
	private JobPlanDbAdapter dbAdapter;
	/**
	 * Keeps its own context for resource lookups, while inflation uses the superclass's mContext.
	 */
	public JobPlanCurrentDateTaskListAdapter(Context context, JobPlanDbAdapter dbAdapter) {
		super(context);
		this.context = context;
		this.dbAdapter = dbAdapter;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
            R.layout.w_jobplan_tasklist_adapter_item, null);
        
        holder = new ViewHolder();
        holder.jobplan_textview_states = (TextView) convertView.findViewById(R.id.jobplan_textview_states);
        holder.jobplan_textview_customer = (TextView) convertView.findViewById(R.id.jobplan_textview_customer);
        holder.jobplan_imageview_states = (ImageView) convertView.findViewById(R.id.jobplan_imageview_states);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      JobPlanInfo jobPlanVO = mList.get(position);
      // States "1" to "4" each pick an icon, a text and a colour; state "2" also appends the time
      // range, and state "3" shows the start time.
      if("1".equals(mList.get(position).getJobplan_state())){
      	holder.jobplan_imageview_states.setImageResource(R.drawable.w_task_plan);
      	holder.jobplan_textview_states.setText(context.getResources().getString(R.string.job_plan_text));
      	holder.jobplan_textview_states.setTextColor(context.getResources().getColor(R.color.job_plan));
      } else if("2".equals(mList.get(position).getJobplan_state())){
      	holder.jobplan_imageview_states.setImageResource(R.drawable.w_task_complete);
      	// For begin "09:00" and end "10:00" the suffix is "(09:00-10:00)"; with no begin time it
      	// is "( -10:00)", and with neither it is "( - )".
      	String time = "(";
        		time =time+(StringUtil.isNull(jobPlanVO.getBeginTime())? " -" : (jobPlanVO.getBeginTime()+"-"));
        		time =time+(StringUtil.isNull(jobPlanVO.getEndTime())? " " : (jobPlanVO.getEndTime()));
        		time =time+")";
        	holder.jobplan_textview_states.setText(context.getResources().getString(R.string.job_finish) + time);
        	holder.jobplan_textview_states.setTextColor(context.getResources().getColor(R.color.job_finish));
      } else if("3".equals(mList.get(position).getJobplan_state())) {
      	holder.jobplan_imageview_states.setImageResource(R.drawable.w_task_proceed);
        	// With a begin time of "09:00" the text reads "09:00-"; without one it falls back to
        	// the in-progress string.
        	holder.jobplan_textview_states.setText(StringUtil.isNull(jobPlanVO.getBeginTime())? context.getResources().getString(R.string.job_planing) : (jobPlanVO.getBeginTime()+"-"));
        	holder.jobplan_textview_states.setTextColor(context.getResources().getColor(R.color.job_planing));
      } else if("4".equals(mList.get(position).getJobplan_state())) {
      	holder.jobplan_imageview_states.setImageResource(R.drawable.w_task_noproceed);
        	holder.jobplan_textview_states.setText(context.getResources().getString(R.string.job_no_finish));
        	holder.jobplan_textview_states.setTextColor(context.getResources().getColor(R.color.job_no_finish));
      }
      mList.get(position).getCustomer_name();
     
      String customer_complay = mList.get(position).getCustomer_complay();
      // An empty company name is replaced by the no-company string.
      holder.jobplan_textview_customer.setText(StringUtil.isNull(customer_complay)? context.getResources().getString(R.string.no_complay) : (StringUtil.repNull(customer_complay)));
      // Sets a fully transparent background so the list's own background shows through.
      convertView.setBackgroundColor(Color.parseColor("#00000000"));
      return convertView;
    }
 
    class ViewHolder {
	    TextView jobplan_textview_customer;
	    TextView jobplan_textview_states;
	    ImageView jobplan_imageview_states;
    }

}
