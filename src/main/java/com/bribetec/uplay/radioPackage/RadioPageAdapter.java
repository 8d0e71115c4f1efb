/*
 * Binds a list of RadioPageData to cards in a RecyclerView and picks the card layout and entry
 * animation from the type string given at construction. Each bind copies the station's name, image
 * and link into its ViewHolder. Tapping a card sends those values, the item position and the whole
 * list, serialized to JSON with Gson, to RadioPlayerActivity. The context is cast to Activity on
 * click, so the adapter must be created with an Activity context.
 */
package com.bribetec.uplay.radioPackage;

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
import com.bribetec.uplay.radioPlayer.RadioPlayerActivity;
import com.google.gson.Gson;

import java.util.List;

public class RadioPageAdapter extends RecyclerView.Adapter<RadioPageAdapter.ViewHolder> {

    private final Context context;
    private final List<RadioPageData> radioPageData;
    private final String type;

    /**
     * Position of the most recent bind; it starts below any real index so the first bound item
     * counts as moving forward.
     */
    int lastPosition = -1;


    public RadioPageAdapter(Context context, List<RadioPageData> radioPageData, String type) {
        this.context = context;
        this.radioPageData = radioPageData;
        this.type = type;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View view;
        // Only the exact string homeRadio picks the home layout; any other value, including radio,
        // uses radio_card.
        if (type.equals("homeRadio")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_radio_card, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_card, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvName.setText(radioPageData.get(position).getName());
        Glide.with(context).load(radioPageData.get(position).getImage()).into(holder.iv_radio);

        // Stored on the holder because the click listener is set once in the ViewHolder
        // constructor and must read the values of whatever item the holder shows now.
        holder.name = radioPageData.get(position).getName();
        holder.image = radioPageData.get(position).getImage();
        holder.link = radioPageData.get(position).getLink();
        holder.position = position;

        Animation animation;
        if(type.equals("homeRadio")){
            // Direction is inferred from bind order. Binding 5 after 4 counts as scrolling forward
            // and plays up_from_bottom (or right_from_left on home), while binding 2 after 9 plays
            // down_from_top (or left_from_right).
            animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right);
        }else {
            animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        }

        holder.itemView.startAnimation(animation);

        lastPosition = position;

    }

    @Override
    public int getItemCount() {
        return radioPageData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running when the view scrolls off, so a recycled view
        // does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    public void refreshDataList(List<RadioPageData> list) {
        // Replaces the contents in place, so the list object passed to the constructor, which the
        // caller may still hold, is changed too.
        radioPageData.clear();
        radioPageData.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView iv_radio;
        public CardView cardViewRadio;

        public String name;
        public String image;
        public String link;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_radio_name);
            iv_radio = itemView.findViewById(R.id.image_view_radio);

            cardViewRadio = itemView.findViewById(R.id.card_view_radio);

            cardViewRadio.setOnClickListener(view -> {
                Intent intent = new Intent(context, RadioPlayerActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("image", image);
                intent.putExtra("link", link);
                intent.putExtra("position", position);

                Gson gson = new Gson();
                // The player screen parses this JSON for id, name, image and link keys, so the
                // serialized RadioPageData fields must carry those names.
                String json = gson.toJson(radioPageData);

                intent.putExtra("channels", json);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Activity activity = (Activity) context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            });

        }
    }

}
