/*
 * Shows local videos as a grid of cards in one of two forms, chosen by the type string. The
 * homeVideos form shows only a thumbnail; the other form adds name, duration and size, and a long
 * press selects cards for sharing. The selection is kept in two parallel adapter lists: positions,
 * and the content URIs at the same index. The share button passed in is visible while at least one
 * card is selected, and it launches a multi-item send chooser for the collected URIs. Tapping any
 * card opens the video player with the path bound to that holder.
 */
package com.bribetec.uplay.localVideosPackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideosAdapter extends RecyclerView.Adapter<LocalVideosAdapter.ViewHolder> {

    private Context context;
    /**
     * Position of the most recently bound item, which picks the enter animation direction. It
     * starts at -1 so the first bind counts as moving forward.
     */
    int lastPosition = -1;
    private List<LocalVideosData> localVideosData;
    /**
     * Positions of the selected items. selectedUris holds the matching content URI at the same
     * index, so every addition or removal must touch both lists together.
     */
    private List<Integer> selectedId = new ArrayList<Integer>();
    String type;
    /**
     * Button owned by the host screen; this adapter toggles its visibility and replaces its click
     * listener from the long-press handler.
     */
    ImageButton share;
    ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    public LocalVideosAdapter(Context context, List<LocalVideosData> localVideosData, String type, ImageButton share) {
        this.context = context;
        this.localVideosData = localVideosData;
        this.type = type;
        this.share = share;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        if (type == "homeVideos"){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_home_videos_card, parent, false);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_videos_card, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        if (type == "homeVideos"){

            Glide.with(context)
                    .load(localVideosData.get(position).getLink())
                    .into(holder.imageViewLocalVideos);

            // The holder keeps the item's name and link so that its click listener, set once in
            // the constructor, opens whichever item is bound now rather than the one bound when
            // the holder was created.
            holder.name = localVideosData.get(position).getName();
            holder.link = localVideosData.get(position).getLink();

            // A bind above lastPosition, as when scrolling down, slides in with right_from_left; a
            // bind at or below it uses left_from_right. For example, positions 0, 1 and 2 all
            // animate one way, and rebinding 0 after scrolling back animates the other way.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right);
            holder.itemView.startAnimation(animation);
            lastPosition = position;

        } else {
            holder.tvLocalVideos.setText(localVideosData.get(position).getName());
            holder.tvLocalVideosDuration.setText(localVideosData.get(position).getDuration());
            holder.tvLocalVideosSize.setText(localVideosData.get(position).getSize());

            Glide.with(context)
                    .load(localVideosData.get(position).getLink())
                    .into(holder.imageViewLocalVideos);

            holder.name = localVideosData.get(position).getName();
            holder.link = localVideosData.get(position).getLink();

            holder.cardViewLocalVideos.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // getUriForFile maps the file path to a content URI under the authority formed
                    // from the package name plus ".fileprovider". It throws
                    // IllegalArgumentException when the file is outside the paths that provider
                    // exposes.
                    Uri shareVideosUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(localVideosData.get(position).getLink()));

                    // Contains/indexOf on a List<Integer> with an int argument autobox the
                    // position, so these match by value; remove(index) takes an int index, which
                    // is why the index is looked up first.
                    if (!selectedId.contains(position)) {
                        selectedId.add(position);
                        selectedUris.add(shareVideosUri);
                        final int color = context.getResources().getColor(R.color.colorAccent);
                        holder.cardViewLocalVideos.setBackgroundColor(color);
                    } else {
                        int index = selectedId.indexOf(position);
                        selectedId.remove(index);
                        selectedUris.remove(index);
                        final int color = context.getResources().getColor(R.color.colorPrimary);
                        holder.cardViewLocalVideos.setBackgroundColor(color);
                    }

                    // The listener is set again on each long press that leaves a selection. It
                    // reads selectedUris only when clicked, so it always shares the current
                    // selection.
                    if (selectedId.size() > 0){
                        share.setVisibility(View.VISIBLE);

                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
                                intent.setType("*/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                                context.startActivity(Intent.createChooser(intent, "Share via"));
                            }
                        });

                    } else {
                        share.setVisibility(View.GONE);
                    }
                    // Returning true consumes the long press, so the card's ordinary click, which
                    // opens the player, does not also fire.
                    return true;
                }
            });

            // Holders are recycled, so the background is set from the selection on every bind.
            // Without the else branch, a reused card would keep the accent color of an item that
            // was selected earlier.
            if (selectedId.size() > 0 && selectedId.contains(position)) {
                final int color = context.getResources().getColor(R.color.colorAccent);
                holder.cardViewLocalVideos.setBackgroundColor(color);
            } else {
                final int color = context.getResources().getColor(R.color.colorPrimary);
                holder.cardViewLocalVideos.setBackgroundColor(color);
            }

            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;

        }


    }

    @Override
    public int getItemCount() {
        return localVideosData.size();
    }

    /**
     * Clears any running enter animation when the card leaves the screen, so a recycled view does
     * not resume mid-animation when it is bound again.
     */
    @Override public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Finds the card's views once per holder and wires the click that opens the player, which
     * reads name and link at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardViewLocalVideos;
        public TextView tvLocalVideos, tvLocalVideosSize, tvLocalVideosDuration;
        public ImageView imageViewLocalVideos;

        public String link, name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvLocalVideos = itemView.findViewById(R.id.tv_local_videos);
            tvLocalVideosDuration = itemView.findViewById(R.id.tv_local_videos_duration);
            tvLocalVideosSize = itemView.findViewById(R.id.tv_local_videos_size);
            imageViewLocalVideos = itemView.findViewById(R.id.image_view_local_videos);

            cardViewLocalVideos = itemView.findViewById(R.id.card_view_local_videos);
            cardViewLocalVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the player with type "local", plus the title and the file path from
                    // this holder's last bind.
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("type", "local");
                    intent.putExtra("title", name);
                    intent.putExtra("link", link);
                    context.startActivity(intent);
                }
            });

        }
    }

}
