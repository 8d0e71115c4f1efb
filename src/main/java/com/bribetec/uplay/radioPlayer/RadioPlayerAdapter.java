/*
 * Shows the channel strip on the player screen: each card gets its name and image, and the card at
 * pos is highlighted. Tapping a card asks RadioPlayerActivity to play that position, moves pos to
 * it and rebinds every card so the highlight follows. The context must therefore be a
 * RadioPlayerActivity.
 */
package com.bribetec.uplay.radioPlayer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;

import java.util.List;

public class RadioPlayerAdapter extends RecyclerView.Adapter<RadioPlayerAdapter.ViewHolder> {

    private Context context;
    private List<RadioPlayerData> channels;
    /**
     * Index of the highlighted channel; it starts at the position the activity opened with.
     */
    int pos;

    public RadioPlayerAdapter(Context context, List<RadioPlayerData> channels, int pos) {
        this.context = context;
        this.channels = channels;
        this.pos = pos;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_channel_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.name.setText(channels.get(position).getName());

        Glide.with(context).load(channels.get(position).getImage()).into(holder.imageView);
        holder.imgLink = channels.get(position).getImage();
        holder.streamLink = channels.get(position).getLink();

        // The listener is reset on each bind because it captures this bind's position. For
        // example, with pos at 2, tapping card 5 plays channel 5 and sets pos to 5, and the full
        // rebind gives card 5 the highlight drawable and makes card 2 transparent.
        holder.cvChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RadioPlayerActivity)context).playRadio(position);
                pos = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set the background because holders are recycled; without the else, a
        // reused holder would keep an earlier highlight.
        if(position==pos){
            holder.cvChannel.setBackgroundResource(R.drawable.cardview_back_max);
        }else{
            holder.cvChannel.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView name;

        public CardView cvChannel;

        private String imgLink;
        private String streamLink;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_radio_name);
            imageView = itemView.findViewById(R.id.image_view_radio);
            cvChannel = itemView.findViewById(R.id.card_view_radio);

        }
    }


}
