/*
 * Plays short game sounds through MediaPlayer, honouring the sound setting read once at
 * construction. Each sound flagged cached gets one player, created up front and reused on every
 * play. The other sounds get a new player per play, which releases itself on completion. release
 * frees the cached players.
 */
package com.fenlezo.wordpursuit.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
	
	private static final String TAG = "wp.sound";
	
	Context context;
	boolean enabled;
	Map<Sound, MediaPlayer> playerMap = new HashMap<Sound, MediaPlayer>();
	
	public SoundManager(Context context){
		this.context = context;
		WordPursuitApplication app = (WordPursuitApplication)context.getApplicationContext();
		// Read only here, so a later change of the setting does not affect this instance; when it
		// is off, no players are created and playSound does nothing.
		enabled = app.settings.getBoolean(Parameter.SOUND, true);
		Log.d(TAG, "init SoundManager: "+enabled);
		if (enabled){
			for (Sound sound : Sound.values()){
				if (sound.cached){
					try {
						MediaPlayer player = MediaPlayer.create(context, sound.resid);
				        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				        playerMap.put(sound, player);
					} catch (Exception e){
						// A sound that fails to load is left out of playerMap.
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void release(){
		try {
			for (MediaPlayer player : playerMap.values()) player.release();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void playSound(Sound sound){
		Log.d(TAG, "playSound: "+sound);
		if (enabled){
			try {			
				MediaPlayer player;
				if (sound.cached){
					player = playerMap.get(sound);
					// A cached player that is still playing is rewound, so start restarts the
					// sound from the beginning.
					if (player.isPlaying()){
						player.seekTo(0);
					}
				} else {
					player = MediaPlayer.create(context, sound.resid);
			        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        // uncached players are released once playback completes
			        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
			        });
				}		        
		        player.start();			
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * cached marks the sounds whose players are kept in playerMap; resid is the raw resource each
	 * one plays.
	 */
	public static enum Sound{
		POP(R.raw.pop, true), 
		BEEP(R.raw.beep, true),
		BOOM(R.raw.explosion, true),
		CRACK(R.raw.crack, false),
		CHIME(R.raw.chime, false),
		BIG_BOOM(R.raw.big_explosion, false),
		SWOOSH(R.raw.swoosh, true),
		WINNING(R.raw.winning, false),
		LOSING(R.raw.losing, false),
		W_SUPERB(R.raw.w_superb, true),
		W_AWESOME(R.raw.w_awesome, false),
		W_FABULOUS(R.raw.w_fabulous, false),
		W_BRILLIANT(R.raw.w_brilliant, false);
		
		int resid;
		boolean cached;
		
		Sound(int id, boolean cached){
			this.resid = id;
			this.cached = cached;
		}
	}
}
