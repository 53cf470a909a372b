/*
 * Lists businesses as rows with logo, follow state, name, distance, description and star score,
 * and lets the user follow or unfollow each one from its follow icon. Tapping an unfollowed icon
 * requests a follow at once. Tapping a followed icon stores the row in pendingEnter and opens a
 * popup whose button requests the cancel. Both requests go through requestAttention, whose result
 * arrives as message 1000 in AttentionHandler. The handler then flips the row's is_attention flag
 * or, in remove mode, drops the row and reports an empty list through OnEmptyListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;

public class BusinessAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<EnterData> enters = new ArrayList<EnterData>();

    /**
     * When true, a successful cancel removes the row from the list instead of only switching its
     * icon; it is set once in the constructor.
     */
    private boolean removeMode;

    /**
     * Row whose cancel-attention popup is open; null until a followed row's icon is first tapped.
     */
    private EnterData pendingEnter;

    /**
     * Created with the adapter, so it handles messages on the looper of the thread that built the
     * adapter, which is where list changes and notifyDataSetChanged run.
     */
    private AttentionHandler handler = new AttentionHandler();

    /**
     * Built once in the constructor and reused for every followed row; pendingEnter tells its
     * button which row it acts on.
     */
    private ButtonPopupWindow dialog;

    /*移除关注的公司后列表为空时回调*/
    private OnEmptyListener callback;

    public BusinessAdapter(Context context, ArrayList<EnterData> enters, boolean removeMode) {
        this.context = context;
        // The caller's list itself is kept, not a copy, so remove-mode removals also change that
        // list.
        this.enters = enters;
        this.removeMode = removeMode;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        dialog = new ButtonPopupWindow((Activity) context);
        dialog.addButton(R.string.cancel_attention, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row saved in pendingEnter when the popup was opened; type "0" asks
                // to cancel the attention.
                requestAttention(pendingEnter.enter_code, "0", pendingEnter);
                dialog.dismiss();
            }
        },false);
    }

    public void setEnters(ArrayList<EnterData> enters) {
        this.enters = enters;
        notifyDataSetChanged();
    }

    public void setCallback(OnEmptyListener emptyCallback) {
        this.callback = emptyCallback;
    }

    @Override
    public int getCount() {
        return enters.size();
    }

    @Override
    public Object getItem(int position) {
        return enters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder as its tag, so the findViewById lookups
        // run only for newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.busi_list_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.busi_head_img);
            holder.followStatus = (ImageView) convertView.findViewById(R.id.busi_follow_status);
            holder.nameView = (TextView) convertView.findViewById(R.id.busi_name);
            holder.distanceView = (TextView) convertView.findViewById(R.id.busi_distance);
            holder.descView = (TextView) convertView.findViewById(R.id.busi_desc);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.busi_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //加载头像
        FaceHelper.loadPicByGlide(context, enters.get(position).enter_logo, "", R.drawable.default_busi_logo,
                holder.headImage);
        // 我已关注与否
        if ("1".equals(enters.get(position).is_attention)) { // 已关注
            // Only the exact string "1" marks a row as followed; null, "0" or any other value
            // shows the normal icon.
            holder.followStatus.setImageResource(R.drawable.busi_follow_followed);
        } else {
            // The icon is set in both branches because a recycled row may still show the previous
            // business's icon.
            holder.followStatus.setImageResource(R.drawable.busi_follow_normal);
        }
        holder.nameView.setText(enters.get(position).enter_name); // 商家名称
        // 距离
        if (!TextUtils.isEmpty(enters.get(position).enter_location_distance)) {
            holder.distanceView.setText(enters.get(position).enter_location_distance);
        } else {
            // Cleared rather than left alone so a recycled row doesn't keep another business's
            // distance.
            holder.distanceView.setText("");
        }
        holder.descView.setText(enters.get(position).enter_description); // 简介
        //星级评价
        if (!TextUtils.isEmpty(enters.get(position).enter_score)) {
            // The score must be a decimal string, e.g. "4.5" fills four and a half stars; an
            // unparsable value throws NumberFormatException out of getView.
            holder.ratingBar.setRating(Float.parseFloat(enters.get(position).enter_score));
        } else {
            // An empty or null score resets the bar to zero stars, which also clears a value left
            // from a recycled row.
            holder.ratingBar.setRating(0);
        }

        // A new listener is attached on every bind because it captures this call's position; the
        // recycled view's old listener would act on the wrong row.
        holder.followStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(enters.get(position).is_attention)) { // 已关注
                    // Saved before the popup opens because the popup's button reads pendingEnter,
                    // not a position.
                    pendingEnter = enters.get(position);
                    if(dialog != null){
                        // The popup is shown at the bottom centre of the window holding the
                        // activity's topLayout view.
                        dialog.showAtLocation((View) ((Activity) context).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    // 加关注
                    requestAttention(enters.get(position).enter_code, "1", enters.get(position));
                }
            }
        });

        return convertView;
    }

    /**
     * The result comes back through the handler together with the row itself, so list changes
     * happen on the handler's thread and rows removed meanwhile don't shift it.
     */
    private void requestAttention(String comId, String type, final EnterData enter) {
        // The callback only forwards the result and the row to the handler, so list changes stay
        // inside handleMessage.
        new AsyncRequester(context, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                // Element 0 is the ServiceResult and element 1 the row; handleMessage reads them
                // back in that order, and 1000 must match its case label.
                handler.obtainMessage(1000, new Object[]{result, enter}).sendToTarget();
            }
        }).queryList(comId, type);
    }

    /**
     * 内部类：申请关注结果处理类
     *
     */
    class AttentionHandler extends Handler {
        private AttentionHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    try {
                        // A failed cast or a null result here falls into the catch below and is
                        // shown as a toast instead of escaping.
                        ServiceResult result = (ServiceResult) ((Object[]) msg.obj)[0];
                        EnterData enter = (EnterData) ((Object[]) msg.obj)[1];
                        // Code "0" means success, "1" a general failure and "2" a parameter error;
                        // any other code gives no feedback.
                        if ("0".equals(result.getCode())) {
                            // In remove mode a successful cancel drops the row it was asked for,
                            // wherever earlier removals have moved it.
                            if(removeMode){
                                enters.remove(enter);
                                notifyDataSetChanged();
                                if(enters.size() == 0){
                                    // Fires only when this removal empties the list, so in remove
                                    // mode setCallback must have been called first.
                                    callback.onEmpty();
                                }
                            }else{
                                // Flips the flag: "1" becomes "0", and any value other than "1"
                                // becomes "1".
                                if ("1".equals(enter.is_attention)) { // 已关注
                                    enter.is_attention = "0";
                                    notifyDataSetChanged();
                                } else {
                                    enter.is_attention =  "1";
                                    notifyDataSetChanged();
                                }
                            }
                        } else if ("1".equals(result.getCode())) {
                            // BaseActivity hosts use their own toast helper; other contexts fall
                            // back to a plain long Toast.
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).toastToMessage(R.string.fail);
                            } else {
                                Toast.makeText(context, context.getString(R.string.fail), Toast.LENGTH_LONG).show();
                            }
                        } else if ("2".equals(result.getCode())) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).toastToMessage(R.string.req_param_error);
                            } else {
                                Toast.makeText(context, context.getString(R.string.req_param_error), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading or applying the result is reported to the
                        // user with its message rather than propagated.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).toastToMessage("Exception!!!!! " + e.getMessage());
                        } else {
                            Toast.makeText(context, "Exception!!!!! " + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag.
     */
    static class ViewHolder {
        ImageView headImage;
        ImageView followStatus;
        TextView nameView;
        TextView distanceView;
        TextView descView;
        RatingBar ratingBar;
    }

    /**
     * Called by the handler after a remove-mode cancel leaves no rows.
     */
    public interface OnEmptyListener {
        public void onEmpty();
    }
}
