/*
 * Binds a list of MusicData to music_card views in a RecyclerView. Each card shows the name, and
 * the same image goes into two ImageViews through Glide. The list is kept by reference, so items
 * that MusicMainFragment adds later appear after it calls notifyDataSetChanged.
 */
package com.bribetec.uplay.musicPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    /**
     * Kept as the caller's own list, not a copy; the fragment fills it after this adapter is
     * built.
     */
    private List<MusicData> songsData;
    private Context context;

    public MusicAdapter(Context context,List<MusicData> songsData) {
        this.context = context;
        this.songsData = songsData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(songsData.get(position).getName());
        Glide.with(context).load(songsData.get(position).getImage()).into(holder.iv_songs);
        Glide.with(context).load(songsData.get(position).getImage()).into(holder.image_view_songs_back);
        // Holders are recycled across positions, so every bind overwrites these per-item fields to
        // match the current row.
        holder.name = songsData.get(position).getName();
        holder.image = songsData.get(position).getImage();
        holder.link = songsData.get(position).getLink();
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's size, so it grows as network results are added.
        return songsData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvName;
        public ImageView iv_songs,image_view_songs_back;
        public CardView cardViewsongs;
        public String image,name,link;



        /**
         * Views are looked up once per holder; later binds only change their contents.
         */
        public ViewHolder(View itemView){
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_songs_name);
            iv_songs = itemView.findViewById(R.id.image_view_songs);

            image_view_songs_back = itemView.findViewById(R.id.image_view_songs_back);

            cardViewsongs = itemView.findViewById(R.id.card_view_songs);

            cardViewsongs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        }
    }
}
