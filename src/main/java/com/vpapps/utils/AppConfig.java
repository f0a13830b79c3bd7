package com.vpapps.utils;

import app.models.Album;
import app.models.Song;

import java.util.ArrayList;

/**
 * Settings and the state the screens share: the API address, the search query and the play queue.
 */
public class AppConfig {

    /** Where every request is posted; the system property topmusic.api overrides it. */
    public static String baseUrl = System.getProperty("topmusic.api", "http://localhost:8080/");

    /** The last query typed, with spaces sent as %20. */
    public static String searchQuery = "";

    /** The play queue. playlist and currentSongs are the same list under the names some screens use. */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static ArrayList<Song> playlist = playQueue;
    public static ArrayList<Song> currentSongs = playQueue;
    public static int playPosition = 0;

    /** Which list the queue was filled from, so a tap in the same list only moves the position. */
    public static String addedFrom = "";

    public static boolean isOnline = true, playFromFavorites = false, playbackRequested = false,
            queueChanged = false, playlistChanged = false, sourceChanged = false, isNewQueue = false;

    /** The device's albums, read once from MediaStore. */
    public static ArrayList<Album> albums = new ArrayList<>();
}
