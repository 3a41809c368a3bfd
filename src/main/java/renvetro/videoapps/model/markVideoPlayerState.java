/*
 * A plain holder of a file name and a start and stop in milliseconds, both 0 until set.
 */
package renvetro.videoapps.model;

/**
 * The video being cut and the cut itself, in milliseconds. It is retained over a rotation.
 */
public class markVideoPlayerState {
    private String filename;
    private int start = 0;
    private int stop = 0;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    /**
     * The cut's length, which the mix passes to ffmpeg as -t.
     */
    public int getDuration() {
        // The setters enforce no order, so the result can be negative; start 1000 and stop 3000
        // give 2000.
        return stop - start;
    }
}
