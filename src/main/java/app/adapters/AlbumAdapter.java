/*
 * Feeds a RecyclerView grid of albums in which null entries become native ad slots and one extra
 * trailing row holds a loading bar. getItemViewType sorts each position into footer, ad slot or
 * album, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills album cells
 * with name, cover and optional artist, and puts a randomly picked loaded ad into any empty ad
 * slot. addNativeAd fills the ad pool and triggers a rebind, and destroyAds releases the pool.
 * getFilter narrows the shown list by album name, while allAlbums keeps the full list so that
 * clearing the query restores it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Album;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * The list the grid shows. It starts as the caller's list and is replaced wholesale by each
     * filter result, so every index-based method refers to the current filtered view.
     */
    private ArrayList<Album> albums;
    /**
     * The unfiltered list, the same object passed to the constructor. The filter searches it, and
     * an empty query hands it back unchanged.
     */
    private ArrayList<Album> allAlbums;
    private AlbumFilter albumFilter;
    private Context context;
    /**
     * Side length in pixels of each square cover, computed once in the constructor and applied on
     * every album bind.
     */
    private int columnWidth = 0;
    /**
     * When true, each album cell also shows its artist line.
     */
    private Boolean showArtist;
    private final int unsetIndex = -1;
    /**
     * Ads handed in through addNativeAd. Ad slots draw from this pool at random, and destroyAds
     * releases it.
     */
    private List<NativeAd> nativeAds;
    /**
     * Set by the first addNativeAd. Until then, ad slots bind to their empty container.
     */
    private Boolean adLoaded = false;
    /**
     * The bar of this adapter's loading footer. It stays null until the footer is created.
     */
    private ProgressBar progressBar;


    /**
     * Holder for the footer row. Because it is an inner class, it writes its bar into the
     * adapter's progressBar field, so a newly created footer holder replaces the earlier
     * reference.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the container that later receives an inflated ad view. The container stays empty until
     * an ad is bound into it.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Both albums and allAlbums point at the given list, so until a filter runs, changes the
     * caller makes to that list show up here. The context is later cast to Activity when ad slots
     * bind, so it has to be one.
     */
    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean showArtist) {
        nativeAds = new ArrayList<>();
        this.context = context;
        this.albums = albums;
        this.showArtist = showArtist;
        allAlbums = albums;
        columnWidth = new ApiClient(context).getItemSize(2, 5);
    }

    /**
     * Destroys each collected ad in list order. An exception is printed and ends the loop.
     */
    public void destroyAds() {
        try {
            for (int i = 0; i < nativeAds.size(); i++) {
                nativeAds.get(i).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the filter on first use and returns the same instance on later calls.
     */
    public Filter getFilter() {
        if (albumFilter == null) albumFilter = new AlbumFilter();
        return albumFilter;
    }

    /**
     * Reads the currently shown list, so after a search the same index can name a different album
     * than before.
     */
    public Album getItem(int index) {
        return albums.get(index);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The footer sits one past the last album. For example, with 12 albums, position 12 is the
     * loading row.
     */
    public boolean isLoadingPosition(int position) {
        return position == albums.size();
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the footer, so even an empty list yields
        // one row.
        return albums.size() + 1;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    // The extra last position is the loading footer; null entries are ad slots.
    @Override
    public int getItemViewType(int position) {
        if (isLoadingPosition(position)) {
            return -1;
        }
        // Offsetting by 1000 lets onCreateViewHolder recognise ad slots. For example, a null entry
        // at position 4 gets type 1004 and the ad layout.
        if (albums.get(position) == null) return position + 1000;
        // Each album position is its own view type, so RecyclerView reuses an album holder only
        // for that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cover is forced square at columnWidth before anything is loaded, so every grid cell
        // gets the same size whatever the image's shape.
        if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).coverView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
            ((AlbumHolder) holder).nameView.setText(albums.get(position).getName());
            ((AlbumHolder) holder).coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Picasso shows the placeholder until the cover arrives, then draws it into the cover
            // view.
            Picasso.get().load(albums.get(position).getCover()).placeholder(R.drawable.placeholder_song).into(((AlbumHolder) holder).coverView);
            ((AlbumHolder) holder).nameView.setTypeface(((AlbumHolder) holder).nameView.getTypeface(), Typeface.BOLD);

            // The artist line is only switched on here. When showArtist is false, its visibility
            // stays as the layout defines it.
            if (showArtist) {
                ((AlbumHolder) holder).artistView.setVisibility(View.VISIBLE);
                ((AlbumHolder) holder).artistView.setText(albums.get(holder.getAdapterPosition()).getArtist());
            }
        } else if (holder instanceof AdHolder) {
            // An ad slot gets content only after an ad has arrived and only while its container is
            // still empty. A rebind therefore keeps the ad already shown instead of swapping it
            // for another.
            if (adLoaded) {
                if (((AdHolder) holder).adContainer.getChildCount() == 0) {
                    if (nativeAds.size() >= 1) {
                        int i = 0;
                        // With several ads loaded, one is picked at random. For example, three ads
                        // give index 0, 1 or 2.
                        if (nativeAds.size() > 1) {
                            i = new Random().nextInt(nativeAds.size());
                        }
                        // The context must be an Activity for this cast. The ad layout is inflated
                        // without a parent and then added to the slot's container.
                        NativeAdView adView = (NativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                        populateNativeAd(nativeAds.get(i), adView);
                        ((AdHolder) holder).adContainer.removeAllViews();
                        ((AdHolder) holder).adContainer.addView(adView);
                        ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (getItemCount() < 1) progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type -1 gets the progress layout, whose holder stores its bar in progressBar for
        // hideProgress.
        if (viewType == -1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressHolder(view);
        }
        // Types of 1000 or more get the ad container layout. All remaining types get the album
        // layout.
        if (viewType >= 1000) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ads, viewGroup, false);
            return new AdHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_albums, viewGroup, false);
        return new AlbumHolder(view);
    }

    /**
     * Adds an ad to the pool, marks ads as loaded and rebinds every row, so ad slots already on
     * screen pick it up.
     */
    public void addNativeAd(NativeAd unifiedNativeAd) {
        nativeAds.add(unifiedNativeAd);
        adLoaded = true;
        notifyDataSetChanged();
    }

    /**
     * Registers each asset view with the ad view, then fills it from the ad. A missing body, call
     * to action, price, store, rating or advertiser becomes INVISIBLE and keeps its space, while a
     * missing icon becomes GONE and frees its space.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Attaching the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Holder for one album cell. Its views are looked up once here and reused on each bind for
     * that position.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverView;
        TextView nameView, artistView;

        AlbumHolder(View view) {
            super(view);
            artistView = view.findViewById(R.id.tv_album_artist);
            nameView = view.findViewById(R.id.tv_album_name);
            coverView = view.findViewById(R.id.iv_albums);
        }
    }

    /**
     * Following Filter's contract, performFiltering runs on a worker thread and publishResults on
     * the main thread, where the list swap and notify happen.
     */
    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            try {
                // Matching ignores case because both the query and each name are lowered. For
                // example, "Road" becomes "road" and matches "Country Roads".
                String constraint = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (constraint.length() > 0) {
                    ArrayList<Album> filteredItems = new ArrayList<>();
                    for (int i = 0, l = allAlbums.size(); i < l; i++) {
                        // Null entries are ad slots and are skipped.
                        if (allAlbums.get(i) != null && allAlbums.get(i).getName().toLowerCase().contains(constraint))
                            filteredItems.add(allAlbums.get(i));
                    }
                    filterResults.count = filteredItems.size();
                    filterResults.values = filteredItems;
                } else {
                    synchronized (this) {
                        // An empty query returns the full list object itself, which brings the ad
                        // slots back.
                        filterResults.values = allAlbums;
                        filterResults.count = allAlbums.size();
                    }
                }
                return filterResults;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // A failed run gives no results, and the list stays as it is.
            if (results == null) return;
            // Swapping the list rather than editing it keeps allAlbums intact. A non-empty query's
            // result holds no null entries, so ad slots vanish while a search is active.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }
}
