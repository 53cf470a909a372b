package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountGridView;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;

/**
 * The accounts of one page of the "my public accounts" grid: head and name of each, the page
 * taken from the whole list by its index. A tap opens the account. A long press marks the grid
 * for editing, with "取消关注" under each account, until resetState.
 */
public class PublicAccountGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PublicAccountData> page = new ArrayList<PublicAccountData>();
    private final int itemWidth;
    private final int itemHeight;
    private boolean editing = false;

    public PublicAccountGridAdapter(Context context, ArrayList<PublicAccountData> accounts, int pageIndex,
            int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        int pageSize = PublicAccountGridView.COLUMNS * PublicAccountGridView.ROWS;
        int start = pageIndex * pageSize;
        for (int i = start; accounts != null && i < accounts.size() && i < start + pageSize; i++) {
            page.add(accounts.get(i));
        }
    }

    /** Leaves editing. */
    public void resetState() {
        if (editing) {
            editing = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return page.size();
    }

    @Override
    public Object getItem(int position) {
        return page.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            holder = new Holder();
            holder.head = new RoundHeadImageView(context);
            holder.head.setDefaultImage(R.drawable.icon_group_small);
            int size = itemWidth * 3 / 5;
            cell.addView(holder.head, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setSingleLine(true);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.name.setTextColor(Color.BLACK);
            cell.addView(holder.name);
            holder.state = new TextView(context);
            holder.state.setGravity(Gravity.CENTER);
            holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.state.setTextColor(Color.RED);
            holder.state.setText("取消关注");
            cell.addView(holder.state);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final PublicAccountData account = page.get(position);
        holder.head.setMobile(account.id);
        holder.name.setText(account.name);
        holder.state.setVisibility(editing ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicAccAttentionActivity.class);
                intent.putExtra("publicAccountData", account);
                context.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editing = true;
                notifyDataSetChanged();
                return true;
            }
        });
        return convertView;
    }

    static class Holder {
        RoundHeadImageView head;
        TextView name;
        TextView state;
    }
}
