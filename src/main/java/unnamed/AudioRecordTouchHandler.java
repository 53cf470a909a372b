/*
 * Turns a press-and-hold on the chat record button into a voice message. A down touch starts an
 * IlbcRecorder writing a .caf file in the temp directory, moves switch the UI between the
 * recording and cancel looks, and an up or cancel touch stops the recorder. The recorder then
 * calls RecordCompleteHandler, which drops clips under one second, resets the input bar for clips
 * of sixty seconds or more, and passes the rest to finishRecording to delete or send. The flags
 * recording, stopPending and discardRecording carry state between touches and that callback, while
 * uiHandler applies the indicator and button changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import unnamed.ChatSession.ChatType;

import java.io.File;

public class AudioRecordTouchHandler implements View.OnTouchListener{
	private IlbcAmplitudeView amplitudeView;
	private Button recordButton;
	private IlbcRecorder recorder = null;
	private RecordCompleteHandler completeListener = null;
	private Context context = null;
	/**
	 * Set when a down touch arrives while a recording is still running, so the matching up touch
	 * leaves that recording alone; cleared each time a new recording starts.
	 */
	private boolean stopPending = false;
	/**
	 * True from a successful start until the completion callback or a start or stop failure resets
	 * it; finishRecording does nothing while it is false.
	 */
	private boolean recording = false;
	private String recordPath = null;
	private SIXmppChat chat;
	private SIXmppGroupChat groupChat;
	private IMMessageInputBar inputBar;
	private CancelSendAudioView cancelView;
	/**
	 * Decided on up or cancel from where the drag ended; when true, finishRecording deletes the
	 * file instead of sending it.
	 */
	boolean discardRecording;
	private ImageView dragImage;
	/**
	 * Reused to receive the amplitude view's on-screen bounds, which the drag offsets are compared
	 * against.
	 */
	private Rect buttonRect = new Rect();
	int deltaX,deltaY;
	float downX;
	float downY;				
	private String threadId;
	private ChatType threadType;

	/**
	 * context must be an Activity because of the cast and the view lookups in its layout. Both a
	 * one-to-one chat and a group chat are created for threadId, so finishRecording can pick one
	 * by threadType.
	 */
	public AudioRecordTouchHandler(Context context,IMMessageInputBar inputBar,String threadId,ChatType threadType) {
		recorder = new IlbcRecorder();
		completeListener = new RecordCompleteHandler();
		this.context = context;
		this.threadType = threadType;
		Activity a = (Activity)context;
		amplitudeView = (IlbcAmplitudeView)a.findViewById(R.id.im_message__mic);
		cancelView =  (CancelSendAudioView)a.findViewById(R.id.cancel_send_mic);
		recordButton = (Button)a.findViewById(R.id.im_message__button_record);
		this.threadId = threadId;
		this.inputBar = inputBar;
		amplitudeView.setIlbcRecorder(recorder);
		chat = ImManager.getInstance().getChatManager().createChat(this.threadId); 
		groupChat = ImManager.getInstance().getGroupChatManager().createChat(this.threadId);
	}
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		if (v.getId()==R.id.im_message__button_record) {
			switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					discardRecording = false;
					downX = motionEvent.getX();
					downY = motionEvent.getY();
					inputBar.showRecordingState();
					// A second down touch during a running recording does not restart it; it only
					// marks stopPending.
					if(!recording) {
						stopPending = false;
						recording = true;
						uiHandler.sendEmptyMessage(0);
						// The file name is the current millisecond count, so each press gets its
						// own file, e.g. tempDir followed by that count and .caf.
						recordPath = ChatMessageUtils.tempDir+System.currentTimeMillis()+".caf";
						File file = new File(recordPath);
						if(file!=null){
							File dir = file.getParentFile();
							if(!dir.exists()){
								dir.mkdirs();
							}
							try {
								recorder.setSavePath(recordPath);
								recorder.setOnRecordCompleteListener(completeListener);
								recorder.startRecord();
							} catch (Exception e) {
								recording = false;
								uiHandler.sendEmptyMessage(1);
								Toast.makeText(context, context.getResources().getString(R.string.im_mic_inuse), Toast.LENGTH_LONG).show();
								Log.e(AppConfig2.logTag, e.getMessage(),e);
							}
						}
					}else{
						stopPending = true;
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					if(recording) {
						amplitudeView.getGlobalVisibleRect(buttonRect);
					}
					// Offsets from the press point; their sign gives the drag direction.
					deltaX = (int)(motionEvent.getRawX() - downX);
					deltaY = (int)((motionEvent.getRawY() ) - downY);
					if(recording) {
						updateDragState(deltaX, deltaY);
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					try {
						deltaX = (int)(motionEvent.getRawX() - downX);
						deltaY = (int)((motionEvent.getRawY()) - downY);
						if(recording) {
							amplitudeView.getGlobalVisibleRect(buttonRect);
						}
						// A vertical offset outside the rectangle's top..bottom range keeps the
						// clip, and one inside it discards the clip.
						if(deltaY > buttonRect.bottom || deltaY < buttonRect.top) {
							discardRecording = false;
						} else {
							discardRecording = true;
						}
						cancelView.setVisibility(View.GONE);
						// The recording is stopped only if this gesture started it; stopRecord is
						// what leads to the completion callback.
						if(recording && !stopPending) {
							try {
								recorder.stopRecord();
							} catch (Exception e) {
								e.printStackTrace();
								recording = false;
								uiHandler.sendEmptyMessage(1);
							}
						}
						inputBar.resetRecordState();
					} catch (Throwable e) {
						Toast.makeText(context, context.getString(R.string.inner_error), Toast.LENGTH_LONG).show();
					}
					return true;
				default:
					break;
			}
		}
		return false;
	}
	/**
	 * The first call only creates the drag image. Later calls switch to the cancel look when
	 * deltaY lies within buttonRect's top..bottom and back to the recording look otherwise.
	 */
	private void updateDragState(float deltaX, float deltaY) {
		if(dragImage == null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.record_drag_bg);
			
			dragImage = imageView;
		} else {	
			if(deltaY <= buttonRect.bottom && deltaY >= buttonRect.top) {
				dragImage.setImageResource(R.drawable.record_drag_delbg);
				amplitudeView.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
				inputBar.showCancelState();
			} else {
				dragImage.setImageResource(R.drawable.record_drag_bg);
				amplitudeView.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);
				inputBar.showRecordingState();
			}
		}
	}
	/**
	 * Message codes: 0 starts the amplitude display and highlights the button, 1 stops it and
	 * restores the button, 2 resets the input bar after the length limit.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					amplitudeView.start();
					recordButton.setBackgroundResource(R.drawable.bg_im_speaker_h);
					break;
				case 1:
					amplitudeView.stop();
					recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
					break;
				case 2://超时clear
					inputBar.resetRecordState();
					break;
				default:
					break;
			}
		}
	};
	class RecordCompleteHandler implements IlbcRecorder.OnRecordCompleteListener {
		@Override
		public void complete() {
			// Duration in milliseconds, divided by 1000 with integer division: 800 gives 0, too
			// short; 59999 gives 59, the normal path; 60000 gives 60, the limit branch.
			if (recorder!=null && recorder.getRecordDuration()/1000<1) {
				uiHandler.sendEmptyMessage(1);
				recording = false;
				if(!discardRecording){
					Toast.makeText(context, context.getResources().getString(R.string.record_time_short), Toast.LENGTH_LONG).show();
				}
			}else if (recorder!=null && recorder.getRecordDuration()/1000>=60) {
				if(recording) {
					amplitudeView.getGlobalVisibleRect(buttonRect);
				}
					// At the limit the clip is always kept and the cancel view is hidden before it
					// is sent.
					discardRecording = false;
					cancelView.setVisibility(View.GONE);
					uiHandler.sendEmptyMessage(2);
				finishRecording();
			}else {
				finishRecording();
			}
		}
	}
	/**
	 * Does nothing unless recording is true. recordPath is cleared before the file is used, so the
	 * same file is not handled twice.
	 */
	private void finishRecording() {
		if(recording){
			uiHandler.sendEmptyMessage(1);
			if(discardRecording) {
				String path = recordPath;
				recordPath = null;
				if(path!=null) {
					File file = new File(path);
					if(file!=null&&!file.exists()) {
						path = null;
					}
					if(path!=null) {
						file.delete();
					}
				}
				recording = false;
			} else {
				String path = recordPath;
				recordPath = null;
				if(path!=null) {
					File file = new File(path);
					if(!file.exists()) {
						path = null;
					}
					// Sends only when the file exists and threadId is non-empty. It routes by
					// comparing the ordinals of threadType and SIXmppThreadInfo.Type: GROUP goes
					// to the group chat, BATCH to the core with BATCH type, and anything else to
					// the one-to-one chat.
					if (path!=null && threadId!=null && !threadId.equals("")) {
						if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) {
							groupChat.sendAudioMessage(path);
						} else if (SIXmppThreadInfo.Type.BATCH.ordinal() == threadType.ordinal()) {
							OnconIMCore.getInstance().sendAudioMessage(threadId, path, SIXmppThreadInfo.Type.BATCH);
						} else {
							chat.sendAudioMessage(path);
						}

					}
				}
				recording = false;
			}
		}
	}
}
