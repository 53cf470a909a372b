/*
 * List adapter that shows one row per map, each map holding "name", "path" and "type" (a
 * FileType). Rows are recycled, with a ViewHolder kept in the view tag. bindIcon picks an icon
 * resource from the type and file extension. For image files and apks it also starts an
 * asynchronous thumbnail load, which replaces the icon only if the row still shows the same path.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference: the caller's list is shown directly, not copied.
     */
    private ArrayList<HashMap<String, Object>> items;

    public enum FileType {
        DIR,
        FILE
    }

    static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

    public FileSelectAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder in the tag spares
        // the lookups on reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.app_im_file_select_listitem, null);
            holder.nameView = (TextView) view.findViewById(R.id.app_im_file_select_listitem_name);
            holder.iconView = (ImageView) view.findViewById(R.id.app_im_file_select_listitem_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HashMap<String, Object> item = items.get(i);
        holder.nameView.setText((String) item.get("name"));
        bindIcon(holder, item);
        return view;
    }

    private void bindIcon(final ViewHolder holder, HashMap<String, Object> item) {
        final Object path = item.get("path");
        // Records which path this recycled icon view currently shows; the load callbacks compare
        // against it.
        holder.iconView.setTag(path);
        // Compared by identity with the enum constants; an item with any other or a missing type
        // gets no icon set and keeps the recycled row's image.
        if (FileType.DIR == item.get("type")) {
            // Directories use the icon that ImUtils returns for ".".
            holder.iconView.setImageResource(ImUtils.getFileIconResId("."));
        } else if (FileType.FILE == item.get("type")) {
            // The extension is lowercased, so "PHOTO.JPG" and "photo.jpg" get the same icon.
            String ext = FileUtils.getFileExtension((String) item.get("name")).toLowerCase();
            int bundeIconId = ImUtils.getFileIconResId(ext);
            holder.iconView.setImageResource(bundeIconId);
            final AsyncDrawableLoader loader = AsyncDrawableLoader.getInstance();
            // Image files and apks start with the generic icon and are replaced by a loaded
            // thumbnail; because views are recycled, a late callback is applied only while the
            // icon is still tagged with the same path.
            if (R.drawable.file_img == bundeIconId) {
                loader.loadImage((String) item.get("path"), new AsyncDrawableLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable drawable, String s) {
                        if (path != null && path.equals(holder.iconView.getTag())) {
                            holder.iconView.setImageDrawable(drawable);
                        }
                    }

                }, 3015);
            } else if ("apk".equals(ext)) {
                loader.loadImage((String) item.get("path"), new AsyncDrawableLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable drawable, String s) {
                        if (path != null && path.equals(holder.iconView.getTag())) {
                            holder.iconView.setImageDrawable(drawable);
                        }
                    }

                }, 3024);
            }
        }
    }
}
