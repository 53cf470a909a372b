/*
 * Shows mixed search results in one list: organisation members, friends, current contacts, top
 * contacts, public accounts and groups. Each row has a head image, a name and a check mark.
 * getView picks the fields by each item's runtime type and sets the check mark from
 * SelectionManager, using a key that depends on the type. One shared click listener reads the row
 * position from the holder. It either opens a group in ContactMsgCenterActivity, or flips the
 * check mark and posts a message to the supplied Handler. This adapter never changes the selection
 * itself.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

  private Context context;
  /**
   * A raw list, because it holds items of several unrelated types that are told apart with
   * instanceof.
   */
  private List items;
  Handler handler;

  public SearchListAdapter(Context context, List items, Handler handler) {
    this.context = context;
    this.items = items;
    this.handler = handler;
  }

  public List getItems() {
    return items;
  }

  public void setItems(List items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items == null ? null : items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    SearchViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.g_search_lv_item, null);
      holder = new SearchViewHolder();

      holder.checkView = (ImageView) convertView.findViewById(R.id.addgroup_chooser);
      holder.headView = (HeadImageView) convertView.findViewById(R.id.search_head);
      holder.nameView = (TextView) convertView.findViewById(R.id.search_name);
      holder.positionView = (TextView) convertView.findViewById(R.id.search_position);
      holder.depView = (TextView) convertView.findViewById(R.id.search_dep);
      convertView.setTag(holder);
    } else {
      holder = (SearchViewHolder) convertView.getTag();
    }


    // Stored so the shared click listener can map a clicked row back to its item.
    holder.position = position;
    String name = "";
    String mobile = "";


    // Resets the fields that some branches below leave untouched, since a recycled row still
    // carries the previous item's values.
    holder.checkView.setVisibility(View.VISIBLE);
    holder.positionView.setText("");
    holder.depView.setText("");

    if (items.get(position) instanceof MemberData) {
      MemberData md = (MemberData) items.get(position);
      name = md.name;
      mobile = md.mobile;

      // An empty department still sets the text, so a recycled row never shows another member's
      // department.
      if (StringUtils.isEmpty(md.deptname)) {
        holder.depView.setText("");
      } else {
        holder.depView.setText(md.deptname);
      }

      holder.positionView.setVisibility(View.VISIBLE);
      if (StringUtils.isEmpty(md.position)) {
        holder.positionView.setText("");
      } else {
        holder.positionView.setText(md.position);
      }
      holder.headView.setMobile(mobile);
    } else if (items.get(position) instanceof FriendData) {
      FriendData fd = (FriendData) items.get(position);
      name = fd.contactName;
      mobile = fd.mobile;
      holder.headView.setMobile(mobile);
    } else if (items.get(position) instanceof CurrentData) {
      CurrentData currentData = (CurrentData) items.get(position);
      name = currentData.name;
      mobile = currentData.mobile;
      holder.headView.setMobile(mobile);
    } else if (items.get(position) instanceof TopContactData) {
      TopContactData topContactData = (TopContactData) items.get(position);
      name = topContactData.contact_name;
      mobile = topContactData.contact_mobile;
      holder.headView.setMobile(mobile);
    } else if (items.get(position) instanceof PublicAccountData) {
      // The head is bound with an empty mobile, then mobile is replaced by the account id so the
      // check mark below is looked up by id.
      PublicAccountData paData = (PublicAccountData)items.get(position);
      name = paData.name;
      mobile = "";
      holder.headView.setMobile(mobile);
      mobile = paData.id;
    } else if (items.get(position) instanceof SIXmppGroupInfo) {
      SIXmppGroupInfo groupInfo = (SIXmppGroupInfo) items.get(position);
      name = groupInfo.name;
      // The head takes at most the first four member mobiles: a group of six shows the first four,
      // a group of two shows both, and a null member list leaves it empty.
      ArrayList<String> mobiles = new ArrayList<String>();
      if (groupInfo != null && groupInfo.getAllMembers() != null) {
        // at most four members for the group head image
        for (int i = 0; ((i < groupInfo.getAllMembers().size()) && (i < 4)); i++) {
          mobiles.add(groupInfo.getAllMembers().get(i));
        }
      }
      holder.headView.setGroupMobiles(groupInfo.groupid, mobiles);

      // INVISIBLE hides the check mark but keeps its space, so group names stay aligned with the
      // other rows.
      holder.checkView.setVisibility(View.INVISIBLE);
    }
    // Groups leave mobile empty here, so their check state reflects whether an empty key is
    // selected; public accounts use their id.
    if (SelectionManager.getInstance().contains(mobile)) {
      holder.checkView.setImageResource(R.drawable.btn_check_on_normal);
    } else {
      holder.checkView.setImageResource(R.drawable.btn_check_off_normal);
    }
    holder.nameView.setText(name);
    // The same listener instance goes on every row; it finds the row's item through the holder
    // tag, not through the view itself.
    convertView.setOnClickListener(clickListener);
    return convertView;
  }

  /**
   * Shared by all rows; it casts the view tag to SearchViewHolder, so it only works on row views
   * built by getView.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SearchViewHolder tag = (SearchViewHolder) v.getTag();
      Message msg = Message.obtain();

      // An item that matches no branch keeps this empty key, and so does a group when the context
      // is not ContactMsgCenterActivity.
      String mobile = "";
      if (items.get(tag.position) instanceof SIXmppGroupInfo && context instanceof ContactMsgCenterActivity) {
        ((ContactMsgCenterActivity) context).openGroup((SIXmppGroupInfo) items
            .get(tag.position));
        return;

      } else if (items.get(tag.position) instanceof MemberData) {
        mobile = ((MemberData) items.get(tag.position)).mobile;
      } else if (items.get(tag.position) instanceof FriendData) {
        mobile = ((FriendData) items.get(tag.position)).mobile;
      } else if (items.get(tag.position) instanceof CurrentData) {
        mobile = ((CurrentData) items.get(tag.position)).mobile;
      } else if (items.get(tag.position) instanceof TopContactData) {
        mobile = ((TopContactData) items.get(tag.position)).contact_mobile;
      } else if (items.get(tag.position) instanceof PublicAccountData) {
        // Public accounts are looked up by id on click, the same key the row was bound with.
        mobile = ((PublicAccountData) items.get(tag.position)).id;
      }
      // When the key is not yet selected, message 3009 carries the whole item; when it is, message
      // 3010 carries just the key. The icon flips here at once, and updating SelectionManager is
      // left to the handler.
      if (!SelectionManager.getInstance().contains(mobile)) {
        msg.what = 3009;
        tag.checkView.setImageResource(R.drawable.btn_check_on_normal);
        msg.obj = items.get(tag.position);
      } else {
        msg.what = 3010;
        tag.checkView.setImageResource(R.drawable.btn_check_off_normal);
        msg.obj = mobile;
      }
      handler.sendMessage(msg);
    }
  };

  /**
   * Per-row cache of the child views, plus the position last bound to that row.
   */
  static class SearchViewHolder {
    int position;
    TextView nameView;
    HeadImageView headView;
    ImageView checkView;
    TextView positionView;
    TextView depView;
  }
}
