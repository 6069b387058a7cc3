/*
 * Plays sound effects through one shared SoundPool of up to 10 streams and a looping background
 * track through a MediaPlayer, all held in static state. loadSound maps an index chosen by the
 * caller to a pool id, which both play methods look up. Effects play only while sound is enabled
 * and not paused. Music runs only while music is enabled and not paused, and updateMusic reapplies
 * this rule whenever either flag changes.
 */
package com.privalor.basket.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.privalor.basket.R;

/**
 * Class to play all sounds and music
 * 
 * 
 */
public final class SoundManager {
	private static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Indexes must lie within 0–63; any other index throws ArrayIndexOutOfBoundsException in
	 * loadSound or play.
	 */
	private static int[] soundIds = new int[64];
	private static MediaPlayer musicPlayer;
	private static boolean soundEnabled = true;
	private static boolean musicEnabled = true;
	private static boolean paused = false;

	public static void playSound(int soundId) {
		if (soundEnabled && !paused) {
			// Left and right volume 1, priority 1, no loop, normal rate.
			soundPool.play(soundIds[soundId], 1f, 1f, 1, 0, 1.0f);
		}
	}

	public static void playSoundAtVolume(int soundId, float linearVolume) {
		if (soundEnabled && !paused) {
			soundPool.play(soundIds[soundId],
					linearVolume,
					linearVolume,
					1, 0, 1.0f);
		}
	}
	public static void loadSound(int index, Context context, int resId) {
		soundIds[index] = soundPool.load(context, resId, 1);
	}

	public static void playMusic(Context context) {
		// A new player is created on each call, and the old one is released.
		MediaPlayer newPlayer = MediaPlayer.create(context, R.raw.background_music);
		boolean doPlay = musicEnabled && !paused;

		if (musicPlayer != null) {
			musicPlayer.release();
		}
		musicPlayer = newPlayer;
		if (musicPlayer != null) {
			musicPlayer.setLooping(true);
			if (doPlay && !musicPlayer.isPlaying()) {
				musicPlayer.start();
			}
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		updateMusic();
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void duckMusic() {
		// Does nothing while playMusic has produced no player.
		if (musicPlayer != null) {
			// No method here restores full volume once it has been halved.
			musicPlayer.setVolume(0.5f, 0.5f);
		}
	}
	
	public static void pauseAll() {
		paused = true;
		updateMusic();
	}
	
	public static void resumeAll() {
		paused = false;
		updateMusic();
	}
	
	/**
	 * Starts or pauses the player only when its state differs from the flags, so repeated calls
	 * are no-ops.
	 */
	private static void updateMusic() {
		if (musicPlayer != null) {
			boolean doPlay = musicEnabled && !paused;
			if (doPlay && !musicPlayer.isPlaying()) {
				musicPlayer.start();
			} else if (!doPlay && musicPlayer.isPlaying()) {
				musicPlayer.pause();
			}
		}
		
	}
	
	
}
