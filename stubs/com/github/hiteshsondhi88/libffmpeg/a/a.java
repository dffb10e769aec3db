// Stand-in for com.github.hiteshsondhi88.libffmpeg.a.a, thrown by e.a(String[], d) while an
// earlier command is still running.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
