/*
 * Plays one looping MIDI track at a time through a single Player. setSound stops and releases any
 * previous player, then builds a new one from pooled or file bytes depending on Config.cacheMusic.
 * playSound and stopSound use soundPlaying so that start and stop are issued only on a change.
 * Call setVolume after setSound, because it reads the control from the current player.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Music {
	private Player player;
	private VolumeControl vc;
	private boolean soundPlaying;// 当前是否有音频处于播放状态
	private byte volume = 100;
	public String musicURL;

	public void setSound(String musicURL) {
		try {
			if (player != null) {
				if (soundPlaying) {
					stopSound();
				}
				close();
			}
			byte[] bytes;
			if (Config.cacheMusic) {
				bytes = Pool.getFileBytesFromPool(musicURL, Config.cacheMusicGroup);
			} else {
				bytes = Tools.getBytesFromFileEx(musicURL);
			}
			// Without bytes the player stays null and musicURL keeps its old value, so the play
			// calls do nothing.
			if (bytes != null) {
				ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
				this.musicURL = musicURL;
				player = Manager.createPlayer(baos, "audio/midi");
				player.realize();
				// A loop count of -1 repeats the track until it is stopped.
				player.setLoopCount(-1);
				player.prefetch();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoopCount(int loopCount) {
		if (player != null) {
			player.setLoopCount(loopCount);
		}
	}

	public void setVolume(int v) {// 0~100
		volume = (byte) v;
		if (player != null) {
			vc = (VolumeControl) player
					.getControl("VolumeControl");
		}
		if (vc != null) {
			vc.setLevel(volume);
		}
	}

	public void playSound() {
		if (player != null) {
			if (!soundPlaying) {
				try {
					player.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				// Set even when start throws.
				soundPlaying = true;
			}
		}
	}

	public void stopSound() {
		if (player != null) {
			if (soundPlaying) {
				try {
					player.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				soundPlaying = false;
			}
		}
	}

	public void close() {
		if (player != null) {
			player.deallocate();
			// With Config.notUseMusicClose set, the player is only deallocated. The code then
			// collects garbage and pauses 20 ms after releasing it.
			if (!Config.notUseMusicClose) {
				player.close();
			}
			player = null;
		}
		System.gc();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
	}

	public void addPlayerListener(PlayerListener playerListener) {
		if (player != null) {
			player.addPlayerListener(playerListener);
		}
	}
}
