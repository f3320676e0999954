package app.adapters;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.EventBus;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import model.Playlist;
import model.Song;
import listeners.ItemClickListener;

import java.util.ArrayList;

/**
 * Shows songs with title, album and cover art. Tapping the cover reports the row position to the
 * listener; the more button opens the song menu.
 */
public class RecentSongsAdapter extends RecyclerView.Adapter<RecentSongsAdapter.RecentSongHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<Song> songs;
    private ApiClient utils;

    public RecentSongsAdapter(Context context, ArrayList<Song> songList,
                              ItemClickListener listener) {
        this.context = context;
        this.songs = songList;
        this.listener = listener;
        utils = new ApiClient(context);
    }

    /**
     * Shows popup menu when popup icon is clicked.
     *
     * @param imageButton: Popup menu button.
     * @param position:    Position of the song inside the recyclerview.
     */
    private void showPopupMenu(final ImageView imageButton, final int position) {
        //Inflating popup menu
        PopupMenu popupMenu = new PopupMenu(context, imageButton);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());

        // Show Add to queue option only when this flag is set
        if (!AppConfig.isOnlineQueue) {
            popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }

        // Show Download option only when this flag is set
        if (!AppConfig.isDownloadEnabled) {
            popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        //item click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //set item action
                switch (item.getItemId()) {
                    case R.id.popup_download:
                        //Download the selected song
                        utils.download(songs.get(position));
                        return true;
                    case R.id.popup_share:
                        //share the song
                        utils.share(songs.get(position), true);
                        return true;
                    case R.id.popup_youtube:
                        //Search the selected song name in youtube
                        try {
                            Intent searchYoutube = new Intent(Intent.ACTION_SEARCH);
                            searchYoutube.setPackage("com.google.android.youtube");

                            // search query
                            searchYoutube.putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                            searchYoutube.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(searchYoutube);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.popup_add_queue:
                        //Add song to the queue
                        AppConfig.songList.add(songs.get(position));
                        EventBus.getInstance().post(new Playlist("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.popup_add_song:
                        //Add the song to a playlist
                        utils.addToLibrary(songs.get(position), true);
                        return true;
                    // Unknown items also return true, so every click is consumed.
                    default:
                        return true;
                }
            }
        });

        //display the popup menu
        popupMenu.show();
    }

    /**
     * Binds the song at the given position to the holder.
     *
     * @param holder: Holder of the row views.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecentSongHolder holder, final int position) {
        holder.titleText.setText(songs.get(position).getTitle());
        holder.categoryText.setText(songs.get(position).getCategory());

        //Setting song art image
        Picasso.get().load(songs.get(position).getArtUri())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);

        //button action to show the menu or list
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //creating a popup menu
                showPopupMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });

        //pass the clicked item to the listener
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public RecentSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate the layout file
        View songListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recent, parent, false);
        return new RecentSongsAdapter.RecentSongHolder(songListView);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts if rows move.
        return position;
    }

    class RecentSongHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverImage;
        ImageView moreButton;
        TextView titleText;
        TextView categoryText;

        RecentSongHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.iv_recent);
            moreButton = v.findViewById(R.id.iv_recent_more);
            titleText = v.findViewById(R.id.tv_recent_song);
            categoryText = v.findViewById(R.id.tv_recent_cat);
        }
    }

}
