package com.vpapps.onlinemp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.listeners.AdapterCallback;
import app.listeners.SongsCallback;
import app.models.Album;
import app.models.Song;
import app.tasks.SongsTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.MusicHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * The songs of a category, album, artist or banner (extras "type", "id", "name"; a banner brings
 * its "songs" along). A tap makes this list the play queue and plays the song. The other song
 * list screens extend it and change where the songs come from.
 */
public class SongByCatActivity extends BaseActivity {

    protected String type, id, name;
    protected ArrayList<Song> songs = new ArrayList<>();
    protected MusicHelper helper;
    private SongAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private View progressBar;
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        readExtras();
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new MusicHelper(this, null);
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SongAdapter(this, songs, new AdapterCallback() {
            @Override
            public void onDataChanged() {
                errorMessage = getString(R.string.err_no_songs_found);
                refreshView();
            }

            @Override
            public void onItemClick(int position) {
                play(position);
            }
        }, getMode());
        recyclerView.setAdapter(adapter);

        loadSongs();
    }

    /** Sets type, id and name from the intent. */
    protected void readExtras() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
    }

    /** The SongAdapter mode of the rows. */
    protected String getMode() {
        return "online";
    }

    /** What AppConfig.addedFrom says while this list is the queue. */
    protected String getQueueName() {
        return type + id;
    }

    /** The request for this list's songs, or null when the type is none the server lists. */
    protected RequestBody buildRequest() {
        if (getString(R.string.categories).equals(type)) {
            return helper.buildRequest("category_songs", 1, id, "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", null);
        } else if (getString(R.string.albums).equals(type)) {
            return helper.buildRequest("album_songs", 1, "", "", "", "", id, "", "", "", "", "",
                    "", "", "", "", "", null);
        } else if (getString(R.string.artist).equals(type)) {
            return helper.buildRequest("artist_songs", 1, "", id, "", "", "", "", "", "", "", "",
                    "", "", "", "", "", null);
        }
        return null;
    }

    /** Loads the songs: a banner's from the intent, the others with one request. */
    @SuppressWarnings("unchecked")
    protected void loadSongs() {
        if (getString(R.string.banner).equals(type)) {
            ArrayList<Song> bannerSongs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
            showSongs(bannerSongs == null ? new ArrayList<Song>() : bannerSongs);
            return;
        }
        RequestBody request = buildRequest();
        if (request == null) {
            showSongs(new ArrayList<Song>());
            return;
        }
        if (!helper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshView();
            return;
        }
        new SongsTask(new SongsCallback() {
            @Override
            public void onStart() {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String success, String status, String message, ArrayList<Song> result) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!success.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                    refreshView();
                } else if (status.equals("-1")) {
                    helper.showUnauthorizedDialog(getString(R.string.error_unauth_access), message);
                } else {
                    showSongs(result);
                }
            }
        }, request).execute();
    }

    /** Shows these songs, or the no-songs view when there are none. */
    protected void showSongs(ArrayList<Song> list) {
        songs.clear();
        songs.addAll(list);
        adapter.notifyDataSetChanged();
        errorMessage = getString(R.string.err_no_songs_found);
        refreshView();
    }

    /** A song started: besides the now-playing bar, the list marks the playing row anew. */
    @Override
    public void onSongChange(Album event) {
        super.onSongChange(event);
        adapter.notifyDataSetChanged();
    }

    /** Makes this list the play queue and plays the song at position. */
    protected void play(int position) {
        AppConfig.playQueue.clear();
        AppConfig.playQueue.addAll(songs);
        AppConfig.addedFrom = getQueueName();
        AppConfig.playPosition = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        startService(intent);
    }

    /** The list when there are songs, else the view for errorMessage, with a retry button. */
    private void refreshView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.removeAllViews();
        int layout = R.layout.layout_err_nodata;
        if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            layout = R.layout.layout_err_internet;
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            layout = R.layout.layout_err_server;
        }
        View view = getLayoutInflater().inflate(layout, emptyLayout, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        emptyLayout.addView(view);
    }
}
