/*
 * A test helper with two sides. make and streams run the ffmpeg and ffprobe programs found on the
 * PATH, so real files exist on disk. prepared and prepareVideo give Robolectric's media shadows
 * durations up front, so that preparing succeeds.
 */
package renvetro.videoapps.audiovideomixer;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Makes media with the ffmpeg program, reads it with ffprobe, and plays the device's part in
 * preparing it.
 */
final class Media {
    private Media() {
    }

    /** Runs `ffmpeg -y args... file` and gives the file. */
    static File make(File file, String... args) throws Exception {
        file.getParentFile().mkdirs();
        // The output comes last, after the caller's options, so make(f, "-f", "lavfi", "-i",
        // "sine=duration=5") runs ffmpeg -v error -y -f lavfi -i sine=duration=5 f.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        // inheritIO shows ffmpeg's errors in the test output, and any nonzero exit throws.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed on " + file);
        }
        return file;
    }

    /** The duration in seconds of each stream of the file, by its codec type. */
    static Map<String, Double> streams(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,duration", "-of", "csv=p=0", file.getPath()).start();
        Map<String, Double> streams = new HashMap<>();
        try (Scanner lines = new Scanner(probe.getInputStream())) {
            while (lines.hasNextLine()) {
                // csv=p=0 prints one "type,duration" line per stream, such as "video,4.000000"; a
                // second stream of the same type replaces the first in the map.
                String[] stream = lines.nextLine().split(",");
                streams.put(stream[0], Double.parseDouble(stream[1]));
            }
        }
        return streams;
    }

    /** A player that knows the file's duration and has prepared it, as a device's would. */
    static MediaPlayer prepared(String path, int durationMs) throws Exception {
        // The info is registered for this exact path before prepare, so prepare finds it and
        // reports durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    /** Tells the video view that its video is prepared. */
    static void prepareVideo(VideoView videoView, int durationMs) throws Exception {
        MediaPlayer player = prepared(shadowOf(videoView).getVideoPath(), durationMs);
        // The view must already have a path and a prepared listener; the listener receives a
        // player prepared on that path.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }
}
