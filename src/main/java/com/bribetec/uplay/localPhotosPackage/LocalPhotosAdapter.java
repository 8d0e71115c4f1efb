/*
 * Shows a list of local photos as image cards and turns taps and long presses into actions. Each
 * bind loads the photo's link path with Glide and copies the item's name, link and position into
 * the holder, so the tap listener set once in the constructor opens PhotosViewActivity for the
 * current item. Outside the "homePhotos" mode, a long press toggles the item in a selection kept
 * as two parallel lists. The same press shows or hides the host's share button, which sends every
 * selected photo at once. lastPosition is shared by all binds and picks the direction of each
 * card's entry animation.
 */
package com.bribetec.uplay.localPhotosPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.photosView.PhotosViewActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotosAdapter extends RecyclerView.Adapter<LocalPhotosAdapter.ViewHolder> {

    private Context context;
    private List<LocalPhotosData> localPhotosData;
    /**
     * Adapter positions of the selected photos; selectedUris holds each one's content URI at the
     * same index, so both lists must always be added to and removed from together.
     */
    private List<Integer> selectedId = new ArrayList<>();
    ArrayList<Uri> selectedUris = new ArrayList<Uri>();
    /**
     * Owned by the host screen; this adapter only switches its visibility and replaces its click
     * listener.
     */
    ImageButton share;


    String type;

    /**
     * Position of the last bound card, starting at -1 so the first bind counts as moving down the
     * list.
     */
    int lastPosition = -1;


    public LocalPhotosAdapter(Context context,  List<LocalPhotosData> localPhotosData ,   String type , ImageButton share) {
        this.context = context;
        this.localPhotosData = localPhotosData;
        this.type = type;
        this.share = share;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewLocalPhotos;
        public ImageView imageViewLocalPhotosCheck;
        public CardView cardViewLocalPhotos;

        /**
         * Overwritten on every bind, so a recycled holder's tap listener always reads the item it
         * currently shows.
         */
        public String name;
        public String link;
        public int position;



        public ViewHolder(View itemView) {
            super(itemView);

            imageViewLocalPhotos = itemView.findViewById(R.id.image_view_local_photos);
            imageViewLocalPhotosCheck = itemView.findViewById(R.id.image_view_local_photos_check);

            cardViewLocalPhotos = itemView.findViewById(R.id.card_view_local_photos);
            cardViewLocalPhotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context , PhotosViewActivity.class);
                    intent.putExtra("url" , link);
                    intent.putExtra("position" , position);
                    // The whole list goes along as JSON, so the viewer gets every photo and uses
                    // "position" as the one to start on.
                    intent.putExtra("photos" ,new Gson().toJson(localPhotosData));
                    // The context given to the constructor must be an Activity, or this cast
                    // throws ClassCastException on tap.
                    Activity activity = (Activity)context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent , int viewType ) {
        View itemView;

        // The type string, compared here with the literal "homePhotos", picks the home card
        // layout; any other type gets the grid card.
        if(type == "homePhotos")
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_home_photos_card, parent, false);
        }
        else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_photos_card, parent, false);
        }

        LocalPhotosAdapter.ViewHolder holder = new LocalPhotosAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Glide.with(context).load(localPhotosData.get(position).getLink()).into(viewHolder.imageViewLocalPhotos);

        viewHolder.name = localPhotosData.get(position).getName();
        viewHolder.link = localPhotosData.get(position).getLink();
        viewHolder.position = position;


        // Selection by long press, the check mark and the share button exist only outside the home
        // mode.
        if(type != "homePhotos")
        {

            viewHolder.cardViewLocalPhotos.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    // Uses the position captured at bind time, which is also the value stored in
                    // selectedId.
                    String path = localPhotosData.get(position).getLink();
                    File sendFile = new File(path);
                    // The file path becomes a content URI through the FileProvider whose authority
                    // is the package name plus ".fileprovider", so other apps can be given read
                    // access.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sendFile);
                    if(!selectedId.contains(position))
                    {
                        selectedId.add(position);
                        selectedUris.add(uri);
                        viewHolder.imageViewLocalPhotosCheck.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // The index is looked up once and used on both lists to keep them aligned;
                        // for example selectedId [3, 7] with URIs [u3, u7], long-pressing 3 again
                        // gives index 0 and leaves [7] and [u7].
                        int index = selectedId.indexOf(position);
                        selectedId.remove(index);
                        selectedUris.remove(index);
                        viewHolder.imageViewLocalPhotosCheck.setVisibility(View.GONE);
                    }

                    if(selectedId.size() > 0)
                    {
                        share.setVisibility(View.VISIBLE);
                        // The listener is replaced on every change, and it reads selectedUris when
                        // tapped, so it shares whatever is selected at that moment.
                        share.setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
                            intent.setType("*/*");
                            // Lets the receiving app read the FileProvider URIs for this share.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(intent, "Share via"));
                        });
                    }
                    else
                    {
                        share.setVisibility(View.GONE);
                    }

                    return true;
                }
            });

            // Holders are reused, so the check mark is set again from selectedId on every bind
            // instead of kept from an earlier item.
            if(selectedId.size() > 0)
            {
                if(selectedId.contains(position))
                {
                    viewHolder.imageViewLocalPhotosCheck.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.imageViewLocalPhotosCheck.setVisibility(View.GONE);
                }
            }
            else
            {
                viewHolder.imageViewLocalPhotosCheck.setVisibility(View.GONE);
            }

            // Going down, for example binding 8 after 7, the card comes up from the bottom;
            // binding 2 after 9 brings it down from the top.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewHolder.itemView.startAnimation(animation);
            lastPosition = position;
        }
        else
        {
            // The home mode uses sideways entry animations with the same direction rule.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.right_from_left : R.anim.left_from_right);
            viewHolder.itemView.startAnimation(animation);
            lastPosition = position;
        }

    }

    @Override
    public int getItemCount() {
        return localPhotosData.size();
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running when the card leaves the window.
        holder.itemView.clearAnimation();
    }
}
