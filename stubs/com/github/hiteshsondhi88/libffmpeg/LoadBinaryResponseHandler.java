// Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler, the handler that
// FFmpeg.loadBinary reports to once it has checked whether ffmpeg can be run. Callers override the
// methods they need.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    // ffmpeg can't be run here.
    public void onFailure() {
    }

    // ffmpeg is ready.
    public void onSuccess() {
    }
}
