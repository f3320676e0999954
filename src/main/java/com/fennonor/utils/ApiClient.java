/*
 * Wraps a Context so screens share one set of actions. API requests are built here and sent
 * elsewhere. The dialog methods cast the context to Activity to finish it, so they need an
 * Activity context. Download and playlist actions open a new PlaylistDatabase on each call and
 * write to it, and the playlist dialog reads its lists back from the same tables. Size and count
 * helpers depend only on the display metrics and their arguments.
 */
package com.fennonor.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;

import java.io.File;
import java.util.ArrayList;

import app.adapters.PlaylistDialogAdapter;
import listeners.ItemClickListener;
import model.Playlist;
import model.Song;
import network.ApiRequest;

/**
 * The app's helpers around the API and the song actions: requests, connectivity, dialogs,
 * sizes, download, share and playlists.
 */
public class ApiClient {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which reads as offline; a network that exists but is not
        // connected also counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Builds a request for the API method; fields left "" are sent empty.
     */
    public ApiRequest createRequest(String methodName, int page, String authId, String email, String password,
                                    String type, String name, String phone, String songId, String catId,
                                    String searchText, String userId, String deviceId, String rate,
                                    String playlistId, String subject, String message, File file) {
        // Every field is always put, empty or not, so the server receives all seventeen keys; page
        // goes as its decimal string, 0 for calls that do not page.
        ApiRequest request = new ApiRequest()
                .put("method_name", methodName)
                .put("page", String.valueOf(page))
                .put("auth_id", authId)
                .put("email", email)
                .put("password", password)
                .put("type", type)
                .put("name", name)
                .put("phone", phone)
                .put("song_id", songId)
                .put("cat_id", catId)
                .put("search_text", searchText)
                .put("user_id", userId)
                .put("device_id", deviceId)
                .put("rate", rate)
                .put("playlist_id", playlistId)
                .put("subject", subject)
                .put("message", message);
        // A non-null file makes HttpClient send the request as multipart with the file under
        // "image"; null keeps it a plain form.
        request.file = file;
        return request;
    }

    /**
     * Tells the user that this app is blocked; the only way on is to leave.
     */
    public void showBlockedMessage(String msg) {
        // Not cancelable, so neither back nor an outside tap can dismiss it; Exit finishes the
        // activity behind the context.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(context.getString(R.string.app_blocked))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.exit), (dialog, which) -> ((Activity) context).finish())
                .show();
    }

    /**
     * Offers the new version on the store page of this app, or leaving.
     */
    public void promptUpdate(String msg) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(context.getString(R.string.update_title))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.update), (dialog, which) -> {
                    String id = context.getPackageName();
                    try {
                        // market: opens the store app. When no app handles it,
                        // ActivityNotFoundException falls back to the store's web page for the
                        // same package id.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                    }
                })
                .setNegativeButton(context.getString(R.string.exit), (dialog, which) -> ((Activity) context).finish())
                .show();
    }

    /**
     * Width in pixels of one of columns equal cells across the screen, with spacingDp between the
     * cells and at both edges.
     */
    public int getItemSize(int columns, int spacingDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, metrics);
        // Subtracts columns+1 gaps from the screen width and splits the rest. For example, width
        // 1080px, 3 columns and 8dp at density 2 (16px) give (1080 - 4*16) / 3 = 338.67, truncated
        // to 338.
        return (int) ((metrics.widthPixels - (columns + 1) * spacing) / columns);
    }

    /**
     * Short form of a count: 950, 1.5K, 2M, 3.1B.
     */
    public String formatNumber(double number) {
        String[] units = {"", "K", "M", "B"};
        int unit = 0;
        // Rounds to one decimal before each comparison, so a value that would print as 1000 moves
        // up a unit. For example, 999.96 rounds to 1000.0, is divided to 0.99996, rounds to 1.0
        // and prints "1K".
        double rounded = Math.round(number * 10) / 10.0;
        // Stops at B, so 5e12 prints "5000B"; abs lets negatives scale the same way.
        while (Math.abs(rounded) >= 1000 && unit < units.length - 1) {
            number /= 1000;
            rounded = Math.round(number * 10) / 10.0;
            unit++;
        }
        // Whole results drop the decimal. For example, 1499 becomes 1.499, rounds to 1.5 and
        // prints "1.5K", while 2000000 prints "2M", not "2.0M".
        String text = rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
        return text + units[unit];
    }

    public boolean isYoutubeEnabled() {
        try {
            // Any package info for the name gives true; only NameNotFoundException gives false.
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads the song into the public music folder and records it.
     */
    public void download(Song song) {
        // Replaces characters that file names may not hold (\ / : * ? " < > |) with _, so a title
        // like "AC/DC" is saved as "AC_DC.mp3".
        String fileName = song.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.getPath()))
                .setTitle(song.getTitle())
                .setDescription(song.getArtist())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The path is built from the same folder and name given to DownloadManager. The row is
        // written when the download is queued, not when it finishes.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName);
        new PlaylistDatabase(context).addDownload(song, file.getAbsolutePath());
        Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares an online song as its title and url, a device song as its audio file.
     */
    public void share(Song song, boolean online) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Online songs go out as text so the receiver gets the URL. Device songs go as a stream of
        // their path parsed as a Uri, with read permission granted to the chosen app.
        if (online) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, song.getTitle() + "\n" + song.getPath());
        } else {
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(song.getPath()));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share_via));
        // NEW_TASK lets the chooser start from a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Lets the user pick one of the playlists of online (or of device) songs, or create one, and
     * adds the song to the pick.
     */
    public void addToLibrary(final Song song, boolean online) {
        final PlaylistDatabase database = new PlaylistDatabase(context);
        // The adapter shows this list. It is later cleared and refilled in place, never replaced,
        // so notifyDataSetChanged picks up the new rows.
        final ArrayList<Playlist> playlists = database.getPlaylists(online);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_playlist, null);
        final EditText nameField = view.findViewById(R.id.et_playlist_name);
        RecyclerView list = view.findViewById(R.id.rv_playlist_dialog);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(context.getString(R.string.add_to_playlist))
                .setView(view)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();
        final PlaylistDialogAdapter adapter = new PlaylistDialogAdapter(playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the list the adapter shows, so it names the tapped playlist;
                // the dialog closes after one pick.
                database.addSongToPlaylist(playlists.get(position).getId(), song);
                Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onListEmpty() {
            }
        });
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_add_playlist).setOnClickListener(v -> {
            String name = nameField.getText().toString().trim();
            // Blank or all-space names do nothing. A valid name creates the playlist and reloads
            // the list with it last, oldest first, and the dialog stays open for a pick.
            if (name.isEmpty()) return;
            playlists.clear();
            database.addPlaylist(name, online);
            playlists.addAll(database.getPlaylists(online));
            adapter.notifyDataSetChanged();
            nameField.setText("");
        });
        dialog.show();
    }
}
