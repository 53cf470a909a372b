/*
 * Shows a shared song as a chat row with album art, song and singer names and a play/stop button,
 * and drives the player from MusicServiceHolder when the row is tapped. setMessage splits the
 * message text with ChatMessageUtils.parseSongInfo, loads the art, and installs a click handler
 * that parses the text again on each tap. ListenerRegistry holds the id of the message now
 * playing. Tapping a different row stops the player and plays this song; tapping the row already
 * playing toggles according to the player state. showStopIcon and showPlayIcon switch the button
 * icon, and MyBroadcastReceiver calls them for player state actions.
 */
package com.ralreno.oncon.widget;

import unnamed.AppConfig2;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ChatMessageUtils;
import unnamed.MusicServiceHolder;
import unnamed.ImageViewLoader;
import unnamed.ListenerRegistry;
import unnamed.LogTags;
import unnamed.NetworkInfoHelper;
import unnamed.StringUtils;

public class MsgMusicView extends LinearLayout {

    public ImageView albumImage;
    public ImageView playStopButton;
    public TextView songName;
    public TextView singerName;

    public LinearLayout container;

    /**
     * This array is filled on each tap rather than in setMessage, and holds the fields used to
     * start playback.
     */
    public String[] musicParts;

    /**
     * The bound message; its id is compared with the registry's playing id to choose between
     * toggling and switching songs.
     */
    public SIXmppMessage message;

    public Context context;

    public MsgMusicView(Context context) {
        super(context);
        initViews();
    }

    public MsgMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        context = getContext();

        LayoutInflater.from(getContext()).inflate(R.layout.message_music, this);

        container = (LinearLayout) findViewById(R.id.message_music_ll);
        albumImage = (ImageView) findViewById(R.id.message_music_iv);
        playStopButton = (ImageView) findViewById(R.id.message_music_playstop);
        songName = (TextView) findViewById(R.id.message_music_songname);
        singerName = (TextView) findViewById(R.id.message_music_singer);
    }

    public void setMessage(SIXmppMessage message) {
        this.message = message;
        // The parsed fields by index: 0 is read as songFile and is also stored in unusedLabel; 1
        // is the song name; 2 is the singer; 3 is appended to musicMediaUrl for playback; 4 is
        // passed on to setSongInfo; 5 is the art image name.
        String[] s = ChatMessageUtils.parseSongInfo(message.textContent);
        songName.setText(s[1]);
        if (StringUtils.isEmpty(s[2])) {
            singerName.setText("");
        } else {
            singerName.setText(s[2]);
        }
        String songFile = s[0];
        String imageName = s[5];
        // The art URL is musicMediaUrl plus index 5. The path passed with it is LogTags.dir plus
        // "small_" plus index 0, and music_default_s is the fallback drawable.
        String imagePath = LogTags.dir + "small_" + songFile;
        ImageViewLoader.display(AppConfig2.musicMediaUrl + imageName, imagePath, R.drawable.music_default_s, albumImage);

        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkInfoHelper netInfo = new NetworkInfoHelper(context);

                musicParts = ChatMessageUtils.parseSongInfo(message.textContent);

                // A null playing id becomes empty, so the equals check below can run.
                String playingID = ListenerRegistry.getInstance().getPlayingId();
                if (playingID == null) {
                    playingID = "";
                }
                // For the row already playing, PLAYING, BUFFERING, PREPARING and ERROR all stop
                // playback and restore the play icon. STOPED restarts this song if a network is
                // up. Any other state does nothing.
                if (playingID.equals(message.id)) {
                    switch (MusicServiceHolder.getInstance().player.state) {
                        case PLAYING:
                        case BUFFERING:
                        case PREPARING:
                        case ERROR:
                            MusicServiceHolder.getInstance().player.stop();
                            showPlayIcon();
                            break;

                        case STOPED:
                            // Without a connection, a short no-network toast is shown and nothing
                            // else changes.
                            if (!netInfo.isAnyNetworkConnected()) {
                                Toast.makeText(MyApplication.getInstance(), "无网络", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MyApplication.getInstance().unusedLabel = musicParts[0];
                            // The playing id is set before showStopIcon runs, because that method
                            // changes the icon only for the playing id.
                            ListenerRegistry.getInstance().setPlayingId(message.id);
                            MusicServiceHolder.getInstance().player.play(AppConfig2.musicMediaUrl + musicParts[3]);
                            ListenerRegistry.getInstance().setSongInfo(musicParts[0], musicParts[1], musicParts[2], musicParts[4], musicParts[3]);
                            showStopIcon();
                            break;
                    }
                } else {
                    // For a different row, the network is checked, the current playback is
                    // stopped, this message becomes the playing one, and the song starts. This
                    // branch leaves the icon unchanged.
                    if (!netInfo.isAnyNetworkConnected()) {
                        Toast.makeText(MyApplication.getInstance(), "无网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MusicServiceHolder.getInstance().player.stop();
                    MyApplication.getInstance().unusedLabel = musicParts[0];
                    ListenerRegistry.getInstance().setPlayingId(MsgMusicView.this.message.id);
                    ListenerRegistry.getInstance().setSongInfo(musicParts[0], musicParts[1], musicParts[2], musicParts[4], musicParts[3]);
                    MusicServiceHolder.getInstance().player.play(AppConfig2.musicMediaUrl + musicParts[3]);
                }
            }
        });
    }

    /**
     * The icon changes only when this row's message is the one playing, so a state update for
     * another song does not mark this row.
     */
    public void showStopIcon() {
        if (message.id.equals(ListenerRegistry.getInstance().getPlayingId())) {
            playStopButton.setImageResource(R.drawable.music_stop);
        }
    }

    public void showPlaying() {
        showStopIcon();
    }

    public void showStopped() {
        showPlayIcon();
    }

    /**
     * This method changes the icon without checking the playing id, unlike showStopIcon.
     */
    public void showPlayIcon() {
        playStopButton.setImageResource(R.drawable.music_play);
    }

    /**
     * Maps action names, compared ignoring case, to the button icon: stoped and error show play;
     * buffering, playing and preparing show stop; any other action is ignored.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        MsgMusicView musicView;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("stoped")) {
                musicView.showPlayIcon();
            } else if (intent.getAction().equalsIgnoreCase("buffering")) {
                musicView.showStopIcon();
            } else if (intent.getAction().equalsIgnoreCase("error")) {
                musicView.showPlayIcon();
            } else if (intent.getAction().equalsIgnoreCase("playing")) {
                musicView.showStopIcon();
            } else if (intent.getAction().equalsIgnoreCase("preparing")) {
                musicView.showStopIcon();
            }
        }
    }

}
