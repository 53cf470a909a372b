package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppConfig2;
import unnamed.GrayscaleFilter;
import unnamed.Logger;
import unnamed.PixelImage;

/**
 * 图片滤镜：给拍好或选好的图片加一种颜色效果后交回。
 * <p>
 * Extras: "image_path" the picture, "data" the chat it is for. With the original effect the
 * picture goes back unchanged; otherwise a filtered copy is written. The result carries
 * "imagepath" (and "data" back).
 */
public class ImageFilterActivity extends BaseActivity {

    static final int FILTER_ORIGINAL = 0;
    static final int FILTER_GRAY = 1;
    static final int FILTER_OLD = 2;
    static final int FILTER_BRIGHT = 3;

    private String imagePath;
    private Bitmap source;
    private Bitmap shown;
    private int filter = FILTER_ORIGINAL;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_image_filter);
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(R.string.image_filter_title);
        ((TextView) findViewById(R.id.image_filter_original)).setText(R.string.image_filter_original);
        ((TextView) findViewById(R.id.image_filter_gray)).setText(R.string.image_filter_gray);
        ((TextView) findViewById(R.id.image_filter_old)).setText(R.string.image_filter_old);
        ((TextView) findViewById(R.id.image_filter_bright)).setText(R.string.image_filter_bright);
        preview = (ImageView) findViewById(R.id.image_filter_preview);
        imagePath = getIntent().getStringExtra("image_path");
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // large photos are shrunk so the longer side stays near 1280 pixels
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longer / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            source = BitmapFactory.decodeFile(imagePath, options);
        }
        if (source == null) {
            toastToMessage(R.string.read_photo_fail);
            finish();
            return;
        }
        applyFilter(FILTER_ORIGINAL);
    }

    /** The color matrix of a filter, or null for the original and the grey (GrayscaleFilter). */
    static ColorMatrix matrixOf(int filter) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filter) {
            case FILTER_OLD:
                matrix.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                return matrix;
            case FILTER_BRIGHT:
                matrix.set(new float[]{
                        1.2f, 0, 0, 0, 20,
                        0, 1.2f, 0, 0, 20,
                        0, 0, 1.2f, 0, 20,
                        0, 0, 0, 1, 0});
                return matrix;
            default:
                return null;
        }
    }

    private void applyFilter(int which) {
        filter = which;
        ColorMatrix matrix = matrixOf(which);
        if (shown != null && shown != source) {
            shown.recycle();
        }
        if (which == FILTER_GRAY) {
            // the grey picture is the app's own GrayscaleFilter's
            PixelImage image = new GrayscaleFilter().apply(new PixelImage(source));
            image.pushPixels();
            shown = image.getOutput();
        } else if (matrix == null) {
            shown = source;
        } else {
            shown = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(shown).drawBitmap(source, 0, 0, paint);
        }
        preview.setImageBitmap(shown);
    }

    private String saveFiltered() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig2.appDir + "/oncon/photos");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, "filter_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            shown.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void done() {
        String path = filter == FILTER_ORIGINAL ? imagePath : saveFiltered();
        if (path == null) {
            toastToMessage(R.string.fail);
            return;
        }
        Intent result = new Intent();
        result.putExtra("imagepath", path);
        result.putExtra("data", getIntent().getStringExtra("data"));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.common_title_TV_right) {
            done();
        } else if (id == R.id.image_filter_original) {
            applyFilter(FILTER_ORIGINAL);
        } else if (id == R.id.image_filter_gray) {
            applyFilter(FILTER_GRAY);
        } else if (id == R.id.image_filter_old) {
            applyFilter(FILTER_OLD);
        } else if (id == R.id.image_filter_bright) {
            applyFilter(FILTER_BRIGHT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown != null && shown != source) {
            shown.recycle();
        }
        if (source != null) {
            source.recycle();
        }
    }
}
