/*
 * Binds playlist rows, each showing a name and a song count, and works in one of two modes set by
 * isPlaylist. When isPlaylist is false, tapping a row opens LocalMusicPageActivity with that
 * playlist's songs, and a delete button removes the playlist. When it is true, tapping adds
 * localMusicData to the playlist and dismisses the dialog. Two preference files are used. In
 * "playlists", the key "playlists" holds the JSON list of all rows. In "playlists_songs", each
 * playlist name is a key holding that playlist's JSON song list. The row list is the caller's own
 * object, so edits here change the caller's data too.
 */
package com.bribetec.uplay.localMusicPackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LocalMusicAlbumAdapter extends RecyclerView.Adapter<LocalMusicAlbumAdapter.ViewHolder> {
    private Context context;
    private List<LocalMusicAlbumData> localMusicAlbumDataList;
    /**
     * Set only by loadPlaylists, on each tap, to the songs of the playlist that was last tapped.
     */
    private List<LocalMusicData> localMusicDataList;
    private LocalMusicData localMusicData;
    private boolean isPlaylist;
    Dialog dialog;
    /**
     * Position of the last bound row, or -1 before the first bind. It is used to choose the
     * animation direction.
     */
    int lastPosition=-1;

    public LocalMusicAlbumAdapter(Context context, List<LocalMusicAlbumData> localMusicAlbumDataList, LocalMusicData localMusicData, Dialog dialog, boolean isPlaylist) {
        this.context = context;
        this.localMusicAlbumDataList = localMusicAlbumDataList;
        this.localMusicData = localMusicData;
        this.isPlaylist=isPlaylist;
        this.dialog=dialog;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_music_album_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.tvLocalMusicAlbumName.setText(localMusicAlbumDataList.get(position).getName());
        holder.tvLocalMusicAlbumCount.setText(String.valueOf(localMusicAlbumDataList.get(position).getCount()));
        holder.name=localMusicAlbumDataList.get(position).getName();
        holder.count=String.valueOf(localMusicAlbumDataList.size());

        holder.cardViewLocalMusicAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loaded before either branch because both addToPlaylist and the page intent read
                // localMusicDataList.
                loadPlaylists(holder.name);
                if(isPlaylist){
                    addToPlaylist(holder.name,position);
                    dialog.dismiss();
                }else {
                    Intent intent = new Intent(context, LocalMusicPageActivity.class);
                    // The songs are passed as a JSON string, together with the row position and
                    // the fixed type "Playlists".
                    String songsData = new Gson().toJson(localMusicDataList);
                    intent.putExtra("name", holder.name);
                    intent.putExtra("position", position);
                    intent.putExtra("musicDataList", songsData);
                    intent.putExtra("type", "Playlists");
                    // This cast needs the adapter's context to be an Activity.
                    Activity activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                }
                }
        });

        // The delete button is made visible only in browse mode. In add mode it keeps the
        // visibility given by the layout.
        if(isPlaylist == false){
            holder.ibtnDeletePlaylist.setVisibility(View.VISIBLE);
            holder.ibtnDeletePlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePlaylist(position,holder.name);
                    // The whole list is refreshed because every row after the removed one moves up
                    // a position.
                    notifyDataSetChanged();
                }
            });
        }

        // A position above the previous one, as when scrolling down, slides in from the bottom. A
        // lower one drops in from the top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        if(localMusicAlbumDataList.size()==0)
            return 0;
        else
            return localMusicAlbumDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLocalMusicAlbumName;
        public TextView tvLocalMusicAlbumCount;
        public CardView cardViewLocalMusicAlbum;
        public String count;
        public String name;
        public ImageButton ibtnDeletePlaylist;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLocalMusicAlbumName = itemView.findViewById(R.id.tv_local_music_album_name);
            tvLocalMusicAlbumCount = itemView.findViewById(R.id.tv_local_music_album_count);
            cardViewLocalMusicAlbum = itemView.findViewById(R.id.card_view_local_music_album);
            ibtnDeletePlaylist=itemView.findViewById(R.id.ibtn_delete_playlist);

        }
    }

    /**
     * The new song's id is the playlist's current song count, so a playlist with 4 songs gives id
     * 4. The same song can be appended more than once. Any exception shows the "Cannot Add" toast
     * instead of the success toast.
     */
    private void addToPlaylist(String name,int position) {
        try {
            //////////////add to playlist_songs
            localMusicData.setId(localMusicDataList.size());
            localMusicDataList.add(localMusicData);
            String json = new Gson().toJson(localMusicDataList);
            SharedPreferences sharedPreferences = context.getSharedPreferences("playlists_songs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, json);
            editor.commit();
            //////////////update count to playlists
            localMusicAlbumDataList.get(position).setCount(localMusicAlbumDataList.get(position).getCount()+1);
            String json2 = new Gson().toJson(localMusicAlbumDataList);
            SharedPreferences sharedPreferences2= context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2= sharedPreferences2.edit();
            editor2.putString("playlists",json2);
            editor2.commit();

            Toast.makeText(context,"Added to "+name,Toast.LENGTH_SHORT).show();

        }catch (Exception ex){
            Toast.makeText(context,"Cannot Add to "+name,Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPlaylists(String name) {
        ///////////////////load songs from playlist_songs
        SharedPreferences sharedPreferences=context.getSharedPreferences("playlists_songs",Context.MODE_PRIVATE);
        // A playlist with no saved songs reads as "[]" and becomes an empty list.
        String jsonData = sharedPreferences.getString(name,"[]");
        localMusicDataList = new Gson().fromJson(jsonData, new TypeToken<List<LocalMusicData>>() {}.getType());
    }

    /**
     * Removes the row from the shared list and resets the playlist's song key to "[]" instead of
     * deleting the key. A playlist made later with the same name therefore starts empty. The
     * remaining rows are then rewritten to "playlists".
     */
    private void removePlaylist( int position, String name) {
        try {
            //remove playlist album
            localMusicAlbumDataList.remove(position);
            //delete playlist songs
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("playlists_songs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPreferences2.edit();
            editor2.putString(name, "[]");
            editor2.commit();
            //update playlist album
            String json = new Gson().toJson(localMusicAlbumDataList);
            SharedPreferences sharedPreferences3 = context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor3 = sharedPreferences3.edit();
            editor3.putString("playlists", json);
            editor3.commit();

            Toast.makeText(context, "Deleted " + name, Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(context, "Cannot Delete " + name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide still running so a recycled view does not carry on animating when it is
        // reused.
        holder.itemView.clearAnimation();
    }
}
