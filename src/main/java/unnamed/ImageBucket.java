/*
 * Holds one named group of ImageItems along with a count. toString prints both the stored count
 * and the list's size, which are kept separately.
 */
package unnamed;

import java.util.List;

/**
 * 封装分组的图片信息
 *
 */
public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

    public ImageBucket() {
        super();
    }

    @Override
    public String toString() {
        return "ImageBucket [count=" + count + ", bucketName=" + bucketName + ", imageList.size()=" + imageList.size() + "]";
    }

}
