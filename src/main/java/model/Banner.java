/*
 * Holds a home banner's id, title, image, sort info and song count, all as strings, plus its song
 * list; the list reference is stored as passed in.
 */
package model;

import java.util.ArrayList;

/**
 * A home banner with its songs.
 */
public class Banner {

    private String id;
    private String title;
    private String image;
    private String sortInfo;
    private String totalSongs;
    private ArrayList<Song> songs;

    public Banner(String id, String title, String image, String sortInfo, String totalSongs, ArrayList<Song> songs) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.sortInfo = sortInfo;
        this.totalSongs = totalSongs;
        this.songs = songs;
    }
}
