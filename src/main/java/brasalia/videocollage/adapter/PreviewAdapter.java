/*
 * Lists FileItem entries as rows, each with an asset thumbnail and a name, and notifies a listener
 * with the index of the tapped row. RecyclerView's create and bind callbacks delegate to
 * createHolder and bindHolder. Each holder loads its image from the assets folder, sets the name
 * and records the bound index for its click handler.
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
import brasalia.videocollage.config.FileItem;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    private Context context;
    private ArrayList<FileItem> items;
    private final LayoutInflater inflater;
    /**
     * Set this through setListener before rows can be clicked, because onClick uses it without a
     * null check.
     */
    private OnPreviewClickListener listener;

    public PreviewAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public PreviewViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PreviewViewHolder(inflater.inflate(R.layout.item_preview, parent, false));
    }

    public void bindHolder(final PreviewViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        private int position;

        PreviewViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            // The item_preview layout must contain views with the ids tv_name and iv_list, or bind
            // fails on a null view.
            imageView = (ImageView) itemView.findViewById(R.id.iv_list);
        }

        void bind(int position) {
            Glide.with(context).load("file:///android_asset/" + items.get(position).getAssetPath()).into(imageView);
            nameView.setText(items.get(position).getName());
            // Remembered so the click reports the row this holder currently shows.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }

    public interface OnPreviewClickListener {
        void onItemClick(int position);
    }
}
