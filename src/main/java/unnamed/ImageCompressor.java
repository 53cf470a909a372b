/*
 * Loads pictures from disk at reduced size and writes them back as JPEG files kept near a size
 * limit. loadThumbnail picks sampling bounds for thumbnail or normal mode and tries
 * readExifThumbnail for JPEG paths, which decodes either the embedded EXIF preview or the whole
 * file; otherwise it falls back to a plain sampled decode. Both routes get their sample factor
 * from calculateSampleSize over calculateRawSampleSize. saveCompressedImage joins loadThumbnail
 * with compressToLimit to write a file aimed at about 20 KB or 100 KB. decodeScaledBitmap and
 * saveDrawPicture are separate paths for fitting a picture to screen bounds and saving a drawn
 * bitmap to external storage.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor
{
	public static Bitmap loadThumbnail(String path, int screenSize, boolean thumbnail)
	{
		// Thumbnail mode bounds a side to 96 and the area to 128*128 pixels; normal mode bounds a
		// side to 320 and the area to 196608 pixels (for example 512*384).
		int maxSide;
		int maxPixels;
		if (thumbnail)
		{
			maxSide = 96;
			maxPixels = 128 * 128;
		}
		else
		{
			maxSide = 320;
			maxPixels = 196608;
		}
		DecodeResult result = new DecodeResult();
		Bitmap bitmap= null;
		// Only the lower-case .jpg and .jpeg endings try the EXIF route. For them
		// readExifThumbnail already decodes the full file when the preview is too small, so the
		// block below runs for other formats or after a failed decode.
		if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
		{
			readExifThumbnail(path, maxSide, maxPixels, result);
			bitmap = result.bitmap;
		}

		// 缩略图读取失败时直接解码原图
		if (bitmap == null)
		{
			FileInputStream fileInputStream = null;
			try
			{
				fileInputStream = new FileInputStream(path);
				FileDescriptor fd = fileInputStream.getFD();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inJustDecodeBounds = true;
				if ((options.mCancel) || (options.outWidth == -1) || (options.outHeight == -1))
				{
					return null;
				}
				BitmapFactory.decodeFile(path, options);
				// The bounds pass fills outWidth and outHeight, from which the sample factor is
				// computed; the second pass then decodes real pixels at that factor.
				options.inSampleSize = calculateSampleSize(options, maxSide, maxPixels);
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The open descriptor is decoded first, and the path is tried again if that gives
				// null.
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
				if (bitmap == null)
				{
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
			catch (Throwable e)
			{
				// Any Throwable, including running out of memory, is logged and turns into a null
				// result.
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
				return null;
			}
			finally
			{
				if (fileInputStream != null)
				{
					try
					{
						fileInputStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return bitmap;
	}

	private static int calculateSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels)
	{
		// The raw factor is rounded up to a power of two when it is 8 or less, otherwise up to a
		// multiple of 8, then halved with a floor of 1. For example, raw 3 becomes 4 then 2, raw 9
		// becomes 16 then 8, and raw 1 becomes 1 then 0 then 1.
		int initialSize = calculateRawSampleSize(options, maxSide, maxPixels);
		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		roundedSize /= 2;
		if (roundedSize < 1)
		{
			roundedSize = 1;
		}

		return roundedSize;
	}

	/**
	 * Computes the raw sample size from the side length and the maximal
	 * number of pixels. Either constraint may be passed as -1 to ignore it.
	 */
	private static int calculateRawSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels)
	{
		// For a 4000×3000 picture in normal mode, lowerBound = ceil(sqrt(12,000,000/196608)) = 8
		// and upperBound = min(12, 9) = 9, so 9 is returned. calculateSampleSize then turns that
		// into 8, for a 500×375 decode.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		// upperBound is the largest factor that keeps both sides at least maxSide; lowerBound is
		// the smallest factor that brings the area down to maxPixels or below.
		int upperBound = (maxSide == -1) ? 128 : (int) Math.min(Math.floor(w / maxSide), Math.floor(h / maxSide));

		// A picture narrower than maxSide gives upperBound 0, so lowerBound, which is at least 1
		// for a non-empty picture, is returned.
		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits active the side bound wins, giving the coarsest factor that still keeps
		// each side at maxSide or more.
		if ((maxPixels == -1) && (maxSide == -1))
		{
			return 1;
		}
		else if (maxSide == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	/**
	 * Output of readExifThumbnail: bitmap is set on both routes, while bytes, width and height are
	 * filled only when the EXIF preview decoded.
	 */
	static class DecodeResult
	{
		public byte[] bytes;
		public Bitmap bitmap;
		public int width;
		public int height;

		private DecodeResult()
		{
		}
	}

	/**
	 * Decodes into result.bitmap either the EXIF preview or the whole file, whichever is wider
	 * after sampling, with the preview winning ties. For example, a 160-wide preview keeps sample
	 * 1 (160) while a 4000-wide file samples by 8 (500), so the file is decoded.
	 */
	private static void readExifThumbnail(String path, int maxSide, int maxPixels, DecodeResult result)
	{
		if (path == null)
		{
			return;
		}

		byte[] data = null;
		Bitmap bitmap = null;
		try
		{
			ExifInterface exif = new ExifInterface(path);
			if (exif != null)
			{
				// A missing or unreadable EXIF block leaves data null, and then only the full file
				// is considered.
				data = exif.getThumbnail();
			}
		}
		catch (IOException e) 
		{
		}

		BitmapFactory.Options exifOptions = new BitmapFactory.Options();
		BitmapFactory.Options fullOptions = new BitmapFactory.Options();
		int exifScale = 0;
		int fullScale = 0;

		if (data != null)
		{
			exifOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, exifOptions);
			exifOptions.inSampleSize = calculateSampleSize(exifOptions, maxSide, maxPixels);
			// Widths after sampling are the measure the two sources are compared on.
			exifScale = exifOptions.outWidth / exifOptions.inSampleSize;
		}
		fullOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, fullOptions);
		fullOptions.inSampleSize = calculateSampleSize(fullOptions, maxSide, maxPixels);
		fullScale = fullOptions.outWidth / fullOptions.inSampleSize;

		if (data != null && exifScale >= fullScale)
		{
			int width = exifOptions.outWidth;
			int height = exifOptions.outHeight;
			exifOptions.inJustDecodeBounds = false;
			// The same options are reused with their sample factor and with bounds-only mode
			// switched off, so this pass returns pixels.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, exifOptions);
			result.bitmap = bitmap;
			if (bitmap != null)
			{
				result.bytes = data;
				result.width = width;
				result.height = height;
			}
		}
		else
		{
			fullOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, fullOptions);
			result.bitmap = bitmap;
		}
	}

	/**
	 * Writes the sampled picture from orignalPath to path as JPEG. It returns false when nothing
	 * decodes or any step throws, for example for a path with no parent directory.
	 */
	public static boolean saveCompressedImage(String path, String orignalPath, int scrWidth, boolean isThumbnail)
	{
		Bitmap bitmap = null;
		FileOutputStream outputStream = null;
		try
		{

			bitmap = loadThumbnail(orignalPath, scrWidth, isThumbnail);
			if (bitmap == null)
			{
				return false;
			}

			File singleFile = new File(path);
			File fileParent = singleFile.getParentFile();
			// If mkdirs fails, opening the stream below throws and the method returns false.
			if (!fileParent.exists())
			{
				fileParent.mkdirs();
			}

			outputStream = new FileOutputStream(path);
			byte[] imgBuff = null;
			if (isThumbnail)
			{
				imgBuff = compressToLimit(bitmap, 20);
			}
			else
			{
				imgBuff = compressToLimit(bitmap, 100);
			}

			// A null buffer from compressToLimit leaves the file created but empty.
			if (imgBuff != null)
			{
				outputStream.write(imgBuff);
				outputStream.flush();
			}
			return true;
		}
		catch (Throwable e)
		{
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			return false;
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Encodes at quality 100, then, while the output is over sizeLimit KB, retries at 80, 70 and
	 * so on down to 10, then 9 down to 1. The size is counted in whole KB, so a 20 KB limit
	 * accepts up to 21503 bytes. The last attempt is returned even if it is still over the limit.
	 */
	private static byte[] compressToLimit(Bitmap bitmap, int sizeLimit)
	{
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		byte[] buff = null;
		try
		{
			int scale = 100;
			bitmap.compress(CompressFormat.JPEG, scale, byteOutputStream);
			int valueSize = 90;
			while (byteOutputStream.toByteArray().length / 1024 > sizeLimit)
			{
				if (valueSize > 10)
				{
					valueSize = valueSize - 10;
					byteOutputStream.reset();
					bitmap.compress(CompressFormat.JPEG, valueSize, byteOutputStream);
				}
				else if (valueSize > 1)
				{
					valueSize = valueSize - 1;
					byteOutputStream.reset();
					bitmap.compress(CompressFormat.JPEG, valueSize, byteOutputStream);
				}
				else
				{
					break;
				}
			}

			buff = byteOutputStream.toByteArray();
		}
		catch (Throwable e)
		{
			// A failure while encoding is shown as a short toast as well as logged, and null is
			// returned.
			Toast.makeText(MyApplication.getInstance(), R.string.image_compress_fail, Toast.LENGTH_SHORT).show();
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			return null;
		}
		finally
		{
			if (byteOutputStream != null)
			{
				try
				{
					byteOutputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return buff;
	}

	/**
	 * 等比例缩放获取Bitmap
	 */
	public static Bitmap decodeScaledBitmap(String filePath, float sh, float sw)
	{

		// sh and sw are the height and width bounds, and sh 0 means 800×480. The sample factor is
		// the integer quotient of the longer side over its bound; for example, a 3000×2000 picture
		// with sw 480 gives 6. Any failure returns null.
		Bitmap b = null;
		try
		{
			// 快速获取WH
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns null and only fills outWidth and
			// outHeight.
			b = BitmapFactory.decodeFile(filePath, opts);
			opts.inJustDecodeBounds = false;
			int oriHeight = opts.outHeight;
			int oriWidth = opts.outWidth;
			if (sh == 0)
			{
				sh = 800.0f;
				sw = 480.0f;
			}
			int sample = 1;
			// Square images are sampled by their width.
			if (oriWidth >= oriHeight && oriWidth > sw)
			{
				sample = (int) (opts.outWidth / sw);
			}
			else if (oriWidth < oriHeight && oriHeight > sh)
			{
				sample = (int) (opts.outHeight / sh);
			}
			opts.inSampleSize = sample > 0 ? sample : 1;
			b = BitmapFactory.decodeFile(filePath, opts);
			// Recompression keeps the pixel size and may lower the quality.
			b = recompressBitmap(b);
		}
		catch (Throwable e)
		{
			b = null;
		}
		return b;
	}

	private static Bitmap recompressBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream sw = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, sw);
		int a = 100;
		// Recompresses until the output is at most 100 KB or quality 0 has been tried, lowering the quality by 10 each time.
		while (sw.toByteArray().length / 1024 > 100 && a >= 0)
		{
			sw.reset();
			bitmap.compress(CompressFormat.JPEG, a, sw);
			a = a - 10;
		}

		// Returns a new bitmap decoded from the last JPEG bytes, so it has the input's dimensions
		// but no transparency.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(sw.toByteArray()), null, null);
	}

	/**
	 * 检查扩展存储是否已准备好
	 */
	private static boolean isExternalStorageReady()
	{
		// True only for the fully mounted state; read-only media leave writable false, so the
		// result is false.
		boolean readable = false;
		boolean writable = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			readable = true;
			writable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			readable = true;
		}

		return readable && writable;
	}

	public static String saveDrawPicture(Bitmap bitmap, Context context)
	{
		// Returns the full saved path, or an empty string when storage is not writable or the
		// write throws an IOException.
		String path = "";
		// The name is the current time in milliseconds, so two saves in the same millisecond share
		// one file and the second overwrites the first.
		String fileName = System.currentTimeMillis() + ".jpg";
		String imagePath = Environment.getExternalStorageDirectory() + "/" + AppConfig2.picFolder + "/oncon/photos/drawpics/";
		try
		{

			if (isExternalStorageReady())
			{
				File file = new File(imagePath);
				if (!file.exists())
				{
					file.mkdirs();
				}

				File saveFile = new File(file, fileName);
				FileOutputStream fos = new FileOutputStream(saveFile);
				// The drawing is stored at JPEG quality 100 with no size limit.
				bitmap.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				path = imagePath + fileName;
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return path;
	}
}
