/*
 * Stands in for libffmpeg's ExecuteBinaryResponseHandler: the callbacks of FFmpeg.execute, called
 * on the main thread; they do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }
}
