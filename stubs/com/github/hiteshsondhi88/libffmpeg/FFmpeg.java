/*
 * Stands in for libffmpeg's FFmpeg. The served AAR runs an Android ffmpeg binary through JNI,
 * which cannot run here; this one runs Debian's ffmpeg with the given arguments on a background
 * thread and posts start, each output line as progress, success or failure by exit code, and
 * finish to the main looper.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private volatile boolean running;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Reports success when "ffmpeg -version" exits with 0.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final String binary = FileUtils.getFFmpeg(null);
        if (binary == null) {
            throw new FFmpegNotSupportedException("ffmpeg not found on PATH");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            final boolean ok = run(binary, new String[]{"-version"}, null, new StringBuilder(), null) == 0;
            main.post(() -> {
                if (ok) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            });
        }).start();
    }

    /**
     * cmd holds the arguments only; the binary is put in front of them.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            final StringBuilder output = new StringBuilder();
            final int exit = run(FileUtils.getFFmpeg(null), cmd, main, output, handler);
            // Cleared before the result is posted, so onSuccess may start the next command.
            running = false;
            main.post(() -> {
                if (exit == 0) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }

    /**
     * Returns the exit code, or -1 when the process cannot be run. stderr is merged into stdout;
     * with a handler each line is also posted as progress.
     */
    private static int run(String binary, String[] args, Handler main, StringBuilder output,
                           final ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add(binary);
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    final String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            output.append(e).append('\n');
            return -1;
        }
    }
}
