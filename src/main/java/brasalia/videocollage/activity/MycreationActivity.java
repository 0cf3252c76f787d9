package brasalia.videocollage.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.adapter.VideoGalleryAdapter;
import brasalia.videocollage.util.MediaUtils;

public class MycreationActivity extends AppCompatActivity {
    static public boolean flag = false;
    ImageView backButton;
    TextView noVideoText;
    VideoGalleryAdapter videoAdapter;
    private GridView videoGrid;
    private ProgressDialog progressDialog;
    ArrayList<String> videoPaths = new ArrayList<>();
    private boolean openedWithFlag = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // The "flag" extra is read into openedWithFlag and defaults to false when absent.
        openedWithFlag = getIntent().getBooleanExtra("flag", false);
        noVideoText = (TextView) findViewById(R.id.novideotext);
        videoGrid = (GridView) findViewById(R.id.lstList);
        backButton = (ImageView) findViewById(R.id.back);
        LoadVideosTask lt = new LoadVideosTask();
        lt.execute();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MycreationActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the spinner here keeps a dialog that is still showing from outliving the
        // activity's window when the screen closes before the task finishes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does the folder listing off the UI thread, while onPreExecute and onPostExecute run on the
     * UI thread around it.
     */
    private class LoadVideosTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MycreationActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            videoPaths.clear();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The field is replaced, not filled, so the list cleared in onPreExecute is dropped
            // and onPostExecute reads this new one.
            videoPaths = MediaUtils.listVideoPaths(new File(MediaUtils.rootFolder, "Video").getAbsolutePath());
            Log.i("jj", "doInBackground: " + new File(MediaUtils.rootFolder, "Video").getAbsolutePath());
            try {
                // A fixed half-second pause keeps the spinner up for at least that long, even when
                // the listing is instant.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            progressDialog.dismiss();
            // With no files, the message shows and the grid is made INVISIBLE, which keeps its
            // space in the layout.
            if (videoPaths.size() == 0) {
                noVideoText.setVisibility(View.VISIBLE);
                videoGrid.setVisibility(View.INVISIBLE);
            } else {
                noVideoText.setVisibility(View.GONE);
                videoAdapter = new VideoGalleryAdapter(MycreationActivity.this, videoPaths);
                videoGrid.setAdapter(videoAdapter);
            }
            // The listener reads videoPaths at tap time, so a position matches the same list that
            // was bound to the adapter.
            videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Allow passing a file:// URI to the video player on Android N and later
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(videoPaths.get(position));
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
            });
        }
    }
}
