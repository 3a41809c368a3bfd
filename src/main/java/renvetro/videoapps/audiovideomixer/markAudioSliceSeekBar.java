/*
 * Adds no behaviour of its own: ranges, drag limits, blocking and the listener all come from the
 * two-thumb slider.
 */
package renvetro.videoapps.audiovideomixer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The slider over the chosen audio track; it works as the video's.
 */
public class markAudioSliceSeekBar extends markVideoSliceSeekBarH {
    public markAudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
