/*
 * Lists public accounts of one category and lets the user follow or unfollow each. setData copies
 * the accounts into allAccounts and sets the category, and every count, item or row request
 * filters that list again, with category "0" meaning all accounts. A row's follow button calls
 * AccountFetchTask.setAttention with "1" or "0" depending on the account's is_attend at click
 * time; on result code "0" the callback posts message 1000 or 1001 to AttendHandler to restyle the
 * button, flips is_attend and writes the account through AllPublicAccountHelper. setData has to
 * run before the list asks for its count, because any category other than "0" is compared by
 * calling equals on categoryId.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;

import java.util.ArrayList;

public class PublicAccountListAdapter extends BaseAdapter {
    /**
     * Owned list; setData clears and refills it rather than keeping the caller's list.
     */
    private ArrayList<PublicAccountData> allAccounts = new ArrayList<>();
    /**
     * Rebuilt on each filtered lookup, so it only holds the result of the latest call.
     */
    private ArrayList<PublicAccountData> filteredAccounts;
    private LayoutInflater inflater;
    private String categoryId;
    private Context context;
    /**
     * Database helper opened for the user name at construction; used to save follow state after a
     * successful request.
     */
    private AllPublicAccountHelper pub_acc_helper;

    public PublicAccountListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        pub_acc_helper = new AllPublicAccountHelper(AccountData.getInstance().getUsername());
    }

    /**
     * Synchronized with the filter so a refill cannot interleave with a read of allAccounts.
     */
    public synchronized void setData(ArrayList<PublicAccountData> accounts, String categoryId) {
        allAccounts.clear();
        allAccounts.addAll(accounts);
        this.categoryId = categoryId;
        notifyDataSetChanged();
    }

    private synchronized ArrayList<PublicAccountData> getFilteredAccounts() {
        // Category "0" returns the live allAccounts list itself, so later setData calls change
        // what a holder of that list sees; any other category returns a new list of the accounts
        // whose category_id matches.
        if ("0".equals(categoryId)) {
            return allAccounts;
        }
        filteredAccounts = new ArrayList<>();
        for (PublicAccountData account : allAccounts) {
            if (categoryId.equals(account.category_id)) {
                filteredAccounts.add(account);
            }
        }
        return filteredAccounts;
    }

    @Override
    public int getCount() {
        // Each call filters again, so a non-zero category builds two new lists per count.
        return getFilteredAccounts() == null ? 0 : getFilteredAccounts().size();
    }

    public static class ItemHolder {
        RoundHeadImageView headImage; // 头像
        ImageButton attendButton; // + 号
        TextView nameView; // 昵称
        TextView introView;
        ImageView authIcon;
    }

    @Override
    public Object getItem(int position) {
        // Position indexes the filtered list, matching getCount.
        return getFilteredAccounts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    AttendHandler attendHandler = new AttendHandler();

    /**
     * Created by the field initializer, so with the no-argument constructor it runs on the Looper
     * of the thread that builds the adapter; msg.obj carries the ItemHolder whose button is
     * restyled, 1000 for followed and 1001 for not followed.
     */
    class AttendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ItemHolder viewHolder = (ItemHolder) msg.obj;
            switch (msg.what) {
                case 1000:
                    // 关注
                    viewHolder.attendButton.setBackgroundResource(R.drawable.ic_finish_sel);
                    break;
                case 1001:
                    // 取消关注
                    viewHolder.attendButton.setBackgroundResource(R.drawable.btn_im_more_small_n);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ItemHolder currentHolder;
        View view;
        if (convertView == null) {
            currentHolder = new ItemHolder();
            view = inflater.inflate(R.layout.public_acc_list_item, null);
            currentHolder.headImage = view.findViewById(R.id.mng_publicacc_IV_headpic);
            currentHolder.nameView = view.findViewById(R.id.nameTV);
            currentHolder.introView = view.findViewById(R.id.introTV);
            currentHolder.authIcon = view.findViewById(R.id.authIV);
            currentHolder.attendButton = view
                    .findViewById(R.id.add_att_Btn);
            view.setTag(currentHolder);
        } else {
            view = convertView;
            currentHolder = (ItemHolder) view.getTag();
        }

        // Fetched once per bind. The network callbacks below hold the account read at click time,
        // so a later setData does not reach them.
        final ArrayList<PublicAccountData> accounts = getFilteredAccounts();
        if (accounts != null) {
            currentHolder.headImage.setMobile(accounts
                    .get(position).id);
            currentHolder.nameView.setText(accounts.get(position).name);
            currentHolder.introView.setText(accounts.get(position).desc);

            // Only a followed account sets the finished background here; other rows keep whatever
            // background the view already has.
            if ("1".equals(accounts.get(position).is_attend)) {
                currentHolder.attendButton
                        .setBackgroundResource(R.drawable.ic_finish_sel);
            }

            if ("1".equals(accounts.get(position).is_auth)) {
                currentHolder.authIcon.setVisibility(View.VISIBLE);
            }

            currentHolder.attendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network nothing is sent and a timeout toast is shown.
                    if (NetworkInfoHelper.isNetworkAvailable(context)) {
                        // The account object is captured now, so the callback updates and saves
                        // that same object even if the list changes before the reply arrives.
                        final PublicAccountData account = accounts.get(position);
                        // is_attend is read at click time: "1" sends an unfollow request, anything
                        // else a follow request.
                        if ("1".equals(accounts.get(position).is_attend)) {
                            // 取消关注
                            new AccountFetchTask(context,
                                    new AccountFetchContract.AccountFetchCallback() {
                                        @Override
                                        public void onResult(ServiceResult result) {
                                            // Only result code "0" counts as success; other codes
                                            // leave the button, the field and the database as they
                                            // were.
                                            if ("0".equals(result.getCode())) {
                                                attendHandler
                                                        .obtainMessage(1001,
                                                                currentHolder)
                                                        .sendToTarget();
                                                account.is_attend = "0";
                                                pub_acc_helper
                                                        .upd(account);
                                            }
                                        }
                                    }).setAttention("0", accounts.get(position).id);
                        } else {
                            // 关注
                            new AccountFetchTask(context, new AccountFetchContract.AccountFetchCallback() {
                                @Override
                                public void onResult(ServiceResult result) {
                                    if ("0".equals(result.getCode())) {
                                        attendHandler.obtainMessage(1000,
                                                currentHolder).sendToTarget();
                                        account.is_attend = "1";
                                        pub_acc_helper
                                                .upd(account);
                                    }
                                }
                            }).setAttention("1", accounts.get(position).id);
                        }
                    } else {
                        Toast.makeText(context, R.string.networktimeout,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }
}
