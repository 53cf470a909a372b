package com.ralreno.photoedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import unnamed.ImageSaver;

/**
 * 裁剪: shows the picture of "OBackgroundBitmapPath"; a drag marks the part to keep, and OK writes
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

    /** The picture scaled to fit, with the dragged rectangle over it; the whole picture until a drag. */
    class CropView extends View {

        final Paint frame = new Paint();
        float startX, startY, endX, endY;
        boolean dragged;

        CropView() {
            super(PhotoEdit_ImageCropActivity.this);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(3);
        }

        float scale() {
            if (getWidth() == 0 || getHeight() == 0) {
                return 1f;
            }
            return Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
        }

        /** The kept part, in the picture's pixels. */
        Rect cropArea() {
            if (!dragged) {
                return new Rect(0, 0, source.getWidth(), source.getHeight());
            }
            float s = scale();
            int left = clamp(Math.min(startX, endX) / s, source.getWidth() - 1);
            int top = clamp(Math.min(startY, endY) / s, source.getHeight() - 1);
            int right = Math.max(left + 1, clamp(Math.max(startX, endX) / s, source.getWidth()));
            int bottom = Math.max(top + 1, clamp(Math.max(startY, endY) / s, source.getHeight()));
            return new Rect(left, top, right, bottom);
        }

        int clamp(float v, int max) {
            return Math.max(0, Math.min(max, Math.round(v)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.save();
            canvas.scale(s, s);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.restore();
            if (dragged) {
                canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), frame);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = endX = event.getX();
                startY = endY = event.getY();
            } else {
                endX = event.getX();
                endY = event.getY();
                dragged = Math.abs(endX - startX) > 10 && Math.abs(endY - startY) > 10;
            }
            invalidate();
            return true;
        }
    }
}
