/*
 * Builds a square collage editor for the clip paths and durations passed in the launching intent,
 * placing one CVideoView per clip at the cells of a layout template read from a JSON config asset.
 * Startup runs in stages: setupUi starts parsing on a worker thread, then uiHandler messages 0, 2
 * and 1 pick a template by clip count, create and place the views, and build the template list.
 * Template, border, background image, colour and music choices change shared layout state or
 * VideoExporter settings. The create button captures the background when needed and starts the
 * export, whose finish callback opens ShareActivity through message 3.
 */
package brasalia.videocollage.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasalia.videocollage.R;
import brasalia.videocollage.adapter.AssetAdapter;
import brasalia.videocollage.adapter.ColorAdapter;
import brasalia.videocollage.adapter.FileListAdapter;
import brasalia.videocollage.adapter.PreviewAdapter;
import brasalia.videocollage.config.AppConfig;
import brasalia.videocollage.config.AssetItem;
import brasalia.videocollage.config.FileItem;
import brasalia.videocollage.config.ShapeCell;
import brasalia.videocollage.config.Template;
import brasalia.videocollage.custom.CVideoView;
import brasalia.videocollage.export.VideoExporter;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.Base64Decoder;
import brasalia.videocollage.util.ImageSaver;
import brasalia.videocollage.util.ScreenSize;

/**
 * Acts as its own click and seek-bar listener; bindListeners registers it on every panel button
 * and on the border seek bar.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * One view per clip, in intent order; index i here matches shape i of currentFrame and slot i
     * of the delta arrays. The list is assigned on a worker thread in createVideoViews but filled
     * on the UI thread.
     */
    private ArrayList<CVideoView> videoViews;

    private RelativeLayout gridLayout, contentLayout, listLayout, configLayout;
    private LinearLayout layoutPanel, backgroundPanel, musicPanel, borderPanel, optionPanel, colorPanel, imagePanel, borderConfirmPanel, createButton;
    private RecyclerView presetRecycler, colorRecycler, imageRecycler, categoryRecycler;
    private ImageView closeButton, backgroundPreview, backButton;
    private SeekBar outerSeekBar;
    /**
     * Template chosen by clip count in message 0; it stays null when the count is not 2, 3 or 4.
     */
    private Template selectedPreset;

    /**
     * Layout whose cells were last applied to the views; onProgressChanged reads its side flags
     * and sizes, so addVideoViews or applyPreset must set it before the border seek bar can move
     * any view.
     */
    private AssetItem currentFrame;
    private FileListAdapter presetAdapter;

    private AssetAdapter imageAdapter;
    private ArrayList<String> imagePaths;

    private ArrayList<FileItem> categories;
    private PreviewAdapter categoryAdapter;

    private ColorAdapter colorAdapter;
    private ArrayList<Integer> colorValues;
    /**
     * Border offsets in pixels already added to each cell's width and height; onProgressChanged
     * stores the latest offset so the next change adds only the difference, and applyPreset sets
     * them back to zero.
     */
    private int[] heightDeltas, widthDeltas;


    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so every message runs there;
     * codes 0, 2 and 1 drive startup in that order and code 3 follows a finished export.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Preset loaded
                case 0:
                    // Templates are picked by position, so the config's first three entries must
                    // be the 2-, 3- and 4-clip layouts in that order; any other count leaves
                    // selectedPreset as it was.
                    switch (clipCount) {
                        // 2 clips
                        case 2:
                            selectedPreset = presets.get(0);
                            break;
                        // 3 clips
                        case 3:
                            selectedPreset = presets.get(1);
                            break;
                        // 4 Clips
                        case 4:
                            selectedPreset = presets.get(2);
                            break;
                        default:
                            break;
                    }
                    // createVideoViews posts its view-building runnable to the main thread before
                    // message 2 is sent, so that runnable is queued first and the views exist by
                    // the time message 2 adds them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            createVideoViews();
                            Message msg = new Message();
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                case 1:
                    // Startup ends here, so the dialog shown in setupUi is closed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Each thumbnail maps to one AssetItem of the selected template; a tap
                    // reapplies that layout to the views already in the grid.
                    presetAdapter = new FileListAdapter(context, selectedPreset.getAssets());
                    presetAdapter.setListener(new FileListAdapter.OnFileClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            applyPreset(pos);
                        }
                    });
                    presetRecycler.setAdapter(presetAdapter);
                    presetRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    // The image, category and colour adapters are built again over new lists,
                    // replacing those made in setupUi, and the three load calls below refill them.
                    imagePaths = new ArrayList<>();
                    imageAdapter = new AssetAdapter(context, imagePaths);
                    imageAdapter.setListener(new AssetAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            // An image choice turns the exporter's LUT flag off, so the create
                            // button will snapshot backgroundPreview as an overlay.
                            videoExporter.setLutEnabled(false);
                            setBackgroundImage(pos);
                        }
                    });
                    imageRecycler.setAdapter(imageAdapter);
                    imageRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    categories = new ArrayList<>();
                    categoryAdapter = new PreviewAdapter(context, categories);
                    categoryAdapter.setListener(new PreviewAdapter.OnPreviewClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            selectCategory(pos);
                        }
                    });
                    categoryRecycler.setAdapter(categoryAdapter);
                    categoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    colorValues = new ArrayList<>();
                    colorAdapter = new ColorAdapter(context, colorValues);
                    colorAdapter.setListener(new ColorAdapter.OnColorClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A colour choice turns the LUT flag on, which makes the create button
                            // skip the background snapshot.
                            videoExporter.setLutEnabled(true);
                            // %06X pads to at least six hex digits but prints the whole int, so an
                            // opaque resource colour such as -65536 becomes #FFFF0000, which
                            // parseColor reads as ARGB.
                            String colorHex = String.format("#%06X", colorValues.get(position));
                            videoExporter.setColorHex(colorHex);
                            backgroundPreview.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorHex)));
                        }
                    });
                    colorRecycler.setAdapter(colorAdapter);
                    colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    loadImages();
                    loadColors();
                    loadCategories();
                    break;
                case 2:
                    // addVideoViews needs the views built by createVideoViews; message 1 is then
                    // handled directly inside this call rather than queued.
                    addVideoViews();
                    Message msg = new Message();
                    msg.what = 1;
                    handleMessage(msg);
                    break;
                case 3:
                    // exportedPath was set on the worker thread just before this message was sent.
                    Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                    intent.putExtra("output", exportedPath);
                    startActivity(intent);
                    // The ad appears only if one has finished loading; otherwise nothing is shown.
                    showInterstitialAd();
                    break;
            }
            return true;
        }
    });
    /**
     * Every template parsed from the config, in file order; written on the parsing thread and read
     * by the handler only after message 0 arrives.
     */
    private ArrayList<Template> presets;

    /**
     * Shows the image strip in place of the template and colour strips and refills it with the
     * files in the tapped category's asset folder.
     */
    private void selectCategory(int position) {
        if (configLayout.getVisibility() != View.VISIBLE) {
            configLayout.setVisibility(View.VISIBLE);
        }
        if (optionPanel.getVisibility() == View.VISIBLE) {
            optionPanel.setVisibility(View.GONE);
        }
        if (listLayout.getVisibility() != View.VISIBLE) {
            listLayout.setVisibility(View.VISIBLE);
        }
        if (imageRecycler.getVisibility() != View.VISIBLE) {
            imageRecycler.setVisibility(View.VISIBLE);
        }
        if (presetRecycler.getVisibility() == View.VISIBLE) {
            presetRecycler.setVisibility(View.GONE);
        }
        if (colorRecycler.getVisibility() == View.VISIBLE) {
            colorRecycler.setVisibility(View.GONE);
        }
        if (borderConfirmPanel.getVisibility() == View.VISIBLE) {
            borderConfirmPanel.setVisibility(View.GONE);
        }
        // The adapter holds this same list object, so it is cleared and refilled in place rather
        // than replaced.
        imagePaths.clear();
        Log.i("jj", "setupImage: " + categories.get(position).getPath());
        imagePaths.addAll(listAssetPaths(categories.get(position).getPath()));
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Glide loads the asset asynchronously through the android_asset URI; the tiled drawable is
     * set only when the bitmap arrives, so the preview keeps its old background until then.
     */
    private void setBackgroundImage(int position) {
        Glide.with(context).load("file:///android_asset/" + imagePaths.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundPreview.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * Moves every existing view to the cells of the tapped layout; cell x, y, width and height are
     * fractions of the screen width, heights included, because the content area is square. With a
     * 1080-pixel screen, a cell of width 0.5 and x 0.25 becomes 540 pixels wide at a left margin
     * of 270.
     */
    private void applyPreset(int position) {
        // If the progress changes, this fires onProgressChanged against the previous layout; the
        // loop below then overwrites every view's size and margins, so the new layout wins.
        outerSeekBar.setProgress(50);
        for (int i = 0; i < videoViews.size(); i++) {
            int screenWidth = ScreenSize.screenWidth;
            // Reassigned on each pass; afterwards it points at the tapped layout for later
            // seek-bar moves.
            currentFrame = selectedPreset.getAssets().get(position);
            ShapeCell shapeCell = currentFrame.getShapes().get(i);
            int width = (int) (shapeCell.getWidth() * screenWidth);
            int height = (int) (shapeCell.getHeight() * screenWidth);
            Log.i("jj", "setupViews: " + width + " h " + height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            int x = (int) (shapeCell.getX() * screenWidth);
            int y = (int) (shapeCell.getY() * screenWidth);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            layoutParams.width = width;
            layoutParams.height = height;
            CVideoView view = videoViews.get(i);
            // The view receives the same pixel size that its layout params get below.
            view.fitToView(width, height);
            view.setViewSize(width, height);
            view.setLayoutParams(layoutParams);
            // The cell is back at its base size, so no border offset is applied to it yet.
            widthDeltas[i] = 0;
            heightDeltas[i] = 0;
        }
    }

    /**
     * Adds one view per clip to gridLayout using the first layout of the selected template and
     * leaves currentFrame on that layout, so the seek bar has shapes to read; that layout must
     * hold at least clipCount shapes.
     */
    private void addVideoViews() {
        for (int i = 0; i < clipCount; i++) {
            int screenWidth = ScreenSize.screenWidth;
            currentFrame = selectedPreset.getAssets().get(0);
            ShapeCell shapeCell = currentFrame.getShapes().get(i);
            int width = (int) (shapeCell.getWidth() * screenWidth);
            int height = (int) (shapeCell.getHeight() * screenWidth);
            Log.i("jj", "addViews: " + width + " h " + height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            int x = (int) (shapeCell.getX() * screenWidth);
            int y = (int) (shapeCell.getY() * screenWidth);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            CVideoView view = videoViews.get(i);
            view.fitToView(width, height);
            view.setViewSize(width, height);
            gridLayout.addView(view, layoutParams);
        }
    }

    /**
     * Each entry of the bg asset folder becomes one category: its first file is the thumbnail, its
     * label is BG plus its index, and its folder path is what selectCategory lists.
     */
    private void loadCategories() {
        ArrayList<String> paths = listAssetPaths("bg");
        categories.clear();
        for (int i = 0; i < paths.size(); i++) {
            String previewPath = firstAssetPath(paths.get(i));
            categories.add(new FileItem(previewPath, "BG " + i, paths.get(i)));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the list_color integer array resource into colorValues, the list the adapter holds,
     * so the adapter shows every entry.
     */
    private void loadColors() {
        colorValues.clear();
        int[] arrColor = context.getResources().getIntArray(R.array.list_color);
        for (int i = 0; i < arrColor.length; i++) {
            colorValues.add(arrColor[i]);
            Log.i("jj", "loadColors: " + arrColor[i]);
        }
        colorAdapter.notifyDataSetChanged();
        Log.i("jj", "loadColors: " + colorAdapter.getItemCount());
    }

    /**
     * Fills the image strip with the files directly inside the background asset folder before any
     * category is picked.
     */
    private void loadImages() {
        imagePaths.clear();
        imagePaths.addAll(listAssetPaths("background"));
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Called on the worker thread from message 0; the list is assigned there, but each CVideoView
     * is built, given its clip path and started inside a runnable on the UI thread. When
     * videoViews already exists nothing is created.
     */
    private void createVideoViews() {
        if (videoViews == null) {
            videoViews = new ArrayList<>();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < clipCount; i++) {
                        final CVideoView videoView = new CVideoView(context);
                        videoView.setVideoPath(videoPaths.get(i));
                        Log.i("jj", "createViews: " + videoPaths.get(i));
                        videoView.setListener(new CVideoView.PlaybackListener() {
                            @Override
                            public void onPrepared() {
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                        videoView.start();
                        videoViews.add(videoView);
                    }
                }
            });
        }
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 on any exception,
     * including a missing duration, because parseInt of null throws and is caught.
     */
    private static int readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // METADATA_KEY_DURATION
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(time);
        } catch (Exception e) {
            return 0;
        } finally {
            // The retriever is released whether reading succeeded or not.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns folder/name for the first entry the asset manager lists; the folder must hold at
     * least one entry or the array access throws.
     */
    private String firstAssetPath(String folder) {
        String[] arr = null;
        try {
            arr = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert arr != null;
        return folder + "/" + arr[0];
    }

    /**
     * Lists an asset folder as folder/name paths, in the order the asset manager returns them;
     * such paths work with getAssets and with the android_asset URI in setBackgroundImage.
     */
    private ArrayList<String> listAssetPaths(String folder) {
        ArrayList<String> paths = new ArrayList<>();
        String[] arr = null;
        try {
            arr = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert arr != null;
        for (String name : arr) {
            paths.add(folder + "/" + name);
        }
        return paths;
    }

    /**
     * Joins every non-empty line of a text asset with no separator, so line breaks are dropped
     * before decoding; any IOException yields an empty string.
     */
    private String readAssetText(String assetPath) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(assetPath)));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    builder.append(line);
                }
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            return "";
        }
    }

    private Context context;
    /**
     * Number of clips from the intent; sizes the per-clip arrays and bounds the view loops.
     */
    private int clipCount;
    private int playIndex;
    private ArrayList<String> videoPaths;
    /**
     * Clip durations in milliseconds, as strings, from the times extra; only their maximum is
     * used.
     */
    private ArrayList<String> durations;
    /**
     * Longest clip duration in milliseconds, used as the export length and shown in the time
     * label.
     */
    private int totalDuration;
    /**
     * Output file from the exporter, handed to ShareActivity by message 3.
     */
    private String exportedPath;
    private MyApplication app;

    /**
     * Must run after setContentView and before bindListeners and setupUi, which both use these
     * fields.
     */
    private void bindViews() {
        gridLayout = (RelativeLayout) findViewById(R.id.rl_grid);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        layoutPanel = (LinearLayout) findViewById(R.id.ll_layout);
        backgroundPanel = (LinearLayout) findViewById(R.id.ll_background);
        musicPanel = (LinearLayout) findViewById(R.id.ll_music);
        borderPanel = (LinearLayout) findViewById(R.id.ll_border);
        presetRecycler = (RecyclerView) findViewById(R.id.rv_list);
        configLayout = (RelativeLayout) findViewById(R.id.rl_config);
        optionPanel = (LinearLayout) findViewById(R.id.ll_option);
        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
        colorRecycler = (RecyclerView) findViewById(R.id.rv_color);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_image);
        colorPanel = (LinearLayout) findViewById(R.id.ll_color);
        imagePanel = (LinearLayout) findViewById(R.id.ll_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        backgroundPreview = (ImageView) findViewById(R.id.iv_background);
        backButton = (ImageView) findViewById(R.id.iv_back);
        createButton = (LinearLayout) findViewById(R.id.tv_create);
        borderConfirmPanel = (LinearLayout) findViewById(R.id.ll_border_cf);
        outerSeekBar = (SeekBar) findViewById(R.id.sb_outer);
        categoryRecycler = (RecyclerView) findViewById(R.id.rv_background);
    }

    /**
     * Runs before setupUi, so the seek-bar change made there already reaches onProgressChanged.
     */
    private void bindListeners() {
        layoutPanel.setOnClickListener(this);
        backgroundPanel.setOnClickListener(this);
        musicPanel.setOnClickListener(this);
        borderPanel.setOnClickListener(this);
        imagePanel.setOnClickListener(this);
        colorPanel.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        outerSeekBar.setOnSeekBarChangeListener(this);
    }

    private int[] clipStates;
    private int[] clipFlags;

    /**
     * Makes the content area square, shows the waiting dialog and starts config parsing; the
     * dialog stays until message 1 closes it. It ends by taking the longest clip as the export
     * length.
     */
    private void setupUi() {
        outerSeekBar.setMax(100);
        // The listener is already registered, so moving from 0 to 50 calls onProgressChanged,
        // which does nothing because videoViews is still null.
        outerSeekBar.setProgress(50);
        configLayout.setVisibility(View.INVISIBLE);
        listLayout.setVisibility(View.GONE);
        optionPanel.setVisibility(View.GONE);
        presetRecycler.setVisibility(View.GONE);
        colorRecycler.setVisibility(View.GONE);
        imageRecycler.setVisibility(View.GONE);
        // Sizing the content to screenWidth by screenWidth makes it square, which is why cell
        // heights are scaled by width as well.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = ScreenSize.screenWidth;
        layoutParams.height = ScreenSize.screenWidth;
        contentLayout.setLayoutParams(layoutParams);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Plaese wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        imagePaths = new ArrayList<>();
        imageAdapter = new AssetAdapter(context, imagePaths);
        imageAdapter.setListener(new AssetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                videoExporter.setLutEnabled(false);
                setBackgroundImage(pos);
            }
        });
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        categories = new ArrayList<>();
        categoryAdapter = new PreviewAdapter(context, categories);
        categoryAdapter.setListener(new PreviewAdapter.OnPreviewClickListener() {
            @Override
            public void onItemClick(int pos) {
                selectCategory(pos);
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        colorValues = new ArrayList<>();
        colorAdapter = new ColorAdapter(context, colorValues);
        colorAdapter.setListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(int position) {
                videoExporter.setLutEnabled(true);
                String colorHex = String.format("#%06X", colorValues.get(position));
                videoExporter.setColorHex(colorHex);
                backgroundPreview.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorHex)));
            }
        });
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        loadImages();
        loadColors();
        loadCategories();

        // Parsing continues on a worker thread, so the setup below runs before any template or
        // video view exists.
        loadConfig();

        // On finish the videos restart, then a worker thread sleeps 200 ms before posting message
        // 3, which opens the share screen with the path.
        videoExporter = new VideoExporter(this);
        videoExporter.setListener(new VideoExporter.ExportListener() {
            @Override
            public void onExportFinished(final String path) {
                restartVideos();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        exportedPath = path;
                        Message message = new Message();
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    }
                });
                t.start();
            }
        });

        // For example, times 4000, 9500 and 7000 give 9500, and the label reads About 9 seconds
        // because of integer division.
        for (String item : durations) {
            int time = Integer.parseInt(item);
            if (totalDuration < time) {
                totalDuration = time;
            }
        }
        videoExporter.setDuration(totalDuration);
        TextView textView = (TextView) findViewById(R.id.tv_time);
        textView.setText("About " + totalDuration / 1000 + " seconds");
    }

    /**
     * Restarts every clip view; after onDestroy the list is empty, so nothing plays.
     */
    private void restartVideos() {
        if (videoViews != null) {
            playIndex = 0;
            for (final CVideoView videoView : videoViews) {
                videoView.start();
            }
        }
    }

    private String configJson;

    private void loadConfig() {
        // The config text is read line-joined, passed through Base64Decoder.decodeBase64, and kept
        // in a field for the worker thread.
        configJson = Base64Decoder.decodeBase64(readAssetText("json/config.json"));
        parsePresetsAsync();
    }

    /**
     * Parses configJson into Template objects on a worker thread, then posts message 0. Each
     * template lists layouts under array, and each layout lists its cells under shape with size,
     * four side flags and x, y, width and height as fractions.
     */
    private void parsePresetsAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(configJson);
                    // The config value is read as text and parsed again as a JSON array.
                    JSONArray configArr = new JSONArray(jsonObject.getString("config"));
                    presets = new ArrayList<>();
                    for (int i = 0; i < configArr.length(); i++) {
                        JSONObject preset = configArr.getJSONObject(i);
                        String name = preset.getString("name");
                        int number = preset.getInt("number");
                        String src = preset.getString("src");
                        JSONArray assetArr = preset.getJSONArray("array");
                        ArrayList<AssetItem> assetItems = new ArrayList<>();
                        for (int j = 0; j < assetArr.length(); j++) {
                            JSONObject asset = assetArr.getJSONObject(j);
                            String image = asset.getString("image");
                            JSONArray shapeArr = asset.getJSONArray("shape");
                            ArrayList<ShapeCell> shapeCells = new ArrayList<>();
                            for (int k = 0; k < shapeArr.length(); k++) {
                                JSONObject shape = shapeArr.getJSONObject(k);
                                shapeCells.add(new ShapeCell((float) shape.getDouble("size"), shape.getBoolean("left"), shape.getBoolean("top"), shape.getBoolean("right"), shape.getBoolean("bottom"), (float) shape.getDouble("x"), (float) shape.getDouble("y"), (float) shape.getDouble("width"), (float) shape.getDouble("height")));
                            }
                            // A layout's image path is the template's src joined directly to its
                            // image name, with no separator added.
                            assetItems.add(new AssetItem(src + image, shapeCells));
                        }
                        presets.add(new Template(name, number, src, assetItems));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < presets.size(); i++) {
                    Log.i("jj", "run: " + presets.get(i).getName() + " " + presets.get(i).getNumber() + " " + presets.get(i).getAssets().size() + " " + presets.get(i).getSrc());
                }

                // Message 0 is posted even when parsing stopped early, so the handler goes on with
                // whatever templates exist.
                Message message = new Message();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        });
        t.start();
    }

    /**
     * Used by onPause and before export; does nothing until the views exist.
     */
    private void pauseVideos() {
        if (videoViews != null) {
            for (CVideoView videoView : videoViews) {
                videoView.pause();
            }
        }
    }

    /**
     * Created in setupUi; the colour and image listeners set its LUT flag, and the create button
     * starts the export through it.
     */
    private VideoExporter videoExporter;

    /**
     * Reads the paths and times extras, sizes the per-clip arrays to the clip count, then binds
     * views, listeners and UI in that order; the paths extra must be present, since its size is
     * read at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        loadInterstitialAd();

        context = this;
        app = MyApplication.getInstance();
        videoPaths = new ArrayList<>();
        durations = new ArrayList<>();
        videoPaths = getIntent().getStringArrayListExtra("paths");
        durations = getIntent().getStringArrayListExtra("times");
        Log.i("jj", "onCreate: " + videoPaths.size());
        clipCount = videoPaths.size();
        heightDeltas = new int[clipCount];
        widthDeltas = new int[clipCount];
        clipStates = new int[clipCount];
        clipFlags = new int[clipCount];
        bindViews();
        bindListeners();
        setupUi();
        // Cleared after setupUi so that onResume starts the chosen music; the flag is static and
        // read by onResume as well.
        VideoExporter.isExporting = false;
        Log.i("jj", "onCreate: " + VideoExporter.isExporting);
    }

    /**
     * Resumes the clips and, unless an export is running, the chosen song.
     */
    @Override
    protected void onResume() {
        super.onResume();
        restartVideos();
        if (!VideoExporter.isExporting) playMusic();
    }

    /**
     * The view list is replaced with an empty one after pausing, and the music player is released
     * and nulled so later calls skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoViews != null) {
            for (CVideoView videoView : videoViews) {
                videoView.pause();
            }
            videoViews = new ArrayList<>();
        }
        pauseMusic();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Pauses both clips and music; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseVideos();
        pauseMusic();
    }

    /**
     * Closes the options panel first; only a back press with it hidden leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (configLayout.getVisibility() == View.VISIBLE) {
            configLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Panel buttons switch which strip shows inside configLayout, each showing the parts it uses
     * and hiding the ones it does not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout:
                if (configLayout.getVisibility() != View.VISIBLE) {
                    configLayout.setVisibility(View.VISIBLE);
                }
                if (optionPanel.getVisibility() == View.VISIBLE) {
                    optionPanel.setVisibility(View.GONE);
                }
                if (listLayout.getVisibility() != View.VISIBLE) {
                    listLayout.setVisibility(View.VISIBLE);
                }
                if (presetRecycler.getVisibility() != View.VISIBLE) {
                    presetRecycler.setVisibility(View.VISIBLE);
                }
                if (colorRecycler.getVisibility() == View.VISIBLE) {
                    colorRecycler.setVisibility(View.GONE);
                }
                if (imageRecycler.getVisibility() == View.VISIBLE) {
                    imageRecycler.setVisibility(View.GONE);
                }
                if (borderConfirmPanel.getVisibility() == View.VISIBLE) {
                    borderConfirmPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_background:
                if (configLayout.getVisibility() != View.VISIBLE) {
                    configLayout.setVisibility(View.VISIBLE);
                }
                if (listLayout.getVisibility() == View.VISIBLE) {
                    listLayout.setVisibility(View.GONE);
                }
                if (optionPanel.getVisibility() != View.VISIBLE) {
                    optionPanel.setVisibility(View.VISIBLE);
                }
                if (borderConfirmPanel.getVisibility() == View.VISIBLE) {
                    borderConfirmPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_music:
                // The picked song returns through onActivityResult with request code 101.
                startActivityForResult(new Intent(this, SongEditActivity.class), 101);
                break;
            case R.id.ll_border:
                if (configLayout.getVisibility() != View.VISIBLE) {
                    configLayout.setVisibility(View.VISIBLE);
                }
                if (optionPanel.getVisibility() == View.VISIBLE) {
                    optionPanel.setVisibility(View.GONE);
                }
                if (listLayout.getVisibility() == View.VISIBLE) {
                    listLayout.setVisibility(View.GONE);
                }
                if (borderConfirmPanel.getVisibility() != View.VISIBLE) {
                    borderConfirmPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_close:
                // With the panel already hidden, the tap is ignored.
                if (configLayout.getVisibility() == View.VISIBLE) {
                    configLayout.setVisibility(View.INVISIBLE);
                } else {
                    return;
                }
                break;
            case R.id.ll_color:
                if (configLayout.getVisibility() != View.VISIBLE) {
                    configLayout.setVisibility(View.VISIBLE);
                }
                if (optionPanel.getVisibility() == View.VISIBLE) {
                    optionPanel.setVisibility(View.GONE);
                }
                if (listLayout.getVisibility() != View.VISIBLE) {
                    listLayout.setVisibility(View.VISIBLE);
                }
                if (colorRecycler.getVisibility() != View.VISIBLE) {
                    colorRecycler.setVisibility(View.VISIBLE);
                }
                if (presetRecycler.getVisibility() == View.VISIBLE) {
                    presetRecycler.setVisibility(View.GONE);
                }
                if (imageRecycler.getVisibility() == View.VISIBLE) {
                    imageRecycler.setVisibility(View.GONE);
                }
                if (borderConfirmPanel.getVisibility() == View.VISIBLE) {
                    borderConfirmPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_create:
                pauseVideos();
                pauseMusic();
                // With the LUT flag off, gridLayout is hidden so the snapshot of contentLayout
                // holds only the background, then shown again; the file, saved under the app name
                // with spaces removed plus /background, becomes the exporter's overlay.
                if (!videoExporter.isLutEnabled()) {
                    gridLayout.setVisibility(View.GONE);
                    File file = ImageSaver.getInstance(context).save(captureView(contentLayout), getString(R.string.app_name).replace(" ", "") + "/background");
                    gridLayout.setVisibility(View.VISIBLE);
                    videoExporter.setOverlayPath(file.getAbsolutePath());
                }
                videoExporter.makeVideo(videoPaths, videoViews, totalDuration);
                Log.i("jj", "onClick: " + totalDuration);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the 0 to 100 progress into a border value sv from 0 to 0.1, so the default 50 gives
     * 0.05; flagged sides of each cell move and grow by the gap between sv and the cell's own
     * size, in pixels.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float sv = (float) progress / seekBar.getMax() / 10.0F;
        switch (seekBar.getId()) {
            case R.id.sb_outer:
                // Move and resize each cell on its flagged sides to follow the border size
                if (videoViews != null) {
                    int screenWidth = ScreenSize.screenWidth;
                    for (int i = 0; i < videoViews.size(); i++) {
                        ShapeCell shapeCell = currentFrame.getShapes().get(i);
                        CVideoView view = videoViews.get(i);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        int width = params.width;
                        int height = params.height;
                        int x = params.leftMargin;
                        int y = params.topMargin;

                        // Sides without a flag keep the current margins.
                        int moveLeft = x, moveTop = y;
                        int disLeft = 0, disTop = 0;

                        if (shapeCell.isLeft()) {
                            // On a 1000-pixel screen, a cell with x 0.1 and size 0.05 at sv 0.08
                            // gets its left edge at about 70 pixels and widens by about 30 minus
                            // the stored offset; float truncation can give 69 or 29.
                            moveLeft = (int) ((shapeCell.getX() + shapeCell.getSize() - sv) * screenWidth);
                            disLeft = (int) ((sv - shapeCell.getSize()) * screenWidth) - widthDeltas[i];
                            // A cell flagged on both sides leaves the stored offset for the right
                            // branch, so both sides add the same difference and the cell widens
                            // twice as much.
                            if (!shapeCell.isRight()) {
                                widthDeltas[i] = (int) ((sv - shapeCell.getSize()) * screenWidth);
                            }
                            width += disLeft;
                        }

                        if (shapeCell.isTop()) {
                            // The top side mirrors the left, using y and heightDeltas.
                            moveTop = (int) ((shapeCell.getY() + shapeCell.getSize() - sv) * screenWidth);
                            disTop = (int) ((sv - shapeCell.getSize()) * screenWidth) - heightDeltas[i];
                            if (!shapeCell.isBottom()) {
                                heightDeltas[i] = (int) ((sv - shapeCell.getSize()) * screenWidth);
                            }
                            height += disTop;
                        }

                        if (shapeCell.isRight()) {
                            int disRight = (int) ((sv - shapeCell.getSize()) * screenWidth) - widthDeltas[i];
                            widthDeltas[i] = (int) ((sv - shapeCell.getSize()) * screenWidth);
                            width += disRight;
                        }

                        if (shapeCell.isBottom()) {
                            int disBottom = (int) ((sv - shapeCell.getSize()) * screenWidth) - heightDeltas[i];
                            heightDeltas[i] = (int) ((sv - shapeCell.getSize()) * screenWidth);
                            height += disBottom;
                        }

                        // Cells with no horizontal flag keep their width, and the next check does
                        // the same for height.
                        if (!shapeCell.isLeft() && !shapeCell.isRight()) {
                            width = params.width;
                        }

                        if (!shapeCell.isTop() && !shapeCell.isBottom()) {
                            height = params.height;
                        }

                        params.leftMargin = moveLeft;
                        params.topMargin = moveTop;
                        params.width = width;
                        params.height = height;
                        // The view receives the new size through fitToView and setViewSize as well
                        // as the params, as in applyPreset.
                        view.fitToView(params.width, params.height);
                        view.setViewSize(params.width, params.height);
                        view.setLayoutParams(params);
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Draws v into a new ARGB_8888 bitmap of its current size after laying it out at its
     * layout-param size; the view must already have a non-zero size, since createBitmap rejects
     * zero dimensions.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        return b;
    }

    private MediaPlayer musicPlayer;

    /**
     * Replaces the player with one for the picked song's URI and starts it looping; does nothing
     * when the app config is null.
     */
    private void prepareMusic() {
        AppConfig appConfig = app.getAppConfig();
        if (appConfig != null) {
            Uri uri = Uri.parse(appConfig.musicUrl);
            // A song picked earlier gives its player up for the new one.
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            // MediaPlayer.create returns an already prepared player, or null if the source cannot
            // be opened.
            musicPlayer = MediaPlayer.create(this, uri);
            musicPlayer.setLooping(true);
            playMusic();
            try {
                musicPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts only when a player exists and is not playing, so a second call while playing does
     * nothing.
     */
    private void playMusic() {
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
        }
    }

    /**
     * Pauses only a playing player, so it is safe to call from both onPause and onDestroy.
     */
    private void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Loads an interstitial ad at creation and loads a fresh one each time the shown ad is
     * dismissed, so one can be ready after the next export.
     */
    private void loadInterstitialAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Handles the song picker result: the picked file's duration must exceed 1000 ms, so a file
     * that cannot be read, which gives 0, never replaces the current music.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Set on every successful return from the picker, even when the duration check
                    // then fails.
                    MyApplication.ready = true;
                    int duration = readDuration(new File(MyApplication.appConfig.musicUrl));
                    if (duration > 1000) {
                        Log.i("jj", "onActivityResult: " + app.getAppConfig().musicName);
                        prepareMusic();
                    }
                    break;
            }
        }
    }
}
