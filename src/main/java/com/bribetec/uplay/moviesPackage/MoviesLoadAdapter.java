/*
 * Binds movie cards in one of three modes chosen by type: "moviesPage" shows the parts list with a
 * play button, "homeNew" and "homeCollection" use the home card layout, and any other type uses
 * the plain movie card. Each ViewHolder wires its click listener once, when it is created, and the
 * listener reads the name, link and other values the holder stores. onBindViewHolder overwrites
 * those values on every bind, so a recycled card opens the item it currently shows. Cards animate
 * one way when bound at a higher position than the previous bind and the other way when scrolling
 * back, and the animation is cleared when a card leaves the window.
 */
package com.bribetec.uplay.moviesPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;

import java.util.List;

public class MoviesLoadAdapter extends RecyclerView.Adapter<MoviesLoadAdapter.ViewHolder> {

    private Context context;
    /**
     * Only one of the two lists is set, depending on the constructor used; the other stays null.
     */
    private List<MoviesLoadData> moviesLoadData;
    private List<MoviePartsData> moviePartsData;
    private String type;

    /**
     * Position of the most recent bind; starting at -1 makes the first bind count as moving
     * forward.
     */
    int lastPosition = -1;

    /**
     * Inner rather than static, so it reads the adapter's type and context while being built; both
     * constructors assign type before any holder exists.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, partNo;
        public ImageView imageViewMovie;
        public CardView cardViewMovie;
        /**
         * Values of the bound item, refreshed on each bind and read when the card is clicked.
         */
        public String name, image, imageBack, trailer, link, details;
        public ImageButton moviePlay;


        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_movie_name);
            partNo = itemView.findViewById(R.id.tv_movie_part_no);
            imageViewMovie = itemView.findViewById(R.id.image_view_movie);
            cardViewMovie = itemView.findViewById(R.id.card_view_movie);
            moviePlay = itemView.findViewById(R.id.ibtn_movies_page_play_collection);


            // Only the parts list gets a play-button listener; every other mode opens the movie
            // page from the whole card.
            if (type.equals("moviesPage")){
                moviePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plays the part directly, passing its name as the title along with its
                        // link.
                        Intent moviesIntent = new Intent(context, VideoPlayerActivity.class);
                        moviesIntent.putExtra("type","movies");
                        moviesIntent.putExtra("title", name);
                        moviesIntent.putExtra("link", link);
                        context.startActivity(moviesIntent);

                    }
                });
            } else {
                cardViewMovie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String movieTransition = context.getString(R.string.transition_movie_card);
                        Intent moviesIntent = new Intent(context, MoviesPageActivity.class);
                        moviesIntent.putExtra("name", name);
                        moviesIntent.putExtra("image", image);
                        moviesIntent.putExtra("imageBack", imageBack);
                        moviesIntent.putExtra("trailer", trailer);
                        moviesIntent.putExtra("type", type);
                        moviesIntent.putExtra("link", link);
                        moviesIntent.putExtra("details", details);
                        // The cast requires context to be an Activity; the fragments pass
                        // getContext(), their host.
                        Activity activity = (Activity) context;
                        // The poster is the shared element, matched to the target screen by the
                        // transition name string.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                                (activity, Pair.create(imageViewMovie, movieTransition));
                        ActivityCompat.startActivity(activity, moviesIntent, options.toBundle());
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

            }

        }
    }

    /**
     * Parts-list mode: type is fixed to "moviesPage" and moviesLoadData stays null.
     */
    public MoviesLoadAdapter(Context context, List<MoviePartsData> moviePartsData) {
        this.context = context;
        this.moviePartsData = moviePartsData;
        type="moviesPage";

    }

    /**
     * The list is kept by reference, so the caller can add items later and call
     * notifyDataSetChanged to show them.
     */
    public MoviesLoadAdapter(Context context, List<MoviesLoadData> moviesLoadData, String type) {
        this.context = context;
        this.moviesLoadData = moviesLoadData;
        this.type = type;

    }

    @NonNull
    @Override
    public MoviesLoadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;

        if (type.equals("moviesPage")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_page_card, parent, false);

        } else {

            if (type.equals("homeNew") || type.equals("homeCollection")) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_movies_card, parent, false);

            }
            else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_card, parent, false);

        }
        MoviesLoadAdapter.ViewHolder viewHolder = new MoviesLoadAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (type.equals("moviesPage")) {

            holder.tvName.setText(moviePartsData.get(position).getName());
            holder.link = moviePartsData.get(position).getLink();
            holder.name = moviePartsData.get(position).getName();
            // The part number shown is the part's id.
            holder.partNo.setText(String.valueOf(moviePartsData.get(position).getId()) );

        } else {
            // Glide loads the poster asynchronously into the card's image view.
            Glide.with(context).load(moviesLoadData.get(position).getImage()).into(holder.imageViewMovie);
            holder.tvName.setText(moviesLoadData.get(position).getName());
            holder.name = moviesLoadData.get(position).getName();
            holder.image = moviesLoadData.get(position).getImage();
            holder.imageBack = moviesLoadData.get(position).getImageBack();
            holder.trailer = moviesLoadData.get(position).getTrailer();
            holder.link = moviesLoadData.get(position).getLink();
            holder.details = moviesLoadData.get(position).getDetails();
        }

        if (type.equals("homeNew") || type.equals("homeCollection")) {
            // Example: binding positions 0, 1, 2 while scrolling down plays right_from_left for
            // each, since each exceeds the last; binding 1 after 2 plays left_from_right. The
            // other branch does the same with up_from_bottom and down_from_top.
            Animation animation = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.right_from_left : R.anim.left_from_right);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

    }

    @Override
    public int getItemCount() {
        // If the list for the current mode is null, or type is null, the exception is swallowed
        // and 0 items are reported.
        try {
            if (type.equals("moviesPage")) {
                return moviePartsData.size();
            }
            return moviesLoadData.size();
        } catch (Exception e) {
        }
        return 0;

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entry animation still running, so a recycled card starts without one.
        holder.itemView.clearAnimation();
    }

}
