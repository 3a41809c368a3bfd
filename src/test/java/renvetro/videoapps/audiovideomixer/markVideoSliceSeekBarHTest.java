/*
 * Unit tests of the two-thumb slider alone, laid out 1020 px wide with max 1000 so that x and
 * milliseconds line up. The listener logs each change as left-right@selectedThumb. Each test can
 * then check both the values taken and whether they came from a drag.
 */
package renvetro.videoapps.audiovideomixer;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class markVideoSliceSeekBarHTest {
    private markVideoSliceSeekBarH slider;
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        slider = new markVideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        // 1 px a millisecond between the thumbs' 10 px insets.
        slider.layout(0, 0, 1020, 40);
        slider.setMaxValue(1000);
        slider.setSeekBarChangeListener((left, right) -> changes.add(left + "-" + right + "@" + slider.getSelectedThumb()));
    }

    private void touch(int action, int x) {
        long time = SystemClock.uptimeMillis();
        // The 10 px inset is added here, so callers pass values in milliseconds.
        slider.onTouchEvent(MotionEvent.obtain(time, time, action, x + 10, 20, 0));
    }

    @Test
    public void anUnplacedRightThumbStandsAtMax() {
        // Refused, because 0 - 0 is under the gap of 1, so the thumb still follows max.
        slider.setRightProgress(0);
        assertEquals(1000, slider.getRightProgress());
        slider.setMaxValue(4000);
        assertEquals(4000, slider.getRightProgress());
        slider.setRightProgress(3000);
        slider.setMaxValue(5000);
        assertEquals(3000, slider.getRightProgress());
    }

    @Test
    public void valuesThatBreakOrderRangeOrMinDiffAreNotTaken() {
        slider.setProgressMinDiff(200);
        // Traced: -1 is below 0, 1001 is above max, and 900 is only 100 from 1000; 300 is taken,
        // 400 is only 100 above 300, and 500 is taken.
        slider.setLeftProgress(-1);
        slider.setRightProgress(1001);
        slider.setLeftProgress(900);
        slider.setLeftProgress(300);
        slider.setRightProgress(400);
        slider.setRightProgress(500);
        assertEquals(300, slider.getLeftProgress());
        assertEquals(500, slider.getRightProgress());
        assertEquals(List.of("300-1000@0", "300-500@0"), changes);
    }

    @Test
    public void aDragMovesTheNearerThumbUpToTheLimit() {
        slider.setProgressMinDiff(100);
        // 900 is nearer the right thumb at 1000, which moves to 600; then a touch at 50 picks the
        // left thumb, which stops at 600 - 100 = 500.
        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_UP, 600);
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 800);
        touch(MotionEvent.ACTION_UP, 800);
        assertEquals(0, slider.getSelectedThumb());
        assertEquals(List.of("0-600@2", "500-600@1"), changes);
    }

    @Test
    public void aBlockedSliderMovesNothing() {
        slider.setSliceBlocked(true);
        // Blocked events neither select a thumb nor reach the listener.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 500);
        assertEquals(0, slider.getSelectedThumb());
        assertEquals(0, slider.getLeftProgress());
        slider.setSliceBlocked(false);
        // Once unblocked, a touch at 0 picks the left thumb and the move takes it to 500.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 500);
        assertEquals(500, slider.getLeftProgress());
        assertEquals(List.of("500-1000@1"), changes);
    }
}
