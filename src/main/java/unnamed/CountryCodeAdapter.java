/*
 * Shows a picker of entries, each a country name followed by '+' and a dialling code, grouped
 * under letter headers. buildIndex maps the first pinyin letter of each entry to the position of
 * the first entry with that letter, so a side index can jump there. getView shows a header
 * wherever a row's first letter differs from the previous row's. Tapping a row returns the code
 * part and the whole entry to the calling activity as its result and finishes it. Headers and
 * index only line up when entries are ordered by that letter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.HashMap;
import java.util.List;

/**
 * 国际电话号码适配器
 */
public class CountryCodeAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<String> countryCodes;

    /**
     * Maps an upper-case first letter to the position of the first entry with it, e.g. entries
     * starting A, A, B give {A:0, B:2}.
     */
    private HashMap<String, Integer> indexMap;

    /**
     * Rebuilt by each buildIndex, at the size of the list; it holds the full pinyin of each
     * letter's first entry at that entry's position and null elsewhere. Being static, it is shared
     * by all instances.
     */
    public static String[] sectionTitles;

    private Activity activity;

    private View.OnClickListener itemClickListener;

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public void setCountryCodes(List<String> countryCodes) {
        this.countryCodes = countryCodes;
        // Rebuilds the letter index for the new list; getCount, getView and the click listener
        // read the field afresh.
        buildIndex();
    }

    private void buildIndex() {
        String pinyinFirstValue;
        String firstPinyinChar;
        indexMap = new HashMap<String, Integer>();
        this.sectionTitles = new String[this.countryCodes.size()];
        // 为字母分组创建索引
        for (int i = 0; i < this.countryCodes.size(); i++) {
            String countryCode = this.countryCodes.get(i);
            // Empty entries are skipped and get no index slot.
            if (countryCode.length() > 0) {
                // The whole entry is converted, but only its first character, upper-cased, becomes
                // the key.
                pinyinFirstValue = PinyinUtils.toPinyin(countryCode);
                firstPinyinChar = String.valueOf(Character.toUpperCase(pinyinFirstValue.charAt(0)));
                // Only the first position per letter is kept, so later entries with the same
                // letter don't move the jump target.
                if (!indexMap.containsKey(firstPinyinChar)) {
                    indexMap.put(firstPinyinChar, i);
                    sectionTitles[i] = pinyinFirstValue;
                }
            }
        }
    }

    private void initListener() {
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position comes from the tag set in getView, since this one listener is
                // shared by every row.
                int position = (Integer) v.getTag(R.id.tag_position);
                String countryName = countryCodes.get(position);

                // Everything from the first '+' on is returned as the code, e.g. "Name+44" gives
                // "+44"; the whole entry goes in the second extra.
                int index = countryName.indexOf("+");
                Intent data = new Intent();
                data.putExtra("key_country_code", countryName.substring(index, countryName.length()));
                data.putExtra("key_country_code2", countryName);
                // Returns RESULT_OK with the data and closes the picker, so the caller receives
                // the choice in onActivityResult.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        };
    }

    public CountryCodeAdapter(Activity activity, List<String> countryCodes) {
        inflater = LayoutInflater.from(activity);
        this.countryCodes = countryCodes;
        this.activity = activity;
        // buildIndex needs countryCodes assigned first; the listener reads the field at click
        // time, so a later setCountryCodes is seen.
        buildIndex();
        initListener();
    }

    @Override
    public int getCount() {
        return countryCodes == null ? 0 : countryCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String countryString = this.countryCodes.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.countrycode_list_item, null);
            holder = new ViewHolder();
            holder.countryLayout = (RelativeLayout) convertView.findViewById(R.id.countryLayout);
            holder.indexLayout = (RelativeLayout) convertView.findViewById(R.id.indexLayout);
            holder.letterView = (TextView) convertView.findViewById(R.id.charactorIndex);
            holder.countryName = (TextView) convertView.findViewById(R.id.countryName);
            holder.countryCode = (TextView) convertView.findViewById(R.id.countryCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String pinyinFirstValue;
        int lastPosition = position - 1;
        // Row 0 compares against this space, so it gets a header unless its own first letter is a
        // space.
        char lastFirstChar = ' ';
        if (lastPosition >= 0) {
            String lastCountryCode = countryCodes.get(lastPosition);
            // Only the first character is converted here, while buildIndex converts the whole
            // entry.
            pinyinFirstValue = PinyinUtils.toPinyin(lastCountryCode.substring(0, 1));
            lastFirstChar = pinyinFirstValue.charAt(0);
        }
        pinyinFirstValue = PinyinUtils.toPinyin(countryString.substring(0, 1));
        char firstChar = pinyinFirstValue.charAt(0);
        lastFirstChar = Character.toUpperCase(lastFirstChar);
        firstChar = Character.toUpperCase(firstChar);
        // A header appears at the first row of each letter, e.g. the first B row after A rows
        // shows "B" and later B rows hide it.
        if (firstChar != lastFirstChar) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            holder.letterView.setText(String.valueOf(firstChar));
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }
        int index = countryString.indexOf("+");
        // The name is the text before the first '+', shown apart from the '+' and digits.
        holder.countryName.setText(countryString.substring(0, index));
        holder.countryCode.setText(countryString.substring(index, countryString.length()));

        // Tagging the clickable layout with its position lets the shared listener find the entry.
        holder.countryLayout.setTag(R.id.tag_position, Integer.valueOf(position));
        holder.countryLayout.setOnClickListener(itemClickListener); // 设置点击事件

        return convertView;
    }

    public static class ViewHolder {

        RelativeLayout countryLayout;

        RelativeLayout indexLayout;

        TextView letterView;

        TextView countryName;

        TextView countryCode;
    }
}
