package com.vpapps.onlinemp3;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.models.Album;
import app.models.Song;

import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;
import com.vpapps.utils.LocalDatabase;

/**
 * Plays the song at AppConfig.playPosition in AppConfig.playQueue on "action.ACTION_PLAY": from
 * its local path when it has one, else from its URL. The song is kept in playing, recorded as a
 * recent song, and announced with a sticky Album event so the lists and the now-playing bar
 * refresh.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    private static final String TAG = "PlayerService";

    /** The song last started, or null before the first one. */
    public static Song playing;

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        if (AppConfig.playPosition < 0 || AppConfig.playPosition >= AppConfig.playQueue.size()) {
            return;
        }
        Song song = AppConfig.playQueue.get(AppConfig.playPosition);
        // A null entry is a list's loading row, not a song.
        if (song == null) {
            return;
        }

        String source = song.getPath() != null && !song.getPath().isEmpty() ? song.getPath() : song.getUrl();
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "cannot play " + source + " (" + what + ", " + extra + ")");
                return true;
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + source, e);
        }

        playing = song;
        new LocalDatabase(this).addRecentSong(song);
        BusProvider.getInstance().postSticky(new Album(song.getId(), song.getTitle(),
                song.getImageBig(), song.getImageSmall(), song.getArtist()));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
