/*
 * Shows photo albums as cards with a name, a photo count and a cover image loaded with Glide. A
 * tap on a card opens LocalPhotosAlbumActivity and passes the album's display name as
 * "bucketName". Each bind copies the name and count into the holder, so the tap listener, set once
 * when the holder is made, uses the album the card shows now. lastPosition is shared by all binds
 * and picks whether a card enters from below or above.
 */
package com.bribetec.uplay.localPhotosPackage;

import android.app.Activity;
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

import java.util.List;

public class LocalPhotosAlbumAdapter extends RecyclerView.Adapter<LocalPhotosAlbumAdapter.ViewHolder> {

    private Context context;
    private List<LocalPhotosAlbumData> localPhotosAlbumData;

    /**
     * Position of the last bound card; -1 makes the first bind count as moving down.
     */
    int lastPosition = -1;

    public LocalPhotosAlbumAdapter(Context context,  List<LocalPhotosAlbumData> localPhotosAlbumData) {
        this.context = context;
        this.localPhotosAlbumData = localPhotosAlbumData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLocalPhotosAlbumName;
        public TextView tvLocalPhotosAlbumCount;
        public ImageView imageViewLocalPhotosAlbum;
        public CardView cardViewLocalPhotosAlbum;

        /**
         * Updated on each bind, so a recycled holder opens the album it currently shows.
         */
        public String name;
        public String count;



        public ViewHolder(View itemView) {
            super(itemView);

            tvLocalPhotosAlbumName = itemView.findViewById(R.id.tv_local_photos_album_name);
            tvLocalPhotosAlbumCount = itemView.findViewById(R.id.tv_local_photos_album_count);
            imageViewLocalPhotosAlbum = itemView.findViewById(R.id.image_view_local_photos_album);

            cardViewLocalPhotosAlbum = itemView.findViewById(R.id.card_view_local_photos_album);
            cardViewLocalPhotosAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context , LocalPhotosAlbumActivity.class);
                    // The album screen filters photos by this display name, not by the bucket id.
                    intent.putExtra("bucketName" , name);
                    // The context given to the adapter must be an Activity, or this cast throws on
                    // tap.
                    Activity activity = (Activity)context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent , int viewType ) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_photos_album_card, parent, false);

        LocalPhotosAlbumAdapter.ViewHolder holder = new LocalPhotosAlbumAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.tvLocalPhotosAlbumName.setText(localPhotosAlbumData.get(position).getName());
        // The count is the text that the album fragment builds from its per-bucket query.
        viewHolder.tvLocalPhotosAlbumCount.setText(localPhotosAlbumData.get(position).getCount());
        Glide.with(context).load(localPhotosAlbumData.get(position).getImage()).into(viewHolder.imageViewLocalPhotosAlbum);

        viewHolder.name = localPhotosAlbumData.get(position).getName();
        viewHolder.count = localPhotosAlbumData.get(position).getCount();

        // Binding a higher position than the last one, for example 5 after 4, slides up from the
        // bottom; a lower one slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(context,(position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return localPhotosAlbumData.size();
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running when the card leaves the window.
        holder.itemView.clearAnimation();
    }
}
