/*
 * Stands in for libffmpeg's LoadBinaryResponseHandler: an FFmpegLoadBinaryResponseHandler whose
 * callbacks do nothing, for callers to override.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }
}
