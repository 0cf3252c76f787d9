/*
 * Binds a list of AssetItem entries to thumbnail rows, loads each image from the assets folder by
 * its asset path, and reports taps by index. onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder. Each holder records the index it last bound, so its click handler
 * can pass that index to the listener.
 */
package brasalia.videocollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.config.AssetItem;

/**
 * Shows asset images described by AssetItem, using the same item_list row layout as AssetAdapter.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, and getItemCount reads its current size on every call, so callers that
     * change the list must notify the adapter.
     */
    private ArrayList<AssetItem> files;
    /**
     * onClick has no null check, so assign this with setListener before rows can be tapped.
     */
    private OnFileClickListener listener;


    public FileListAdapter(Context context, ArrayList<AssetItem> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.item_list, parent, false));
    }

    public void bindHolder(final FileViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    public interface OnFileClickListener {
        void onItemClick(int position);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        /**
         * Overwritten each time a recycled holder is rebound.
         */
        private int position;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);

                imageView = (ImageView) itemView.findViewById(R.id.iv_list);
        }

        void bind(int position) {
            Glide.with(context).load("file:///android_asset/" + files.get(position).getAssetPath())
                    .into(imageView);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }
}
