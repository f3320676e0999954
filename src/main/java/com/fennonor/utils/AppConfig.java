/*
 * Holds process-wide static state that screens, tasks and the player read and write directly with
 * no locking. It covers the API address, the account, notification and push targets, the server's
 * update offer and the play queue. Values last until the process ends.
 */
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
    public static boolean isSignedIn = false;

    // Set from the notification that opened the app (extras "ispushnoti", "isnoti") and from its
    // push: the pushed category, artist or album.
    public static boolean isPushNotification = false;
    public static boolean isNotification = false;
    /**
     * Ids default to "0" and names to "" until a notification sets them.
     */
    public static String pushCategoryId = "0";
    public static String pushCategoryName = "";
    public static String pushArtistId = "0";
    public static String pushArtistName = "";
    public static String pushAlbumId = "0";
    public static String pushAlbumName = "";

    // Update offer of the server check: enabled, the offered version code, its message.
    public static boolean isAppUpdate = false;
    public static String appNewVersion = "";
    public static String appUpdateDesc = "";

    /**
     * The play queue; playingIndex is the entry playing.
     */
    public static ArrayList<Song> songList = new ArrayList<>();
    /**
     * Index into songList. PlayerService reads songList.get(playingIndex), so the index must be in
     * range whenever the player starts.
     */
    public static int playingIndex = 0;

    /**
     * Downloads are offered.
     */
    public static boolean isDownloadEnabled = true;
    /**
     * The play queue holds online songs: online lists offer adding to it, device lists do not.
     */
    public static boolean isOnlineQueue = true;
    /**
     * The queue plays downloaded songs.
     */
    public static boolean isOfflineMode = false;
}
