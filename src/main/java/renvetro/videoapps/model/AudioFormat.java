/*
 * Target formats for conversion; each lowercases its name into the file extension.
 */
package renvetro.videoapps.model;

/**
 * The format that AndroidAudioConverter converts to; the converted file takes its extension.
 */
public enum AudioFormat {
    MP3;

    public String getFormat() {
        return name().toLowerCase();
    }
}
