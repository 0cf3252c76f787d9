/*
 * Stands in for libffmpeg's FFmpegNotSupportedException: thrown by FFmpeg.loadBinary when no
 * ffmpeg binary is found on the PATH.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
