/*
 * Binds a plain list of albums to a RecyclerView, one row per album showing its bold name and a
 * cover loaded by Picasso, with no footer, ads or filtering.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.Album;

public class HomeAlbumAdapter extends RecyclerView.Adapter<HomeAlbumAdapter.HomeAlbumHolder> {

    /**
     * The caller's list is kept as is, so changes to it appear only after a notify call on this
     * adapter.
     */
    private ArrayList<Album> albums;

    class HomeAlbumHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverView;
        TextView nameView;

        HomeAlbumHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_albums);
            nameView = view.findViewById(R.id.tv_album_name);
        }
    }

    public HomeAlbumAdapter(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        // Exactly the list size, so an empty list shows no rows.
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(HomeAlbumHolder holder, int position) {
        // Bold is reapplied on every bind on top of the row's current typeface.
        holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.BOLD);
        holder.nameView.setText(albums.get(position).getName());

        // The placeholder stays visible until Picasso finishes loading the cover.
        Picasso.get().load(albums.get(position).getCover()).placeholder(R.drawable.placeholder_song).into(holder.coverView);
    }

    @Override
    public HomeAlbumHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_albums_home, viewGroup, false);
        return new HomeAlbumHolder(view);
    }
}
