// Stand-in for com.github.hiteshsondhi88.libffmpeg.d, the handler that e.a(String[], d) reports a
// command's run to, always on the main thread. Callers override the methods they need.
package com.github.hiteshsondhi88.libffmpeg;

public class d {
    // The command has started.
    public void b() {
    }

    // One piece of ffmpeg's progress output.
    public void c(String message) {
    }

    // ffmpeg exited with status 0; message is its whole output.
    public void b(String message) {
    }

    // ffmpeg failed or couldn't be started; message is its output or the error.
    public void a(String message) {
    }

    // Last report of every command.
    public void c_() {
    }
}
