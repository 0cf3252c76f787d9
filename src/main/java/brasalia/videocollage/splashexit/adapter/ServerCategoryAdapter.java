/*
 * Shows category banners built from ServerCategory items and reports taps to the caller's
 * OnItemClickListener. It works like CategoryAdapter but uses its own layout and model type, and
 * the clicked view is the whole card rather than an inner layout. Each bind loads only the banner
 * image through Glide, with a progress placeholder. A tap passes the card view, the holder's
 * current adapter position and isLongClick set to false.
 */
package brasalia.videocollage.splashexit.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.model.ServerCategory;

public class ServerCategoryAdapter extends RecyclerView.Adapter<ServerCategoryAdapter.ServerCategoryViewHolder> {

    ArrayList<ServerCategory> items = new ArrayList<>();
    Context context;
    /**
     * Set at construction and must be non-null, because the card's click handler calls it without
     * a check.
     */
    OnItemClickListener listener;

    public ServerCategoryAdapter(Context context, ArrayList<ServerCategory> items, OnItemClickListener listener) {
        this.context = context;
        this.items=items;
        this.listener = listener;
    }

    @Override
    public ServerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server_category, parent, false);
        return new ServerCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServerCategoryViewHolder holder, int position) {
        // Only the image is bound; a recycled holder's previous Glide request is replaced by this
        // one.
        Glide.with(context).load(items.get(position).getBanner()).placeholder(R.drawable.ic_progress).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ServerCategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CardView card;

        public ServerCategoryViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_catimage);
            card = (CardView)v.findViewById(R.id.card_servercat);

            // Wired once per holder. The position is read when the tap happens, so it matches the
            // item the holder shows at that moment.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition(), false);
                }
            });
        }
    }

    /**
     * position indexes the same list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, boolean isLongClick);
    }
}
