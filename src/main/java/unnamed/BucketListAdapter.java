/*
 * Renders image buckets as list rows, each showing a cover image, the bucket name and, except in
 * the first row, an item count. getView recycles row views through a BucketViewHolder stored as
 * the view's tag, so the findViewById lookups run only when a row is first inflated. The list is
 * held by reference and replaced by updateBuckets. The caller must then call notifyDataSetChanged
 * for the rows to redraw, as BucketPopupWindow does.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

public class BucketListAdapter extends BaseAdapter {

	Context context;
	List<ImageBucket> buckets;

	public BucketListAdapter(Context context,List<ImageBucket> buckets){
		this.context = context;
		this.buckets = buckets;
	}

	public void updateBuckets(List<ImageBucket> buckets){
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position in that case.
		return buckets != null ? buckets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder holder;
		if (convertView == null) {
			holder = new BucketViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fc_popupwindow_image_list, null);
			holder.bucketImage = (ImageView) convertView.findViewById(R.id.image_bucket);
			holder.bucketName = (TextView) convertView.findViewById(R.id.image_list_name);
			holder.bucketCount = (TextView) convertView.findViewById(R.id.image_list_num);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}

		final ImageBucket item = buckets.get(position);
		// Row 0 hides its count. Every other row substitutes its image count into the fc_piece
		// format string, so a bucket of 12 images shows that string with 12 filled in.
		if (position!=0){
			String text = String.format(context.getString(R.string.fc_piece), item.imageList.size());
			holder.bucketCount.setText(""+text);
			holder.bucketCount.setVisibility(View.VISIBLE);
		}else{
			holder.bucketCount.setVisibility(View.GONE);
		}
		holder.bucketName.setText(item.bucketName);
		// The selection marker is hidden on every bind, so a recycled row never carries one over.
		holder.selectedIcon.setVisibility(View.GONE);
		if (item.imageList!=null
				&& item.imageList.size()>0){
			String bm_url;
			if(position !=0 || item.imageList.size() < 2){
				bm_url = item.imageList.get(0).imagePath;
			}else{
				// Row 0 uses its second item as cover when it holds at least two items.
				bm_url = item.imageList.get(1).imagePath;
			}
			// A null or empty path is turned into a non-null string before it is handed to the
			// image loader.
			if (StringUtils.isEmpty(bm_url)){
				bm_url = "";
			}
			FaceHelper.loadPicByGlide(context,"",bm_url,R.drawable.fc_select_defalt,holder.bucketImage);

    	}else{
			// Clearing the bitmap keeps a recycled row from still showing the previous bucket's
			// cover.
			holder.bucketImage.setImageBitmap(null);
		}
		return convertView;
	}

	class BucketViewHolder {
		private ImageView bucketImage;
		private TextView bucketName;
		private TextView bucketCount;
		private ImageView selectedIcon;
	}

}
