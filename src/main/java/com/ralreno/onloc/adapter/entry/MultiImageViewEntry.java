/*
 * Shows a title above caller-supplied image views, arranged in rows of three inside a relative
 * layout. getView inflates the row, clears the container, then adds each image with layout rules
 * that place it relative to earlier images by their view ids.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.widget.InfoCollImageView;

import java.util.List;

public class MultiImageViewEntry extends BaseSelfControlInfoEntry {
	private String title;
	private List<InfoCollImageView> values;
	
	private TextView titleTv ;
	private RelativeLayout valueLL;
	
	public MultiImageViewEntry(String title, List<InfoCollImageView> values, Context context){
		this.title = title;
		this.values = values;
		this.mContext = context;
	}
	
	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_selfcontrol_info_miv, null);
		titleTv = (TextView) v.findViewById(R.id.sci_mv_title);
		valueLL = (RelativeLayout) v.findViewById(R.id.sci_mv_ll);
		
		// Clears any children the inflated layout declares, so the container holds only the
		// supplied images.
		valueLL.removeAllViews();
		// A null or empty list leaves the container empty and only the title is shown.
		if(values != null && values.size() > 0){
			for(int i=0; i<values.size();i++){
				InfoCollImageView image = values.get(i);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Lay the images out in rows of three, each placed relative to earlier ones
				switch(i){
					// The rules reference the ids iv1, iv2, iv4 and so on, so each image must
					// already carry the id matching its position; no ids are assigned here. Index
					// 0 gets no rule and sits at the top left, index 3 goes below iv1, and any
					// index past 8 falls to default with no rule.
					case 1:
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv1);
						break;
					case 2:
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv2);
						break;
					case 3:
						lp.addRule(RelativeLayout.BELOW, R.id.iv1);
						break;
					case 4:
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.iv4);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv4);
						break;
					case 5:
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.iv4);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv5);
						break;
					case 6:
						lp.addRule(RelativeLayout.BELOW, R.id.iv6);
						break;
					case 7:
						lp.addRule(RelativeLayout.ALIGN_TOP,R.id.iv7);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv7);
						break;
					case 8:
						lp.addRule(RelativeLayout.ALIGN_TOP,R.id.iv7);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv8);
						break;
					default:
						break;
				}
				// Adding the view with lp applies that image's placement rules inside the relative
				// layout.
				valueLL.addView(image, lp);
			}
		}

		titleTv.setText(title);
		titleTv.getPaint().setFakeBoldText(true);
		return v;
	}
	
}
