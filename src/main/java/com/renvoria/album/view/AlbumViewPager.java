package com.renvoria.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoria.cameralibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraMediaFiles;

/**
 * Pages through the album one medium at a time: the picture of each thumbnail (its image of the
 * same name when there is one), and for a video a play button that hands the video to the listener.
 */
public class AlbumViewPager extends ViewPager {

    public interface OnPlayVideoListener {
        void onPlayVideo(String path);
    }

    private final List<File> thumbnails = new ArrayList<File>();
    private String rootPath;
    private MatrixImageView.OnSingleTapListener singleTapListener;
    private OnPlayVideoListener playVideoListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnPlayVideoListener(OnPlayVideoListener listener) {
        playVideoListener = listener;
    }

    /** Loads the album of the root folder and opens at the medium named showName (no extension), or the first. */
    public void loadAlbum(String rootPath, String showName, TextView countView) {
        this.rootPath = rootPath;
        thumbnails.clear();
        List<File> files = CameraMediaFiles.listFiles(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_THUMBNAIL, rootPath), ".jpg");
        if (files != null) {
            thumbnails.addAll(files);
        }
        setAdapter(new AlbumAdapter());
        int current = 0;
        for (int i = 0; showName != null && i < thumbnails.size(); i++) {
            if (CameraMediaFiles.baseName(thumbnails.get(i)).equals(showName)) {
                current = i;
                break;
            }
        }
        setCurrentItem(current, false);
        if (countView != null) {
            countView.setText(thumbnails.isEmpty() ? "0/0" : (current + 1) + "/" + thumbnails.size());
        }
    }

    /** Deletes the medium shown; the new counter text, or null when there was nothing to delete. */
    public String deleteCurrentItem() {
        if (thumbnails.isEmpty()) {
            return null;
        }
        int position = getCurrentItem();
        File thumbnail = thumbnails.remove(position);
        CameraMediaFiles.deleteFile(thumbnail.getAbsolutePath(), getContext());
        setAdapter(new AlbumAdapter());
        if (thumbnails.isEmpty()) {
            return "0/0";
        }
        position = Math.min(position, thumbnails.size() - 1);
        setCurrentItem(position, false);
        return (position + 1) + "/" + thumbnails.size();
    }

    /** The file of kind beside the thumbnail with the same name, or null. */
    private File sibling(File thumbnail, int kind) {
        List<File> files = CameraMediaFiles.listFiles(CameraMediaFiles.getMediaDir(getContext(), kind, rootPath), null);
        if (files != null) {
            String name = CameraMediaFiles.baseName(thumbnail);
            for (File f : files) {
                if (CameraMediaFiles.baseName(f).equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Decodes the picture sampled down so that its longer side still covers the longer side of the screen. */
    private Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int target = Math.max(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (target > 0 && longer / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    class AlbumAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return thumbnails.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            File thumbnail = thumbnails.get(position);
            FrameLayout page = new FrameLayout(getContext());
            MatrixImageView image = new MatrixImageView(getContext());
            image.setId(R.id.image);
            image.setOnSingleTapListener(singleTapListener);
            File video = thumbnail.getName().contains("video") ? sibling(thumbnail, CameraMediaFiles.TYPE_VIDEO) : null;
            File picture = video == null ? sibling(thumbnail, CameraMediaFiles.TYPE_IMAGE) : null;
            String shown = (picture != null ? picture : thumbnail).getAbsolutePath();
            image.setImageBitmap(decodeSampled(shown));
            page.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (video != null) {
                final String videoPath = video.getAbsolutePath();
                ImageView play = new ImageView(getContext());
                play.setImageResource(R.drawable.btn_play_vedio);
                play.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playVideoListener != null) {
                            playVideoListener.onPlayVideo(videoPath);
                        }
                    }
                });
                page.addView(play, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
