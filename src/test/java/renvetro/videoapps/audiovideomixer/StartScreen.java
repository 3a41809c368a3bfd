/*
 * Drives the add-audio screen once with a real video file and saves what it draws. The video's
 * duration comes from ffprobe, so the prepared callback sees the file's true length.
 */
package renvetro.videoapps.audiovideomixer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, not a test: Android's part, played by Robolectric. It opens the add-audio screen on
 * the video given as -Dsong=..., prepares the video as a device does, and writes a PNG of the
 * window under target/. Run it alone: mvn test -Dtest=StartScreen -Dsong=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        // Made absolute, so the screen gets a full path whatever the working directory is.
        String song = new File(System.getProperty("song")).getAbsolutePath();
        markAddAudioInVideoActivity activity = Robolectric.buildActivity(markAddAudioInVideoActivity.class,
                new Intent().putExtra("song", song)).setup().get();
        // Seconds become whole milliseconds by truncation, so 4.0009 s gives 4000; the file needs
        // a video stream, or the lookup gives null.
        Media.prepareVideo(markAddAudioInVideoActivity.videoView, (int) (1000 * Media.streams(new File(song)).get("video")));
        // Lets main-thread work posted by the prepare step run before drawing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View window = activity.getWindow().getDecorView();
        // With the configured 360 by 640 dp at xxhdpi's 3x density, the window is about 1080 by
        // 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
