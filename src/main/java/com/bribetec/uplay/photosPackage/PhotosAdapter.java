/*
 * Binds a list of PhotosData to cards, each showing the photo's small image loaded by Glide and
 * the user name underlined. The type string given at construction picks the card layout and the
 * entry animations: "homePhotos" uses the home card and one pair of animations, and any other
 * value uses the regular card and another pair. Tapping a card opens PhotosViewActivity with the
 * tapped photo, its index and the whole list as JSON. Tapping the name opens the user's Unsplash
 * profile. The list is held by reference, so whoever changes it must call a notify method
 * afterwards.
 */
package com.bribetec.uplay.photosPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import com.bribetec.uplay.photosView.PhotosViewActivity;
import com.google.gson.Gson;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    private Context context;
    private List<PhotosData> photosData;
    private String type;
    /**
     * Position of the most recently bound item. Comparing the next bound position with it tells
     * whether the list is moving forward or backward, which picks the entry animation. It starts
     * at -1 so the first bind counts as forward.
     */
    int lastPosition = -1;

    public PhotosAdapter(Context context, List<PhotosData> photosData, String type) {
        this.context = context;
        this.photosData = photosData;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if("homePhotos".equals(type))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_photos_card,parent,false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_card,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Only the small URL is loaded here; the full URL is passed on when the card is tapped.
        Glide.with(context).load(photosData.get(position).getSmall()).into(holder.iv_photos);

        holder.tvPhotosUser.setText(photosData.get(position).getUserName());
        // The OR keeps the view's existing paint flags and adds the underline.
        holder.tvPhotosUser.setPaintFlags(holder.tvPhotosUser.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        //OnClickListener
        holder.cardViewPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(context,PhotosViewActivity.class);
                // The viewer receives the tapped photo's link and full URL, its index, and the
                // whole list serialized by Gson, so it gets every photo without another request.
                i.putExtra("url",photosData.get(position).getLink());
                i.putExtra("downloadUrl",photosData.get(position).getFull());
                i.putExtra("position",position);
                Gson gson = new Gson();
                String listString = gson.toJson(photosData);
                i.putExtra("photos",listString);
                Activity activity = (Activity)context;
                context.startActivity(i);
                // This is called after startActivity so the fade pair applies to this transition.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        holder.tvPhotosUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile address is built from the Unsplash username, not the display name
                // shown in the text view. It is opened with ACTION_VIEW in whatever app handles
                // the link.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://unsplash.com/@"+photosData.get(position).getUserUnsplashName()+"?utm_source=UPlay&utm_medium=referral&utm_campaign=api-credit"));
                context.startActivity(intent);
            }
        });

        //set Animation
        if("homePhotos".equals(type)){
            // For example, binding position 5 after 4 uses right_from_left, and binding 3 after 5
            // uses left_from_right.
            Animation animation = AnimationUtils.loadAnimation(context,(
                    (position > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right));
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }else{
            Animation animation = AnimationUtils.loadAnimation(context,(
                    (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return photosData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_photos;
        public CardView cardViewPhotos;
        public TextView tvPhotosUser;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_photos = itemView.findViewById(R.id.image_view_photos);
            cardViewPhotos = itemView.findViewById(R.id.card_view_photos);
            tvPhotosUser = itemView.findViewById(R.id.tv_Photos_user);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running entry animation before the view is reused, so it does not carry over
        // to the next item bound to it.
        holder.itemView.clearAnimation();
    }
}
