/*
 * Supplies grid cells for a list of AdvertiseImage entries. Each cell shows the entry's thumbnail,
 * loaded through FaceHelper.loadPicByGlide from a remote URL and a local cache path both built
 * from thumbUrl, plus a play icon whose visibility follows one adapter-wide flag. Views are
 * recycled through an ImageItemHolder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;

/**
 * 广告图
 *
 */
public class AdvertiseImageAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<AdvertiseImage> items;
    /**
     * Shared by every cell. setShowPlay does not call notifyDataSetChanged, so cells already on
     * screen keep their icon state until they are next bound.
     */
    private boolean showPlay = false;

    public AdvertiseImageAdapter(Context context, ArrayList<AdvertiseImage> items2) {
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
        ImageItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friendcircle_item_gridview_item, null);
            holder = new ImageItemHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.friendcircle_item_gridview_item_iv);
            holder.play = (ImageView) convertView
                    .findViewById(R.id.play);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // Unlike getCount, this does not guard against a null items list; the list view only asks
        // for positions below getCount, which is 0 when items is null.
        AdvertiseImage item = items.get(position);

        // Both strings put the same relative thumbUrl after a different prefix, the remote media
        // base and the local image cache directory. An empty or null thumbUrl gives two empty
        // strings instead of a bare prefix.
        String url = StringUtils.isEmpty(item.thumbUrl)?"":(AppConfig2.circleMediaUrl+item.thumbUrl);
        String path = StringUtils.isEmpty(item.thumbUrl)?"":(LogTags.imageCacheDir+item.thumbUrl);
        FaceHelper.loadPicByGlide(MyApplication.getInstance(), url,path, R.drawable.defaultpic, holder.image);
        // Set in both branches because a recycled view may still carry the previous cell's
        // visibility.
        if(showPlay){
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ImageItemHolder {
        ImageView image;
        ImageView play;
    }

    public void setShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
    }
}
