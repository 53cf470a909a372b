/*
 * Builds a labelled row that shows one chosen template option and lets the user change it through
 * a single-choice dialog. The constructor stores the options, label, tag and a preselected index.
 * getView inflates the row, works out the initial option from that index and makes a tap on the
 * value text open the dialog. The dialog's item listener and the getters share selectedItemPos,
 * selectName and selectCode, which hold the chosen option's item value and item id. getView must
 * run before any tap, because the value view and the dialog builder are created there.
 */
package com.ralreno.onloc.adapter.entry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.ArrayListAdapter;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ProductTemplatAttrOptionsBean;

import java.util.ArrayList;

/**
 * 处理模板的spinner（客户更换）
 * 
 * 
 */
public class SimpleSpinnerProductEntry extends BaseSelfControlInfoEntry {

	private TextView titleTv;
	private TextView valueEt;
	private String name;
	/** spinner中的value */
	private ArrayList<ProductTemplatAttrOptionsBean> value;
	/** 选中的项 */
	private int selectedItemPos = -1;
	/** 添加到控件的tag */
	private String tagId;
	private AlertDialog.Builder mDialog;
	/** 客户名称 */
	private String selectName = "";
	/** 客户编号 */
	private String selectCode = "";

	public String getSelectName() {
		return selectName;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}

	public String getSelectCode() {
		return selectCode;
	}

	public void setSelectCode(String selectCode) {
		this.selectCode = selectCode;
	}

	/**
	 * 创建下拉列表
	 * 
	 * @param name
	 * @param value
	 * @param tagId
	 * @param mContext
	 * @param selectedItemPos
	 *            所选的对象
	 */
	public SimpleSpinnerProductEntry(String name,
			ArrayList<ProductTemplatAttrOptionsBean> value, String tagId,
			Context mContext, int selectedItemPos) {

		this.name = name;
		this.value = value;
		this.tagId = tagId;
		this.mContext = mContext;
		// getView reads this as the preferred initial option; values outside 1 to size-1 fall back
		// to the first option.
		this.selectedItemPos = selectedItemPos;

	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_spinner, null);
		titleTv = (TextView) v.findViewById(R.id.sci_spinner_title);
		valueEt = (TextView) v.findViewById(R.id.sci_spinner_value);

		titleTv.setText(name);

		ContextThemeWrapper newContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);

		final SpinnerAdapter adapter = new SpinnerAdapter(newContext);
		// Rebuilt on every getView; each tap resets its single-choice items before showing it.
		mDialog = new AlertDialog.Builder(newContext);

		// 默认选择第一个选项
		int i = 0;
		// Takes the only option when the list has one, otherwise the preselected one if it is in
		// range, else the first. An empty list leaves selectedItemPos as passed to the
		// constructor.
		for (ProductTemplatAttrOptionsBean custInfo : value) {
			// 清单只有一项的情况下，自动选中该项
			if (value.size() == 1) {
				// A lone option is taken whatever index was preselected.
				valueEt.setText(custInfo.getItemvalue() + "("
						+ custInfo.getItemid() + ")");
				selectName = custInfo.getItemvalue();
				selectCode = custInfo.getItemid();
				selectedItemPos = i;
				break;
			} else {
				if (value.size() > 1) {
					// 默认选中第一个
					if (selectedItemPos > 0 && selectedItemPos < value.size()) {
						// Both branches break, so only the first pass of the loop gets here, and a
						// valid preselected index jumps straight to that option. Example: with
						// three options, selectedItemPos 2 gives i = 2 and shows option 2;
						// selectedItemPos 0 or 5 keeps option 0.
						i = selectedItemPos;
						custInfo = value.get(i);
					}
					// Options without an id show only their item value, so no empty brackets
					// appear.
					if (StringUtil.isNull(custInfo.getItemid())) {
						valueEt.setText(custInfo.getItemvalue());
					} else {
						valueEt.setText(custInfo.getItemvalue() + "("
								+ custInfo.getItemid() + ")");
					}
					selectName = custInfo.getItemvalue();
					selectCode = custInfo.getItemid();
					// Normalises the stored index, so an out-of-range 5 becomes 0 and the dialog
					// later checks a row that exists.
					selectedItemPos = i;
					break;
				}
			}
			i++;
		}
		valueEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 remains only when the option list is empty; the dialog then opens with row 0
				// checked.
				if (selectedItemPos != -1) {
					mDialog.setSingleChoiceItems(adapter, selectedItemPos,
							mOnClistener);
				} else {
					mDialog.setSingleChoiceItems(adapter, 0, mOnClistener);
				}
				mDialog.show();
			}
		});

		titleTv.getPaint().setFakeBoldText(true);
		return v;
	}

	public String getName() {
		return name;
	}

	/**
	 * 选择的item
	 */
	private DialogInterface.OnClickListener mOnClistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Records the tapped index and copies that option's value and id into the fields
			// callers read; the row text shows only the item value.
			selectedItemPos = which;
			selectName = value.get(which).getItemvalue();
			selectCode = value.get(which).getItemid();
			valueEt.setText(value.get(which).getItemvalue());
		}
	};

	class SpinnerAdapter extends
			ArrayListAdapter<ProductTemplatAttrOptionsBean> {

		public SpinnerAdapter(Context context) {
			super(context);
			// Shares the entry's option list so dialog positions match indexes into value.
			setList(value);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								android.R.layout.simple_list_item_single_choice,
								null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Dialog rows always show the value with the id in brackets, whether or not the id is
			// empty.
			holder.name.setText(mList.get(position).getItemvalue() + "("
					+ mList.get(position).getItemid() + ")");
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public ArrayList<ProductTemplatAttrOptionsBean> getValue() {
		return value;
	}

	public void setValue(ArrayList<ProductTemplatAttrOptionsBean> value) {
		this.value = value;
	}

	public int getSelectedItemPos() {
		return selectedItemPos;
	}

	public void setSelectedItemPos(int selectedItemPos) {
		this.selectedItemPos = selectedItemPos;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public void setTitleTv(TextView titleTv) {
		this.titleTv = titleTv;
	}

	public void setName(String name) {
		this.name = name;
	}

}
