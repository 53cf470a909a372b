/*
 * Builds an in-memory index of the device's images and videos from the MediaStore, grouped into
 * ImageBucket objects keyed by bucket id, each holding ImageItem entries. The class is a lazily
 * created singleton. init must be called with a Context before any load, because the queries use
 * the resolver and context it stores. getImageBuckets and getAllBuckets clear the shared static
 * map and reload it when asked to or when nothing has been loaded yet, then return only the
 * non-empty buckets. getImagesFromBuckets and getCameraImages flatten selected buckets into one
 * list sorted newest first by dateAdded. Thumbnail paths come from separate thumbnail queries
 * keyed by media id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalMediaManager {

	/**
	 * Static; cleared before each load, so a refresh rebuilds the buckets.
	 */
	public static HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static LocalMediaManager instance;

	/**
	 * loaded means images are in the map. videosLoaded is true only after getAllBuckets has loaded
	 * both kinds; getImageBuckets resets it to false because its reload drops the videos.
	 */
	boolean loaded = false;
	boolean videosLoaded = false;
	ContentResolver contentResolver;
	Context context;

	public void init(Context context) {
		// Only the first context is kept; later calls to init leave the stored context and
		// resolver as they are.
		if (this.context == null) {
			this.context = context;
			this.contentResolver = context.getContentResolver();
		}
	}

	public static LocalMediaManager getInstance() {
		if (instance == null) {
			instance = new LocalMediaManager();
		}
		return instance;
	}

	private LocalMediaManager() {
	}

	/**
	 * Queries every external image with no filter or sort order and appends the accepted ones to
	 * the shared map. A bucket is created from the first row seen with its id, using that row's
	 * display name.
	 */
	void loadImages() {
		Map<String, String> thumbnailList = getImageThumbnails();
		String[] projection = new String[] { Media._ID, Media.BUCKET_ID,
				Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
				Media.SIZE, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED };
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null);
		// When the query returns no rows, moveToFirst is false and nothing is added.
		if (cursor.moveToFirst()) {
			int _idCol = cursor.getColumnIndexOrThrow(Media._ID);
			int _dataCol = cursor.getColumnIndexOrThrow(Media.DATA);
			int _displayName_Col = cursor
					.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int _title_Col = cursor.getColumnIndexOrThrow(Media.TITLE);
			int _size_Col = cursor.getColumnIndexOrThrow(Media.SIZE);
			int _bucketDisplayName_Col = cursor
					.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int _bucketId_Col = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
			int _picasaId_Col = cursor.getColumnIndexOrThrow(Media.PICASA_ID);
			int _date_added = cursor.getColumnIndexOrThrow(Media.DATE_ADDED);
			int icount = 0;
			icount = cursor.getCount();
			do {
				String id = cursor.getString(_idCol);
				String displayName = cursor.getString(_displayName_Col);
				String data = cursor.getString(_dataCol);
				String title = cursor.getString(_title_Col);
				String size = cursor.getString(_size_Col);
				String bucketName = cursor.getString(_bucketDisplayName_Col);
				String bucketId = cursor.getString(_bucketId_Col);
				String picasaId = cursor.getString(_picasaId_Col);
				String date_added = cursor.getString(_date_added);

				// The bucket is created before the file checks below, so a folder whose files are
				// all rejected still leaves an empty bucket in the map. The getters filter such
				// buckets out.
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					buckets.put(bucketId, bucket);
					bucket.imageList = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
				}
				if (!StringUtils.isEmpty(data)) {
					File image = new File(data);
					// A row is skipped if its path is empty, the file is missing, MediaFileUtils
					// does not accept it as an image, or it is unreadable or zero bytes long.
					if (image.exists() && MediaFileUtils.isImage(image, image.getName())) {
						boolean isImage = true;
						if (isImage && image.canRead() && image.length() > 0) {
							// the file's last-modified time replaces date_added when present
							String mediatype = String.valueOf(image
									.lastModified());
							ImageItem imageItem = new ImageItem();
							imageItem.imageId = id;
							imageItem.imagePath = data;
							// getImageThumbnails never returns null, but the lookup yields null
							// when no thumbnail row has this id.
							if (thumbnailList != null) {
								imageItem.thumbnailPath = thumbnailList
										.get(imageItem.imageId);
							}
							imageItem.dateAdded = date_added;
							// String.valueOf of a long is never empty, so this branch always runs,
							// and dateAdded ends up as the file's last-modified time in
							// milliseconds.
							if (!StringUtils.isEmpty(mediatype)) {
								imageItem.dateAdded = mediatype;
							}
							imageItem.isCamera = false;
							imageItem.isSelected = false;
							bucket.imageList.add(imageItem);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * With refresh false the condition reduces to !loaded, so only the first call, or a call with
	 * refresh true, reloads. The reload clears the static map that getAllBuckets also fills, which
	 * is why videosLoaded is reset.
	 */
	public List<ImageBucket> getImageBuckets(boolean refresh) {
		if (refresh || (!refresh && !loaded)) {
			buckets.clear();
			loadImages();
			loaded = true;
			videosLoaded = false;
		}
		// Only buckets with at least one item are returned. HashMap iteration order is
		// unspecified, so the order of the buckets is not stable between loads.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>(buckets.size());
		if (buckets != null) {
			for (Map.Entry<String, ImageBucket> entry : buckets.entrySet()) {
				ImageBucket bucket = entry.getValue();
				if (bucket != null && bucket.imageList != null
						&& bucket.imageList.size() > 0) {
					tmpList.add(bucket);
				}
			}
		}
		return tmpList;
	}

	/**
	 * Merges the items of every non-empty bucket given, then sorts them in descending order of
	 * dateAdded.
	 */
	public List<ImageItem> getImagesFromBuckets(List<ImageBucket> buckets) {
		List<ImageItem> imageList = new ArrayList<ImageItem>();
		if (buckets != null) {
			for (int i = 0; i < buckets.size(); i++) {
				ImageBucket bucket = buckets.get(i);
				if (bucket != null && bucket.imageList != null
						&& bucket.imageList.size() > 0) {
					imageList.addAll(bucket.imageList);
				}
			}
		}
		Collections.sort(imageList, new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareItems((ImageItem) object1, (ImageItem) object2);
            }

            public int compareItems(ImageItem menuitem1, ImageItem menuitem2) {
            	// The operands are swapped (second item compared with first), so larger values,
            	// which are newer timestamps, come first. For example, items dated 5 and 9 sort as
            	// 9, 5.
            	return StringUtils.toComparable(menuitem2.dateAdded).compareTo(StringUtils.toComparable(menuitem1.dateAdded));
            }
        });
		return imageList;
	}

	/**
	 * Keeps only buckets named Camera, Screenshots or OnconImages, ignoring case, and sorts their
	 * items newest first in the same way as getImagesFromBuckets.
	 */
	public List<ImageItem> getCameraImages(List<ImageBucket> buckets) {
		List<ImageItem> imageList = new ArrayList<ImageItem>();
		if (buckets != null) {
			for (int i = 0; i < buckets.size(); i++) {
				ImageBucket bucket = buckets.get(i);
				if (bucket != null
						&& bucket.imageList != null
						&& bucket.imageList.size() > 0
				) {
					if ((bucket.bucketName.equalsIgnoreCase("Camera")
							|| bucket.bucketName.equalsIgnoreCase("Screenshots") || bucket.bucketName
								.equalsIgnoreCase("OnconImages"))) {
						imageList.addAll(bucket.imageList);
					}
				}
			}
		}
		Collections.sort(imageList, new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareItems((ImageItem) object1, (ImageItem) object2);
            }

            public int compareItems(ImageItem menuitem1, ImageItem menuitem2) {
            	return StringUtils.toComparable(menuitem2.dateAdded).compareTo(StringUtils.toComparable(menuitem1.dateAdded));
            }
        });
		return imageList;
	}
	
	/**
	 * Reloads when refresh is true or videos have not yet been loaded. Images are loaded before
	 * videos into the same map, so a folder holding both becomes one bucket with its images listed
	 * first.
	 */
	public List<ImageBucket> getAllBuckets(boolean refresh) {
		if (refresh || (!refresh && !videosLoaded)) {
			buckets.clear();
			loadImages();
			loadVideos();
			loaded = true;
			videosLoaded = true;
		}
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>(buckets.size());
		if (buckets != null) {
			for (Map.Entry<String, ImageBucket> entry : buckets.entrySet()) {
				ImageBucket bucket = entry.getValue();
				if (bucket != null && bucket.imageList != null
						&& bucket.imageList.size() > 0) {
					tmpList.add(bucket);
				}
			}
		}
		return tmpList;
	}

	/**
	 * Mirrors loadImages for videos. It stores the path in videoPath rather than imagePath,
	 * accepts files through MediaFileUtils.isVideo and records each video's duration.
	 */
	void loadVideos() {
		Map<String, String> thumbnailList = getVideoThumbnails();
		String[] projection = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION };
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null);
		if (cursor.moveToFirst()) {
			int _idCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int _dataCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int _displayName_Col = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			int _title_Col = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
			int _size_Col = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int _bucketDisplayName_Col = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int _bucketId_Col = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
			int _date_added = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
			int _duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			int icount = 0;
			icount = cursor.getCount();
			do {
				String id = cursor.getString(_idCol);
				String displayName = cursor.getString(_displayName_Col);
				String data = cursor.getString(_dataCol);
				String title = cursor.getString(_title_Col);
				String size = cursor.getString(_size_Col);
				String bucketName = cursor.getString(_bucketDisplayName_Col);
				String bucketId = cursor.getString(_bucketId_Col);
				String date_added = cursor.getString(_date_added);
				long duration = cursor.getLong(_duration);

				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					buckets.put(bucketId, bucket);
					bucket.imageList = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
				}
				if (!StringUtils.isEmpty(data)) {
					File image = new File(data);
					// The same skip rules as for images apply: empty path, missing file,
					// unreadable or zero-length file, or not recognized as a video.
					if (image.exists() && image.canRead() && image.length() > 0
							&& MediaFileUtils.isVideo(image, image.getName())) {
						String mediatype = String.valueOf(image.lastModified());
						ImageItem imageItem = new ImageItem();
						imageItem.imageId = id;
						imageItem.videoPath = data;
						if (thumbnailList != null) {
							imageItem.thumbnailPath = thumbnailList
									.get(imageItem.imageId);
						}
						// A video with no thumbnail row, or an empty thumbnail path, gets the
						// default thumbnail path from DefaultBucketNames, so every video item has
						// a thumbnail path set.
						if (StringUtils.isEmpty(imageItem.thumbnailPath)) {
							imageItem.thumbnailPath = DefaultBucketNames.getDefaultThumbnailPath(context);
						}
						imageItem.dateAdded = date_added;
						if (!StringUtils.isEmpty(mediatype)) {
							imageItem.dateAdded = mediatype;
						}
						imageItem.duration = duration;
						imageItem.isCamera = false;
						imageItem.isSelected = false;
						bucket.imageList.add(imageItem);
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Reads every image thumbnail row and maps each image_id, as a string, to its thumbnail path.
	 * The rows are sorted by path in descending order. When one image has several thumbnails,
	 * later puts overwrite earlier ones, so the alphabetically smallest path wins.
	 */
	public Map<String, String> getImageThumbnails() {
		Map<String, String> list = new HashMap<String, String>();
		String thumb_id = "image_id";
		String thumb_data = "_data";
		ContentResolver cr = context.getContentResolver();
		String[] thumbColumns = new String[] { "_id", thumb_id, thumb_data };
		String orderBy = "_data desc ";
		Cursor cursor = cr.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
				null, null, orderBy);
		// A null cursor or one with no rows yields an empty map, never null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int col_id = cursor.getColumnIndex("_id");
				int col_image_id = cursor.getColumnIndex(thumb_id);
				int col_thumbnail = cursor.getColumnIndex(thumb_data);
				int id = cursor.getInt(col_id);
				int image_id = cursor.getInt(col_image_id);
				String thumbPath = cursor.getString(col_thumbnail);
				// The int id is turned into a string so it matches the string id read in
				// loadImages; image_id 42 becomes the key "42".
				list.put("" + image_id, thumbPath);
			}
		}
		return list;
	}

	/**
	 * Same as getImageThumbnails but for video thumbnails, keyed by video id. Rows come in
	 * ascending _id order, so for a video with several thumbnails the row with the highest _id
	 * wins.
	 */
	public Map<String, String> getVideoThumbnails() {
		Map<String, String> list = new HashMap<String, String>();
		String thumb_id = MediaStore.Video.Thumbnails.VIDEO_ID;
		String thumb_data = MediaStore.Video.Thumbnails.DATA;
		String[] projection = { "_id", thumb_id, thumb_data };
		ContentResolver cr = context.getContentResolver();
		String orderBy = "_id ASC";
		Cursor cursor = MediaStore.Images.Media.query(cr,
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, orderBy);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int col_id = cursor.getColumnIndex("_id");
				int col_video_id = cursor.getColumnIndex(thumb_id);
				int col_thumbnail = cursor.getColumnIndex(thumb_data);
				int id = cursor.getInt(col_id);
				int video_id = cursor.getInt(col_video_id);
				String thumbPath = cursor.getString(col_thumbnail);
				list.put("" + video_id, thumbPath);
			}
		}
		return list;
	}
	
}
