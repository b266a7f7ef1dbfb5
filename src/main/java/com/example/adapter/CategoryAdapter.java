/*
 * Shows MediaItem categories as colored tiles, each with a name and an icon picked by keyword.
 * onBindViewHolder uses the item's soundUrl as the label, paints the tile from a six-color palette
 * chosen by position, and loads the icon through Glide. Rows whose downloaded flag is set stay
 * invisible but keep their slot in the list. A tap passes the label and the tile's color to the
 * ResultCallback given to the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.callback.ResultCallback;
import com.example.model.MediaItem;
import com.example.utils.Logger;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Palette cycled by adapter position. The click handler uses the same index, so the callback
     * gets the exact color the tile was painted with.
     */
    int[] colors = new int[]{Color.parseColor("#db2c34"), Color.parseColor("#15a5dc"), Color.parseColor("#e5902f"),
            Color.parseColor("#dc317c"), Color.parseColor("#8abb4a"), Color.parseColor("#633587")};
    ResultCallback listener;
    private Context context;
    private ArrayList<MediaItem> categories;

    public CategoryAdapter(Context context, ArrayList<MediaItem> categories, ResultCallback listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.preview_category_item, viewGroup, false);
            return new CategoryViewHolder(v);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final MediaItem item = categories.get(i);

        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        // The placeholder rows (native-ad slots) have no name and show as empty rows.
        holder.itemView.setVisibility(item.downloaded ? View.INVISIBLE : View.VISIBLE);
        // Placeholder rows skip every binding step below, including the click listener, so this
        // pass gives them no label, color or icon.
        if (item.downloaded) {
            return;
        }
        // soundUrl serves as the category label here. The same string picks the icon and is passed
        // to the callback.
        holder.nameText.setText(item.soundUrl);

        Logger.logError("getHeight", holder.mainLayout.getLayoutParams().width + "");
        // Position modulo 6 picks the color. Position 7 uses index 1, and the colors repeat every
        // six tiles.
        holder.mainLayout.setBackgroundColor(colors[i % colors.length]);

        // Pick the category icon from keywords in the category name
        String categories_name = item.soundUrl.toLowerCase();
        // icon_action is the fallback when no keyword matches. The checks run in order on the
        // lower-cased name and the first hit wins, so "Baby Love" gets icon_love because "love" is
        // tested before "baby".
        int drawableId = R.drawable.icon_action;
        if (categories_name.contains("love")) {
            drawableId = R.drawable.icon_love;
        } else if (categories_name.contains("birthday")) {
            drawableId = R.drawable.icon_birthday;
        } else if (categories_name.contains("baby")) {
            drawableId = R.drawable.icon_baby;
        } else if (categories_name.contains("action")) {
            drawableId = R.drawable.icon_action;
        } else if (categories_name.contains("neon")) {
            drawableId = R.drawable.icon_neon;
        } else if (categories_name.contains("magic")) {
            drawableId = R.drawable.icon_magic;
        } else if (categories_name.contains("wish")) {
            drawableId = R.drawable.icon_wish;
        }

        RequestManager requestManager = Glide.with(context);
        requestManager.load(Integer.valueOf(drawableId)).into(holder.iconImage);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // i and item are captured at bind time, so the callback gets the label and color
                // of the position this holder was last bound to.
                listener.onResult(item.soundUrl, colors[i % colors.length]);


            }

        });
    }
    @Override
    public final int getItemCount() {
        // Every entry counts as a row, placeholders included.
        return categories.size();
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        private TextView nameText;
        private LinearLayout mainLayout;

        public CategoryViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvCatName);
            mainLayout = v.findViewById(R.id.llMain);
            iconImage = v.findViewById(R.id.ivCatIcon);
        }
    }
}
