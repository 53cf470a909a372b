/*
 * Shows the comment-and-like popup for one feed item when its trigger view is clicked. Each click
 * builds a fresh CommentPopup from the stored callback, position, text and isOwn flag, then places
 * the window relative to the clicked view's position on screen.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;

/**
 * 评论包括点赞的点击事件监听
 *
 */
public class PopupClickListener implements View.OnClickListener {
    public boolean isOwn;
    public String text;
    public int position;
    public FriendCircleActivity.CommentCallback callback;
    public Context context;

    public PopupClickListener(Context context, FriendCircleActivity.CommentCallback callback, int position, String text, boolean isOwn) {
        this.context = context;
        this.callback = callback;
        this.position = position;
        this.text = text;
        this.isOwn = isOwn;
    }

    @Override
    public void onClick(View view) {
        CommentPopup popup = new CommentPopup(context, callback, position, text, isOwn);
        PopupWindow p = popup.createPopup();
        // 计算坐标, 原始位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The window's top-left corner is placed 10dp above the view's top-left corner. It goes
        // 215dp to the left when isOwn is set and 185dp otherwise, with dp converted to pixels for
        // the current density.
        if(isOwn){
            p.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0]-DensityUtil.dip2px(context, 215), location[1]-DensityUtil.dip2px(context, 10));
        } else {
            p.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0]-DensityUtil.dip2px(context, 185), location[1]-DensityUtil.dip2px(context, 10));
        }
    }
}
