/*
 * Binds a list of Genre entries into a RecyclerView, one inflated row per entry showing its name
 * and an image loaded with Picasso. onCreateViewHolder inflates the row, ArtistHolder looks up its
 * two views once, and onBindViewHolder then fills them for the position asked.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import model.Genre;

import java.util.ArrayList;

public class ArtistAdapter2 extends RecyclerView.Adapter<ArtistAdapter2.ArtistHolder> {

    private ArrayList<Genre> genres;

    public ArtistAdapter2(ArrayList<Genre> genres) {
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id is not tied to one Genre entry.
        return i;
    }

    @Override
    public void onBindViewHolder(ArtistHolder artistHolder, int i) {
        artistHolder.name.setText(genres.get(i).getName());
        // The artist placeholder is shown while Picasso loads the entry's image into the row.
        Picasso.get()
                .load(genres.get(i).getImage())
                .placeholder(R.drawable.placeholder_artist)
                .into(artistHolder.image);
    }

    @Override
    public ArtistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_home_artist, viewGroup, false);
        return new ArtistHolder(inflate);
    }


    class ArtistHolder extends RecyclerView.ViewHolder {
        TextView name;
        RoundedImageView image;

        /**
         * The views are looked up once here, so each later bind only sets their contents.
         */
        ArtistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_home_artist);
            image = itemView.findViewById(R.id.iv_home_artist);
        }
    }

}
