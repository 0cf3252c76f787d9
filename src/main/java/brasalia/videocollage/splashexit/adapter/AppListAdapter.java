/*
 * Shows a list of app entries, each with a Glide-loaded icon and a name, and opens the entry's
 * link when its card is tapped. The adapter keeps the caller's list rather than a copy it makes,
 * so getItemCount and every bind read that list directly, and the caller must notify the adapter
 * after changing it. Each view holder wires its click listener once, when it is created. On every
 * tap it reads the item at the holder's current adapter position, so a recycled holder opens the
 * link of whatever entry it shows now.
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

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so both refer to one
     * instance.
     */
    ArrayList<AppInfo> items = new ArrayList<>();
    Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_splash, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Glide shows the progress drawable until the icon arrives. Loading into a recycled
        // ImageView replaces that view's earlier request, so a late image from a previous row does
        // not land here.
        Glide.with(context).load(items.get(position).getIcon()).placeholder(R.drawable.ic_progress).into(holder.icon);
        holder.name.setText(items.get(position).getName());
        // Applied on every bind, in scaled pixels.
        holder.name.setTextSize(12);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public CardView card;

        public AppViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.appicon);
            name = (TextView) v.findViewById(R.id.appname);
            card = (CardView) v.findViewById(R.id.cardview_cardall);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link string is parsed as given and sent as a view intent, so any app
                        // registered for its scheme may handle it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException e) {
                        // Any link that no activity can open ends here, whatever its scheme, and
                        // shows this toast instead of raising an exception.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


}
