/*
 * Lists apps by icon and name and, on a tap, opens the store page for that app's package name.
 * Binding works as in the other icon adapters: Glide loads the icon with a progress placeholder,
 * and the name is set at 12sp. The tap handler first tries a market: URI. If no activity can take
 * it, the handler retries with the web address of the same store page. The item list is the
 * caller's own instance, read at bind time and again at click time.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.model.AppIcon;

public class NewLaunchingAdapter extends RecyclerView.Adapter<NewLaunchingAdapter.NewLaunchingViewHolder> {

    ArrayList<AppIcon> items = new ArrayList<>();
    Context context;

    public NewLaunchingAdapter(Context context, ArrayList<AppIcon> items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public NewLaunchingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_newlaunching, parent, false);
        return new NewLaunchingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewLaunchingViewHolder holder, int position) {
        // Glide replaces any earlier request on a recycled ImageView, so rows do not show each
        // other's icons.
        Glide.with(context).load(items.get(position).getIcon()).placeholder(R.drawable.ic_progress).into(holder.icon);
        holder.name.setText(items.get(position).getName());
        holder.name.setTextSize(12);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NewLaunchingViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public CardView card;

        public NewLaunchingViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.appicon);
            name = (TextView) v.findViewById(R.id.appname);
            card = (CardView) v.findViewById(R.id.cardview_cardall);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + items.get(getAdapterPosition()).getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        // The fallback web URL carries the same package id. It sits outside the
                        // try, so if nothing handles it either, the ActivityNotFoundException
                        // propagates out of onClick.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + items.get(getAdapterPosition()).getPackageName())));
                    }
                }
            });
        }
    }


}
