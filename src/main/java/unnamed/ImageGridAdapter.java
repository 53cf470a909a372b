/*
 * Fills a grid with picture and video thumbnails for the media picker, plus an optional camera
 * cell, and lets the user toggle items in the shared ImageSelection store. Each tap on a cell's
 * select box updates that store, tells the hosting activity through SelectionListener, and redraws
 * the grid so every box shows its current selection number. The constructor fixes one cell size
 * for all cells from the screen width. Two flags decide when the select box is shown and whether
 * mixing pictures with videos is checked.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_PicPreviewOrSelectActivity;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> items;
    /**
     * Optional; every use checks for null, so the adapter works without one.
     */
    private Fc_PicPreviewOrSelectActivity.SelectionListener selectionListener = null;
    private boolean showSelectBox = true;
    private boolean showSelectBoxAlways = false;
    /**
     * The limit is checked against the size of the global selection, not only against items in
     * this adapter.
     */
    private int maxSelect;

    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * @param context            上下文
     * @param items              图片列表
     * @param maxSelect          最大选择多少张图片
     * @param display_select_box 是否显示选择框
     * @param ignore_max_flag    始终显示选择框，且选择时不检查图片与视频混选
     */
    public ImageGridAdapter(Context context, List<ImageItem> items, int maxSelect, boolean display_select_box,
                            boolean ignore_max_flag) {
        this.context = context;
        this.items = items;
        this.maxSelect = maxSelect;
        this.showSelectBox = display_select_box;
        this.showSelectBoxAlways = ignore_max_flag;

        // Cells are a quarter of the screen wide and 2 dp shorter than they are wide. For example,
        // a 1080 px screen gives a width of 270 px, and if dip2px returns 6 the height is 264 px.
        int selectedBoxSize = BaseActivity.screenWidth / 4;
        final int spLeft = DensityUtil.dip2px(context, 2);
        itemLayoutParams = new RelativeLayout.LayoutParams(selectedBoxSize, selectedBoxSize - spLeft);
        itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    public void setSelectionListener(Fc_PicPreviewOrSelectActivity.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ImageItem item = items.get(position);
        ViewHolder holder;

        View ret;
        if (convertView == null) {
            holder = new ViewHolder();
            ret = View.inflate(context, R.layout.fc_item_image_grid, null);
            holder.imageView = (ImageView) ret.findViewById(R.id.image);
            holder.selectBox = (TextView) ret.findViewById(R.id.isselected);
            holder.cameraView = (LinearLayout) ret.findViewById(R.id.view_camera);
            holder.durationText = (TextView) ret.findViewById(R.id.video_duration);
            holder.videoInfoView = (LinearLayout) ret.findViewById(R.id.video_info);
            ret.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            ret = convertView;
        }

        // 调整图片显示尺寸，防止按照图片大小进行显示出现比例不一致的问题
        holder.imageView.setLayoutParams(itemLayoutParams);
        // The camera cell gets the same size so it lines up with the image cells.
        holder.cameraView.setLayoutParams(itemLayoutParams);

        // Every branch sets the visibility of the select box, the camera view and the video info,
        // because a recycled cell may still show the state of the item it held before.
        if (item.isCamera) {
            // 相机项不加载图片
            holder.imageView.setImageResource(0);

            holder.selectBox.setVisibility(View.GONE);
            holder.cameraView.setVisibility(View.VISIBLE);
            holder.videoInfoView.setVisibility(View.GONE);
        } else {

            holder.cameraView.setVisibility(View.GONE);
            if (item.isVideo()) {
                holder.videoInfoView.setVisibility(View.VISIBLE);
                // Video cells also show the duration text from ImageItem.getDurationText.
                holder.durationText.setText(item.getDurationText());
            } else {
                holder.videoInfoView.setVisibility(View.GONE);
            }

            // showSelectBoxAlways 时始终显示选择框，否则只在图片情况下显示
            if (!showSelectBox) {
                holder.selectBox.setVisibility(View.GONE);
            } else {
                if (showSelectBoxAlways) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    if (item.isVideo()) {
                        holder.selectBox.setVisibility(View.GONE);
                    } else {
                        holder.selectBox.setVisibility(View.VISIBLE);
                    }
                }
            }

            String cachePath = "";
            if (!StringUtils.isEmpty(item.imagePath)) {
                cachePath = item.imagePath;
            }

            // Videos load their frame from videoPath and pictures from imagePath; both pass the
            // same default drawable.
            if (item.isVideo()) {
                FaceHelper.loadPicByGlide(context, "", item.videoPath, R.drawable.fc_select_defalt, holder.imageView);
            } else {
                FaceHelper.loadPicByGlide(context, "", cachePath, R.drawable.fc_select_defalt, holder.imageView);
            }

            // The number is the 1-based order across the whole selection. The third item chosen
            // shows "3", and removing the first renumbers the rest on the next redraw.
            if (ImageSelection.isSelected(item)) {
                holder.selectBox.setSelected(true);
                holder.selectBox.setText((ImageSelection.indexOfSelected(item) + 1) + "");
            } else {
                holder.selectBox.setSelected(false);
                holder.selectBox.setText("");
            }

            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item again by the captured position at tap time.
                    ImageItem item = items.get(position);
                    String path = item.imagePath;

                    // A selected item is deselected. Otherwise it is selected only while fewer
                    // than maxSelect are chosen; with maxSelect 9 and 9 already chosen, the tap
                    // only reports the limit.
                    if (ImageSelection.isSelected(item)) {
                        holder.selectBox.setSelected(false);
                        ImageSelection.removeSelected(item);
                        // 选择状态变化，需要通知Activity作出变化
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(ImageSelection.getSelectedImages()
                                    .size());
                        }
                    } else if (ImageSelection.getSelectedImages().size() < maxSelect) {
                        holder.selectBox.setSelected(true);
                        // With showSelectBoxAlways set, the picture/video mixing check is skipped.
                        // Otherwise ImageSelection may refuse the item and show a toast; the
                        // listener then still gets the unchanged size, and the redraw below
                        // corrects the box set just above.
                        ImageSelection.selectImageWithFlag(item, showSelectBoxAlways);
                        // 选择状态变化，需要通知Activity作出变化
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(ImageSelection.getSelectedImages()
                                    .size());
                        }
                    } else {
                        // 超过最大图片数量限制，通过回调刷新Activity中显示的提示信息

                        if (selectionListener != null) {
                            selectionListener.onSelectionLimitReached();
                        }
                    }

                    // Redraws every visible cell, so numbers and selected states are read again
                    // from ImageSelection rather than kept from the state set on this box.
                    notifyDataSetChanged();
                }
            });

        }

        return ret;
    }

    class ViewHolder {
        private ImageView imageView;
        private TextView selectBox;
        private LinearLayout cameraView;
        private TextView durationText;
        private LinearLayout videoInfoView;
    }

}
