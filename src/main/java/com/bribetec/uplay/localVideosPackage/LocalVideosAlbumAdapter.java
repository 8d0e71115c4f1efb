/*
 * Binds album entries (name, video count and thumbnail path) into cards, and a tap opens
 * LocalVideosAlbumActivity for that album. The name bound to each holder travels as the bucketName
 * extra, so it must be the bucket display name the activity queries by. Cards slide in from below
 * or from above depending on scroll direction, which is tracked through lastPosition.
 */
package com.bribetec.uplay.localVideosPackage;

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

public class LocalVideosAlbumAdapter extends RecyclerView.Adapter<LocalVideosAlbumAdapter.ViewHolder> {

    private Context context;
    int lastPosition = -1;
    private List<LocalVideosAlbumData> localVideosAlbumData;

    public LocalVideosAlbumAdapter(Context context, List<LocalVideosAlbumData> localVideosAlbumData) {
        this.context = context;
        this.localVideosAlbumData = localVideosAlbumData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the photo album card layout; the view ids looked up in the holder belong to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_photos_album_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.tvLocalPhotosAlbumName.setText(localVideosAlbumData.get(position).getName());

        // The count is already a string, so setText shows it as text rather than treating it as a
        // resource id.
        holder.tvLocalPhotosAlbumCount.setText(localVideosAlbumData.get(position).getCount());

        Glide.with(context)
                .load(localVideosAlbumData.get(position).getImage())
                .into(holder.imageViewLocalPhotosAlbum);

        // Stored on the holder because the click listener, set once in the constructor, reads the
        // name at click time.
        holder.name = localVideosAlbumData.get(position).getName();

        holder.count = localVideosAlbumData.get(position).getCount();

        // up_from_bottom plays when binding past the last bound position, and down_from_top plays
        // when going back.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return localVideosAlbumData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardViewLocalPhotosAlbum;
        public TextView tvLocalPhotosAlbumName, tvLocalPhotosAlbumCount;
        public ImageView imageViewLocalPhotosAlbum;

        public String count, name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvLocalPhotosAlbumName = itemView.findViewById(R.id.tv_local_photos_album_name);
            tvLocalPhotosAlbumCount = itemView.findViewById(R.id.tv_local_photos_album_count);
            imageViewLocalPhotosAlbum = itemView.findViewById(R.id.image_view_local_photos_album);

            cardViewLocalPhotosAlbum = itemView.findViewById(R.id.card_view_local_photos_album);
            cardViewLocalPhotosAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The casts require the adapter's context to be an Activity; the fragment
                    // passes its own getContext(). Calling overridePendingTransition right after
                    // startActivity gives the new screen its slide-from-right entry.
                    Intent intent = new Intent(context, LocalVideosAlbumActivity.class);
                    intent.putExtra("bucketName", name);
                    ((Activity)context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                }
            });

        }
    }

}
