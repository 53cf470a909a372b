/*
 * Shows the song saved in the CurrentSong singleton and lets the user start or stop it, using the
 * send screen's layout. The play icon is hidden; the text view that holds the send button on
 * SendMusicActivity serves as a state toggle. Its label changes through the handler: message 0
 * shows music_play and message 1 shows music_stop. Player broadcasts and the toggle's own clicks
 * send these messages. Unlike SendMusicActivity, destroying this screen leaves playback running.
 */
package com.ralreno.oncon.music;

import unnamed.AppConfig2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;

import unnamed.CurrentSong;
import unnamed.ImageDownloader;
import unnamed.MusicConfig;
import unnamed.MusicPlayerManager;
import unnamed.StringUtil;

/**
 * 展开音乐控制播放
 * 在原有的基础上扩展，只会使用CurrentSong.getInstance()单例保存的数据。
 * 尽量不要更改。
 */
public class ShowMusicActivity extends BaseActivity {
	private TitleView titleView;
	private ImageView picView;
	private ImageView playView;
	private TextView songNameView;
	private TextView singerView;
	/**
	 * The same view that is the send button on SendMusicActivity, reused here as the play/stop
	 * toggle.
	 */
	private TextView stateView;

	private String imageFileName;

	private ShowMusicPlaybackReceiver playbackReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initializes the shared player before any listener reads its state.
		MusicPlayerManager.getInstance().init();

		// Registered before the layout is set; a broadcast arriving early only queues a handler
		// message, which runs after onCreate finishes.
		registerPlaybackReceiver();

		setupLayout();
		findViews();
		bindData();
		bindListeners();
	}

	public void registerPlaybackReceiver() {
		playbackReceiver = new ShowMusicPlaybackReceiver();
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("buffering");
		intentFilter.addAction("error");
		intentFilter.addAction("playing");
		intentFilter.addAction("preparing");
		intentFilter.addAction("stoped");

		this.registerReceiver(playbackReceiver, intentFilter);
	}

	public void setupLayout() {
		setContentView(R.layout.activity_music_send);
	}

	public void findViews() {
		titleView = (TitleView) findViewById(R.id.music_send_title);
		picView = (ImageView) findViewById(R.id.music_send_pic);
		playView = (ImageView) findViewById(R.id.music_send_play);
		songNameView = (TextView) findViewById(R.id.music_send_songname);
		singerView = (TextView) findViewById(R.id.music_send_singer);
		stateView = (TextView) findViewById(R.id.music_send_send);
	}

	// 绑定显示数据
	public void bindData() {

		titleView.setTitle(getString(R.string.app_name));

		songNameView.setText(CurrentSong.getInstance().getSongName());
		singerView.setText(CurrentSong.getInstance().getSinger());
		// Hidden so stateView is the only control on this screen.
		playView.setVisibility(View.GONE);

		// Starts with the music_stop label, which the handler also uses after starting playback.
		stateView.setText(getString(R.string.music_stop));

		// 设置专辑图片
		imageFileName = "large_"
				+ CurrentSong.getInstance().getSongId();

		// Same cache naming as SendMusicActivity: IMAGE_DIR plus "large_" and the saved song id.
		// An image cached there by either screen is reused.
		File file = new File(MusicConfig.IMAGE_DIR
				+ imageFileName);
		File parentDir = file.getParentFile();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(MusicConfig.IMAGE_DIR
					+ imageFileName);
			picView.setImageBitmap(bitmap);
		} else {
			// A download is tried only when CurrentSong has a big-image path; otherwise the
			// picture stays as laid out.
			if (!StringUtil.isEmpty(CurrentSong.getInstance().getBigImgPath())) {
				ImageDownloader.download(
						ShowMusicActivity.this,
						AppConfig2.musicMediaUrl
								+ CurrentSong.getInstance().getBigImgPath(),
						MusicConfig.IMAGE_DIR
								+ imageFileName, R.id.music_send_pic, picView);
			}
		}
	}

	public void bindListeners() {
		stateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A playing song is stopped and the screen closes. A song whose playState is
				// STOPED is restarted from musicMediaUrl plus the saved path. Any other state,
				// such as buffering, is ignored.
				if (MusicPlayerManager.getInstance().player.isPlaying()) {
					MusicPlayerManager.getInstance().player.stop();
					ShowMusicActivity.this.finish();
				} else if (MusicPlayerManager.getInstance().player.playState == MusicService.PlayState.STOPED) {
					MusicPlayerManager.getInstance()
							.player
							.play(
									AppConfig2.musicMediaUrl
											+ CurrentSong.getInstance().getSongPath());
					// Sets the label to music_stop straight away rather than waiting for a
					// broadcast.
					handler.sendEmptyMessage(1);
				}
			}
		});

		titleView.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowMusicActivity.this.finish();
			}
		});
	}

	/**
	 * Runs on the UI thread, so stateView can be changed from receiver callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stateView.setText(getString(R.string.music_play));
				break;

			case 1:
				stateView.setText(getString(R.string.music_stop));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the receiver is released; the player keeps running after this screen closes.
		this.unregisterReceiver(playbackReceiver);
	}

	// 播放状态广播接收
	class ShowMusicPlaybackReceiver extends BroadcastReceiver {

		private ShowMusicPlaybackReceiver() {
		}

		/**
		 * Ignores "buffering", "error" and "playing". "preparing" sends 1 (music_stop label) and
		 * "stoped" sends 0 (music_play label).
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("buffering")
					&& !intent.getAction().equals("error")
					&& !intent.getAction().equals("playing")) {
				if (intent.getAction().equals(
						"preparing")) {
					handler.sendEmptyMessage(1);
				} else if (intent.getAction()
						.equals("stoped")) {
					handler.sendEmptyMessage(0);
				}
			}
		}

	}

}
