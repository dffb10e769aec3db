// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg, the ffmpeg runner. The served library runs
// its own Android device binaries; this one runs the host's ffmpeg found on the PATH. Every report
// to the handlers is posted to the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, whereas the library keeps it to find its binary. The single
     * shared instance means that the running flag guards every caller.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // Runs "ffmpeg -version" to check that ffmpeg is there and works.
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean ready;
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            readOutput(process.getInputStream(), null);
            ready = process.waitFor() == 0;
        } catch (IOException ex) {
            throw new FFmpegNotSupportedException("ffmpeg can't be run: " + ex.getMessage());
        } catch (InterruptedException ex) {
            ready = false;
        }
        final boolean result = ready;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    // Starts ffmpeg with exactly these arguments on a thread of its own.
    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                boolean success = false;
                String output;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // Nothing is written to ffmpeg, so its questions (such as whether to overwrite
                    // the output) get a no instead of waiting forever.
                    process.getOutputStream().close();
                    output = readOutput(process.getInputStream(), handler);
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException ex) {
                    output = String.valueOf(ex.getMessage());
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final boolean result = success;
                final String message = output;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    // Reads the output to its end and returns it whole. With a handler, each non-empty piece
    // between carriage returns or newlines is also posted to its onProgress.
    private String readOutput(InputStream stream, final ExecuteBinaryResponseHandler handler) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder output = new StringBuilder();
        StringBuilder piece = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            output.append(buffer, 0, count);
            for (int i = 0; i < count; i++) {
                char c = buffer[i];
                if (c == '\r' || c == '\n') {
                    postPiece(piece, handler);
                } else {
                    piece.append(c);
                }
            }
        }
        postPiece(piece, handler);
        reader.close();
        return output.toString();
    }

    private void postPiece(StringBuilder piece, final ExecuteBinaryResponseHandler handler) {
        if (handler != null && piece.length() > 0) {
            final String message = piece.toString();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onProgress(message);
                }
            });
        }
        piece.setLength(0);
    }
}
