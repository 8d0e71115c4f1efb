/*
 * Shows a list of TV channels as cards in a RecyclerView and opens the video player in live mode
 * when a card is tapped. The type string passed to the constructor picks both the card layout and
 * the entry animation, and both choices are made in onCreateViewHolder and onBindViewHolder. Each
 * ViewHolder copies the bound item's name, image and link into its own fields, and its click
 * listener reads those fields, so a tap always uses whatever item the holder was last bound to.
 */
package com.bribetec.uplay.tvPackage;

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

public class TvPageAdapter extends RecyclerView.Adapter<TvPageAdapter.ViewHolder> {

    private Context context;
    private List<TvPageData> tvPageData;
    private String type;
    /**
     * Position of the most recently bound item, shared across all holders; -1 means nothing has
     * been bound yet, so the first bind always counts as moving forward.
     */
    int lastPosition = -1;

    public TvPageAdapter(Context context, List<TvPageData> tvPageData, String type) {
        this.context = context;
        this.tvPageData = tvPageData;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The check uses ==, so it matches only when type is the same String instance as the
        // "homeTv" literal, such as a literal passed by the caller; any other value inflates
        // tv_card.
        if (type == "homeTv"){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_tv_card,parent,false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_card,parent,false);
        }
        return new TvPageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.tvName.setText(tvPageData.get(position).getName());
        Glide.with(context).load(tvPageData.get(position).getImage()).into(holder.iv_tv);
        // These copies are what the click listener sends, so they must be refreshed on every bind
        // or a recycled holder would open the previous item's stream.
        holder.name = tvPageData.get(position).getName();
        holder.image = tvPageData.get(position).getImage();
        holder.link = tvPageData.get(position).getLink();

        // The animation depends on scroll direction: with lastPosition 4, binding position 5 plays
        // the forward animation and then binding 3 plays the reverse one.
        if (type == "homeTv"){
            //below animation is for showing recyclerView item(cards) from left to right
            Animation animation = AnimationUtils.loadAnimation(context,(position > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
        else {
            //below animation is for showing recyclerView item(cards) from bottom to top
            Animation animation = AnimationUtils.loadAnimation(context,(position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

    }

    @Override
    public int getItemCount() {
        return tvPageData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A recycled view could still be mid-animation when it scrolls off, so the animation is
        // stopped here before the view is reused.
        holder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView iv_tv;
        public CardView cardViewTv;
        public String name;
        public String image;
        public String link;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_tv_name);
            iv_tv = itemView.findViewById(R.id.image_view_tv);
            cardViewTv = itemView.findViewById(R.id.card_view_tv);

            // The listener is set once per holder and reads name and link at tap time; image is
            // not sent to the player.
            cardViewTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
                    // The "live" type is fixed here for every card, whichever layout was used.
                    videoPlayerIntent.putExtra("type","live");
                    videoPlayerIntent.putExtra("title",name);
                    videoPlayerIntent.putExtra("link",link);
                    context.startActivity(videoPlayerIntent);
                }
            });

        }
    }
}
