/*
 * Records a voice note with a press-and-hold button and stores it as an audio item in the user's
 * collection. onTouch starts the IlbcRecorder on press and stops it on release. While recording,
 * it tracks the finger and shows the cancel view when the finger is inside the amplitude view's
 * bounds. The recorder's completion callback posts message 0 to RecordHandler. The handler then
 * discards the recording when it is too short or cancelled; otherwise it inserts it through
 * MyCollHelper, sets AppConfig.myCollChanged and opens MyCollectionsActivity. The recording,
 * stopRequested, shouldCancel and recordPath fields carry state between these steps.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.io.File;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.ChatMessageUtils;

public class MycollAddVoiceActivity extends BaseActivity implements
		View.OnTouchListener {

	private IlbcRecorder recorder = null;
	/**
	 * Set when a second press arrives while a recording is still running; release then skips
	 * stopRecord.
	 */
	private boolean stopRequested = false;
	private boolean recording = false;
	/**
	 * Path of the current temp file; RecordHandler clears it once it has stored or deleted the
	 * file.
	 */
	private String recordPath = null;

	private IlbcAmplitudeView amplitudeView;
	private CancelSendAudioView cancelView;
	private Button recordButton;

	private RecordCompleteListener recordListener;
	private SIXmppMessage messageDraft;
	private MyCollHelper collHelper;

	/**
	 * View-local press position from getX/getY; the move and release steps subtract it from the
	 * raw screen position.
	 */
	float downX, downY;
	int rawDeltaX, rawDeltaY;
	private ImageView dragImage;
	private Rect boundsRect = new Rect();

	RecordHandler messageHandler;
	/**
	 * Decided on release and read by RecordHandler: true deletes the file and suppresses the
	 * too-short toast.
	 */
	boolean shouldCancel;

	/**
	 * Listener and handler are created in the constructor, so the handler is bound to the thread
	 * that builds the activity.
	 */
	public MycollAddVoiceActivity() {
		this.recordListener = new RecordCompleteListener();
		this.messageHandler = new RecordHandler();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.mycoll_add_voice);

		this.recorder = new IlbcRecorder();
		amplitudeView = (IlbcAmplitudeView) this
				.findViewById(R.id.im_message__mic);
		cancelView = (CancelSendAudioView)findViewById(R.id.cancel_send_mic);
		
		recordButton = (Button) this
				.findViewById(R.id.im_message__button_record);
		recordButton.setOnTouchListener(this);
		// The amplitude view reads levels from the same recorder instance that onTouch starts and
		// stops.
		amplitudeView.setIlbcRecorder(recorder);

		messageDraft = new SIXmppMessage();
		collHelper = new MyCollHelper(AccountData.getInstance()
				.getUsername());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.im_message__button_record) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				shouldCancel = false;
				downX = event.getX();
				downY = event.getY();
				// A press while already recording does not restart anything; it only marks
				// stopRequested.
				if (!recording) {
					stopRequested = false;
					recording = true;

					amplitudeView.start();
					recordButton.setBackgroundResource(R.drawable.bg_im_speaker_h);
					recordButton.setText(getString(R.string.im_press2record_end));

					// The file name is the current millisecond time plus .caf, for example
					// 1234.caf under ChatMessageUtils.tempDir, and the parent directory is created
					// if missing.
					recordPath = ChatMessageUtils.tempDir
							+ System.currentTimeMillis() + ".caf";
					File audio = new File(recordPath);
					if (audio != null) {
						File parent = audio.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
						try {
							recorder.setSavePath(recordPath);
							recorder.setOnRecordCompleteListener(recordListener);
							recorder.startRecord();
						} catch (Exception e) {
							recording = false;
							amplitudeView.stop();
							recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
							recordButton.setText(getString(R.string.im_press2record));
							toastToMessage(R.string.im_mic_inuse);
							Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
						}
					}
				} else {
					stopRequested = true;
				}
			}
			return true;
			case MotionEvent.ACTION_MOVE: {

				if (recording) {
					// The bounds are refreshed on each move so updateDragState compares against
					// the amplitude view's current on-screen rectangle.
					amplitudeView.getGlobalVisibleRect(boundsRect);
				}
				rawDeltaX = (int) (event.getRawX() - downX);
				rawDeltaY = (int) (event.getRawY() - downY);
				if (recording) {
					updateDragState(rawDeltaX, rawDeltaY);
				}
			}
			return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				try {
					rawDeltaX = (int) (event.getRawX() - downX);
					rawDeltaY = (int) (event.getRawY() - downY);

					if (recording) {
						amplitudeView.getGlobalVisibleRect(boundsRect);
					}
					// The vertical offset from the press point must lie between the rectangle's
					// top and bottom. With top 300 and bottom 600, an offset of 450 cancels and
					// 100 keeps the recording. When not recording, boundsRect keeps its last
					// value.
					if (rawDeltaY <= boundsRect.bottom
							&& rawDeltaY >= boundsRect.top) {
						shouldCancel = true;
					} else {
						shouldCancel = false;
					}
					cancelView.setVisibility(View.GONE);
					// stopRecord leads to complete(); if it throws, recording is cleared and the
					// button reset here.
					if (recording && !stopRequested) {
						try {
							recorder.stopRecord();
						} catch (Exception e) {
							System.out.println(e.toString());
							recording = false;
							amplitudeView.stop();
							recordButton
									.setBackgroundResource(R.drawable.bg_im_speaker_n);
							recordButton
									.setText(getString(R.string.im_press2record));
						}

					}
				} catch (Throwable e) {
					Toast.makeText(this, getString(R.string.inner_error),
							Toast.LENGTH_LONG).show();
				}
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * The first call only creates dragImage and leaves visibility alone; later calls swap the
	 * amplitude and cancel views using the same bounds test as on release.
	 */
	private void updateDragState(float rawDeltaX, float rawDeltaY) {
		if (dragImage == null) {
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.record_drag_bg);
			dragImage = view;
		} else {
			if (rawDeltaY <= boundsRect.bottom && rawDeltaY >= boundsRect.top) {
				dragImage.setImageResource(R.drawable.record_drag_delbg);
				amplitudeView.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
			} else {
				dragImage.setImageResource(R.drawable.record_drag_bg);
				amplitudeView.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);
			}

		}
	}

	class RecordCompleteListener implements
			IlbcRecorder.OnRecordCompleteListener {
		@Override
		public void complete() {
			// Hands completion to the handler, so UI and database work run on the handler's
			// thread.
			messageHandler.sendEmptyMessage(0);
		}
	}
	
	class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Integer division makes this true for any duration under 1000 ms, e.g. 999 / 1000
				// = 0; this branch does not delete the temp file.
				if (recorder != null
						&& recorder.getRecordDuration() / 1000 < 1) {
					amplitudeView.stop();
					recordButton
							.setBackgroundResource(R.drawable.bg_im_speaker_n);
					recordButton
							.setText(getString(R.string.im_press2record));
					recording = false;
					
					if (!shouldCancel) {
						toastToMessage(R.string.record_time_short);
					}
				} else {
					if (recording) {
						amplitudeView.stop();
						recordButton
								.setBackgroundResource(R.drawable.bg_im_speaker_n);
						recordButton
								.setText(getString(R.string.im_press2record));

						// On cancel, the temp file is deleted and the method returns before
						// anything is stored.
						if (shouldCancel) {
							String delTmpPath = recordPath;
							recordPath = null;
							if (delTmpPath != null) {
								File audio = new File(delTmpPath);
								if (audio != null && audio.exists()) {
									String orignPath = delTmpPath;
									if (orignPath != null
											&& audio.exists()) {
										File delOrign = new File(orignPath);
										if (delOrign.exists()) {
											delOrign.delete();
										}
									}
								}
							}
							
							recording = false;
							return;
						}

						String audioPath = recordPath;
						recordPath = null;

						if (audioPath != null) {
							File audio = new File(audioPath);
							// A missing file skips the insert, and only recording is cleared.
							if (audio != null && audio.exists()) {
								;
							} else {
								audioPath = null;
							}
							if (audioPath != null) {
								messageDraft.id = UUID.randomUUID().toString();
								messageDraft.from = AccountData.getInstance()
										.getBindphonenumber();
								messageDraft.time = System.currentTimeMillis();
								messageDraft.contentType = SIXmppMessage.ContentType.TYPE_AUDIO;
								messageDraft.audioPath = audioPath;
								// Takes the extension including its dot: ".../1234.caf" gives
								// ".caf".
								messageDraft.audioFileId = audioPath
										.substring(audioPath.lastIndexOf("."));
								collHelper.insertMessage("",false, messageDraft);
								// Sets the shared AppConfig.myCollChanged flag before opening
								// MyCollectionsActivity.
								AppConfig.myCollChanged = true;
								Intent intent = new Intent(MycollAddVoiceActivity.this,MyCollectionsActivity.class);
								MycollAddVoiceActivity.this.startActivity(intent);
								
							}
						}
						
						recording = false;
					}
				}
				break;
			}
		}
	}
}
