package brasalia.videocollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brasalia.videocollage.R;

public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<String> paths;
    /**
     * Must be set before the first tap, since onClick calls it without checking for null.
     */
    private OnItemClickListener listener;


    public AssetAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    public AssetViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(inflater.inflate(R.layout.item_list, parent, false));
    }

    public void bindHolder(final AssetViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class AssetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private int position;

        AssetViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.iv_list);
        }

        void bind(int position) {
            // Logs the full URL built for this bind, which is the same string Glide receives on
            // the next line.
            Log.i("jj", "bind: " + "file:///android_asset/"+paths.get(position));
            Glide.with(context).load("file:///android_asset/"+paths.get(position)).into(imageView);
            // Stored so that onClick reports the row this holder last showed.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }
}
