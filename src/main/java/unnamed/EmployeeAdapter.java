package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The phone contacts offered for import into the enterprise, sorted by their index (pinyin) with
 * a letter header where the first letter changes. Tapping a row picks or unpicks it: message 3003
 * carries the employee to pick, 3004 the mobile to unpick. Picks are read from SelectionManager.
 */
public class EmployeeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Handler handler;
    private ArrayList<EnterpriseEmployee> employees;
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            EnterpriseEmployee employee = employees.get(holder.position);
            Message msg = Message.obtain();
            if (!SelectionManager.getInstance().contains(employee.mobile)) {
                msg.what = 3003;
                msg.obj = employee;
                holder.checkIcon.setImageResource(R.drawable.btn_check_on_normal);
            } else {
                msg.what = 3004;
                msg.obj = employee.mobile;
                holder.checkIcon.setImageResource(R.drawable.btn_check_off_normal);
            }
            handler.sendMessage(msg);
        }
    };

    public EmployeeAdapter(Context context, ArrayList<EnterpriseEmployee> employees, Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        setData(employees);
    }

    /** Replaces the rows and rebuilds the letter index. */
    public void setData(ArrayList<EnterpriseEmployee> employees) {
        this.employees = employees == null ? new ArrayList<EnterpriseEmployee>() : employees;
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < this.employees.size(); i++) {
            String letter = firstLetter(this.employees.get(i));
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, i);
            }
        }
    }

    /** Each first letter with the position of its first row. */
    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    private static String firstLetter(EnterpriseEmployee employee) {
        String index = employee.index;
        if (index == null || index.length() == 0) {
            return "#";
        }
        return index.substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Object getItem(int position) {
        return employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_list_item, null);
            holder = new ViewHolder();
            holder.indexLayout = (RelativeLayout) convertView.findViewById(R.id.indexLayout);
            holder.firstCharHint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.addgroup_chooser);
            holder.iconView = (HeadImageView) convertView.findViewById(R.id.addgroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        EnterpriseEmployee employee = employees.get(position);
        String letter = firstLetter(employee);
        if (position == 0 || !letter.equals(firstLetter(employees.get(position - 1)))) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            holder.firstCharHint.setText(letter);
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }
        holder.contentView.setText(StringUtils.isEmpty(employee.name) ? employee.mobile : employee.name);
        holder.iconView.setMobile(employee.mobile);
        holder.checkIcon.setImageResource(SelectionManager.getInstance().contains(employee.mobile)
                ? R.drawable.btn_check_on_normal : R.drawable.btn_check_off_normal);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

    static class ViewHolder {
        int position;
        RelativeLayout indexLayout;
        TextView firstCharHint;
        TextView contentView;
        ImageView checkIcon;
        HeadImageView iconView;
    }
}
