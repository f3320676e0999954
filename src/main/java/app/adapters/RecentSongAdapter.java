/*
 * Feeds a RecyclerView list of songs in which null entries become native ad slots and one extra
 * trailing row holds a loading bar. Song rows show counts, duration and rating, and swap the cover
 * for an animated equalizer when their song is playing. A row tap goes to the ItemClickListener,
 * while the options icon opens a popup whose actions download, share, queue, search, or add to the
 * library. When sourceType is "playlist", that last action instead removes the song from the
 * database and the list. A title filter narrows songs while allSongs keeps the full list.
 */
package app.adapters;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.PlayerService;
import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.EventBus;
import com.fennonor.utils.PlaylistDatabase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import listeners.ItemClickListener;
import model.Playlist;
import model.Song;

public class RecentSongAdapter extends RecyclerView.Adapter {
    /**
     * The list on screen. It is replaced by each filter result and edited in place when a playlist
     * song is removed.
     */
    private ArrayList<Song> songs;
    /**
     * The full list, initially the same object as songs. The filter searches it, and playlist
     * removals also delete from it.
     */
    private ArrayList<Song> allSongs;
    /**
     * Only the value "playlist" changes behaviour: the add entry is retitled as remove and deletes
     * the song instead of adding it.
     */
    private String sourceType;
    /**
     * Used for count formatting, download, share, library adds, and the isYoutubeEnabled flag that
     * hides a menu entry.
     */
    private ApiClient utils;
    /**
     * Receives row taps by current adapter position, and onListEmpty when a removal leaves no
     * songs.
     */
    private ItemClickListener listener;
    private Context context;
    private SongFilter songFilter;
    /**
     * Playlist store that the remove action writes to before the row leaves the list.
     */
    private PlaylistDatabase playlistDatabase;
    /**
     * Ads handed in through addNativeAd. Ad slots pick one at random, and destroyAds releases them
     * all.
     */
    private List<NativeAd> nativeAds;
    /**
     * Set by the first addNativeAd. Until then, ad slots stay empty on bind.
     */
    private Boolean adLoaded = false;
    private final int unsetIndex = -1;
    /**
     * The bar of this adapter's loading footer. It is null until the footer is created, which is
     * why hideProgress and the footer bind catch exceptions.
     */
    private ProgressBar progressBar;


    /**
     * Holder for one song row. Its views are found once here and reused on each bind.
     */
    class SongHolder extends RecyclerView.ViewHolder {

        TextView viewsView, downloadsView, nameView, durationView, avgRateView,
                categoryView;
        RelativeLayout container;
        ImageView coverView, optionsView,downloadIcon;
        EqualizerView equalizerView;
        RatingBar ratingBar;

        SongHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_songlist);
            viewsView = view.findViewById(R.id.tv_songlist_views);
            downloadsView = view.findViewById(R.id.tv_songlist_downloads);
            nameView = view.findViewById(R.id.tv_songlist_name);
            durationView = view.findViewById(R.id.tv_songlist_duration);
            avgRateView = view.findViewById(R.id.tv_songlist_avg_rate);
            equalizerView = view.findViewById(R.id.equalizer_view);
            categoryView = view.findViewById(R.id.tv_songlist_cat);
            coverView = view.findViewById(R.id.iv_songlist);
            optionsView = view.findViewById(R.id.iv_songlist_option);
            ratingBar = view.findViewById(R.id.rb_songlist);
            downloadIcon = view.findViewById(R.id.iv_downlaod_icon);

            // The download count and icon show only when AppConfig.isDownloadEnabled is set. The same
            // flag hides the download menu entry.
            if(!AppConfig.isDownloadEnabled){
                downloadsView.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holder for the footer row. As an inner class, it writes its bar into the adapter's
     * progressBar, so a newer footer holder replaces the reference.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the container that later receives an inflated ad view.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * songs and allSongs both start as the caller's list object. The context must be an Activity
     * once ad slots bind, because it is cast for its inflater.
     */
    public RecentSongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String sourceType) {
        nativeAds = new ArrayList<>();
        this.songs = songs;
        allSongs = songs;
        this.context = context;
        this.sourceType = sourceType;
        this.listener = listener;
        utils = new ApiClient(context);
        playlistDatabase = new PlaylistDatabase(context);
    }

    /**
     * Adds an ad and marks ads as loaded but triggers no rebind. Empty ad slots pick the ad up the
     * next time they are bound.
     */
    public void addNativeAd(NativeAd unifiedNativeAd) {
        nativeAds.add(unifiedNativeAd);
        adLoaded = true;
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
     * Creates the filter on first use and reuses it afterwards.
     */
    public Filter getFilter() {
        if (songFilter == null) songFilter = new SongFilter();
        return songFilter;
    }


    /**
     * Finds where the song now shown at position sits in another list, through List.indexOf and
     * thus Song's equals, returning -1 when absent. For example, if a search shows a single match
     * at position 0, passing the full list returns that song's index in it.
     */
    public int indexOfSong(int position, ArrayList<Song> temp) {
        return temp.indexOf(songs.get(position));
    }

    public void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The footer sits one past the last song. For example, 20 songs put the loading row at
     * position 20.
     */
    public boolean isLoadingPosition(int position) {
        return position == songs.size();
    }


    @Override
    public int getItemCount() {
        // One more than the list size for the footer, so an empty list still yields one row.
        return songs.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The extra last position is the loading footer; null entries are ad slots.
    @Override
    public int getItemViewType(int position) {
        if (isLoadingPosition(position)) {
            // Type -1 marks the footer for onCreateViewHolder.
            return -1;
        }
        // A null entry at position 3 gets type 1003, which onCreateViewHolder turns into an ad
        // holder.
        if (songs.get(position) == null) return position + 1000;
        // Each song position is its own view type, so holders are reused only for that same
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Any exception while binding, such as a view count or rating string that does not parse
        // as a number, is swallowed by the outer catch. The row keeps whatever was set before the
        // failure.
        try {
            if (h instanceof SongHolder) {
                if (position < songs.size()) {
                    ((SongHolder) h).viewsView.setText(this.utils.formatNumber(Double.parseDouble(songs.get(position).getViews())));
                    ((SongHolder) h).downloadsView.setText(this.utils.formatNumber(Double.parseDouble(songs.get(position).getDownloads())));
                    ((SongHolder) h).nameView.setText(songs.get(position).getTitle());
                    ((SongHolder) h).durationView.setText(songs.get(position).getDuration());
                    // Picasso shows the placeholder until the art loads. The rating text is then
                    // parsed as a float for the stars, so "4.5" sets a rating of 4.5.
                    Picasso.get().load(songs.get(position).getArtUri()).placeholder(R.drawable.placeholder_song).into(((SongHolder) h).coverView);
                    ((SongHolder) h).avgRateView.setTypeface(((SongHolder) h).avgRateView.getTypeface(), Typeface.BOLD);
                    ((SongHolder) h).avgRateView.setText(songs.get(position).getAvgRate());
                    ((SongHolder) h).ratingBar.setRating(Float.parseFloat(songs.get(position).getAvgRate()));

                    // The equalizer replaces the cover only while PlayerService is playing and the
                    // queue entry at AppConfig.playingIndex has this song's id.
                    if (PlayerService.isPlaying() && AppConfig.playingIndex < AppConfig.songList.size() &&
                            AppConfig.songList.get(AppConfig.playingIndex).getId().equals(songs.get(position).getId())) {
                        ((SongHolder) h).coverView.setVisibility(View.GONE);
                        ((SongHolder) h).equalizerView.setVisibility(View.VISIBLE);
                        ((SongHolder) h).equalizerView.animateBars();
                    } else {
                        ((SongHolder) h).coverView.setVisibility(View.VISIBLE);
                        ((SongHolder) h).equalizerView.setVisibility(View.GONE);
                        ((SongHolder) h).equalizerView.stopBars();
                    }

                    // A null or empty category falls back to the artist name in the same view.
                    if (songs.get(position).getCategory() != null && !songs.get(position).getCategory().equals(""))
                        ((SongHolder) h).categoryView.setText(songs.get(position).getCategory());
                    else
                        ((SongHolder) h).categoryView.setText(songs.get(position).getArtist());

                    ((SongHolder) h).container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The position is read when the tap happens rather than captured
                                // at bind time. After a removal shifts rows without rebinding
                                // them, the listener still gets the row's current index.
                                listener.onItemClick(h.getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ((SongHolder) h).optionsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The menu receives the row's position at the moment the icon is
                                // tapped, and keeps that value while the popup is open.
                                showSongMenu(((SongHolder) h).optionsView, h.getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } else if (h instanceof AdHolder) {
                // An ad slot gets content only after an ad has arrived and only while its
                // container is empty, so a rebind keeps the ad already shown.
                if(adLoaded) {
                    if (((AdHolder) h).adContainer.getChildCount() == 0) {
                        if (nativeAds.size() >= 1) {
                            int i = 0;
                            if (nativeAds.size() > 1) {
                                // With several ads, one is picked at random. For example, two ads
                                // give index 0 or 1.
                                i = new Random().nextInt(nativeAds.size());
                            }
                            // The context is cast to Activity to inflate the ad layout, which is
                            // inflated without a parent and added to the container.
                            NativeAdView adView = (NativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                            populateNativeAd(nativeAds.get(i), adView);
                            ((AdHolder) h).adContainer.removeAllViews();
                            ((AdHolder) h).adContainer.addView(adView);
                            ((AdHolder) h).adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                try {
                    // The count includes the footer, so fewer than nine songs hides the bar. For
                    // example, 5 songs give a count of 6 and the bar goes away, while 9 songs give
                    // 10 and it stays.
                    if (getItemCount() < 10) {
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type -1 gets the progress layout, whose holder stores its bar in progressBar.
        if (viewType == -1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new RecentSongAdapter.ProgressHolder(view);
        }
        // Types of 1000 or more get the ad container layout. All remaining types get the song row
        // layout.
        if (viewType >= 1000) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ads, viewGroup, false);
            return new RecentSongAdapter.AdHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recent_songs, viewGroup, false);
        return new SongHolder(view);
    }

    /**
     * Builds the options popup for the song at position, retitling or hiding entries according to
     * sourceType and the AppConfig and ApiClient flags before showing it.
     */
    private void showSongMenu(ImageView optionsIcon, final int position) {
        PopupMenu popup = new PopupMenu(this.context, optionsIcon);

        popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());
        // For playlists, the add entry is retitled as remove. The click handler below branches on
        // the same sourceType, so title and action stay matched.
        if (sourceType.equals("playlist"))
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));

        // The queue entry appears only while AppConfig.isOnlineQueue is set.
        if (!AppConfig.isOnlineQueue)
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        if (!utils.isYoutubeEnabled())
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);

        // Shares the isDownloadEnabled flag that also hides the row's download count and icon.
        if (!AppConfig.isDownloadEnabled)
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.popup_download:
                        // Hands the song to ApiClient to download.
                        utils.download(songs.get(position));
                        break;
                    case R.id.popup_add_song:
                        switch (sourceType) {
                            case "playlist":
                                // The database entry goes first, while songs.get(position) is
                                // still valid, then the row is dropped, from allSongs too when a
                                // filter has made songs a list of its own. The size check must
                                // follow the removal so deleting the last song reaches onListEmpty.
                                playlistDatabase.removeSongFromPlaylist(songs.get(position).getId(), true);
                                allSongs.remove(songs.remove(position));
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size() == 0) listener.onListEmpty();
                                break;
                            default:
                                // Outside a playlist, the same entry adds the song to the library
                                // through ApiClient.
                                utils.addToLibrary(songs.get(position), true);
                                break;
                        }
                        break;
                    case R.id.popup_add_queue:
                        // Appends the song to the shared queue in AppConfig.songList, then posts a
                        // Playlist built from two empty strings and null on the EventBus instance
                        // for its subscribers.
                        AppConfig.songList.add(songs.get(position));
                        EventBus.getInstance().post(new Playlist("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_share:
                        // Hands the song to ApiClient to share.
                        utils.share(songs.get(position), true);
                        break;
                    case R.id.popup_youtube:
                        // Sends a search for the song title to the package set on the intent.
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                        // Activity.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
                // Every pick counts as handled, including ids that no case above matches.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Registers each asset view with the ad view, then fills it. Missing text assets and stars
     * become INVISIBLE and keep their space, while a missing icon becomes GONE.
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
        // Attaching the ad comes last, after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Following Filter's contract, performFiltering runs on a worker thread and publishResults on
     * the main thread.
     */
    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching ignores case because both sides are lowered. For example, "Blue" matches
            // "Blue Eyes Crying".
            String constraint = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (constraint.length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    // Null ad slots are skipped, so a filtered result holds songs only and ads
                    // disappear during a search.
                    if (allSongs.get(i) != null)
                        if (allSongs.get(i).getTitle().toLowerCase().contains(constraint))
                            filteredItems.add(allSongs.get(i));
                }
                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query hands back the full list object itself, ad slots included.
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Replaces songs with the result and rebinds every row. After the query is cleared,
            // songs is the same object as allSongs again.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
