/*
 * Shows the videos of one album as square grid cells, each with a Glide thumbnail loaded from the
 * video's path and its formatted duration, and reports the tapped index. Cell size is fixed from
 * the shared ScreenSize.screenWidth when each holder is created, so that value must be set before
 * the list is laid out. Each holder remembers the index it last bound and passes it to the
 * listener on click.
 */
package brasalia.videocollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.model.VideoItem;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.util.ScreenSize;

public class ItemAlbumAdapter extends RecyclerView.Adapter<ItemAlbumAdapter.ItemAlbumViewHolder> {
    private Context context;
    private ArrayList<VideoItem> items;
    private final LayoutInflater inflater;
    /**
     * Required before any tap, because onClick calls onAlbumVideoClick with no null check.
     */
    private OnItemAlbumClickListener listener;


    public ItemAlbumAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public ItemAlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemAlbumViewHolder(inflater.inflate(R.layout.item_item_album, parent, false));
    }

    public void bindHolder(final ItemAlbumViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnItemAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemAlbumClickListener {
        void onAlbumVideoClick(int position);
    }

    @Override
    public ItemAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemAlbumViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView durationView;

        private int position;

        public ItemAlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);

            // Overrides the inflated layout's size so that three cells fill the screen width. For
            // example, a width of 1080 pixels gives cells of 360 by 360 pixels. Integer division
            // drops any remainder, so a width of 1081 also gives 360.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = ScreenSize.screenWidth / 3;
            layoutParams.height = ScreenSize.screenWidth / 3;
            itemView.setLayoutParams(layoutParams);

            imageView = (ImageView) itemView.findViewById(R.id.iv_item_album);
            durationView = (TextView) itemView.findViewById(R.id.tv_time);
        }

        public void bind(int position) {

            // Glide receives the video file's path directly and loads it into the cell's image.
            Glide.with(context)
                    .load(items.get(position).getPath())
                    .into(imageView);
            // The duration is formatted by MediaUtils.formatDuration.
            durationView.setText(MediaUtils.formatDuration(items.get(position).getDuration()));
            // Kept for onClick, and it reflects the latest bind of this recycled holder.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onAlbumVideoClick(position);
        }
    }
}
