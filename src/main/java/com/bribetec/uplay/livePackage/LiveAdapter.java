/*
 * Shows a list of live channels as cards, each with a name and a Glide-loaded image, and opens
 * VideoPlayerActivity for the tapped card. The adapter holds the caller's list by reference, so
 * the owner fills that list and calls notifyDataSetChanged for rows to appear. The type string
 * given at construction selects both the card layout and the pair of entry animations.
 * lastPosition carries the last bound index from one bind to the next and decides which direction
 * each animation runs.
 */
package com.bribetec.uplay.livePackage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.ViewHolder> {

    private Context context;
    private List<LiveData> liveData;
    /**
     * Index of the most recently bound row, starting at -1 so that the first bind at position 0
     * counts as moving forward.
     */
    int lastPosition = -1;
    private String type;

    public LiveAdapter(Context context, List<LiveData> liveData, String type) {
        this.context = context;
        this.liveData = liveData;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;

        if (type == "homeLive") {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_live_card, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_card, viewGroup, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Copies name and link into the holder because its click listener reads those fields rather
     * than the list, so a recycled holder opens whichever item it was bound to last. The animation
     * follows the scroll direction: binding row 5 after row 4 plays right_from_left or
     * up_from_bottom, while binding row 2 after row 5 plays left_from_right or down_from_top.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.liveName.setText(liveData.get(i).getName());
        Glide.with(context).load(liveData.get(i).getImage()).into(viewHolder.iv_live);
        viewHolder.name = liveData.get(i).getName();
        viewHolder.link = liveData.get(i).getLink();

        if (type == "homeLive") {
            Animation animation = AnimationUtils.loadAnimation(context, (i > lastPosition) ?
                    R.anim.right_from_left : R.anim.left_from_right);
            viewHolder.itemView.startAnimation(animation);
            lastPosition = i;
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, (i > lastPosition) ?
                    R.anim.up_from_bottom : R.anim.down_from_top);
            viewHolder.itemView.startAnimation(animation);
            lastPosition = i;
        }

    }

    @Override
    public int getItemCount() {
        return liveData.size();
    }

    /**
     * Clears any running entry animation when a card leaves the screen, so a recycled view does
     * not carry it into its next bind.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        viewHolder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView liveName;
        public CardView cardViewLive;
        public ImageView iv_live;
        public String name, link;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            liveName = itemView.findViewById(R.id.tv_live_name);
            iv_live = itemView.findViewById(R.id.image_view_live);
            cardViewLive = itemView.findViewById(R.id.card_view_live);

            // Launches the player in live mode with the title and link that onBindViewHolder last
            // stored in this holder.
            cardViewLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("type", "live");
                    intent.putExtra("title", name);
                    intent.putExtra("link", link);
                    context.startActivity(intent);
                }
            });

        }
    }
}
