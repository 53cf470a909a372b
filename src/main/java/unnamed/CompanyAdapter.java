/*
 * Backs a list of companies shown as checkable rows: getView reuses row views through a holder
 * kept in the view tag, shows the company's alias (or its name when the alias is empty) and ticks
 * the row when the company's enterCode is a key in ImageSelection.companyDataByKey. The tick state
 * is also written back into each CompanyData.isSelect whenever the row is drawn.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;

// 查询企业用到的简单的返回企业名字的ADAPTER
public class CompanyAdapter extends BaseAdapter {

	public Context context = null;
	/**
	 * Holds the caller's list itself, not a copy, so changes to it appear after the adapter is
	 * told the data changed; it must not be null, because getCount calls size on it directly.
	 */
	public ArrayList<CompanyData> companies = null;

	public CompanyAdapter(Context context,
			ArrayList<CompanyData> listMemData) {
		super();
		this.context = context;
		companies = listMemData;
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	// 对companies进行遍历设值，返回view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; a recycled row brings its
		// holder in the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_checktextview, null);
			holder = new CompanyViewHolder();
			holder.checkedText = (CheckedTextView) convertView
					.findViewById(R.id.org_name);
			convertView.setTag(holder);

		} else {
			holder = (CompanyViewHolder) convertView.getTag();

		}
		try {
			CompanyData companyData = companies.get(position);
			String name = "";
			// An empty alias falls back to enterName, so a company with no alias still shows a
			// label.
			if (StringUtils.isEmpty(companyData.enterAlias)) {
				name = companyData.enterName;
			} else {
				name = companyData.enterAlias;
			}
			holder.checkedText.setText(name);

			// Selection is taken from the shared map, not from isSelect, and isSelect is
			// overwritten to match each time the row is bound.
			if (ImageSelection.companyDataByKey
					.containsKey(companyData.enterCode)) {
				holder.checkedText.setChecked(true);
				companyData.isSelect = true;
			} else {
				holder.checkedText.setChecked(false);
				companyData.isSelect = false;
			}

		} catch (Exception e) {
			// Any failure while binding is only logged, and the row is still returned with
			// whatever text it had before.
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		return convertView;
	}

	static class CompanyViewHolder {

		CheckedTextView checkedText;

	}

}
