/*
 * Gives a screen shared helpers bound to its Activity: a connectivity check, the API request body,
 * an OK dialog, a banner ad and the hand-off of taps to its ItemClickListener. buildRequest pairs
 * its fifteen positional strings with FIELDS and builds a URL-encoded form, or a multipart form
 * when a file is passed. Several public methods only forward to another one and behave the same.
 * The listener is used only by handleItemClick and the two methods that forward to it.
 */
package com.vpapps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import ads.BannerAdView;

import app.listeners.ItemClickListener;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * What the screens share: the network check, the API request form, the error dialog, the banner ad
 * and the hand-off of a tapped item to the screen's own listener.
 */
public class MusicHelper {

    /** The form fields of buildRequest's fifteen strings, in order. */
    private static final String[] FIELDS = {"cat_id", "artist_id", "search_text", "search_type",
            "album_id", "playlist_id", "song_id", "user_id", "device_id", "rate", "name", "email",
            "password", "phone", "type"};

    private Activity activity;
    private ItemClickListener listener;

    public MusicHelper(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isNetworkAvailable();
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * The request for one API method: its name, the page, the fifteen strings (those left empty
     * are not sent) and, when given, a file.
     */
    public RequestBody buildRequest(String method, int page, String catId, String artistId,
                                    String searchText, String searchType, String albumId,
                                    String playlistId, String songId, String userId,
                                    String deviceId, String rate, String name, String email,
                                    String password, String phone, String type, File file) {
        // Index i goes to FIELDS[i]: category_songs passes its id first, so it is sent as cat_id,
        // while album_songs passes it fifth, so it is sent as album_id.
        String[] values = {catId, artistId, searchText, searchType, albumId, playlistId, songId,
                userId, deviceId, rate, name, email, password, phone, type};
        if (file == null) {
            // method_name and page are always sent, page 1 included.
            FormBody.Builder form = new FormBody.Builder()
                    .add("method_name", method)
                    .add("page", String.valueOf(page));
            for (int i = 0; i < FIELDS.length; i++) {
                // Null and empty strings are both skipped, so a field can't be sent with an empty
                // value.
                if (values[i] != null && !values[i].isEmpty()) {
                    form.add(FIELDS[i], values[i]);
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("method_name", method)
                .addFormDataPart("page", String.valueOf(page));
        for (int i = 0; i < FIELDS.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                multipart.addFormDataPart(FIELDS[i], values[i]);
            }
        }
        // The file goes in a part named "file" under its own file name, typed as raw bytes.
        multipart.addFormDataPart("file", file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
        return multipart.build();
    }

    public void handleItemClick(int position, String type) {
        // Needs a helper built with a listener.
        listener.onItemClick(position, type);
    }

    public void openList(int position, String type) {
        handleItemClick(position, type);
    }

    public void playSong(int position, String type) {
        handleItemClick(position, type);
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showUnauthorizedDialog(String title, String message) {
        showError(title, message);
    }

    public void showErrorDialog(String title, String message) {
        showError(title, message);
    }

    public void showBannerAd(LinearLayout layout) {
        if (layout != null) {
            // Each call adds one more banner to the layout; a null layout is ignored.
            layout.addView(new BannerAdView(activity));
        }
    }
}
