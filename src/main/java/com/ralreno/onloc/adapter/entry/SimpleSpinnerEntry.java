/*
 * Builds a labelled row that shows one chosen customer and lets the user change it through a
 * single-choice dialog. The constructor only stores the list, label, tag and preselected index.
 * getView inflates the row, picks an initial customer and makes a tap on the value text open the
 * dialog. The dialog's item listener and the getters share selectedItemPos, selectName and
 * selectCode, so callers read the current choice from those fields. getView must run before any
 * tap, because the value view and the dialog builder are created there.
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
import com.ralreno.onloc.entry.CustomerInfo;

import java.util.ArrayList;

/**
 * 简单的spinner控件
 * 
 * 
 */
public class SimpleSpinnerEntry extends BaseSelfControlInfoEntry {

	private TextView titleTv;
	private TextView valueEt;
	private String name;
	/** spinner中的value */
	private ArrayList<CustomerInfo> value;
	/** 选中的项 */
	private int selectedItemPos = -1;
	/** 添加到控件的tag */
	private String tagId;
	/**
	 * Rebuilt on every getView call with a light-themed context; each tap on the value text resets
	 * its single-choice items before showing it.
	 */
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
	 * @param name
	 * @param value
	 * @param tagId
	 * @param mContext
	 * @param selectedItemPos
	 *            所选的对象
	 */
	public SimpleSpinnerEntry(String name, ArrayList<CustomerInfo> value,
			String tagId, Context mContext, int selectedItemPos) {

		this.name = name;
		this.value = value;
		this.tagId = tagId;
		this.mContext = mContext;
		// Kept only when the list is empty; getView overwrites it for any non-empty list.
		this.selectedItemPos = selectedItemPos;

	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_spinner, null);
		titleTv = (TextView) v.findViewById(R.id.sci_spinner_title);
		valueEt = (TextView) v.findViewById(R.id.sci_spinner_value);

		titleTv.setText(name);

		// The dialog uses the platform light theme whatever the host context's theme is.
		ContextThemeWrapper newContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);

		final SpinnerAdapter adapter = new SpinnerAdapter(newContext);
		mDialog = new AlertDialog.Builder(newContext);

		/*
		 * 在“默认用户”型时选中指定客户，否则默认选择第一个
		 */
		int i = 0;
		// Choice order: a lone customer wins outright; otherwise the first customer whose default
		// flag trims to "1" wins and stops the loop; failing that, index 0, set on the first pass,
		// stays. Example: flags [null, "0", " 1 "] show index 0 first, then pick index 2.
		for (CustomerInfo custInfo : value) {
			// 清单只有一个客户的情况下，自动选中该客户
			if (value.size() == 1) {
				valueEt.setText(custInfo.getName() + "("
						+ custInfo.getNumber() + ")");
				selectName = custInfo.getName();
				selectCode = custInfo.getNumber();
				selectedItemPos = i;
				break;
			} else {
				// 选中默认用户
				if (custInfo.getIsDefaultCustomer() != null
						&& custInfo.getIsDefaultCustomer().trim().equals("1")) {
					valueEt.setText(custInfo.getName() + "("
							+ custInfo.getNumber() + ")");
					selectName = custInfo.getName();
					selectCode = custInfo.getNumber();
					selectedItemPos = i;
					break;
				} else if (i == 0) {
					// 默认选中第一个，不选中默认客户
					if (StringUtil.isNull(custInfo.getNumber())) {
						// A first customer without a number (per StringUtil.isNull) shows only its
						// name, so no empty brackets appear.
						valueEt.setText(custInfo.getName());
					} else {
						valueEt.setText(custInfo.getName() + "("
								+ custInfo.getNumber() + ")");
					}
					selectName = custInfo.getName();
					selectCode = custInfo.getNumber();
					selectedItemPos = i;
				}
			}
			i++;
		}
		valueEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens with the current choice checked, or row 0 when nothing was chosen, which
				// happens only with an empty list and no preselection.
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
			// Closes on the first tap so one tap both picks and closes; the fields feed the
			// getters, while the row text shows just the name without the number.
			dialog.dismiss();
			selectedItemPos = which;
			selectName = value.get(which).getName();
			selectCode = value.get(which).getNumber();
			valueEt.setText(value.get(which).getName());
		}
	};

	class SpinnerAdapter extends ArrayListAdapter<CustomerInfo> {

		public SpinnerAdapter(Context context) {
			super(context);
			// Backs the rows with the entry's own value list, so the dialog's which index matches
			// value.get(which) in the item listener.
			setList(value);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row through the holder stored in its tag, and inflates the
			// platform single-choice row only when none is offered.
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
			holder.name.setText(mList.get(position).getName() + "("
					+ mList.get(position).getNumber() + ")");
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

	public ArrayList<CustomerInfo> getValue() {
		return value;
	}

	public void setValue(ArrayList<CustomerInfo> value) {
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
