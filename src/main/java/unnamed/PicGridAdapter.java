package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

/**
 * The picture grid of a friend-circle item: one thumbnail a picture, fetched from the media server
 * and kept in the friend-circle picture folder under its file name. Pictures open the viewer only
 * while the grid is clickable.
 */
public class PicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<AdvertiseImage> images;
    private boolean clickable = true;

    public PicGridAdapter(Context context, List<AdvertiseImage> images) {
        this.context = context;
        this.images = images;
    }

    /** Whether tapping a picture opens the viewer (the grid's item clicks are let through). */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return clickable;
    }

    @Override
    public boolean isEnabled(int position) {
        return clickable;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friendcircle_item_gridview_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.friendcircle_item_gridview_item_iv);
        String name = thumbName(images.get(position));
        if (StringUtils.isEmpty(name)) {
            imageView.setImageResource(R.drawable.defaultpic);
        } else {
            String url = name.startsWith("http") ? name : AppConfig2.circleMediaUrl + name;
            String local = LogTags.imageCacheDir + name.substring(name.lastIndexOf('/') + 1);
            FaceHelper.loadPicByGlide(context, url, local, R.drawable.defaultpic, imageView);
        }
        return convertView;
    }

    /** The smallest form of the picture the item names. */
    static String thumbName(AdvertiseImage image) {
        if (image == null) {
            return "";
        }
        String[] names = {image.small, image.thumbUrl, image.medium, image.fileName, image.source, image.photoUrl};
        for (String name : names) {
            if (!StringUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }
}
