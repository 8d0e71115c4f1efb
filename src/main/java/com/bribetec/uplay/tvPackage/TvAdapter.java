/*
 * Binds a list of TvData entries into grid cards that show a name and a Glide-loaded image.
 * Tapping a card opens TvPageActivity with that entry's name and country. Each holder keeps the
 * name and country from its latest bind, so the click listener, set once at creation, sends the
 * current row's values. Cards animate in from below when the list moves forward and from above
 * when it moves back.
 */
package com.bribetec.uplay.tvPackage;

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

public class TvAdapter extends RecyclerView.Adapter<TvAdapter.ViewHolder> {

    private Context context;
    private List<TvData> tvData;
    /**
     * Position of the most recently bound row; it starts at -1 so that the first bind counts as
     * moving forward.
     */
    int lastPosition = -1;

    public TvAdapter(Context context, List<TvData> tvData) {
        this.context = context;
        this.tvData = tvData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView iv_tv;
        public CardView cardViewTv;
        /**
         * Refreshed on every onBindViewHolder, because recycled holders are reused for other rows.
         */
        public String name;
        public String country;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_tv_name);
            iv_tv = itemView.findViewById(R.id.image_view_tv);
            cardViewTv = itemView.findViewById(R.id.card_view_tv);

            cardViewTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TvPageActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("country", country);
                    // The cast requires the adapter to be built with an Activity context, since
                    // startActivity and overridePendingTransition are called on it.
                    Activity activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }
    }

    @Override
    public TvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_card, parent, false);
        return new TvAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tvName.setText(tvData.get(i).getName());
        Glide.with(context).load(tvData.get(i).getImage()).into(viewHolder.iv_tv);

        viewHolder.name = tvData.get(i).getName();
        viewHolder.country = tvData.get(i).getCountry();

        // Direction comes from comparing with the previous bind: after row 5 is bound, binding row
        // 6 slides up from the bottom, while binding row 4 drops down from the top.
        Animation animation = AnimationUtils.loadAnimation(context, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = i;

    }

    @Override
    public int getItemCount() {
        return tvData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running entry animation, so a view is not left mid-animation when it is
        // recycled and attached again.
        holder.itemView.clearAnimation();
    }
}
