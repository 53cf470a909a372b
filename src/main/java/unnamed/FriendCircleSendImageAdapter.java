/*
 * Feeds a grid of ImageItem cells for composing a text-and-picture post. Each cell shows one of
 * four things: a fixed example picture, a fixed add icon, a local image, or a local video
 * thumbnail with its duration. The choice is made by comparing imagePath with the two marker
 * strings. Cells reuse a GridItemHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;

/**
 * 类描述：朋友圈文字+图片的GridAdapter2
 *
 */
public class FriendCircleSendImageAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<ImageItem> items;
    /**
     * Items whose imagePath equals one of these two strings are placeholders rather than files; a
     * real path with the same text would be drawn as the placeholder.
     */
    public String plusMarker = "plus";
    public String exampleMarker = "example";

    public FriendCircleSendImageAdapter(Context context, ArrayList<ImageItem> items2) {
        this.context = context;
        this.items = items2;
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friendcircle_txtimg_gridview_item, null);
            holder = new GridItemHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.friendcircle_item_gridview_item_iv);
            holder.videoInfo = (LinearLayout) convertView.findViewById(R.id.video_info);
            holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        // Hidden before every bind so that a recycled cell that last showed a video does not keep
        // its duration bar. Only the video branch turns it back on.
        holder.videoInfo.setVisibility(View.GONE);
        ImageItem item = items.get(position);

        // The example marker is checked before the plus marker. When both imagePath and videoPath
        // are null, nothing is drawn and the recycled cell keeps its previous picture.
        if (item.imagePath != null && item.imagePath.equals(exampleMarker)) {
            holder.image.setImageResource(R.drawable.m_school_example);
        } else if (item.imagePath != null && item.imagePath.equals(plusMarker)) {
            holder.image.setImageResource(R.drawable.icon_add);
        }
        else{
            try {
                // imagePath wins when both paths are set. The empty URL argument means the loader
                // is given only the local path.
                if (item.imagePath != null) {
                    //显示图片
                    FaceHelper.loadPicByGlide(MyApplication.getInstance(), "", item.imagePath, R.drawable.defaultpic, holder.image);
                } else if(item.videoPath != null){
                    //显示视频
                    FaceHelper.loadPicByGlide(MyApplication.getInstance(), "", item.videoPath, R.drawable.defaultpic, holder.image);
                    holder.videoInfo.setVisibility(View.VISIBLE);
                    holder.videoDuration.setText(item.getDurationText());
                }
            } catch (Exception e) {
                // Any exception while loading is printed, and the cell is still returned.
                e.printStackTrace();
            }
        }

        return convertView;
    }

    static class GridItemHolder {
        ImageView image;
        LinearLayout videoInfo;
        TextView videoDuration;
    }
}
