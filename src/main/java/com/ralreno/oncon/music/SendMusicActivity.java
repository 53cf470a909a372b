/*
 * Lets the user preview a chat song given by id, then play it or send it back to the calling
 * activity. The song id, name and singer arrive as intent extras. A background thread fetches the
 * song details, which the main-thread handler gets as message 1001. The handler then starts a
 * second fetch for the song path, which arrives as 1000; any failure arrives as 1002. The
 * songLoaded and loadFailed flags gate both buttons, and playback broadcasts become messages
 * 2001–2004 that swap the play icon.
 */
package com.ralreno.oncon.music;

import unnamed.AppConfig2;
import android.app.Activity;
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
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;

import unnamed.BaseApi;
import unnamed.CurrentSong;
import unnamed.ImageDownloader;
import unnamed.MusicApi;
import unnamed.MusicConfig;
import unnamed.MusicInfo;
import unnamed.MusicPlayerManager;
import unnamed.NetworkChecker;
import unnamed.ResultBean;
import unnamed.StringUtil;

/**
 * 聊天音乐控制播放
 */
public class SendMusicActivity extends Activity {
	/**
	 * Replaced by a fresh instance inside loadSongInfo's worker thread, so the two fetches share
	 * this field.
	 */
	private MusicApi musicApi;
	private String songId;
	private String songName;
	private String singer;
	/**
	 * Built as "large_" plus the song id (for id 123, "large_123") and resolved under
	 * MusicConfig.IMAGE_DIR as the cached album image.
	 */
	public String imageFileName;
	/**
	 * Null until handler message 1001 delivers the fetched details; songLoaded guards every later
	 * read of it.
	 */
	private MusicInfo musicInfo;
	private TitleView titleView;
	private ImageView picView;
	private TextView songNameView;
	private TextView singerView;
	private TextView sendView;
	private ImageView playView;
	private NetworkChecker networkChecker;
	// 播放状态广播接收
	SendMusicPlaybackReceiver playbackReceiver;

	/**
	 * Empty listener handed to MusicApi; results are taken from the synchronous return values
	 * instead.
	 */
	private BaseApi.Listener listener = new BaseApi.Listener() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prepares the shared player singleton before any code below touches its player or
		// mediaPlayer.
		MusicPlayerManager.getInstance().init();

		// initData may start the network fetch before the layout exists; this is harmless because
		// handler messages run on the main thread only after onCreate returns, when findViews has
		// already filled the view fields.
		initData();
		setupLayout();
		findViews();
		refreshUi();
		bindListeners();

	}

	public void initData() {
		musicApi = new MusicApi(SendMusicActivity.this, listener);

		// 网络监测工具箱
		networkChecker = new NetworkChecker(SendMusicActivity.this);

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			songId = bundle.getString("songId");
			songName = bundle.getString("songName");
			singer = bundle.getString("singer");

			// The fetch starts only for a non-empty id; otherwise neither flag is ever set and
			// both buttons keep showing the "getting" toast.
			if (!StringUtil.isEmpty(songId)) {
				loadSongById();
			}

		}
		// Registered on every creation and matched by unregisterReceiver in onDestroy.
		registerPlaybackReceiver();
	}

	public void registerPlaybackReceiver() {
		playbackReceiver = new SendMusicPlaybackReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("playing");
		intentFilter.addAction("stoped");
		intentFilter.addAction("error");
		intentFilter.addAction("buffering");
		intentFilter.addAction("preparing");
		this.registerReceiver(playbackReceiver, intentFilter);
	}

	public void setupLayout() {
		setContentView(R.layout.activity_music_send);
	}

	public void findViews() {
		titleView = (TitleView) findViewById(R.id.music_send_title);
		picView = (ImageView) findViewById(R.id.music_send_pic);
		songNameView = (TextView) findViewById(R.id.music_send_songname);
		singerView = (TextView) findViewById(R.id.music_send_singer);
		sendView = (TextView) findViewById(R.id.music_send_send);
		playView = (ImageView) findViewById(R.id.music_send_play);
	}

	/**
	 * Shows the intent's name and singer at once. It uses the cached album image only if a file
	 * for this id already exists. The button shows stop only when this song is the app-wide
	 * playing song and the media player is running.
	 */
	public void refreshUi() {
		titleView.setTitle(getString(R.string.app_name));

		songNameView.setText(songName);
		singerView.setText(singer);

		// 设置专辑图片
		File file = new File(MusicConfig.IMAGE_DIR + "large_" + songId);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(MusicConfig.IMAGE_DIR + "large_" + songId);
			picView.setImageBitmap(bitmap);
		}

		if (songId.equals(MyApplication.getInstance().playingSongId)) {
			if (MusicPlayerManager.getInstance().player.mediaPlayer.isPlaying()) {
				playView.setImageResource(R.drawable.music_stop);
			} else {
				playView.setImageResource(R.drawable.music_play);
			}

		} else {
			playView.setImageResource(R.drawable.music_play);
		}
	}

	// 绑定事件监听
	public void bindListeners() {

		titleView.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back also stops playback, so leaving the screen never leaves the preview
				// playing.
				MusicPlayerManager.getInstance().player.stop();
				SendMusicActivity.this.finish();
			}
		});

		sendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Send succeeds only after the path fetch (1000) has finished. Before that, it
				// shows a "getting" toast; after a 1002, it shows a failure toast.
				if (songLoaded) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("songId", musicInfo.getSongId());
					bundle.putString("songName", musicInfo.getSongName());

					// The server singer wins unless it is empty or the literal text "null". Then
					// it falls back to the intent singer, or "" if that is empty too, so the
					// result never carries a missing singer.
					if (StringUtil.isEmpty(musicInfo.getSinger())
							|| musicInfo.getSinger().equalsIgnoreCase("null")) {
						if (StringUtil.isEmpty(singer)) {
							singer = "";
						}
						bundle.putString("singer", singer);
					} else {
						bundle.putString("singer", musicInfo.getSinger());
					}

					bundle.putString("songPath", musicInfo.getSongPath());

					// Missing image paths are sent as "" so the receiver of the result can read
					// both keys without null checks.
					if (StringUtil.isEmpty(musicInfo.getBigImgPath())) {
						bundle.putString("bigImgPath", "");
					} else {
						bundle.putString("bigImgPath", musicInfo.getBigImgPath());
					}

					if (StringUtil.isEmpty(musicInfo.getSmallImgPath())) {
						bundle.putString("smallImgPath", "");
					} else {
						bundle.putString("smallImgPath", musicInfo.getSmallImgPath());
					}

					intent.putExtras(bundle);
					// The caller reads these extras from RESULT_OK; playback stops before
					// finishing so the sent song does not keep playing.
					SendMusicActivity.this.setResult(RESULT_OK, intent);

					MusicPlayerManager.getInstance().player.stop();

					SendMusicActivity.this.finish();

				} else if (!loadFailed) {
					Toast.makeText(SendMusicActivity.this,
							getString(R.string.music_getting),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SendMusicActivity.this, "无法获取音乐资源，请选择其他歌曲",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 播放
		playView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three cases once loaded. The same song already playing is stopped. The same song
				// paused, or a different song, stops the player, records the new playing id and
				// CurrentSong, then plays musicMediaUrl plus the song path.
				if (songLoaded) {
					if (musicInfo.getSongId().equals(MyApplication.getInstance().playingSongId)) {
						if (MusicPlayerManager.getInstance().player.mediaPlayer.isPlaying()) {
							MusicPlayerManager.getInstance().player.stop();
						} else {
							// Stopping first resets the player before play is called with the URL
							// again.
							MusicPlayerManager.getInstance().player.stop();
							MyApplication.getInstance().playingSongId = musicInfo.getSongId();
							MusicPlayerManager.getInstance().player.play(
									AppConfig2.musicMediaUrl + musicInfo.getSongPath());

							// CurrentSong stores the intent's id, name and singer with the fetched
							// image and song path, for ShowMusicActivity to read later.
							CurrentSong.getInstance().save(
									songId, songName, singer,
									musicInfo.getBigImgPath(), musicInfo.getSongPath());
						}
					} else {
						MusicPlayerManager.getInstance().player.stop();
						MyApplication.getInstance().playingSongId = musicInfo.getSongId();

						CurrentSong.getInstance().save(
								songId, songName, singer,
								musicInfo.getBigImgPath(), musicInfo.getSongPath());

						MusicPlayerManager.getInstance().player.play(
								AppConfig2.musicMediaUrl
										+ musicInfo.getSongPath());
					}
				} else if (!loadFailed) {
					Toast.makeText(SendMusicActivity.this,
							getString(R.string.music_getting),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SendMusicActivity.this, "无法获取音乐资源，请选择其他歌曲",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Set only by message 1000; message 1002 resets it and sets loadFailed.
	 */
	private boolean songLoaded = false;
	private boolean loadFailed = false;
	/**
	 * Created during construction on the main thread, so its messages are handled on the UI
	 * thread, where view updates are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取歌曲信息成功
			case 1000:
				// Last step of the two-step load: the string is the data of getSongPath and is
				// stored as the song path that playback and the send result use.
				Toast.makeText(SendMusicActivity.this,
						getString(R.string.music_get_success),
						Toast.LENGTH_LONG).show();
				songLoaded = true;
				String songSize = (String) msg.obj;
				musicInfo.setSongPath(songSize);
				break;

			// 获取专辑信息成功
			case 1001:
				// Step one is done. It keeps the details, starts the path fetch for the same id,
				// then shows the album art from cache or downloads it into the cache file.
				musicInfo = (MusicInfo) msg.obj;

				loadSongInfo(songId);

				imageFileName = "large_" + musicInfo.getSongId();
				File file = new File(MusicConfig.IMAGE_DIR
						+ imageFileName);
				// The cache directory is created before any download so ImageDownloader can write
				// the file.
				File parentDir = file.getParentFile();
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}

				if (file.exists()) {
					Bitmap bitmap = BitmapFactory
							.decodeFile(MusicConfig.IMAGE_DIR + imageFileName);
					picView.setImageBitmap(bitmap);
				} else {
					// No download is tried without a big-image path, and the picture keeps its
					// layout default.
					if (!StringUtil.isEmpty(musicInfo.getBigImgPath())) {
						ImageDownloader.download(
								SendMusicActivity.this,
								AppConfig2.musicMediaUrl + musicInfo.getBigImgPath(),
								MusicConfig.IMAGE_DIR
										+ imageFileName,
								R.id.music_send_pic, picView);
					}
				}
				break;
			// Any failure in either fetch lands here; loadFailed makes later button presses show
			// the failure toast.
			case 1002:
				Toast.makeText(SendMusicActivity.this,
						getString(R.string.music_get_fails), Toast.LENGTH_LONG)
						.show();
				songLoaded = false;
				loadFailed = true;
				break;

			// 播放
			case 2001:
				// Playing shows the stop icon.
				playView.setImageResource(R.drawable.music_stop);
				break;

			// 停止
			case 2002:
				playView.setImageResource(R.drawable.music_play);
				break;
			// 出错
			case 2003:
				playView.setImageResource(R.drawable.music_play);
				break;
			// 缓冲或准备中
			case 2004:
				// Buffering and preparing also show stop, so the button offers stopping while a
				// song is starting.
				playView.setImageResource(R.drawable.music_stop);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the details request off the main thread and posts the outcome. Status "0" posts 1001
	 * with the data. Any other status, including null, posts 1002, as does an offline check.
	 */
	private void loadSongById() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultBean resultBean = new ResultBean();
				if (networkChecker.isNetworkAvailable()) {
					resultBean = musicApi.getSongInfo(songId);

					if (("0").equals(resultBean.getStatus())) {
						Message message = new Message();
						message.what = 1001;
						message.obj = resultBean.getData();
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} else {
					handler.sendEmptyMessage(1002);
				}
			}
		}).start();
	}

	/**
	 * Second request, started from message 1001. Only status "0" with a non-empty data string
	 * posts 1000. A null result, another status, empty data or no network each post 1002.
	 */
	private void loadSongInfo(final String songId1) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				musicApi = new MusicApi(SendMusicActivity.this,
						new BaseApi.Listener() {
						});

				ResultBean resultBean = new ResultBean();
				// 网络监测工具箱
				networkChecker = new NetworkChecker(
						SendMusicActivity.this);
				if (networkChecker.isNetworkAvailable()) {
					resultBean = musicApi
							.getSongPath(songId1);
					if (resultBean != null) {
						if (resultBean.getStatus()
								.equals("0")) {
							String size = (String) resultBean.getData();
							if (!StringUtil.isEmpty(size)) {
								Message message = new Message();
								message.what = 1000;
								message.obj = size;
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} else {
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				} else {
					handler.sendEmptyMessage(1002);
				}

			}
		}).start();
	}

	/**
	 * Unregisters the receiver registered in initData and stops any playback still running when
	 * the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(playbackReceiver);

		if (MusicPlayerManager.getInstance().player.isPlaying()) {
			MusicPlayerManager.getInstance().player.stop();
		}
	}

	// 播放状态广播接收
	class SendMusicPlaybackReceiver extends BroadcastReceiver {

		/**
		 * Maps each player broadcast action to a handler message so icon changes happen on the
		 * main thread; actions other than the five registered are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("playing")) {
				handler.sendEmptyMessage(2001);
			} else if (intent.getAction().equals("stoped")) {
				handler.sendEmptyMessage(2002);
			} else if (intent.getAction().equals("error")) {
				handler.sendEmptyMessage(2003);
			} else if (intent.getAction().equals(
					"buffering")) {
				handler.sendEmptyMessage(2004);
			} else if (intent.getAction().equals(
					"preparing")) {
				handler.sendEmptyMessage(2004);
			}
		}

	}
}
