/*
 * Lists playlists in a RecyclerView, each row showing a name and four cover images, with null
 * entries standing for native ad slots. Row taps go to the ItemClickListener given to the
 * constructor. A popup menu on each row's more button can delete that playlist from
 * PlaylistDatabase and from the adapter's lists. isRemote decides how cover paths are loaded and
 * is passed to the database on removal. Ads arrive through addNativeAd and fill empty ad slots
 * when those slots are bound, while PlaylistFilter searches allPlaylists by name and publishes a
 * new playlists list.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.fennonor.utils.PlaylistDatabase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;

import model.Playlist;
import listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * The list on screen, which all positions refer to. It is replaced by each filter result.
     */
    private ArrayList<Playlist> playlists;
    private Context context;
    private PlaylistFilter filter;
    /**
     * The constructor's list. Searches run over it, and an empty search restores it.
     */
    private ArrayList<Playlist> allPlaylists;
    /**
     * When true, cover paths go to Picasso as strings; otherwise they are parsed to Uri first. The
     * flag is also passed to removePlaylist.
     */
    private Boolean isRemote;
    /**
     * Height of every playlist row; the row width matches its parent.
     */
    private int imageSize = 0;

    private ApiClient dimensionUtils;
    private Boolean hasNativeAds = false;
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Receives row taps with their adapter position, and onListEmpty when the last shown playlist
     * is deleted.
     */
    private ItemClickListener listener;
    private PlaylistDatabase playlistDatabase;


    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists,
                           ItemClickListener observer,
                           Boolean isRemote) {
        this.playlists = playlists;
        allPlaylists = playlists;
        this.context = context;
        this.isRemote = isRemote;
        listener = observer;
        playlistDatabase = new PlaylistDatabase(context);
        dimensionUtils = new ApiClient(context);
        // getItemSize(2, 5) from ApiClient gives the row height, which is used unchanged.
        imageSize = dimensionUtils.getItemSize(2, 5);

    }


    /**
     * Opens the popup menu anchored at the row's more button. position is the adapter position
     * read when the button was tapped, so it indexes the current playlists list.
     */
    private void showPlaylistMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the remove option acts. Any click returns true, so the menu counts
                        // every item as handled.
                        if (menuItem.getItemId() == R.id.popup_option_playlist) {
                            // The stored playlist is removed by id, with the isRemote flag, before
                            // either in-memory list changes.
                            playlistDatabase.removePlaylist(playlists.get(position).getId(), isRemote);
                            // Removes from the list on screen and from allPlaylists, which is
                            // another list once a filter has run.
                            allPlaylists.remove(playlists.remove(position));
                            // Only the removed row is animated out, and later rows shift up by
                            // one.
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
                            // This check runs after the removal, so deleting the only shown row
                            // fires onListEmpty.
                            if (playlists.size() == 0)
                                listener.onListEmpty();
                        }
                        return true;
                    }
                });
        popupMenu.show();

    }


    /**
     * Registers each asset view from the inflated ad layout, then either sets its content or hides
     * it. A null icon is made GONE, while the other missing assets are made INVISIBLE and keep
     * their space.
     */
    private void populateNativeAdView(NativeAd nativeAd,
                                      NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null)
            adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null)
            adView.getPriceView().setVisibility(View.INVISIBLE);
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null)
            adView.getStoreView().setVisibility(View.INVISIBLE);
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null)
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Adds the ad and rebinds every row, so ad slots still without an ad can take it.
     */
    public void addNativeAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        hasNativeAds = true;
        notifyDataSetChanged();
    }

    /**
     * Destroys each stored ad. The list keeps its entries, and an exception ends the loop and is
     * only printed.
     */
    public void destroyAds() {
        try {
            for (int a = 0; a < nativeAds.size(); a++) {
                nativeAds.get(a).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    /**
     * Indexes the shown list, which after a search is the filter result. Ad slots return null.
     */
    public Playlist getItem(int i) {
        return playlists.get(i);
    }

    @Override
    public int getItemCount() {
        // There are no extra rows: every position is either a playlist or an ad slot.
        return playlists.size();
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so it is not tied to one playlist.
        return i;
    }

    // Null entries are ad slots.
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused at the same position. Ad
        // slots get position plus 1000, so position 3 becomes 1003.
        if (playlists.get(position) == null) {
            return position + 1000;
        } else
            return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof PlaylistHolder) {
            ((PlaylistHolder) viewHolder).title.setText(playlists.get(i).getName());
            // Each playlist needs at least four image entries. Entry 3 goes to cover1 and entry 0
            // goes to cover4, so the covers fill in reverse order.
            if (isRemote) {
                Picasso.get()
                        .load(playlists.get(i).getImages().get(3))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover1);
                Picasso.get()
                        .load(playlists.get(i).getImages().get(2))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover2);
                Picasso.get()
                        .load(playlists.get(i).getImages().get(1))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover3);
                Picasso.get()
                        .load(playlists.get(i).getImages().get(0))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover4);
            } else {
                // Local covers are parsed to Uri before loading, while remote ones are handed to
                // Picasso as plain strings.
                Picasso.get()
                        .load(Uri.parse(playlists.get(i).getImages().get(3)))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover1);
                Picasso.get()
                        .load(Uri.parse(playlists.get(i).getImages().get(2)))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover2);
                Picasso.get()
                        .load(Uri.parse(playlists.get(i).getImages().get(1)))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover3);
                Picasso.get()
                        .load(Uri.parse(playlists.get(i).getImages().get(0)))
                        .placeholder(R.drawable.placeholder_song)
                        .into(((PlaylistHolder) viewHolder).cover4);
            }
            ((PlaylistHolder) viewHolder).container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, imageSize));
            ((PlaylistHolder) viewHolder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time instead of using i, so a row that moved
                    // after a removal reports where it is now.
                    listener.onItemClick(viewHolder.getAdapterPosition());
                }
            });

            ((PlaylistHolder) viewHolder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position read at tap time is the one showPlaylistMenu removes, from both
                    // the database and the lists.
                    showPlaylistMenu(((PlaylistHolder) viewHolder).moreButton, viewHolder.getAdapterPosition());
                }
            });
        } else if (viewHolder instanceof PlaylistAdHolder) {
            if (hasNativeAds) {
                PlaylistAdHolder holder = (PlaylistAdHolder) viewHolder;
                // An ad container that already has a child keeps its ad. A new ad is only placed
                // once at least one ad is stored.
                if (holder.adContainer.getChildCount() == 0 && nativeAds.size() >= 1) {
                    int a = 0;
                    if (nativeAds.size() > 1) {
                        // With two stored ads, nextInt(2) picks index 0 or 1. With one ad, the
                        // index stays 0.
                        a = new Random().nextInt(nativeAds.size());
                    }
                    // The context is cast to Activity to reach its inflater, so this adapter has
                    // to be built with an Activity. The view is inflated without a parent and then
                    // added to the container.
                    NativeAdView adView = (NativeAdView) ((Activity) context)
                            .getLayoutInflater()
                            .inflate(R.layout.layout_native_ad_admob, null);
                    populateNativeAdView(nativeAds.get(a), adView);
                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView(adView);
                    holder.adContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types of 1000 and up are ad slots; every lower type is a playlist position.
        if (viewType >= 1000) {
            View inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_ads, viewGroup, false);
            return new PlaylistAdHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_my_playlist,
                            viewGroup,
                            false);
            return new PlaylistHolder(inflate);
        }
    }


    private class PlaylistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Called off the UI thread, as Filter does. Keeps playlists whose lowercased name
            // contains the lowercased search: "chill" keeps "Sunday Chill".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new Filter.FilterResults();
            if (filterString.length() > 0) {
                final ArrayList<Playlist> list = allPlaylists;

                int count = list.size();
                final ArrayList<Playlist> nlist = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    // Null entries are ad slots and are skipped.
                    if (allPlaylists.get(i) == null) continue;
                    final String name = allPlaylists.get(i).getName().toLowerCase();
                    if (name.contains(filterString)) {
                        nlist.add(allPlaylists.get(i));
                    }
                }

                // The result is a new list holding only playlists, so a search result shows no ad
                // slots.
                results.values = nlist;
                results.count = nlist.size();
            } else {
                synchronized (this) {
                    // An empty search returns the allPlaylists list itself, ad slots included,
                    // rather than a copy.
                    results.values = allPlaylists;
                    results.count = allPlaylists.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // From here on, playlists refers to the result list, and getItem and positions refer
            // to it.
            playlists = (ArrayList<Playlist>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private static class PlaylistAdHolder extends RecyclerView.ViewHolder {
        /**
         * The container the ad view goes into. An ad is only added while it has no children.
         */
        private RelativeLayout adContainer;

        private PlaylistAdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        /**
         * Row root whose height is set to imageSize on each bind and which receives the row tap.
         */
        RelativeLayout container;
        TextView title;
        /**
         * Anchor for the popup menu and the view whose tap opens it.
         */
        ImageView moreButton;
        ImageView cover1;
        ImageView cover2;
        ImageView cover3;
        ImageView cover4;

        PlaylistHolder(View itemView) {
            // The views are looked up once per holder, so each bind only loads covers, sets the
            // title and attaches listeners.
            super(itemView);
            container = itemView.findViewById(R.id.rl_myplaylist);
            title = itemView.findViewById(R.id.tv_myplaylist);
            moreButton = itemView.findViewById(R.id.iv_more_myplaylist);
            cover1 = itemView.findViewById(R.id.iv_myplaylist1);
            cover2 = itemView.findViewById(R.id.iv_myplaylist2);
            cover3 = itemView.findViewById(R.id.iv_myplaylist3);
            cover4 = itemView.findViewById(R.id.iv_myplaylist4);
        }
    }
}
