/*
 * Plays one song at a time. Each start command drops any current player, builds a new one for the
 * queue entry at AppConfig.playingIndex, prepares it asynchronously and starts it once ready.
 */
package com.fennonor.countrymusicsongs;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.fennonor.utils.AppConfig;

/**
 * Plays the queue entry AppConfig.songList.get(AppConfig.playingIndex); each start plays the entry
 * named then.
 */
public class PlayerService extends Service {

    /**
     * Static so isPlaying can answer without binding; null whenever nothing is loaded.
     */
    private static MediaPlayer player;

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        release();
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setDataSource(AppConfig.songList.get(AppConfig.playingIndex).getPath());
            player.setOnPreparedListener(MediaPlayer::start);
            // When the song ends the service stops itself and onDestroy releases the player;
            // nothing moves on to the next entry.
            player.setOnCompletionListener(mp -> stopSelf());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
