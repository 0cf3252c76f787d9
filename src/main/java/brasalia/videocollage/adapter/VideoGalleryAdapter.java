/*
 * Backs a grid of saved videos, given as file paths, where each cell shows a thumbnail, the file
 * name, the duration and play, share and delete buttons. getView reuses convert views through a
 * tagged ViewHolder and reads each duration with one shared MediaMetadataRetriever. It rebinds all
 * three button listeners on every call so they capture the current position. Deleting removes the
 * file and its path from the shared list, requests a media rescan and refreshes the grid. Sharing
 * scans the file first and puts the URI the scanner returns into the send intent.
 */
package brasalia.videocollage.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.activity.MycreationActivity;
import brasalia.videocollage.util.MediaUtils;

public class VideoGalleryAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * One retriever is reused for every cell's duration lookup, and each setDataSource call
     * replaces its previous source.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    int screenWidth;
    ArrayList<String> videoPaths = new ArrayList<>();
    SparseBooleanArray selectedItems;

    public VideoGalleryAdapter(Activity activity, ArrayList<String> videoPaths) {
        this.activity = activity;
        this.videoPaths = videoPaths;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(videoPaths.size());
    }

    /**
     * Scans videoPath into the media store. Then, in the scan callback, it builds an ACTION_SEND
     * intent with the returned URI as the stream and a text line naming the app, and shows a
     * chooser.
     */
    public void shareVideo(final String videoTitle, String videoPath) {
        MediaScannerConnection.scanFile(activity, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " Created By : https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(Intent.createChooser(intent, "Share Video"));
            }


        });
    }

    public int getCount() {
        return videoPaths.size();
    }

    public Object getItem(int position) {
        // Returns the index itself rather than the path, so callers that want the path must read
        // videoPaths.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder = null;
        final DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // New views are tagged with their ViewHolder, so a recycled convertView skips inflation
        // and the findViewById lookups.
        if (convertView == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.list_videogallary, parent, false);

            holder = new ViewHolder();
            // The display size is read on every call. For example, a 1080 by 1920 screen gives
            // cells 510 wide (1080/2 - 30) and 860 tall (1920/2 - 100), each with 15 pixels of
            // padding on every side.
            vi.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 2 - 30, screenHeight / 2 - 100));
            vi.setPadding(15, 15, 15, 15);

            holder.iconView = (ImageView) vi.findViewById(R.id.imgIcon);
            holder.playView = (ImageView) vi.findViewById(R.id.imgplay);
            holder.deleteView = (ImageView) vi.findViewById(R.id.imgDelete);
            holder.shareView = (ImageView) vi.findViewById(R.id.imgShare);
            holder.titleView = (TextView) vi.findViewById(R.id.txtTitle);
            holder.durationView = (TextView) vi.findViewById(R.id.txtDuration);
            vi.setTag(holder);
        } else holder = (ViewHolder) vi.getTag();


        File f = new File(videoPaths.get(position));
        holder.titleView.setText(f.getName());

        // Any failure leaves "unknown" as the duration text, such as an unreadable file, or a
        // missing duration key that makes parseLong throw.
        try {
            retriever.setDataSource(activity, Uri.parse(videoPaths.get(position)));

            long timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            holder.durationView.setText(MediaUtils.formatDuration(timeInMillisec));
        } catch (Exception e) {
            holder.durationView.setText("unknown");
        }

        // Listeners are replaced on every getView so each one captures this call's position;
        // otherwise reused views would act on the row they first showed.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareVideo("Diversity", videoPaths.get(position));
            }
        });
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The path comes from a fresh listing of the Video folder under
                // MediaUtils.rootFolder at the same index, not from videoPaths. It therefore
                // matches the tapped cell only when that listing is in the same order as the
                // adapter's list.
                String filePath = MediaUtils.listVideoPaths(MediaUtils.rootFolder+"/Video").get(position);
                MycreationActivity.flag = true;
                Bundle bundle = new Bundle();
                bundle.putString("key", filePath);
                String videoPath = MediaUtils.listVideoPaths(MediaUtils.rootFolder+"/Video").get(position);
                Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));

                // setDataAndType replaces the data URI given to the constructor and adds the video
                // MIME type, so the chooser lists video players.
                playIntent.setDataAndType(Uri.parse(filePath), "video/*");
                activity.startActivity(Intent.createChooser(playIntent, "Play video"));
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full-screen translucent dialog with a transparent background asks for
                // confirmation, and touching outside it cancels.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);

                TextView yesView = (TextView) dialog.findViewById(R.id.delete_yes);
                yesView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File file = new File(videoPaths.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        // The path is removed even when the file was already gone, so the list
                        // stays in step with the grid.
                        videoPaths.remove(position);
                        // This broadcast lets the media store update its entry for the deleted
                        // path.
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)));

                        VideoGalleryAdapter.this.notifyDataSetChanged();
                        if (videoPaths.size() == 0) {
                            Toast.makeText(activity, "No Video Found..", Toast.LENGTH_LONG)
                                    .show();
                        }
                        dialog.dismiss();
                    }
                });

                TextView noView = (TextView) dialog.findViewById(R.id.delete_no);
                noView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The thumbnail is centre-cropped into the icon, and the launcher icon shows while it
        // loads.
        Glide.with(activity).load(videoPaths.get(position)).centerCrop().placeholder(R.mipmap.ic_launcher).into(holder.iconView);
        System.gc();
        return vi;
    }

    static class ViewHolder {

        ImageView iconView;
        ImageView playView;
        ImageView deleteView;
        ImageView shareView;
        TextView titleView;
        TextView durationView;

    }
}
