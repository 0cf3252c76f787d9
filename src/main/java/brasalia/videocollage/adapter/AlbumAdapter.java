/*
 * Feeds a RecyclerView with one row per AlbumItem, each showing a cover image, a number and a
 * title, and reports taps back by row index. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindHolder. bindHolder hands the position to
 * the holder, which reads the shared albums list and keeps that index for its click handler. The
 * list is held by reference, so changes to it appear only after the caller notifies the adapter.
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
import brasalia.videocollage.model.AlbumItem;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<AlbumItem> albums;
    /**
     * Assigned through setListener, and it must be set before any row can be tapped, because
     * onClick calls it with no null check.
     */
    private OnItemClickListener listener;


    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    public AlbumAdapter.AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AlbumAdapter.AlbumViewHolder(inflater.inflate(R.layout.item_album, parent, false));
    }

    public void bindHolder(final AlbumAdapter.AlbumViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(AlbumAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAlbumClick(int position);
    }

    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.AlbumViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the list passed to the constructor.
        return albums.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView countTxt;
        private TextView titleTxt;

        /**
         * Index from the most recent bind; a recycled holder overwrites it, so a click reports the
         * row the holder currently shows.
         */
        private int position;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.iv_album);
            titleTxt = (TextView) itemView.findViewById(R.id.tv_title);
            countTxt = (TextView) itemView.findViewById(R.id.tv_number);
        }

        public void bind(int position) {

            // Glide loads the cover asynchronously into the reused ImageView, replacing any
            // earlier request still pending for that view.
            Glide.with(context)
                    .load(albums.get(position).getCover())
                    .into(imageView);

            countTxt.setText(albums.get(position).getNumber());
            titleTxt.setText(albums.get(position).getTitle());
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onAlbumClick(position);
        }
    }
}
