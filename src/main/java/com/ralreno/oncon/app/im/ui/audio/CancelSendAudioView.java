/*
 * Draws one bitmap, decoded from a drawable resource, centred in the view. Every constructor calls
 * init, which builds the paint and decodes the image once, so onDraw only positions and paints it.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.R;

public class CancelSendAudioView extends View {

	private Context context;
	private Paint paint;
	private Bitmap cancelBitmap = null;
	private Bitmap cancelBitmapAlt = null;

	public CancelSendAudioView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CancelSendAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CancelSendAudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Decoding happens only here, at construction. Any Exception or Error thrown while decoding is
	 * caught, and the bitmap field stays null.
	 */
	private void init() {
		this.paint = new Paint();
		this.paint.setTextSize(14.0f);
		this.paint.setTypeface(Typeface.MONOSPACE);

		try {
			Resources res = this.context.getResources();
			this.cancelBitmap = BitmapFactory.decodeResource(res,
					R.drawable.cancel_send_audio);
		} catch (Exception e) {
		} catch (Error e) {
		}

		try {
			Resources res = this.context.getResources();
			this.cancelBitmapAlt = BitmapFactory.decodeResource(res,
					R.drawable.cancel_send_audio);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// Before layout the size is zero, so nothing is drawn yet.
		if (w <= 0 || h <= 0) {
			return;
		}

		// The offsets are integer halves. A 200-wide view and a 50-wide bitmap put the left edge
		// at 75. A bitmap wider than the view gets a negative offset and is clipped equally on
		// both sides.
		canvas.drawBitmap(cancelBitmap, (w - cancelBitmap.getWidth()) / 2,
				(h - cancelBitmap.getHeight()) / 2, this.paint);
	}
}
