/*
 * Renders a square collage video with ffmpeg from two to four input files. Each input is scaled,
 * cropped and placed where its CVideoView sits on screen, and a looped audio track can be added.
 * makeVideo builds the output path and a filter graph over a blank canvas, which is either tinted
 * by lutrgb or topped with an overlay image, then starts the asynchronous run through
 * runVideoCommand. When MediaUtils.audioEnabled is set, makeVideo first builds audio.mp3
 * synchronously, the first pass writes a temporary video, and its success handler calls
 * muxAudioVideo to copy both streams into outputFile. The steps share outputFile, tempVideoPath,
 * audioFile and durationMs, so setDuration and setListener belong before makeVideo.
 */
package brasalia.videocollage.export;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import brasalia.videocollage.R;
import brasalia.videocollage.custom.CVideoView;
import brasalia.videocollage.custom.LoadingDialog;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.ImageSaver;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.util.ScreenSize;

/**
 * One instance holds the state of one export at a time: makeVideo fills the fields that the
 * asynchronous callbacks read later.
 */
public class VideoExporter {

    /**
     * Folder that makeVideo writes the final video into: the external storage root, then the app
     * name with its spaces removed, then Video.
     */
    public static String outputDir;
    /**
     * Set to true at the start of makeVideo; it is static, so every instance shares it.
     */
    public static boolean isExporting;
    /**
     * Color as "r:g:b" decimal channels, used as the lutrgb options; it is white, "255:255:255",
     * until setColorHex changes it.
     */
    private String colorFilter;
    private FFmpeg ffmpeg;
    /**
     * The argument array last handed to ffmpeg, either the collage command or the mux command.
     */
    private String[] lastCommand;
    /**
     * Clip length in milliseconds: it sets the -t limit and is the denominator of the progress
     * percent.
     */
    private int durationMs = 5000;
    private LoadingDialog progressDialog;
    private String[] inputArgs;
    private String[] filterArgs;
    private String outputFile;
    /**
     * Chooses between tinting the canvas with lutrgb and stacking the overlay image; makeVideo
     * applies only one of the two.
     */
    private boolean lutEnabled;
    private String overlayPath;
    private ExportListener listener;
    private File audioFile;
    private File audioListFile;
    /**
     * File the collage pass writes: the temp file when audio is on, otherwise the same path as
     * outputFile.
     */
    private String tempVideoPath;
    private String audioInput;
    /**
     * Reused across exports; makeVideo clears it before filling it again.
     */
    private ArrayList<String> commandArgs = new ArrayList<>();

    public Context context;

    /**
     * Starts loading the ffmpeg binary at once, so a device without support sees the dialog as
     * soon as the exporter is made.
     */
    public VideoExporter(Context context) {
        this.context = context;
        loadFfmpeg();
        progressDialog = new LoadingDialog(context);
        setColorFilter(Color.WHITE);
    }

    /**
     * Runs the collage command asynchronously; ffmpeg reports through the handler, which drives
     * the progress dialog and then either finishes the export or hands over to the mux step.
     */
    private void runVideoCommand(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {

                    // When MediaUtils.audioEnabled is set, the file just written is only the silent
                    // temp video, and the mux step produces outputFile.
                    if (MediaUtils.audioEnabled) {
                        muxAudioVideo();
                    } else {
                        Toast.makeText(context, "Done! Video save in folder " + context.getString(R.string.app_name), Toast.LENGTH_SHORT).show();

                        ImageSaver.getInstance(context).addToGallery(outputFile);

                        // listener is called without a null check, so setListener must come before
                        // an export succeeds.
                        listener.onExportFinished(outputFile);
                    }

                }

                @Override
                public void onProgress(String s) {
                    Log.e("jj", "onProgress: " + s);

                    StringBuilder size = new StringBuilder("\nSize: ");
                    StringBuilder time = new StringBuilder("\nTime: ");
                    float totalTime = durationMs;
                    float currentTime = 0;
                    // parse ffmpeg's "time=" output into seconds
                    if (s.contains("frame=")) {
                        String[] logArr = s.split(" ");
                        for (int i = 0; i < logArr.length; i++) {
                            if (logArr[i].contains("time")) {
                                time.append(logArr[i].replace("=00:", "=").replace("time=", ""));

                                // Stripping "=00:" drops a zero hour field, so "time=00:01:05.00"
                                // becomes "01:05.00", takes the two-part branch and gives 65 s; a
                                // non-zero hour keeps three parts.
                                String strTime = logArr[i].replace("=00:", "=").replace("time=", "");
                                String[] timeArr = strTime.split(":");
                                if (timeArr.length == 2) {
                                    currentTime += Float.parseFloat(timeArr[1]) + Float.parseFloat(timeArr[0]) * 60;
                                } else if (timeArr.length == 3) {
                                    currentTime += Float.parseFloat(timeArr[2]) + Float.parseFloat(timeArr[1]) * 60 + Float.parseFloat(timeArr[0]) * 60 * 60;
                                }
                                if (i - 1 > 0) {

                                    size.append(logArr[i - 1]);
                                }
                            }


                        }

                    }
                    if (s.contains("time=")) {
                        // Worked example: with durationMs 5000, time=00:00:02.50 becomes
                        // "00:02.50", which is 2.5 s, so percent is 2.5*100000/5000 = 50. The
                        // factor 100000 covers currentTime being in seconds while totalTime is in
                        // milliseconds. A line with time= but no frame= leaves currentTime at 0
                        // and shows 00%.
                        int percent = (int) ((currentTime * 100000) / totalTime);
                        String percentText = "" + percent;
                        // Pads a single digit to two places, so 7 shows as 07%.
                        if (percentText.length() < 2) {
                            percentText = "0" + percentText;
                        }
                        progressDialog.setProgressText(percentText + "%");
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.i("jj", "onFailure: " + s);

                    Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    progressDialog.setProgressText("Exporting");
                    progressDialog.show();
                    Log.i("jj", "onStart: ");
                }

                @Override
                public void onFinish() {
                    // Closes the dialog that onStart showed.
                    progressDialog.dismiss();
                }
            });
        } catch (
                FFmpegCommandAlreadyRunningException e) {
            // a command is already running: this one is not run
            Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * FFmpeg.getInstance returns the library's shared object, and loadBinary prepares the binary
     * for this device; a failure report and an unsupported device both end in the same blocking
     * dialog.
     */
    private void loadFfmpeg() {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * Splits a packed color into its 0-255 channels; Color.RED gives "255:0:0".
     */
    private void setColorFilter(int rgb) {
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);

        colorFilter = red + ":" + green + ":" + blue;
    }


    /**
     * Same handler logic as runVideoCommand, but here success always ends the export, since this
     * run writes outputFile with audio included.
     */
    private void runMuxCommand(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {

                    Toast.makeText(context, "Done! Video save in folder " + context.getString(R.string.app_name), Toast.LENGTH_SHORT).show();

                    ImageSaver.getInstance(context).addToGallery(outputFile);

                    listener.onExportFinished(outputFile);
                }

                @Override
                public void onProgress(String s) {

                    Log.e("jj", "onProgress:Audio " + s);
                    StringBuilder size = new StringBuilder("\nSize: ");
                    StringBuilder time = new StringBuilder("\nTime: ");
                    float totalTime = durationMs;
                    float currentTime = 0;
                    // parse ffmpeg's "time=" output into seconds
                    if (s.contains("frame=")) {
                        String[] logArr = s.split(" ");
                        for (int i = 0; i < logArr.length; i++) {
                            if (logArr[i].contains("time")) {
                                time.append(logArr[i].replace("=00:", "=").replace("time=", ""));

                                String strTime = logArr[i].replace("=00:", "=").replace("time=", "");
                                String[] timeArr = strTime.split(":");
                                if (timeArr.length == 2) {
                                    currentTime += Float.parseFloat(timeArr[1]) + Float.parseFloat(timeArr[0]) * 60;
                                } else if (timeArr.length == 3) {
                                    currentTime += Float.parseFloat(timeArr[2]) + Float.parseFloat(timeArr[1]) * 60 + Float.parseFloat(timeArr[0]) * 60 * 60;
                                }
                                if (i - 1 > 0) {

                                    size.append(logArr[i - 1]);
                                }
                            }


                        }

                    }
                    if (s.contains("time=")) {
                        int percent = (int) ((currentTime * 100000) / totalTime);
                        String percentText = "" + percent;
                        if (percentText.length() < 2) {
                            percentText = "0" + percentText;
                        }
                        progressDialog.setProgressText(percentText + "%");
                    }
                }

                @Override
                public void onFailure(String s) {

                    Log.i("jj", "onFailure: " + s);

                    Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {

                    progressDialog.setProgressText("Exporting");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (
                FFmpegCommandAlreadyRunningException e) {
            // a command is already running: this one is not run
            Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so context must be
     * an Activity or the cast throws.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.device_not_supported))
                .setMessage(context.getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds audio.mp3 by writing a concat list that repeats MyApplication.appConfig.audioPath
     * until it covers durationSeconds, then runs the ffmpeg binary directly and waits for it, so
     * makeVideo blocks until this returns.
     */
    private void joinAudio(int durationSeconds) {
        // Both files are deleted first because appendAudioEntry only appends, and an old list
        // would carry its entries into this export.
        audioListFile = new File(MediaUtils.rootFolder, "audio.txt");
        audioFile = new File(MediaUtils.rootFolder, "audio.mp3");
        if (audioFile.exists()) {
            audioFile.delete();
        }
        if (audioListFile.exists()) {
            audioListFile.delete();
        }
        int index = 0;
        // repeat the audio track until it covers the video duration
        while (true) {
            Log.e("audio file log", String.format("file '%s'", MyApplication.appConfig.audioPath));

            // Each line takes the concat demuxer form file '<path>'.
            appendAudioEntry(String.format("file '%s'", MyApplication.appConfig.audioPath));
            Log.e("audio", index + " is D  " + (durationSeconds * 1000f) + "___" + (MyApplication.appConfig.audioDuration * index));
            // The check uses audioDuration*index while index+1 entries are already written, so the
            // list ends one copy past the first multiple that reaches the video length. Example: a
            // 10 s video and a 4000 ms track stop at index 3 (12000 >= 10000) with four entries,
            // 16 s of audio; the mux trims the excess with -shortest. For a non-zero durationSeconds,
            // audioDuration must be positive or the loop does not end.
            if (durationSeconds * 1000f <= MyApplication.appConfig.audioDuration * index) {

                Log.i("jj", "joinAudio:1 " + index);
                Process process = null;
                try {
                    Log.e("audio process", audioListFile.getAbsolutePath()
                            + " original file" + audioFile.getAbsolutePath());


                    // -f concat with -safe 0 lets the list hold absolute paths, and -c copy joins
                    // the copies without re-encoding.
                    process = Runtime.getRuntime().exec(new String[]
                            {FileUtils.getFFmpeg(context), "-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()});
                    // Reading stderr until the process ends keeps its output pipe drained while it
                    // runs.
                    while (!MediaUtils.isProcessFinished(process)) {
                        @SuppressWarnings("resource")
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            Log.i("audio", line);
                        }

                    }
                    // Leaves the loop once the join has run; when exec throws, the break after
                    // finally leaves it too, so the loop ends at the first index that passes the
                    // duration check either way.
                    break;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.e("audio", "io", ex);
                } finally {


                    MediaUtils.destroyProcess(process);


                }
                break;
            }

            index++;
        }
    }

    /**
     * Appends one line to rootFolder/audio.txt, creating the folder and the file when they are
     * absent; each call reopens the file in append mode, and IO errors are only printed.
     */
    public static void appendAudioEntry(String absoluteAudioPath) {
        if (!new File(MediaUtils.rootFolder).exists()) {
            new File(MediaUtils.rootFolder).mkdirs();
        }
        File audioListFile = new File(MediaUtils.rootFolder, "audio.txt");
        Log.d("FFMPEG", "File append audio " + absoluteAudioPath);
        if (!audioListFile.exists()) {
            try {
                audioListFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(audioListFile, true));
            buf.append(absoluteAudioPath);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the collage pass's onSuccess, once tempVideoPath holds the silent video and
     * audioFile holds the joined track.
     */
    private void muxAudioVideo() {
        lastCommand = new String[0];

        if (MediaUtils.audioEnabled) {
            audioInput = " -i " + audioFile.getAbsolutePath();
        }
        if (new File("/storage/emulated/0/v.mp4").exists()) {
            new File("/storage/emulated/0/v.mp4").delete();
        }
        // Takes video from input 0 and audio from input 1 and copies both without re-encoding;
        // -shortest ends the file with whichever stream finishes first, trimming surplus audio.
        lastCommand = new String[]{"-y", "-i", tempVideoPath, "-i", audioFile.getAbsolutePath(), "-map", "0:v", "-map", "1:a", "-c", "copy", "-shortest", outputFile};
        runMuxCommand(lastCommand);
    }

    /**
     * Milliseconds; makeVideo reads it for -t, and both progress handlers read it.
     */
    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Accepts any string Color.parseColor takes, so "#00FF00" gives "0:255:0"; a string it cannot
     * parse throws IllegalArgumentException.
     */
    public void setColorHex(String color) {
        setColorFilter(Color.parseColor(color));
    }

    /**
     * Receives the final video path after it has been added to the gallery.
     */
    public interface ExportListener {
        void onExportFinished(String outputPath);
    }

    /**
     * duration is in milliseconds and only sizes the audio; the video length comes from
     * durationMs, which setDuration sets.
     */
    public void makeVideo(ArrayList<String> images, ArrayList<CVideoView> videos, int duration) {
        isExporting = true;
        if (MediaUtils.audioEnabled) {
            // Integer division truncates, so 10500 ms becomes 10 s for the audio check.
            joinAudio(duration / 1000);
            Log.i("jj", "makeVideo: " + audioFile.getAbsolutePath());
        }
        // The screen width is used for both sides, giving a square canvas as wide as the screen.
        int backgroundWidth = ScreenSize.screenWidth;
        int backgroundHeight = ScreenSize.screenWidth;

        outputDir = "/storage/emulated/0/" + context.getString(R.string.app_name).replace(" ", "") + "/Video/";
        File outputFolder = new File(outputDir);
        if (!outputFolder.exists()) {
            boolean created = outputFolder.mkdirs();
            if (!created) {
                Toast.makeText(context, "Failed to create directory", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The timestamped name VID_yyyyMMdd_HHmmss.mp4 keeps exports from overwriting each other
        // unless two start in the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        Date resultdate = new Date();
        String videoPath = outputDir + "VID" + sdf.format(resultdate) + ".mp4";
        outputFile = videoPath;

        String sizeArg = "size=" + backgroundWidth + "x" + backgroundHeight;
        String scaleArg = "";
        String argInput;
        StringBuilder argImages = new StringBuilder();
        StringBuilder scaleImgArr = new StringBuilder();
        StringBuilder overlayImgArr = new StringBuilder();

        String lutArg = "";
        String overlayFilter = "";
        String inputOverlay = "";
        // The tint goes onto the blank canvas before any input is drawn. Without it, the overlay
        // image becomes input number images.size(), the index after the collage inputs, and is
        // drawn first at 0:0.
        if (lutEnabled) {

            lutArg = ",lutrgb=" + colorFilter;

        } else {
            inputOverlay = "-i " + this.overlayPath;
            overlayFilter = "[" + images.size() + ":v]overlay=0:0[background];[background]";
        }
        // Each overlay chains onto the previous result. For two inputs plus the overlay image the
        // string becomes
        // [base][2:v]overlay=0:0[background];[background][p0]overlay=x0:y0[q0];[q0][p1]overlay=x1:y1[out].
        overlayImgArr.append("[base]" + overlayFilter);

        for (int i = 0; i < images.size(); i++) {
            argImages.append(" -i ");
            argImages.append(images.get(i));

            // videos is read with the same index as images, so it needs at least as many entries.
            CVideoView videoView = videos.get(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // Dividing and then multiplying by the same width gives back the margin, so 300 px of
            // 1080 stays 300 and positions are screen pixels on the screen-sized canvas.
            int overlayPosX = (int) ((layoutParams.leftMargin / (float) backgroundWidth) * backgroundWidth);
            int overlayPosY = (int) ((layoutParams.topMargin / (float) backgroundHeight) * backgroundHeight);

            int scaleWidth = (int) ((layoutParams.width / (float) backgroundWidth) * backgroundWidth);
            int scaleHeight = (int) ((layoutParams.height / (float) backgroundHeight) * backgroundHeight);

            Log.i("jj", "makeVideo:width " + layoutParams.width + ":" + layoutParams.height);
            Log.i("jj", "makeVideo: " + videoView.getScaledVideoWidth() + ":" + videoView.getScaledVideoHeight());
            Log.i("jj", "makeVideo:pivot " + videoView.getVideoX() + ":" + videoView.getVideoY());
            // Scales to the view width and the view's scaled video height, then crops a view-sized
            // window at getVideoX, getVideoY, so the crop offsets are in scaled-video pixels.
            scaleArg = "scale=" + (layoutParams.width) + ":" + (videoView.getScaledVideoHeight());

            // For input 0 this appends [0:v]scale=W:H[sc0];[sc0]crop=w:h:x:y[p0]; the overlay
            // chain picks up the pN label.
            scaleImgArr.append("[").append(i).append(":v]").append(scaleArg).append("[sc").append(i).append("];").append("[sc").append(i).append("]").append("crop=" + scaleWidth + ":" + scaleHeight + ":" + videoView.getVideoX() + ":" + videoView.getVideoY()).append("[p").append(i).append("];");

            // Only the last overlay is labeled [out], the stream that -map selects.
            if (i == images.size() - 1) {
                overlayImgArr.append("[p").append(i).append("]overlay=").append(overlayPosX).append(":").append(overlayPosY).append("[out]");
            } else {
                overlayImgArr.append("[p").append(i).append("]overlay=").append(overlayPosX).append(":").append(overlayPosY).append("[q").append(i).append("];");
                overlayImgArr.append("[q").append(i).append("]");
            }
        }

        // inputArgs is set only for two, three or four inputs, and their order fixes the indexes 0
        // to n-1 that the graph uses.
        if (images.size() == 4) {
            inputArgs = new String[]{
                    "-y", //overwrite old file
                    "-i",
                    images.get(0),
                    "-i",
                    images.get(1),
                    "-i",
                    images.get(2),
                    "-i",
                    images.get(3)
            };
        } else if (images.size() == 3) {
            inputArgs = new String[]{
                    "-y", //overwrite old file
                    "-i",
                    images.get(0),
                    "-i",
                    images.get(1),
                    "-i",
                    images.get(2)

            };
        } else if (images.size() == 2) {
            inputArgs = new String[]{"-y",
                    "-i",
                    images.get(0),
                    "-i",
                    images.get(1)
            };
        }

        // With audio on, the collage goes to a fresh tempVideo.mp4 under MediaUtils.tempPath,
        // while outputFile, already set above, stays the mux target.
        if (MediaUtils.audioEnabled) {
            if (!new File(MediaUtils.rootFolder).exists()) {
                new File(MediaUtils.rootFolder).mkdirs();
            }
            if (!new File(MediaUtils.tempPath).exists()) {
                new File(MediaUtils.tempPath).mkdirs();
            }

            tempVideoPath = MediaUtils.tempPath + "/tempVideo.mp4";

            if (new File(tempVideoPath).exists()) {
                new File(tempVideoPath).delete();
            }
            videoPath = MediaUtils.tempPath + "/tempVideo.mp4";
        }

        // Without audio this is the final path, so the single pass writes outputFile directly.
        tempVideoPath = videoPath;


        if (inputOverlay != null) {
            Log.i("jj", "1makeVideo: if" + inputOverlay);
            // With the tint the canvas needs no extra input; otherwise "-i overlayPath" goes ahead
            // of -filter_complex.
            if (lutEnabled) {
                Log.i("jj", "1makeVideo: if" + lutEnabled);
                argInput = "-filter_complex nullsrc=" + sizeArg;
            } else {
                Log.i("jj", "1makeVideo: if" + lutEnabled);
                argInput = inputOverlay + " -filter_complex nullsrc=" + sizeArg;
            }
        } else {
            Log.i("jj", "1makeVideo: else");
            argInput = "-filter_complex nullsrc=" + sizeArg;
        }
        // The nullsrc canvas, with its optional tint, is labeled [base], where overlayImgArr
        // starts.
        String imgCmd = argInput + lutArg + "[base];" + scaleImgArr.toString() + overlayImgArr.toString();
        // -map [out] keeps only the graph result, so this pass writes video with no audio, and -t
        // cuts it to durationMs.
        String cmd = imgCmd
                + " -map [out] -c:v libx264" +
                " -t " + MediaUtils.formatDuration(durationMs) +
                " -threads 14" +
                " -preset ultrafast " +
                tempVideoPath;
        // Splitting on spaces turns the string into arguments, so the overlay and output paths
        // must contain no spaces; the graph itself has none.
        filterArgs = cmd.split(" ");
        // Image inputs come before the filter arguments, which fixes the input numbering the
        // filter graph relies on. A list left from an earlier export is dropped first.
        commandArgs.clear();
        Collections.addAll(commandArgs, inputArgs);
        Collections.addAll(commandArgs, filterArgs);
        lastCommand = new String[commandArgs.size()];
        lastCommand = commandArgs.toArray(lastCommand);
        for (int i = 0; i < lastCommand.length; i++) {
            Log.i("jj", "makeVideo: " + lastCommand[i]);
        }
        // Returns at once; the export completes in the handler callbacks.
        runVideoCommand(lastCommand);
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setLutEnabled(boolean enabled) {
        this.lutEnabled = enabled;
    }

    public boolean isLutEnabled() {
        return lutEnabled;
    }

    /**
     * Read only when makeVideo runs with lutEnabled false.
     */
    public void setOverlayPath(String overlayPath) {
        this.overlayPath = overlayPath;
    }
}
