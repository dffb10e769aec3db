// Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler, the handler that
// FFmpeg.execute reports a command's run to, always on the main thread. Callers override the
// methods they need.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    // The command has started.
    public void onStart() {
    }

    // One piece of ffmpeg's progress output.
    public void onProgress(String message) {
    }

    // ffmpeg exited with status 0; message is its whole output.
    public void onSuccess(String message) {
    }

    // ffmpeg failed or couldn't be started; message is its output or the error.
    public void onFailure(String message) {
    }

    // Last report of every command.
    public void onFinish() {
    }
}
