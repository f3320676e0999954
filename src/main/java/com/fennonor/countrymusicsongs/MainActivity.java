/*
 * Builds the home screen from three horizontal lists. One "home" request for page 0, carrying the
 * user and device ids, runs through HomeLoadTask, and its callback either fills the lists or shows
 * an error line. A tap on a trending song copies that section into the shared play queue in
 * AppConfig and starts PlayerService, which reads the queue and index when it starts.
 */
package com.fennonor.countrymusicsongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.utils.ApiClient;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.SessionManager;

import java.util.ArrayList;

import app.adapters.ArtistAdapter2;
import app.adapters.HomeAlbumAdapter;
import app.adapters.RecentSongsAdapter;
import app.async.HomeLoadTask;
import listener.HomeListener;
import listeners.ItemClickListener;
import model.Album;
import model.Artist;
import model.Banner;
import model.Country;
import model.Genre;
import model.MoreApp;
import model.Playlist;
import model.Song;

/**
 * The home screen: latest albums, genres and trending songs. A tap on a song plays the trending
 * list from that song.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final TextView statusView = findViewById(R.id.tv_home_status);
        final RecyclerView albumsView = findViewById(R.id.rv_home_albums);
        final RecyclerView genresView = findViewById(R.id.rv_home_genres);
        final RecyclerView songsView = findViewById(R.id.rv_home_songs);
        albumsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        genresView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        songsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ApiClient api = new ApiClient(this);
        SessionManager session = new SessionManager(this);
        // onStart is empty, so nothing is shown while the load runs. Any success value other than
        // "1" leaves the lists without adapters and shows the status text instead.
        new HomeLoadTask(new HomeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onHomeLoaded(String success, ArrayList<Banner> banners, ArrayList<Album> albums,
                                     ArrayList<Artist> artists, ArrayList<Playlist> playlists,
                                     final ArrayList<Song> songs, ArrayList<Country> countries,
                                     ArrayList<Genre> genres, ArrayList<MoreApp> moreApps) {
                if (!success.equals("1")) {
                    statusView.setText(getString(R.string.err_home_load));
                    statusView.setVisibility(View.VISIBLE);
                    return;
                }
                albumsView.setAdapter(new HomeAlbumAdapter(albums));
                genresView.setAdapter(new ArtistAdapter2(genres));
                // songs is final so the click listener copies the same list the adapter shows;
                // position therefore indexes it directly.
                songsView.setAdapter(new RecentSongsAdapter(MainActivity.this, songs, new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Clear then addAll replaces the queue's contents in place rather than
                        // swapping the list object, so any holder of AppConfig.songList sees the
                        // new songs.
                        AppConfig.songList.clear();
                        AppConfig.songList.addAll(songs);
                        AppConfig.playingIndex = position;
                        // Marks the queue as online songs. Each startService call makes
                        // PlayerService drop its current player and play the entry at
                        // playingIndex.
                        AppConfig.isOfflineMode = false;
                        startService(new Intent(MainActivity.this, PlayerService.class));
                    }

                    @Override
                    public void onListEmpty() {
                    }
                }));
            }
        }, api.createRequest("home", 0, "", "", "", "", "", "", "", "", "",
                session.getUserId(), session.getDeviceId(), "", "", "", "", null)).execute();
    }
}
