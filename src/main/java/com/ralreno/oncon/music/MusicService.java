/*
 * Runs one MediaPlayer as a bound service that streams audio from a URL. It tracks a PlayState and
 * announces each change by broadcasting an intent whose action is "buffering", "playing" or
 * "stoped". play resets the player, points it at the URL and prepares it asynchronously, and the
 * prepared listener starts playback only while autoPlay is set. Completion and errors both lead
 * into stop, which asks the service to stop itself, and onDestroy releases the player. Clients
 * reach the running instance through LocalBinder.
 */
package com.ralreno.oncon.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

import java.io.IOException;

import unnamed.NetworkInfoHelper;

public class MusicService extends Service {
	
	/**
	 * Written only in onCreate, where it is set to the service being created.
	 */
	private static MusicService instance;
	/**
	 * Set by play once preparation has been requested, and cleared by stop and onDestroy;
	 * onPrepared checks it, so a stop that comes before preparation finishes leaves the prepared
	 * player silent.
	 */
	private boolean autoPlay = false;
	public MediaPlayer player;
	public LocalBinder binder = new LocalBinder();
	
	public NetworkInfoHelper networkChecker;
	/**
	 * MusicService playState
	 *
	 */
    public enum PlayState{
        /**
         * This class assigns only STOPED, BUFFERING and PLAYING; isPlaying also reads PREPARING.
         */
        PREPARING, PLAYING, STOPED, ERROR, BUFFERING
    }
	/**
	 * MusicService当前播放状态
	 * MusicService playState
	 */
    public PlayState playState = PlayState.STOPED;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		networkChecker = new NetworkInfoHelper(MyApplication.getInstance());
		
		if (player != null){
			player = null;
		}
		
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(preparedListener);
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
	}
	
	/**
	 * 开始播放音乐
	 * Begin to play music
	 * @param url
	 */
	public void play(String url){
		// Without a network this shows a short "network error" toast and returns, leaving
		// playState and the player untouched and sending no broadcast.
		if (!networkChecker.isAnyNetworkConnected()){
			Toast.makeText(MyApplication.getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (player == null){
				player = new MediaPlayer();
			}
			// reset returns the player to its idle state, so setDataSource is legal even if the
			// player was playing, prepared or in error.
			player.reset();
			player.setDataSource(url);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(preparedListener);
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
			// Returns at once; preparedListener fires later on completion, or errorListener fires
			// on failure.
			player.prepareAsync();
			
			autoPlay = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the try block whatever its outcome, so clients see BUFFERING until onPrepared
		// reports "playing" or a listener calls stop.
		sendBroadcast(new Intent("buffering"));
		playState = PlayState.BUFFERING;
	}
	
	/**
	 * 停止播放音乐
	 * Stop playing music
	 */
	public void stop(){
		try {
			if (player != null && player.isPlaying()){
				player.stop();
			}
			autoPlay = false;
			sendBroadcast(new Intent("stoped"));
			playState = PlayState.STOPED;
			
			// stopSelf destroys the service only when no client is still bound; once it is
			// destroyed, onDestroy releases the player and broadcasts "stoped" a second time.
			MusicService.this.stopSelf();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){

		@Override
		public void onPrepared(MediaPlayer player) {
			if(autoPlay){
				player.start();
	
				Intent intent = new Intent("playing");
				MusicService.this.sendBroadcast(intent);
				playState = PlayState.PLAYING;
			}
		}
		
	};
	
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			stop();
		}
	};
	
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer also call the completion listener, so after an
			// error stop runs twice.
			stop();
			return false;
		}
	};
	
	public boolean isPlaying(){
		if (player != null) {
			try {
				return player.isPlaying();
			} catch (IllegalStateException e) {
				// When the player's current state rejects isPlaying, the tracked state answers
				// instead, counting buffering and preparing as playing.
				return (playState == PlayState.PLAYING || playState == PlayState.BUFFERING || playState == PlayState.PREPARING);
			}
		}
		return false;
	}
	
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// reset before release returns the player to idle, and nulling the field makes
			// isPlaying report false afterwards.
			player.reset();
			player.release();
			player = null;
		}
		autoPlay = false;
		sendBroadcast(new Intent("stoped"));
		playState = PlayState.STOPED;
	}

}
