package com.ralreno.photoedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import unnamed.CropOverlay;
import unnamed.ImageSaver;

/**
 * 裁剪: shows the picture of "OBackgroundBitmapPath"; the crop box marks the part to keep, and OK writes
 * that part to "BackgroundBitmapPath" and returns RESULT_OK.
 */
public class PhotoEdit_ImageCropActivity extends Activity {

    Bitmap source;
    String targetPath;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = BitmapFactory.decodeFile(getIntent().getStringExtra("OBackgroundBitmapPath"));
        targetPath = getIntent().getStringExtra("BackgroundBitmapPath");
        if (source == null || targetPath == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView();
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(ok);
        setContentView(layout);
    }

    void saveCrop() {
        Rect area = cropView.cropArea();
        try {
            Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
            ImageSaver.saveBitmap(this, targetPath, false, cropped);
            setResult(RESULT_OK, new Intent().putExtra("BackgroundBitmapPath", targetPath));
        } catch (Exception e) {
            Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture scaled to fit, with the crop box (CropOverlay) over it: drag an edge to resize, inside to move. */
    class CropView extends View {

        final CropOverlay overlay = new CropOverlay(this);
        float lastX, lastY;
        int hit = 1;

        CropView() {
            super(PhotoEdit_ImageCropActivity.this);
            overlay.setShowing(true);
        }

        float scale() {
            if (getWidth() == 0 || getHeight() == 0) {
                return 1f;
            }
            return Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Matrix m = new Matrix();
            m.setScale(scale(), scale());
            Rect whole = new Rect(0, 0, source.getWidth(), source.getHeight());
            overlay.initialize(m, whole, new RectF(whole), false, false);
        }

        /** The kept part, in the picture's pixels; the whole picture until the box is changed. */
        Rect cropArea() {
            if (overlay.cropRect == null) {
                return new Rect(0, 0, source.getWidth(), source.getHeight());
            }
            Rect r = overlay.getCropRect();
            r.intersect(0, 0, source.getWidth(), source.getHeight());
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.save();
            canvas.scale(s, s);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.restore();
            if (overlay.cropRect != null) {
                overlay.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (overlay.cropRect == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hit = overlay.hitTest(event.getX(), event.getY());
                overlay.setMode(hit == 32 ? CropOverlay.Mode.Move : CropOverlay.Mode.Grow);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                overlay.dragHandle(hit, event.getX() - lastX, event.getY() - lastY);
            } else {
                overlay.setMode(CropOverlay.Mode.None);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
