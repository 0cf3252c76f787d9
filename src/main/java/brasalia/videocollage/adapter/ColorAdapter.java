/*
 * Shows colour swatches, one per int colour in the list, and tells a listener which index was
 * tapped. Each bind wraps the colour in a ColorDrawable and sets it on a CircleImageView, which
 * draws it clipped to a circle. The holder keeps the bound index for its click handler.
 */
package brasalia.videocollage.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import brasalia.videocollage.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Packed ARGB colour ints, as ColorDrawable expects; for example 0xFFFF0000 is opaque red, and
     * a value with alpha 0 shows as a transparent swatch.
     */
    private ArrayList<Integer> colors;
    /**
     * Must be set before the first tap, because onClick dereferences it directly.
     */
    private OnColorClickListener listener;


    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.item_color, parent, false));
    }

    public void bindHolder(final ColorViewHolder holder, final int position) {
        holder.bind(position);
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface OnColorClickListener {
        void onItemClick(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView swatchView;
        /**
         * Position of the last bind, which is reported on click.
         */
        private int position;

        ColorViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
            swatchView = (CircleImageView) itemView.findViewById(R.id.iv_color);
        }

        void bind(int position) {
            // A new drawable is made on each bind, so a recycled holder never keeps the previous
            // colour.
            swatchView.setImageDrawable(new ColorDrawable(colors.get(position)));
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }
}
