/*
 * Stores playlists, their songs and download records in one SQLite file, and SQLiteOpenHelper
 * creates the tables on first use. Each playlist carries an online flag of 1 or 0, and every
 * playlist read or delete filters on it, so online and device lists never mix. Songs are copied
 * into playlist_songs with their title, artist, path and art, so a list can be shown from these
 * rows alone. Ids are passed as strings and bound as query arguments.
 */
package com.fennonor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.Playlist;
import model.Song;

/**
 * The user's playlists (of online songs and of device songs), their songs, and the downloads.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    private static final String NAME = "playlists.db";
    private static final int VERSION = 1;
    /** Fills the cover slots of a playlist with fewer than four songs. */
    private static final String NO_COVER = "android.resource://com.fennonor.countrymusicsongs/drawable/placeholder_song";

    public PlaylistDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair lets a song appear only once per playlist; downloads is keyed on
        // song_id, so each song has at most one row.
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, online INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE playlist_songs (playlist_id INTEGER NOT NULL, song_id TEXT NOT NULL, title TEXT, "
                + "artist TEXT, path TEXT, art TEXT, UNIQUE (playlist_id, song_id))");
        db.execSQL("CREATE TABLE downloads (song_id TEXT PRIMARY KEY, title TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates a playlist of online (or of device) songs and returns its id.
     */
    public String addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        // insert returns the new row id, or -1 on failure, so "-1" comes back then.
        return String.valueOf(getWritableDatabase().insert("playlists", null, values));
    }

    /**
     * The playlists of online (or of device) songs, oldest first, each with the covers of its last
     * four songs.
     */
    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT id, name FROM playlists WHERE online = ? ORDER BY id",
                new String[]{online ? "1" : "0"})) {
            while (c.moveToNext()) {
                ArrayList<String> covers = new ArrayList<>();
                // rowid DESC takes the most recently added songs. For example, a playlist of two
                // songs gives [art2, art1, NO_COVER, NO_COVER] after padding.
                try (Cursor songs = db.rawQuery("SELECT art FROM playlist_songs WHERE playlist_id = ? ORDER BY rowid DESC LIMIT 4",
                        new String[]{c.getString(0)})) {
                    while (songs.moveToNext()) covers.add(songs.getString(0));
                }
                while (covers.size() < 4) covers.add(NO_COVER);
                playlists.add(new Playlist(c.getString(0), c.getString(1), covers));
            }
        }
        return playlists;
    }

    /**
     * Adds the song to the playlist; false when it is there already.
     */
    public boolean addSongToPlaylist(String playlistId, Song song) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("path", song.getPath());
        values.put("art", song.getArtUri());
        // CONFLICT_IGNORE makes insert return -1 for a song already in that playlist, which
        // becomes false and leaves the existing row as it was.
        return getWritableDatabase().insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Takes the song out of every playlist of online (or of device) songs.
     */
    public void removeSongFromPlaylist(String songId, boolean online) {
        // The subquery limits the delete to playlists with the given flag, so a device playlist
        // keeps the song when online ones drop it.
        getWritableDatabase().delete("playlist_songs",
                "song_id = ? AND playlist_id IN (SELECT id FROM playlists WHERE online = ?)",
                new String[]{songId, online ? "1" : "0"});
    }

    public void removePlaylist(String id, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Songs are deleted only when a playlist row matched both the id and the flag, so a wrong
        // flag leaves the playlist and its songs alone.
        if (db.delete("playlists", "id = ? AND online = ?", new String[]{id, online ? "1" : "0"}) > 0) {
            db.delete("playlist_songs", "playlist_id = ?", new String[]{id});
        }
    }

    public void addDownload(Song song, String path) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("path", path);
        // CONFLICT_REPLACE overwrites the row of a song id already recorded, so the newest path
        // wins.
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeDownload(String songId) {
        getWritableDatabase().delete("downloads", "song_id = ?", new String[]{songId});
    }

    /**
     * Empties every table.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes all rows; the tables themselves stay.
        db.delete("playlist_songs", null, null);
        db.delete("playlists", null, null);
        db.delete("downloads", null, null);
    }
}
