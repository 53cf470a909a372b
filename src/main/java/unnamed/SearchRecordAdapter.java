/*
 * Lists saved search keywords, one text row each, and reuses rows through ViewHolder. A null
 * keyword list is shown as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class SearchRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private ArrayList<String> keywords;

    public SearchRecordAdapter(Context context, ArrayList<String> keywords) {
        super();

        inflater = LayoutInflater.from(context);
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return null == keywords ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null rather than throwing.
        return null == keywords ? null : keywords.get(position);
    }

    @Override
    public long getItemId(int id) {

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.app_mall_act_list_searchrecord_item, null);

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.goods_name);
            convertView.setTag(holder);

        } else {
            // A reused row carries the holder that was stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // The keyword list is read at bind time, so changes made by the caller show on the next
        // refresh.
        holder.nameText.setText(keywords.get(position));

        return convertView;
    }

    public static class ViewHolder {
        TextView nameText;
       
    }
}
