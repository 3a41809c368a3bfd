/*
 * Converts one audio file with the ffmpeg library and reports the outcome through a callback. A
 * caller builds it with with(), then sets the file, the format and the callback before convert(),
 * which reads all three. convert() names the output beside the input, runs ffmpeg on the two
 * paths, and hands either the new file or the error to the callback.
 */
package renvetro.videoapps.audiovideomixer;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;

import renvetro.videoapps.model.AudioFormat;
import renvetro.videoapps.model.IConvertCallback;

/**
 * Converts an audio file with ffmpeg into the same folder, under the same name with the format's
 * extension.
 */
public class AndroidAudioConverter {
    private final Context context;
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
        this.context = context;
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        // A missing input goes to the callback as an IOException, and ffmpeg is never run.
        if (!audioFile.exists()) {
            callback.onFailure(new IOException("File not exists: " + audioFile));
            return;
        }
        String name = audioFile.getName();
        // Only the last extension is replaced, so "a.b.ogg" becomes "a.b.mp3", and a name without
        // a dot is kept whole, so "tone" becomes "tone.mp3".
        int dot = name.lastIndexOf('.');
        final File convertedFile = new File(audioFile.getParentFile(),
                (dot < 0 ? name : name.substring(0, dot)) + "." + format.getFormat());
        // -y lets ffmpeg overwrite an existing output, and ffmpeg picks the target format from the
        // output's extension.
        String[] command = {"-y", "-i", audioFile.getPath(), convertedFile.getPath()};
        try {
            FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(convertedFile);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
