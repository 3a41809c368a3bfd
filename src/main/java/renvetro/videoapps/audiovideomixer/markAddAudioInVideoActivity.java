/*
 * Lets the user trim a video with a two-thumb slider, pick an audio file and choose its start,
 * preview both together, then run ffmpeg to write the video cut with that audio into a new MP4.
 * onCreate reads the video path from the "song" extra, loads the ffmpeg binary and wires the views
 * and buttons. The add button opens markRingdroidSelectActivity, and onResume reads the shared
 * static markAddAudio.status and audio_path to build a MediaPlayer for the chosen file. The create
 * button converts some formats to MP3 through AndroidAudioConverter, then MixAudioToVideo builds
 * the command and execFFmpegBinary runs it; on success openMixRunnable opens
 * markAddAudioInVideoPlayActivity on the output. While playing, the static StateObserver polls
 * every 50 ms to move both seek bars and stops playback at the video's right thumb.
 */
package renvetro.videoapps.audiovideomixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import digitalphotoapps.videomeganabadle.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import renvetro.videoapps.model.AudioFormat;
import renvetro.videoapps.model.IConvertCallback;
import renvetro.videoapps.model.markAddAudio;
import renvetro.videoapps.model.markVideoPlayerState;
import renvetro.videoapps.util.markFileUtils;

/**
 * Several views, the audio player and playPushed are static so that the static StateObserver,
 * which holds no activity reference, can reach them; onCreate and FindByID reassign the views on
 * each creation.
 */
public class markAddAudioInVideoActivity extends Activity {
    
    ImageView btn_back;
    RelativeLayout layoutToolbar;
    private TextView textViewLeft;
    private TextView textViewRight;
    static VideoView videoView;
    ImageView imgScreen;
    static markVideoSliceSeekBarH videoSliceSeekBar;
    Handler handler = new Handler();
    ProgressDialog pd = null;
    static View videoControlBtn;
    Context mContext;
    String outputPath;
    private static TextView textfilename;
    private boolean fbInterstitialDismissed = false;
    static LinearLayout lnr_imgbtnadd, lnr_audio_select;
    ImageView imgbtn_add, imgbtn_close;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;
    static markAudioSliceSeekBar audioSliceSeekbar;
    Typeface typefaceTitle;
    private static TextView toolbar_title, tvEndAudio, tvAudTitle;
    FFmpeg ffmpeg;
    ImageView toolbar_create;
    private TextView tvStartAudio;
    /**
     * True while the control button shows the pause icon; the control button toggles it, and
     * completion, close, resume and the observer's stop branch set it back to false.
     */
    static Boolean playPushed=false;
    /**
     * Created in onResume only when an audio file is chosen, and stopped, released and set to null
     * by the close button, the back button and onBackPressed.
     */
    static MediaPlayer mPlayer;
    PowerManager.WakeLock wl;
    /**
     * Posted from onResume with a delay; it shows the FB interstitial only if that ad has finished
     * loading by then.
     */
    Runnable showFBInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };


    /**
     * Runs on the handler's thread one second after ffmpeg reports success, so it can touch the
     * dialog and start the next activity.
     */
    Runnable openMixRunnable = new Runnable() {
        @SuppressLint("WrongConstant")
        public void run() {

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // Drops any other pending posts of this runnable so the player screen is not opened
            // twice for one mix.
            handler.removeCallbacks(markAddAudioInVideoActivity.this.openMixRunnable);

            // The player screen receives the new file's path as "song" and the string "1" as
            // "state".
            Intent it = new Intent(markAddAudioInVideoActivity.this, markAddAudioInVideoPlayActivity.class);
            it.putExtra("song", outputPath);
            it.putExtra("state", "1");
            startActivity(it);

            showAdmobInterstitial();
        }
    };

    /**
     * Loads the ffmpeg binary for the device; success, failure and the not-supported exception are
     * only logged and change no state.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");

                }

            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", "" + e);

        }

    }
    @SuppressLint({"InvalidWakeLockTag", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.markact_vid_cropper);
        // showAdmobFullAd only builds and configures the ad; it must be assigned to the field
        // before loadAdmobAd, which loads through that field.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();

        toolbar_create = findViewById(R.id.toolbar_create);
        toolbar_title = findViewById(R.id.toolbar_title);
        btn_back = findViewById(R.id.btn_back);
        layoutToolbar = findViewById(R.id.layoutToolbar);
        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), markFileUtils.appFontTitle);
        toolbar_title.setTypeface(typefaceTitle);
        // Clears the shared audio choice so a fresh screen starts with no audio, and the next
        // onResume takes its no-audio branch.
        markAddAudio.status = 0;

        markAddAudio.audio_path = "";
        playPushed=false;
        mContext = markAddAudioInVideoActivity.this;
        lnr_imgbtnadd = findViewById(R.id.lnr_imgbtnadd);
        lnr_audio_select = findViewById(R.id.lnr_audio_select);
        imgbtn_add = findViewById(R.id.imgbtn_add);
        textfilename = findViewById(R.id.textfilename);
        FindByID();
        // After a configuration change the retained markVideoPlayerState keeps the file name and
        // trim points; otherwise they start from the intent.
        Object retained = getLastNonConfigurationInstance();
        if (retained != null) {
            videoPlayerState = (markVideoPlayerState) retained;
        } else {
            Bundle bundle = this.getIntent().getExtras();
            videoPlayerState.setFilename(bundle.getString("song"));
            // The shown name is the last '/'-separated segment, e.g. "/sdcard/Movies/a.mp4" gives
            // "a.mp4".
            String str_array[] = bundle.getString("song").split("/");
            textfilename.setText(str_array[str_array.length - 1]);
            textfilename.setTypeface(typefaceTitle);
        }
        // Needs FindByID to have run, since it registers listeners on the views it binds.
        initVideoView();

        imgbtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the audio picker; returning from it calls onResume, which loads the chosen
                // file.
                startActivity(new Intent(markAddAudioInVideoActivity.this, markRingdroidSelectActivity.class));
            }
        });

        imgbtn_close = findViewById(R.id.imgbtn_close);
        imgbtn_close.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Closing brings back the add panel and hides the audio panel and create button;
                // status 0 makes later resumes skip building a player.
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.GONE);
                markAddAudio.status = 0;
                toolbar_create.setVisibility(View.GONE);
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoControlBtn.setBackgroundResource(R.drawable.ic_play_circle);
                        videoControlBtn.setVisibility(View.VISIBLE);
                        playPushed = false;
                    }
                }

                // The player is stopped if it is playing, and released either way.
                markAddAudio.audio_path="";
                if (mPlayer!=null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                    mPlayer =null;
                }
            }
        });
        toolbar_create.setVisibility(View.GONE);
        toolbar_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // Both players are paused before mixing so the preview does not keep running
                // behind the dialog.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                pd = new ProgressDialog(mContext);
                // The dialog cannot be cancelled. It is dismissed by openMixRunnable, or by the
                // converter's or ffmpeg's failure callback.
                pd.setMessage("Adding Audio...");
                pd.setCancelable(false);
                pd.show();

                // The test is a substring match anywhere in the path, not only at its end;
                // matching files are converted to MP3 first and the mix runs on the converted
                // file.
                if (markAddAudio.audio_path.contains(".amr") || markAddAudio.audio_path.contains(".ogg")|| markAddAudio.audio_path.contains(".acc")) {
                    final File audio = new File(markAddAudio.audio_path);
                    AndroidAudioConverter.with(markAddAudioInVideoActivity.this).setFile(audio).setFormat(AudioFormat.MP3)
                            .setCallback(new IConvertCallback() {
                                @Override
                                public void onSuccess(File convertedFile) {
                                    // Replacing the shared path means the mix command, built later
                                    // in doInBackground, reads the converted file.
                                    markAddAudio.audio_path = convertedFile.getAbsolutePath();
                                    new MixAudioToVideo().execute();
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .convert();
                }else
                   new MixAudioToVideo().execute();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared audio choice before leaving so the next opening of this screen
                // starts with no audio.
                markAddAudio.status = 0;
                markAddAudio.audio_path = "";
                // As with close, the audio is stopped if it is playing, and released either way.
                if(mPlayer!=null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                        Log.e("","back  button working...");
                   
                     }
                    mPlayer.release();
                    mPlayer =null;
                }

                finish();
            }
        });
        setLayout();
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is created per onCreate, held from onResume to onPause.
        wl = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
    }
    
    /**
     * Builds the output path and command off the main thread and hands them to execFFmpegBinary,
     * which returns while ffmpeg runs; the task always returns true and has no onPostExecute, so
     * the end of the mix is reported only by the ffmpeg callbacks.
     */
    class MixAudioToVideo extends AsyncTask<Void, Void, Boolean> {

        @SuppressLint("WrongConstant")
        @Override
        public Boolean doInBackground(Void... voids) {
            // outputPath is a field because openMixRunnable later passes it to the player screen.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outputFldr = new File(outputPath);
            // Creates the output folder and any missing parents on first use.
            if (!outputFldr.exists())
                outputFldr.mkdirs();

            // The file name holds the current time in milliseconds, so each run normally gets a
            // new file in the same folder.
            outputPath = outputFldr.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mp4";

            // Millisecond values are truncated to whole seconds by integer division, e.g. a start
            // of 12,750 ms becomes 12 and a duration of 30,900 ms becomes 30.
            int startSeconds = videoPlayerState.getStart() / 1000;
            int durationSeconds = videoPlayerState.getDuration() / 1000;
            int startAudSeconds = 0;
            // The audio starts at the left thumb of its seek bar, or at 0 when that bar is
            // missing.
            if (audioSliceSeekbar != null)
                startAudSeconds = audioSliceSeekbar.getLeftProgress() / 1000;

            String input_VideoPath = videoPlayerState.getFilename();

            // Each path is one argument. Both '-ss' values come before their '-i' and seek that
            // input. '-map 0:0' takes the first stream of the video file and '-map 1:0' the first
            // stream of the audio file. Both are stream-copied, and the second '-t' caps the
            // output at the same length as the video cut.
            String[] complexCommand = {"-y", "-ss", "" + startSeconds, "-t", "" + durationSeconds, "-i", input_VideoPath, "-ss", "" + startAudSeconds, "-i", markAddAudio.audio_path,
                    "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy", "-preset", "ultrafast", "-t", "" + durationSeconds, outputPath};
            if (complexCommand.length != 0) {
                execFFmpegBinary(complexCommand);
            }else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return true;
        }
    }
    /**
     * Runs the command through the shared FFmpeg instance; the callbacks report the result, and if
     * another command is already running, the dialog is closed with no message.
     */
    private void execFFmpegBinary(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    // Closing the dialog here is what frees the screen after a failed mix, since
                    // the dialog cannot be cancelled.
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(" FFMPEG onSuccess :", s);
                    // Once ffmpeg has finished the file, openMixRunnable opens the player screen on
                    // it one second later.
                    handler.postDelayed(openMixRunnable, 1000);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(" FFMPEG onProgress :", s);
                    // On each progress line, asks the media scanner to index the output file so it
                    // shows up for other apps once written.
                    MediaScannerConnection.scanFile(mContext, new String[]{outputPath}, new String[]{"mp4"},    null);

                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");

                }

                @Override
                public void onFinish() {

                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            pd.dismiss();
        }
    }
    /**
     * Binds the views used by playback and both sliders; it must run before initVideoView and
     * before any StateObserver message.
     */
    private void FindByID() {
        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        audioSliceSeekbar = findViewById(R.id.audioSeekBar);
        videoSliceSeekBar = findViewById(R.id.seekBar1);
        videoView = findViewById(R.id.videoView1);
        imgScreen = findViewById(R.id.ivScreen);
        videoControlBtn = findViewById(R.id.btnPlayVideo);
        tvStartAudio = findViewById(R.id.tvStartAudio);
        tvEndAudio = findViewById(R.id.tvEndAudio);
        tvAudTitle = findViewById(R.id.audio_name);
    }
    /**
     * Holds the video file name and the trim start and stop in milliseconds; Java runs this
     * initializer before onCreate even though it appears after the methods that use it.
     */
    private markVideoPlayerState videoPlayerState = new markVideoPlayerState();

    /**
     * Registers the slider and prepare listeners and sets the video path. onResume calls it again
     * when audio is chosen, which reloads the video and runs onPrepared again, restoring the trim
     * from videoPlayerState.
     */
    private void initVideoView() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoSliceSeekBar.setSeekBarChangeListener(new markVideoSliceSeekBarH.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // The video jumps to the left progress only when getSelectedThumb returns
                        // 1; otherwise it stays where it is.
                        if (videoSliceSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                        }

                        textViewLeft.setText(formatTimeUnit(leftThumb, true));
                        textViewRight.setText(formatTimeUnit(rightThumb, true));
                        textViewLeft.setTypeface(typefaceTitle);
                        textViewRight.setTypeface(typefaceTitle);
                        videoPlayerState.setStart(leftThumb);
                        videoPlayerState.setStop(rightThumb);
                        // When the trim changes while audio is playing, the audio restarts from
                        // its own left thumb so the two stay aligned.
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                                audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                                mPlayer.start();
                            }
                        }
                        // Placing the thumbs in onPrepared calls this listener, so the video's own
                        // sound is muted from the start and the preview plays only the chosen
                        // audio.
                        mediaPlayer.setVolume(0F, 0F);
                    }
                });
                // The slider range is the full clip length in milliseconds. The thumbs start from
                // the saved state, with no minimum gap between them. The stop is read first, as
                // placing the left thumb calls the listener, which saves both thumbs.
                int savedStop = videoPlayerState.getStop();
                videoSliceSeekBar.setMaxValue(mediaPlayer.getDuration());
                videoSliceSeekBar.setLeftProgress(videoPlayerState.getStart());
                videoSliceSeekBar.setRightProgress(savedStop);
                videoSliceSeekBar.setProgressMinDiff(0);
                // Moves to 100 ms so a frame is drawn before playback starts.
                videoView.seekTo(100);
            }
        });
        videoView.setVideoPath(videoPlayerState.getFilename());
        videoControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The audio is started before the toggle: when the video is then paused,
                // performVideoViewClick pauses the audio as it is playing; when the video starts,
                // the audio is moved to its left thumb and restarted.
                if (mPlayer != null)
                {
                    mPlayer.start();
                }
                if (playPushed) {
                    videoControlBtn.setBackgroundResource(R.drawable.ic_play_circle);
                    playPushed = false;

                } else {
                    videoControlBtn.setBackgroundResource(R.drawable.ic_pause_circle);
                    playPushed = true;
                }
                performVideoViewClick();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds to 0 and restores the play icon; the trim start is applied again on the
                // next play, since performVideoViewClick seeks to the left thumb.
                markAddAudioInVideoActivity.videoView.seekTo(0);
                videoControlBtn.setBackgroundResource(R.drawable.ic_play_circle);
                playPushed = false;

            }
        });
    }

    /**
     * Toggles playback. Pausing stops the video and any playing audio; starting moves the video to
     * the left thumb, starts the progress observer and restarts playing audio from its own left
     * thumb.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(true);
            videoSliceSeekBar.removeVideoStatusThumb();
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            }
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            // The observer then updates both bars every 50 ms and stops playback at the right
            // thumb.
            videoStateObserver.startVideoProgressObserving();
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                    audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                    mPlayer.start();
                }
            }
        }
    }

    /**
     * This class observes the video playing progress, and sets the correct
     * progress in the seekBar during the video playback
     */
    private static class StateObserver extends Handler {
        /**
         * Set while a first observer message is queued so repeated start calls do not queue a
         * second one; handleMessage clears it.
         */
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the video thumb to the current position, and the audio thumb too
            // when the audio is playing.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    audioSliceSeekbar.videoPlayingProgress(mPlayer.getCurrentPosition());
                }
            }
            // Polling goes on while the video plays before the right thumb, e.g. with the right
            // thumb at 20,000 ms a position of 19,980 posts another tick, while 20,010 pauses both
            // players.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoControlBtn.setVisibility(View.VISIBLE);
                    playPushed = false;
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        audioSliceSeekbar.setSliceBlocked(false);
                        audioSliceSeekbar.removeVideoStatusThumb();
                    }
                }
            }
        }
    }

    /**
     * A single observer shared by every instance of this activity, matching the static views it
     * updates.
     */
    private static StateObserver videoStateObserver = new StateObserver();

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        // A new FB ad object is built and loaded on every resume, replacing the previous one in
        // the field.
        loadFBInterstitialAd();
        // The FB interstitial is offered 4 s after each resume until one has been dismissed.
        // Dismissing it sets fbInterstitialDismissed.
        if (!fbInterstitialDismissed) {
            handler.postDelayed(showFBInterstitialRunnable, 4000);
        }
        // Held while the screen is in the foreground; onPause releases it.
        wl.acquire();
        try {
            // Status 1 means an audio file has been chosen. A new MediaPlayer is built on every
            // resume in that state, in place of the old one, which is released.
            if (markAddAudio.status == 1) {
                toolbar_create.setVisibility(View.VISIBLE);
                
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();

                    videoControlBtn.setBackgroundResource(R.drawable.ic_play_circle);
                    playPushed = false;
                    // Rebinding the video view resets it to the trimmed start with the play icon,
                    // so video and new audio begin together.
                    initVideoView();
               

                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.VISIBLE);
                try {
                    // The audio title is the last '/'-separated segment of the chosen path.
                    String str_array[] = markAddAudio.audio_path.split("/");
                    tvAudTitle.setText(str_array[str_array.length - 1]);
                    tvAudTitle.setTypeface(typefaceTitle);
                    Log.v("audiopath", markAddAudio.audio_path);
                    mPlayer.setDataSource(markAddAudio.audio_path);
                    
                    // prepare blocks until the file is ready; if any of the caught exceptions
                    // occurs, it is printed and setup continues.
                    mPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Once prepared, the audio bar spans the whole file with the thumbs at 0 and the
                // end, e.g. 185,000 ms gives end text "03:05".
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        audioSliceSeekbar.setSeekBarChangeListener(new markAudioSliceSeekBar.SeekBarChangeListener() {
                            @Override
                            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                                if (audioSliceSeekbar.getSelectedThumb() == 1) {
                                    mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                                }
                                tvStartAudio.setText(formatTimeUnit(leftThumb, true));
                                tvEndAudio.setText(formatTimeUnit(rightThumb, true));
                                tvStartAudio.setTypeface(typefaceTitle);
                                tvEndAudio.setTypeface(typefaceTitle);
                                // Changing the audio trim while the video plays restarts the video
                                // from its left thumb and restarts the observer, keeping both in
                                // step.
                                if (videoView != null) {
                                    if (videoView.isPlaying()) {
                                        videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                                        videoView.start();
                                        videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
                                        videoStateObserver.startVideoProgressObserving();
                                    }
                                }
                            }
                        });
                        audioSliceSeekbar.setMaxValue(mp.getDuration());
                        audioSliceSeekbar.setLeftProgress(0);
                        audioSliceSeekbar.setRightProgress(mp.getDuration());
                        audioSliceSeekbar.setProgressMinDiff(0);
                        tvStartAudio.setText("00:00");
                        try {
                            tvEndAudio.setText("" + formatTimeUnit1(mp.getDuration()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Returning true marks each error as handled, so MediaPlayer does not go on to
                // call a completion listener for it.
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return true;
                    }
                });
            } else {
                // With no audio chosen, the shared choice, play state and panels go back to their
                // starting state and the create button stays hidden.
                videoControlBtn.setBackgroundResource(R.drawable.ic_play_circle);
                playPushed = false;
                markAddAudio.status = 0;
                markAddAudio.audio_path = "";
                toolbar_create.setVisibility(View.GONE);
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Gives total minutes and seconds as "mm:ss" without wrapping minutes at 60, e.g. 3,725,000 ms
     * gives 62 minutes and 3,725 - 3,720 = 5 seconds, so "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit1(long milliseconds) throws ParseException {
        String minutes = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        return minutes;

    }

    /**
     * Uses the same formula as formatTimeUnit1, e.g. 65,000 ms gives "01:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long milliseconds, boolean b) throws ParseException {
        String minutes = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        return minutes;
    }

    /**
     * For example, 65,000 ms gives hours 0, minutes 1 and seconds 5. Zero-padded, that is
     * "00:01:05"; otherwise, "0:1:05".
     */
    public static String getTimeForTrackFormat(int milliseconds, boolean zeroPadded) {

        int hours = milliseconds / (60 * 60 * 1000);
        int minutes = milliseconds / (60 * 1000);
        // Seconds come from the total minutes before they are wrapped at 60, e.g. 3,725,000 ms
        // gives hours 1, minutes 62, seconds 5, then minutes 2, so "01:02:05" when zero-padded.
        int seconds = (milliseconds - minutes * 60 * 1000) / 1000;
        String secondsString = "";
        String hoursString = "";
        String minutesString = "";
        minutes = minutes % 60;

        if (zeroPadded) {
            if (hours < 10)
                hoursString = "0";
            if (minutes < 10)
                minutesString = "0";
        }
        hoursString += hours + ":";
        minutesString += minutes + ":";

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        return hoursString + minutesString + secondsString;
    }

    /**
     * Sizes views in proportion to a 1080 by 1920 reference, as screen width times w/1080 and
     * height times h/1920; on a 720 by 1280 screen the toolbar is 720 by 101 and the back button
     * 53 by 53.
     */
    public void setLayout() {

        ViewGroup.LayoutParams layoutParamstool = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080,
                getResources().getDisplayMetrics().heightPixels * 152 / 1920);
        layoutToolbar.setLayoutParams(layoutParamstool);
        ViewGroup.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 80 / 1080,
                getResources().getDisplayMetrics().heightPixels * 80 / 1920);
        ((RelativeLayout.LayoutParams) layoutParams1).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) layoutParams1).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) layoutParams1).leftMargin = 32;
        btn_back.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 80 / 1080,
                getResources().getDisplayMetrics().heightPixels * 80 / 1920);
        ((RelativeLayout.LayoutParams) layoutParams2).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) layoutParams2).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) layoutParams2).rightMargin = 32;
        toolbar_create.setLayoutParams(layoutParams2);

        // True only for widths 1080 to 1085, where 195 times the width divided by 1080 truncates
        // to 195; the button is then 195 px high, otherwise its height scales with the screen.
        if ((getResources().getDisplayMetrics().widthPixels * 195 / 1080) == 195) {
            FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 195 / 1080,
                    195);
            layoutParam2.gravity = Gravity.CENTER;
            videoControlBtn.setLayoutParams(layoutParam2);
        } else {
            FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 195 / 1080,
                    getResources().getDisplayMetrics().heightPixels * 195 / 1920);
            layoutParam2.gravity = Gravity.CENTER;
            videoControlBtn.setLayoutParams(layoutParam2);
        }

        // The add button is 620/1080 of the width and 130/1920 of the height, e.g. 413 by 86 on a
        // 720 by 1280 screen.
        LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 620 / 1080,
                getResources().getDisplayMetrics().heightPixels * 130 / 1920);
        layoutParam2.gravity = Gravity.CENTER;
        imgbtn_add.setLayoutParams(layoutParam2);
    }

    //-----------------------------GOOGLE AD MOB-----------------------------
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        // Builds and configures the AdMob interstitial without loading it; after each close the
        // listener loads the next ad so one is ready for the next mix.
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(markAddAudioInVideoActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    /**
     * Requires mInterstitialAdMob to be set, so onCreate assigns it first.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Called after each finished mix; it shows the ad only if one has loaded, and any exception is
     * ignored.
     */
    private void showAdmobInterstitial() {
        try {
            if (mInterstitialAdMob != null) {
                if (mInterstitialAdMob.isLoaded()) {
                    mInterstitialAdMob.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called on every resume, so each call builds a new ad object in the field and starts loading
     * it.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(markAddAudioInVideoActivity.this,
                getResources().getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The next ad is loaded, the pending show is cancelled, and fbInterstitialDismissed
                // stops later resumes from scheduling another.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(showFBInterstitialRunnable);
                fbInterstitialDismissed = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only once loaded, so a load still in progress after the resume delay means
     * nothing is shown.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null) {
            if (interstitialAdFB.isAdLoaded()) {
                interstitialAdFB.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume so the wake lock is held only while the screen is in
        // front.
        wl.release();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the trim state to the next instance after a configuration change, where onCreate
        // reads it back.
        return videoPlayerState;
    }

    @Override
    public void onBackPressed () {
        // super finishes the activity first; the shared audio choice and player are then reset as
        // the back button does.
        super.onBackPressed();
        markAddAudio.status = 0;
        markAddAudio.audio_path = "";
        if(mPlayer!=null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer =null;
        }

    }
}
