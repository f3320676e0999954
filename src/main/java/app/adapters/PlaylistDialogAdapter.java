/*
 * Lists playlist names for a dialog, one text row per playlist. onCreateViewHolder inflates
 * layout_playlist_dialog, PlaylistHolder finds its text view, and onBindViewHolder sets the name
 * and a click listener on that text. A tap passes the row's index to the ItemClickListener, so the
 * caller resolves it against its own list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;

import model.Playlist;
import listeners.ItemClickListener;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter<PlaylistDialogAdapter.PlaylistHolder> {

    /**
     * Both start as the same list object given to the constructor; count and bind read playlists.
     */
    private ArrayList<Playlist> playlists, allPlaylists;
    private ItemClickListener listener;

    /**
     * Lists the playlists shown in the playlist dialog.
     */
    public PlaylistDialogAdapter(ArrayList<Playlist> playlistsList, ItemClickListener listener) {
        this.playlists = playlistsList;
        this.allPlaylists = playlistsList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaylistHolder holder, int position) {
        holder.titleText.setText(playlists.get(position).getName());
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not bind time, so it reflects moves since
                // binding; it is RecyclerView.NO_POSITION (-1) if the row is pending removal.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemList = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_playlist_dialog, parent, false);
        return new PlaylistHolder(itemList);
    }


    class PlaylistHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        PlaylistHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.textView_playlist_dialog);
        }
    }
}
