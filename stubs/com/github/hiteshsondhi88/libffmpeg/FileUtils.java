/*
 * Stands in for libffmpeg's FileUtils (package-private there, public here): getFFmpeg gives the
 * path of the ffmpeg binary, here Debian's ffmpeg found on the PATH.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * Null when no executable ffmpeg is on the PATH.
     */
    public static String getFFmpeg(Context context) {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "/usr/bin" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
