package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for managing group owners; rows are String arrays whose index 0 is the member
 * mobile and index 3 is the sort key, and rows are expected to arrive already grouped by sort key.
 */
public class GroupMemberManageAdapter extends BaseAdapter {

    private ArrayList<String[]> members;
    private HashMap<String, Integer> indexMap;
    private String[] sortKeys;
    private LayoutInflater inflater;
    private ContactNameResolver contactNames;
    private ImGroupInfo chatRoom;
    Context context;
    private LoadingDialog loadingDialog;

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    /**
     * Maps each distinct sort key to the position of its first row, so a side index can jump to a
     * section; later duplicates of a key are skipped, leaving their sortKeys slots null.
     */
    private void buildIndex() {
        indexMap = new HashMap<>();
        sortKeys = new String[members.size()];

        // For keys A, A, B the map holds A to 0 and B to 2, and sortKeys is [A, null, B].
        for (int i = 0; i < members.size(); i++) {
            String item = getSortKey(members.get(i));
            if (!indexMap.containsKey(item)) {
                indexMap.put(item, i);
                sortKeys[i] = item;
            }
        }
    }

    private String getSortKey(String[] item) {
        return item[3];
    }

    public GroupMemberManageAdapter(Context context, ArrayList<String[]> members, ImGroupInfo chatRoom) {
        super();
        inflater = LayoutInflater.from(context);
        this.chatRoom = chatRoom;
        this.members = members;
        this.context = context;
        contactNames = ChatSessionManager.getInstance().getContactHelper();
       
        // The index is built once here from the list passed in; changing the list afterwards
        // leaves indexMap stale until a new adapter is made.
        buildIndex();
        loadingDialog=new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
    }

    @Override
    public int getCount() {
        return (members == null) ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MemberHolder holder;
        final String mobile = members.get(position)[0];
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_im_group_mem_mng_item, null);
            holder = new MemberHolder();
            holder.indexLayout = (RelativeLayout) view.findViewById(R.id.indexLayout);
            holder.firstCharHint = (TextView) view.findViewById(R.id.text_first_char_hint);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.setOwnerText = (TextView) view.findViewById(R.id.setOwner);
            holder.headIcon = (HeadImageView) view.findViewById(R.id.icon);
            view.setTag(holder);

           
        } else {
            view = convertView;
            holder = (MemberHolder) view.getTag();
        }
        // A section header shows only when the first letter differs, ignoring case, from the
        // previous row's letter; the first row is compared with a space so it always gets a
        // header. An empty sort key would throw here.
        char lastLetter = (position - 1 >= 0) ? getSortKey(members
                .get(position - 1)).charAt(0) : ' ';
        String currentItem = getSortKey(members.get(position));
        char currentLetter = currentItem.charAt(0);
        char upperLastLetter = Character.toUpperCase(lastLetter);
        char upperCurrentLetter = Character.toUpperCase(currentLetter);
        
        if (upperCurrentLetter != upperLastLetter) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            // A sort key equal to the group-master label gets that full label as its header
            // instead of a single letter.
            if (context.getString(R.string.group_info_master)
                    .equalsIgnoreCase(currentItem)) {
                holder.firstCharHint.setText(R.string.group_info_master);
            } else {
                holder.firstCharHint.setText(String.valueOf(upperCurrentLetter));
            }
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(contactNames.getDisplayName(mobile));
        
        final String clearPhoneNumber = StringUtils.cleanPhoneNumber(mobile);
        holder.headIcon.setMobile(clearPhoneNumber);

        // The button text is picked from the current owners list on every bind, since a recycled
        // view may still hold the other text.
        if(chatRoom.owners.contains(mobile)){
            holder.setOwnerText.setText(R.string.cancel_owner);
        } else {
            holder.setOwnerText.setText(R.string.set_owner);
        }
        // The position travels in a view tag so one shared listener can serve every row.
        holder.setOwnerText.setTag(R.id.tag_position,position);
        holder.setOwnerText.setOnClickListener(ownerClickListener);
        return view;
    }

    public static class MemberHolder {
        RelativeLayout indexLayout;
        public TextView firstCharHint;
        public TextView nameText;
        public TextView setOwnerText;
        public HeadImageView headIcon;
    }
    private View.OnClickListener ownerClickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (Integer) v.getTag(R.id.tag_position);
                final String[] ownerInfo = members.get(position);
                // Only a current owner may change roles, and an owner cannot change their own
                // role.
                if(chatRoom.owners.contains(AccountData.getInstance().getBindphonenumber())) {
                    if(ownerInfo[0].equals(AccountData.getInstance().getBindphonenumber())) {
                        ((BaseActivity)context).toastToMessage(R.string.im_cant_set_self);
                        return;
                    }
                    if (chatRoom.owners.contains(ownerInfo[0])) {
                        //取消群主
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // The role change runs off the main thread; its result comes back through
                        // the handler, which owns all UI updates. Codes 1 and 2 mean removing an
                        // owner succeeded or failed, 3 and 4 mean adding one succeeded or failed.
                        new Thread() {
                            @Override
                            public void run() {
                                int state = chatRoom.m1_chatroom_role_set(ownerInfo[0], "member");
                                if (state == 0) {
                                    // The clicked view is passed as the message object so the
                                    // handler can flip its text without rebinding the list.
                                    handler.obtainMessage(1, v).sendToTarget();
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }.start();
                    } else {
                        //变为群主
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                int state = chatRoom.m1_chatroom_role_set(ownerInfo[0], "owner");
                                if (state == 0) {
                                    handler.obtainMessage(3, v).sendToTarget();
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            }

                        }.start();

                    }
                } else {
                    ((BaseActivity)context).toastToMessage(R.string.im_no_set_owner_right);
                }
            }
    };
    /**
     * Created while the adapter is built, so it binds to the looper of the thread that built the
     * adapter, which must be the UI thread for the view updates.
     */
    private OwnerHandler handler = new OwnerHandler();
    class OwnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Every case hides the loading dialog before the toast, so the dialog never
                    // stays open after a result.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ((BaseActivity)context).toastToMessage(R.string.im_cancel_owner_success);
                    // Only the button text changes here; chatRoom.owners is not touched in this
                    // class, so a later rebind shows the label the owners list gives.
                    TextView tv=(TextView)msg.obj;
                    tv.setText(R.string.set_owner);
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ((BaseActivity)context).toastToMessage(R.string.im_cancel_owner_fail);
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ((BaseActivity)context).toastToMessage(R.string.im_set_owner_success);
                    TextView tv1=(TextView)msg.obj;
                    tv1.setText(R.string.cancel_owner);
                    break;
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ((BaseActivity)context).toastToMessage(R.string.im_set_owner_fail);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
