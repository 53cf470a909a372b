package com.renvoria.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvoria.cameralibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.CameraMediaFiles;

/**
 * The album grid: the first cell opens the camera, the others show the thumbnails of the root
 * folder, newest first, each cell tagged with its thumbnail path. When editable, a cell's box
 * selects it, up to the selection limit.
 */
public class AlbumGridView extends GridView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Set<String> keys);

        void onSelectLimitExceeded();
    }

    private final List<String> paths = new ArrayList<String>();
    private final Set<String> selected = new LinkedHashSet<String>();
    private boolean editable;
    private OnCheckedChangeListener listener;
    private int needSelect = Integer.MAX_VALUE;
    private final AlbumAdapter adapter = new AlbumAdapter();

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setAdapter(adapter);
    }

    /** Lists the thumbnails of the root folder whose names end in the suffix. */
    public void loadData(String rootPath, String suffix) {
        paths.clear();
        List<File> files = CameraMediaFiles.listFiles(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_THUMBNAIL, rootPath), suffix);
        if (files != null) {
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
        }
        selected.retainAll(paths);
        adapter.notifyDataSetChanged();
    }

    public void setEditable(boolean editable, OnCheckedChangeListener listener) {
        this.editable = editable;
        this.listener = listener;
        adapter.notifyDataSetChanged();
    }

    /** The most cells that may be selected at once. */
    public void setNeed_select(int count) {
        needSelect = count;
    }

    public List<String> getSelectedItems() {
        return new ArrayList<String>(selected);
    }

    void toggle(String path, CheckBox box) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= needSelect) {
            box.setChecked(false);
            if (listener != null) {
                listener.onSelectLimitExceeded();
            }
            return;
        } else {
            selected.add(path);
        }
        box.setChecked(selected.contains(path));
        if (listener != null) {
            listener.onCheckedChanged(new LinkedHashSet<String>(selected));
        }
    }

    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : paths.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getResources().getDimensionPixelSize(R.dimen.thumbnail_imageview_size);
            FrameLayout cell = new FrameLayout(getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(getContext());
            image.setId(R.id.imgThumbnail);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (position == 0) {
                image.setImageResource(R.drawable.icon_rec);
                image.setScaleType(ImageView.ScaleType.CENTER);
                return cell;
            }
            final String path = paths.get(position - 1);
            cell.setTag(path);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(R.drawable.ic_error);
            }
            if (path.contains("video")) {
                ImageView videoIcon = new ImageView(getContext());
                videoIcon.setId(R.id.videoicon);
                videoIcon.setImageResource(R.drawable.icon_video);
                cell.addView(videoIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER));
            }
            if (editable) {
                final CheckBox box = new CheckBox(getContext());
                box.setId(R.id.isselected);
                box.setChecked(selected.contains(path));
                box.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(path, box);
                    }
                });
                cell.addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.TOP | android.view.Gravity.END));
            }
            return cell;
        }
    }
}
