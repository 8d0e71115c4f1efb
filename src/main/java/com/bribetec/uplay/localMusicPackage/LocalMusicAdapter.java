/*
 * Binds a list of local songs into RecyclerView cards, with a type string choosing the card layout
 * and which actions each card offers. Tapping a card copies the list into AudioPlayerConstants,
 * starts or signals AudioPlayerService, and opens AudioPlayerActivity. In Music and MusicFolders
 * modes, long presses build a multi-file selection that is sent through an external share button,
 * and a popup menu offers adding one song to a playlist or sharing it. In MusicPlaylists mode,
 * each card's button deletes its song from the playlist stored as Gson JSON in SharedPreferences,
 * after loadPlaylists refreshes the playlist list.
 */
package com.bribetec.uplay.localMusicPackage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerActivity;
import com.bribetec.uplay.audioPlayer.AudioPlayerConstants;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.l4digital.fastscroll.FastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements FastScroller.SectionIndexer so the fast scroller can ask getSectionText for the label
 * of the row under the thumb.
 */
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.ViewHolder>
        implements FastScroller.SectionIndexer {

    /**
     * Backs every row. In MusicPlaylists mode, removeMusicFromPlaylist also changes this list and
     * then writes it back as the playlist's JSON.
     */
    private List<LocalMusicData> localMusicData;
    /**
     * Stays null until loadPlaylists runs. Each call replaces it with a freshly parsed,
     * name-sorted list.
     */
    private List<LocalMusicAlbumData> playlistDataObjList;

    /**
     * Adapter positions of the selected rows, kept index-aligned with selectedUris so that one
     * indexOf result can remove the matching entry from both lists.
     */
    private List<Integer> selectedId = new ArrayList<>();

    private Context context;
    ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Mode string: homeMusic picks the compact card, Music and MusicFolders enable selection and
     * the popup menu, and MusicPlaylists turns the more button into a delete button.
     */
    String type;
    ImageButton share;
    /**
     * Index of the current playlist within the name-sorted list that loadPlaylists builds. Its
     * song count is decremented when a song is removed.
     */
    private int listPosition;
    /**
     * Key under which this playlist's song list is stored in the playlists_songs preferences.
     */
    String listName;

    /**
     * Position of the last bound row, used to pick the entry animation's direction. It starts at
     * -1, so the first bound row always counts as moving forward.
     */
    int lastPosition = -1;

    /**
     * Keeps the given list itself rather than a copy, so removals made in playlist mode also
     * change the caller's list.
     */
    public LocalMusicAdapter(Context context, List<LocalMusicData> localMusicData, String type,
                             int listPosition, String listName, ImageButton share) {

        this.context = context;
        this.localMusicData = localMusicData;
        this.type = type;
        this.listPosition = listPosition;
        this.listName = listName;
        this.share = share;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v;
        // The homeMusic layout gets only the name and the artwork. Every other type uses the full
        // card with artist, duration and album.
        if (type == "homeMusic")
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_home_music_card, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_music_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        if (this.type == "homeMusic") {

            viewHolder.tvLocalMusic.setText(localMusicData.get(i).getName());

            Glide
                    .with(context)
                    .load(localMusicData.get(i).getImage())
                    .error(R.drawable.music_player)
                    .into(viewHolder.imageViewLocalMusic);

            viewHolder.name = localMusicData.get(i).getName();
            viewHolder.image = localMusicData.get(i).getImage();
            viewHolder.link = localMusicData.get(i).getLink();
            viewHolder.artist = localMusicData.get(i).getArtist();
            viewHolder.album = localMusicData.get(i).getAlbum();
            viewHolder.year = localMusicData.get(i).getYear();

            // A position above the last bound one slides in from the left. For example, binding 4
            // then 5 uses right_from_left, and then binding 3 uses left_from_right.
            Animation anim = AnimationUtils.loadAnimation(context, (i > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right);
            viewHolder.itemView.startAnimation(anim);
            lastPosition = i;

        } else {

            viewHolder.tvLocalMusic.setText(localMusicData.get(i).getName());

            viewHolder.tvLocalMusicArtist.setText(localMusicData.get(i).getArtist());

            viewHolder.tvLocalMusicDuration.setText(localMusicData.get(i).getDuration());

            viewHolder.tvLocalMusicAlbum.setText(localMusicData.get(i).getAlbum());

            Glide
                    .with(context)
                    .load(localMusicData.get(i).getImage())
                    .error(R.drawable.music_player)
                    .into(viewHolder.imageViewLocalMusic);

            viewHolder.name = localMusicData.get(i).getName();
            viewHolder.image = localMusicData.get(i).getImage();
            viewHolder.link = localMusicData.get(i).getLink();
            viewHolder.artist = localMusicData.get(i).getArtist();
            viewHolder.album = localMusicData.get(i).getAlbum();
            viewHolder.year = localMusicData.get(i).getYear();

            // Selection and the popup menu are wired only in these two modes. Other non-home types
            // get just the tap-to-play listener.
            if (type == "Music" || type == "MusicFolders") {
                // Long press toggles the item in the multi-share selection
                viewHolder.cardViewLocalMusic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String path = localMusicData.get(i).getLink();
                        File file = new File(path);
                        // getUriForFile needs a FileProvider declared with this package-name
                        // authority. It throws IllegalArgumentException if the path lies outside
                        // that provider's configured roots.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

                        if (!selectedId.contains(i)) {
                            selectedId.add(i);

                            selectedUris.add(uri);

                            viewHolder.cardViewLocalMusic.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                        } else {

                            // selectedId holds Integers, so remove(index) with an int removes by
                            // position. For example, with [3,7], toggling 3 gives index 0, and
                            // both lists drop their first entry.
                            int index = selectedId.indexOf(i);

                            selectedId.remove(index);

                            selectedUris.remove(index);

                            viewHolder.cardViewLocalMusic.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                        }

                        if (selectedId.size() > 0) {
                            share.setVisibility(View.VISIBLE);

                            // The listener is set again on every long press, but it reads
                            // selectedUris only when clicked, so it always shares the selection as
                            // it is at click time.
                            share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, selectedUris);
                                    intent.setType("*/*");
                                    // Lets the receiving app read the content URIs produced by the
                                    // FileProvider.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    context.startActivity(Intent.createChooser(intent, "Share via"));
                                }
                            });
                        } else {
                            share.setVisibility(View.GONE);
                        }

                        return true;
                    }
                });

                // View holders are recycled, so the background is reset on every bind. Otherwise a
                // reused card could keep another row's accent colour.
                if (selectedId.size() > 0 && selectedId.contains(i)) {
                    viewHolder.cardViewLocalMusic.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    viewHolder.cardViewLocalMusic.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                }

                viewHolder.ibtnMusicMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu(viewHolder.cardViewLocalMusic, i);
                    }
                });
            } else if (type == "MusicPlaylists") {
                // In playlist mode, the more button is reused as a delete button showing the
                // delete icon.
                viewHolder.ibtnMusicMore.setImageResource(R.drawable.delete);
                viewHolder.ibtnMusicMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // loadPlaylists must run first, because removeMusicFromPlaylist updates
                        // playlistDataObjList, which is null or stale until then.
                        loadPlaylists();
                        removeMusicFromPlaylist(i, viewHolder.name);
                        // A full refresh is needed because every row after the removed one shifts
                        // down one position.
                        notifyDataSetChanged();

                    }
                });
            }
            // Same direction rule as the home branch, but with vertical animations: up_from_bottom
            // when moving forward and down_from_top when moving back.
            Animation anim = AnimationUtils.loadAnimation(context, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewHolder.itemView.startAnimation(anim);
            lastPosition = i;
        }

        viewHolder.cardViewLocalMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared playback state is set before the service is started or signalled,
                // because the service reads SONGS_LIST and SONG_NUMBER. SONGS_LIST is a copy of
                // this adapter's list, so removing a song from a playlist leaves the player's alone.
                AudioPlayerConstants.SONGS_LIST = new ArrayList<>(localMusicData);
                AudioPlayerConstants.SONG_NUMBER = i;
                AudioPlayerConstants.IS_SONG_PLAY = true;
                // Only a freshly started service picks up the new song on its own. An already
                // running one is told through its handler.
                if (!isServiceRunning(AudioPlayerService.class.getName(), context)) {
                    // Start Service
                    Intent intent = new Intent(context, AudioPlayerService.class);
                    context.startService(intent);
                } else {
                    AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }

                Intent intent = new Intent(context, AudioPlayerActivity.class);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Removes the row at po, saves the shortened list under listName, decrements the count of the
     * playlist at listPosition and saves the whole playlist list. Both saves use commit, so the
     * writes finish before the toast is shown.
     */
    private void removeMusicFromPlaylist(int po, String name) {

        try {
            localMusicData.remove(po);
            Gson gson = new Gson();
            String json = gson.toJson(localMusicData);

            SharedPreferences sharedPreferences = context.getSharedPreferences("playlists_songs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
            prefsPrivateEditor.putString(listName, json);
            prefsPrivateEditor.commit();

            // This relies on loadPlaylists having sorted the list the same way as when
            // listPosition was chosen.
            playlistDataObjList.get(listPosition).setCount(playlistDataObjList.get(listPosition).getCount() - 1);

            Gson gson1 = new Gson();
            String json1 = gson1.toJson(playlistDataObjList);

            SharedPreferences playlists = context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPlaylists = playlists.edit();
            prefsPlaylists.putString("playlists", json1);
            prefsPlaylists.commit();

            Toast.makeText(context, "Removed " + name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Cannot Removed " + name, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Anchors the menu to the tapped card, aligned to its right edge, and binds the row position
     * to the listener.
     */
    private void showPopupMenu(View view, int i) {
        PopupMenu popup = new PopupMenu(context, view, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.music_player_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(i));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return localMusicData.size();
    }

    @Override
    public String getSectionText(int position) {
        // Uses the first character of the song name as the section label, so every name must be
        // non-empty.
        return Character.valueOf(localMusicData.get(position).getName().charAt(0)).toString();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running, so a recycled view does not carry it when
        // attached again.
        holder.itemView.clearAnimation();
    }

    /**
     * Holds the row position captured when the popup was created and uses it to fetch the song on
     * click.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        int position;

        public MyMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            LocalMusicData mediaSongs = localMusicData.get(position);
            File file = new File(mediaSongs.getLink());

            switch (menuItem.getItemId()) {
                case R.id.menu_add_to_playlist:

                    LayoutInflater inflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dialogView = inflater.inflate(R.layout.layout_show_playlists, null);

                    loadPlaylists();

                    TextView textView = dialogView.findViewById(R.id.tv_local_music_no_playlists);
                    // The empty-state text is shown only when there are no saved playlists. The
                    // list view stays in place either way.
                    if (playlistDataObjList.isEmpty())
                        textView.setVisibility(View.VISIBLE);

                    rvShowPlaylists = dialogView.findViewById(R.id.rv_show_playlists);

                    // Sets a layout manager before the adapter is attached, since a RecyclerView
                    // does not lay out rows without one.
                    setLayoutForRecycler();


                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    final AlertDialog dialog = builder.create();

                    dialog.show();

                    Collections.sort(playlistDataObjList, new Comparator<LocalMusicAlbumData>() {
                        @Override
                        public int compare(LocalMusicAlbumData lhs, LocalMusicAlbumData rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    // Hands the chosen song and the open dialog to LocalMusicAlbumAdapter, which
                    // lists the playlists.
                    adapter = new LocalMusicAlbumAdapter(context, playlistDataObjList, mediaSongs, dialog, true);

                    rvShowPlaylists.setAdapter(adapter);
                    return true;
                case R.id.menu_share:
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    intent.setType("*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                    return true;
                // Unhandled items fall through to return false, telling PopupMenu the click was
                // not consumed.
                default:
            }
            return false;

        }
    }


    /**
     * Caches the card's child views once per holder. The homeMusic branch touches only the name,
     * artwork and card views, so the other lookups matter only for the full layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvLocalMusic,
                tvLocalMusicArtist,
                tvLocalMusicDuration,
                tvLocalMusicAlbum;
        public ImageView imageViewLocalMusic;
        public CardView cardViewLocalMusic;
        public ImageButton ibtnMusicMore;

        public String name, image, link, artist, album, year;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLocalMusic = itemView.findViewById(R.id.tv_local_music);
            tvLocalMusicArtist = itemView.findViewById(R.id.tv_local_music_artist);
            tvLocalMusicDuration = itemView.findViewById(R.id.tv_local_music_duration);
            tvLocalMusicAlbum = itemView.findViewById(R.id.tv_local_music_album);
            imageViewLocalMusic = itemView.findViewById(R.id.image_view_local_music);
            cardViewLocalMusic = itemView.findViewById(R.id.card_view_local_music);
            ibtnMusicMore = itemView.findViewById(R.id.ibtn_music_more);

        }
    }

    /**
     * Scans every running service the ActivityManager reports and returns true on the first whose
     * class name equals serviceClassName, or false if none match.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces playlistDataObjList with a fresh copy from preferences on every call, sorted by
     * name like the playlist screen, so listPosition points at the same playlist.
     */
    private void loadPlaylists() {
        SharedPreferences sh = context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
        // If nothing is saved yet, the default "[]" parses to an empty list, so later code sees an
        // empty list rather than null.
        String s1 = sh.getString("playlists", "[]");

        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<LocalMusicAlbumData>>() {
        }.getType();
        playlistDataObjList = gson.fromJson(s1, type);
        Collections.sort(playlistDataObjList, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
    }

    private GridLayoutManager gridLayoutManager;
    private RecyclerView rvShowPlaylists;
    private LocalMusicAlbumAdapter adapter;
    private ArrayList<Integer> mSectionPositions;

    private void setLayoutForRecycler() {

        int columns = 1;

        // A one-column vertical grid, which lays the playlists out as a plain list. The
        // application context is used here instead of the adapter's context.
        gridLayoutManager = new GridLayoutManager(context.getApplicationContext(), columns, RecyclerView.VERTICAL, false);
        rvShowPlaylists.setLayoutManager(gridLayoutManager);
    }
}
