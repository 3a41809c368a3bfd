/*
 * Robolectric tests of the add-audio flow that run real ffmpeg on real files in the emulated
 * external storage. Each test starts from openScreen, which writes a four-second test video and
 * opens the screen on it. chooseAudio then goes through the add button, the audio list and the
 * resume that brings the choice back. The screen is reached partly through static fields, such as
 * videoView, mPlayer and the sliders, and through markAddAudio's shared state. The mix tests poll
 * with waitFor until ffmpeg's success log or a toast appears.
 */
package renvetro.videoapps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import digitalphotoapps.videomeganabadle.R;
import renvetro.videoapps.model.markAddAudio;

@RunWith(RobolectricTestRunner.class)
public class markAddAudioInVideoActivityTest {
    /**
     * These must match the lengths generated below, because the shadow players know only what they
     * are told, and the slider checks expect these values.
     */
    private static final int VIDEO_MS = 4000;
    private static final int AUDIO_MS = 5000;

    private File storage;
    private ActivityController<markAddAudioInVideoActivity> controller;
    private markAddAudioInVideoActivity activity;

    @Before
    public void openScreen() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        // A 160x120 test pattern at 25 fps with a keyframe every 25 frames, which is one a second.
        File video = Media.make(new File(storage, "DCIM/clip.mp4"), "-f", "lavfi",
                "-i", "testsrc=duration=4:size=160x120:rate=25", "-g", "25", "-pix_fmt", "yuv420p");
        controller = Robolectric.buildActivity(markAddAudioInVideoActivity.class,
                new Intent().putExtra("song", video.getPath())).setup();
        activity = controller.get();
        // Prepares the video with VIDEO_MS, the length the checks expect on the video slider and
        // the end label.
        Media.prepareVideo(markAddAudioInVideoActivity.videoView, VIDEO_MS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void drag(View view, int fromMs, int toMs, int maxMs) {
        long time = SystemClock.uptimeMillis();
        float width = view.getWidth();
        // Uses the same inset and mapping as the slider's toX, so on width w, 1000 of 4000 ms
        // lands a quarter of w - 2r past r.
        float radius = 10 * view.getResources().getDisplayMetrics().density;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down must start at a thumb's current value so that the nearer-thumb rule picks that
        // thumb.
        int[] positions = {fromMs, toMs, toMs};
        for (int i = 0; i < 3; i++) {
            float x = radius + (width - 2 * radius) * positions[i] / maxMs;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], x, view.getHeight() / 2f, 0));
        }
    }

    private File audio(String name, String codec) throws Exception {
        // A five-second sine tone; the name's extension picks the container and the codec argument
        // picks the encoding.
        return Media.make(new File(storage, "Music/" + name), "-f", "lavfi", "-i", "sine=duration=5", "-c:a", codec);
    }

    /** Add, the choice of the file in the audio list, and the screen back with it prepared. */
    private void chooseAudio(File audio) throws Exception {
        // Registered first, because the screen prepares a player for this path once the choice
        // comes back.
        Media.prepared(audio.getPath(), AUDIO_MS);
        click(R.id.imgbtn_add);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(markRingdroidSelectActivity.class.getName(), list.getComponent().getClassName());
        markRingdroidSelectActivity picker = Robolectric.buildActivity(markRingdroidSelectActivity.class, list).setup().get();
        ListView files = picker.getListView();
        for (int i = 0; i < files.getCount(); i++) {
            // List items are the file names in scan order, so the match is made by name.
            if (files.getItemAtPosition(i).equals(audio.getName())) {
                files.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The screen picks up the choice on resume, after the list activity has finished.
        controller.pause().resume();
        // Fires the new player's prepared callback, then lets the work it posts run.
        shadowOf(markAddAudioInVideoActivity.mPlayer).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits, bounded, while ffmpeg works and the screen's delayed steps come due. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 100 ms real sleep, about 30 s in all. Each round also advances the
        // main looper so callbacks posted from ffmpeg run. A timeout does not fail here; the
        // assertions after it do.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final 1.5 s of looper time lets the steps the screen delays after ffmpeg finishes come
        // due before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private void assertMixOpened(double seconds) throws Exception {
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(markAddAudioInVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        File mix = new File(player.getStringExtra("song"));
        // The mix lands in the folder named by folder_name under external storage, named Mix_ plus
        // digits and .mp4.
        assertEquals(new File(storage, activity.getString(R.string.folder_name)), mix.getParentFile());
        assertTrue(mix.getName().matches("Mix_\\d+\\.mp4"));
        Map<String, Double> streams = Media.streams(mix);
        // Both streams must last the expected time within 0.2 s, so the audio is cut to the
        // video's length.
        assertEquals(seconds, streams.get("video"), 0.2);
        assertEquals(seconds, streams.get("audio"), 0.2);
    }

    @Test
    public void opensOnTheVideo() {
        assertEquals("clip.mp4", text(R.id.textfilename));
        assertTrue(shadowOf(markAddAudioInVideoActivity.videoView).getVideoPath().endsWith("DCIM/clip.mp4"));
        assertEquals(VIDEO_MS, markAddAudioInVideoActivity.videoSliceSeekBar.getRightProgress());
        assertEquals("00:00", text(R.id.left_pointer));
        // The end label shows the 4000 ms video as 00:04, and creating stays hidden until audio is
        // chosen.
        assertEquals("00:04", text(R.id.right_pointer));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_create).getVisibility());
        // The toolbar height comes from the screen height by integer division, so the same
        // expression is recomputed here.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 152 / 1920,
                activity.findViewById(R.id.layoutToolbar).getLayoutParams().height);
    }

    @Test
    public void previewsTheCut() {
        VideoView videoView = markAddAudioInVideoActivity.videoView;
        View play = activity.findViewById(R.id.btnPlayVideo);
        markVideoSliceSeekBarH slider = activity.findViewById(R.id.seekBar1);
        // Moving the left thumb to 1000 ms seeks the video there.
        drag(slider, 0, 1000, VIDEO_MS);
        assertEquals(1000, videoView.getCurrentPosition());
        slider.setRightProgress(3000);

        // Play switches to the pause icon and starts from the cut's start at 1000 ms.
        play.performClick();
        assertEquals(R.drawable.ic_pause_circle, shadowOf(play.getBackground()).getCreatedFromResId());
        assertTrue(videoView.isPlaying());
        assertEquals(1000, videoView.getCurrentPosition());
        videoView.seekTo(3000);
        // Once the position reaches the right thumb at 3000 ms and the posted checks run, playback
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(videoView.isPlaying());

        // Two more clicks toggle play and then pause, ending paused with the play icon.
        play.performClick();
        play.performClick();
        assertEquals(R.drawable.ic_play_circle, shadowOf(play.getBackground()).getCreatedFromResId());
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void choosesTheAudio() throws Exception {
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_create).getVisibility());
        assertEquals("tone.mp3", text(R.id.audio_name));
        // The audio slider's right end stands at the 5000 ms length, shown as 00:05.
        assertEquals(AUDIO_MS, markAddAudioInVideoActivity.audioSliceSeekbar.getRightProgress());
        assertEquals("00:00", text(R.id.tvStartAudio));
        assertEquals("00:05", text(R.id.tvEndAudio));

        MediaPlayer first = markAddAudioInVideoActivity.mPlayer;
        first.start();
        // Pausing the screen stops the audio player it holds.
        controller.pause().resume();
        assertFalse(first.isPlaying());
    }

    @Test
    public void leavingTheListWithoutAChoiceShowsNoPanel() {
        click(R.id.imgbtn_add);
        Robolectric.buildActivity(markRingdroidSelectActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().onBackPressed();
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_create).getVisibility());
    }

    @Test
    public void setsWhereTheAudioStarts() throws Exception {
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        drag(activity.findViewById(R.id.audioSeekBar), 0, 2000, AUDIO_MS);
        // Runs what the drag posted before the seek and the start label are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, markAddAudioInVideoActivity.mPlayer.getCurrentPosition());
        assertEquals("00:02", text(R.id.tvStartAudio));
    }

    @Test
    public void removesTheAudio() throws Exception {
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        markAddAudioInVideoActivity.mPlayer.start();
        click(R.id.imgbtn_close);
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_create).getVisibility());
        // Closing resets the shared choice to status 0 and an empty path, and drops the player.
        assertEquals(0, markAddAudio.status);
        assertEquals("", markAddAudio.audio_path);
        assertNull(markAddAudioInVideoActivity.mPlayer);
    }

    @Test
    public void mixesTheAudioUnderTheCut() throws Exception {
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        markVideoSliceSeekBarH slider = activity.findViewById(R.id.seekBar1);
        // The cut from 1000 to 3000 ms gives a 2 s mix.
        slider.setLeftProgress(1000);
        slider.setRightProgress(3000);
        click(R.id.toolbar_create);
        // The tag, with its leading space and its colon, must match the screen's log tag exactly.
        waitFor(() -> !ShadowLog.getLogsForTag(" FFMPEG onSuccess :").isEmpty());
        assertMixOpened(2);
    }

    @Test
    public void convertsOggToMp3BeforeTheMix() throws Exception {
        chooseAudio(audio("tone.ogg", "libvorbis"));
        click(R.id.toolbar_create);
        waitFor(() -> !ShadowLog.getLogsForTag(" FFMPEG onSuccess :").isEmpty());
        // The ogg is converted first, beside itself, and the shared path now points to the mp3.
        assertEquals(new File(storage, "Music/tone.mp3").getPath(), markAddAudio.audio_path);
        // No cut was set, so the mix spans the whole 4 s video and the 5 s audio is cut to fit it.
        assertMixOpened(4);
    }

    @Test
    public void aFailedConversionOrMixClosesTheDialog() throws Exception {
        // Text files with audio names: the ogg fails at conversion and the mp3 at the mix, and
        // both must end the same way.
        for (String name : new String[] {"notes.ogg", "notes.mp3"}) {
            File notAudio = new File(storage, "Music/" + name);
            notAudio.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(notAudio)) {
                writer.write("not audio");
            }
            chooseAudio(notAudio);
            // Cleared so that waitFor sees only a toast from this round.
            ShadowToast.reset();
            click(R.id.toolbar_create);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void playerPlaysTheMix() {
        Activity player = Robolectric.buildActivity(markAddAudioInVideoPlayActivity.class,
                new Intent().putExtra("song", "/sdcard/Mix_1.mp4").putExtra("state", "1")).setup().get();
        // The player's only view is the video view, the first child of the content frame.
        VideoView videoView = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/Mix_1.mp4", shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void backButtonAndBackKeyLeave() throws Exception {
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        markAddAudioInVideoActivity.mPlayer.start();
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
        assertEquals(0, markAddAudio.status);
        assertEquals("", markAddAudio.audio_path);
        assertNull(markAddAudioInVideoActivity.mPlayer);

        // A fresh controller and screen for the back-key half; the old activity is left finishing.
        openScreen();
        chooseAudio(audio("tone.mp3", "libmp3lame"));
        markAddAudioInVideoActivity.mPlayer.start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(0, markAddAudio.status);
        assertNull(markAddAudioInVideoActivity.mPlayer);
        // The screen's wake lock must be released by the time the screen is destroyed.
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void keepsTheCutOverARotation() throws Exception {
        markVideoSliceSeekBarH slider = activity.findViewById(R.id.seekBar1);
        slider.setLeftProgress(1000);
        slider.setRightProgress(3000);
        activity = controller.recreate().get();
        // The recreated screen puts a new video view in the static field, and that view needs its
        // own prepared callback.
        Media.prepareVideo(markAddAudioInVideoActivity.videoView, VIDEO_MS);
        slider = activity.findViewById(R.id.seekBar1);
        assertEquals(1000, slider.getLeftProgress());
        assertEquals(3000, slider.getRightProgress());
        assertEquals("clip.mp4", text(R.id.textfilename));
    }

    @Test
    public void formatsTimes() {
        // 125400 ms is 2 min 5.4 s, and the fraction is dropped.
        assertEquals("02:05", markAddAudioInVideoActivity.formatTimeUnit1(125400));
        assertEquals("02:05", markAddAudioInVideoActivity.formatTimeUnit(125400, true));
        assertEquals("00:01:05", markAddAudioInVideoActivity.getTimeForTrackFormat(65000, true));
        // 65000 ms is 1 min 5 s; true pads hours and minutes to two digits, while false leaves
        // them unpadded.
        assertEquals("0:1:05", markAddAudioInVideoActivity.getTimeForTrackFormat(65000, false));
    }
}
