/*
 * Plays the looping incoming-call ringtone through the speakerphone in communication audio mode,
 * and when asked to stop, restores normal mode and frees the single shared MediaPlayer.
 */
package com.zalrotia.sdk.voip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk2.R;

import java.io.IOException;

public class VoipHelper {

    private static MediaPlayer mPlayer = null;

    public static void playIncomingCallSound(AppCompatActivity activity, boolean shouldPlay) {

        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if (shouldPlay) {

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);

            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.start();
            } else {
                try {

                    // Raw resources sit inside the APK with no path of their own, so the player
                    // reads them through a file descriptor, an offset and a length.
                    AssetFileDescriptor descriptor = activity.getResources().openRawResourceFd(R.raw.incoming_call);

                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    mPlayer.setLooping(true);
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {

            audioManager.setMode(AudioManager.MODE_NORMAL);
            releasePlayer();
        }
    }

    /**
     * Stops the player only if it is playing, then releases it and clears the field so the next
     * playIncomingCallSound builds a new one; a second call does nothing.
     */
    public static void releasePlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

}
