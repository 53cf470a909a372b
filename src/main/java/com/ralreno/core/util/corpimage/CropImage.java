package com.ralreno.core.util.corpimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture given as the intent's data to the asked aspect (aspectX:aspectY, the middle
 * of the picture) and size (outputX x outputY), round when circleCrop is "true". Done returns the
 * cropped picture as a file Uri in the result's data; cancel returns nothing.
 * <p>
 * The callers pick a new picture whenever a result comes back without one; fromCrop and
 * skipNextResult tell them that this result came from the crop screen and is to be let go.
 */
public class CropImage extends Activity {

    /** Set when the crop screen returns without a picture; the space screen clears it. */
    public static boolean fromCrop = false;
    /** Set when the crop screen returns without a picture; ImageCropHelper clears it. */
    public static boolean skipNextResult = false;

    private Bitmap source;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private boolean circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            aspectX = extras.getInt("aspectX", 0);
            aspectY = extras.getInt("aspectY", 0);
            outputX = extras.getInt("outputX", 0);
            outputY = extras.getInt("outputY", 0);
            circle = "true".equals(extras.getString("circleCrop"));
        }
        source = load(intent.getData());
        if (source == null) {
            cancel();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(crop());
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The middle of the picture at the asked aspect, scaled to the asked size. */
    Bitmap crop() {
        int w = source.getWidth();
        int h = source.getHeight();
        Rect area = new Rect(0, 0, w, h);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                int cw = (int) ((long) h * aspectX / aspectY);
                area.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
            } else {
                int ch = (int) ((long) w * aspectY / aspectX);
                area.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
            }
        }
        int outW = outputX > 0 ? outputX : area.width();
        int outH = outputY > 0 ? outputY : area.height();
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            Path clip = new Path();
            clip.addCircle(outW / 2f, outH / 2f, Math.min(outW, outH) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        canvas.drawBitmap(source, area, new Rect(0, 0, outW, outH), paint);
        return out;
    }

    private void done() {
        try {
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                crop().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            cancel();
        }
    }

    private void cancel() {
        fromCrop = true;
        skipNextResult = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
