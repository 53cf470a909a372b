/*
 * Describes one entry of the media picker (a picture, a video or the camera cell) with its file
 * paths, selection flags and video duration. An item counts as a video only when videoPath is
 * non-empty. There is no equals override, so ImageSelection's list lookups match items by
 * identity.
 */
package unnamed;

import java.io.Serializable;

/**
 * 无论是视频还是图片都按照该类进行存储
 *
 */
public class ImageItem implements Serializable {

    /**
     * 图片的唯一ID
     */
    public String imageId;
    public String thumbnailPath;
    /**
     * 原始路径
     */
    public String imagePath;

    /**
     * 是否被选中
     */
    public boolean isSelected = false;
    /**
     * 是否为照相机
     */
    public boolean isCamera = false;
    public boolean fromCamera = false;
    /**
     * 视频需要提供时长
     */
    public long duration;
    /**
     * 视频路径
     */
    public String videoPath;


    public String dateAdded;
    public boolean originalSelected = false;

    @Override
    public String toString() {
        return "ImageItem [imageId=" + imageId + ", imagePath=" + imagePath
                + ", isSelected=" + isSelected + ", isCamera=" + isCamera
                + ", date_added=" + dateAdded + ", fromCamera="
                + fromCamera + ", original_isSelected="
                + originalSelected + "]";
    }

    public boolean isVideo() {
        return !StringUtils.isEmpty(videoPath);
    }

    public String getDurationText() {
        return DateUtils.formatDuration(duration);
    }
}
