/*
 * Lists languages by full name and marks the row at selectedIndex with a check image. All other
 * rows hide that image with GONE.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LanguageData;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<LanguageData> languages;
    /**
     * Defaults to 0, so the first language shows as checked until setSelectedIndex is called.
     */
    private int selectedIndex;

    public LanguageAdapter(Context context, ArrayList<LanguageData> languages){
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {

        // size() is called directly, so the list must be non-null.
        return languages.size();
    }

    @Override
    public Object getItem(int position) {

        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder = null;
        if (convertView == null) {
            holder = new LanguageHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.language_list_item, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.language_full_name);

            holder.checkImage = (ImageView)convertView.findViewById(R.id.choose_img);


            convertView.setTag(holder);
        } else {
            holder = (LanguageHolder) convertView.getTag();
        }
        holder.nameText.setText(languages.get(position).languageFullName);

        // Visibility is set on both branches so a recycled row never keeps a stale check mark.
        if(selectedIndex == position){
            holder.checkImage.setVisibility(View.VISIBLE);
        }else{
            holder.checkImage.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Stores the index only; call notifyDataSetChanged to move the check mark.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }
    /**
     * Holds a row's name and check views, kept as the row's tag.
     */
    static class LanguageHolder {
        TextView nameText;
        ImageView checkImage;
    }
}
