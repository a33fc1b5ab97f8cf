/*
 * Plays the bundled raw sound once per playSound call. Each call creates a new MediaPlayer, and
 * that player releases itself when playback completes.
 */
package weltavik.ir.hadi.utils;

import weltavik.ir.hadi.R;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public final class SoundPlayer {
	
	private final Context context;
	private MediaPlayer mediaPlayer;
	
	public SoundPlayer(Context context) {
		this.context = context;
	}

	public final void playSound() {
		try {
			mediaPlayer = MediaPlayer.create(context, R.raw.happy);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();

			// The callback releases the player it receives, which is the one started here. The
			// field holds only the latest player, so overlapping calls each free their own player
			// on completion.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public final void onCompletion(MediaPlayer mediaPlayer) {
					try {
						mediaPlayer.release();
					} catch (Exception e) {
						return;
					}
				}
			});
		} catch (IllegalStateException e) {
			return;
		}
	}
	
}
