/*
 * Holds bitmaps in memory keyed by URL and evicts the least recently used ones once their summed
 * byte size passes a limit. The map keeps access order, so reads and writes move an entry to its
 * end. putBitmap updates the running total and then trimToSize removes entries from the front.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 *描述:<p>
 *用于存储bitmap在手机内存中，作为一级缓存。
 *使用LinkedHashMap来实现LRU。
 */
public class BitmapCache {
	
	//将LinkedHashMap的这个构造函数和accessOrder设为true
	private Map<String, Bitmap> cache = Collections.synchronizedMap(
	        new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	//缓存大小
	private long currentSize = 0; 
	private long maxSize = 1000000; 
	
    public BitmapCache() {  
        //计算手机分配给应用程序的内存的1/10
        setMaxSize(Runtime.getRuntime().maxMemory()/10);  
    }
    
    public void setMaxSize(long newMaxSize) {
        maxSize = newMaxSize;
    }
    
    
	//从缓存中取出bitmap
	public Bitmap getBitmap(String url) {
		try {
			if (!cache.containsKey(url))
				return null;
			return cache.get(url);
		} catch (NullPointerException ex) {
			return null;
		}
	}
	
	//将bitmap存放在缓存中
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			// Subtracting the old bitmap's size first keeps the total counting each key once when
			// a URL is replaced.
			if (cache.containsKey(url))
		          currentSize -= sizeOf(cache.get(url));
			cache.put(url, bitmap);
			currentSize += sizeOf(bitmap);  
            trimToSize();
		} catch (Throwable th) {}
	}
	
	/** 
     * Remove the eldest entries until the total of remaining entries is at or 
     * below the maximum size. 
     */  
    private void trimToSize() {
        if (currentSize > maxSize) {
            // Iteration starts at the least recently accessed entry, so the loop evicts the oldest
            // first and stops once back within the limit.
            Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                currentSize -= sizeOf(entry.getValue());
                iterator.remove();
                
                if (currentSize <= maxSize) {
                    break;
                }
            }
        }
    }
	
    long sizeOf(Bitmap bitmap) {  
        if (bitmap == null) {  
            return 0;  
        } 
        // A 100x50 ARGB_8888 bitmap has 400 row bytes, giving 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
