/*
 * Lists theme items with a thumbnail, a name and a download state, reading them from
 * SearchActivity's filteredItems. The filter rebuilds that list from SearchActivity's items by a
 * case-insensitive match on theme name, stores it back on the activity and triggers a full rebind.
 * Tapping the download icon starts a SoundDownloader for that item. The global
 * MyApplication.isDownloadRunning flag ensures only one download starts at a time across adapters.
 */
package com.example.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.example.activity.MyApplication;
import com.example.activity.SearchActivity;
import com.example.download.SoundDownloader;
import com.example.model.ThemeItem;
import com.example.utils.DownloadConfig;
import com.example.view.Indicator;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.TextPrefs;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Adapter over SearchActivity's filteredItems. The context must be a SearchActivity, because the
 * row data, the count and the filter all cast it to one.
 */
public final class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * One of these eight colours is picked at random on every bind, so a row's placeholder colour
     * can change each time it is rebound.
     */
    private ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };

    Context context;

    DownloadConfig cache;
    TextPrefs prefs;

    public SearchAdapter(Context context) {
        this.context = context;
        prefs = TextPrefs.getInstance(this.context);
        cache = new DownloadConfig();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_video_item, parent, false);
            return new SearchViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        try {
            final SearchViewHolder holder = (SearchViewHolder) viewHolder;

            try {

                // The row reads the activity's current filteredItems, so a position is only valid
                // against the list last set by publishResults.
                final ThemeItem item = ((SearchActivity) context).filteredItems.get(position);

                RequestBuilder<Drawable> load = Glide.with(context).load(item.thumbnailUrl);
                RequestOptions options = new RequestOptions();
                // nextInt(8) yields 0 to 7, always a valid index into the eight colours.
                int randomIndex = new Random().nextInt(placeholderColors.length);
                load.apply(options.placeholder(placeholderColors[randomIndex])).into(holder.thumbnail);

                holder.nameView.setText(item.themeName);

                // isDownloaded takes precedence, so an item flagged both downloaded and
                // downloading shows no download controls. Every branch sets all three views,
                // because a recycled holder would otherwise keep the counter or icon from its
                // previous item.
                if (item.isDownloaded) {
                    holder.downloadIcon.setVisibility(GONE);
                    holder.counterView.setVisibility(GONE);
                    holder.indicator.setVisibility(GONE);
                } else if (item.isDownloading) {
                    holder.downloadIcon.setVisibility(GONE);
                    holder.counterView.setVisibility(VISIBLE);
                    holder.indicator.setVisibility(VISIBLE);
                    // Progress is shown as bare digits; for example, progress 42 shows "42".
                    holder.counterView.setText(item.progress + "");
                } else {
                    holder.downloadIcon.setVisibility(VISIBLE);
                    holder.counterView.setVisibility(GONE);
                    holder.indicator.setVisibility(GONE);
                }

                // Setting the listener on each bind replaces the old one, so the click always
                // refers to the item bound now.
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        // A download starts only with a network connection and when no other
                        // download runs (isDownloadRunning); otherwise the user gets a short toast.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            if (!MyApplication.isDownloadRunning) {
                                // The flag is raised before the downloader is created, so a second
                                // tap in the meantime gets the wait toast instead of a parallel
                                // download.
                                MyApplication.isDownloadRunning = true;
                                new SoundDownloader(item);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_wait_another), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.internet_not),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final Filter getFilter() {
        // A fresh Filter is built on each call; it holds no state of its own and works only on the
        // activity's lists.
        return new Filter() {
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<ThemeItem> filteredList;
                // An empty query reuses the items list object itself, so filteredItems then refers
                // to the same list as items.
                if (charString.isEmpty()) {
                    filteredList = ((SearchActivity) context).items;
                } else {
                    filteredList = new ArrayList();
                    for (ThemeItem it : ((SearchActivity) context).items) {
                        // Both sides are lowercased, so the query "Love" matches the name "My
                        // lovely day".
                        if (it.themeName.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(it);
                        }
                    }
                }
                // This runs on the filter's worker thread, so the list goes out in the results and
                // only publishResults, on the main thread, assigns it.
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                ((SearchActivity) context).filteredItems = (ArrayList) results.values;
                Logger.logDebug("Tag", "Seach=> Notify");
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public final int getItemCount() {

        // The count follows filteredItems, so it stays in step with what onBindViewHolder reads.
        return ((SearchActivity) context).filteredItems.size();

    }

    /**
     * Looks up the row's views once by id, so each bind only sets their content.
     */
    public final class SearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView counterView;
        private ImageView downloadIcon;
        Indicator indicator;

        public SearchViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            nameView = itemView.findViewById(R.id.tvVideoName);
            counterView = itemView.findViewById(R.id.tvCounter);
            downloadIcon = itemView.findViewById(R.id.ivThumbDownload);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
