/*
 * Shows a list of banner images and hands taps back to the caller through OnItemClickListener
 * instead of acting on them itself. Each bind loads the banner at that position through Glide,
 * with a progress placeholder. The click is wired on the holder's select layout when the holder is
 * created. It reports the holder's current adapter position with isLongClick set to false, so the
 * listener should look the item up in the same list it passed in.
 */
package brasalia.videocollage.splashexit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.model.AppBanner;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    ArrayList<AppBanner> items = new ArrayList<>();
    Context context;
    /**
     * Must be non-null, because the click handler calls it without a check.
     */
    OnItemClickListener listener;

    public CategoryAdapter(Context context, ArrayList<AppBanner> items, OnItemClickListener listener) {
        this.context = context;
        this.items=items;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appcatwise_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Only the banner is bound; this row has no text to set.
        Glide.with(context).load(items.get(position).getBanner()).placeholder(R.drawable.ic_progress).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public LinearLayout   selectLayout;

        public CategoryViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.appcatwise_img);
            selectLayout = (LinearLayout)v.findViewById(R.id.llselect);

            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time, so it follows recycling; isLongClick is false
                    // because only short clicks are wired.
                    listener.onItemClick(v, getAdapterPosition(), false);
                }
            });
        }
    }

    /**
     * Callback shared by every row tap; position is an adapter position into the constructor's
     * list, not an item id.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, boolean isLongClick);
    }
}
