package com.vpapps.onlinemp3;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.models.Album;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screens' base: puts the subclass's layout above the now-playing bar (title, artist and a
 * play button that starts the queue), and shows PlayerService's song when its Album event comes.
 * The action bar's up button closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private TextView titleText, artistText;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        FrameLayout content = findViewById(R.id.fl_base_content);
        getLayoutInflater().inflate(layoutResID, content, true);

        titleText = findViewById(R.id.tv_now_playing_title);
        artistText = findViewById(R.id.tv_now_playing_artist);
        findViewById(R.id.btn_now_playing_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppConfig.playQueue.isEmpty()) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction(PlayerService.ACTION_PLAY);
                    startService(intent);
                }
            }
        });
    }

    /**
     * Shows the song in the now-playing bar. from names the caller ("home", "player").
     */
    public void setSongInfo(Song song, String from) {
        if (song != null && titleText != null) {
            titleText.setText(song.getTitle());
            artistText.setText(song.getArtist());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * PlayerService posts this (sticky) when a song starts. The event stays for the lists.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album event) {
        if (PlayerService.playing != null) {
            setSongInfo(PlayerService.playing, "player");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
