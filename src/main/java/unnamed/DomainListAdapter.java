/*
 * Builds one list row per BlogGroup: a date header followed by one child view per post source in
 * that group. The header is a single text line when the group id matches the localized today or
 * yesterday string. Otherwise it is a day and month pair taken from a dash-separated id. Each
 * source becomes either a share view or a dated post view, chosen by its shareCount, and ownerId
 * is written into each dated source before it is bound. Row views are reused through a
 * DomainItemHolder, but the child views inside them are rebuilt on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.Fc_shareToFriends;
import com.ralreno.oncon.activity.friendcircle.MyDomainClassFromDateView;

import java.util.ArrayList;

/**
 * 文件描述：动态列表Adapter
 */
public class DomainListAdapter extends BaseAdapter{

    public Context context;
    public ArrayList<BlogGroup> domains;
    /** The space owner's avatar url, as the space screen last loaded it. */
    public String avatarUrl;
    /**
     * Copied into the sourceTitle of each non-share source during getView, so it must be set
     * before the list binds for the rows to pick it up.
     */
    public String ownerId;

    public DomainListAdapter(Context context, ArrayList<BlogGroup> domains) {
        this.context = context;
        this.domains = domains;
    }

    @Override
    public int getCount() {
        return domains == null ? 0 : domains.size();
    }

    @Override
    public Object getItem(int i) {
        return domains == null ? null : domains.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DomainItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fc_activity_domain_item, null);
            holder = new DomainItemHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.mydomain_tv1);
            holder.titleLayout = (LinearLayout) convertView
                    .findViewById(R.id.mydomain_ll);
            holder.dailyText = (TextView) convertView
                    .findViewById(R.id.mydomain_tv_daily);
            holder.monthText = (TextView) convertView
                    .findViewById(R.id.mydomain_tv_month);
            holder.listView = (ListView) convertView
                    .findViewById(R.id.mydomain_list);
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.mydomain_llayout);
            convertView.setTag(holder);
        }else {
            holder = (DomainItemHolder) convertView.getTag();
        }
        BlogGroup group = domains.get(position);
        // An empty group id skips all header handling, so the header views keep whatever
        // visibility and text the recycled row last had.
        if (!StringUtils.isEmpty(group.getGroupId())) {
            // The id is trimmed only for the comparison; the text shown below is the untrimmed id.
            if (group.getGroupId().trim().equals(context.getResources().getString(R.string.fc_today))) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(group.getGroupId());
            }else if (group.getGroupId().trim().equals(context.getResources().getString(R.string.fc_yesterday))) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
                // The header shows the separate fc_ytd string, not the matched fc_yesterday text.
                holder.titleText.setText(R.string.fc_ytd);
            }else {
                // Example: id "Y-05-07" splits into three parts, giving month "05" plus the
                // localized month suffix and day "07". An id with no dash gives one part, and the
                // header views are left unchanged.
                String[] s = group.getGroupId().split("-");
                if(s != null && s.length > 1) {
                    String day = "", month = "";
                    if (s.length > 1) {
                        month = s[1];
                        if (!StringUtils.isEmpty(month)) {
                            month = month
                                    + context.getResources().getString(R.string.fc_message_month);
                        }
                    }
                    // A two-part id leaves day empty, so only the month text is filled.
                    if (s.length > 2) {
                        day = s[2];
                    }
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.GONE);
                    holder.dailyText.setText(StringUtils.nullToEmpty(day));
                    holder.monthText.setText(StringUtils.nullToEmpty(month));
                }
            }

        }
        // Cleared first because the row may be recycled; without this, the previous group's child
        // views would stay above the new ones.
        holder.contentLayout.removeAllViews();
        for(int i=0;i<group.getSources().size();i++){
            // Only a shareCount of exactly "2" marks a share entry; any other value falls through
            // to the dated post view.
            if("2".equals(StringUtils.nullToEmpty(group.getSources().get(i).shareCount))){
                Fc_shareToFriends view=new Fc_shareToFriends(context);
                view.bindShare(group.getSources().get(i).detail,group.getSources().get(i).ownerGroupId,group.getSources().get(i).ownerGroupName,group.getSources().get(i).placeName,group.getSources().get(i).title);
                holder.contentLayout.addView(view);
            }else {
                MyDomainClassFromDateView view=new MyDomainClassFromDateView(context);
                // This writes into the shared data item itself, so the change persists after the
                // row is bound.
                group.getSources().get(i).sourceTitle = ownerId;
                view.bindData(group.getSources().get(i));
                holder.contentLayout.addView(view);
            }
        }
        return convertView;
    }

    static class DomainItemHolder {
        TextView titleText;
        LinearLayout titleLayout;
        TextView dailyText;
        TextView monthText;
        LinearLayout contentLayout;
        ListView listView;
    }
}
