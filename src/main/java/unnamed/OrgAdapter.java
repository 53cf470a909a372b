/*
 * Lists companies for a single choice, showing each company's alias when present and its full name
 * otherwise. Only the row at selectedIndex shows the check icon, and setSelectedIndex moves the
 * check and redraws the list.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;

public class OrgAdapter extends BaseAdapter {
    public Context context;

    public ArrayList<CompanyData> companies;

    /**
     * Position of the checked row; a value matching no position, such as -1, shows no check.
     */
    private int selectedIndex;

    public OrgAdapter(Context context, ArrayList<CompanyData> companies, int selectedIndex) {
        this.context = context;
        this.companies = companies;
        this.selectedIndex = selectedIndex;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_choose_orgnization_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.org_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A failure while binding is logged under AppConfig2.logTag and the row is returned as it
        // stands.
        try {
            CompanyData companyData = companies.get(position);
            // A non-empty alias wins, e.g. alias "HQ" with name "Head Office Ltd" shows "HQ".
            String f = StringUtils.isEmpty(companyData.enterAlias) ? companyData.enterName : companyData.enterAlias;
            holder.nameView.setText(f);
            if (selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // Hidden on every other row so a recycled row doesn't keep an old check.
                holder.checkIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws so the previous row loses its check and the new one gains it.
        notifyDataSetChanged();

    }

    static class ViewHolder {
        TextView nameView;

        ImageView checkIcon;
    }

}
