/*
 * Stands in for libffmpeg's FFmpegLoadBinaryResponseHandler: the callbacks of FFmpeg.loadBinary,
 * called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    void onFinish();

    void onFailure();

    void onSuccess();
}
