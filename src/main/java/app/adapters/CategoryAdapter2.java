/*
 * Shows Genre entries as round images with titles, mixed with native ad slots and a progress
 * footer after the last entry. A null entry in the list marks an ad slot. getItemViewType turns
 * each position into a view type, onCreateViewHolder picks a layout from that type, and
 * onBindViewHolder fills the holder. Ads reach the adapter through addNativeAd and are placed into
 * empty ad slots when those slots are bound. GenreFilter searches allItems, which keeps the
 * constructor's list, and publishResults swaps the list on screen. progressBar is set by the
 * footer holder and read by hideProgress and by binding.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.ApiClient;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import model.Genre;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CategoryAdapter2 extends RecyclerView.Adapter {

    private final int unsetPosition = -1;
    private Context context;
    /**
     * The list on screen. It starts as the constructor's list and is replaced by each filter
     * result.
     */
    private ArrayList<Genre> items;
    private GenreFilter filter;
    /**
     * Set when the first ad arrives. Until then, ad slots stay empty when they are bound.
     */
    private Boolean hasNativeAds = false;
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * The constructor's list. Every search runs over this list, and an empty search puts it back
     * on screen.
     */
    private ArrayList<Genre> allItems;
    /**
     * Side length used for the card, image and divider of every category item. It is set once, in
     * the constructor.
     */
    private int itemSize = 0;
    /**
     * The bar of this adapter's progress footer, null until the footer is created.
     */
    private ProgressBar progressBar;

    public CategoryAdapter2(Context context, ArrayList<Genre> arrayList) {
        this.context = context;
        items = arrayList;
        allItems = arrayList;
        // The size comes from ApiClient.getItemSize(3, 20) and is used unchanged as both width and
        // height.
        itemSize = new ApiClient(context).getItemSize(3, 20);
    }

    /**
     * Registers each asset view from the inflated ad layout, then fills it or hides it. A missing
     * body, call to action, price, store, rating or advertiser is made INVISIBLE, so it keeps its
     * space. A missing icon is made GONE.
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

    public void destroyAds() {
        try {
            // The list is not emptied afterwards. An exception at one ad ends the loop and is only
            // printed.
            for (int a = 0; a < nativeAds.size(); a++) {
                nativeAds.get(a).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Filter getFilter() {
        // One filter is created on first request and reused by all later calls.
        if (filter == null) {
            filter = new GenreFilter();
        }
        return filter;
    }

    /**
     * Indexes the current list, which may be a filter result. Ad slots return null, and the footer
     * position is past the end of the list.
     */
    public Genre getItem(int i) {
        return items.get(i);
    }

    /**
     * Acts on this adapter's progress footer. Before the footer exists, the call fails inside the
     * try and the error is only printed.
     */
    public void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoadingPosition(int i) {
        // The footer sits one past the last entry: with 12 entries, position 12 is the footer.
        return i == items.size();
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the progress footer, so an empty list still shows the
        // footer. A null list shows nothing.
        if (items != null)
            return items.size() + 1;
        else
            return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // The extra last position is the progress footer; null entries are ad slots.
    @Override
    public int getItemViewType(int position) {
        // The footer is checked first, because items.get at that position would be out of range.
        if (isLoadingPosition(position))
            return -1;
        if (items.get(position) == null) {
            // Each position gets its own view type, so a holder is only reused at the same
            // position. Ad slots are shifted by 1000 to tell them apart: an ad slot at 4 gives
            // 1004, while a genre at 4 gives 4.
            return position + 1000;
        } else
            return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CategoryHolder) {
            ((CategoryHolder) viewHolder).divider.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            ((CategoryHolder) viewHolder).image.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            ((CategoryHolder) viewHolder).card.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            ((CategoryHolder) viewHolder).card.setRadius(itemSize / 2);
            ((CategoryHolder) viewHolder).image.setCornerRadius(itemSize / 2);
            ((CategoryHolder) viewHolder).title.setText(items.get(i).getName());
            ((CategoryHolder) viewHolder).image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The artist placeholder is shown while the image loads.
            Picasso.get()
                    .load(items.get(i).getImage())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(((CategoryHolder) viewHolder).image);
        } else if (viewHolder instanceof AdContainerHolder) {
            if (hasNativeAds) {
                AdContainerHolder holder = (AdContainerHolder) viewHolder;
                // A holder that already shows an ad keeps it. An ad is only placed into an empty
                // container, and only once at least one ad is stored.
                if (holder.adContainer.getChildCount() == 0 && nativeAds.size() >= 1) {
                    int a = 0;
                    if (nativeAds.size() > 1) {
                        // With three stored ads, nextInt(3) picks index 0, 1 or 2. With one ad,
                        // the index stays 0.
                        a = new Random().nextInt(nativeAds.size());
                    }
                    // The context is cast to Activity to reach its inflater, so the adapter has to
                    // be built with an Activity. The view is inflated without a parent and then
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
        } else if (getItemCount() < 10)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // -1 is checked before the ad range. Every other type is the position of a genre entry.
        if (viewType == -1) {
            View inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressHolder(inflate);
        } else if (viewType >= 1000) {
            View inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_ads, viewGroup, false);
            return new AdContainerHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_cat, viewGroup, false);
            return new CategoryHolder(inflate);
        }
    }

    /**
     * Rebinding every row lets ad slots that are still empty pick up the new ad.
     */
    public void addNativeAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        hasNativeAds = true;
        notifyDataSetChanged();
    }

    private class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressHolder(View view) {
            super(view);
            // Writes the adapter's shared field, so the most recently created footer is the one
            // that hideProgress and binding act on.
            progressBar = view.findViewById(R.id.progressBar);
        }
    }


    class CategoryHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;
        RoundedImageView image;
        CardView card;
        View divider;

        CategoryHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding only sets sizes, text and image.
            title = itemView.findViewById(R.id.tv_cat);
            image = itemView.findViewById(R.id.iv_cat);
            card = itemView.findViewById(R.id.cv_cat);
            layout = itemView.findViewById(R.id.ll);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }

    private static class AdContainerHolder extends RecyclerView.ViewHolder {
        /**
         * The container the ad view is added to. It is only filled while it has no children.
         */
        private RelativeLayout adContainer;

        private AdContainerHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }


    private class GenreFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Called off the UI thread, as Filter does. Keeps entries whose lowercased name
            // contains the lowercased search: "roc" keeps both "Rock" and "Hard Rock".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new Filter.FilterResults();
            if (filterString.length() > 0) {
                final List<Genre> list = allItems;

                int count = list.size();
                final ArrayList<Genre> nlist = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    if (allItems.get(i) != null) {
                        final String name = allItems.get(i).getName().toLowerCase();
                        if (name.contains(filterString)) {
                            nlist.add(allItems.get(i));
                        }
                    }
                }

                // The result is a new list without the null ad slots, so a filtered list shows no
                // ads.
                results.values = nlist;
                results.count = nlist.size();
            } else {
                synchronized (this) {
                    // An empty search returns the allItems list itself, not a copy, so the full
                    // list comes back with its ad slots.
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. Positions, getItem and the footer position now follow the new
            // list.
            items = (ArrayList<Genre>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
