/*
 * Shows a live recording meter: a background bitmap, a curve of the latest 13 amplitude samples,
 * the elapsed duration and a hint string. start resets the samples and launches a thread running
 * run. About every 100 ms, run shifts a fresh amplitude from the IlbcRecorder into slot 0 and
 * calls postInvalidate, so onDraw repaints on the UI thread. stop sets the flag the loop checks
 * and hides the view. Without a recorder, samples fall to zero and the duration stays as given to
 * setDuration. The amplitudes array and the stopped flag are touched by both the worker thread and
 * the UI thread.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.oncon.R;

import unnamed.LogTags;
import unnamed.SmoothPathDrawer;

public class IlbcAmplitudeView extends View implements Runnable {
	private Context context;
	private long duration = 0;
	private Paint paint = null;
	private Bitmap micBgBitmap = null;
	private Bitmap micFgBitmap = null;
	/**
	 * Number of chart points; 13 points give 12 columns.
	 */
	private final int sampleCount = 13;
	/**
	 * Amplitude that maps to full chart height. A sample of 50 rises half of chartHeight above the
	 * centre line.
	 */
	private int maxAmplitude = 100;
	private float[] amplitudes = new float[sampleCount];
	private boolean stopped = false;
	private IlbcRecorder recorder = null;
	private Thread recordThread = null;

	public IlbcAmplitudeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IlbcAmplitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IlbcAmplitudeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	private void init() {
		this.paint = new Paint();
		this.paint.setTextSize(14.0f);
		this.paint.setTypeface(Typeface.MONOSPACE);

		try {
			Resources res = this.context.getResources();
			this.micBgBitmap = BitmapFactory.decodeResource(res,
					R.drawable.mic_bg);
		} catch (Error e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}

		try {
			Resources res = this.context.getResources();
			this.micFgBitmap = BitmapFactory.decodeResource(res,
					R.drawable.mic_fg);
		} catch (Error e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}

		for (int i = 0; i < amplitudes.length; i++) {
			amplitudes[i] = 0.0f;
		}
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		if (w <= 0 || h <= 0) {
			return;
		}

		canvas.drawBitmap(this.micBgBitmap,
				(w - micBgBitmap.getWidth()) / 2,
				(h - micBgBitmap.getHeight()) / 2, paint);

		// The chart spans three quarters of the foreground bitmap's width, split into 12 columns.
		// A 160px bitmap gives chartWidth 120 and columnWidth 10. A third of its height is the
		// peak deflection.
		int chartWidth = micFgBitmap.getWidth() * 3 / 4;
		int columnWidth = chartWidth / (sampleCount - 1);
		int chartHeight = micFgBitmap.getHeight() / 3;
		int offsetX = (w - chartWidth) / 2;
		int centerY = h / 2;

		// Line segments between neighbouring samples: start point, then end point
		float[] controlLine1 = new float[(sampleCount - 1) * 4];
		// The first pass fills each segment's start from sample i and the second fills its end
		// from sample i+1. drawLines therefore gets 12 separate segments of 4 floats each.
		for (int i = 0; i < sampleCount - 1; i++) {
			controlLine1[i * 4 + 0] = offsetX + i * columnWidth;
			controlLine1[i * 4 + 1] = centerY - chartHeight
					* amplitudes[i] / maxAmplitude;
		}
		for (int i = 0; i < sampleCount - 1; i++) {
			controlLine1[i * 4 + 2] = offsetX + (i + 1) * columnWidth;
			controlLine1[i * 4 + 3] = centerY - chartHeight
					* amplitudes[i + 1] / maxAmplitude;
		}

		this.paint.setStrokeWidth(3.0f);
		this.paint.setColor(0xff00ff00);
		canvas.drawLines(controlLine1, this.paint);

		this.paint.setStrokeWidth(3.0f);
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Style.STROKE);
		this.paint.setStrokeCap(Cap.ROUND);

		// The same points as flat x,y pairs for the smoothing helper. They are drawn with round
		// caps on top of the straight segments.
		float[] chartLine = new float[sampleCount * 2];
		for (int i = 0; i < sampleCount; i++) {
			chartLine[i * 2 + 0] = offsetX + i * columnWidth;
			chartLine[i * 2 + 1] = centerY - chartHeight
					* amplitudes[i] / maxAmplitude;
		}
		SmoothPathDrawer.drawSmoothCurve(canvas, this.paint, chartLine);

		if (this.recorder != null) {
			// While a recorder is set, its duration divided by 1000 replaces any value from
			// setDuration on every frame.
			duration = this.recorder.getRecordDuration() / 1000;
		}

		this.paint.setColor(0xffffffff);
		this.paint.setStyle(Style.FILL);
		this.paint.setStrokeWidth(0.5f);
		String text = "" + duration
				+ context.getString(R.string.record_time_unit);
		// Text width is summed from per-character widths so the label can be centred. The duration
		// sits at 80% of the height and the tip at 95%.
		float[] widths = new float[text.length()];
		this.paint.getTextWidths(text, widths);
		float length = 0;
		for (float w1 : widths) {
			length += w1;
		}
		canvas.drawText(text, (w - length) / 2, h * 4 / 5, this.paint);

		String tipText = context.getString(R.string.record_drag_tip);
		widths = new float[tipText.length()];
		this.paint.getTextWidths(tipText, widths);
		length = 0;
		for (float w1 : widths) {
			length += w1;
		}
		canvas.drawText(tipText, (w - length) / 2, h * 95 / 100, this.paint);
	}

	private void shiftAmplitudes() {
		// Walks from the end so each slot is copied onward before it is overwritten. The sample at
		// index 12 is dropped, and index 0 takes the recorder amplitude, or 0 without a recorder.
		for (int i = this.amplitudes.length - 1; i >= 0; i--) {
			if (i == 0) {
				if (recorder != null) {
					amplitudes[i] = recorder.getRecordAmplitude();
				} else {
					amplitudes[i] = 0.0f;
				}
			} else {
				amplitudes[i] = amplitudes[i - 1];
			}
		}
	}

	/**
	 * Keeps one tick per 100 ms: if 30 ms have passed since the last tick, it sleeps 70 ms. An
	 * interrupt or any exception is logged and ends the loop.
	 */
	public void run() {
		try {
			long lastTime = System.currentTimeMillis();
			while (!stopped) {
				long currTime = System.currentTimeMillis();
				if (currTime - lastTime < 100) {
					Thread.sleep(100 - (currTime - lastTime));
				}

				shiftAmplitudes();

				postInvalidate();
				lastTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}
	}

	public void setIlbcRecorder(IlbcRecorder recorder) {
		this.recorder = recorder;
	}

	/**
	 * Replacing the array clears the history. Each call creates and starts a new worker thread.
	 */
	public void start() {
		stopped = false;
		this.amplitudes = new float[sampleCount];
		this.setVisibility(View.VISIBLE);
		this.recordThread = new Thread(this);
		this.recordThread.start();
	}

	public void stop() {
		// Only sets the flag; the worker leaves the loop after finishing its current sleep and
		// tick.
		stopped = true;
		this.setVisibility(View.GONE);
	}
}
