/*
 * Holds all audio state in statics: one looping MediaPlayer for music and a SoundPool of short
 * effects indexed by the snd* constants. The static initialisers read Utils.context and the "s"
 * preference, so Utils.context and Prefs.init must be ready before the class is first used.
 * GameView.surfaceCreated calls Prefs.init before loadSounds. playMusic, playSound and playSoundId
 * stay silent while soundEnabled is false, and toggleSound flips and persists that flag.
 */
package com.velveza.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velveza.zumafrog.R;

/**
 * This class manages all the game sounds
 *
 */
public final class SoundManager {
	private static MediaPlayer music;
	/**
	 * -1 means no track is recorded; stopMusic resets it to this value.
	 */
	private static int musicResId=-1;//id of current music track
	private static SoundPool soundPool;
	/**
	 * Maps snd* indices to the ids that SoundPool.load returns; 12 of the 16 slots are filled.
	 */
	private static int[] soundIds=new int[16];
	private static AudioManager audioManager=(AudioManager)Utils.context.getSystemService(Context.AUDIO_SERVICE);
	public static boolean soundEnabled=Prefs.readBoolean("s");
	public static byte sndFireball=0;
    public static byte sndRolling=1;
    public static byte sndBallClick=2;
    public static byte sndBallsDestroyed1=3;
    public static byte sndBallsDestroyed2=4;
    public static byte sndBallsDestroyed3=5;
    public static byte sndBallsDestroyed4=6;
    public static byte sndBallsDestroyed5=7;
    public static byte sndChime=8;
    public static byte sndGemVanishes=9;
    public static byte sndFail=10;
    public static byte sndUfo=11;
    /**
     * The stream id of the most recent play, used by stopLastSound, pauseSound, resumeSound and
     * release. Each new play overwrites it.
     */
    private static int lastStreamId;
    public static void pauseMusic(){
		if(music!=null)try{music.pause();}catch(IllegalStateException x){/*safe to ignore?*/}
	}
    public static void playMusic(int resId){
    	// If the same track is already loaded, this skips to start, which resumes paused music.
    	// While sound is off, resId is still recorded so toggleSound can restart it, but no player
    	// is created.
    	if(resId!=musicResId||music==null){
    		stopMusic();
    		musicResId=resId;
    		if(soundEnabled){
    			try{
    				// MediaPlayer.create returns null on failure, so setLooping then throws and
    				// the catch clears the music state.
    				music=MediaPlayer.create(Utils.context,resId);
    				music.setLooping(true);
    			}catch(Exception x){
    				stopMusic();
    				x.printStackTrace();
    			}
    		}
    	}
    	if(soundEnabled&&music!=null)try{music.start();}catch(IllegalStateException ex){/*safe to ignore*/}
    }
    public static void resumeMusic(){
    	if(music!=null)try{music.start();}catch(IllegalStateException ex){/*safe to ignore*/}
	}
    public static void playSound(int soundId){
    	if(soundEnabled){
    		try{
				// Get the volume state
        		float streamVolumeCurrent=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        		float streamVolumeMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        		// Scales the volume to 0..1 for both channels; for example, 7 of 15 gives about
        		// 0.47.
        		streamVolumeCurrent/=streamVolumeMax;
        		lastStreamId=soundPool.play(soundIds[soundId],streamVolumeCurrent,streamVolumeCurrent,0,0,1.0f); 
    		}catch(Exception x){
    			x.printStackTrace();
    		}
    	}    	
    }
    /** 
     * Start a repeating sound
     */
    public static int playSoundId(int soundId){
    	if(soundEnabled){
    		try{
				// Get the volume state
        		float streamVolumeCurrent=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        		float streamVolumeMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        		// A SoundPool loop value of 10 means ten repeats after the first play, eleven
        		// plays in all. The method returns -1 when sound is off or the play fails.
        		streamVolumeCurrent/=streamVolumeMax;
        		//play a repeating sound
        		lastStreamId=soundPool.play(soundIds[soundId],streamVolumeCurrent,streamVolumeCurrent,0,10,1.0f);
        		return lastStreamId;
    		}catch(Exception x){
    			x.printStackTrace();
    		}
    	}    	
    	return -1;
    }
    public static void stopLastSound(){
    	try{
    		// Pauses and then stops only the stream from the latest play.
    		soundPool.pause(lastStreamId);
    		soundPool.stop(lastStreamId);
    	}catch(Exception x){
    		x.printStackTrace();
    	}
    }
    public static void loadSounds(){
    	// The pool is built once and rebuilt only after release sets it back to null.
    	if(soundPool==null){
    	try{
	    	// The pool allows as many simultaneous streams as there are sound slots.
	    	soundPool=new SoundPool(soundIds.length,AudioManager.STREAM_MUSIC,10);
	    	soundIds[sndFireball]=soundPool.load(Utils.context,R.raw.fireball1,0);
	    	soundIds[sndRolling]=soundPool.load(Utils.context,R.raw.rolling,0);
	    	soundIds[sndBallClick]=soundPool.load(Utils.context,R.raw.ballclick1,0);
	    	soundIds[sndBallsDestroyed1]=soundPool.load(Utils.context,R.raw.ballsdestroyed1,0);
	    	soundIds[sndBallsDestroyed2]=soundPool.load(Utils.context,R.raw.ballsdestroyed2,0);
	    	soundIds[sndBallsDestroyed3]=soundPool.load(Utils.context,R.raw.ballsdestroyed3,0);
	    	soundIds[sndBallsDestroyed4]=soundPool.load(Utils.context,R.raw.ballsdestroyed4,0);
	    	soundIds[sndBallsDestroyed5]=soundPool.load(Utils.context,R.raw.ballsdestroyed5,0);
	    	soundIds[sndChime]=soundPool.load(Utils.context,R.raw.chime1,0);
	    	soundIds[sndGemVanishes]=soundPool.load(Utils.context,R.raw.gemvanishes,0);
	    	soundIds[sndFail]=soundPool.load(Utils.context,R.raw.fail,0);
	    	soundIds[sndUfo]=soundPool.load(Utils.context,R.raw.ufo1,0);
    	}catch(Exception x){x.printStackTrace();}
    	}
    }
    public static void stopSound(int soundId){
    	try{
    		// This takes a stream id, such as the one playSoundId returns, not a snd* index.
    		soundPool.pause(soundId);
    		soundPool.stop(soundId);
    	}catch(Exception x){
    		x.printStackTrace();
    	}    	
    }
    public static void release(){
    	stopMusic();
    	if(soundPool!=null){
    		try{
    			soundPool.pause(lastStreamId);
    			// After release the pool is null, so pool calls throw and are caught until
    			// loadSounds rebuilds it.
    			soundPool.release();
    		}catch(Exception x){x.printStackTrace();}
    		soundPool=null;
    	}
    }
    public static void toggleSound(){
    	soundEnabled=!soundEnabled;
    	Prefs.writeBoolean("s",soundEnabled);
	    try{
	    	// Restarts the recorded track, or R.raw.s0 if none is recorded. If playMusic ran while
	    	// sound was off, musicResId still holds that track, so turning sound on creates its
	    	// player now.
	    	if(soundEnabled)SoundManager.playMusic((SoundManager.musicResId>-1)?SoundManager.musicResId:R.raw.s0);
	    	else SoundManager.pauseMusic();
	    }catch(Exception x){
	    	x.printStackTrace();
	    }    	
    }
    public static void pauseSound(){
    	try{
    		soundPool.pause(lastStreamId);    		
    	}catch(Exception x){
    		x.printStackTrace();
    	}
    }
    public static void resumeSound(){
    	try{
    		soundPool.resume(lastStreamId);    			
    	}catch(Exception x){
    		x.printStackTrace();
    	}
    }
    private static void stopMusic(){
		// Resetting to -1 makes the next playMusic create a new player.
		musicResId=-1;
		if(music!=null){
			try{music.release();}catch(Exception ex){/*safe to ignore*/}
			music=null;
		}
	}
}
