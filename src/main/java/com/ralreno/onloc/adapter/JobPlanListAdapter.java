/*
 * Lists customers for a job plan with a check mark per row, where the checked state comes from the
 * CustomerChooserData singleton keyed by telephone number. Tapping a row flips its check icon and
 * sends the handler message 3009 carrying the JobPlanInfo when the customer is not yet selected,
 * or 3010 carrying the telephone number when it is. The click itself never changes
 * CustomerChooserData, so the selection only changes if the handler's receiver updates it.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.JobPlanInfo;

/**
 * 工作计划 客户列表
 * */
public class JobPlanListAdapter extends ArrayListAdapter<JobPlanInfo> {
	/**
	 * Receives the selection messages built in mOnClickListener.
	 */
	private Handler handler;
	
	public JobPlanListAdapter(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
            R.layout.w_jobplan_list_adapter_item, null);
        
        holder = new ViewHolder();
        holder.iconIv = (ImageView) convertView.findViewById(R.id.cli_icon_iv);
        holder.titleTv = (TextView) convertView.findViewById(R.id.cli_title_tv);
        holder.infoTv = (TextView) convertView.findViewById(R.id.cli_info_tv);
        holder.rightTv = (TextView) convertView.findViewById(R.id.cli_right_tv);
        holder.chooser = (ImageView) convertView.findViewById(R.id.add_jobplan_chooser);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Stored so the shared click listener can find this row's record from the view's tag.
      holder.position = position;
      // A record's bitmap takes precedence; the icon resource id is used only when there is no
      // bitmap.
      if(mList.get(position).getBitmap() != null) { 
    	  holder.iconIv.setImageBitmap(mList.get(position).getBitmap());
      } else {
    	  holder.iconIv.setImageResource(mList.get(position).getIconResId());
      }
      holder.titleTv.setText(mList.get(position).getCustomer_name());
      holder.infoTv.setText(mList.get(position).getCustomer_complay());
      holder.rightTv.setText(mList.get(position).getCustomer_tel());
      // Reapplied on every bind so recycled rows show the current selection state.
      if(CustomerChooserData.getInstance().isSelected(mList.get(position).getCustomer_tel())){
    	  holder.chooser.setImageResource(R.drawable.w_btn_check_on_normal);
      } else {
    	  holder.chooser.setImageResource(R.drawable.w_btn_check_off_normal);
      }
 
      convertView.setBackgroundColor(Color.parseColor("#00000000"));
      // All rows share one listener, which tells them apart through the ViewHolder tag.
      convertView.setOnClickListener(mOnClickListener);
      return convertView;
    }
 
    class ViewHolder {
	    int position;
	    ImageView iconIv;
	    TextView titleTv;
	    TextView infoTv;
	    TextView rightTv;
	    ImageView chooser;
    }
    
    /**
   	 * 列表的点击事件
   	 */
   	View.OnClickListener mOnClickListener = new View.OnClickListener() {

   		@Override
   		public void onClick(View v) {
   			// The tag is the ViewHolder set at inflation, and its position was refreshed on the
   			// last bind.
   			ViewHolder viewHolder = (ViewHolder) v.getTag();
   			Message msg = Message.obtain();
   			String customer_tel = mList.get(viewHolder.position).getCustomer_tel();
   			// The icon is flipped at once, before the handler processes the message, so the row
   			// responds immediately.
   			if (!CustomerChooserData.getInstance().isSelected(customer_tel)) {
   				msg.what = 3009;
   				viewHolder.chooser
   						.setImageResource(R.drawable.w_btn_check_on_normal);
   				msg.obj = mList.get(viewHolder.position);
   			} else {
   				msg.what = 3010;
   				viewHolder.chooser
   						.setImageResource(R.drawable.w_btn_check_off_normal);
   				msg.obj = customer_tel;
   			}
   			handler.sendMessage(msg);
   		}
   	};

}
