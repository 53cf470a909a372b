/*
 * Shows one saved voice favourite and plays it through an embedded MiniIlbcPlayerView. bindViews
 * creates the player before setupViews uses it. loadArguments supplies the MyCollData from which
 * the player builds its message. The player is also registered in the players map under the audio
 * path, and the click listener and onPause use that map to find it.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.DateUtils;
import unnamed.ContactNameResolver;

public class MyCollVoiceActivity extends BaseActivity{

	private MsgRoundAngleImageView avatarView;
	private TextView nicknameView;
	
	private TextView receiveTimeView;
	private TextView collTimeView;
	private LinearLayout voiceLayout;
	private TextView lineView;
	private TextView groupNameView;
	
	private ContactNameResolver avatarLoader;
	
	private String from;
	private String groupName;
	private String audioPath;
	private String audioFileId;
	private String time;
	private String collTime;
	private MyCollData myCollData;
	
	private MiniIlbcPlayerView player;
    /**
     * Weak keys: an entry lasts while its key string stays strongly reachable, which the audioPath
     * field ensures for the one entry put here; the wrapper makes map access synchronized.
     */
    private Map<String, MiniIlbcPlayerView> players = Collections.synchronizedMap(new WeakHashMap<String, MiniIlbcPlayerView>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoll_voicedetail);
		bindViews();
		loadArguments();
		setupViews();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        
        // An empty audio path skips the lookup. Any exception from stopping playback is swallowed,
        // so pausing the screen never fails on it.
        if (!"".equals(audioPath)) {
            MiniIlbcPlayerView player = players.get(audioPath);
            if (null != player) {
                try {
                    player.stopPlayback();
                } catch (Exception e) {

                }
            }
        }
    }
	
	private void loadArguments(){
		Bundle bd = getIntent().getExtras();
		from = bd.getString("from");
		if(bd.getString("groupname") != null){
			groupName = bd.getString("groupname");
		}
		audioPath = bd.getString("audiopath");
		audioFileId = bd.getString("audioFileId");
		time = bd.getString("time");
		collTime = bd.getString("colltime");
		// Serialized collection record that setupViews turns into the message the player plays.
		myCollData = (MyCollData) bd.getSerializable("myCollData");
		avatarLoader = new ContactNameResolver(this);
	}
	
	private void bindViews(){
		avatarView = (MsgRoundAngleImageView)findViewById(R.id.image);
		nicknameView = (TextView)findViewById(R.id.nickname);
		
		receiveTimeView = (TextView)findViewById(R.id.msg_receive_time);
		collTimeView = (TextView)findViewById(R.id.coll_time);
		lineView = (TextView) findViewById(R.id.line);
		groupNameView = (TextView) findViewById(R.id.groupname);
		voiceLayout = (LinearLayout) findViewById(R.id.voiceLL);
		// Created in code and appended to the voice container instead of coming from the layout.
		player = new MiniIlbcPlayerView(this);
		voiceLayout.addView(player);
	}

	private void setupViews(){
		avatarView.bind(from, avatarLoader.getDisplayName(from));
		String nickname = avatarLoader.getDisplayName(from);
		nicknameView.setText(nickname);
		receiveTimeView.setText(time);
        // "colltime" must hold decimal epoch milliseconds; null or non-numeric text throws
        // NumberFormatException out of onCreate.
        long timeLong = Long.parseLong(collTime);
        String timeString = DateUtils.formatDate(new Date(timeLong), "-");
        if(!TextUtils.isEmpty(timeString)){
            collTimeView.setText(timeString);
        }
        // The group row and its divider appear only when a group name was passed.
        if(groupName != null){
        	groupNameView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        	groupNameView.setText(groupName);
        }
        
        SIXmppMessage message = player.buildMessage(myCollData);
        player.setMessage(message);
        players.put(audioPath, player);
        
        player.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MiniIlbcPlayerView player = players.get(audioPath);
                // A tap starts playback only when a message is set and nothing is playing; tapping
                // during playback has no effect here.
                if (null != player && null != player.getMessage()) {
                    boolean playing = player.isPlaying();
                    if (!playing) {
                        player.togglePlayback();
                    }
                }
			}
        	
        });
    }
	
	/*单击事件*/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
			
		}
	}

}
