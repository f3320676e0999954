package com.fennonor.utils;

import java.util.ArrayList;

import model.Song;
import model.UserInfo;

/**
 * The app's shared settings and state.
 */
public class AppConfig {

    /**
     * Address of the API server. Set at start up (the start points it at the server it runs).
     */
    public static String apiUrl = "";

    public static UserInfo defaultAccount;
    public static boolean isConnected = false;

    // Set from the push that opened the app: the pushed category, artist or album.
    public static boolean showAppOpenAd = false;
    public static boolean showRewardedAd = false;
    public static String lastAlbumId = "0";
    public static String lastArtistId = "";
    public static String lastPlaylistId = "0";
    public static String searchQuery = "";
    public static String selectedSongId = "0";
    public static String selectedAlbumName = "";

    // Update offer of the server check: enabled, the offered version code, its message.
    public static boolean isSuggestionEnabled = false;
    public static String adVersion = "";
    public static String bannerAdUnitId = "";

    /**
     * The play queue; pageIndex is the entry playing.
     */
    public static ArrayList<Song> songList = new ArrayList<>();
    public static int pageIndex = 0;

    /**
     * Downloads are offered.
     */
    public static boolean isRepeat = true;
    /**
     * Adding to the queue is offered (online lists).
     */
    public static boolean isDarkTheme = true;
    /**
     * The queue plays downloaded songs.
     */
    public static boolean isOfflineMode = false;
}
