/*
 * Binds a list of RadioData to grid cards that show each station's name and a Glide-loaded image,
 * and a card tap opens RadioPageActivity with the station's name and country as extras. The
 * adapter keeps the caller's list by reference, so items the owner appends appear after
 * notifyDataSetChanged. lastPosition remembers the last bound position, which picks the entry
 * animation for each bind.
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

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {
    private Context context;
    private List<RadioData> radioData;
    /**
     * Starts at -1 so the first bind, position 0, counts as moving down the list.
     */
    int lastPosition = -1;

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tvName;
        public ImageView iv_radio;
        public CardView cardViewRadio;
        /**
         * Refreshed on every bind and read by the click listener, so a recycled holder always
         * opens the station it currently shows.
         */
        public String name,country;

        public ViewHolder(View itemView){
            super(itemView);
            tvName=itemView.findViewById(R.id.tv_radio_name);
            iv_radio=itemView.findViewById(R.id.image_view_radio);
            cardViewRadio=itemView.findViewById(R.id.card_view_radio);
            cardViewRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,RadioPageActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("country",country);
                    // The cast requires the adapter's context to be an Activity; any other Context
                    // throws ClassCastException here.
                    Activity activity=(Activity)context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                }
            });
        }

    }

    public RadioAdapter(Context context, List<RadioData> radioData){
        this.context=context;
        this.radioData=radioData;
    }

    @NonNull
    @Override
    public RadioAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_card,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RadioAdapter.ViewHolder holder, int position) {
        holder.tvName.setText(radioData.get(position).getName());
        Glide.with(context).load(radioData.get(position).getImage()).into(holder.iv_radio);
        holder.name=radioData.get(position).getName();
        holder.country=radioData.get(position).getCountry();
        // Binding position 5 after 4 plays up_from_bottom; scrolling back and binding 2 after 5
        // plays down_from_top.
        Animation animation= AnimationUtils.loadAnimation(context,(position>lastPosition)?R.anim.up_from_bottom:R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition=position;
    }

    @Override
    public int getItemCount() {
        return radioData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RadioAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any unfinished entry animation when the card leaves the screen, so it does not
        // carry over when the holder is reused.
        holder.itemView.clearAnimation();
    }
}
