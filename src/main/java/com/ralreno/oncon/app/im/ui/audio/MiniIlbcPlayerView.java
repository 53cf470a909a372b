/*
 * A chat voice-message bubble. setMessage picks the file path (audioPath, or a temp path built
 * from the file id), reads the duration and downloads the file if it is absent; togglePlayback
 * then starts or stops playback. Files ending in .amr or .caf play through a static IlbcPlayer
 * shared by all bubbles, and other files through MediaPlayer. The static mediaPlayer points at the
 * instance built most recently, and ownMediaPlayer at this bubble's own. Icon, spinner and
 * duration updates go as numbered messages to UiHandler, and playback starts through PlayHandler;
 * both run on the thread that created the view. The playing flag is cleared on stop, on ILBC
 * completion and on MediaPlayer completion.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidilbc.IlbcPlayer;
import com.googlecode.androidilbc.IlbcPlayer.OnPlayCompleteListener;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.OnDownloadFileFinishListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MyCollData;

import unnamed.FileUtils;
import unnamed.DeviceUtil;
import unnamed.StringUtils;
import unnamed.LogTags;

public class MiniIlbcPlayerView extends LinearLayout implements
		OnCompletionListener, OnPlayCompleteListener {

	SIXmppMessage message;
	View view;
	LayoutInflater inflater;
	private ImageView icon;
	ProgressBar progressBar;
	private AnimationDrawable animation;

	private int duration = 0;
	private String path = null;
	private String lowerPath;

	private UiHandler uiHandler = new UiHandler();
	private TextView durationText = null;
	private boolean playing = false;
	/**
	 * Static, so one IlbcPlayer is shared by every bubble.
	 */
	private static IlbcPlayer player = new IlbcPlayer();

	private PlayHandler playHandler = new PlayHandler();
	/**
	 * Static and replaced in prepareMediaPlayer, so it refers to whichever bubble prepared most
	 * recently.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * The MediaPlayer this bubble last built in prepareMediaPlayer.
	 */
	private MediaPlayer ownMediaPlayer;

	public MiniIlbcPlayerView(Context context) {
		super(context);
		initView();
	}

	public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(getContext());
		view = inflater.inflate(R.layout.message_audio, null);

		icon = (ImageView) view.findViewById(R.id.message_audio_image);
		progressBar = (ProgressBar) view
				.findViewById(R.id.message_audio_progressbar);
		this.durationText = (TextView) view
				.findViewById(R.id.message_audio_time);
		// Placeholder until setMessage computes a duration.
		this.durationText.setText("0\"");

		addView(view);
		// This listener lives only until prepareMediaPlayer swaps in a new instance, and is not set
		// while another bubble is playing through the shared player.
		if (!isSharedPlayerPlaying())
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

	}

	/**
	 * Requires setMessage to have run first; playback itself uses path.
	 */
	public synchronized void togglePlayback() {
		if (isPlaying()) {
			stopPlayback();
		} else if ((path != null) || (message.audioPath != null)) {
			startPlayback();
		}

	}

	public SIXmppMessage getMessage() {
		return message;
	}

	/**
	 * Builds a received-type message from a saved item, so the bubble shows the received-message
	 * icons. The result still has to be passed to setMessage.
	 */
	public SIXmppMessage buildMessage(MyCollData item) {
		SIXmppMessage message = new SIXmppMessage();
		message.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
		message.audioFileId = item.voiceFileId;
		message.audioPath = item.voicePath;
		return message;
	}

	public void setMessage(SIXmppMessage message) {
		this.message = message;

		try {
			// The source type chooses the idle icon and the animation; any other type leaves
			// animation unchanged.
			if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
				this.icon.setBackgroundResource(R.drawable.media_play_l);
				this.animation = ((AnimationDrawable) getResources()
						.getDrawable(R.drawable.audio_play_l));
				this.animation.setVisible(false, false);
			} else if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
				this.icon.setBackgroundResource(R.drawable.media_play);
				this.animation = ((AnimationDrawable) getResources()
						.getDrawable(R.drawable.audio_play));
				this.animation.setVisible(false, false);
			}

			if (StringUtils.isEmpty(message.audioPath)) {
				path = IMDataDB.FILE_TEMP_DIC + message.audioFileId;
			} else {
				path = message.audioPath;
			}
			// The lower-case copy lets isIlbcFile match ".AMR" as well as ".amr"; isIlbcFile needs
			// it set.
			this.lowerPath = this.path.toLowerCase();

			// ILBC durations come from DeviceUtil. Other formats are prepared once just to read
			// their length in seconds.
			if (isIlbcFile()) {
				duration = DeviceUtil.getAudioDuration(path);
			} else {
				prepareMediaPlayer();
			}

			// When the file is missing, the spinner shows and a download starts. On success the
			// duration is recomputed and sent as message 4; the spinner is hidden either way.
			if (!FileUtils.fileExists(path)) {
				showLoading();

				message.downloadFile(MyApplication.getInstance(),
						SIXmppMessage.DownloadType.TYPE_AUDIO,
						new OnDownloadFileFinishListener() {
							@Override
							public void onDownloadFinish(SIXmppMessage msg,
									boolean succeed) {
								if (succeed
										&& FileUtils
												.fileExists(MiniIlbcPlayerView.this.path)) {
									// new Handler() binds to the looper of the thread running this
									// callback.
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											duration = DeviceUtil
													.getAudioDuration(path);
											Message msg = new Message();
											msg.what = 4;
											msg.obj = duration;
											uiHandler.sendMessage(msg);
										}
									});
								}
								hideLoading();
							}
						});

			}
			// Shows the duration known now; a later download updates it through message 4.
			if (this.durationText != null)
				this.durationText.setText(StringUtils.formatDuration(duration));
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Both messages are queued, so the animation and the actual playback begin on the handler
	 * thread after this returns.
	 */
	public void startPlayback() {
		uiHandler.sendEmptyMessage(0);
		playHandler.sendEmptyMessage(0);
	}

	public void stopPlayback() {
		try {
			// Acts only while playing. Message 1 restores the idle icon, and the player that
			// matches the file type is stopped.
			if (playing) {
				uiHandler.sendEmptyMessage(1);
				playing = false;
				if (isIlbcFile()) {
					player.stop();
				} else {
					ownMediaPlayer.stop();
				}
			}
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}
	}

	public void showLoading() {
		uiHandler.sendEmptyMessage(2);
	}

	public void hideLoading() {
		uiHandler.sendEmptyMessage(3);
	}

	/**
	 * IlbcPlayer calls this when an ILBC file finishes; stopPlayback resets the icon and the flag.
	 */
	public void onComplete() {
		stopPlayback();
	}

	class PlayHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				if (path != null) {
					playing = true;
					if (isIlbcFile()) {
						player.play(path, MiniIlbcPlayerView.this);
					} else {
						// prepareMediaPlayer builds a new instance and leaves it stopped after
						// reading the duration, so it has to be prepared again before start.
						prepareMediaPlayer();
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				}
			} catch (Exception e) {
				Log.e(LogTags.logTag, e.getMessage(), e);
			}
		}
	}

	private void prepareMediaPlayer() {
		try {
			// The player this bubble built before is released unless it is still playing.
			if (ownMediaPlayer != null && !ownMediaPlayer.isPlaying()) {
				ownMediaPlayer.release();
			}
			// Repoints the static field at this bubble's new player, so isSharedPlayerPlaying then
			// reports on it.
			mediaPlayer = new MediaPlayer();
			ownMediaPlayer = mediaPlayer;
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			// getDuration is in milliseconds, and integer division truncates: 4700 becomes 4.
			duration = mediaPlayer.getDuration() / 1000;
			// Stopped after reading the length, so the player stays stopped until PlayHandler
			// prepares it again.
			mediaPlayer.stop();
			// Completion of this instance now reaches this bubble's onCompletion.
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}
	}

	private static boolean isSharedPlayerPlaying() {
		try {
			// isPlaying throws IllegalStateException on a released player; that case counts as not
			// playing.
			return mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private boolean isIlbcFile() {
		return this.lowerPath.endsWith(".amr") || this.lowerPath.endsWith(".caf");
	}

	/**
	 * Releases this bubble's player when the view is finalized; any error is ignored.
	 */
	protected void finalize() {
		try {
			if (ownMediaPlayer != null)
				ownMediaPlayer.release();
		} catch (Exception e) {
		}
	}

	// 0: start animation, 1: stop animation, 2: show progress,
	// 3: hide progress and refresh duration, 4: show duration
	class UiHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replaces the static background icon with the running animation.
				icon.setImageDrawable(animation);
				animation.start();
				icon.setBackgroundDrawable(null);
				break;
			case 1:
				icon.setImageDrawable(null);
				animation.stop();
				// The source type picks which idle icon comes back.
				if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
					icon.setBackgroundResource(R.drawable.media_play_l);
				} else {
					icon.setBackgroundResource(R.drawable.media_play);
				}
				break;
			case 2:
				icon.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 3:
				icon.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// The refresh reads message.audioPath. When that file doesn't exist, the text
				// resets to 0".
				if (FileUtils.fileExists(message.audioPath)) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							duration = DeviceUtil
									.getAudioDuration(message.audioPath);
							Message msg = new Message();
							msg.what = 4;
							msg.obj = duration;
							uiHandler.sendMessage(msg);
						}
					});
				} else {
					durationText.setText("0\"");
				}
				break;
			case 4:
				// msg.obj holds the duration int, boxed as an Integer.
				int duration = (Integer) msg.obj;
				durationText.setText(StringUtils.formatDuration(duration));
				break;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		uiHandler.sendEmptyMessage(1);
		try {
			mp.stop();
		} catch (Exception e) {
		}
	}

}
