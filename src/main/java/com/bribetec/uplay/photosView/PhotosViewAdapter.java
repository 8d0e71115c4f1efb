/*
 * Binds the shared photo list to the horizontal thumbnail strip, loading each card's image from
 * the entry's link with Glide. Tapping a card sends that entry's link and full-size URL to the
 * viewer fragment. A single selected index, written both by taps and by the fragment through
 * setPhotoPosition, decides which card gets the highlight background. Each change rebinds every
 * card so the previous highlight is cleared.
 */
package com.bribetec.uplay.photosView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.photosPackage.PhotosData;

import java.util.List;

public class PhotosViewAdapter extends RecyclerView.Adapter<PhotosViewAdapter.ViewHolder> {

    private List<PhotosData> photosViewData;
    private Context context;

    /**
     * -1 matches no position, so no card is highlighted until the first selection.
     */
    private int selected_position = -1;
    private PhotosViewFragment fragment;
    private RecyclerView recyclerView;

    public PhotosViewAdapter(Context context, List<PhotosData> photosData, PhotosViewFragment fragment, RecyclerView recyclerView) {
        this.context = context;
        this.photosViewData = photosData;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CardView cvPhoto;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image_view_photos_view);
            cvPhoto = v.findViewById(R.id.card_view_photos_view);
        }
    }

    @Override
    public PhotosViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photos_view_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PhotosViewAdapter.ViewHolder holder, int position) {
        Glide.with(context).load(photosViewData.get(position).getLink()).into(holder.imageView);

        holder.cvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's loadPhoto also calls setPhotoPosition with this same index, which
                // rebinds the cards and scrolls the strip before the rebind below.
                selected_position = position;
                fragment.loadPhoto(photosViewData.get(position).getLink(), position, photosViewData.get(position).getFull());
                notifyDataSetChanged();
            }
        });

        // Both branches are needed because recycled holders keep the background from their last
        // binding.
        if (selected_position == position) {
            holder.cvPhoto.setBackgroundResource(R.drawable.cardview_back_max);
        } else {
            holder.cvPhoto.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return photosViewData.size();
    }

    /**
     * Called by the fragment on every photo change, including swipes, so the highlight follows the
     * viewed photo and the strip scrolls to keep that thumbnail on screen.
     */
    public void setPhotoPosition(int position) {
        selected_position = position;
        notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(position);

    }

}
