/*
 * Shows one page of recent contacts as a grid of avatar cells, with an edit mode for deleting
 * them. The constructor copies only the slice of the full list that belongs to the given page.
 * getView binds each cell and attaches shared listeners that read the cell's position from a view
 * tag. A long press turns on edit mode and sets the host activity's needsReload flag; a tap then
 * leaves edit mode, while a tap outside edit mode records the contact and opens its details.
 * Deleting removes the contact from the store and posts a message whose handler asks the activity
 * to reload its pages.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CurrentActivity;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.HeadImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CurrentAdapter extends BaseAdapter{
    private ArrayList<CurrentData> items;
    private Context context;
    /**
     * Default grid size; the constructor overwrites both with its arguments, and their product is
     * the number of cells per page.
     */
    public int columns = 3;
    public int rows = 4;
    public boolean editMode = false;
    /**
     * Reset to the page's item count on every getCount call and decremented once per deletion;
     * reaching zero ends edit mode.
     */
    public int selectedCount = 0;
    RecentContactManager dataStore;

    public CurrentAdapter(Context context, ArrayList<CurrentData> items, int page, int columns, int rows) {
        this.context = context;
        this.items = new ArrayList<CurrentData>();
        this.dataStore = new RecentContactManager(context);
        this.columns = columns;
        this.rows = rows;
        // Page slice bounds: with page 1, 3 columns and 4 rows, from is 12 and to is 24, so a
        // 20-item list yields items 12 to 19, and a page past the end yields an empty grid.
        int from = page * this.columns * this.rows;
        int to = from + this.columns * this.rows;
        for (int i = from; i < items.size() && i < to; i++) {
            this.items.add(items.get(i));
        }
    }

    @Override
    public int getCount() {
        selectedCount = items == null ? 0 : items.size();
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        CurrentItemHolder holder;
        if(null == rowView){
            rowView = LayoutInflater.from(context).inflate(R.layout.activity_current_item, null);
            holder = new CurrentItemHolder();
            holder.avatarView = (HeadImageView) rowView.findViewById(R.id.item_current_iv);
            holder.nameView = (TextView) rowView.findViewById(R.id.item_current_tv);
            holder.deleteView = (ImageView) rowView.findViewById(R.id.item_current_iv_del);
            rowView.setTag(holder);
        }else {
            holder = (CurrentItemHolder) rowView.getTag();
        }
        CurrentData data = items.get(position);
        holder.nameView.setText(data.name);
        holder.avatarView.setMobile(data.mobile);
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The position tags let one shared listener per action find the item without a listener
        // object per cell.
        holder.avatarView.setTag(R.id.tag_position, position);
        holder.deleteView.setTag(R.id.tag_position, position);

        holder.avatarView.setOnLongClickListener(longClickListener);
        holder.avatarView.setOnClickListener(clickListener);
        holder.deleteView.setOnClickListener(deleteListener);
        return rowView;
    }

    /**
     * Holds the adapter only through a weak reference, so queued messages do not keep it alive;
     * message what 1 triggers a page reload in the host activity, which must be a CurrentActivity.
     */
    private CurrentMessageHandler messageHandler = new CurrentMessageHandler(this);
    static class CurrentMessageHandler extends Handler {
        WeakReference<CurrentAdapter> adapterRef;
        CurrentMessageHandler(CurrentAdapter currentAdapter) {
            adapterRef = new WeakReference<CurrentAdapter>(currentAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            CurrentAdapter adapter = adapterRef.get();
            switch (msg.what) {
                case 1:
                    ((CurrentActivity)adapter.context).reloadPages();
                    break;
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(editMode) {
                ((CurrentActivity)context).needsReload = false;
                editMode = false;
                // Rebinding makes every cell hide its delete icon again.
                notifyDataSetChanged();
            } else {
                int position = (Integer) v.getTag(R.id.tag_position);
                CurrentData data = items.get(position);
                dataStore.recordCurrent(data);
                ContactDetailLauncher.openDetailByMobile(context, data.mobile);
            }
        }
    };

    private OnClickListener  deleteListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedCount --;
            if (selectedCount == 0) {
                ((CurrentActivity)context).needsReload = false;
                editMode = false;
            }
            int position = (Integer) view.getTag(R.id.tag_position);
            CurrentData data = items.get(position);
            dataStore.removeCurrent(data);
            // The reload is posted rather than called directly, so it runs after this click
            // handling returns.
            messageHandler.sendEmptyMessage(1);
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ((CurrentActivity)context).needsReload = true;
            editMode = true;
            CurrentAdapter.this.notifyDataSetChanged();
            return true;
        }
    };

    static class CurrentItemHolder {
        HeadImageView avatarView;
        TextView nameView;
        ImageView deleteView;
    }
}
