// Stand-in for com.github.hiteshsondhi88.libffmpeg.a.b, thrown by e.a(k) when ffmpeg can't be run
// at all.
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
