package brasalia.videocollage.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.adapter.PicturePagerAdapter;
import brasalia.videocollage.custom.HackyViewPager;
import brasalia.videocollage.model.VideoItem;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.swipeback.SwipeBackActivity;
import brasalia.videocollage.swipeback.SwipeBackLayout;

public class PhotoActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private HackyViewPager viewPager;
    private ArrayList<VideoItem> videos;
    private PicturePagerAdapter adapter;
    /**
     * Index of the page in view. Only onPageSelected updates it, so it stays 0 until the user
     * changes page.
     */
    private int currentPosition;
    private ImageView deleteButton;
    private ImageView shareButton;

    private void shareVideo(File videoFile) {
        Intent intent = new Intent();
        Uri videoUri = Uri.parse("file://" + videoFile.getPath());
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        MediaUtils.allowFileUriExposure();
        startActivity(Intent.createChooser(intent, "Share \"" + videoFile.getName() + "\" with"));
    }

    private void initViews() {
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        viewPager = (HackyViewPager) findViewById(R.id.vp_picture);
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * checkPermissionAndLoad runs before the copy, so that with access granted MediaUtils.items
     * already holds fresh paths. While a request is pending, the copy takes whatever the shared
     * list held, and the real load waits for onRequestPermissionsResult.
     */
    private void initPager() {
        setupSwipeBack();
        videos = new ArrayList<>();
        checkPermissionAndLoad();
        videos.addAll(MediaUtils.items);
        adapter = new PicturePagerAdapter(videos);
        viewPager.setAdapter(adapter);
    }

    private void setupSwipeBack() {
        setDragEdge(SwipeBackLayout.DragEdge.TOP);
        getSwipeBackLayout().setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack(float dragPercent, float moveToward) {

            }
        });
    }

    private void checkPermissionAndLoad() {
        // Below Android M, or with access already granted, the list loads at once; otherwise a
        // runtime request is made with code 112.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                && (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            if ((checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
            }
        } else {
            loadVideoList();
        }
    }

    /**
     * Rebuilds the shared list from the Video folder, giving each item a duration of 0.
     */
    private void loadVideoList() {
        MediaUtils.items.clear();
        for (String path : MediaUtils.listVideoPaths(MediaUtils.rootFolder+"/Video")) {
            MediaUtils.items.add(new VideoItem(path, 0));
        }
    }

    // Removes the file's MediaStore entry, retrying with the absolute path if the canonical one matched nothing
    public void deleteFile(File file) {

        ContentResolver contentResolver = getContentResolver();

        String canonicalPath;
        // If the canonical path cannot be resolved, the absolute path is used for the first
        // attempt.
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        // A second delete is tried only when no row matched and the absolute path differs, for
        // example when a symbolic link makes the stored path differ from the canonical one.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no video in view there is nothing to delete or share.
        if (videos.isEmpty()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_delete:
                new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage("You want delete this video?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The MediaStore entry and the page are removed for
                                // currentPosition. PicturePagerAdapter reports POSITION_NONE for
                                // every page, so notifyDataSetChanged rebuilds them all.
                                deleteFile(new File(videos.get(currentPosition).getPath()));
                                videos.remove(currentPosition);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.iv_share:
                // Shares the video on the page in view.
                shareVideo(new File(videos.get(currentPosition).getPath()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setDragEdge(SwipeBackLayout.DragEdge.TOP);
        initViews();
        setClickListeners();
        initPager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 112 is the storage read asked for in checkPermissionAndLoad.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // After a grant, the load runs again and the pager is refreshed with the new items.
            loadVideoList();
            videos.addAll(MediaUtils.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the index that delete and share act on.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
