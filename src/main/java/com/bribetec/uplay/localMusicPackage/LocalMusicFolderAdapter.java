/*
 * Binds LibraryData entries for the Folders, Albums or Artists tab as cards that show a name and
 * an image. Glide loads each image and falls back to the music_player drawable when loading fails.
 * Tapping a card opens LocalMusicPageActivity with the entry's name and the tab type the activity
 * passed in. Cards animate in from the bottom or the top depending on whether the bound position
 * is higher or lower than the last one bound.
 */
package com.bribetec.uplay.localMusicPackage;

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

public class LocalMusicFolderAdapter extends RecyclerView.Adapter<LocalMusicFolderAdapter.ViewHolder> {
    private Context context;
    private List<LibraryData> folderList;
    /**
     * Tab name given by the activity, forwarded unchanged as the "type" extra.
     */
    private String type;
    /**
     * Last bound position, starting at -1 so the first row always slides up from the bottom.
     */
    int lastPosition=-1;

    public LocalMusicFolderAdapter(Context context, List<LibraryData> folderList, String type) {
        this.context = context;
        this.folderList = folderList;
        this.type = type;


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_music_folder_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.tvLocalMusicFolderName.setText(folderList.get(position).getName());
        Glide.with(context).load(folderList.get(position).getImage()).error(R.drawable.music_player)
                .into(holder.image);

        holder.cardViewLocalMusicAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocalMusicPageActivity.class);
                intent.putExtra("name", folderList.get(position).getName());
                intent.putExtra("type", type);
                // This cast needs the adapter's context to be an Activity. The activity passes
                // itself.
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLocalMusicFolderName;
        public CardView cardViewLocalMusicAlbum;
        public ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardViewLocalMusicAlbum = itemView.findViewById(R.id.card_view_local_music_folder);
            tvLocalMusicFolderName = itemView.findViewById(R.id.tv_local_music_folder_name);
            image=itemView.findViewById(R.id.image_view_local_music_folder);

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running animation so a recycled card does not resume a partly finished slide.
        holder.itemView.clearAnimation();
    }
}
