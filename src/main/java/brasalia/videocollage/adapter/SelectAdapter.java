/*
 * Shows selectable videos as square grid cells with a Glide thumbnail and a formatted duration,
 * and passes the tapped index to a listener. Unlike the other adapters in this package, the click
 * handler is attached to the thumbnail ImageView rather than the whole row, so taps elsewhere in
 * the cell are not reported. Cell size comes from the shared ScreenSize.screenWidth when each
 * holder is created, so that value must already be set.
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

public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectViewHolder> {
    private Context context;
    private ArrayList<VideoItem> items;
    private final LayoutInflater inflater;
    /**
     * Must be set before a thumbnail is tapped, because onClick calls it directly.
     */
    private OnSelectClickListener listener;


    public SelectAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public SelectViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SelectViewHolder(inflater.inflate(R.layout.item_select, parent, false));
    }

    public void bindHolder(final SelectViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnSelectClickListener listener) {
        this.listener = listener;
    }

    public interface OnSelectClickListener {
        void onItemClick(int position);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView durationView;

        private int position;

        SelectViewHolder(View itemView) {
            super(itemView);
            // Four cells span the screen width. For example, 1080 pixels gives 270-pixel squares,
            // and 1082 still gives 270 because integer division drops the remainder.
            int cellSize = ScreenSize.screenWidth / 4;
            ViewGroup.LayoutParams layoutParams= itemView.getLayoutParams();
            layoutParams.width= cellSize;
            layoutParams.height= cellSize;
            itemView.setLayoutParams(layoutParams);
            imageView = (ImageView) itemView.findViewById(R.id.iv_select);
            imageView.setOnClickListener(this);
            durationView = (TextView) itemView.findViewById(R.id.tv_time);
        }

        void bind(int position) {

            Glide.with(context)
                    .load(items.get(position).getPath())
                    .into(imageView);
            // The duration is read from the same VideoItem as the thumbnail, so both describe the
            // same row.
            durationView.setText(MediaUtils.formatDuration(items.get(position).getDuration()));
            // Stored for onClick, which reports the row last bound to this holder.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }
}
