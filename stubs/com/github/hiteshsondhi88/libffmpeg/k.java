// Stand-in for com.github.hiteshsondhi88.libffmpeg.k, the handler that e.a(k) reports to once it
// has checked whether ffmpeg can be run. Callers override the methods they need.
package com.github.hiteshsondhi88.libffmpeg;

public class k {
    // ffmpeg can't be run here.
    public void a() {
    }

    // ffmpeg is ready.
    public void b_() {
    }
}
