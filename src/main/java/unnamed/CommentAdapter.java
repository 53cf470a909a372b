/*
 * Binds a list of CommentData to rows showing the author's name, avatar, star grade, time and
 * text. The name is a fixed anonymous label when the anonymous flag is "1". Otherwise it is the
 * supplied user_name, or a name looked up from the mobile number through the contact helper taken
 * from ChatSessionManager when the adapter is built.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<CommentData> comments;

    private ContactNameResolver nameResolver;

    public CommentAdapter(Context context, ArrayList<CommentData> comments) {
        this.context = context;
        this.comments = comments;
        // Fetched once here and reused for every row whose comment lacks a user name.
        nameResolver = ChatSessionManager.getInstance().getContactHelper();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Typed accessor; getItem delegates to it.
     */
    public CommentData getComment(int position) {
        return comments.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        MsgRoundAngleImageView avatar; // 发表评论用户头像

        TextView nameView; // 发表评论用户名

        RatingBar ratingBar; // 评价星级

        TextView timeView; // 评论发表时间

        TextView contentView; // 评论内容
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.star_ratingbar);
            holder.avatar = (MsgRoundAngleImageView) convertView.findViewById(R.id.avater);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentData comment = comments.get(position);
        // 昵称
        if (comment.isanonymous.equals("1")) { // 匿名
            holder.nameView.setText(R.string.anonymous_user);
        } else {
            if (!StringUtils.isEmpty(comment.user_name)) {
                holder.nameView.setText(comment.user_name);
            } else { // 接口未返回昵称，根据手机号查询名称
                // Used when the server returned no nickname; the name is looked up by the
                // commenter's mobile.
                holder.nameView.setText(nameResolver.resolveName(comment.mobile, true, false));
            }
        }
        // 头像
        if(!StringUtils.isEmpty(comment.mobile)){
            // The avatar is bound by mobile with user_name passed alongside; rows without a mobile
            // skip this call.
            holder.avatar.bind(comment.mobile, comment.user_name);
        }
        if (!StringUtils.isEmpty(comment.grade)) {
            // grade must parse as a float, e.g. "4" shows four stars; an empty grade skips the
            // call.
            holder.ratingBar.setRating(Float.parseFloat(comment.grade)); // 评价星级
        }
        holder.timeView.setText(comment.create_date); // 发表时间
        holder.contentView.setText(comment.content); // 评论内容

        return convertView;
    }
}
