/*
 * Renders app entries as icon-and-name cards and opens each entry's link on tap, the same way
 * AppListAdapter does and with the same item_splash layout. The constructor keeps the list it is
 * given, and this code makes no copy, so changes to that list show only after a notify call. Each
 * holder sets its click listener once and looks up the entry by its current adapter position on
 * every tap. A link that no installed activity can open ends in a long toast rather than an
 * exception.
 */
package brasalia.videocollage.splashexit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.model.AppInfo;

public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.SplashViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so bind, count and click all read that
     * shared instance.
     */
    ArrayList<AppInfo> items = new ArrayList<>();
    Context context;

    public SplashAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public SplashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_splash, parent, false);
        return new SplashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SplashViewHolder holder, int position) {
        // The progress drawable shows until the icon loads; Glide drops the earlier request on a
        // recycled view.
        Glide.with(context).load(items.get(position).getIcon()).placeholder(R.drawable.ic_progress).into(holder.icon);
        holder.name.setText(items.get(position).getName());
        // Text size is in scaled pixels and is reapplied on each bind.
        holder.name.setTextSize(12);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SplashViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public CardView card;

        public SplashViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.appicon);
            name = (TextView) v.findViewById(R.id.appname);
            card = (CardView) v.findViewById(R.id.cardview_cardall);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link is used exactly as stored, so its scheme decides which app
                        // opens it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


}
