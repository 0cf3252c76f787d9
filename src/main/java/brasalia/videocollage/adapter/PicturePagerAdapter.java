/*
 * Pages through a list of videos, each page a square video view sized to the screen width with a
 * play overlay. Each page is inflated fresh in instantiateItem, and the inflated view itself is
 * the page key that isViewFromObject and destroyItem rely on. The list is held by reference, so
 * the owner edits it and then calls notifyDataSetChanged.
 */
package brasalia.videocollage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.custom.MyVideoView;
import brasalia.videocollage.model.VideoItem;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.ScreenSize;

public class PicturePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<VideoItem> videos;

    public PicturePagerAdapter(ArrayList<VideoItem> videos) {
        // The inflater comes from the application context, not from an activity.
        this.inflater = LayoutInflater.from(MyApplication.getAppContext());
        this.videos = videos;
    }

    // Forces the pager to rebuild its pages whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The returned view is both the page and its key.
        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    /**
     * Tapping the overlay starts playback and hides the overlay. When playback stops the overlay
     * returns, and on completion the video seeks to position 1.
     */
    public View createItemView(ViewGroup container, final int position) {
        final ItemHolder holder = new ItemHolder();
        View v = inflater.inflate(R.layout.item_vp_picture, container, false);
        holder.videoView = (MyVideoView) v.findViewById(R.id.iv_photo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.videoView.getLayoutParams();
        // Width and height are both the screen width, for example 1080 x 1080 px.
        params.width = ScreenSize.screenWidth;
        params.height = ScreenSize.screenWidth;
        holder.videoView.setLayoutParams(params);
        holder.playLayout = (LinearLayout) v.findViewById(R.id.ll_play);
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.videoView.play();
                holder.playLayout.setVisibility(View.GONE);
            }
        });
        holder.videoView.setListener(new MyVideoView.VideoViewListener() {
            @Override
            public void onCompletion() {
                holder.videoView.seekTo(1);
            }

            @Override
            public void onStop() {
                holder.playLayout.setVisibility(View.VISIBLE);
            }
        });
        holder.videoView.setDataSource(videos.get(position).getPath());
        container.addView(v);
        return v;
    }

    /**
     * One holder per page, captured by that page's listeners so each acts only on its own views.
     */
    private class ItemHolder {
        private LinearLayout playLayout;
        private MyVideoView videoView;
    }
}
