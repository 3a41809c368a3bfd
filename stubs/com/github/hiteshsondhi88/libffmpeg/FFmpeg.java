/*
 * Stand-in for the FFmpegAndroid library's FFmpeg, whose bundled Android binaries cannot run here:
 * each command goes to the ffmpeg program of this machine (Debian's package) instead.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /**
     * The context is ignored; every caller shares one instance.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * There is no binary to load: this tells whether the machine's ffmpeg runs.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException, unlike the library, which throws it for a
        // device it has no binary for; a failure comes through onFailure instead.
        try {
            if (new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0) {
                handler.onSuccess();
                return;
            }
        } catch (Exception e) {
            // reported below as a failure
        }
        handler.onFailure();
    }

    /**
     * Runs `ffmpeg args...` in the background. The handler is called on the main thread: onStart,
     * onProgress for each line that ffmpeg prints, onSuccess or onFailure with the whole output,
     * then onFinish. The command counts as ended before onSuccess or onFailure.
     */
    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            // Stays -1 if starting or reading fails, so that case goes to onFailure with the
            // exception text.
            int exitCode = -1;
            try {
                // Stderr is merged because ffmpeg logs there, so onProgress gets those lines.
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // Closing stdin keeps ffmpeg from waiting on input.
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e);
            }
            final boolean success = exitCode == 0;
            final String result = output.toString();
            mainHandler.post(() -> {
                running = false;
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}
