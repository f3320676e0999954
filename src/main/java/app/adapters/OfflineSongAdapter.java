package app.adapters;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.PlayerService;
import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.EventBus;
import com.fennonor.utils.PlaylistDatabase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import model.Playlist;
import model.Song;
import listeners.ItemClickListener;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists audio files stored on the device. songs is what the rows show and may be a filtered
 * subset; allSongs keeps the full list, and row clicks are reported as indexes into allSongs.
 */
public class OfflineSongAdapter extends RecyclerView.Adapter<OfflineSongAdapter.OfflineSongHolder> {

    /**
     * songs and allSongs start as the same list object. A row removed while a filter is on is
     * removed from allSongs too.
     */
    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private Context context;
    /**
     * Compared with "downloads" and with the localized playlist string to decide which menu items
     * appear and what delete and remove do.
     */
    private String source;
    private ItemClickListener listener;
    private PlaylistDatabase database;
    private ApiClient utils;
    private SongFilter filter;

    /**
     * Constructor.
     *
     * @param context  Activity context
     * @param songList List containing all the audio files to be shown
     * @param listener Interface that handles on click operations
     * @param source   Name of the list the songs come from
     */
    public OfflineSongAdapter(Context context, ArrayList<Song> songList,
                              ItemClickListener listener, String source) {

        songs = songList;
        allSongs = songList;
        this.context = context;
        this.source = source;
        this.listener = listener;
        utils = new ApiClient(context);
        database = new PlaylistDatabase(context);
    }

    /**
     * Find the index of the object in allSongs.
     *
     * @param id: Song ID
     * @return Index for the object in allSongs.
     */
    private int indexOfSong(String id) {
        // Returns 0 when no song has the id, which is the same result as a match on the first
        // song. A null id throws.
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (id.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Shows a confirmation alert to delete the selected audio file.
     *
     * @param position: Position of the audio file inside the list.
     */
    private void confirmDelete(int position) {
        // Both files are resolved when the dialog opens. The delete handler removes these two
        // files but looks up the song id by position again when clicked.
        final File file = new File(songs.get(position).getPath());
        final File art = new File(songs.get(position).getArtUri());
        AlertDialog.Builder builder;
        // The ThemeDialog style is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        }
        else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));

        //Delete the audio file on click
        builder.setPositiveButton(context.getString(R.string.delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // If the audio file is already gone, nothing happens: the row stays and no
                        // toast is shown.
                        if (file.exists()) {
                            if (source.equals("downloads")) {
                                // The download record is removed before the row, because it reads
                                // the id at this position.
                                database.removeDownload(songs.get(position).getId());
                            }
                            file.delete();
                            art.delete();
                            // The row is removed from the lists before the adapter is notified,
                            // so the item count already matches.
                            allSongs.remove(songs.remove(position));
                            notifyItemRemoved(position);
                            Toast.makeText(context,
                                    context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        builder.show();
    }

    /**
     * Shows popup menu when popup icon is clicked.
     *
     * @param imageButton: Popup menu button.
     * @param position:    Position of the audio file inside the recyclerview.
     */
    private void showPopupMenu(final ImageView imageButton, final int position) {
        //Inflating popup menu
        PopupMenu popupMenu = new PopupMenu(context, imageButton);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_off, popupMenu.getMenu());

        // Hide set as, playlist and queue options when source is downloads
        if (source.equals("downloads")) {
            popupMenu.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        // Shows remove from playlist when source is Playlists
        if (source.equals(context.getString(R.string.playlist))) {
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }

        // Hide Add to queue option when either of these flags is set
        if (AppConfig.isOnlineQueue || AppConfig.isOfflineMode) {
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        // Youtube option
        if (!utils.isYoutubeEnabled()) {
            popupMenu.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }
        // Hide delete option on Android 10 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.getMenu().findItem(R.id.popup_off_delete).setVisible(false);
        }
        //item click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //set item action
                switch (item.getItemId()) {

                    case R.id.popup_off_share:
                        //share the item
                        utils.share(songs.get(position), false);
                        break;
                    case R.id.popup_off_setas:
                        //run the code for set as dialog
                        showSetAsDialog(position);
                        break;
                    case R.id.popup_off_add_queue:
                        //Add song to the queue
                        AppConfig.songList.add(songs.get(position));
                        EventBus.getInstance().post(new Playlist("", "", null));
                        break;
                    case R.id.popup_off_add_song:
                        //code to add or remove song to a playlist
                        if (source.equals(context.getString(R.string.playlist))) {
                            //running code to remove file from the selected playlist
                            database.removeSongFromPlaylist(songs.get(position).getId(), false);
                            allSongs.remove(songs.remove(position));
                            notifyItemRemoved(position);
                            Toast.makeText(context,
                                    context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                            // The listener is told once the last song has left the list.
                            if (songs.size() == 0) {
                                listener.onListEmpty();
                            }
                        }
                        else {
                            //running code to add file to one of the playlist
                            utils.addToLibrary(songs.get(position), false);
                        }
                        break;
                    case R.id.popup_off_youtube:
                        //Search the audio file name in youtube app
                        Intent searchYoutube = new Intent(Intent.ACTION_SEARCH);
                        // The search intent goes only to the YouTube app package.
                        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not
                        // an activity.
                        searchYoutube.setPackage("com.google.android.youtube");

                        // search query
                        searchYoutube.putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                        searchYoutube.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(searchYoutube);
                        break;
                    case R.id.popup_off_delete:
                        //function to delete the audio file from device
                        confirmDelete(position);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        //display the popup menu
        popupMenu.show();
    }

    /**
     * Sets the given song as ringtone, notification or alarm tone.
     *
     * @param song: Song to set.
     * @param type: Type by which the song can be set as.
     */
    @SuppressLint("StringFormatInvalid")
    private void setAsTone(Song song, String type) {
        // Registers the file in MediaStore and makes it the default tone of the chosen type. type
        // is "ring" or "noti"; any other value sets the alarm tone.
        final String absPath = song.getPath();

        File sourceFile = new File(absPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // On Q and later the stored path is parsed as a content Uri. Older versions read the file
        // path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            retriever.setDataSource(context, Uri.parse(song.getPath()));
        }
        else {
            retriever.setDataSource(sourceFile.getAbsolutePath());
        }

        String filename = sourceFile.getName();
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try {
            retriever.release();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        Uri uri = null;

        ContentValues toneValues = new ContentValues();
        // The title is the file name, extension included, not the song's tag title.
        toneValues.put(MediaStore.MediaColumns.TITLE, filename);
        toneValues.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        toneValues.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        toneValues.put(MediaStore.Audio.AudioColumns.DURATION, duration);

        // All four flags are set whatever type is, so the entry is marked usable as a ringtone,
        // notification and alarm at once.
        toneValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        toneValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        toneValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        toneValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);


        // On Q and later a new MediaStore entry is inserted and the file's bytes are copied into
        // it. The MIME type is fixed to audio/mpeg for every file. No tone is set when the entry
        // or the copy fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            toneValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            uri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, toneValues);
            try (OutputStream output = context.getContentResolver().openOutputStream(uri)) {
                // The whole file is read into one array sized by its length, so memory use grows
                // with the file size.
                int size = (int) sourceFile.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourceFile));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    output.write(bytes);
                    output.close();
                    output.flush();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

            }
            catch (Exception e) {
                return;
            }
        }
        else {
            // Before Q the entry points at the existing file through DATA. Rows with the same path
            // are deleted first, so the insert does not add a duplicate.
            toneValues.put(MediaStore.MediaColumns.DATA, absPath);
            toneValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
            context.getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA
                    + "=?", new String[]{sourceFile.getAbsolutePath()});
            uri = context.getContentResolver().insert(ringtoneUri, toneValues);
            if (uri == null) return;
        }

        // Only exact "ring" and "noti" match; every other string falls through to the alarm
        // branch.
        if (type.equals("ring")) {
            RingtoneManager.setActualDefaultRingtoneUri(
                    context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, context.getString(R.string.ringtone_set),
                    Toast.LENGTH_SHORT).show();
        }
        else if (type.equals("noti")) {
            RingtoneManager.setActualDefaultRingtoneUri(
                    context, RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(context, context.getString(R.string.noti_set),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            RingtoneManager.setActualDefaultRingtoneUri(
                    context, RingtoneManager.TYPE_ALARM, uri);
            Toast.makeText(context, context.getString(R.string.alarm_set),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call this method to write system settings.
     *
     * @param position: Position of the file in the list.
     * @param type:     Type by which the song can be set as.
     */
    private void applyTone(int position, String type) {
        // Below M no runtime permission is needed. When the permission is missing, only the
        // settings panel opens and no tone is set; the user has to pick the option again.
        boolean settingsCanWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
        if (!settingsCanWrite) {
            // If do not have write settings permission open the Can modify system settings panel.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            context.startActivity(intent);
        }
        else {
            // If permission is granted set the selected song as the chosen tone
            setAsTone(songs.get(position), type);
        }
    }

    /**
     * Shows the bottom sheet for the set as option.
     *
     * @param position: Position of the file in the list.
     */
    private void showSetAsDialog(final int position) {
        //Inflating layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null root because the bottom sheet supplies the parent when the content view is set.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_audio_setas, null);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);

        // Removing background for corner radius
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();

        // Action when the ringtone option is clicked
        LinearLayout ringtoneButton = mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        // Action when the notification option is clicked
        LinearLayout notiButton = mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        // Action when the alarm option is clicked
        LinearLayout alarmButton = mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        // Each button keeps the position from when the sheet opened. Nothing here dismisses the
        // sheet after a choice.
        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTone(position, "ring");
            }
        });

        notiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTone(position, "noti");
            }
        });

        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTone(position, "alarm");
            }
        });
    }

    /**
     * Returns a filter that filters the song list by title.
     */
    public Filter getFilter() {
        // Created on first use; later calls reuse the same filter.
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(@NonNull final OfflineSongHolder holder, int position) {
        //set the texts and image with values
        holder.nameText.setText(songs.get(position).getTitle());
        holder.durationText.setText(songs.get(position).getDuration());

        //Setting album art image from the audio file
        Picasso.get().load(Uri.parse(songs.get(holder.getAdapterPosition()).getArtUri()))
                .placeholder(R.drawable.placeholder_song).into(holder.artImage);

        // The equalizer replaces the art only while playing, and only on the row whose id matches
        // the queue entry at AppConfig.playingIndex.
        if (PlayerService.isPlaying() &&
                AppConfig.songList.get(AppConfig.playingIndex).getId().equals(songs.get(position).getId())) {
            holder.artImage.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        }
        else {
            holder.artImage.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }

        holder.artistText.setText(songs.get(position).getArtist());

        //button action to pass the selected song to the listener
        holder.songLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The offline flag is set from source before the listener runs. The listener
                    // gets the index in allSongs, not the row position in the filtered list.
                    AppConfig.isOfflineMode = source.equals("downloads");
                    listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //button action to show the menu or list
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //creating a popup menu
                    showPopupMenu(holder.optionsButton, holder.getAdapterPosition());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    @Override
    public OfflineSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate the layout file
        View songListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offline_songs, parent, false);
        return new OfflineSongHolder(songListView);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * The id is just the position, so it changes whenever rows are removed or filtered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the row views looked up once per inflated layout.
     */
    class OfflineSongHolder extends RecyclerView.ViewHolder {

        RelativeLayout songLayout;
        ImageView optionsButton;
        TextView nameText, artistText, durationText;
        ImageView artImage;
        EqualizerView equalizer;

        OfflineSongHolder(View v) {
            super(v);
            songLayout = v.findViewById(R.id.ll_off_songlist);
            optionsButton = v.findViewById(R.id.iv_off_songlist_option);
            nameText = v.findViewById(R.id.tv_off_songlist_name);
            durationText = v.findViewById(R.id.tv_off_songlist_duration);
            equalizer = v.findViewById(R.id.equalizer_view_off);
            artistText = v.findViewById(R.id.tv_off_songlist_art);
            artImage = v.findViewById(R.id.iv_off_songlist);
        }
    }

    /**
     * Handles background song list filtering operations.
     */
    private class SongFilter extends Filter {

        @NonNull
        @Override
        protected FilterResults performFiltering(@NonNull CharSequence constraint) {
            // Lowercasing uses the default locale, for both the constraint and the titles.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (filterString.length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    String title = allSongs.get(i).getTitle();
                    if (title.toLowerCase().contains(filterString)) {
                        filteredItems.add(allSongs.get(i));
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            }
            else {
                synchronized (this) {
                    results.values = allSongs;
                    results.count = allSongs.size();
                }
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // songs becomes either a new filtered list or the allSongs object itself.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

}
