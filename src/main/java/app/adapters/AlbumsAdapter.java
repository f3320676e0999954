/*
 * Shows albums in a RecyclerView, each row holding a bold album name and a cover image.
 * onCreateViewHolder inflates layout_albums_home, AlbumHolder finds the cover and title views once
 * per row view, and onBindViewHolder fills them from the album at the bound position. The caller's
 * list is kept by reference and read on every count and bind, and rows have no click handling.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import model.Album;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> {

    private ArrayList<Album> albums;

    public AlbumsAdapter(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an album's id changes whenever rows shift.
        return position;
    }


    class AlbumHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RoundedImageView coverImage;

        AlbumHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.iv_albums);
            titleText = v.findViewById(R.id.tv_album_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int i) {
        // Reuses the view's current typeface so only the style changes to bold.
        holder.titleText.setTypeface(holder.titleText.getTypeface(), Typeface.BOLD);
        holder.titleText.setText(albums.get(i).getName());
        Picasso.get().load(albums.get(i).getCover())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate the layout file
        View songListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_albums_home, parent, false);
        return new AlbumsAdapter.AlbumHolder(songListView);
    }
}
